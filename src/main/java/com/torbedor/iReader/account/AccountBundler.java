/*
 * Links an external sign-in (platform, uid, token) to the current account over HTTPS. bunding
 * starts a new task, encrypts the sign-in details into one bindinfo form field, signs the form and
 * posts it. When the reply arrives, the listener checks isVaild so replies to a superseded task
 * are dropped, then hands the body to the inherited parseResponse and reports its result and
 * mErrorno to the callback. The callback is read both at start and at reply time, so
 * setBundingCallback should be called before bunding.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.componments.suck.DES;
import com.torbedor.componments.suck.RSA;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Task validity, response parsing and form signing come from AccountHandler.
 */
public class AccountBundler extends AccountHandler {
    private IBundingAccountCallback mBundingCallback;
    private HttpsChannel mChannel;

    /**
     * Event 0 is reported as a failed bind with error -1, and event 5 carries the response body as
     * a String; other events are ignored, and nothing reaches the callback once a newer task has
     * started.
     */
    private OnHttpsEventListener mBundResultListener = new OnHttpsEventListener() {
        public void onHttpEvent(int event, Object data) {
            switch (event) {
                case 0:
                    if (isVaild() && mBundingCallback != null) {
                        mBundingCallback.onBundComplete(false, -1);
                    }
                    break;
                case 5:
                    if (isVaild()) {
                        boolean ret = parseResponse((String) data);
                        if (mBundingCallback != null) {
                            mBundingCallback.onBundComplete(ret, mErrorno);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shorthand with no refresh token; the null refresh fields are left out of the encrypted
     * payload because TextUtils.isEmpty is true for null.
     */
    public void bunding(String platform, int authMode, String uid, String token, String expires) {
        bunding(platform, authMode, uid, token, expires, null, null);
    }

    public void bunding(String platform, int authMode, String uid, String token, String expires, String refreshToken, String refreshTokenExpires) {
        // Must run before the post so that this request's reply passes isVaild; it also makes any
        // earlier handler task invalid.
        newTask();
        Map<String, String> requestData = buildPostData(platform, authMode, uid, token, expires, refreshToken, refreshTokenExpires);
        mChannel = new HttpsChannel(mBundResultListener);
        if (mBundingCallback != null) {
            mBundingCallback.onBundStart();
        }
        mChannel.onPost(URL.appendURLParamNoSign("https://uc.account.example/user/slogin/binding"), requestData);
    }

    public void setBundingCallback(IBundingAccountCallback callback) {
        mBundingCallback = callback;
    }

    private Map<String, String> buildPostData(String platform, int authMode, String uid, String token, String expires, String refreshToken, String refreshTokenExpires) {
        Map<String, String> requestData = new HashMap<String, String>();
        try {
            Random random = new SecureRandom();
            JSONObject objBundInfo = new JSONObject();
            objBundInfo.put(TokenJson.PKG_NAME, DeviceInfor.getApkPackageName());
            objBundInfo.put(TokenJson.PLATFORM, platform);
            objBundInfo.put(TokenJson.AUTHMODE, authMode);
            objBundInfo.put(TokenJson.UID, uid);
            objBundInfo.put(TokenJson.TOKEN, token);
            objBundInfo.put(TokenJson.EXPIRES, expires);
            if (!TextUtils.isEmpty(refreshToken)) {
            	objBundInfo.put(TokenJson.TOKEN_RE, refreshToken);
            }
            if (!TextUtils.isEmpty(refreshTokenExpires)) {
            	objBundInfo.put(TokenJson.EXPIRES_RE, refreshTokenExpires);
            }
            String bundInfo = objBundInfo.toString();
            // Random 8-digit DES key: nextInt(89999999) yields 0..89999998, so adding 10000000
            // gives 10000000..99999998.
            String key = String.valueOf(random.nextInt(89999999) + 10000000);
            String PublicKeyStr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";
            // The DES key travels RSA-encrypted with the embedded public key, while the JSON
            // payload is DES-encrypted with the plain key and Base64-encoded; both go into a small
            // DesKey/Data JSON envelope.
            String key_t = RSA.encrypt(key, PublicKeyStr);
            JSONObject desJson = new JSONObject();
            desJson.put(TokenJson.DESKEY, key_t);
            desJson.put(TokenJson.DATA, BASE64.encode(DES.encryptIPS(bundInfo.getBytes("UTF-8"), key)));
            String finalInfo = desJson.toString();
            // Only the sign-in payload is encrypted; the remaining fields go as plain form values.
            requestData.put(RequstJson.BUNDINFO, finalInfo);
            requestData.put(RequstJson.IMEI, DeviceInfor.getIMEI());
            requestData.put(RequstJson.VER, "1.0");
            requestData.put(RequstJson.P2, "118008");
            requestData.put(RequstJson.P3, "816233");
            requestData.put(RequstJson.DEVICE, DeviceInfor.mModelNumber);
            requestData.put(RequstJson.USERNAME, Account.getInstance().getUserName());
            requestData.put(RequstJson.ISBINDME, "1");
            // Signing comes last so the sign covers every field above, including the encrypted
            // bindinfo.
            addSignParam(requestData);
        } catch (Exception e) {
            requestData = null;
        }
        return requestData;
    }

    /**
     * Form field names of the bind request.
     */
    class RequstJson {
        static final String BUNDINFO = "bindinfo";
        static final String VER = "ver";
        static final String P2 = "channel_id";
        static final String P3 = "version_id";
        static final String IMEI = "imei";
        static final String DEVICE = "device";
        static final String USERNAME = "user_name";
        static final String ISBINDME = "is_bindme";
    }

    /**
     * Key names inside the encrypted payload and its DesKey/Data envelope.
     */
    class TokenJson {
        static final String PKG_NAME = "pkg_name";
        static final String PLATFORM = "platform";
        static final String AUTHMODE = "auth_mode";
        static final String UID = "uid";
        static final String TOKEN = "auth_token";
        static final String EXPIRES = "expires_in";
        static final String TOKEN_RE = "refresh_token";
        static final String EXPIRES_RE = "refresh_expires_in";
        static final String DESKEY = "DesKey";
        static final String DATA = "Data";
    }
}
