/*
 * Application subclass that keeps itself and a database session in static fields for the rest of
 * the app. Both fields are set up in onCreate, so the static getters depend on it having run.
 */
package com.belrinix.piccool.base;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

import com.belrinix.piccool.data.entity.DaoMaster;
import com.belrinix.piccool.data.entity.DaoSession;
import com.common.android.utils.Utils;

/**
 * 应用入口：持有全局实例与数据库会话
 */
public class App extends Application {
    private static App instance;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        daoSession = DaoMaster.newDevSession(this, "piccool.db");
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static int getScreenWidth() {
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return instance.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Resolves the theme's actionBarSize and converts it to pixels for the current display;
     * returns 0 when the attribute is not found.
     */
    public static int getActionBarHeight() {
        TypedValue value = new TypedValue();
        if (instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, instance.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
