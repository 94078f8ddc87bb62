/*
 * Tests the Messages screen and Parse push handling for a registered user. Messages are written
 * straight into the app database with DBAdapter and read back through stored(). That helper
 * flattens each row into a "type/title" key and a "link|button1|button2|add_params" value, so
 * whole rows compare as one string. Pushes are broadcasts carrying a com.parse.Data JSON payload;
 * the tests check the NotificationManager shadow, stored rows and the balance pref. A tapped
 * notification is followed through BaseActivity to the screen it routes to.
 */
package com.jalvanor.ui;

import static com.jalvanor.AppTestSupport.registerAs;
import static com.jalvanor.AppTestSupport.settle;
import static com.jalvanor.AppTestSupport.startBackend;
import static com.jalvanor.AppTestSupport.stopBackend;
import static com.jalvanor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanor.R;
import com.jalvanor.util.DBAdapter;
import com.jalvanor.util.DataBaseConstant;
import com.jalvanor.util.PrefHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stub.backend.BackendServer;

/** Jobs 16-17: the Messages screen and Parse pushes, received and tapped. */
@RunWith(RobolectricTestRunner.class)
public class MessagesPushTest {

    private BackendServer server;
    private String uid;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        uid = registerAs(server, "9876543210");
        // The application context used for broadcasts, system services and prefs.
        context = MainApplication.applicationContext;
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    private static void insert(String type, String title, String link, String button1, String button2, int addParams) {
        DBAdapter db = new DBAdapter(MainApplication.applicationContext);
        // The body is derived as the title plus " text", so each insert needs only a title.
        db.insertMessage(type, title, title + " text", link, button1, button2, addParams);
        db.close();
    }

    /** The stored messages, type and title to link, buttons and add_params. */
    private static Map<String, String> stored() {
        DBAdapter db = new DBAdapter(MainApplication.applicationContext);
        Cursor c = db.getMessages();
        Map<String, String> rows = new HashMap<String, String>();
        while (c.moveToNext()) {
            // Rows with the same type and title collapse into one key. A balance message with no
            // link or buttons and add_params 0 reads "|||0".
            rows.put(c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TYPE)) + "/" + c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_TITLE)),
                    c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_LINK)) + "|" + c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON1))
                            + "|" + c.getString(c.getColumnIndex(DataBaseConstant.MESSAGE_BUTTON2)) + "|" + c.getInt(c.getColumnIndex(DataBaseConstant.MESSAGE_ADD_PARAMS)));
        }
        c.close();
        db.close();
        return rows;
    }

    /** Opens Messages, taps the row with this title and returns the dialog it offers. */
    private static AlertDialog tap(MessagesActivity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.listViewMessages);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textViewTitle)).getText().toString().equals(title)) {
                // Position and id are both i; a null view is enough for the list's item listener.
                list.performItemClick(null, i, i);
                // The latest dialog is the one the click opened, because the click is its last
                // trigger.
                return ShadowAlertDialog.getLatestAlertDialog();
            }
        }
        throw new AssertionError("no message " + title);
    }

    private static MessagesActivity messages() {
        return Robolectric.buildActivity(MessagesActivity.class).setup().get();
    }

    @Test
    public void messagesListsStoredOnesOffersEachTypesActionAndDeletes() {
        insert("balance", "Credited", "", "", "", 0);
        insert("wallet_history", "Wallet", "", "", "", 0);
        insert("next_contest", "Contest soon", "", "", "", 0);
        insert("invite", "Invite", "", "", "", 0);
        insert("campaign", "Deal", "http://deals.example/offer", "Open", "Later", 1);
        MessagesActivity activity = messages();
        assertEquals(5, ((ListView) activity.findViewById(R.id.listViewMessages)).getAdapter().getCount());

        // A balance message offers only delete and cancel, with no action of its own.
        assertArrayEquals(new CharSequence[] {"Delete message", "Cancel"}, shadowOf(tap(activity, "Credited")).getItems());
        shadowOf(tap(activity, "Wallet")).clickOnItem(0);
        assertEquals(WalletHistory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new MessagesActivity for each check keeps started intents and the result from one tap
        // separate from the next.
        activity = messages();
        shadowOf(tap(activity, "Contest soon")).clickOnItem(0);
        Intent contest = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContestPagerActivity.class.getName(), contest.getComponent().getClassName());
        // next_contest opens the pager at position 2.
        assertEquals(2, contest.getIntExtra("position", -1));

        activity = messages();
        shadowOf(tap(activity, "Invite")).clickOnItem(0);
        // The invite action finishes Messages with RESULT_OK instead of starting a screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity = messages();
        AlertDialog deal = tap(activity, "Deal");
        assertEquals("Go to offer", shadowOf(deal).getItems()[0]);
        shadowOf(deal).clickOnItem(0);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The offer opens in a WebView added last to the content view, and its URL gets the user's
        // uid appended as a query parameter.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://deals.example/offer?uid=" + uid));

        activity = messages();
        // For a balance row, item 0 is "Delete message"; the list shrinks to four and the row
        // leaves the database.
        shadowOf(tap(activity, "Credited")).clickOnItem(0);
        assertEquals(4, ((ListView) activity.findViewById(R.id.listViewMessages)).getAdapter().getCount());
        assertFalse(stored().containsKey("balance/Credited"));
    }

    private void push(String action, String data) {
        context.sendBroadcast(new Intent(action).putExtra("com.parse.Data", data));
        // Idling lets the receivers handle the broadcast before the test reads any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushNotifiesStoresAndRefreshesBalanceForRegisteredUsersOnly() throws Exception {
        Robolectric.buildActivity(BaseActivity.class).setup();
        final PrefHelper pref = new PrefHelper(context);
        // BaseActivity's own balance request must finish first, so the later change to 160 can
        // only come from the push.
        waitFor(() -> "150".equals(pref.getString("balance", "")));
        Map<String, String> q = new HashMap<String, String>();
        q.put("key10", uid);
        q.put("key1", "com.example.game");
        // The credit raises the server balance; the app sees it only when the push makes it
        // refresh.
        server.state().installed(q);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        push("com.parse.push.intent.RECEIVE", "{\"alert\":{\"status\":\"balance\",\"title\":\"Credited\",\"message\":\"Rs 10 added\"}}");
        waitFor(() -> "160".equals(pref.getString("balance", "")));
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Credited", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // The balance push is stored with an empty link, empty buttons and add_params 0.
        assertEquals("|||0", stored().get("balance/Credited"));

        push("com.parse.push.intent.RECEIVE", "{\"alert\":{\"status\":\"campaign\",\"title\":\"Deal\",\"message\":\"Open it\","
                + "\"link\":\"http://deals.example/offer\",\"button1\":\"Open\",\"button2\":\"Later\",\"wifi\":1}}");
        // An alert that is a plain string is shown as a notification but not stored, so three
        // notifications leave two stored rows.
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Hello there\",\"title\":\"News\"}");
        // Nothing visible marks the end of the last push's work, so the test waits a fixed while.
        settle();
        assertEquals(3, shadowOf(nm).size());
        assertEquals("http://deals.example/offer|Open|Later|1", stored().get("campaign/Deal"));
        assertEquals(2, stored().size());

        // Once the user is unregistered, a push adds neither a notification nor a row.
        pref.setRegister(false);
        push("com.parse.push.intent.RECEIVE", "{\"alert\":{\"status\":\"balance\",\"title\":\"Again\",\"message\":\"Rs 5\"}}");
        settle();
        assertEquals(3, shadowOf(nm).size());
        assertEquals(2, stored().size());
    }

    private static String open(String status) {
        // For example open("invite") gives {"alert":{"status":"invite","title":"T
        // invite","message":"M invite"}}.
        return "{\"alert\":{\"status\":\"" + status + "\",\"title\":\"T " + status + "\",\"message\":\"M " + status + "\"}}";
    }

    /** The last activity started by the application or this activity, draining the rest. */
    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Drains all recorded starts and keeps the last one, since BaseActivity may start others
        // first.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void tappedPushOpensBaseActivityWhichOpensTheNamedScreen() throws Exception {
        push("com.parse.push.intent.RECEIVE", open("next_contest"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's PendingIntent starts BaseActivity from the application, not
        // from an activity.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent base = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), base.getComponent().getClassName());

        // Building BaseActivity with the tapped intent makes it route to the screen the status
        // names.
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, base).setup();
        Intent screen = lastStarted(controller.get());
        assertEquals(ContestPagerActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(2, screen.getIntExtra("position", -1));
        // The push message is passed on to the opened screen.
        assertEquals("M next_contest", screen.getStringExtra("message"));

        String[][] routes = {{"balance", CreditRateActivity.class.getName()}, {"wallet_history", WalletHistory.class.getName()},
                {"download_history", AppDownloadHistoryActivity.class.getName()}, {"message_center", MessagesActivity.class.getName()}};
        for (String[] route : routes) {
            // newIntent reuses the same activity, so each status is routed by the new-intent path
            // rather than by creation.
            controller.newIntent(new Intent(base).putExtra("com.parse.Data", open(route[0])));
            screen = lastStarted(controller.get());
            assertEquals(route[1], screen.getComponent().getClassName());
        }
        controller.newIntent(new Intent(base).putExtra("com.parse.Data", open("invite")));
        // An invite push selects tab 2 instead of starting another screen.
        assertEquals(2, controller.get().getSupportActionBar().getSelectedNavigationIndex());
    }
}
