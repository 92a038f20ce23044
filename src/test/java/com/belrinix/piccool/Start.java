/*
 * Runs the app's launcher screen as a single Robolectric test against indexed sample media, so
 * that its first screen can be checked both as a picture and as text.
 */
package com.belrinix.piccool;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (mvn -q test -Dtest=Start): lays a few generated images and a video in two folders of external storage,
 * indexes them, launches the manifest's MAIN/LAUNCHER activity, saves the screen to target/start.png and prints its
 * visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int[] colors = {Color.RED, Color.rgb(30, 120, 220), Color.rgb(40, 170, 90), Color.rgb(240, 180, 20)};
        File[] media = new File[colors.length + 1];
        // Images 0 and 1 go to DCIM/Camera and images 2 and 3 to Pictures/Trip, so the launcher
        // sees two folders.
        for (int i = 0; i < colors.length; i++) {
            media[i] = Fixtures.image((i < 2 ? "DCIM/Camera/IMG_" : "Pictures/Trip/trip_") + i + ".jpg", colors[i]);
            // The modification times are one day (86,400,000 ms) apart, which makes image 3 the
            // newest and image 0 the oldest.
            media[i].setLastModified(1700000000000L + i * 86400000L);
        }
        // The video is 2048 zero bytes. Only its .mp4 name and its folder place it among the
        // camera files.
        media[colors.length] = Fixtures.file("DCIM/Camera/VID_0.mp4", new byte[2048]);
        Fixtures.scan(media);

        // The launcher class comes from the manifest through the package manager and is loaded by
        // name, so the test follows whatever the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Settling after setup lets the background media load fill the screen before it is drawn.
        Fixtures.settle();
        View decor = activity.getWindow().getDecorView();
        // Setup has already laid out the decor view, so its width and height give the size of the
        // capture.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getName() + "; visible texts: " + Fixtures.texts(decor));
    }
}
