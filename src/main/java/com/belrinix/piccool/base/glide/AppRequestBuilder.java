/*
 * Extends Glide's RequestBuilder so that chained calls keep returning AppRequestBuilder and the
 * app's own sizing options can follow load. Overridden methods call super and cast the result
 * back. The option setters make sure the builder's requestOptions field holds an
 * AppRequestOptions: they edit the mutable options in place when they already are one, and
 * otherwise copy the current options into a new AppRequestOptions before applying the change. The
 * constructor is package-private, and AppRequestManager.as is where instances are made.
 */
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
     * RequestBuilder methods return this builder, so the downcast holds for an instance of this
     * class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public AppRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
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

    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each setter replaces the requestOptions field and returns this builder, so calls chain in
     * any order and later calls keep earlier settings.
     */
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            // Field requestOptions holds the builder's options. Any options that are not AppRequestOptions are
            // first merged into a new AppRequestOptions, so the cast on later calls succeeds.
            requestOptions = ((AppRequestOptions)getMutableOptions()).diskCacheStrategy(diskCacheStrategy);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).placeholder(drawable);
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> fitCenter() {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).fitCenter();
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).fitCenter();
        }
        return this;
    }

    public AppRequestBuilder<TranscodeType> dontAnimate() {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).dontAnimate();
        }
        return this;
    }

    /**
     * Sets both width and height to size, e.g. 300 requests a 300x300 target.
     */
    public AppRequestBuilder<TranscodeType> override(int size) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).override(size);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).override(size);
        }
        return this;
    }

    /**
     * Crops or fits according to the crop-thumbnails setting as read when this call runs, then
     * overrides to a size-by-size square; with cropping on, 200 gives centerCrop at 200x200.
     */
    public AppRequestBuilder<TranscodeType> thumbnailSize(int size) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).thumbnailSize(size);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).thumbnailSize(size);
        }
        return this;
    }
    /**
     * Always fits the image inside a size-by-size box, whatever the thumbnail crop setting.
     */
    public AppRequestBuilder<TranscodeType> fitCenterSize(int size) {
        if (getMutableOptions() instanceof AppRequestOptions) {
            requestOptions = ((AppRequestOptions)getMutableOptions()).fitCenterSize(size);
        } else {
            requestOptions = new AppRequestOptions().apply(requestOptions).fitCenterSize(size);
        }
        return this;
    }

    /**
     * super.clone keeps the runtime class, so the copy is an AppRequestBuilder and the cast holds.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

}
