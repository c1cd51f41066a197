/*
 * Signs a user in by one of four LoginType routes and applies the reply through the inherited
 * parseResponse. login starts a new task, picks the URL, builds the form for that type and posts
 * it. The listener drops replies whose task was superseded. It passes the result, the error
 * number, pcode_sid and the new-phone and merged flags to the login callback.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginer extends AccountHandler {
    private HttpsChannel mChannel;
    private ILoginAccountCallback mLoginCallback;
    /**
     * True for Forget and false for Phone; only the Phone/Forget form reads it, to set is_bindme.
     * TorbedorId and AuthCode leave it unchanged.
     */
    private boolean mLoginByForget;

    private OnHttpsEventListener mLoginResultListener = new OnHttpsEventListener() {
        public void onHttpEvent(int event, Object data) {
            switch (event) {
                // Event 0 reports failure with -1, a null sid and false flags, and event 5 carries
                // the body string.
                case 0:
                    if (isVaild() && mLoginCallback != null) {
                        mLoginCallback.onLoginComplete(false, -1, null, false, false);
                    }
                    break;
                case 5:
                    if (isVaild()) {
                        boolean ret = parseResponse((String) data);
                        if (mLoginCallback != null) {
                            mLoginCallback.onLoginComplete(ret, mErrorno, mUserPSid, mIsNewPhone, mIsMerged);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void login(LoginType type, String name, String password) {
        // An empty name or password returns silently: no task is started and no callback runs.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            // Called first so this request's reply passes isVaild and replies to earlier tasks are
            // dropped.
            newTask();
            String url = null;
            switch (type) {
                // Phone and Forget share one endpoint and differ only in is_bindme.
                case Phone:
                    mLoginByForget = false;
                    url = URL.appendURLParamNoSign("https://uc.account.example/user/slogin/phone");
                    break;
                case TorbedorId:
                    url = URL.appendURLParamNoSign("https://uc.account.example/user/slogin");
                    break;
                case Forget:
                    mLoginByForget = true;
                    url = URL.appendURLParamNoSign("https://uc.account.example/user/slogin/phone");
                    break;
                case AuthCode:
                    url = URL.appendURLParamNoSign("https://uc.account.example/user/slogin/authcode");
                    break;
            }
            // Must follow the switch above, which sets mLoginByForget.
            Map<String, String> requestData = buildPostData(type, name, password);
            mChannel = new HttpsChannel(mLoginResultListener);
            if (mLoginCallback != null) {
                mLoginCallback.onLoginStart();
            }
            mChannel.onPost(url, requestData);
        }
    }

    public void setAccountLoginCallback(ILoginAccountCallback callback) {
        mLoginCallback = callback;
    }

    private Map<String, String> buildPostData(LoginType type, String name, String password) {
        Map<String, String> postData = new HashMap<String, String>();
        switch (type) {
            // For Phone and Forget, the password argument is sent as pcode, along with the current
            // user name.
            case Phone:
            case Forget:
                postData.put(RequestJson.PHONE, name);
                postData.put(RequestJson.PCODE, password);
                postData.put(RequestJson.VER, "1.0");
                postData.put(RequestJson.P2, "118008");
                postData.put(RequestJson.P3, "816233");
                postData.put(RequestJson.IMEI, DeviceInfor.getIMEI());
                postData.put(RequestJson.DEVICE, DeviceInfor.mModelNumber);
                postData.put(RequestJson.USERNAME, Account.getInstance().getUserName());
                // Example: Phone sends "1", Forget sends "0".
                postData.put(RequestJson.ISBINDME, mLoginByForget ? "0" : "1");
                break;
            case TorbedorId:
                postData.put(RequestJsonTorbedor.NAME, name);
                postData.put(RequestJsonTorbedor.PASSWD, password);
                postData.put(RequestJsonTorbedor.IMEI, DeviceInfor.getIMEI());
                postData.put(RequestJsonTorbedor.VER, "1.0");
                postData.put(RequestJsonTorbedor.P2, "118008");
                postData.put(RequestJsonTorbedor.P3, "816233");
                postData.put(RequestJsonTorbedor.DEVICE, DeviceInfor.mModelNumber);
                break;
            // AuthCode sends the password argument as auth_code, a fixed refresh_mytoken "0" and
            // is_mergeme "1", and the current user id as p1.
            case AuthCode:
                postData.put(RequestJsonAuth.NAME, name);
                postData.put(RequestJsonAuth.AUTH, password);
                postData.put(RequestJsonAuth.IMEI, DeviceInfor.getIMEI());
                postData.put(RequestJsonAuth.VER, "1.0");
                postData.put(RequestJsonAuth.P2, "118008");
                postData.put(RequestJsonAuth.P3, "816233");
                postData.put(RequestJsonAuth.RETOKEN, "0");
                postData.put(RequestJsonAuth.MERGEME, "1");
                postData.put(RequestJsonAuth.DEVICE, DeviceInfor.mModelNumber);
                postData.put(RequestJsonAuth.P1, Account.getInstance().getUserID());
                break;
        }
        // Signed last so the sign covers every type-specific field.
        addSignParam(postData);
        return postData;
    }

    /**
     * Field names for the Phone and Forget forms.
     */
    class RequestJson {
        static final String PHONE = "phone";
        static final String PCODE = "pcode";
        static final String VER = "ver";
        static final String P2 = "channel_id";
        static final String P3 = "version_id";
        static final String IMEI = "imei";
        static final String DEVICE = "device";
        static final String USERNAME = "user_name";
        static final String ISBINDME = "is_bindme";
    }

    /**
     * Field names for the TorbedorId form.
     */
    class RequestJsonTorbedor {
        static final String NAME = "user_name";
        static final String PASSWD = "password";
        static final String IMEI = "imei";
        static final String VER = "ver";
        static final String P2 = "channel_id";
        static final String P3 = "version_id";
        static final String DEVICE = "device";
    }

    /**
     * Field names for the AuthCode form.
     */
    class RequestJsonAuth {
        static final String NAME = "user_name";
        static final String AUTH = "auth_code";
        static final String IMEI = "imei";
        static final String VER = "ver";
        static final String P2 = "channel_id";
        static final String P3 = "version_id";
        static final String RETOKEN = "refresh_mytoken";
        static final String MERGEME = "is_mergeme";
        static final String DEVICE = "device";
        static final String P1 = "p1";
    }
}
