/*
 * Turns a file Uri straight into its path, and for a content Uri asks the content resolver for the
 * MediaStore data column; any other scheme gets null.
 */
package com.belrinix.piccool.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 由 Uri 解析文件路径，无法解析时返回 null
 */
public class PathResolver {
    public static String getDecodedPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The try-with-resources closes the cursor, and a null cursor or an empty result falls
            // through to the final null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    return index < 0 ? null : cursor.getString(index);
                }
            } catch (Exception e) {
                // Providers that do not know the _data column (or refuse access) give no path.
                e.printStackTrace();
            }
        }
        return null;
    }
}
