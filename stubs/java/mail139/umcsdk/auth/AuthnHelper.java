// Stand-in for the China Mobile UMC SDK. No billing service is reachable here: getAuthnOrder keeps
// the order (getLastOrder reads it back) and answers at once, on the calling thread, that nothing
// was paid (resultcode "-1").
package mail139.umcsdk.auth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
	private static AuthnHelper sInstance;
	private static JSONObject sLastOrder;

	private AuthnHelper() {
	}

	public static synchronized AuthnHelper getInstance(Context context) {
		if (sInstance == null)
			sInstance = new AuthnHelper();
		return sInstance;
	}

	public static synchronized JSONObject getLastOrder() {
		return sLastOrder;
	}

	public void getAuthnOrder(Context context, String appId, String appKey, String wabpsub, TokenListener listener) {
		JSONObject result = new JSONObject();
		try {
			JSONObject order = new JSONObject();
			order.put("appid", appId);
			order.put("appkey", appKey);
			order.put("wabpsub", wabpsub);
			synchronized (AuthnHelper.class) {
				sLastOrder = order;
			}
			result.put("resultcode", "-1");
			result.put("desc", "unpaid");
		} catch (JSONException e) {
		}
		if (listener != null)
			listener.onGetTokenComplete(result);
	}
}
