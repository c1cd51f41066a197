/*
 * Checks that sign-on through another installed reader package is refused when that package's
 * signature does not match. Setup installs a package carrying the account API meta-data and binds
 * an IAccountProvider stub to its account intent. Each test then starts a login path and asserts
 * the stub was never called, which shows the package was neither bound nor asked. One path starts
 * a login from a store screen and expects LoginActivity next. The other launches with a
 * LaunchParam extra and waits for the failure toast.
 */
package com.torbedor.componments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.account.AuthToken;
import com.torbedor.iReader.account.IAccountProvider;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.ting.Host;
import com.torbedor.ting.base.ProgramStart;
import com.torbedor.ting.modules.AppRun;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.online.OnlineSingleActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Sign-on through another installed reader app. The host program stands in for that app: a package with
 * the account API meta-data and a bindable account service, signed with a key that is not the vendor's.
 */
@RunWith(RobolectricTestRunner.class)
public class TingLoginServiceTest {
    private ShadowApplication app;
    /**
     * Every stub method that answers appends a tag here, so an empty list after a test means no
     * call reached the provider. A copy-on-write list keeps appends from whatever thread the stub
     * runs on visible to the assertions.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void installOtherReader() {
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.chaozh.iReader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.enabled = true;
        reader.applicationInfo.metaData = new Bundle();
        // Gives the package the account API meta-data with version 2, one of the traits the class
        // comment lists for the other reader app.
        reader.applicationInfo.metaData.putInt("com.torbedor.iReader.account.api.version", 2);
        // A single signature built from four fixed bytes, so it differs from the vendor's signing
        // key and the package has to be refused.
        reader.signatures = new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02, 0x03})};
        // Registering the package with the shadow package manager makes it visible to any lookup
        // of installed packages during the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Routes a bindService for the account action, aimed at the reader package, to the
        // in-process stub below. Any binding the code under test did make would therefore reach
        // the recorder and show up in asked.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.torbedor.iReader.Account").setPackage(reader.packageName),
                new ComponentName(reader.packageName, "com.chaozh.iReader.AccountService"),
                new IAccountProvider.Stub() {
                    // getTorbedorUID and authByCode both record their call before answering;
                    // enbaleShowLogin does nothing.
                    @Override
                    public String getTorbedorUID(String appId) {
                        asked.add("uid");
                        return "u-other";
                    }

                    @Override
                    public void enbaleShowLogin(boolean enable) {
                    }

                    @Override
                    public boolean authByCode(String appId, AuthToken token) {
                        asked.add("auth");
                        return true;
                    }
                });
    }

    /** Job: a login is needed; the other app is not signed by the vendor, so it is not bound and LoginActivity opens. */
    @Test
    public void unsignedReaderIsRefusedAndLoginScreenOpens() {
        // The login screen is expected to be started from this activity, so its shadow is where
        // the next started intent is read.
        Activity store = Robolectric.buildActivity(OnlineSingleActivity.class,
                new Intent().putExtra("url", "http://pay.example/zybook3/app/app.php?ca=Recharge.Entry")).setup().get();
        new TingLoginService().auth();
        // Runs any work auth() queued on the main looper, so the activity start has happened
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        // No stub method ran, so the unsigned package was never used for the account.
        assertTrue(asked.isEmpty());
    }

    /** Job: a launch from the other app (LaunchParam) asks it for the account; refused, the user is told so. */
    @Test
    public void launchFromReaderIsRefusedWithAMessage() throws Exception {
        // The LaunchParam extra makes this a launch coming from the other reader; the returned
        // intent is the one used to build the main screen.
        Intent main = ProgramStart.launch(new Intent().putExtra("LaunchParam", "{\"bookid\":\"900011\"}"), () -> true);
        Robolectric.buildActivity(MainFaceActivity.class, main).setup();
        // Host.idleUntil keeps idling until the toast equals the refusal text and yields false if
        // it never does; the assertion then prints the last toast.
        boolean ok = Host.idleUntil(() -> "获取i账号失败".equals(AppRun.toast()));
        assertTrue(AppRun.toast(), ok);
        assertTrue(asked.isEmpty());
    }
}
