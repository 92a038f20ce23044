package com.belrinix.piccool.base;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

/** Robolectric takes this in place of App for runs and tests: the device's MediaStore stand-in is registered first. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        super.onCreate();
    }
}
