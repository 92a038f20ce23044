/*
 * Sets app-wide Glide defaults while Glide is being built: requests fall back to the ic_pic_fail
 * drawable on error unless they set their own, and the disk cache sits in an "image" folder of
 * internal cache storage, capped at 1,073,741,824 bytes.
 */
package com.belrinix.piccool.base.glide;

import android.content.Context;

import com.belrinix.piccool.R;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 全局默认图
        AppRequestOptions requestOptions = new AppRequestOptions()
                .error(R.drawable.ic_pic_fail);
        builder.setDefaultRequestOptions(requestOptions);
        // 磁盘缓存：应用缓存目录下的 image，最大 1G
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image", 1024 * 1024 * 1024));
    }
}
