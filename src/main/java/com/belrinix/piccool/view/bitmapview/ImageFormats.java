package com.belrinix.piccool.view.bitmapview;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Tells animated images (GIF, animated WebP) apart by their header bytes.
 */
public class ImageFormats {

    public static boolean isAnimated(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return isAnimated(in);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Consumes the header; a WebP counts only with the animation bit of its VP8X flags.
     */
    public static boolean isAnimated(InputStream in) {
        if (in == null)
            return false;
        // 21 bytes reach the VP8X flags byte: RIFF, size, WEBP, VP8X and chunk size come first,
        // then the flags at offset 20.
        byte[] header = new byte[21];
        int count = 0;
        try {
            int read;
            // read may return fewer bytes than asked, so it loops until 21 or the end of the
            // stream.
            while (count < header.length && (read = in.read(header, count, header.length - count)) > 0)
                count += read;
        } catch (Exception e) {
            return false;
        }
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets.
        String text = new String(header, 0, count, StandardCharsets.ISO_8859_1);
        return text.startsWith("GIF8")
                || count == header.length && text.startsWith("RIFF") && text.startsWith("WEBPVP8X", 8) && (header[20] & 2) != 0;
    }
}
