/*
 * Registers itself as an observer of download status changes and blocks each transfer's thread in
 * onStart on a shared one-shot latch, counting the starts. Once release opens the latch, later
 * starts pass straight through. The wait gives up after 20 seconds, so a test that never releases
 * does not hang.
 */
package com.torbedor.ting.modules.download;

import com.torbedor.ting.base.data.model.DownloadTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Observes the download tasks and holds each transfer at its start (on its own thread) until released. */
final class HeldTransfers implements DownloadTask.OnDownloadListener {
    /**
     * Incremented on the transferring threads and read from the test thread, hence atomic.
     */
    final AtomicInteger started = new AtomicInteger();
    private final CountDownLatch release = new CountDownLatch(1);

    HeldTransfers() {
        DownloadTaskService.getInstance().registerDownloadStatusChangedObserver(this);
    }

    void release() {
        release.countDown();
    }

    public void onStart(DownloadTask t) {
        started.incrementAndGet();
        try {
            // The await result is ignored: after the timeout the transfer simply carries on.
            release.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void onPreparing(DownloadTask t) {
    }

    public void onPrepared(DownloadTask t, long total) {
    }

    public void onProgressChanged(DownloadTask t, long done, long total) {
    }

    public void onCompleted(DownloadTask t) {
    }

    public void onInterrupted(DownloadTask t, Exception e) {
    }

    public void onStop(DownloadTask t) {
    }
}
