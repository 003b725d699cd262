package com.dorrobex.module.tiny.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a picture from an http(s) URL or a local path; the picture is read and
 * decoded off the UI thread and shown on it.
 */
public class SmartImageView extends ImageView {
    /**
     * One thread per load in flight, with idle ones reused; as daemons they never keep the process
     * alive.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String imageUrl = "";

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture is shown unless another URL was set before it arrived. */
    public void setImageUrl(final String url) {
        imageUrl = url;
        load(url, bitmap -> {
            // url is the value this call set; a later setImageUrl replaces imageUrl, so an earlier
            // load that arrives late is dropped. Setting the same URL twice lets both loads show.
            if (url.equals(imageUrl)) {
                setImageBitmap(bitmap);
            }
        });
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBackBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    interface OnLoaded {
        void onLoaded(Bitmap bitmap);
    }

    /** Reads the picture on a loader thread and hands it to done on the UI thread; nothing when it can't be read. */
    static void load(final String url, final OnLoaded done) {
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try {
                // Every URL starting with "http" goes over the network, https included.
                if (url.startsWith("http")) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
                }
            } catch (IOException e) {
            }
            final Bitmap loaded = bitmap;
            // A read error or undecodable data leaves bitmap null, and then done is never called.
            if (loaded != null) {
                MAIN.post(() -> done.onLoaded(loaded));
            }
        });
    }
}
