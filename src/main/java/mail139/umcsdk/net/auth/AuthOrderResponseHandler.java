/*
 * Turns an authorization-order response into one ResultCallback call, after the base class has
 * parsed the shared fields and kept the JSON.
 */
package mail139.umcsdk.net.auth;

import java.util.HashMap;
import java.util.Map;

import mail139.umcsdk.util.LogHelper;
import mail139.umcsdk.callback.ResultCallback;
import pay.sdk.upload.UploadEntity;

/**
 * 授权
 * 
 */
public class AuthOrderResponseHandler extends BaseResponse {

    private ResultCallback<Map<String, String>> callback;

    public AuthOrderResponseHandler(ResultCallback<Map<String, String>> callback) {
        this.callback = callback;
    }

    @Override
    public void parseResponse(UploadEntity entity) {
        super.parseResponse(entity);
        try {
            LogHelper.log("IReceiverAuthOrder", "IReceiverAuthOrder result:" + json);
            if (success) {
                HashMap<String, String> respMap = new HashMap<>();
                // Success carries an empty map; no fields are read from the body.
                callback.onResult(success, resultCode, desc, respMap);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-"000" code, absent JSON or an exception; the map is then null.
        callback.onResult(false, resultCode, desc, null);
    }

}
