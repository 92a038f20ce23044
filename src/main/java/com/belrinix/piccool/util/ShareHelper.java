/*
 * Builds a send intent for one path or for many paths, turns each path into a content Uri under
 * the app's FileProvider authority, grants read access to the receiving app, and opens a chooser.
 */
package com.belrinix.piccool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享文件：通过 FileProvider 的 Uri 发给其他应用
 */
public class ShareHelper {
    /**
     * @param type 0 image, 1 video, 2 other
     */
    public static void shareFile(Activity activity, String path, int type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any type other than 0 or 1 falls back to the wildcard type.
        intent.setType(type == 0 ? "image/*" : type == 1 ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, path));
        share(activity, intent);
    }

    public static void shareFiles(Activity activity, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(getUri(activity, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share(activity, intent);
    }

    private static Uri getUri(Context context, String path) {
        // The authority must match the provider declared as the package name plus .fileprovider,
        // and the file must lie under one of that provider's configured paths, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static void share(Activity activity, Intent intent) {
        // Without this flag the chosen app could not open the content Uris it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }
}
