/*
 * Asks the server to send a code to a phone number by posting a form to the spcode/send endpoint,
 * and reports the outcome through an IPcodeGetCallback. send builds the form, creates a new
 * HttpsChannel whose listener handles the asynchronous reply, and posts it. parseResponse then
 * fills mErrorNo, mInterval and mRemains, and the listener passes those values to the callback.
 * The callback is read only when an event arrives, so setListener may be called before or after
 * send as long as it comes before the reply.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountPCoder
{
    /**
     * Values for the sendType argument of send, which is posted as trans_mode: 0 is the SMS mode
     * and 1 is the phone mode.
     */
    public static final int SEND_TYPE_SMS = 0;
    public static final int SEND_TYPE_PHONE = 1;
    private HttpsChannel mChannel;
    /**
     * These three fields are shared by parseResponse and the listener. They start at 0 and keep
     * their old values when a parse fails before it reaches them.
     */
    private int mErrorNo;
    private int mInterval;
    private int mRemains;
    private IPcodeGetCallback mCallback;

    class RequestJson
    {
        static final String PHONE = "phone";
        static final String MODE = "trans_mode";
        static final String FLAG = "flag";
        static final String FLAG_LOGIN = "0";// 登陆注册
        static final String FLAG_FORGET_PASSWORD = "1";// 忘记密码
    }

    class ResponseJson
    {
        static final String CODE = "code";
        static final String BODY = "body";
        static final String MSG = "msg";
        static final String INTERVAL = "interval";
        static final String REMAINS = "remains";
    }

    /**
     * The modes are listed in the same order as the constants, so sms.ordinal() is 0 and
     * phone.ordinal() is 1.
     */
    enum SendType
    {
        sms,
        phone,
    }

    public void send(final String phonenum, final int sendType, boolean forgetPassword)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(RequestJson.PHONE, phonenum);
        postData.put(RequestJson.MODE, String.valueOf(sendType));
        // flag is "1" for the forgotten-password flow and "0" otherwise.
        postData.put(RequestJson.FLAG, forgetPassword ? RequestJson.FLAG_FORGET_PASSWORD : RequestJson.FLAG_LOGIN);
        // This runs after all three fields are put, so it sees the complete map.
        AccountHandler.addSignParam(postData);

        // Each call to send replaces mChannel. Only events 0 and 5 are handled; any other event is
        // ignored.
        mChannel = new HttpsChannel(new OnHttpsEventListener()
        {

            @Override
            public void onHttpEvent(int event, Object obj)
            {
                switch (event)
                {
                //出错
                case 0:
                    if (mCallback != null)
                        mCallback.onComplete(false, -1, sendType, mInterval);
                    break;
                // 收到应答
                case 5:
                    String result = (String)obj;
                    // On a reply the callback gets the parsed flag, the server code and the
                    // remains value. For example, code 3 gives (false, 3, sendType, remains).
                    boolean ret = parseResponse(result);
                    if (mCallback != null)
                        mCallback.onComplete(ret, mErrorNo, sendType, mRemains);
                    break;
                }
            }
        });
        mChannel.onPost(URL.appendURLParamNoSign("https://uc.bookapp.example/user/spcode/send"), postData);
    }

    public void setListener(IPcodeGetCallback callback)
    {
        mCallback = callback;
    }

    /**
     * Returns true only when code is 0. mErrorNo is stored before body is read; a missing body is
     * read as an empty one, so interval and remains take their defaults.
     */
    private boolean parseResponse(String str)
    {

        boolean ret = false;
        try
        {
            JSONObject json = new JSONObject(str);
            // getInt throws when code is missing or not numeric. The catch then returns false, and
            // mErrorNo keeps its previous value, which the callback still receives.
            mErrorNo = json.getInt(ResponseJson.CODE);
            JSONObject body = json.optJSONObject(ResponseJson.BODY);
            if (body == null)
                body = new JSONObject();
            // Example: {"code":0,"body":{"interval":60}} sets mInterval to 60 and mRemains to 120,
            // and returns true.
            mInterval = body.optInt(ResponseJson.INTERVAL, 120);
            mRemains = body.optInt(ResponseJson.REMAINS, 120);
            if (mErrorNo == 0)
            {
                ret = true;
            }
        }
        catch (Exception e)
        {
        }
        return ret;
    }
}
