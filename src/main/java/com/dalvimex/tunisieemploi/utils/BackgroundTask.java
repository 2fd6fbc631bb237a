package com.dalvimex.tunisieemploi.utils;

import android.content.Context;
import android.os.Handler;

/**
 * onLoadStarted runs on a worker thread; onLoadFinished is then posted to the thread that
 * constructed this object, because the Handler binds to that thread's Looper.
 */
public abstract class BackgroundTask {
    public abstract void onLoadStarted();

    public abstract void onLoadFinished();


    public Thread myThread;

    public final Handler uiThreadCallback = new Handler();
    private Context  context;

    public BackgroundTask(Context context)
    {
        this.context=context;
    }

    public void doWork() {

        Thread t = new Thread() {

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
        // Without a connection nothing runs and neither callback fires.
        if(Functions.isNetWorkAvailable(context))
        {
            // While an earlier run is alive, the caller blocks until it ends and this call starts
            // nothing; only a later call starts the work.
            if (myThread != null && myThread.isAlive()) {
                try {
                    myThread.join();
                    myThread = null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                myThread = t;
                myThread.start();
            }
        }
    }
}
