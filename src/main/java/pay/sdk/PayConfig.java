/*
 * Supplies default payment settings as fixed values: empty strings for scheme, channel, token and
 * partner, one gateway URL used as both primary and backup, and fixed SDK, client and package
 * identifiers. setUserId and init do nothing. Every method is public and non-final, so a subclass
 * can override any of them.
 */
package pay.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PayConfig {
    public String getSchemeName() {
        return "";
    }

    public String getChannel(Context ctx) {
	return "";
    }

    public String getGatewayUrl(Context ctx) {
        return "http://mclient.alipay.com/gateway.do";
    }

    public String getBackupGatewayUrl(Context ctx) {
        return "http://mclient.alipay.com/gateway.do";
    }

    public void setUserId(String userId) {

    }

    public String getToken(Context ctx) {
        return "";
    }

    public void init(Context ctx) {
    }

    public String getPartnerId() {
        return "";
    }

    public boolean isLogEnabled() {
        return false;
    }

    public boolean isSandbox() {
        return false;
    }

    public boolean isSslEnabled() {
        return true;
    }

    public String getSdkVersion() {
        return "4.0.0";
    }

    /**
     * Returns null rather than an empty string, so callers must check before using it.
     */
    public String getOrderInfo() {
        return null;
    }

    public String getClientVersion() {
        return "9.1.1";
    }

    public String getSdkName() {
        return "StandardSDK";
    }

    public String getPackageName() {
        return "com.alipay.mobilecashier";
    }

    /**
     * Each call returns a new, empty raw HashMap.
     */
    public Map getExtraHeaders(Context ctx) {
        return new HashMap();
    }
}
