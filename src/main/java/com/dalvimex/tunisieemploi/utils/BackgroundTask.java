/*
 * Runs a subclass's onLoadStarted on a worker thread, then posts onLoadFinished to the thread that
 * built the object. Nothing runs when no network is connected. A doWork call made while an earlier
 * run is alive is chained, so each run waits for the one before it.
 */
package com.dalvimex.tunisieemploi.utils;

import android.content.Context;
import android.os.Handler;

public abstract class BackgroundTask {
    public abstract void onLoadStarted();

    public abstract void onLoadFinished();


    public Thread myThread;

    /**
     * Bound to the Looper of the thread that constructs this object, so build it on the UI thread;
     * onLoadFinished runs there.
     */
    public final Handler uiThreadCallback = new Handler();
    private Context  context;

    public BackgroundTask(Context context)
    {
        this.context=context;
    }

    public void doWork() {

        final Thread t = new Thread() {

            @Override
            public void run() {
                onLoadStarted();
                uiThreadCallback.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished();
                    }
                });
            }
        };
        if(Functions.isNetWorkAvailable(context))
        {
            // While an earlier run is alive, the new worker waits for it to end, then does this
            // call's work; the caller does not block.
            if (myThread != null && myThread.isAlive()) {
                final Thread previous = myThread;
                myThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            previous.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // t itself is never started; its run executes on this waiting thread.
                        t.run();
                    }
                };
                myThread.start();
            } else {
                myThread = t;
                myThread.start();
            }
        }
    }
}
