/** Stand-in for the Android utility library's AppUtils: this app's version code and name from the PackageManager. */
package com.common.android.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppUtils {
    public static int getVersionCode() {
        PackageInfo info = info();
        return info == null ? -1 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = info();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo info() {
        try {
            return Utils.app.getPackageManager().getPackageInfo(Utils.app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
