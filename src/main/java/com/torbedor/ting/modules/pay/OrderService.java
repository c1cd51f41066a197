/*
 * Keeps one shared set of runnables and runs each of them, on the caller's thread, when
 * notifyPaySuccess is called.
 */
package com.torbedor.ting.modules.pay;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OrderService {
	private static OrderService mInstance = new OrderService();

	public static OrderService getInstance() {
		return mInstance;
	}

	/**
	 * Copy-on-write set: registering the same runnable twice keeps one entry, and iteration works
	 * on a snapshot, so a callback may unregister itself during a notification.
	 */
	private Set<Runnable> mOrderChangedCallbacks = new CopyOnWriteArraySet<Runnable>();

	private OrderService() {
	}

	public void registerPaySuccessObserver(Runnable callback) {
		mOrderChangedCallbacks.add(callback);
	}

	public void unregisterPaySuccessObserver(Runnable callback) {
		mOrderChangedCallbacks.remove(callback);
	}

	public void notifyPaySuccess() {
		Iterator<Runnable> iter = mOrderChangedCallbacks.iterator();
		while (iter.hasNext()) {
			Runnable callback = iter.next();
			callback.run();
		}
	}
}
