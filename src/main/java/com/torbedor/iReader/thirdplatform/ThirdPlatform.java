/*
 * Holds shared constants for third-party login and sharing: JSON keys, provider account names,
 * auth-mode codes, a geofence type and an expiration duration. It also provides a lazily created
 * singleton whose init calls initPlatForm.
 */
package com.torbedor.iReader.thirdplatform;

public class ThirdPlatform {
	private static ThirdPlatform mThirdPlatform;

	public static final String I_THIRDFORM = "ireader";
	public static final String JSON_SINA_AK = "AppKey";
	public static final String JSON_SINA_AS = "AppSecret";
	public static final String JSON_AUTHOR_NAVINDEX = "NavIndex";
	public static final String JSON_AUTHOR_TYPE = "AuthorType";
	public static final String JSON_AUTHOR_URL = "Url";
	public static final String JSON_AUTHOR_ACTIONTYPE = "ActionType";
	public static final int ExpirationDruation = 1728000000;

	public static final String THIRDPLATFORM_ACCOUNT_SINA = "THIRDPLATFORM_ACCOUNT_SINA";
	public static final String THIRDPLATFORM_ACCOUNT_TENCENT = "THIRDPLATFORM_ACCOUNT_TENCENT";
	public static final String THIRD_ACCOUNT_TWEIBO = "qqweibo";
	public static final String THIRD_ACCOUNT_SINA = "weibo";
	public static final String THIRD_ACCOUNT_QQ = "qq";
	public static final String THIRD_ACCOUNT_ALIPAY = "alipay";
	public static final String THIRD_ACCOUNT_Weixin = "weixin";

	/**
	 * 最好单例模式
	 * 
	 */
	private ThirdPlatform() {
	}

	/**
	 * The instance is created on the first call, under the class lock; later calls return the same
	 * object.
	 */
	public static ThirdPlatform getInstance() {		
		synchronized (ThirdPlatform.class) {
			if (mThirdPlatform == null) {
				mThirdPlatform = new ThirdPlatform();
			}
		}
		return mThirdPlatform;

	}

	/**
	 * 应用授权信息
	 */
	/**
	 * 授权模式
	 */
	public static final int AUTH_MODE_OAUTH = 0;// 普通网页授权
	public static final int AUTH_MODE_DCODE = 1;// 二维码扫描授权
	
	public static final int GEOFENCE_RADIUS_TYPE = 1;// 地理围栏球模型

	
	
	public void init(){		
		initPlatForm();
	}
	
	public void initPlatForm(){
		
	}
}
