/*
 * Posts a registration request to the slogin/auto endpoint and stores the account the server
 * returns. register throttles calls through a static timestamp, builds a signed form from device
 * and account data, and posts it. The listener retries failed posts, parses replies with
 * parseRegisterResult and reports to an IRegisterAccountCallback. isVaild, newTask, mErrorno,
 * mAccountChangeCallback and addSignParam come from AccountHandler.
 */
package com.torbedor.iReader.account;

import android.os.Build;
import android.util.Log;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountRegister extends AccountHandler
{
    class ResponseJson
    {
        static final String STATUS = "status";
        static final String DATA = "body";
        static final String USER_NAME = "name";
        static final String USER_TOKEN = "usertoken";
        static final String USER_NICK = "nick";
        static final String USER_RGT = "reg_type";
        static final String ZYEID = "zyeid";

        static final String STATUS_OK = "OK";
    }

    class RequestJson
    {
        static final String P1 = "client_id";
        static final String P2 = "channel_id";
        static final String P3 = "version_id";
        static final String DEVICE = "device";
        static final String IMEI = "imei";
        static final String NEWZYEID = "is_create_zyeid";
    }

    private HttpsChannel mChannel;
    /**
     * Attempts must be at least 120000 ms apart.
     */
    private static final int MIN_TIME_INTERVAL = 1000 * 120;// ms
    private static final int MAX_TRY_COUNT = 3;
    /**
     * This field is static, so the throttle applies across all instances in the process.
     */
    private static long mLastRegisterTime = 0;
    /**
     * This field is private and is only ever incremented here, so one instance gets three retries
     * in total across all its register calls.
     */
    private int mTryCount;
    private IRegisterAccountCallback mRegisterCallback;

    /**
     * 注册账号 同一时间内联网注册一次
     */
    public void register()
    {
        long curTime = System.currentTimeMillis();
        // Math.abs also blocks calls when the clock has moved back. Example: with the last attempt
        // at 1000000 ms, a call at 1100000 ms gives a difference of 100000, which is below 120000,
        // so it returns without any callback.
        if (Math.abs(curTime - mLastRegisterTime) < MIN_TIME_INTERVAL)
        {
            return;
        }
        mLastRegisterTime = curTime;
        newTask();
        mChannel = new HttpsChannel(new OnHttpsEventListener()
        {

            @Override
            public void onHttpEvent(int event, Object obj)
            {
                switch (event)
                {
                //出错
                case 0:
                	// Error events for a request that isVaild() rejects are dropped without a
                	// callback.
                	if (!isVaild()) {
                		return;
                	}
                    if (mTryCount < MAX_TRY_COUNT)
                    {
                        ++mTryCount;
                        // Zeroing the timestamp lets the recursive register() get past the
                        // throttle. With three retries, a failing run posts four times and calls
                        // onRegisterStart four times before it calls onRegisterComplete(false,
                        // -1).
                        mLastRegisterTime = 0;
                        register();
                    }
                    else
                    {
                        if (mRegisterCallback != null)
                            mRegisterCallback.onRegisterComplete(false, -1);
                    }
                    break;
                // 收到应答
                case 5:
                	if (!isVaild()) {
                		Log.i("tr", "register not valid");
                		return;
                	}
                    Log.i("tr", "register success");
                    String result = (String)obj;
                    boolean ret = parseRegisterResult(result);
                    if (mRegisterCallback != null)
                        mRegisterCallback.onRegisterComplete(ret, mErrorno);
                    break;
                }
            }
        });

        Map<String, String> postdata = buildPostData();
        if (mRegisterCallback != null)
            mRegisterCallback.onRegisterStart();
        Log.i("tr", "register url..." + URL.appendURLParamNoSign("https://uc.bookapp.example/user/slogin/auto"));

        mChannel.onPost(URL.appendURLParamNoSign("https://uc.bookapp.example/user/slogin/auto"), postdata);

    }

    public void setRegisterCallback(IRegisterAccountCallback callback)
    {
        mRegisterCallback = callback;
    }

    private Map<String, String> buildPostData()
    {
        Map<String, String> requestData = new HashMap<String, String>();
        requestData.put(RequestJson.IMEI, DeviceInfor.getIMEI());
        // client_id carries the Account user id.
        requestData.put(RequestJson.P1, Account.getInstance().getUserID());
        requestData.put(RequestJson.P2, "118008");
        requestData.put(RequestJson.P3, "816233");

        requestData.put(RequestJson.DEVICE, Build.MODEL);
        // 爱读新老用户tag
        requestData.put(RequestJson.NEWZYEID, "1");
        // This is added last, so it sees every field above.
        addSignParam(requestData);

        return requestData;
    }

    private boolean parseRegisterResult(String result)
    {
        boolean ret = false;
        try
        {
            JSONObject json = new JSONObject(result);
            // Success is decided by msg, compared to "OK" without regard to case, so "ok" also
            // passes. A missing msg throws, and the method returns false.
            String status = json.getString("msg");
            if (status != null && status.equalsIgnoreCase(ResponseJson.STATUS_OK))
            {
                json = json.getJSONObject(ResponseJson.DATA);
                // name and reg_type are required, because getString throws if either is absent.
                // The other fields fall back to empty strings.
                String userName = json.getString(ResponseJson.USER_NAME);
                String userType = json.getString(ResponseJson.USER_RGT);
                String userNick = json.optString(ResponseJson.USER_NICK, "");// debug 必须防止空
                String userToken = json.optString(ResponseJson.USER_TOKEN, "");
                String userPhone = json.optString("phone", "");
                String avatarUrl = json.optString("avatar", "");
                String userid = json.optString(ResponseJson.ZYEID, "");
                // When a change callback is set, onBeforeAccountChange gets the current and the
                // new user names and can refuse. A refusal leaves Account unchanged and makes the
                // method return false.
                if (mAccountChangeCallback == null || mAccountChangeCallback.onBeforeAccountChange(Account.getInstance().getUserName(), userName))
                {

                    // The account is updated before the zyeid is set.
                    Account.getInstance().updateAccount(userName, userType, userNick, userToken, userPhone, avatarUrl);
                    Account.getInstance().setAccountZyeid(userid);
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

}
