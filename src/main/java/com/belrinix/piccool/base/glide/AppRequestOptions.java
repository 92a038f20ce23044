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
     * The overrides below route each base method to a typed wrapper, and each wrapper calls super.
     * The pairs must stay matched, or a call loops back into itself.
     */
    @Override
    public RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions override(int i, int i1) {
        return overrideSize(i, i1);
    }

    @Override
    public RequestOptions b(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public RequestOptions set(Option option, Object o) {
        return setOption(option, o);
    }

    @Override
    public RequestOptions b(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return setResourceClass(resourceClass);
    }

    @Override
    public RequestOptions c(boolean z) {
        return dontAnimate(z);
    }

    /**
     * clone and r both return a copy, so cloned options keep the AppRequestOptions type.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public RequestOptions d(boolean z) {
        return skipMemoryCache(z);
    }

    @Override
    public RequestOptions e(int i) {
        return setQuality(i);
    }

    @Override
    public RequestOptions f(int i) {
        return errorResource(i);
    }

    @Override
    public RequestOptions j() {
        return optionalCenterInside();
    }

    @Override
    public RequestOptions k() {
        return optionalCenterCrop();
    }

    @Override
    public RequestOptions l() {
        return circleCrop();
    }

    @Override
    public RequestOptions m() {
        return centerCrop();
    }

    @Override
    public RequestOptions n() {
        return fitCenter();
    }

    @Override
    public RequestOptions o() {
        return centerInside();
    }

    @Override
    public RequestOptions p() {
        return lock();
    }

    @Override
    public RequestOptions q() {
        return autoClone();
    }

    @Override
    public RequestOptions r() {
        return copy();
    }

    public final AppRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestOptions) super.d(skip);
    }

    @Override
    public final AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * MyAppGlideModule uses this to set the global error drawable.
     */
    public final AppRequestOptions errorResource(int i) {
        return (AppRequestOptions) super.f(i);
    }

    public final AppRequestOptions placeholder(Drawable drawable) {
        return (AppRequestOptions) super.b(drawable);
    }

    @Override
    public final AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final AppRequestOptions dontAnimate(boolean dontAnimate) {
        return (AppRequestOptions) super.c(dontAnimate);
    }

    public final AppRequestOptions overrideSize(int i, int i1) {
        return (AppRequestOptions) super.override(i, i1);
    }

    public final AppRequestOptions setQuality(int i) {
        return (AppRequestOptions) super.e(i);
    }

    @Override
    public final AppRequestOptions signature(Key key) {
        return (AppRequestOptions) super.signature(key);
    }

    public final AppRequestOptions copy() {
        return (AppRequestOptions) super.r();
    }

    public final <T> AppRequestOptions setOption(Option<T> option, T t) {
        return (AppRequestOptions) super.set(option, t);
    }

    public final AppRequestOptions setResourceClass(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final AppRequestOptions downsample(DownsampleStrategy downsample) {
        return (AppRequestOptions) super.downsample(downsample);
    }

    public final AppRequestOptions autoClone() {
        return (AppRequestOptions) super.q();
    }

    public final AppRequestOptions lock() {
        return (AppRequestOptions) super.p();
    }

    public final AppRequestOptions centerInside() {
        return (AppRequestOptions) super.o();
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions) super.n();
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions) super.m();
    }

    public final AppRequestOptions transform(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.b(transformation);
    }

    public final AppRequestOptions circleCrop() {
        return (AppRequestOptions) super.l();
    }

    public final AppRequestOptions applyOptions(RequestOptions other) {
        return (AppRequestOptions) super.apply(other);
    }

    public final AppRequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.k();
    }

    public final AppRequestOptions optionalCenterInside() {
        return (AppRequestOptions) super.j();
    }

    public AppRequestOptions setPlaceholderRes(int resId){
        // If u() is true these options are not modified in place; a copy is changed and returned.
        // Callers must use the returned value.
        if (u()){
            return copy().setPlaceholderRes(resId);
        }
        // Despite the method name, resId is applied through the cache-strategy helper, not as a
        // placeholder.
        RequestOptionsHelper.applyCacheStrategy(this,resId);
        return this;
    }
    public AppRequestOptions setErrorRes(int resId){
        if (u()){
            return copy().setErrorRes(resId);
        }
        RequestOptionsHelper.applyDefaultStrategy(this,resId);
        return this;
    }
}
