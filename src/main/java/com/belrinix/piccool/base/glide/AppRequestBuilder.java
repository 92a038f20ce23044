package com.belrinix.piccool.base.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * 使用 AppRequestOptions 的 RequestBuilder
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Each override returns a value cast to AppRequestBuilder, so chained calls keep the
     * app-specific methods.
     */
    @Override
    public RequestBuilder b(RequestListener requestListener) {
        return listener(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public RequestBuilder d() {
        return copy();
    }

    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (e() instanceof AppRequestOptions) {
            // Field b holds the builder's options. Any options that are not AppRequestOptions are
            // first merged into a new AppRequestOptions, so the cast on later calls succeeds.
            b = ((AppRequestOptions)e()).diskCacheStrategy(diskCacheStrategy);
        } else {
            b = new AppRequestOptions().applyOptions(b).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (e() instanceof AppRequestOptions) {
            b = ((AppRequestOptions)e()).placeholder(drawable);
        } else {
            b = new AppRequestOptions().applyOptions(b).placeholder(drawable);
        }
        return this;
    }

    /**
     * Despite the name, this applies fitCenter to the options and does not touch the transition.
     */
    public AppRequestBuilder<TranscodeType> dontTransition() {
        if (e() instanceof AppRequestOptions) {
            b = ((AppRequestOptions)e()).fitCenter();
        } else {
            b = new AppRequestOptions().applyOptions(b).fitCenter();
        }
        return this;
    }

    /**
     * Despite the name, this applies circleCrop.
     */
    public AppRequestBuilder<TranscodeType> centerCrop() {
        if (e() instanceof AppRequestOptions) {
            b = ((AppRequestOptions)e()).circleCrop();
        } else {
            b = new AppRequestOptions().applyOptions(b).circleCrop();
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> placeholderRes(int resId) {
        if (e() instanceof AppRequestOptions) {
            b = ((AppRequestOptions)e()).setPlaceholderRes(resId);
        } else {
            b = new AppRequestOptions().applyOptions(b).setPlaceholderRes(resId);
        }
        return this;
    }
    public AppRequestBuilder<TranscodeType> errorRes(int resId) {
        if (e() instanceof AppRequestOptions) {
            b = ((AppRequestOptions)e()).setErrorRes(resId);
        } else {
            b = new AppRequestOptions().applyOptions(b).setErrorRes(resId);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> copy() {
        // Copies go through the base copy, and the result is cast back to AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.d();
    }

}
