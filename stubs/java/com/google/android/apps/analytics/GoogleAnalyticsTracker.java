/*
 * Stand-in for the Google Analytics v1 tracker. There is no analytics service here: the single
 * tracker keeps the page views of its session; dispatch and stopSession send nothing.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pageViews = new ArrayList<String>();
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String page) {
        pageViews.add(page);
    }

    /** The page views tracked so far, oldest first. */
    public synchronized List<String> getPageViews() {
        return new ArrayList<String>(pageViews);
    }

    /**
     * Sends nothing, unlike the real tracker, which sends queued hits; true here only means a
     * session is open.
     */
    public boolean dispatch() {
        return accountId != null;
    }

    public void stopSession() {
        accountId = null;
    }
}
