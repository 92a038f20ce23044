package com.belrinix.piccool.base.glide;

import com.belrinix.piccool.data.MediaRepository;
import com.bumptech.glide.request.RequestOptions;

public class RequestOptionsHelper {
    /**
     * 根据设置选择不同的处理方式后应用资源
     */
    public static void applyCacheStrategy(RequestOptions requestOptions,int resId){
        // centerCrop() is applied when thumbnails are shown and fitCenter() otherwise, followed by override(resId).
        if (MediaRepository.getInstance().isShowThumbnails()) {
            requestOptions.centerCrop().override(resId);
        }else {
            requestOptions.fitCenter().override(resId);
        }
    }
    public static void applyDefaultStrategy(RequestOptions requestOptions,int resId){
        // Unlike applyCacheStrategy, this ignores the thumbnail setting.
        requestOptions.fitCenter().override(resId);
    }

}
