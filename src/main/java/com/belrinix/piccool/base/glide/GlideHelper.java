/*
 * Static shortcuts to Glide.get and Glide.with; the with variants cast the returned manager to
 * AppRequestManager, which throws ClassCastException if Glide hands back a manager of another
 * type.
 */
package com.belrinix.piccool.base.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Glide 入口的封装，返回 AppRequestManager
 */
public final class GlideHelper {
    public static Glide get(Context context){
        return Glide.get(context);
    }
    public static AppRequestManager withAppManager(Context context){
        return (AppRequestManager) Glide.with(context);
    }
    public static AppRequestManager withActivity(Activity activity){
        return (AppRequestManager) Glide.with(activity);
    }
    public static AppRequestManager withView(View view){
        return (AppRequestManager) Glide.with(view);
    }
}
