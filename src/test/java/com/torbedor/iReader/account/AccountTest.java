/*
 * Tests how Account is registered at start-up and how it is stored and loaded back, using the
 * StubServers back end. External storage is mounted before each test so the backup file at
 * PATH.getBackupPath() can be used. The account singleton is kept in SPHelper preferences under
 * keys such as UserName, UserType, UserZy and AT, and is mirrored in a checksummed backup file.
 * Tests remove keys or the file to choose which source loadAccount reads from. The last test
 * builds a token by hand with a fresh RSA key and DES, then checks that setAccountToken refuses
 * it.
 */
package com.torbedor.iReader.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.seldato.util.MD5;
import com.torbedor.componments.account.AccountRepo;
import com.torbedor.componments.account.EnumAccountChanged;
import com.torbedor.componments.suck.BASE64;
import com.torbedor.componments.suck.DES;
import com.torbedor.componments.suck.PATH;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.ting.base.ProgramStart;
import com.torbedor.ting.base.SPHelper;
import com.torbedor.ting.modules.activity.MainFaceActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Job: at start-up the missing device account is registered, stored, backed up and announced. */
    @Test
    public void startupRegistersTheDeviceAccountAndAnnouncesIt() throws Exception {
        // With these four keys and the backup file gone, start-up has no account to load and must
        // register one.
        for (String key : new String[] {"UserName", "UserType", "UserZy", "AT"}) {
            SPHelper.getInstance().remove(key);
        }
        new File(PATH.getBackupPath()).delete();
        List<EnumAccountChanged> changes = new CopyOnWriteArrayList<>();
        // Collects every change event the repository announces during start-up.
        AccountRepo.addAccountChangedHandler(changes::add);

        Intent next = ProgramStart.launch(() -> Account.getInstance().hasZyEid());
        // Start-up goes on to the main screen once the account is in place.
        assertEquals(MainFaceActivity.class.getName(), next.getComponent().getClassName());

        Account account = Account.getInstance();
        assertTrue(account.hasAccount());
        assertTrue(account.getUserName().startsWith("u"));
        assertEquals("auto", account.getUserType());
        assertTrue(account.hasZyEid());
        assertFalse("the stand-in issues no sealed token", account.hasToken());
        // The recorded requests show that the automatic registration POST was sent.
        assertTrue(StubServers.requests().toString().contains("POST uc.bookapp.example/user/slogin/auto"));
        assertEquals(account.getUserName(), SPHelper.getInstance().getString("UserName", ""));
        // The backup file was written with content, not left empty.
        assertTrue(new File(PATH.getBackupPath()).length() > 2);
        assertTrue(changes.contains(EnumAccountChanged.DataUpdated));
        // The URL parameters carry both the zyeid and usr=<name>.
        assertTrue(account.getUrlParam().contains("zyeid=") && account.getUrlParam().contains("usr=" + account.getUserName()));
    }

    /** Rule: the stored form (preferences with an encoded zyeid and the bound phone, checksummed backup) loads back. */
    @Test
    public void accountLoadsBackFromPreferencesOrChecksummedBackup() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Account account = Account.getInstance();
        // Removing AT keeps an earlier token from affecting the loads below.
        SPHelper.getInstance().remove("AT");
        account.updateAccount("u777", "phone");
        account.setAccountZyeid("zsaved");
        account.updateAccountExtInfo("{\"phone\":\"13800000000\"}");
        // The zyeid does not appear in plain text under UserZy, so it is stored encoded.
        assertFalse(SPHelper.getInstance().getString("UserZy", "").contains("zsaved"));
        boolean[] result = new boolean[2];
        // The callback keeps only its hasAccount argument, in result[1].
        IAccountLoadCallback cb = (tokenAndAccount, hasAccount) -> result[1] = hasAccount;

        // From the preferences (the zyeid is decoded), with the backup file gone.
        File backup = new File(PATH.getBackupPath());
        backup.delete();
        // With the backup gone, only the preferences can supply the account, and the zyeid has to
        // be decoded on the way back.
        account.loadAccount(ctx, cb);
        assertEquals("u777", account.getUserName());
        assertTrue(account.getUrlParam().startsWith("zyeid=zsaved&"));
        assertTrue("the bound phone loads back", account.hasBindPhone());
        assertTrue(result[1]);
        assertTrue("loading from the preferences writes the backup again", backup.exists());

        // From the backup file when the preferences lost the account.
        SPHelper.getInstance().remove("UserName");
        SPHelper.getInstance().remove("UserType");
        account.loadAccount(ctx, cb);
        assertEquals("u777", account.getUserName());
        assertEquals("phone", account.getUserType());
        assertTrue(account.getUrlParam().startsWith("zyeid=zsaved&"));
        assertEquals("u777", SPHelper.getInstance().getString("UserName", ""));

        // A backup whose checksum does not match is not trusted.
        SPHelper.getInstance().remove("UserName");
        byte[] saved = Files.readAllBytes(backup.toPath());
        // Flipping the lowest bit of the fourth byte changes the content, so the stored checksum
        // no longer matches.
        saved[3] ^= 1;
        Files.write(backup.toPath(), saved);
        account.loadAccount(ctx, cb);
        // Neither source is usable: there is no account, and the callback is told false.
        assertFalse(account.hasAccount());
        assertFalse(result[1]);
    }

    /** Rule: a token is kept only when it opens with the vendor's key, whatever its device list says. */
    @Test
    public void tokenNotSealedWithTheVendorKeyIsRefused() throws Exception {
        // A freshly generated 1024-bit RSA pair, which cannot be the vendor's key.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair other = gen.generateKeyPair();
        String desKey = "12345678";
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The DES key is encrypted with this private key, so only this pair's public key opens it,
        // and the vendor's key does not.
        rsa.init(Cipher.ENCRYPT_MODE, other.getPrivate());
        // The device list names this device: the first 10 characters of the MD5 of the trimmed
        // model number. A device check alone would therefore accept the token.
        JSONObject inner = new JSONObject().put("session_id", "sid1").put("rsa_public_key", "k")
                .put("device_list", new JSONArray().put(MD5.getMD5(String.valueOf(DeviceInfor.mModelNumber).trim()).substring(0, 10)));
        // Token layout: DesKey is the RSA-encrypted DES key and Data is the DES-encrypted JSON
        // payload, both Base64.
        JSONObject token = new JSONObject().put("DesKey", BASE64.encode(rsa.doFinal(desKey.getBytes("UTF-8"))))
                .put("Data", BASE64.encode(DES.encryptIPS(inner.toString().getBytes("UTF-8"), desKey)));
        SPHelper.getInstance().remove("AT");

        Account.getInstance().setAccountToken(token.toString());
        assertFalse(Account.getInstance().hasToken());
        // Nothing was saved under AT.
        assertEquals("", SPHelper.getInstance().getString("AT", ""));
        assertNotNull(Account.getInstance().getUrlParam());
        // Without an accepted token, no session id parameter is added.
        assertFalse(Account.getInstance().getUrlParam().contains("zysid"));
    }
}
