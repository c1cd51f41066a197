// Stand-in for the China Mobile UMC SDK: receives the answer to an order.
package mail139.umcsdk.auth;

import org.json.JSONObject;

public interface TokenListener {
	void onGetTokenComplete(JSONObject result);
}
