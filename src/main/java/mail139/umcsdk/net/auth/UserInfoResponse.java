/*
 * Parses a user-info response itself rather than through BaseResponse, reading a camel-case
 * "resultCode" key and copying selected fields into a string map for a ResultCallback. Each call
 * ends in exactly one callback: a parsed body gives its map whatever the success flag, while a
 * null body or a missing "resultCode" gives false with a null map.
 */
package mail139.umcsdk.net.auth;

import java.util.HashMap;
import java.util.Map;

import mail139.umcsdk.util.LogHelper;
import mail139.umcsdk.callback.ResultCallback;
import mail139.umcsdk.net.ResponseWrapper;
import pay.sdk.upload.ResponseListener;
import pay.sdk.upload.UploadEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得用户信息的请求响应处理
 *
 */
public class UserInfoResponse implements ResponseListener{
	
	protected boolean success;
	protected String resultCode = "";
	/**
	 * Never assigned here, so desc is always passed as an empty string.
	 */
	protected String desc = "";
    private ResultCallback <Map<String, String>> resultCallback;
    
    
	public UserInfoResponse(ResultCallback<Map<String, String>> resultCallback){
		this.resultCallback = resultCallback;
	}
	
	@Override
	public void parseResponse(UploadEntity entity) {
        JSONObject jsonObject = ((ResponseWrapper) entity).getJson();
        Map <String, String> respMap = new HashMap<String, String>();
        LogHelper.log("", "jsonObject:" + jsonObject);
        if (jsonObject != null) {
            try {
                this.resultCode = jsonObject.getString("resultCode");
                success = "".equals(resultCode);
                // optString yields an empty string for absent keys, so userid and nickName are
                // always in the map; the keys below are added only when present.
                respMap.put("userid",   jsonObject.optString("userid"));
                respMap.put("nickName",   jsonObject.optString("nickName"));
                if (jsonObject.has("province")) {
                    respMap.put("province",   jsonObject.optString("province"));
                }
                if (jsonObject.has("regioncode")) {
                    respMap.put("regioncode",   jsonObject.optString("regioncode"));
                }
                if (jsonObject.has("andid")) {
                    respMap.put("andid",   jsonObject.optString("andid"));
                }
                if (jsonObject.has("resultMessage")) {
                    respMap.put("resultMessage",   jsonObject.optString("resultMessage"));
                }
                if (jsonObject.has("uniqueId")) {
                    respMap.put("uniqueId",   jsonObject.optString("uniqueId"));
                }

                resultCallback.onResult(success, resultCode, desc, respMap);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached only when the body is null or has no "resultCode".
        resultCallback.onResult(false, resultCode, desc, null);
	}

}
