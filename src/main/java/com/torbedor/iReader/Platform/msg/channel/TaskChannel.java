package com.torbedor.iReader.Platform.msg.channel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs submitted taskers on a worker pool and hands out one lock per task id.
 */
class TaskChannel {

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Map<Integer, ReentrantLock> mLocks = new HashMap<Integer, ReentrantLock>();

	void submit(Tasker tasker) {
		if (tasker != null && !mExecutor.isShutdown())
			mExecutor.execute(tasker);
	}

	/**
	 * Running taskers finish; nothing new is started afterwards.
	 */
	void stop() {
		mExecutor.shutdown();
	}

	synchronized ReentrantLock getLock(int taskId) {
		ReentrantLock lock = mLocks.get(taskId);
		if (lock == null) {
			lock = new ReentrantLock();
			mLocks.put(taskId, lock);
		}
		return lock;
	}
}
