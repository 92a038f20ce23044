package com.belrinix.piccool.base.glide;

import com.belrinix.piccool.data.MediaRepository;
import com.bumptech.glide.request.RequestOptions;

public class RequestOptionsHelper {
    /**
     * 根据设置选择不同的处理方式后应用资源
     */
    public static void applyCacheStrategy(RequestOptions requestOptions,int resId){
        // p() is applied when thumbnails are shown and n() otherwise, followed by e(resId).
        if (MediaRepository.getInstance().isShowThumbnails()) {
            requestOptions.p().e(resId);
        }else {
            requestOptions.n().e(resId);
        }
    }
    public static void applyDefaultStrategy(RequestOptions requestOptions,int resId){
        // Unlike applyCacheStrategy, this ignores the thumbnail setting.
        requestOptions.n().e(resId);
    }

}
