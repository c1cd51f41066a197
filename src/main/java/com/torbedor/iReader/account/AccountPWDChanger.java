/*
 * Resets a password by posting the pcode_sid value and the new password to the spassword/ssreset
 * endpoint, and reports the result through an IPassWordChangeCallback. change builds the form,
 * wires a listener to a fresh HttpsChannel, calls onStart, and then posts. The listener calls
 * onComplete once for each error event or reply event.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountPWDChanger
{
    class RequestJson
    {
        static final String SID = "pcode_sid";
        static final String PWD = "password";
    }

    class ResponseJson
    {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
    }

    private IPassWordChangeCallback mChangeCallback;
    private HttpsChannel mChannel;
    private int mErrorNo;

    public void change(String pcodeSid, String pwd)
    {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put(RequestJson.SID, pcodeSid);
        postData.put(RequestJson.PWD, pwd);
        // This is added after both fields, so it sees the full map.
        AccountHandler.addSignParam(postData);

        mChannel = new HttpsChannel(new OnHttpsEventListener()
        {

            @Override
            public void onHttpEvent(int event, Object obj)
            {
                switch (event)
                {
                //出错
                case 0:
                    // Errors report errno -1.
                    if (mChangeCallback != null)
                        mChangeCallback.onComplete(false, -1);
                    break;
                // 收到应答
                case 5:
                    String result = (String)obj;
                    boolean ret = parseResponse(result);
                    if (mChangeCallback != null)
                        mChangeCallback.onComplete(ret, mErrorNo);
                    break;
                }
            }
        });
        // onStart is called before the post is issued.
        if (mChangeCallback != null)
        {
            mChangeCallback.onStart();
        }
        mChannel.onPost(URL.appendURLParamNoSign("https://uc.bookapp.example/user/spassword/ssreset"), postData);
    }

    protected boolean parseResponse(String str)
    {
        boolean ret = false;
        try
        {
            JSONObject json = new JSONObject(str);
            // A missing or non-numeric code throws. The catch returns false and mErrorNo keeps its
            // previous value, which onComplete then receives.
            mErrorNo = json.getInt(ResponseJson.CODE);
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

    /**
     * The callback is read only when events arrive, so it may be set at any time before the reply.
     * Without it, change still posts but reports nothing.
     */
    public void setPassWordChangeCallback(IPassWordChangeCallback changeCallback)
    {
        mChangeCallback = changeCallback;
    }
}
