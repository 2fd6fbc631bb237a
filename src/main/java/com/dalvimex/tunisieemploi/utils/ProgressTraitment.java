/*
 * Shows a progress HUD, runs onLoadStarted on a new thread, then dismisses the HUD and posts
 * onLoadFinished to the thread that built the object. Without a network nothing is shown or run.
 */
package com.dalvimex.tunisieemploi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ProgressTraitment {
    private Context context;

    public abstract void onLoadStarted();

    public abstract void onLoadFinished();

    final Handler uiThreadCallback = new Handler();

    public ProgressTraitment(Context context) {
        this.context = context;
    }

    public void DoTraitement(String Message, String Title, boolean cancelable) {
        if (Functions.isNetWorkAvailable(context)) {
            // Each call keeps its own HUD, so a second call does not take over the first one's.
            final ProgressHUD hud = ProgressHUD.show(context, Message, true, cancelable, null);

            final Runnable runInUIThread = new Runnable() {
                @Override
                public void run() {
                    onLoadFinished();
                }
            };
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Gives the worker a Looper so code in onLoadStarted can create Handlers
                    // there; the loop itself is never started.
                    Looper.prepare();
                    onLoadStarted();
                    // Dismissal follows onLoadStarted, so the HUD stays up for the whole load.
                    hud.dismiss();
                    uiThreadCallback.post(runInUIThread);
                }
            };
            thread.start();
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
