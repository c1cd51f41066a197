/*
 * Keeps three first-run flags for the guide screens in one preferences file through TingSetting.
 * Each flag reads true until its setter stores false, and nothing here sets a flag back to true.
 */
package com.torbedor.ting.modules.guide;

import com.torbedor.ting.base.AppModule;
import com.torbedor.ting.base.TingSetting;

public class GuideConfig {
	private static final String SP_GUIDE_WELCOME = "shared_preferences_guide_welcome";	//是否第一次入口页

	private static final String SP_GUIDE_SHELF = "shared_preferences_guide_shelf";		//是否第一次本地书架页

	private static final String SP_GUIDE_PLAY = "shared_preferences_guide_play";		//是否第一次播放页
	/**
	 * Only the welcome key gets this suffix; changing the suffix makes the stored welcome flag
	 * unreachable, so the welcome guide would read as first run again.
	 */
	public	static String appendKey(String key){
		return key + "816233";
	}
	/**
	 * Created when the class is first loaded, so AppModule.getAppContext() must already return a
	 * context by then.
	 */
	private static TingSetting mSetting = new TingSetting(
			AppModule.getAppContext(), "shared_preferences_guide");

	public static boolean isFirstRunForEnterGuide() {
		String key = appendKey(SP_GUIDE_WELCOME);
		return mSetting.getBoolean(key, true);
	}

	public static void setIsFirstRunForEnterGuide() {
		String key = appendKey(SP_GUIDE_WELCOME);
		mSetting.setBoolean(key, false);
	}

	public static boolean isFirstRunForShelfGuide() {
		String key = SP_GUIDE_SHELF;
		return mSetting.getBoolean(key, true);
	}

	public static void setIsFirstRunForShelfGuide() {
		String key = SP_GUIDE_SHELF;
		mSetting.setBoolean(key, false);
	}

	public static boolean isFirstRunForPlayGuide() {
		String key = SP_GUIDE_PLAY;
		return mSetting.getBoolean(key, true);
	}

	public static void setIsFirstRunForPlayGuide() {
		String key = SP_GUIDE_PLAY;
		mSetting.setBoolean(key, false);
	}
}
