/*
 * Stand-in for MoPub's banner view. No ad server can be had here, so it is a plain FrameLayout
 * that shows no ad; it keeps only the members the app calls.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The id is kept but sent nowhere, unlike MoPub, which requests ads for it.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** There is no ad to fetch: the banner stays empty. */
    public void loadAd() {
    }

    public void destroy() {
        removeAllViews();
    }
}
