/*
 * Holds the server endpoint constants and helpers that prepare request URLs. appendURLParamNoSign
 * adds the account and device query parameters to URLs on recognised hosts, getUrlSign returns a
 * URL-encoded account signature when a token exists, and getUsrFormUrl reads the usr query
 * parameter.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.Util;

public class URL {
    public static final String URL_BASE_PHP = "http://ah2.bookvendor.example";

    public static final String URL_SYS_BASE = "http://sys.bookvendor.example";
    public static final String URL_PUSH_BASE = "http://push.bookvendor.example";
    public static final String URL_INIT_MSG_TASK = URL_SYS_BASE + "/message/taskConfigure"; // 获取消息任务：

    public static final String URL_UC_HTTPS_BASE = "https://uc.bookvendor.example";
    public static final String URL_ACCOUNT_REGIST = URL_UC_HTTPS_BASE + "/user/slogin/auto";
    public static final String URL_ACCOUNT_TORBEDOR_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin";
    public static final String URL_ACCOUNT_PLATFORM_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/binding";
    public static final String URL_ACCOUNT_USER_INFO = URL_UC_HTTPS_BASE + "/user/scomm/user_info";
    public static final String URL_ACCOUNT_SHARE_RESULT = URL_UC_HTTPS_BASE + "/user/scomm/share_report";
    public static final String URL_PLATFORMACCOUNT_BIND = URL_BASE_PHP + "/zybook/u/p/api.php?Act=userSdkAuthPost";

    public static final String URL_ACCOUNT_AUTH_CODE = URL_UC_HTTPS_BASE + "/open/authcode/generate";
    public static final String URL_ACCOUNT_AUTH_TOKEN = URL_UC_HTTPS_BASE + "/open/token/clientcred";
    public static final String URL_ACCOUNT_AUTHCODE_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/authcode";

    public static final String URL_ACCOUNT_PHONENUM_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/phone";
    public static final String URL_ACCOUNT_PASSWORD_CHANGE = URL_UC_HTTPS_BASE + "/user/spassword/ssreset";
    public static final String URL_ACCOUNT_ZYEID = URL_UC_HTTPS_BASE + "/user/szyeid/get_on_empty_set";
    public static final String URL_ACCOUNT_PCODE_GET = URL_UC_HTTPS_BASE + "/user/spcode/send";

    public static String appendURLParam(String url) {
        // Delegates to the unsigned variant, so no signature is added here.
        return appendURLParamNoSign(url);
    }

    public static String appendURLParamNoSign(String url) {
        // Null becomes an empty string. A URL already holding &p2= or &p3= past its first
        // character is returned as is, so repeated calls do not add duplicate parameters. On a
        // matching host the account and device parameters are joined with & when a ? is present,
        // otherwise with ?; for example, a path ending ?x=1 gains &, the account parameters, &,
        // then pc=10&p2=...
        if (url == null) {
            url = "";
        } else if (url.indexOf("&p2=") > 0 || url.indexOf("&p3=") > 0) {// 已经含有参数的URL不处理

        } else if (isParamHost(url)) {
            // 符合条件的URL后面加URL参数
            if (url.indexOf('?') >= 0) {
                url += "&" + Account.getInstance().getUrlParam() + "&" + Device.getUrlParam();
            } else {
                url += "?" + Account.getInstance().getUrlParam() + "&" + Device.getUrlParam();
            }
        }
        return url;
    }

    /**
     * True when the lower-cased host contains either listed name or starts with one of the listed
     * address prefixes. Because these are prefix matches, a longer address with the same leading
     * digits also matches. A URL that cannot be parsed or has no host never matches.
     */
    private static boolean isParamHost(String url) {
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        return (host.indexOf("bookvendor") >= 0) || (host.indexOf("ireader") >= 0) || host.startsWith("203.0.113.1") || host.startsWith("203.0.113.2") || host.startsWith("192.168.6");
    }

    public static String getUrlSign(String url) {
        // Null gives null and no token gives an empty string; otherwise Account signs the whole
        // URL and the result is URL-encoded.
        if (url == null) {
            return null;
        } else {
            if (!Account.getInstance().hasToken()) {
                return "";
            }
            return Util.urlEncode(Account.getInstance().sign(url));
        }
    }

    public static String getUsrFormUrl(String url) {

        // Returns null for empty input, for a URL without a usr parameter, or when parsing throws.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String usr = null;
        try {
            Uri uri = Uri.parse(url);
            usr = uri.getQueryParameter("usr");
        } catch (Exception e) {
        }

        return usr;
    }
}
