/*
 * Static helpers used by the platform code: today's date as a yyyyMMdd integer, a string emptiness
 * test, a file copy, zipping a file list, an MD5 hex key and quiet closing. AbsCollectionUpload
 * uses ZipFiles to package a batch, and ZipFiles deletes each source file once it is archived.
 * copyByNIO prints its errors, while ZipFiles throws.
 */
package com.torbedor.iReader.Platform;

import android.text.format.DateFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlatformUtil {

	/**
	 * Short key names for collection JSON fields.
	 */
	public static final String JSON_KEY_COLLECTION_KEY = "a";
	public static final String JSON_KEY_COLLECTION_VALUE = "p";
	public static final String JSON_KEY_COLLECTION_DATE = "d";

	public static final String JSON_KEY_COLLECTION_SESSIONID = "s";
	public static final String JSON_KEY_COLLECTION_SERIALNUMBER = "sn";
	public static final String JSON_KEY_TASK_UPDATEBOOK_URL = "url";
	public static final String JSON_KEY_TASK_UPDATEBOOK_SIZE = "maxBook";

	public static final boolean ENABLE_TASK_SAVE = true;
	public static final int BEHAVIOR_COLLECTION_QUEUESIZE = 1;
	
	public static int getCurrDate() {
		Date date = new Date();
		// Gives year*10000 + month*100 + day in the device's local time zone.
		String date_str = DateFormat.format("yyyyMMdd", date).toString();
		return Integer.parseInt(date_str);
	}

	public static boolean isEmpty(String param) {
		// Also treats the literal text null, in any letter case, as empty.
		if (null == param || param.equals("")
				|| param.equalsIgnoreCase("null"))
			return true;

		return false;
	}
	
	public static void copyByNIO(File sourceFile, File targetFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sourceFile);// 读取文件的字节流
			fos = new FileOutputStream(targetFile);// 以字节流方式写入文件
			ByteBuffer buffer = ByteBuffer.allocate(512);
			FileChannel channel_Source = fis.getChannel();
			FileChannel channel_Target = fos.getChannel();

			// flip exposes the bytes just read for writing, and clear readies the buffer for the
			// next read; read returns -1 only at end of file.
			while ((channel_Source.read(buffer)) != -1) {
				buffer.flip();
				channel_Target.write(buffer);
				buffer.clear();
			}
			channel_Source.close();
			channel_Target.close();
			fis.close();
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the streams again when an exception skipped the closes above; closing twice
			// is harmless.
			closeQuietly(fis);
			closeQuietly(fos);
		}
	}
	
	public static void ZipFiles(List<File> listFiles, String desFile) throws Exception {
		boolean flag = false;
		File ZipDesFile = new File(desFile);
		ZipDesFile.createNewFile();

		ZipOutputStream outFile = new ZipOutputStream(new FileOutputStream(
				ZipDesFile));

		try {
			int nSize = (listFiles == null) ? 0 : listFiles.size();
			for (int i = 0; i < nSize; i++) {
				File file = listFiles.get(i);

				if (file.exists()) {
					// Entries are named by file name only, so two files with the same name in
					// different directories make putNextEntry throw ZipException.
					ZipEntry zipEntry = new ZipEntry(file.getName());
					FileInputStream inFile = new FileInputStream(file);
					try {
						outFile.putNextEntry(zipEntry);

						int len = 0;
						byte[] buffer = new byte[4096];
						while ((len = inFile.read(buffer)) != -1)
							outFile.write(buffer, 0, len);

						flag = true;
						outFile.closeEntry();
						inFile.close();
					} finally {
						closeQuietly(inFile);
					}
					// A source file is deleted only after it is archived, so files archived before
					// a later failure are already gone.
					file.delete();
				}
			}
			outFile.finish();
			outFile.close();
		} finally {
			closeQuietly(outFile);
		}

		// No entry was written, for example because the list was empty or every file was missing,
		// so the empty archive is deleted and a plain Exception signals this.
		if (!flag) {
			ZipDesFile.delete();
			throw new Exception();
		}
	}
	
	public static final String getMD5Key(String url)
	{
		String md5key = "";
		try  {
			if (null != url) {
		        java.security.MessageDigest md =java.security.MessageDigest.getInstance("MD5");
		        md.update(url.getBytes()); 
		        byte[] b = md.digest();
		        StringBuilder sb = new StringBuilder(b.length * 2);
		        for (int i=0;i<b.length;i++){
		              // %x does not pad, so bytes below 0x10 give one digit and the key can be
		              // shorter than 32 characters; negative bytes print as their unsigned value,
		              // so -1 gives ff.
		              sb.append(String.format("%x",b[i]));
		        }
		        md5key =  sb.toString();
		     }
		}catch (NoSuchAlgorithmException e) {}
		
		return md5key;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}

}
