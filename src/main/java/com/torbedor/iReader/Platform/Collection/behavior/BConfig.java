package com.torbedor.iReader.Platform.Collection.behavior;

/** 行为数据配置 */
public final class BConfig {

	// 日志目录，以分隔符结尾
	public static String mBehaviorLogPath;
	// 设备唯一属性，日志文件名以它开头
	public static String mDeviceUniqueProperty;

	/**
	 * Until this is called, events are dropped. version is the app's update version and is not
	 * part of the log.
	 */
	public static void init(String deviceUniqueProperty, String logPath, String version) {
		mDeviceUniqueProperty = deviceUniqueProperty;
		mBehaviorLogPath = logPath;
	}
}
