/*
 * Asks the server for a zyeid for an account name and stores it on the Account singleton, at most
 * once per two minutes across all instances, because the last-call time is static. fix builds and
 * signs a one-field form and posts it, and the listener turns the reply into a success flag plus
 * mErrno for the callback.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountFixer {
    /**
     * Two minutes in milliseconds, 120000.
     */
    private static final int MIN_TIME_INTERVAL = 1000 * 60 * 2;
    private static long mLastRegisterTime = 0;
    private IAccountFixCallback mCallback;
    private int mErrno;
    private HttpsChannel mChannel;

    public void fix(String name) {
        long curTime = System.currentTimeMillis();
        // Math.abs lets a clock that moved backwards still pass. Example: a call 60000 ms after
        // the last accepted one is dropped silently, with no callback at all.
        if (Math.abs(curTime - mLastRegisterTime) >= MIN_TIME_INTERVAL) {
            // Stamped before the request is sent, so a request that later fails still blocks
            // further calls for the whole interval.
            mLastRegisterTime = curTime;
            mChannel = new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int event, Object data) {
                    switch (event) {
                        // Event 0 reports failure with -1, and event 5 carries the body string;
                        // there is no task check here, so every reply reaches the callback.
                        case 0:
                            if (mCallback != null) {
                                mCallback.onFixComplete(false, -1);
                            }
                            break;
                        case 5:
                            boolean ret = parseFixResult((String) data);
                            if (mCallback != null) {
                                mCallback.onFixComplete(ret, mErrno);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            Map<String, String> postData = buildPostData(name);
            if (mCallback != null) {
                mCallback.onFixStart();
            }
            mChannel.onPost(URL.appendURLParamNoSign("https://uc.account.example/user/szyeid/get_on_empty_set"), postData);
        }
    }

    private Map<String, String> buildPostData(String name) {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(RequestJson.USER_NAME, name);
        AccountHandler.addSignParam(postData);
        return postData;
    }

    /**
     * Success needs code 0 and a non-empty body.zyeid. Missing fields or bad JSON throw, are
     * caught and give false, and mErrno keeps its earlier value if the code itself could not be
     * read.
     */
    private boolean parseFixResult(String json) {
        boolean result = false;
        try {
            JSONObject root = new JSONObject(json);
            mErrno = root.getInt(ResponseJson.CODE);
            if (mErrno == 0) {
                JSONObject body = root.getJSONObject(ResponseJson.BODY);
                String zyeid = body.getString(ResponseJson.ZYEID);
                if (!TextUtils.isEmpty(zyeid)) {
                    Account.getInstance().setAccountZyeid(zyeid);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    class RequestJson {
        static final String USER_NAME = "user_name";
    }

    class ResponseJson {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String ZYEID = "zyeid";
    }
}
