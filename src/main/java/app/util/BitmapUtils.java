/*
 * Turns resources, network images and stored PNG bytes into bitmaps and back; toByteArray and
 * decodeBitmap are a pair for database storage.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmaps from resources, URLs and stored bytes.
 */
public class BitmapUtils {

    /** A drawable resource (a bitmap) decoded, e.g. for a notification's large icon. */
    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** An image fetched over HTTP; null for an empty URL or when it can't be loaded. Not on the main thread. */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 seconds, so a stalled host ends in null
            // rather than hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream itself returns null when the data is not an image.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Every failure, including a bad URL or an HTTP error, is logged and turned into null.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // The connection is disconnected in all cases, after the stream has been closed.
                connection.disconnect();
            }
        }
    }

    /** Bytes stored by toByteArray back to a bitmap; null when there are none. */
    public static Bitmap decodeBitmap(byte[] bytes) {
        // A row with no stored image gives null here without calling the decoder.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The bitmap as PNG bytes, to store in the database. */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole encoded image is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
