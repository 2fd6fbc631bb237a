/*
 * Shows the image at a url in an ImageView. The caller gets the cached or placeholder bitmap at
 * once. For a missing image, a daemon thread downloads it, scales and rounds it, caches it and
 * posts it back to the main thread. The urls map ties each view to the url it was last asked for,
 * so a reused view only draws its newest request. The cache and the placeholder belong to one
 * instance, so each manager owning one keeps its own.
 */
package com.dalvimex.tunisieemploi.utils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * The placeholder, cache and loading behind each BitmapManager singleton.
 */
class BitmapLoader {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * No sizeOf is overridden, so LruCache counts entries: at most 40 bitmaps are kept, whatever
     * their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
    // The url each view was last asked to show, so a late image for an older url is dropped.
    private final Map<ImageView, String> urls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private Bitmap placeholder;

    void setPlaceholder(Bitmap placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Shows the placeholder (or the cached image) at once, then the image of url, fetched on a
     * worker thread, scaled to width x height and rounded when asked. A null url keeps the
     * placeholder.
     */
    void loadBitmap(final String url, final ImageView view, final int width, final int height,
            final boolean rounded) {
        // Stored before the early returns, so a null url also cancels a pending image for this
        // view: that image's post then finds a different url.
        urls.put(view, url);
        // Size and rounding are part of the key, so "u" at 100 by 100 rounded is "u|100x100r", a
        // separate entry from "u|100x100".
        final String key = url + "|" + width + "x" + height + (rounded ? "r" : "");
        Bitmap cached = url == null ? null : cache.get(key);
        view.setImageBitmap(cached != null ? cached : placeholder);
        if (url == null || cached != null) {
            return;
        }
        Thread worker = new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = Functions.getBitmapFromURL(url);
                if (bitmap == null) {
                    return;
                }
                // A width or height of 0 or less keeps the size as downloaded.
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                if (rounded) {
                    bitmap = Functions.getRoundedCornerBitmap(bitmap);
                }
                final Bitmap result = bitmap;
                cache.put(key, result);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // url is not null here, since a null url returned before the thread was
                        // made.
                        if (url.equals(urls.get(view))) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        };
        // As a daemon, a pending download does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }
}
