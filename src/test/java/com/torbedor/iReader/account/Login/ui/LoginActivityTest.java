/*
 * Drives LoginActivity through its sign-in flows against StubServers. The flows are phone plus SMS
 * code, password reset followed by name-and-password login, WeChat, Weibo and QQ grants, the
 * account-switch prompt, voice resend of the code, and bad input. Before each test the login
 * throttles are cleared and the account is emptied, so every flow starts signed out. Sign-in work
 * finishes asynchronously, so tests wait with Host.idleUntil for a panel to show or the activity
 * to finish. The helpers open a fresh activity, enter a phone number and the code StubServers
 * recorded, set a password, and test whether a view is visible.
 */
package com.torbedor.iReader.account.Login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.componments.account.TingLoginService;
import com.torbedor.iReader.account.Account;
import com.torbedor.ting.Host;
import com.torbedor.ting.base.ProgramStart;
import com.torbedor.ting.controls.dialog.TingMessageBox;
import com.torbedor.ting.modules.online.OnlineSingleActivity;
import com.torbedor.tingreader.R;
import com.torbedor.tingreader.wxapi.WXEntryActivity;
import com.torbedor.tingreader.wxapi.WeixinAuthor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Before
    public void noAccountYet() throws Exception {
        // Clears any limits left from earlier tests, so the requests each test makes are not held
        // back by them.
        ProgramStart.clearAccountThrottles();
        // Empty name and type leave no account, so no test meets the switch-account prompt unless
        // it signs in first.
        Account.getInstance().updateAccount("", "");
    }

    /** Job: a job that needs a login opens the login screen; phone + SMS code signs in, then a password is set. */
    @Test
    public void loginNeededOpensLoginWherePhoneCodeSignsInAndSetsAPassword() throws Exception {
        // The login screen is expected to be started from this activity, so its shadow holds the
        // intent to build LoginActivity from.
        Activity store = Robolectric.buildActivity(OnlineSingleActivity.class,
                new Intent().putExtra("url", "http://pay.example/zybook3/app/app.php?ca=Recharge.Entry")).setup().get();
        List<EnumAccountChanged> changes = new CopyOnWriteArrayList<>();
        AccountRepo.addAccountChangedHandler(changes::add);

        new TingLoginService().auth();
        // Runs what auth() queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent builds the real LoginActivity that the rest of the test drives.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, open).setup().get();

        codeLogin(login, "13800000011");
        // The change-password panel appears only after the code login has succeeded.
        assertTrue(Host.idleUntil(() -> visible(login, R.id.account_main_changePWD)));
        assertTrue(Account.getInstance().hasAccount());
        assertEquals("phone", Account.getInstance().getUserType());
        assertTrue(changes.contains(EnumAccountChanged.DataUpdated));
        // the phone account has no zyeid yet: AccountFixer fetches one
        assertTrue(Host.idleUntil(() -> Account.getInstance().hasZyEid()));
        // The request log shows that the zyeid fetch was sent.
        assertTrue(StubServers.requests().toString().contains("POST uc.account.example/user/szyeid/get_on_empty_set"));
        setPassword(login, "secret11");
        // Setting the password ends the flow, and the activity finishes with RESULT_OK.
        assertTrue(Host.idleUntil(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Job: forgotten password (code login, then a new password), then account name + password login. */
    @Test
    public void forgottenPasswordIsResetThenPasswordLoginWorks() throws Exception {
        LoginActivity first = open();
        codeLogin(first, "13800000022");
        assertTrue(Host.idleUntil(() -> visible(first, R.id.account_main_changePWD)));
        // The name from the code login is kept for the name-and-password step at the end.
        String name = Account.getInstance().getUserName();
        // Signs out between steps, so the next sign-in does not trigger the switch-account prompt.
        Account.getInstance().updateAccount("", "");

        LoginActivity forget = open();
        // Moves from the phone panel to the account-name login panel.
        forget.findViewById(R.id.account_block_threeplatform_torbedor_id).performClick();
        assertTrue(visible(forget, R.id.account_main_zhangyueidlogin));
        // The forgot-password link leads back to code login, after which a new password is set.
        forget.findViewById(R.id.account_block_zhangyueid_login_forget).performClick();
        codeLogin(forget, "13800000022");
        assertTrue(Host.idleUntil(() -> visible(forget, R.id.account_main_changePWD)));
        setPassword(forget, "newpass22");
        assertTrue(Host.idleUntil(forget::isFinishing));
        Account.getInstance().updateAccount("", "");

        // The last step signs in with the kept name and the reset password, which proves the reset
        // took effect.
        LoginActivity byName = open();
        byName.findViewById(R.id.account_block_threeplatform_torbedor_id).performClick();
        ((EditText) byName.findViewById(R.id.account_block_zhangyueid_login_name)).setText(name);
        ((EditText) byName.findViewById(R.id.account_block_zhangyueid_login_password)).setText("newpass22");
        byName.findViewById(R.id.account_block_zhangyueid_login_submit).performClick();
        assertTrue(Host.idleUntil(byName::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(byName).getResultCode());
        assertEquals(name, Account.getInstance().getUserName());
    }

    /** Job: WeChat, Sina Weibo and QQ sign-ins go through their SDKs and the granted login is bound to the account. */
    @Test
    public void weChatWeiboAndQqSignInsAreBoundToTheAccount() throws Exception {
        LoginActivity first = open();
        codeLogin(first, "13800000044");
        assertTrue(Host.idleUntil(() -> visible(first, R.id.account_main_changePWD)));
        String name = Account.getInstance().getUserName();
        // Registers a package named like WeChat's client, so WeChat counts as installed when its
        // button is pressed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        LoginActivity viaWeChat = open();
        viaWeChat.findViewById(R.id.account_block_threeplatform_tencent_wx).performClick();
        // The WeChat SDK's last request must be an auth request.
        assertTrue(WXAPIFactory.getLastRequest() instanceof SendAuth.Req);
        // WeChat answers by starting the app's entry activity with the granted code.
        Intent granted = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "wxcode1");
        // Creating the entry activity with the grant extras hands the code back to the sign-in
        // that is waiting for it.
        Robolectric.buildActivity(WXEntryActivity.class, granted).create();
        assertTrue(Host.idleUntil(viaWeChat::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(viaWeChat).getResultCode());

        LoginActivity viaWeibo = open();
        viaWeibo.findViewById(R.id.account_block_threeplatform_sina_weibo).performClick();
        // Non-null auth info shows that the Weibo SSO request was started.
        assertTrue(SsoHandler.getLastAuthInfo() != null);
        // The Weibo client returns its grant as the result of its SSO activity.
        shadowOf(viaWeibo).callOnActivityResult(32973, Activity.RESULT_OK, new Intent()
                .putExtra("uid", "wb1").putExtra("access_token", "t1").putExtra("expires_in", "3600"));
        // The Weibo grant completes the sign-in, and the activity finishes with RESULT_OK.
        assertTrue(Host.idleUntil(viaWeibo::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(viaWeibo).getResultCode());
        // Binding a Weibo login keeps the account; the user name is still the one from the phone
        // login.
        assertEquals(name, Account.getInstance().getUserName());

        LoginActivity viaQq = open();
        viaQq.findViewById(R.id.account_block_threeplatform_tencent_qq).performClick();
        // The QQ client returns its grant as the result of its login activity.
        shadowOf(viaQq).callOnActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":\"0\",\"openid\":\"qq1\",\"access_token\":\"t2\",\"expires_in\":\"3600\"}"));
        assertTrue(Host.idleUntil(viaQq::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(viaQq).getResultCode());
        // Three third-party grants made three binding requests.
        long bindings = StubServers.requests().stream().filter(r -> r.startsWith("POST uc.account.example/user/slogin/binding")).count();
        assertEquals(3, bindings);
    }

    /** Rule: a WeChat grant that reaches a freshly started process (no sign-in waiting for it) is dropped, not a crash. */
    @Test
    public void weChatGrantWithNoSignInWaitingIsDropped() throws Exception {
        // Sets the static listener to null through reflection, as in a new process where no
        // sign-in is waiting.
        Field waiting = WeixinAuthor.class.getDeclaredField("mListener");
        waiting.setAccessible(true);
        waiting.set(null, null);
        Intent granted = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "wxcode2");
        // With no listener, the entry activity only finishes; the grant is ignored and nothing
        // throws.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, granted).create().get().isFinishing());
    }

    /** Rule: signing in as another user asks first; cancelling keeps the account and ends the attempt. */
    @Test
    public void cancelledAccountSwitchKeepsTheAccountAndEndsTheAttempt() throws Exception {
        LoginActivity first = open();
        codeLogin(first, "13800000066");
        assertTrue(Host.idleUntil(() -> visible(first, R.id.account_main_changePWD)));
        String name = Account.getInstance().getUserName();

        LoginActivity other = open();
        // A different phone signs in while another user is signed in, so a TingMessageBox asks
        // before the switch.
        codeLogin(other, "13800000077");
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TingMessageBox
                && ShadowDialog.getLatestDialog().isShowing()));
        // Chooses cancel on the prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Waits until no thread is inside onBeforeAccountChange any more, meaning the waiting
        // sign-in thread received the cancel answer and returned.
        assertTrue("the sign-in thread still waits for an answer", Host.idleUntil(() -> Thread.getAllStackTraces().values()
                .stream().flatMap(Arrays::stream).noneMatch(f -> f.getMethodName().equals("onBeforeAccountChange"))));
        assertEquals(name, Account.getInstance().getUserName());
        // The login screen stays open after the cancel.
        assertFalse(other.isFinishing());
    }

    /** Job: after the countdown the code can be sent again, by voice call, and the new code signs in. */
    @Test
    public void codeIsResentByVoiceAfterTheCountdown() throws Exception {
        LoginActivity login = open();
        String phone = "13800000055";
        ((EditText) login.findViewById(R.id.account_block_phonenum_login_name)).setText(phone);
        // Submitting with only a number requests a code and starts the countdown shown on the
        // get-code button.
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
        TextView getCode = login.findViewById(R.id.account_block_phonenum_login_getPassword);
        // The button text is a number of seconds followed by the retry suffix.
        assertTrue(Host.idleUntil(() -> getCode.getText().toString().matches("\\d+秒后重新获取")));

        // Moves the main looper clock 61 seconds on, past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Host.idleUntil(getCode::isEnabled));
        getCode.performClick();
        // Once re-enabled, the button opens the resend panel instead of sending straight away.
        assertTrue(visible(login, R.id.account_main_resend));
        // Picking the voice-call option closes the panel and sends the code again.
        login.findViewById(R.id.account_block_phonenum_resend_phone).performClick();
        assertFalse(visible(login, R.id.account_main_resend));
        // Two send requests were made: the first SMS and the voice resend.
        assertTrue(Host.idleUntil(() -> StubServers.requests().stream()
                .filter(r -> r.startsWith("POST uc.bookapp.example/user/spcode/send")).count() == 2));

        ((EditText) login.findViewById(R.id.account_block_phonenum_login_password)).setText(StubServers.sentCode(phone));
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
        // The resent code signs in, and the change-password panel appears.
        assertTrue(Host.idleUntil(() -> visible(login, R.id.account_main_changePWD)));
    }

    /** Rules: a malformed phone number cannot be submitted; a wrong code keeps the user on the code screen and says so. */
    @Test
    public void wrongPhoneNumberOrCodeDoesNotSignIn() throws Exception {
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.account_block_phonenum_login_name)).setText("1380000");
        // Seven digits is too short for a phone number, so submit stays disabled.
        assertFalse(login.findViewById(R.id.account_block_phonenum_login_submit).isEnabled());
        TextView error = login.findViewById(R.id.account_block_phonenum_login_errormsg);

        ((EditText) login.findViewById(R.id.account_block_phonenum_login_name)).setText("13800000033");
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
        // Waits until the server has recorded a code for the valid number.
        assertTrue(Host.idleUntil(() -> StubServers.sentCode("13800000033") != null));
        ((EditText) login.findViewById(R.id.account_block_phonenum_login_password)).setText("000000x");
        // Counts requests so the wait below sees the verification request that follows.
        int before = StubServers.requests().size();
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
        // Waits for the verification request and for the latest dialog to close, which together
        // mark the end of the attempt.
        assertTrue(Host.idleUntil(() -> StubServers.requests().size() > before
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(login.isFinishing());
        // The user stays on the phone-code panel, shown the error text for the wrong code.
        assertTrue(visible(login, R.id.account_main_phonelogin));
        assertEquals(login.getString(R.string.login_errno_30001_1), error.getText().toString());
        // No account was created.
        assertEquals("", Account.getInstance().getUserName());
    }

    /**
     * Opens a LoginActivity with no extras and runs it through create, start and resume.
     */
    private static LoginActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Types the number, asks for the code, and types the code the sign-in stand-in "sent". */
    private static void codeLogin(LoginActivity login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.account_block_phonenum_login_name)).setText(phone);
        // The first submit, with only the number typed, requests the code; the second submit below
        // sends the typed code.
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
        // The code has to be on the server before it can be typed.
        assertTrue(Host.idleUntil(() -> StubServers.sentCode(phone) != null));
        ((EditText) login.findViewById(R.id.account_block_phonenum_login_password)).setText(StubServers.sentCode(phone));
        login.findViewById(R.id.account_block_phonenum_login_submit).performClick();
    }

    /**
     * Types the password into the first field of the change panel and submits.
     */
    private static void setPassword(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.account_block_password_change_p1)).setText(password);
        login.findViewById(R.id.account_block_password_change_submit).performClick();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
