/*
 * Drives the payment bridge that a store or order page exposes to its script, inside Robolectric
 * activities, against stub servers. Each test opens a page with openPage and fetches the bridge
 * object registered under a JavaScript interface name. It then feeds that object the JSON command
 * the page would send, built by recharge and wx. Finally it polls with Host.idleUntil for the
 * effect: the URL the WebView last loaded, the request a payment SDK class recorded, a sent SMS, a
 * toast, or a request in the stub server log.
 */
package com.torbedor.ting.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbedor.iReader.pay.FeeHelper;
import com.torbedor.ting.Host;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.online.OnlineOrderActivity;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.tingreader.R;
import com.torbedor.tingreader.wxapi.WXPayEntryActivity;

import mail139.umcsdk.auth.AuthnHelper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptRechargeTest {
    /**
     * The %3D in gobackUrl decodes to '=', so the value ca=Tab travels as one parameter instead of
     * splitting the query.
     */
    private static final String STORE = "http://pay.example/zybook3/app/app.php?ca=Recharge.Entry&fromKey=0R1&rc_ref=user&gobackUrl=ca%3DTab";

    /**
     * The servers are started once for the whole class, so all three tests share them and whatever
     * state they keep.
     */
    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /** Job: Alipay, UMC and SMS recharges from the store page reach their stand-ins and the page hears "unpaid". */
    @Test
    public void storeRechargeReachesEachPayerAndReportsUnpaid() throws Exception {
        // openPage copies these extras into an intent aimed at the given activity class, so the
        // page opens on STORE.
        WebView web = openPage(OnlineSingleActivity.class, new Intent().putExtra("url", STORE));
        // The bridge is looked up by the name it was registered under in this WebView; the cast
        // fails if another type was registered there.
        JavaScriptRecharge js = (JavaScriptRecharge) shadowOf(web).getJavascriptInterface("TorbeDorJS");

        // The Payinfo text must reach Alipay's PayTask unchanged, and the page is told the outcome
        // by loading javascript:alipay_status(false).
        js.do_command(recharge("alipay", "{\"Payinfo\":\"partner=p&out_trade_no=o1&total_fee=10\"}"));
        assertTrue(Host.idleUntil(() -> "javascript:alipay_status(false);".equals(shadowOf(web).getLastLoadedUrl())));
        assertEquals("partner=p&out_trade_no=o1&total_fee=10", PayTask.getLastOrderInfo());

        // Reloading STORE replaces the last loaded URL, so the next wait cannot be satisfied by
        // the javascript: URL left over from the Alipay step.
        web.loadUrl(STORE);
        // The mm type goes through AuthnHelper; Wabpsub shows up in its order under the lower-case
        // key wabpsub, and the page gets the same alipay_status(false) callback.
        js.do_command(recharge("mm", "{\"AppID\":\"YOUR_MM_APP_ID_1\",\"Wabpsub\":\"sub9\"}"));
        assertTrue(Host.idleUntil(() -> "javascript:alipay_status(false);".equals(shadowOf(web).getLastLoadedUrl())));
        assertEquals("sub9", AuthnHelper.getLastOrder().getString("wabpsub"));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // SmsAddress and SmsContent hold space-separated lists, and SendSmsIndex 1 picks the
        // second entry of each, so the message goes to 10662 with text B2.
        js.do_command(recharge("sms2", "{\"SmsAddress\":\"10661 10662\",\"SmsContent\":\"A1 B2\",\"SendSmsIndex\":\"1\"}"));
        assertTrue(Host.idleUntil(() -> sms.getLastSentTextMessageParams() != null));
        assertEquals("10662", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("B2", sms.getLastSentTextMessageParams().getText());
        sms.getLastSentTextMessageParams().getSentIntent().send(); // the radio reports the message not sent
        // The bridge must pass that report back to the page as smsSendConfirm(false).
        assertTrue(Host.idleUntil(() -> "javascript:smsSendConfirm(false);".equals(shadowOf(web).getLastLoadedUrl())));
    }

    /** Rules: WeChat Pay needs the client; an order in flight is not charged twice; WeChat's unpaid answer is shown. */
    @Test
    public void weChatPayNeedsTheClientAndRunsOneOrderAtATime() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        WebView web = openPage(OnlineSingleActivity.class, new Intent().putExtra("url", STORE));
        JavaScriptRecharge js = (JavaScriptRecharge) shadowOf(web).getJavascriptInterface("TorbeDorJS");

        // No package is installed yet, so the weixin command stops at the client check and shows
        // the toast instead of sending a PayReq.
        js.do_command(recharge("weixin", wx("p0")));
        assertTrue(Host.idleUntil(() -> "未安装微信，或微信版本过低！".equals(AppRun.toast())));

        // Registering a package named com.tencent.mm with the shadow package manager is enough for
        // the client check to pass.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(ctx.getPackageManager()).installPackage(wechat);
        String order = recharge("weixin", wx("p1"));
        // Re-serializing through JSONObject gives the order's normalized text, which the FeeHelper
        // checks below use as its key.
        String unique = new JSONObject(order).toString();
        js.do_command(order);
        // The prepayid p1 from the order must arrive in the SDK's PayReq.prepayId field.
        assertTrue(Host.idleUntil(() -> WXAPIFactory.getLastRequest() instanceof PayReq
                && "p1".equals(((PayReq) WXAPIFactory.getLastRequest()).prepayId)));
        // While this order is recorded as in flight, charging it again returns null instead of
        // starting a second payment.
        assertTrue(FeeHelper.isHavePay(unique));
        assertEquals(null, FeeHelper.charging(null, new JSONObject(order), "", null));

        // Imitates WeChat's reply to the entry activity: the pay command type with error code -1.
        Intent answer = new Intent(ctx, WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX).putExtra("_wxapi_baseresp_errcode", -1);
        // The entry activity handles the reply during create, finishes at once, and shows the
        // error code in its toast.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get().isFinishing());
        assertEquals("微信支付失败：-1", AppRun.toast());
        // cancel removes the in-flight record for this order, as isHavePay then reports.
        FeeHelper.cancel(unique);
        assertFalse(FeeHelper.isHavePay(unique));
    }

    /** Job: the order page's pay-success path closes the page and asks for the bought chapter's download. */
    @Test
    public void orderPagePaySuccessDownloadsTheChapter() throws Exception {
        // Marks book 900002's chapter index 3 as paid on the stub server, so the download that
        // follows can be served.
        StubServers.setPaid("900002", 3);
        // begin_index and end_index 3 select one chapter, and the download request is expected
        // with cid=4, matching scid and ecid in the page URL.
        Intent intent = new Intent().putExtra("url", "http://pay.example/zybook3/app/app.php?ca=Order.Chapter&id=900002&scid=4&ecid=4")
                .putExtra("refresh", false).putExtra("pay_type", 2).putExtra("book_id", "900002")
                .putExtra("begin_index", 3).putExtra("end_index", 3).putExtra("quality", 0);
        WebView web = openPage(OnlineOrderActivity.class, intent);
        // The order page registers its command object under the name player, and that object takes
        // JSON through doCommand.
        JavaScript page = (JavaScript) shadowOf(web).getJavascriptInterface("player");

        // A payResult with success true must toast msg, finish the activity and lead to the
        // chapter's download request.
        page.doCommand("{\"action\":\"payResult\",\"data\":{\"success\":true,\"msg\":\"支付成功\"}}");
        assertEquals("支付成功", AppRun.toast());
        assertTrue(((android.app.Activity) web.getContext()).isFinishing());
        // Moving the main clock 600 ms lets delayed work run before the request log is polled.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(Host.idleUntil(() -> StubServers.requests().toString()
                .contains("ca=Down.DownloadChapter&id=900002&cid=4&")));
    }

    /**
     * Builds and sets up the activity, then drains the main looper so work posted during setup has
     * run before the WebView is returned.
     */
    private static WebView openPage(Class<? extends OnlineSingleActivity> cls, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
        OnlineSingleActivity page = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page.findViewById(R.id.webView);
    }

    /**
     * Wraps a payment type and its payload in the bridge's command envelope; charging is inserted
     * raw, so it must already be a JSON object.
     */
    private static String recharge(String type, String charging) {
        return "{\"Action\":\"recharge\",\"Data\":{\"ChargingType\":\"" + type + "\",\"Charging\":" + charging + "}}";
    }

    /**
     * A WeChat order payload in which only prepayid varies, so tests can tell orders apart.
     */
    private static String wx(String prepayId) {
        return "{\"appid\":\"wxapp\",\"appkey\":\"k\",\"noncestr\":\"n\",\"packageStr\":\"Sign=WXPay\",\"partnerid\":\"pt\","
                + "\"prepayid\":\"" + prepayId + "\",\"timestamp\":\"1\",\"sign\":\"s\"}";
    }
}
