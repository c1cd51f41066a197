/*
 * Lazily creates one shared ExecutorService for background work, and recreates it whenever it is
 * absent or has been shut down. Both getExecutor overloads use double-checked locking on the class
 * with a volatile field. Whichever overload runs first fixes the configuration, because later
 * calls with other parameters get the existing pool. After shutDown, the next getExecutor or
 * submit builds a new pool.
 */
package com.torbedor.iReader.threadpool;

import com.torbedor.iReader.app.APP;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ThreadPool {
	public static final int DEFAULT_THREAD_POOL_SIZE = 3;
	private static final int DEFAULT_THREAD_PRIORITY = 4;
	private static final QueueType DEFAULT_QUEUETYPE = QueueType.FIFO;  

	private static volatile ExecutorService mExecutorService;

	public static Executor getExecutor() {
		if (mExecutorService == null || mExecutorService.isShutdown()) {
			synchronized (ThreadPool.class) {
				if (mExecutorService == null || mExecutorService.isShutdown()) {
					mExecutorService = createExecutor();
				}
			}
		}
		return mExecutorService;
	}

	public static Executor getExecutor(int poolSize, int poolMax, int threadPriority, QueueType queue) {
		if (mExecutorService == null || mExecutorService.isShutdown()) {
			synchronized (ThreadPool.class) {
				if (mExecutorService == null || mExecutorService.isShutdown()) {
					mExecutorService = ThreadPoolFactory.createExecutor(poolSize, poolMax, threadPriority, queue);
				}
			}
		}
		return mExecutorService;
	}
	
	public static void submit(Runnable runnable) {
		// Holding the class lock stops a concurrent shutDown from running between the executor
		// lookup and execute.
		synchronized (ThreadPool.class) {
			getExecutor().execute(runnable);
		}
	}

	public static void shutDown() {
		synchronized (ThreadPool.class) {
			if (mExecutorService != null) {
				ExecutorService es = mExecutorService;
				if (!es.isShutdown()) {
					es.shutdown();
				}
			}
		}
	}
	
	private static ExecutorService createExecutor() {
		final int availableProcessors = APP.getNumCores();

		int size = 0;
		// The core size is always 3, and the maximum is the core count but never below 3: with 2
		// cores the maximum is 3, with 8 cores it is 8.
		if (availableProcessors < DEFAULT_THREAD_POOL_SIZE) {
			size = DEFAULT_THREAD_POOL_SIZE;
		} else {
			size = availableProcessors;
		}
		mExecutorService = ThreadPoolFactory.createExecutor(DEFAULT_THREAD_POOL_SIZE, size, DEFAULT_THREAD_PRIORITY, DEFAULT_QUEUETYPE);
		return mExecutorService;
	}
}
