package com.belrinix.piccool.base.glide;

import com.belrinix.piccool.data.MediaRepository;
import com.bumptech.glide.request.RequestOptions;

public class RequestOptionsHelper {
    /**
     * 根据设置选择不同的处理方式后应用尺寸
     */
    public static void applyThumbnailSize(RequestOptions requestOptions,int size){
        // centerCrop() is applied when thumbnails are cropped and fitCenter() otherwise, followed by override(size).
        if (MediaRepository.getInstance().isCropThumbnailsEnabled()) {
            requestOptions.centerCrop().override(size);
        }else {
            requestOptions.fitCenter().override(size);
        }
    }
    public static void applyFitCenterSize(RequestOptions requestOptions,int size){
        // Unlike applyThumbnailSize, this ignores the thumbnail setting.
        requestOptions.fitCenter().override(size);
    }

}
