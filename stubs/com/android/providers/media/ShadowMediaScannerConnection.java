/**
 * Stand-in for the device's media scanner (a Robolectric shadow of MediaScannerConnection.scanFile, registered in
 * robolectric.properties): each scanned path that exists as an image or video file, outside folders hidden by a
 * dot name or a .nomedia file, is indexed in the MediaStore stand-in; other paths are dropped from it; a scanned
 * .nomedia file drops or brings back the media of its folder. Then the listener hears of each path, as on a device.
 */
package com.android.providers.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Locale;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            Uri uri = scan(resolver, new File(path));
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    private static Uri scan(ContentResolver resolver, File file) {
        if (file.getName().equals(".nomedia")) {
            File dir = file.getParentFile();
            resolver.delete(FILES, "_data LIKE ?", new String[]{dir.getAbsolutePath() + "/%"});
            File[] files = dir.listFiles();
            if (!file.exists() && files != null) {
                for (File child : files) scan(resolver, child);
            }
            return null;
        }
        String mime = mimeType(file.getName());
        if (!file.isFile() || mime == null || isHidden(file.getParentFile())) {
            resolver.delete(FILES, "_data=?", new String[]{file.getAbsolutePath()});
            return null;
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
        values.put("bucket_display_name", parent.getName());
        values.put("mime_type", mime);
        values.put("_display_name", file.getName());
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        boolean image = mime.startsWith("image/");
        values.put("media_type", image ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put("_size", file.length());
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        if (image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            values.put("width", Math.max(options.outWidth, 0));
            values.put("height", Math.max(options.outHeight, 0));
        }
        return resolver.insert(FILES, values);
    }

    /** A folder is hidden when it or an ancestor has a dot name or holds a .nomedia file. */
    private static boolean isHidden(File dir) {
        for (File d = dir; d != null; d = d.getParentFile()) {
            if (d.getName().startsWith(".") || new File(d, ".nomedia").exists()) return true;
        }
        return false;
    }

    private static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg": case "jpeg": case "jpe": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": case "m4v": return "video/mp4";
            case "3gp": case "3gpp": return "video/3gpp";
            case "mov": return "video/quicktime";
            case "webm": return "video/webm";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/avi";
            default: return null;
        }
    }
}
