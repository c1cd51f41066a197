/*
 * Exercises the push receiver under Robolectric: start-up joins the push service and binds an
 * alias on the stub server, and messages are broadcast the way the push service delivers them, as
 * DES-encrypted, BASE64-encoded JSON. message() builds the JSON and send() seals and broadcasts
 * it, then runs the main looper so the receiver has acted before anything is asserted. In these
 * tests show_type 1 brings up a dialog, books for push_type 2 and a topic for push_type 3, while
 * show_type 0 posts a notification. The stub servers run once for the whole class.
 */
package com.torbedor.tingreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.torbedor.componments.suck.BASE64;
import com.torbedor.componments.suck.DES;
import com.torbedor.iReader.account.Account;
import com.torbedor.ting.Host;
import com.torbedor.ting.base.ProgramStart;
import com.torbedor.ting.base.data.model.Book;
import com.torbedor.ting.modules.BookDataService;
import com.torbedor.ting.modules.activity.MainFaceActivity;
import com.torbedor.ting.modules.config.PATH;
import com.torbedor.ting.modules.push.PushBookView;
import com.torbedor.ting.modules.push.PushTopicView;

import io.selrerix.android.manager.SelreRixManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @AfterClass
    public static void stopServers() {
        StubServers.stop();
    }

    /** Job: start-up joins the push service; a message shown as a dialog lets the user shelve the books. */
    @Test
    public void dialogMessageIsStoredAndOffersItsBooksOnTheShelf() throws Exception {
        // The account gets a user name that varies from run to run before start-up reads it.
        Account.getInstance().updateAccount("u900" + System.nanoTime() % 1000, "auto");
        String before = String.valueOf(SelreRixManager.getAlias());
        // String.valueOf turns a null alias into the text null, so the comparison works before any
        // alias exists; launch is handed the condition that the alias has changed.
        Intent main = ProgramStart.launch(() -> !before.equals(String.valueOf(SelreRixManager.getAlias())));
        Robolectric.buildActivity(MainFaceActivity.class, main).setup();
        assertTrue(SelreRixManager.isStarted());
        // The client must be subscribed to exactly these two topics, in this order.
        assertArrayEquals(new String[] {"ireader", "android_ireader"}, SelreRixManager.getTopics());
        boolean bound = false;
        // The alias must appear as the cid of at least one alias_bind request recorded by the stub
        // server.
        for (Map<String, String> r : StubServers.records()) {
            bound |= "alias_bind".equals(r.get("kind")) && SelreRixManager.getAlias().equals(r.get("cid"));
        }
        assertTrue("alias bound on the push server", bound);

        // show_type 1, push_type 2 and act_type 1, with two book ids and a window ending far
        // ahead.
        send(message(1, 2, 1, "900011,900012", "0", "99999999999999"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushBookView && dialog.isShowing());
        // Once the dialog shows the stored message, the push file must no longer exist.
        assertFalse("the stored message is shown once", new File(PATH.getPushPath()).exists());
        TextView title = dialog.findViewById(R.id.boo1).findViewById(R.id.title);
        // The book's title is filled in asynchronously, so the wait is on the first row's title
        // text.
        assertTrue(Host.idleUntil(() -> "风中的信".equals(title.getText().toString())));

        // Only the first book's row is clicked, and after OK only that book must reach the shelf.
        dialog.findViewById(R.id.boo1).findViewById(R.id.rootLayout).performClick();
        dialog.findViewById(R.id.btnOneOk).performClick();
        assertFalse(dialog.isShowing());
        // Shelving finishes after the dialog has closed, hence the wait.
        assertTrue(Host.idleUntil(() -> onShelf("900011")));
        assertFalse(onShelf("900012"));

        // a topic message: the topic's picture is fetched, then the dialog opens the topic page
        send(message(1, 3, 1, "1", "0", "99999999999999"));
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PushTopicView
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOneOk).performClick();
        // Idling the main looper lets the OK handler start its activity before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The topic id from push_data, 1, must appear in the started page's url.
        assertTrue(topic.getStringExtra("url").contains("ca=Topic.Page&id=1"));
    }

    /** Rules: a notification message is shown only inside its time window. */
    @Test
    public void notificationMessageIsShownOnlyInItsTimeWindow() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // An end time of 1 is already past, so no notification may be posted.
        send(message(0, 1, 1, "", "0", "1"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // With the window open, exactly one notification is posted, titled with the message name,
        // and tapping it sends ACTION_MAIN.
        send(message(0, 1, 1, "", "0", "99999999999999"));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新书上架", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }

    private static String message(int showType, int pushType, int actType, String data, String start, String end)
            throws Exception {
        // Fields shared by every message: id 7, prompt_type 0, the name that becomes the
        // notification title and an empty act_url; the times go in as strings.
        return new JSONObject().put("id", 7).put("push_type", pushType).put("act_type", actType).put("prompt_type", 0)
                .put("show_type", showType).put("name", "新书上架").put("desc", "三本好书").put("push_data", data)
                .put("act_url", "").put("start_time", start).put("end_time", end).toString();
    }

    /** Sends the message as the push service does: BASE64 of DES with the app's key. */
    private static void send(String json) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The JSON is UTF-8 encoded, encrypted with DES under the key string, then BASE64-encoded,
        // the form the receiver decodes.
        String sealed = BASE64.encode(DES.encryptIPS(json.getBytes("UTF-8"), "YOUR_DES_KEY"));
        // Limited to this app's package and sent on topic ireader, one of the subscribed topics.
        ctx.sendBroadcast(new Intent(SelreRixManager.MESSAGE_RECEIVED_ACTION).setPackage(ctx.getPackageName())
                .putExtra(SelreRixManager.MQTT_TOPIC, "ireader").putExtra(SelreRixManager.MQTT_MSG, sealed));
        // Idling runs the receiver, and whatever it posts, before send returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean onShelf(String bookId) {
        // Looks the id up among the online books stored in the database.
        for (Book b : BookDataService.getInstance().queryOnlineBooksFromDatabase()) {
            if (bookId.equals(b.getBookId())) return true;
        }
        return false;
    }
}
