/*
 * Gathers device facts into static fields (brand, model, screen size and density, SIM operator,
 * device identifiers, ROM channel, network type) and turns them into the query string appended to
 * server requests. init fills them in order: brand, telephony and display data, app name, ROM id,
 * the current network type, then the URL string. Screen metrics can also be filled lazily by
 * DisplayWidth and DisplayHeight. The network type is pushed to HttpConfig each time it is set or
 * read. Identifiers have their digits shifted before they enter the URL.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torbedor.iReader.http.HttpConfig;
import com.torbedor.iReader.http.HTTP;
import com.torbedor.iReader.tools.APK;
import com.torbedor.ting.base.log.LogRoot;
import com.torbedor.ting.base.AppModule;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class DeviceInfor {
    /**
     * Starts invalid until init or setNetType stores a probe result; getNetType returns this
     * cached value rather than probing again.
     */
    private static int mNetWorkType = HTTP.NET_TYPE_INVALID; // 网络类型

    /**
     * Set by initDisplayMetrics from the whole-inch diagonal; null until that has run.
     */
    public static ScreenType mScreenType; // 屏幕类型

    public static enum ScreenType { // 屏幕类型
        PHONE, // 手机
        PAD, // 平板
        TV;// 电视盒子

        /**
         * The argument is a whole-inch diagonal: 1 to 6 gives PHONE, 7 to 14 gives PAD, and 0,
         * negatives or 15 and up give TV; a 5.9-inch screen truncated to 5 is PHONE.
         */
        public static ScreenType getScreenType(int inch) {
            if (inch > 0 && inch <= 6)
                return PHONE;
            else if (inch > 6 && inch < 15)
                return PAD;
            else
                return TV;
        }
    }

    public static enum ScreenInch {// 屏幕尺寸
        THREE, FOUR, FIVE, SIX, SEVEN, TEN;// 3寸,4寸,5寸,6寸,7寸,10寸
    }

    /**
     * Whole-inch truncation of mScreenInchF, set by initDisplayMetrics.
     */
    private static int mScreenInch;// 屏幕尺寸,大约为,具体看上面枚举
    private static float mScreenInchF;// 屏幕尺寸, 具体数字

    // from one operator system
    public static final int SIM_MOBILE = 0;
    public static final int SIM_UNICOM = 1;
    public static final int SIM_INVALID = 2;
    public static final int SIM_TELECOM = 3;

    private static String mBuildNumber;

    private static boolean mInited;

    public static int mSDKVersion;
    public static String mBrand;
    public static String mModelNumber;
    private static String mAndroidVersion;
    private static String mPackageName;
    private static String mURL; // 请求的URL参数
    /**
     * Stays "2" unless a ready SIM reports an operator code, in which case it holds the mapped
     * value or the raw code.
     */
    private static String mSimType; // sim类型 ,该类型以运营分类为主

    private static String mIMEI;
    private static String mIMSI;
    private static String mICCID;
    private static String mLCDType;
    private static float mScreenDensityDpiY;
    private static int mMobileNetworkType;
    /**
     * Empty unless the channel system property can be read through reflection.
     */
    private static String mRomId = "";// 渠道号
    private static String mAPPName;

    private static int mAPPVersion;

    private static int mScreenWidth;
    private static int mScreenHeight;

    /**
     * Synchronized with getURL, so one thread at a time builds the cached string. Work is skipped
     * only when already inited and both screen sizes are nonzero, so a run that left them 0
     * repeats later. Any exception abandons the remaining steps, yet mInited is still set.
     */
    public synchronized static void init(Context context) {
        try {
            if (mInited && mScreenWidth != 0 && mScreenHeight != 0)
                return;

            mPackageName = context.getPackageName();
            if (TextUtils.isEmpty(mPackageName)) {
                // Falls back to AppModule's package name when the context gives an empty one.
                mPackageName = AppModule.getPackageName();
            }
            initBrand();
            initTelepone(context);
            getAPPName(context);
            initRomId();
            // Probes once and stores the result, which also pushes it to HttpConfig.
            setNetType(getNetTypeImmediately(context));// 进行一次赋值

            // Must come after the telephony, display and ROM steps, because setURL copies those
            // fields into the string, and later calls reuse that cached string.
            initURL(context);

        } catch (Exception e) {
        }
        mInited = true;
    }

    /**
     * Builds the string on first use and otherwise returns the cache, so later network or SIM
     * changes show only after setURL runs again.
     */
    public synchronized static String getURL(Context context) {
        return initURL(context);
    }

    /**
     * Reads display metrics lazily while the width is still 0; that call also sets height,
     * density, inch size and screen type.
     */
    public static int DisplayWidth() {
        if (mScreenWidth == 0) {
            initDisplayMetrics();
        }
        return mScreenWidth;
    }

    /**
     * Reads the given context's metrics on each call instead of the cached field.
     */
    public static int DisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels;
    }

    public static int DisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int DisplayHeight() {
        if (mScreenHeight == 0) {
            initDisplayMetrics();
        }
        return mScreenHeight;
    }

    /**
     * Buckets the truncated diagonal: below 4 gives THREE, 4 gives FOUR, 5 gives FIVE, 6 or 7
     * gives SEVEN, and 8 or more gives TEN; a 6.5-inch screen truncates to 6 and maps to SEVEN.
     */
    public static ScreenInch getScreenInch() {// 获取屏幕尺寸
        return mScreenInch < 4 ? ScreenInch.THREE
                : (mScreenInch < 5 ? ScreenInch.FOUR
                : (mScreenInch < 6 ? ScreenInch.FIVE : (mScreenInch < 8 ? ScreenInch.SEVEN
                : ScreenInch.TEN)));
    }

    /**
     * 屏幕尺寸, 具体数字
     */
    public static float getScreenInchF() {
        return mScreenInchF;
    }

    /**
     * 手机分辩率Y轴上每给英寸多少像素
     */
    public static float getDensityDpiY() {
        return mScreenDensityDpiY;
    }

    /**
     * Returns the cached type, not a fresh probe; a null context yields invalid, and each call
     * pushes the cached type to HttpConfig again.
     */
    public static int getNetType(Context context) {
        if (context == null) {
            return HTTP.NET_TYPE_INVALID;
        }
        HttpConfig.switchNetType(mNetWorkType);
        return mNetWorkType;
    }

    public static void setNetType(int nType) {
        mNetWorkType = nType;
        HttpConfig.switchNetType(mNetWorkType);
    }


    /**
     * Probes the networks now. Wi-Fi maps to the Wi-Fi type, mobile maps by lower-cased APN to a
     * carrier-specific type with empty or unknown APNs falling back to CMNET, and any other
     * connected type becomes CMNET. No context or no active network gives invalid.
     */
    public static int getNetTypeImmediately(Context context) {
        int nType = HTTP.NET_TYPE_INVALID;

        if (context == null) {
            return nType;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo;
        try {
            // A failed lookup is treated the same as having no network.
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return nType;
        }
        if (activeNetworkInfo == null)
            return nType;

        if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {// 有默认网络
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                nType = HTTP.NET_TYPE_WIFI;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Example: an extra info of "CMWAP" is lowered to "cmwap" and selects
                // NET_TYPE_CMWAP.
                String apn = activeNetworkInfo.getExtraInfo();
                if (TextUtils.isEmpty(apn)) {
                    nType = HTTP.NET_TYPE_CMNET;
                } else {

                    apn = apn.toLowerCase();
                    if (apn.equals("cmwap")) {
                        nType = HTTP.NET_TYPE_CMWAP; // 中国移动cmwap
                    } else if (apn.equals("cmnet")) {
                        nType = HTTP.NET_TYPE_CMNET; // 中国移动cmnet
                    } else if (apn.equals("3gwap")) {
                        nType = HTTP.NET_TYPE_3G_CMWAP; // 中国联通3gwap
                    } else if (apn.equals("3gnet")) {
                        nType = HTTP.NET_TYPE_3G_CMNET; // 中国联通3gnet
                    } else if (apn.equals("uniwap")) {
                        nType = HTTP.NET_TYPE_UNIWAP; // 中国联通uniwap
                    } else if (apn.equals("uninet")) {
                        nType = HTTP.NET_TYPE_UNINET; // 中国联通uninet
                    } else if (apn.equals("ctwap")) {
                        nType = HTTP.NET_TYPE_CTWAP; // 中国电信ctwap
                    } else if (apn.equals("ctnet") || apn.equals("#777")) {
                        nType = HTTP.NET_TYPE_CTNET; // 中国电信ctnet
                    } else {
                        nType = HTTP.NET_TYPE_CMNET;
                    }
                }
            } else {
                nType = HTTP.NET_TYPE_CMNET;
            }
        } else { // 判断其他网络是否连通
            // Returns on the first connected mobile entry; connected entries of other types are
            // passed over, so the result stays invalid if only those exist.
            NetworkInfo[] all = connectivityManager.getAllNetworkInfo();
            if (all == null)
                return nType;

            for (int i = 0, n = all.length; i < n; i++) {
                if (all[i].getState() == NetworkInfo.State.CONNECTED) {
                    if (all[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        String apn = activeNetworkInfo.getExtraInfo();
                        if (TextUtils.isEmpty(apn)) {
                            nType = HTTP.NET_TYPE_CMNET;
                        } else {
                            apn = apn.toLowerCase();
                            if (apn.equals("cmwap")) {
                                nType = HTTP.NET_TYPE_CMWAP; // 中国移动cmwap
                            } else if (apn.equals("cmnet")) {
                                nType = HTTP.NET_TYPE_CMNET; // 中国移动cmnet
                            } else if (apn.equals("3gwap")) {
                                nType = HTTP.NET_TYPE_3G_CMWAP; // 中国联通3gwap
                            } else if (apn.equals("3gnet")) {
                                nType = HTTP.NET_TYPE_3G_CMNET; // 中国联通3gnet
                            } else if (apn.equals("uniwap")) {
                                nType = HTTP.NET_TYPE_UNIWAP; // 中国联通uniwap
                            } else if (apn.equals("uninet")) {
                                nType = HTTP.NET_TYPE_UNINET; // 中国联通uninet
                            } else if (apn.equals("ctwap")) {
                                nType = HTTP.NET_TYPE_CTWAP; // 中国电信ctwap
                            } else if (apn.equals("ctnet") || apn.equals("#777")) {
                                nType = HTTP.NET_TYPE_CTNET; // 中国电信ctnet
                            } else {
                                nType = HTTP.NET_TYPE_CMNET;
                            }
                        }
                        return nType;
                    }
                }
            }
        }

        return nType;
    }

    /**
     * Digit-shifted IMEI, or an empty string when it is unknown; getOriginalIMEI gives the raw
     * value.
     */
    public static String getIMEI() {
        return simpleEncode(mIMEI);
    }

    public static String getOriginalIMEI() {
        return mIMEI;
    }


    public static String getApkPackageName() {
        return mPackageName;
    }

    /** 获取应用名字 */
    public static String getAPPName(Context context) {
        // Cached after the first build; the name is the fixed prefix plus the version name
        // returned by APK.
        if (!TextUtils.isEmpty(mAPPName))
            return mAPPName;

        mAPPName = "ireader_" + APK.getAppVersionName(context);
        return mAPPName;
    }

    public static String getAndroidVer() {
        return mAndroidVersion;
    }

    private static void initBrand() {
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        mBuildNumber = Build.DISPLAY;

        // 截断过长的编号
        if (mBuildNumber != null && mBuildNumber.length() > 32) {
            mBuildNumber = mBuildNumber.substring(0, 32);
        }

        // Build.VERSION.SDK is a string, and a non-numeric value makes valueOf throw, which init's
        // catch absorbs before the later steps run.
        mSDKVersion = Integer.valueOf(Build.VERSION.SDK);
    }

    /**
     * Unless a ready SIM reports an operator code, mSimType stays "2". A non-empty code outside
     * the six listed ones is stored as is.
     */
    private static void initTelepone(Context context) {
        if (context == null)
            return;

        mAPPName = getAPPName(context);
        // 获取宽高
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            // Both values are replaced by the resource metrics that initDisplayMetrics reads just
            // below.
            mScreenWidth = windowManager.getDefaultDisplay().getWidth();
            mScreenHeight = windowManager.getDefaultDisplay().getHeight();
        }
        // 手机分辩率
        initDisplayMetrics();

        // 获取运营商
        mSimType = "2";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // 获取SIM信息

            final int simState = tm.getSimState();

            if (simState == TelephonyManager.SIM_STATE_READY) { // SIM卡可用
                String netCode = tm.getSimOperator();

                if (netCode.length() > 0) {
                    // 46000/46002/46007 中国移动, 46001 中国联通, 46003/46005 中国电信
                    if (netCode.equals("46000")) {
                        mSimType = "0";
                    } else if (netCode.equals("46001")) {
                        mSimType = "1";

                    } else if (netCode.equals("46002")) {
                        mSimType = "0";

                    } else if (netCode.equals("46007")) {
                        mSimType = "0";

                    } else if (netCode.equals("46003")) {
                        mSimType = "3";

                    } else if (netCode.equals("46005")) {
                        mSimType = "3";

                    } else {
                        // An unrecognised operator keeps its raw MCC+MNC code, so mSimType is not
                        // limited to the four constants.
                        mSimType = netCode;
                    }
                }
            }
            // Each identifier may be null, and IMEI and ICCID are trimmed only when present. These
            // calls can throw SecurityException without the phone-state permission, and init's
            // catch then skips the remaining steps.
            mIMEI = tm.getDeviceId();
            mIMSI = tm.getSubscriberId();
            mICCID = tm.getSimSerialNumber();

            mIMEI = mIMEI == null ? mIMEI : mIMEI.trim();
            mICCID = mICCID == null ? mICCID : mICCID.trim();
            mMobileNetworkType = tm.getNetworkType();
        }

    }

    /**
     * ydpi is used only when it lies strictly between 4/5 and 6/5 of densityDpi, computed in
     * integer math; for densityDpi 480 that range is 384 to 576, and outside it 480 is used. The
     * diagonal is the pixel hypotenuse over that dpi: 1080x1920 at 480 gives about 4.59 inches,
     * whole inch 4, type PHONE.
     */
    private static void initDisplayMetrics() {// 获取屏幕信息
        // Uses AppModule's resources, not the context passed to init.
        DisplayMetrics dm = AppModule.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // ydpi与densityDpi偏差过大时使用densityDpi
        if (dm.ydpi > dm.densityDpi * 4 / 5 && dm.ydpi < dm.densityDpi * 6 / 5)
            mScreenDensityDpiY = dm.ydpi;
        else
            mScreenDensityDpiY = dm.densityDpi;

        mScreenInchF = (float) (Math.sqrt(Math.pow(mScreenWidth, 2) + Math.pow(mScreenHeight, 2)) / getDensityDpiY());
        mScreenInch = (int) mScreenInchF;

        LogRoot.error("LOG", "initDisplayMetrics ScreenInch:" + mScreenInch + "," + mScreenInchF + " mScreenWidth:" + mScreenWidth + " mScreenHeight:" + mScreenHeight);

        mScreenType = ScreenType.getScreenType(mScreenInch);
        // getLCDType computes only while mLCDType is null, so the class comes from the first
        // dimensions seen.
        mLCDType = getLCDType();
    }

    /**
     * 获取厂家自定义的ROM ID
     */
    private static void initRomId() {
        // Calls the hidden SystemProperties.get by reflection; any failure leaves the id as an
        // empty string.
        try {
            // 通过反射读取系统属性
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getDeclaredMethod("get", String.class);
            mRomId = (String) method.invoke(systemProperties, "ro.ireader.channel");
        } catch (Exception e) {
            mRomId = "";
        }
    }

    private static String initURL(Context context) {
        if (TextUtils.isEmpty(mURL)) {
            setURL(context);
        }
        return mURL;
    }

    /**
     * Rebuilds and replaces the cached string from the current fields. The network value comes
     * from getNetType's cache, and ICCID and IMEI are digit-shifted. The string begins
     * pc=10&p2=118008&p3=816233&p4=501633.
     */
    public static void setURL(Context context) {
        StringBuilder result = new StringBuilder();

        {
            result.append("pc=10"); // 运营id
            result.append("&p2=" + Device.CUSTOMER_ID); // 客户号
            result.append("&p3=" + Device.APP_UPDATE_VERSION); // 软件版本
            result.append("&p4=" + Device.PLATFORM_ID); // 平台号
            // Computes the LCD class on the spot if display metrics have not yet set it.
            result.append("&p5=" + (TextUtils.isEmpty(mLCDType) ? getLCDType() : mLCDType)); // 分辨率
            result.append("&p6=" + simpleEncode(mICCID)); // ICCID
            result.append("&p7=" + simpleEncode(mIMEI)); // imei号
            result.append("&p9=" + mSimType); // sim类型
            result.append("&p12=" + mRomId);// 渠道号
            // Only the model and Android version are URL-encoded as UTF-8; the other values are
            // appended raw.
            result.append("&p16=" + urlEncode(Build.MODEL)); // 手机型号
            result.append("&p21=" + getNetType(context)); // 网络状态
            result.append("&p22=" + urlEncode(mAndroidVersion)); // Android版本
        }

        mURL = result.toString();

    }

    /**
     * 屏幕分辨率区间<br>
     * 320*240以下 -- 10<br>
     * 320*240 到 960*540 -- 12<br>
     * 960*540 到 1280*800 -- 16<br>
     * 其它值 -- 19<br>
     */
    public static String getLCDType() {
        // Classifies by pixel count: 480x320 = 153600 is above 76800 and at most 518400, giving
        // "12"; 1080x1920 = 2073600 is above 1024000, giving "19". If width or height is still 0,
        // the product is 0 and "10" is cached.
        if (mLCDType == null) {// 因为初始化问题必须设置这个
            int size = mScreenWidth * mScreenHeight;
            if (size <= (320 * 240)) {
                mLCDType = "10";
            } else if (size <= (960 * 540)) {
                mLCDType = "12";
            } else if (size <= (1280 * 800)) {
                mLCDType = "16";
            } else {
                mLCDType = "19";
            }
        }

        return mLCDType;
    }

    public static String getRomId(){
        return mRomId;
    }

    /* URL encode */
    private static String urlEncode(String str) {
        // If the encoding is not supported, the input is returned unchanged.
        try {
            str = URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * 简单加密 encode 0-9 -> +17 只处理 0-9
     * 
     * @param value
     * @return
     */
    private static String simpleEncode(String value) {
        // Adds 17 to each ASCII digit, turning 0-9 into A-J and leaving other characters alone, so
        // "86-01" becomes "IG-AB"; null gives an empty string.
        if (value == null)
            return "";

        int length = value.length();
        StringBuilder buf = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);

            if (c >= '0' && c <= '9')
                c += 17;
            buf.append(c);
        }

        return buf.toString();
    }
}
