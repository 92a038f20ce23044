/*
 * Picks how an image URI is read, then builds the drawable content and the region decoder a viewer
 * needs. create chooses a subclass by scheme: file URIs are read from a path, and any other
 * non-network scheme goes through the ContentResolver. Both subclasses draw a caller-supplied
 * bitmap at a given rotation through createContent. loadRegion first decodes only the image
 * bounds, then builds a BitmapRegionDecoder and reads the orientation; each failure it catches
 * yields null.
 */
package com.belrinix.piccool.view.bitmapview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.belrinix.piccool.view.bitmapview.render.BitmapContent;
import com.belrinix.piccool.view.bitmapview.render.RegionContent;
import com.belrinix.piccool.view.bitmapview.render.RenderableItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapSource {

    public static BitmapSource create(Context ctx, Uri uri, int rotation, Bitmap bitmap) {
        final String scheme = uri.getScheme();
        // Network schemes are compared ignoring case, but the file check uses equals, so only a
        // lowercase "file" scheme takes the path-based branch.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("BitmapView cant open network url");
        } else if ("file".equals(scheme)) {
            return new FileBitmapSource(uri, rotation, bitmap);
        } else {
            return new StreamBitmapSource(ctx.getApplicationContext(), uri, rotation, bitmap);
        }
    }

    /**
     * Same as the four-argument create with rotation 0, so the bitmap is drawn unrotated.
     */
    public static BitmapSource create(Context ctx, Uri uri, Bitmap bitmap) {
        return create(ctx.getApplicationContext(), uri, 0, bitmap);
    }

    /**
     * Close failures are swallowed. A null stream is allowed, so callers can pass whatever
     * openStream returned.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignore) {
            }
        }
    }

    public abstract Uri getUri();

    public abstract RenderableItem createContent();

    public abstract RegionContent loadRegion();

    private static class FileBitmapSource extends BitmapSource {
        private Uri uri;
        private boolean small;
        private String path;
        private Bitmap bitmap;
        private int rotation;

        private FileBitmapSource(Uri uri, int rotation, Bitmap bitmap) {
            this.path = uri.getPath();
            if (ImageFormats.isAnimated(path)) {
                // 1024 * 1024 * 4 is 4 MiB; an animated file of exactly 4,194,304 bytes still
                // counts as small.
                small = new File(path).length() <= 1024 * 1024 * 4;
            }
            this.uri = uri;
            this.rotation = rotation;
            this.bitmap = bitmap;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public RenderableItem createContent() {
            return BitmapContent.create(rotation, bitmap);
        }

        @Override
        public RegionContent loadRegion() {
            RegionContent region = null;
            // Animated images skip region decoding entirely and return null.
            if (!ImageFormats.isAnimated(path)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the header into options and allocates no pixels.
                // If the file cannot be decoded, outWidth and outHeight are left at -1 and the
                // check below leaves the region null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int bw = options.outWidth;
                int bh = options.outHeight;
                if (bw > 0 && bh > 0) {
                    BitmapRegionDecoder rd;
                    try {
                        rd = BitmapRegionDecoder.newInstance(path, false);
                        // The rotation here comes from OrientationReader for this path, not from
                        // the rotation field, which applies only to createContent.
                        region = RegionContent.create(bw, bh, OrientationReader.readRotation(path), rd);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return region;
        }
    }

    private static class StreamBitmapSource extends BitmapSource {
        private Uri uri;
        private Context context;
        private Bitmap bitmap;
        private boolean animated;
        private int rotation;

        private StreamBitmapSource(Context ctx, Uri uri, int rotation, Bitmap bitmap) {
            this.context = ctx;
            this.uri = uri;
            this.rotation = rotation;
            this.bitmap = bitmap;
            // The stream is opened only to test for animation and is closed right away.
            InputStream in = openStream();
            // A null stream leaves animated false.
            if (ImageFormats.isAnimated(in) && in != null) {
                animated = true;
            }
            closeQuietly(in);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public RenderableItem createContent() {
            return BitmapContent.create(rotation, bitmap);
        }

        /**
         * Returns null when the resolver cannot open the URI, so callers must check before
         * reading.
         */
        private InputStream openStream() {
            ContentResolver cr = context.getContentResolver();
            InputStream in = null;
            try {
                in = cr.openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return in;
        }

        @Override
        public RegionContent loadRegion() {
            InputStream in = null;
            RegionContent region = null;
            in = openStream();
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Same bounds-only decode as the file path: no pixels are allocated, and a failed
                // decode leaves width and height at -1, giving a null region.
                BitmapFactory.decodeStream(in, null, options);
                closeQuietly(in);
                int bw = options.outWidth;
                int bh = options.outHeight;
                if (bw > 0 && bh > 0) {
                    BitmapRegionDecoder rd;
                    // each read needs a fresh stream from the resolver
                    in = openStream();
                    try {
                        rd = BitmapRegionDecoder.newInstance(in, false);
                        closeQuietly(in);
                        in = openStream();
                        int rotation = OrientationReader.readRotation(in);
                        closeQuietly(in);
                        region = RegionContent.create(bw, bh, rotation, rd);
                    } catch (IOException e) {
                        // Closes whichever of the two later streams was open when the exception
                        // was thrown; the region stays null.
                        closeQuietly(in);
                        e.printStackTrace();
                    }
                }
            }
            return region;
        }
    }

}
