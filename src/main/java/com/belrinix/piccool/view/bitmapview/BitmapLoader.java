/*
 * Decodes image regions off the main thread and hands the results back on it. load runs
 * BitmapSource.loadRegion on one shared background thread, so loads run one at a time in
 * submission order. It then posts the callback to the main looper along with the source's URI,
 * which lets the receiver match a result to its request. The region may be null.
 */
package com.belrinix.piccool.view.bitmapview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belrinix.piccool.view.bitmapview.render.RegionContent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class BitmapLoader {

    interface LoadCallback {
        void onLoaded(Uri uri, RegionContent region);
    }

    private static BitmapLoader instance = new BitmapLoader();

    static BitmapLoader getInstance() {
        return instance;
    }

    private Handler mainHandler;
    private Executor executor;

    BitmapLoader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.executor = Executors.newSingleThreadExecutor();
    }

    void load(final BitmapSource source, final LoadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final RegionContent region = source.loadRegion();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(source.getUri(), region);
                    }
                });
            }
        });
    }

}
