package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadPoolFactory {

	/**
	 * Threads get the given java.lang.Thread priority. The FIFO queue is unbounded, so no more
	 * than poolSize threads run at once.
	 */
	static ExecutorService createExecutor(int poolSize, int poolMax, final int threadPriority, QueueType queue) {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger();

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadPool #" + mCount.incrementAndGet());
				thread.setPriority(threadPriority);
				return thread;
			}
		};
		return new ThreadPoolExecutor(poolSize, Math.max(poolSize, poolMax), 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), factory);
	}
}
