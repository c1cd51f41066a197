/*
 * Fetches info for the account held by the Account singleton. getAccountInfo posts a signed
 * request built from that account's name and session to the user_info endpoint. On a reply with
 * code 0, parseResponse hands the body JSON text to Account.updateAccountExtInfo. Error events are
 * ignored and nothing is reported to the caller, so the only effect of a call is that update on
 * Account.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpsChannel;
import com.torbedor.iReader.http.OnHttpsEventListener;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AccountQueryer
{

    class RequestJson
    {
        static final String USER_NAME = "user_name";
        static final String USER_SSID = "session_id";
        static final String TIMESTAMP = "timestamp";
        static final String SIGN = "sign";
    }

    class ResponseJson
    {
        static final String CODE = "code";
        static final String MSG = "msg";
        static final String BODY = "body";
    }

    private HttpsChannel mChannel;

    public AccountQueryer()
    {
    }

    public void getAccountInfo()
    {
        Map<String, String> postData = buildPostData();
        // A new local channel is created for every call.
        HttpsChannel channel = new HttpsChannel(new OnHttpsEventListener()
        {

            @Override
            public void onHttpEvent(int event, Object obj)
            {
                switch (event)
                {
                //出错
                case 0:
                    break;
                // 收到应答
                case 5:
                    String str = (String)obj;
                    parseResponse(str);
                    break;
                }
            }
        });
        channel.onPost(URL.appendURLParamNoSign("https://uc.bookapp.example/user/scomm/user_info"), postData);
    }

    protected Map<String, String> buildPostData()
    {
        // A TreeMap keeps its keys sorted, so the string to sign lists session_id, timestamp and
        // user_name in that order.
        SortedMap<String, String> postData = new TreeMap<String, String>();
        postData.put(RequestJson.USER_NAME, Account.getInstance().getUserName());
        postData.put(RequestJson.USER_SSID, Account.getInstance().getUserSSID());
        // The timestamp is in milliseconds, so each request signs a different string.
        postData.put(RequestJson.TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String str = com.torbedor.iReader.tools.Util.getSortedParamStr(postData);
        // The sign is computed before its own key is added, so it covers only the three fields
        // above.
        String sign = Account.getInstance().sign(str);
        postData.put(RequestJson.SIGN, sign);
        return postData;
    }

    protected boolean parseResponse(String str)
    {
        boolean ret = false;
        try
        {
            JSONObject json = new JSONObject(str);
            int code = json.getInt(ResponseJson.CODE);
            if (code == 0)
            {
                // getJSONObject throws when body is absent or is not an object. The catch prints
                // the trace, false is returned and Account is left unchanged.
                JSONObject body = json.getJSONObject(ResponseJson.BODY);
                if (body != null)
                {
                    Account.getInstance().updateAccountExtInfo(body.toString());
                    ret = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

}
