/*
 * Extends Glide's RequestOptions so that every chained option call returns AppRequestOptions,
 * letting builders and the module keep one concrete type. The overrides call super and cast. The
 * two added methods, thumbnailSize and fitCenterSize, hand the work to RequestOptionsHelper, going
 * through a clone first when auto-cloning is on.
 */
package com.belrinix.piccool.base.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * 返回 AppRequestOptions 的 RequestOptions
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable{
    /**
     * RequestOptions methods return either this object or, when auto-cloning, a clone of it; clone
     * keeps the runtime class, so each cast in this class holds.
     */
    @Override
    public AppRequestOptions apply(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    /**
     * Requests a width-by-height target; override(int) below passes the same value for both.
     */
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public <T> AppRequestOptions set(Option<T> option, T value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    /**
     * Copies every option set so far; thumbnailSize and fitCenterSize change such a copy when
     * auto-cloning is enabled.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    public final AppRequestOptions useAnimationPool(boolean use) {
        return (AppRequestOptions) super.useAnimationPool(use);
    }

    @Override
    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    public final AppRequestOptions error(int resourceId) {
        return (AppRequestOptions) super.error(resourceId);
    }

    public final AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.skipMemoryCache(skip);
    }

    public final AppRequestOptions override(int size) {
        return (AppRequestOptions) super.override(size);
    }

    @Override
    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    public final AppRequestOptions downsample(DownsampleStrategy downsample) {
        return (AppRequestOptions) super.downsample(downsample);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    public final AppRequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.fitCenter();
    }

    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.optionalCenterInside();
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.transform(transformation);
    }

    public final AppRequestOptions dontAnimate() {
        return (AppRequestOptions) super.dontAnimate();
    }

    /**
     * Once locked, Glide refuses changes to these options; autoClone below instead turns each
     * later change into a change on a copy.
     */
    public final AppRequestOptions lock() {
        return (AppRequestOptions) super.lock();
    }

    /**
     * After this, isAutoCloneEnabled() is true, so thumbnailSize and fitCenterSize take their
     * clone branch and leave this object untouched.
     */
    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.autoClone();
    }

    public AppRequestOptions thumbnailSize(int size){
        // If isAutoCloneEnabled() is true these options are not modified in place; a copy is changed and returned.
        // Callers must use the returned value.
        if (isAutoCloneEnabled()){
            return clone().thumbnailSize(size);
        }
        // size is applied through the thumbnail helper, which crops or fits by the setting and
        // then overrides the size.
        RequestOptionsHelper.applyThumbnailSize(this,size);
        return this;
    }
    /**
     * Follows the same clone rule as thumbnailSize but always uses fitCenter, e.g. 512 fits the
     * image inside a 512x512 box regardless of the crop setting.
     */
    public AppRequestOptions fitCenterSize(int size){
        if (isAutoCloneEnabled()){
            return clone().fitCenterSize(size);
        }
        RequestOptionsHelper.applyFitCenterSize(this,size);
        return this;
    }
}
