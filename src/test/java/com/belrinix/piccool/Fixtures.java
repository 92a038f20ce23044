package com.belrinix.piccool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the start and the tests: media files in external storage, the scanner, and waiting for the app's background work. */
public final class Fixtures {
    /**
     * Only static helpers; never instantiated.
     */
    private Fixtures() {
    }

    /**
     * Writes the bytes under external storage at the relative path, creating parent folders and
     * replacing any file there.
     */
    public static File file(String relative, byte[] bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A one-colour image; the extension picks PNG or JPEG. */
    public static File image(String relative, int color, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relative);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // Only a lower-case ".png" ending gives PNG. Anything else, ".PNG" included, is
            // written as JPEG at quality 90.
            bitmap.compress(relative.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static File image(String relative, int color) throws IOException {
        return image(relative, color, 320, 240);
    }

    /** Indexes the files through the device's scanner, then lets the app's work settle. */
    public static void scan(File... files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) paths[i] = files[i].getAbsolutePath();
        // Null MIME types and no callback. Completion is not awaited here; settle() gives the
        // indexing time to land.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), paths, null, null);
        settle();
    }

    /** Runs the main looper while background threads finish, two seconds of app time in all (delayed refreshes included). */
    public static void settle() {
        // 20 rounds of 25 ms real sleep and 100 ms idled looper time: about 0.5 s of wall time
        // covers 2 s of app time.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Pulls the list's refresh layout down, then lets the reload settle. */
    public static void pull(View list) {
        // Assumes the list's direct parent is the refresh layout.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves from y=60 to y=600 after a down at y=10. All events share one timestamp.
        for (int y = 60; y <= 600; y += 60) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        settle();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or GONE view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so they never appear as "" entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
