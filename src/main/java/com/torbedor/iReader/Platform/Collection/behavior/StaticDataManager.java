/*
 * Per-instance collector for static data: the private event methods queue Behavior objects in
 * memory only. tryUpload writes them to numbered files and then starts a StaticDataUpload through
 * Collection. Unlike BehaviorManager, nothing is written per event and no Wi-Fi check is made
 * here. Files are named from getLogPath plus _n, where n is a counter that increments for each
 * file opened. Writing moves to a new file once the current one passes 10 KB.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.Platform.Collection.Collection;
import com.torbedor.iReader.Platform.PlatformUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StaticDataManager {
	// 文件最大10K
	private static final int FILE_MAX_SIZE = 10240;
	public static final String FILE_START = "sdfile";

	private int mSerialnumber;
	private String mSessionId;
	private ArrayList<Behavior> mBehaviorBases;

	/** 整个程序启动 所需数据 变量 */
	public StaticDataManager() {
		// 数据初始化
		mSessionId = BehaviorUtil.createSeesionId();
		mBehaviorBases = new ArrayList<Behavior>();
	}

	/** 只能在程序启动，或退出前WIFI情况下可用 */
	public void tryUpload(String zipUploadUrl, long compressionSize, int expiredDays, int checkSpaceTime) {
		try {
			// Queued events are written to disk before the upload is built, so they exist as files
			// when it runs.
			writeToFile();
			StaticDataUpload upload = new StaticDataUpload();
			String dstZIPPath = BConfig.mBehaviorLogPath + BConfig.mDeviceUniqueProperty + StaticDataUpload.ZIP;
			upload.init(BConfig.mDeviceUniqueProperty, mSessionId, BConfig.mBehaviorLogPath, zipUploadUrl,
					compressionSize, expiredDays, checkSpaceTime, dstZIPPath);
			new Collection(upload);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 字典数静态数据编号事件 请勿在map里放入过多参数，过多应该使用event(String aID, String value)
	 */
	   private void event(String aID, HashMap<String, String> params) {
	        if (params == null || params.isEmpty()) {
	        return;
	        }
	        try {
	        JSONObject jsonObject = new JSONObject();
	            Set<Map.Entry<String, String>> entry = params.entrySet();
	            Iterator<Map.Entry<String, String>> iter = entry.iterator();
	            while (iter.hasNext()) {
	        Map.Entry<String, String> item = iter.next();
	                jsonObject.put(item.getKey(), item.getValue());
	            }
	            // All map entries become one JSON object string, logged as a single event.
	            event(aID, jsonObject.toString());
	        } catch (Exception e) {
	        }

	    }
	


	private void event(String aID, String value) {
		// The Behavior keeps serial 0 because this class never sets it, and its timestamp is fixed
		// here, not at write time.
		Behavior base = new Behavior(aID, value);
		mBehaviorBases.add(base);
	}


	/*
	 * 文件名定义 sdfile_ 所有文件前缀
	 * */
	private void writeToFile() {
		try {
			int size = mBehaviorBases == null ? 0 : mBehaviorBases.size();
			if (PlatformUtil.isEmpty(BConfig.mDeviceUniqueProperty)) {
				return;
			}
			String logPath = getLogPath(BConfig.mBehaviorLogPath, BConfig.mDeviceUniqueProperty, mSessionId);
			File file;
			FileOutputStream fos;
			PrintWriter pwriter;
			for (int i = 0; i < size;) {
				// The counter advances for each file opened: the first file gets suffix _0, and
				// the next gets _1 if the first fills up.
				file = new File(logPath + "_" + mSerialnumber++);
				if (!file.exists()) {
					file.createNewFile();
				}
				// 超过10K时换下一个文件继续写

				fos = new FileOutputStream(file, true);
				pwriter = new PrintWriter(fos);
				try {
				for (; i < size; i++) {
					String log = mBehaviorBases.get(i).obj2Json(mSessionId);
					pwriter.println(log);
					// The flush and size check run only when i is a multiple of 10, so a file can
					// pass 10 KB by up to ten lines.
					if (i % 10 == 0) {
						pwriter.flush();
						if (file.length() > FILE_MAX_SIZE) {
							// i is advanced by hand because break skips the loop's own increment;
							// without it, this line would be written again in the next file.
							i++;
							break;
						}
					}
				}
				} finally {
				pwriter.close();
				fos.close();
				}
			}
			// The queue is cleared only if every file closes without an exception.
			mBehaviorBases.clear();
		} catch (Exception e) {
		}
	}

	/** 获取日志文件目录 */
	public String getLogPath(String logRootPath, String deviceUniqueProperty,String sessionId) {
		StringBuilder builder = new StringBuilder();
		builder.append(logRootPath);
		builder.append(FILE_START+"_");
		builder.append(deviceUniqueProperty);
		// 当前阅读进程的标示
		builder.append("_");
		builder.append(sessionId);
		String path = builder.toString();
		return path;
	}

}
