/**
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric lacks: it keeps the
 * MediaStore.Files columns the app reads in SQLite, so the app's own selection, sort order, limit and offset run
 * as written. Rows come from the media scanner stand-in (ShadowMediaScannerConnection).
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    static final String TABLE = "files";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, bucket_id TEXT,"
                        + " bucket_display_name TEXT, mime_type TEXT, _display_name TEXT, title TEXT, media_type INTEGER,"
                        + " _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Narrows a selection to the media type of an images or video uri and to the row id that ends the uri: {selection, args}. */
    private Object[] where(Uri uri, String selection, String[] selectionArgs) {
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images") || segments.contains("video")) {
            clauses.add("media_type=?");
            args.add(String.valueOf(segments.contains("images") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            clauses.add("_id=?");
            args.add(last);
        }
        if (selection != null && !selection.isEmpty()) clauses.add("(" + selection + ")");
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return new Object[]{clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses), args.toArray(new String[0])};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] where = where(uri, selection, selectionArgs);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, (String) where[0], (String[]) where[1], null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Inserts a file row, or replaces the row of the same _data. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] where = where(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(TABLE, (String) where[0], (String[]) where[1]);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] where = where(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().update(TABLE, values, (String) where[0], (String[]) where[1]);
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }
}
