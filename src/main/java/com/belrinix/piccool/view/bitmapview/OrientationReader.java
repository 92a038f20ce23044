/*
 * Reads the EXIF orientation tag from a file path or a stream and maps the three plain rotation
 * values to degrees. Any other value, mirrored ones and a missing tag included, gives 0, as does
 * any exception while reading.
 */
package com.belrinix.piccool.view.bitmapview;

import android.media.ExifInterface;

import java.io.InputStream;

/**
 * EXIF orientation as clockwise degrees (0, 90, 180 or 270); 0 when it cannot be read.
 */
public class OrientationReader {

    public static int readRotation(String path) {
        try {
            return toDegrees(new ExifInterface(path));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readRotation(InputStream in) {
        try {
            return toDegrees(new ExifInterface(in));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
