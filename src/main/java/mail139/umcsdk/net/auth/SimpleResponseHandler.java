/*
 * Forwards a non-login response's parsed success flag, result code and description to a
 * SimpleCallback, with no further reading of the body.
 */
package mail139.umcsdk.net.auth;

import mail139.umcsdk.callback.SimpleCallback;
import pay.sdk.upload.UploadEntity;

/**
 * 非登陆的请求响应处理
 * 
 */
public class SimpleResponseHandler extends BaseResponse {
	
	SimpleCallback callback;
	
	public SimpleResponseHandler(SimpleCallback callback){
		this.callback = callback;
	}

	@Override
	public void parseResponse(UploadEntity entity) {
		super.parseResponse(entity);
		callback.onResult(success, resultCode, desc);
	}

}
