/*
 * Path-based file helpers that report success as a boolean instead of throwing; copy streams bytes
 * through an 8 KB buffer and closes both streams through IOUtil.
 */
package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FILE {

	public static boolean createDir(String path) {
		File dir = new File(path);
		// Succeeds when the directory is already there, otherwise creates it with any missing
		// parents.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean delete(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * Length in bytes, 0 when the file does not exist.
	 */
	public static long getSize(String path) {
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	public static boolean rename(String from, String to) {
		File target = new File(to);
		if (target.exists()) {
			// Clears the way for renameTo, which is not guaranteed to overwrite an existing file.
			target.delete();
		}
		return new File(from).renameTo(target);
	}

	public static boolean copy(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed even when the output fails to open after the input opened;
			// null ones are skipped.
			IOUtil.close(in);
			IOUtil.close(out);
		}
	}
}
