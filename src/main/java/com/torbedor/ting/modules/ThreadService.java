/*
 * Runs work off the caller's thread through three lazily created executors: single-thread queues
 * for downloads and for covers, which run tasks one at a time in submit order, and a cached pool
 * for anything else. Every submitted runnable is wrapped so an exception is logged instead of
 * ending silently in the executor. UI posting goes through the AppModule dispatcher, and waitFor
 * is a logged sleep.
 */
package com.torbedor.ting.modules;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.log.LogRoot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadService {

    public static void runOnUiThread(Runnable runnable) {
        AppModule.runOnDispatcher(runnable);
    }

    /**
     * Each executor is created on its first use.
     */
    private static ExecutorService singleDownload, singleCover, esPool;

    public static void runOnDownloadThread(final Runnable runnable) {
        if (singleDownload == null) {
            singleDownload = Executors.newSingleThreadExecutor();
        }
        // Exceptions are caught inside the wrapper, so later download tasks still run.
        singleDownload.submit(new Runnable() {
            public void run() {
                try
                {
                    runnable.run();
                }
                catch (Exception e)
                {
                    LogRoot.error("tr", e);
                }
            }
        });
    }

    public static Future<?> runOnAnyThread(final Runnable runnable) {
        if (esPool == null) {
            esPool = Executors.newCachedThreadPool();
        }
        // The Future completes normally even when the runnable throws, because the wrapper catches
        // the exception.
        return esPool.submit(new Runnable() {
            public void run() {
                try
                {
                    runnable.run();
                }
                catch (Exception e)
                {
                    LogRoot.error("tr", e);
                }
            }
        });
    }

    public static void runOnDownloadCover(final Runnable runnable) {
        if (singleCover == null) {
            singleCover = Executors.newSingleThreadExecutor();
        }

        singleCover.submit(new Runnable() {
            public void run() {
                try
                {
                    runnable.run();
                }
                catch (Exception e)
                {
                    LogRoot.error("tr", e);
                }
            }
        });
    }

    public static void waitFor(long interval) {
        try {
            // An interval of 0 or less returns at once. An interrupt is logged and ends the wait
            // early.
            if (interval > 0) {
                Thread.sleep(interval);
            }
        }
        catch (InterruptedException e) {
            LogRoot.error("tr", e);
        }
    }
}
