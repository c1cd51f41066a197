/*
 * A one-shot handoff: setResult stores the value and opens the latch, releasing every waiter. The
 * timed wait ignores whether it timed out and returns the current result, which is null if none
 * has arrived. A second setResult overwrites the value.
 */
package com.torbedor.ting.base;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IAsyncResult<T> {
    private CountDownLatch latch = new CountDownLatch(1);

    private T result;

    public T waitForResult() throws InterruptedException {
        this.latch.await();
        return this.result;
    }

    public T waitForResult(long timeout) throws InterruptedException {
        this.latch.await(timeout, TimeUnit.MILLISECONDS);
        return this.result;
    }

    public void setResult(T r) {
        this.result = r;
        this.latch.countDown();
    }
}
