/*
 * Gathers files from a subclass, deletes those older than a retention period, then zips and
 * uploads them in size-limited batches. init must run before start, which calls accept,
 * onRemoveReserveDaysFiles and onCompress in that order, and mFiles is the shared queue that each
 * step shrinks. onCompress and tryUpload call each other: after a batch uploads with HTTP 200, the
 * zip is deleted, the thread sleeps and the next batch is compressed. The loop ends when the queue
 * or a batch is empty, or when an upload or zip step fails.
 */
package com.torbedor.iReader.Platform.Collection;

import android.text.format.DateFormat;

import com.torbedor.iReader.Platform.PlatformUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AbsCollectionUpload {

	protected long mMessageSize; 
	private int mUploadSpaceTime;
	protected long mCompressionSize;
	private String mZIPdstPath;
	private List<File> mFiles;
	private String mUrl;
	private int mReserveDays;
	private String mTopic;
	
	public void init(final String topic, final String url, final long messageSize,
			final int uploadSpaceTime, final String dstZipPath, final int reserveDays) {

		this.mUrl = url;
		this.mMessageSize = messageSize;
		this.mUploadSpaceTime = uploadSpaceTime;
		// The batch limit restarts at zero on each init; subclasses can change it because the
		// field is protected.
		this.mCompressionSize = 0;
		this.mZIPdstPath = dstZipPath;
		this.mReserveDays = reserveDays;
		this.mTopic = topic;
	}

	protected abstract List<File> accept();

	/**
	 * Runs on the caller's thread, including every upload and every sleep between batches;
	 * exceptions are printed, not thrown.
	 */
	protected void start() {
		try {
			// 1. locate files.
			this.mFiles = accept();

			// 2 remove reserve day files.
			if (mReserveDays != 0)
				onRemoveReserveDaysFiles();

			// 3 compression
			onCompress(mZIPdstPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void tryUpload(final String dstZipPath) {
		BufferedInputStream bis = null;
		try {

			File zip = new File(dstZipPath);
			if (!zip.exists())
				return;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(new FileInputStream(zip));
			final int BUFFERLEN = 4096;
			byte[] bufer = new byte[BUFFERLEN];
			int nread = 0;
			while ((nread = bis.read(bufer, 0, BUFFERLEN)) > 0) {
				baos.write(bufer, 0, nread);
			}
			
			// Upload is skipped when the zip read back empty or the URL is null, empty or the text
			// null.
			if (baos.size() > 0 && !PlatformUtil.isEmpty(this.mUrl)) {
				CollectionHttpChannel httpChannel = new CollectionHttpChannel();
				int nret = httpChannel.openUrl(mTopic, this.mUrl, baos.toByteArray());
				if (nret == HttpURLConnection.HTTP_OK) {
					if (zip.exists() || zip.length() <= 0)
						zip.delete();

					if (null != mFiles && !mFiles.isEmpty()) {
						// mUploadSpaceTime is taken as milliseconds to wait before the next batch.
						Thread.sleep(mUploadSpaceTime);
						onCompress(dstZipPath);
					}
				}
			}
			baos.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void onCompress(final String dstZipPath) {
		try {
			int nSize = (null == mFiles) ? 0 : mFiles.size();
			if (nSize == 0)
				return;

			List<File> listFiles = new ArrayList<File>();
			long totalSize = 0;

			List<File> listRemoves = new ArrayList<File>();

			// Files are taken in list order while the running total stays at or under
			// mCompressionSize; for example, sizes 40, 30 and 50 with a limit of 80 take the first
			// two (70) and stop when the total reaches 120.
			int i = 0;
			for (i = 0; i < nSize; i++) {
				File file = mFiles.get(i);
				totalSize += file.length();
				// check whether overspread compression size or not.
				if (totalSize > mCompressionSize)
					break;

				listFiles.add(file);
				listRemoves.add(file);
			}

			// Removal happens after the indexed loop, so the list does not shrink while it is
			// walked; batched files leave the queue even if zipping later fails.
			nSize = listRemoves.size();
			for (i = 0; i < nSize; i++) {
				File file = listRemoves.get(i);
				mFiles.remove(file);
			}

			if (listFiles == null || listFiles.size() == 0)
				return;

			File dirFile = new File(dstZipPath); 
			// A zip left behind by an earlier failed upload is replaced.
			if (dirFile.exists()) {
				dirFile.delete();
			}
			PlatformUtil.ZipFiles(listFiles, dstZipPath);

			File zipFile = new File(dstZipPath);

			if (zipFile.exists() && zipFile.length() > 0) 
				tryUpload(dstZipPath);// 上传

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getLastModifiedTime(long ntime) {
		Date date = new Date(ntime);
		// Reading yyyyMMdd as an integer keeps calendar order, so dates compare with plain integer
		// operators.
		String date_str = DateFormat.format("yyyyMMdd", date).toString();
		return Integer.parseInt(date_str);
	}

	private void onRemoveReserveDaysFiles() {
		int nSize = (null == mFiles) ? 0 : mFiles.size();
		// Negative reserve days do nothing here.
		if (mReserveDays <= 0 || nSize == 0)
			return;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -mReserveDays);
		int cutoffDate = getLastModifiedTime(cal.getTimeInMillis());

		List<File> listRemoves = new ArrayList<File>();
		int i = 0;
		for (i = 0; i < nSize; i++) {
			File file = mFiles.get(i);
			int modifiedDate = getLastModifiedTime(file.lastModified());

			// Files modified on or before the date mReserveDays days before today are removed, so a
			// file from 0305 with 3 reserve days is removed once today reaches 0308.
			if (modifiedDate <= cutoffDate) {
				if (file.exists()) {
					file.delete();
					listRemoves.add(file);
				}
			}
		}

		nSize = listRemoves.size();
		for (i = 0; i < nSize; i++) {
			File file = listRemoves.get(i);
			mFiles.remove(file);
		}
	}
}
