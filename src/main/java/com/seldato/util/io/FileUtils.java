/*
 * Static file helpers in which reading, writing and copying catch exceptions and report failure as
 * null or false instead of throwing. The writers and copy open their target through openForWrite,
 * which makes missing parent directories and truncates an existing file, and each stream is
 * released in a finally block through close, which swallows its own errors. delete walks
 * directories depth first, the directory checks test real access, and longToMediaString formats
 * sizes in steps of 1024.
 */
package com.seldato.util.io;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers that report failure by their result instead of throwing.
 */
public class FileUtils {

	/**
	 * The whole file, or null when it is missing or cannot be read.
	 */
	public static byte[] read(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The file length only sizes the first buffer; the loop still reads until end of
			// stream, so the bytes returned are whatever the stream yields.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file with data, creating its parent directories.
	 */
	public static boolean write(String path, byte[] data) {
		if (path == null || data == null) {
			return false;
		}
		OutputStream out = null;
		try {
			// Opening truncates any existing file before the new data is written.
			out = openForWrite(path);
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
		if (path == null || bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = openForWrite(path);
			// The result is compress's own flag; an exception from flush turns it into false,
			// while errors on close are ignored.
			boolean ret = bitmap.compress(format, quality, out);
			out.flush();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean copy(File from, File to) {
		// Only a regular source file is copied; a directory or a missing source gives false.
		if (from == null || to == null || !from.isFile()) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = openForWrite(to.getAbsolutePath());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed here even when one was never opened, since close skips null.
			close(in);
			close(out);
		}
	}

	public static boolean creatDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		// An existing directory counts as success, so a second call also returns true.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean delete(String path) {
		return path != null && delete(new File(path));
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			// listFiles gives null when the directory cannot be listed; then only the delete of
			// the directory itself is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because a directory has to be empty to be deleted; their
					// results are ignored, so a child that stays makes the final delete return
					// false.
					delete(child);
				}
			}
		}
		return file.delete();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isDirectoryAccessiable(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canRead();
	}

	/**
	 * True when a file can really be created in the directory.
	 */
	public static boolean isDirectoryCanWrite(String path) {
		if (path == null || !new File(path).isDirectory()) {
			return false;
		}
		// nanoTime makes a name unlikely to match an existing file, which createNewFile would
		// refuse.
		File probe = new File(path, ".probe_" + System.nanoTime());
		try {
			if (probe.createNewFile()) {
				probe.delete();
				return true;
			}
		} catch (Exception e) {
			// not writable
		}
		return false;
	}

	/**
	 * A byte count as "512B", "1.5K", "12.3M" or "1.2G".
	 */
	public static String longToMediaString(long size) {
		// Negative sizes print as 0B. Example: 1536 is at least 1024 but below 1048576, so it
		// prints 1536/1024 as 1.5K.
		if (size < 1024) {
			return Math.max(0, size) + "B";
		}
		if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024f);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
		}
		return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
	}

	private static OutputStream openForWrite(String path) throws Exception {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		return new FileOutputStream(file);
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
