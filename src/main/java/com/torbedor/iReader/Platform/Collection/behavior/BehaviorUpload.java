/*
 * Upload job for the behavior logs, set up through init and run by AbsCollectionUpload. start
 * first moves the current session log to a copy suffixed with the serial, then runs the base
 * start. accept picks readable, non-empty files in the log directory whose names start with the
 * device property. It skips the .iz archive and takes files only while the running total stays
 * under the message size.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.AbsCollectionUpload;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.PlatformUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/** 行为数据依据配置压缩并上传模块 */
class BehaviorUpload extends AbsCollectionUpload {
	// 文件压缩后的后缀

	public static final String ZIP = ".iz";
	private String mDeviceUniqueProperty; // 唯一属性
	private String mSessionId; // 标示
	private String mLogRootPath; // 源文件路径

	private String mSerialnumber;

	/** 初始化 */
	public void init(String pDeviceUniqueProperty, String pSessionId, String serialnumber, String pLogRootPath,
			String zipUploadUrl, long compressionSize, int expiredDays, int checkSpaceTime, String dstZIPPath) {
		super.init(CollectionUtil.CONIFG_TOPIC_BEHAVIOR_TREADER, zipUploadUrl, compressionSize, checkSpaceTime, dstZIPPath,
				expiredDays);
		mDeviceUniqueProperty = pDeviceUniqueProperty;
		mLogRootPath = pLogRootPath;
		mSerialnumber = serialnumber;
		mSessionId = pSessionId;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Override
	// ///////////////////////////////////////////////////////////////////////////////

	@Override
	protected void start() {
		// The backup runs first, so the session log sits under its serial-suffixed name before the
		// base start runs.
		onBackUp();
		super.start();
	}

	@Override
	protected List<File> accept() {
		File rootDir = new File(mLogRootPath);
		if (!rootDir.exists()) {
			// A missing directory returns null, not an empty list.
			return null;
		}
		final List<File> pathList = new ArrayList<File>();
		rootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.length() > 0) {
					// mCompressionSize accumulates across accepted files. For example, with 3000
					// bytes already counted, a 2000-byte file gives newTotal 5000, and the file is
					// taken only if that is below mMessageSize.
					long newTotal = mCompressionSize + pathname.length();
					// pathname.length() 为现在文件长度，newTotal为加上该文件后的累计长度
					if (!pathname.getName().startsWith(mDeviceUniqueProperty) || !pathname.canRead()
							|| pathname.length() <= 0 || newTotal >= mMessageSize
							|| pathname.getAbsolutePath().endsWith(BehaviorUpload.ZIP)) {
						return false;
					}
					// The total grows only for accepted files, so a file rejected for size does
					// not stop smaller files later in the listing.
					mCompressionSize = newTotal;
					pathList.add(pathname);
					return true;
				}
				return false;
			}
		});

		// The array that listFiles returns is ignored; the filter fills pathList as a side effect.
		return pathList;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Func
	// ///////////////////////////////////////////////////////////////////////////////

	/** 备份原有文件 */
	private void onBackUp() {
		try {
			// This is the same path BehaviorManager writes to, since both build it with
			// BehaviorUtil.getLogPath from the same root, device property and session.
			String srcLogFilePath = BehaviorUtil.getLogPath(mLogRootPath, mDeviceUniqueProperty, mSessionId);
			// 生成规则与上相同，只是在最后加了一个序列号
			String dstLogFilePath = BehaviorUtil.getLogPath(mLogRootPath, mDeviceUniqueProperty, mSessionId,
					mSerialnumber);
			File srcFile = new File(srcLogFilePath);
			File dstFile = new File(dstLogFilePath);
			if (srcFile.exists()) {
				// Copy comes before delete: unless the copy reaches the source length, the source file stays in place.
				PlatformUtil.copyByNIO(srcFile, dstFile);
				if (dstFile.exists() && dstFile.length() == srcFile.length()) {
					srcFile.delete();
				}
			}
		} catch (Exception e) {
		}
	}

}
