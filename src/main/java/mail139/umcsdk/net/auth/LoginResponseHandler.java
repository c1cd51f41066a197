/*
 * Reports a login response to an AuthCallback once, filling the token fields only when the base
 * parse marked it successful.
 */
package mail139.umcsdk.net.auth;

import pay.sdk.upload.UploadEntity;

/**
 * 登陆的请求响应处理
 * 
 */
public class LoginResponseHandler extends BaseResponse{
	
	AuthCallback callback;
	
	public LoginResponseHandler(AuthCallback callback){
		this.callback = callback;
	}
	
	@Override
	public void parseResponse(UploadEntity entity) {
		super.parseResponse(entity);
		try {
			if (success) {
				// uniqueid, accesstoken and expiresin are required: if one is missing getString
				// throws, and even a "000" response is reported as a failure with null fields.
				String uniqueId = json.getString("uniqueid");
				String accessToken = json.getString("accesstoken");
				String expiresIn = json.getString("expiresin");
				String account = json.has("account") ? json.getString("account") : null;
				String passId = json.has("passid") ? json.getString("passid") : null;
						
				callback.onAuthResult(success, resultCode, desc, uniqueId, accessToken, expiresIn, account, passId, null);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.onAuthResult(false, resultCode, desc, null, null, null, null, null, null);
	}
	
}
