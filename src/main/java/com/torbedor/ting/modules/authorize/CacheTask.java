/*
 * Keeps an in-memory map from URL to token bytes, filled by a background worker from a queued task
 * list. addTask queues a request unless the URL is already cached. startTask starts a worker that
 * takes each entry's token from disk when VerifyAuthorize has the file, or else from the network,
 * which it also saves to disk. getTokenFromCache reads the map, and clearTask makes the worker
 * empty the list and stop. A one-permit semaphore guards the list and the map between the callers
 * and the worker.
 */
package com.torbedor.ting.modules.authorize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CacheTask {

	private static volatile CacheTask instance = null;
	private volatile HashMap<String, byte[]> mcacheMap = new HashMap<String, byte[]>();
	private volatile Thread mworker = null;
	private volatile List<BookInfo> mtaskList = null;
	/**
	 * Before each put, a map holding exactly this many entries is cleared completely, so it stays
	 * at most 1000 and then starts over empty.
	 */
	private final int maxCache = 1000;
	private volatile boolean clear = false;
	private final Semaphore semp = new Semaphore(1);

	class BookInfo {

		public String murl;
		public String mbookId;
		public int mchapterIndex;
		public int mquality;

		public BookInfo(String url, String bookId, int chapterIndex, int quality) {
			murl = url;
			mbookId = bookId;
			mchapterIndex = chapterIndex;
			mquality = quality;
		}
	}

	/**
	 * Lazy creation with a double check. The volatile field lets a thread that skips the lock see
	 * a fully built instance.
	 */
	public static CacheTask getInstance() {
		if (instance == null) {
			synchronized (CacheTask.class) {
				if (instance == null) {
					instance = new CacheTask();
				}
			}
		}
		return instance;
	}

	public synchronized void addTask(String url, String bookId, int chapterIndex, int quality) {
		if (mcacheMap == null) {
			mcacheMap = new HashMap<String, byte[]>();
		}
		// Only URLs already in the cache are skipped. A URL that is queued but not yet cached can
		// be queued again.
		if (!mcacheMap.containsKey(url)) {
			if (mtaskList == null) {
				mtaskList = new ArrayList<BookInfo>();
			}
			BookInfo bookInfo = new BookInfo(url, bookId, chapterIndex, quality);
			try {
				semp.acquire();
				mtaskList.add(bookInfo);
			} catch (InterruptedException e) {
				return;
			} finally {
				semp.release();
			}
		}
	}

	public synchronized void clearTask() {
		clear = true;
	}

	public synchronized void startTask() {
		// Nothing starts for a null or empty list, and each call with entries starts a new worker
		// thread.
		if (!(mtaskList == null || mtaskList.isEmpty())) {
			mworker = new Thread(new Runnable() {
				@Override
				public void run() {
					if (!mtaskList.isEmpty()) {
						for (int i = 0; i < mtaskList.size(); i++) {
							// The flag is checked before each entry, so clearTask stops the worker
							// before its next entry, drops the rest of the list and resets the
							// flag. If no worker is running, the flag stays set and the next
							// worker clears the list at its first entry.
							if (clear) {
								try {
									semp.acquire();
									mtaskList.clear();
								} catch (InterruptedException e) {
								} finally {
									semp.release();
								}
								clear = false;
								return;
							} else {
								byte[] retByte = null;
								BookInfo info = mtaskList.get(i);
								// A disk token only fills the cache. A null read leaves the URL
								// uncached.
								if (VerifyAuthorize.hasToken(info.mbookId, info.mchapterIndex, info.mquality)) {
									retByte = VerifyAuthorize.loadToken(info.mbookId, info.mchapterIndex, info.mquality);
									if (retByte != null) {
										try {
											semp.acquire();
											if (mcacheMap.size() == maxCache) {
												mcacheMap.clear();
											}
											mcacheMap.put(info.murl, retByte);
										} catch (Exception e) {
										} finally {
											semp.release();
										}
									}
								} else {
									AbkToken token = VerifyAuthorize.getTokenFromNet(info.mbookId, info.mchapterIndex, info.mquality);
									// A failed network request is dropped without notice. The URL
									// stays uncached, and its entry stays in the list.
									if (token.code == AbkToken.ERR_OK) {
										if (token.token != null) {
											try {
												semp.acquire();
												if (mcacheMap.size() == maxCache) {
													mcacheMap.clear();
												}
												mcacheMap.put(info.murl, token.token);
												VerifyAuthorize.saveToken(token.token, info.mbookId, info.mchapterIndex, info.mquality);
											} catch (Exception e) {
											} finally {
												semp.release();
											}
										}
									}
								}
							}
						}
					}
				}
			});
			mworker.start();
		}
	}

	/**
	 * Returns null for a URL not cached yet, or if the thread is interrupted while waiting for the
	 * permit.
	 */
	public byte[] getTokenFromCache(String url) {
		byte[] retByte = null;
		try {
			semp.acquire();
			retByte = mcacheMap.get(url);
		} catch (InterruptedException e) {
		} finally {
			semp.release();
		}
		return retByte;
	}

}
