/*
 * Template for background fetches: beginFetchAsync hands beginFetchSync to a ThreadService thread,
 * which checks isNeedFetch and then runs fetchImpl.
 */
package com.torbedor.ting.modules.fetchers;

import com.torbedor.ting.modules.ThreadService;

public abstract class AbsFetcher {
	protected abstract boolean isNeedFetch();
	protected abstract void fetchImpl() throws Exception;
	public void beginFetchAsync() {
		ThreadService.runOnAnyThread(new Runnable() {	
			@Override
			public void run() {				
				beginFetchSync();
			}
		});
	}

	/**
	 * Synchronized on the instance, so concurrent calls on one fetcher run one at a time. Any
	 * exception from fetchImpl is printed and swallowed, so callers get no failure signal.
	 */
	public synchronized void beginFetchSync() {
		if (isNeedFetch()) {
			try {
				fetchImpl();
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
	}

}
