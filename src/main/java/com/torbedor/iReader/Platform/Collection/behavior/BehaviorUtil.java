package com.torbedor.iReader.Platform.Collection.behavior;

/** 行为数据工具 */
final class BehaviorUtil {

	/** 本次启动的标示 */
	static String createSeesionId() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * root + device + "_" + session. The root must end with a separator; BehaviorUpload takes
	 * only files whose names start with the device property.
	 */
	static String getLogPath(String logRootPath, String deviceUniqueProperty, String sessionId) {
		return logRootPath + deviceUniqueProperty + "_" + sessionId;
	}

	/** 同上，末尾加序列号 */
	static String getLogPath(String logRootPath, String deviceUniqueProperty, String sessionId, String serialnumber) {
		return getLogPath(logRootPath, deviceUniqueProperty, sessionId) + "_" + serialnumber;
	}
}
