/*
 * Fetches an image URL on a background thread and decodes it with BitmapFactory. Back on the main
 * thread, it sets the bitmap on an ImageView held only through a weak reference. Any failure while
 * connecting, reading or decoding is logged and becomes a null bitmap, which onPostExecute
 * ignores.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dranetec.lib.internal.common.logging.HTLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image (execute with its URL) and shows it in the ImageView. A failed download
 * leaves the view's current image; a view that is gone by then is left alone.
 */
public class HTDownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = HTDownloadImageTask.class.getSimpleName();

    /**
     * Held weakly so a pending download does not keep a view alive after it is gone.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;

    public HTDownloadImageTask(ImageView imageView, Context context) {
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is used; any others are ignored.
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Each limit is 15 s. A timeout throws and ends in the catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream yields null for data that is not an image, which leaves the view
                // unchanged.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws, before the outer finally
                // disconnects.
                in.close();
            }
        } catch (Exception e) {
            HTLog.e(TAG, "Exception occurred while downloading image " + urls[0] + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, freeing the connection on every path.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
