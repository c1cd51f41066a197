/*
 * Stores one JSON record per task key in a file under the backup directory. The text is passed
 * through Zip.gZip on save and Zip.unGZip on open. getMsg, updateTime and update read a record
 * with open and write it back whole with save. The methods that touch files are synchronized on
 * the single instance, so the read-then-write in update or updateTime is not interleaved with
 * another call on it.
 */
package com.torbedor.iReader.Platform.msg.channel;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.IOUtil;
import com.seldato.util.MD5;
import com.torbedor.iReader.tools.Zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MsgData {

	private static volatile MsgData mInstance;
	private static final String PREFIX = "cf3.";

	public static MsgData getInstance() {
		if (mInstance == null) {
			synchronized (MsgData.class) {
				if (mInstance == null) {
					mInstance = new MsgData();
				}
			}
		}
		return mInstance;
	}

	private MsgData() {
	
	}

	public String getPath(String key) {
		// For task 5 the path is the backup directory, then "cf3.", the user hash, "_" and "5"; it
		// changes when the signed-in user changes.
		return PATH.getBackupDir() + PREFIX + getUserPath() + "_" + key;

	}
	
	/**
	 * Listing also deletes prefixed files that belong to another user. It returns only the current
	 * user's files, or null when the directory is missing.
	 */
	public synchronized List<File> dbLists(){
		File file = new File(PATH.getBackupDir());
		final String userPath = getUserPath();
		
		List<File> list = null;
		if(file.exists()){
			File[] files = file.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					boolean ret = false;
					if (!TextUtils.isEmpty(filename) && filename.startsWith(PREFIX)) {
						if (filename.startsWith(PREFIX + userPath)) {
							ret = true;
						} else {
							// 删除其他用户的缓存文件
							File file = new File(dir.getAbsolutePath() + File.separator + filename);
								file.delete();
						}
					}
					return ret;
				}
			});
			list = Arrays.asList(files);
		}
		
		return list;
	}

	// 获取信息
	public synchronized String getMsg(String key) {
		String result = open(key);
		String data = "";
		if (!TextUtils.isEmpty(result)) {			
			try {
				JSONObject object = new JSONObject(result);
				// Returns only the data field; a missing file, an unreadable record or an absent
				// field gives "".
				data = object.optString(MsgConfig.MSG_JSON_DATA, "");
			} catch (Exception e) {
			}
		}
		return data;
	}

	public synchronized void updateTime(String key) {
		String result = open(key);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				// Every field is read with a throwing getter, so a record missing any of them is
				// left unchanged; otherwise only preTime is reset to now.
				int task = object.getInt(MsgConfig.MSG_JSON_TASK);
				String version = object.getString(MsgConfig.MSG_JSON_VERSION); // 版本
				long interval = object.getLong(MsgConfig.MSG_JSON_INTERVAL); // 获取时间间隔
				String flag = object.getString(MsgConfig.MSG_JSON_FLAG);
				String data = object.getString(MsgConfig.MSG_JSON_DATA);
				JSONObject tmp = new JSONObject();
				tmp.put(MsgConfig.MSG_JSON_TASK, task);
				tmp.put(MsgConfig.MSG_JSON_INTERVAL, interval);
				tmp.put(MsgConfig.MSG_JSON_VERSION, version);
				tmp.put(MsgConfig.MSG_JSON_PRETIME,
						System.currentTimeMillis());
				tmp.put(MsgConfig.MSG_JSON_FLAG, flag);
				tmp.put(MsgConfig.MSG_JSON_DATA, data);
				save(key, tmp.toString());
			} catch (Exception e) {
			}
		}
	}

	public synchronized void update(String key, String newData) {
		String result = open(key);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);

				int task = object.getInt(MsgConfig.MSG_JSON_TASK);
				String version = object.getString(MsgConfig.MSG_JSON_VERSION); // 版本
				long interval = object.getLong(MsgConfig.MSG_JSON_INTERVAL); // 获取时间间隔
				// Keeps the stored preTime, using now if it is absent, and replaces only the data
				// field.
				long preTime = object.optLong(MsgConfig.MSG_JSON_PRETIME,
						System.currentTimeMillis());
				String flag = object.getString(MsgConfig.MSG_JSON_FLAG);
				JSONObject tmp = new JSONObject();
				tmp.put(MsgConfig.MSG_JSON_TASK, task);
				tmp.put(MsgConfig.MSG_JSON_INTERVAL, interval);
				tmp.put(MsgConfig.MSG_JSON_VERSION, version);
				tmp.put(MsgConfig.MSG_JSON_PRETIME, preTime);
				tmp.put(MsgConfig.MSG_JSON_FLAG, flag);
				tmp.put(MsgConfig.MSG_JSON_DATA, newData);

				save(key, tmp.toString());
			} catch (Exception e) {
			}
		}
	}

	
	public synchronized String open(String key) {
		String ret = "";
		String path = getPath(key);
		BufferedInputStream bis = null;
		File file = new File(path);
		ByteArrayOutputStream baos = null;
		try {
			if (file != null && file.exists()) {
				int len = -1;
				byte[] buffer = new byte[4096];
				bis = new BufferedInputStream(new FileInputStream(file));
				baos = new ByteArrayOutputStream();
				while ((len = bis.read(buffer, 0, buffer.length)) > 0) {
					baos.write(buffer, 0, len);
				}
				// An empty file returns "" and is kept.
				if (baos.size() > 0) {
					buffer = Zip.unGZip(baos.toByteArray());
					ret = new String(buffer, "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or decode failure deletes the file, so later calls find no record instead
			// of hitting the same failure.
			if (file != null && file.exists()) {
				file.delete();
			}
			ret = "";
		} finally {

			IOUtil.close(bis);
			IOUtil.close(baos);
		}
		return ret;
	}

	public synchronized void save(String key, String json) {
		// Empty json, such as the "" from a failed Tasker.obj2Json, is not written, and the old
		// record stays.
		if (!TextUtils.isEmpty(json)) {
			String path = getPath(key);
			BufferedOutputStream bos = null;
			File file = new File(path);
			try {
				// Encoding runs before the old file is deleted, so a failure there leaves the
				// previous record in place; a failure while writing deletes the partial file.
				byte[] buffer = json.getBytes("UTF-8");
				buffer = Zip.gZip(buffer);

				if (file.exists()) {
					file.delete();
				}

				if (file.createNewFile()) {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					bos.write(buffer);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
			} finally {
				IOUtil.close(bos);
			}
		}
	}

	private final static String getUserPath() {
		String user = Account.getInstance().getUserName();
		
		// A signed-out or empty user name still gets the fixed suffix and the hash, so it has a
		// file set of its own.
		if(TextUtils.isEmpty(user)){
			user = "";
		}
		
		user += "118008";
		return MD5.getMD5(user);
	}

}
