/** Stand-in for the Android utility library's Utils (not served by any registry here): holds the application context for the other utilities. */
package com.common.android.utils;

import android.app.Application;

public final class Utils {
    static Application app;

    public static void init(Application application) {
        app = application;
    }
}
