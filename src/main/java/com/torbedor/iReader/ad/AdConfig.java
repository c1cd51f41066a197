/*
 * Constants for ad handling: the app id, the ad types, placement positions and platforms accepted,
 * a schedule update interval, and the action string for schedule-update broadcasts.
 */
package com.torbedor.iReader.ad;

/**
 * 定义支持的广告类型等
 *
 */
public class AdConfig {

    public static final String APPID = "6";

    /**
     * 开屏广告类型
     */
    public static final int SUPPORT_AD_TYPE_SPLASH = 6;

    public static final int SUPPORT_AD_TYPE_GIF_SPLASH = 29;

    public static final String SUPPORT_AD_POSITION_SPLASH = "10";

    /**
     * 支持的广告类型
     */
    public static final int[] SUPPORT_AD_TYPE = new int[]{SUPPORT_AD_TYPE_SPLASH, SUPPORT_AD_TYPE_GIF_SPLASH};

    /**
     * 内部自有广告
     */
    public static final int SUPPORT_AD_PLATFORM_TORBEDOR = 0;

    /**
     * 用于测试
     */
    public static final int SUPPORT_AD_PLATFORM_TEST = 1;

    /**
     * 支持的广告平台
     */
    public static final int[] SUPPORT_AD_PLATFORM = new int[]{SUPPORT_AD_PLATFORM_TORBEDOR, SUPPORT_AD_PLATFORM_TEST};

    /**
     * 所有支持的广告位,目前只支持启动页
     */
    public static final String[] SUPPORT_AD_PLACEMENT_POSITION = new String[]{SUPPORT_AD_POSITION_SPLASH};

    /**
     * 广告排期更新间隔
     */
    public static final int AD_SCHEDULE_UPATE_INTERVAL = 60;

    public static final String ACTION_AD_SCHEDULE_UPDATE = "com.torbedor.ad.schedule.update";
}
