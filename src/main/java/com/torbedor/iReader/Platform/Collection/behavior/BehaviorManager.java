/*
 * Lazily created singleton that queues Behavior objects, numbers them with a per-session serial
 * counter and appends them as JSON lines to the session log file. Each push assigns the current
 * serial, increments it and commits at once. The log rolls over past 5 KB by renaming it with the
 * serial as a suffix. tryUpload hands the log directory to BehaviorUpload through Collection, but
 * only when Wi-Fi is available.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.Collection;
import com.torbedor.iReader.Platform.PlatformUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.InternetStateMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/** 行为数据管理器 */
public final class BehaviorManager {

	// 文件最大5K
	private static final int FILE_MAX_SIZE = 1024 * 5;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile BehaviorManager mInstance;

	private String mSessionId; // 一次session标示。即开启一次阅读器或一次车马游包启动等
	private int mSerialnumber; // 数据的流水号
	private ArrayList<Behavior> mBehaviorBases;

	/** 整个程序启动 所需数据 变量 */
	private BehaviorManager() {
		// 数据初始化
		mSessionId = BehaviorUtil.createSeesionId();
		mBehaviorBases = new ArrayList<Behavior>();
	}

	public static BehaviorManager getInstance() {
		if (mInstance == null) {
			synchronized (BehaviorManager.class) {
				if (mInstance == null) {
					mInstance = new BehaviorManager();
				}
			}
		}
		return mInstance;
	}

	synchronized void push(Behavior base) {
		// Without a log path, events are discarded before they get a serial, so the counter does
		// not advance.
		if (PlatformUtil.isEmpty(BConfig.mBehaviorLogPath)) {
			return;
		}
		if (base != null) {
			// The serial is read before next(), so the first event of a session gets 0 and the
			// second gets 1.
			base.mSerialnumber = mSerialnumber;
			mBehaviorBases.add(base);
			// 累计序列号
			next();
			commit(false);
		}
	}

	synchronized void push(Behavior base, boolean isCommit) {
		if (PlatformUtil.isEmpty(BConfig.mBehaviorLogPath)) {
			return;
		}
		if (base != null) {
			base.mSerialnumber = mSerialnumber;
			mBehaviorBases.add(base);
			// 累计序列号
			next();
			commit(isCommit);
		}
	}

	public String getSessionId() {
		return mSessionId;
	}

	public synchronized int next() {
		return ++mSerialnumber;
	}

	/** 只能在程序启动，或退出前WIFI情况下可用 */
	public void tryUpload(String zipUploadUrl, long compressionSize, int expiredDays, int checkSpaceTime) {
		if (InternetStateMgr.getInstance(AppModule.getAppContext()).hasWifi()) {
			BehaviorUpload upload = new BehaviorUpload();
			String dstZIPPath = BConfig.mBehaviorLogPath + BConfig.mDeviceUniqueProperty + BehaviorUpload.ZIP;
			// The current serial is passed as a string; BehaviorUpload uses it to name the backup
			// of the session log.
			upload.init(BConfig.mDeviceUniqueProperty, mSessionId, String.valueOf(mSerialnumber),
					BConfig.mBehaviorLogPath, zipUploadUrl, compressionSize, expiredDays, checkSpaceTime, dstZIPPath);
			new Collection(upload);
		}
	}

	/** 提交 */
	public void commit(boolean force) {
		// Locks the list object; push calls this while already holding the instance lock.
		synchronized (mBehaviorBases) {
			int size = mBehaviorBases == null ? 0 : mBehaviorBases.size();
			if (size >= 1 || force) {
				try {
					if (PlatformUtil.isEmpty(BConfig.mDeviceUniqueProperty)) {
						// Without a device property nothing is written, and the queue is kept for
						// a later commit.
						return;
					}
					String logPath = BehaviorUtil.getLogPath(BConfig.mBehaviorLogPath, BConfig.mDeviceUniqueProperty,
							mSessionId);
					File file = new File(logPath);
					if (!file.exists()) {
						file.createNewFile();
					}
					// 大于5K时改名保留旧文件，另建新文件
					if (file.length() > FILE_MAX_SIZE) {
						// For example, a 6 KB log at serial 42 becomes <path>_42, and a new empty
						// file takes the original name.
						FILE.rename(logPath, logPath + "_" + mSerialnumber);
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file, true);
					PrintWriter pwriter = new PrintWriter(fos);
					for (int i = 0; i < size; i++) {
						String log = mBehaviorBases.get(i).obj2Json(mSessionId);
						pwriter.println(log);
					}
					pwriter.close();
					fos.close();
					// The queue is cleared only when writing succeeds; after an exception the
					// items remain and are written at the next commit.
					mBehaviorBases.clear();
				} catch (Exception e) {
				}
			}
		}
	}

}
