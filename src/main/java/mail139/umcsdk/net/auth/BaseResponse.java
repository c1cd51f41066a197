/*
 * Parses the JSON held by a ResponseWrapper into fields that subclasses read after calling
 * super.parseResponse: result code, success flag, description and optional extra parameters.
 */
package mail139.umcsdk.net.auth;

import org.json.JSONException;
import org.json.JSONObject;

import mail139.umcsdk.net.ResponseWrapper;
import pay.sdk.upload.ResponseListener;
import pay.sdk.upload.UploadEntity;

/**
 * 基础请求的响应处理
 *
 */
public class BaseResponse implements ResponseListener {
	
	protected boolean success;
	protected String resultCode = "";
	protected String desc = "";
	protected String expandParams;
	
	JSONObject json;
	
	@Override
	public void parseResponse(UploadEntity entity) {

		json = ((ResponseWrapper)entity).getJson();
		
		try {
			if (json != null) {
				this.resultCode = json.getString("resultcode");
				// Only the exact code "000" counts as success.
				success = "000".equals(resultCode);
				
				if (json.has("desc")) {
					this.desc = json.getString("desc");
				} else {
					this.desc = "";
				}
				
				if (json.has("expandparams")) {
					this.expandParams = json.getString("expandparams");
				}
			}
		} catch (JSONException e) {
			// A missing "resultcode" throws before success is set, so it keeps its earlier value.
			e.printStackTrace();
		}
	}

}
