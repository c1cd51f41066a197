/*
 * Bridge for recharge pages. do_command accepts JSON whose "Action" is "recharge" and passes the
 * whole object, with the current activity, to FeeHelper.charging. When the payment flow reports
 * back through mIFeeResult, the status becomes a JavaScript callback that is loaded into the same
 * web view on the UI thread. platform returns a JSON string of app identifiers for the page.
 */
package com.torbedor.ting.base.webview;

import android.webkit.JavascriptInterface;

import com.torbedor.iReader.pay.FeeHelper;
import com.torbedor.iReader.pay.FeeResult;
import com.torbedor.iReader.pay.IFeeResult;
import com.torbedor.ting.base.AppModule;

import org.json.JSONObject;

public class JavaScriptRecharge extends JavaScriptInterface {
    public TingWebView mTingWebView;

    public JavaScriptRecharge(TingWebView webview) {
        mTingWebView = webview;
    }

    @JavascriptInterface
    public void do_alert(String msg) {
        AppModule.showToast(msg);
    }

    @JavascriptInterface
    public void do_command(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The key here is capitalized "Action", unlike the lowercase key JavaScriptCommand
            // reads. Other actions are ignored, and parse errors are only printed.
            String cmd = obj.getString("Action");
            if ("recharge".equalsIgnoreCase(cmd)) {
                FeeHelper.charging(AppModule.getCurrentActivity(), obj, "", mIFeeResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String platform() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("WxAppId", "YOUR_WX_APP_ID");
            obj.put("SinaAppId", "YOUR_SINA_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * The alipay, wx and sms statuses each map to a page function called with true or false. Any
     * other status leaves js empty and shows a toast instead of calling into the page.
     */
    private IFeeResult mIFeeResult = new IFeeResult() {
        @Override
        public void onPayResult(FeeResult result) {
            String js = "";
            switch (result.mPayStatus) {
                case CHARGE_ALIPAY_SUCCESS:
                    js = "javascript:alipay_status(true);";
                    break;
                case CHARGE_ALIPAY_ERROR:
                    js = "javascript:alipay_status(false);";
                    break;
                case CHARGE_WX_SUCCESS:
                    js = "javascript:wx_status(true);";
                    break;
                case CHARGE_WX_ERROR:
                    js = "javascript:wx_status(false);";
                    break;
                case CHARGE_SMS_SUCCESS:
                    js = "javascript:smsSendConfirm(true);";
                    break;
                case CHARGE_SMS_ERROR:
                    js = "javascript:smsSendConfirm(false);";
                    break;
            }
            if (js.isEmpty()) {
                AppModule.showToast("js为空");
            } else {
                mTingWebView.loadUrlOnUiThread(js);
            }
        }
    };
}
