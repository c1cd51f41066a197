/*
 * Upload job for the static data files written by StaticDataManager, run by AbsCollectionUpload.
 * Its accept selects readable, non-empty files whose names start with sdfile_ plus the device
 * property. It skips the .sdiz archive and takes files only while the running size stays under the
 * message size.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.AbsCollectionUpload;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class StaticDataUpload extends AbsCollectionUpload {

	public static final String ZIP = ".sdiz";
	private String mDeviceUniqueProperty; // 唯一属性
	private String mLogRootPath; // 源文件路径

	/** 初始化 */
	public void init(String pDeviceUniqueProperty, String pSessionId, String pLogRootPath, String zipUploadUrl,
			long compressionSize, int expiredDays, int checkSpaceTime, String dstZIPPath) {
		super.init(CollectionUtil.CONFIG_TOPIC_STATIC_DATA, zipUploadUrl, compressionSize, checkSpaceTime, dstZIPPath,
				expiredDays);
		mLogRootPath = pLogRootPath;
		mDeviceUniqueProperty = pDeviceUniqueProperty;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Override
	// ///////////////////////////////////////////////////////////////////////////////

	@Override
	protected List<File> accept() {
		File rootDir = new File(mLogRootPath);
		if (!rootDir.exists()) {
			return null;
		}

		final List<File> pathList = new ArrayList<File>();
		// This is the same prefix StaticDataManager.getLogPath builds, so only its files match.
		final String start = StaticDataManager.FILE_START + "_" + mDeviceUniqueProperty;
		rootDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.length() > 0) {
					// For example, with mMessageSize 10000 and 9000 bytes counted, a 1500-byte
					// file gives 10500 and is skipped, while a later 500-byte file gives 9500 and
					// is taken.
					long newTotal = mCompressionSize + pathname.length();
					String filePath = pathname.getName();
					// pathname.length() 为现在文件长度，newTotal为加上该文件后的累计长度
					if (!filePath.startsWith(start) || !pathname.canRead() || pathname.length() <= 0
							|| newTotal >= mMessageSize || pathname.getAbsolutePath().endsWith(StaticDataUpload.ZIP)) {
						return false;
					}
					mCompressionSize = newTotal;
					pathList.add(pathname);
					return true;
				}
				return false;
			}
		});

		// null means the log directory is missing; an empty list means no file qualified.
		return pathList;
	}

}
