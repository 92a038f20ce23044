package com.belrinix.piccool.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 返回 AppRequestBuilder 的 RequestManager
 */
public class AppRequestManager extends RequestManager {
    @Override
    public RequestBuilder as(Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return loadResId(resourceId);
    }

    @Override
    public RequestBuilder load(Object object) {
        return loadObject(object);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadString(string);
    }

    @Override
    public RequestBuilder d() {
        return asFileRequest();
    }

    @Override
    public RequestBuilder e() {
        return asDrawable();
    }

    @Override
    public RequestBuilder f() {
        return asBitmap();
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode,context);
    }

    public <ResourceType>AppRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(a,this,resourceClass,b);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.e();
    }


    public AppRequestBuilder<Drawable> loadString(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }


    public AppRequestBuilder<Drawable> loadResId(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }


    public AppRequestBuilder<Drawable> loadObject(Object object){
        return (AppRequestBuilder<Drawable>) super.load(object);
    }

    public AppRequestBuilder<File>asFileRequest(){
        return (AppRequestBuilder<File>)super.d();
    }


    @Override
    protected void a(RequestOptions options) {
        // Default options set on this manager are always stored as AppRequestOptions, so builders
        // can cast them. Plain options are copied into a new instance first.
        if (options instanceof AppRequestOptions){
            super.a(options);
        }else {
            super.a(new AppRequestOptions().applyOptions(options));
        }

    }
}
