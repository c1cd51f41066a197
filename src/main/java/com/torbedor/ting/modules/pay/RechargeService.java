/*
 * Mirrors the order observer registry for asset changes: one shared set of runnables, each run
 * synchronously by notifyAssetsChanged.
 */
package com.torbedor.ting.modules.pay;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RechargeService {
	private static RechargeService mInstance = new RechargeService();

	public static RechargeService getInstance() {
		return mInstance;
	}

	/**
	 * A duplicate registration is stored once, and notification iterates a snapshot, so
	 * registering or removing during a callback does not disturb that pass.
	 */
	private Set<Runnable> mAssetsChangedCallbacks = new CopyOnWriteArraySet<Runnable>();

	private RechargeService() {
	}

	public void registerAssetsChangedObserver(Runnable callback) {
		mAssetsChangedCallbacks.add(callback);
	}

	public void unregisterAssetsChangedObserver(Runnable callback) {
		mAssetsChangedCallbacks.remove(callback);
	}

	public void notifyAssetsChanged() {
		Iterator<Runnable> iter = mAssetsChangedCallbacks.iterator();
		while (iter.hasNext()) {
			Runnable callback = iter.next();
			callback.run();
		}
	}
}
