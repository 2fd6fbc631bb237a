/*
 * A single shared instance holding one BitmapLoader for the profile screen's photo. Its
 * placeholder and cache of up to 40 images are kept apart from the other managers.
 */
package com.dalvimex.tunisieemploi.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads the profile screen's photo, with its own placeholder and cache.
 */
public enum BitmapManagerProfil {
    INSTANCE;

    private final BitmapLoader loader = new BitmapLoader();

    public void setPlaceholder(Bitmap placeholder) {
        loader.setPlaceholder(placeholder);
    }

    /**
     * The placeholder at once, then the image of url at width x height, rounded when asked.
     */
    public void loadBitmap(String url, ImageView view, int width, int height, boolean rounded) {
        loader.loadBitmap(url, view, width, height, rounded);
    }
}
