/*
 * A RequestManager whose as() builds AppRequestBuilder, so load, asBitmap, asDrawable and asFile
 * all return builders that accept the app's sizing options. setRequestOptions wraps any plain
 * RequestOptions in an AppRequestOptions, so the manager's options stay the app type.
 */
package com.belrinix.piccool.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 返回 AppRequestBuilder 的 RequestManager
 */
public class AppRequestManager extends RequestManager {
    /**
     * Glide's load and asX methods create their builders through as(), which is what makes the
     * casts in this class hold.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide,this,resourceClass,context);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Integer resourceId) {
        return (AppRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> load(Object object) {
        return (AppRequestBuilder<Drawable>) super.load(object);
    }

    @Override
    public AppRequestBuilder<Drawable> load(String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }

    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode,context);
    }

    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    public AppRequestBuilder<File>asFile(){
        return (AppRequestBuilder<File>)super.asFile();
    }


    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Plain options are copied into a fresh AppRequestOptions via apply, so no setting is
        // lost.
        if (options instanceof AppRequestOptions){
            super.setRequestOptions(options);
        }else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }

    }
}
