/*
 * Turns Parse pushes into local notifications and stored messages, but only while the device is
 * registered. onPushReceive keeps the context in mContext, then checkExtrasFrom parses the JSON
 * under "com.parse.Data". An "alert" that is an object with "status", or a top-level "status",
 * goes to parseAndSend, while a plain-text "alert" becomes a generic notification. parseAndSend
 * picks a notification request code by status, shows the notification, saves the message through
 * DBAdapter and, for balance and recharge, asks a live BaseActivity to reload the balance. Tapping
 * a notification broadcasts the Parse open action, which reaches onPushOpen and starts
 * BaseActivity with the push intent.
 */
package com.jalvanor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jalvanor.R;
import com.jalvanor.ui.BaseActivity;
import com.jalvanor.ui.MainApplication;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends ParsePushBroadcastReceiver {
    private final String TAG = "FreeTalktime_" + PushReceiver.class.getSimpleName();
    /**
     * Extra under which Parse delivers the push payload as a JSON string.
     */
    public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
    /**
     * Reassigned on every notification; only sendNotification uses it.
     */
    private NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * Matched case-insensitively in parseAndSend, where every constant here has a branch and both
     * spellings COMPAIGN and CAMPAIGN lead to the same one. A status matching none of them shows
     * nothing and stores nothing.
     */
    public interface PushStatus {
        public static final String BALANCE = "balance";
        public static final String RECHARGE = "recharge";
        public static final String COMPAIGN = "compaign";
        public static final String CAMPAIGN = "campaign";
        public static final String MESSAGE_CENTER = "message_center";
        public static final String TRACKING = "tracking";
        public static final String INVITE = "invite";
        public static final String SHARE_OFFER = "share_offer";
        public static final String WALLET_HISTORY = "wallet_history";
        public static final String DOWNLOAD_HISTORY = "download_history";
        public static final String CURRENT_CONTEST = "current_contest";
        public static final String NEXT_CONTEST = "next_contest";
        public static final String PREV_CONTEST = "prev_contest";
    }

    /**
     * On Push Dismiss.
     */
    @Override
    protected void onPushDismiss(Context context, Intent intent) {
        // Leaves dismissal to Parse's default handling.
        super.onPushDismiss(context, intent);
    }

    /**
     * On Push Open. (User has clicked notification).
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // User clicked on a push!
        ParseAnalytics.trackAppOpenedInBackground(intent);
        // NEW_TASK is needed because the receiver's context is not an activity; CLEAR_TOP finishes
        // any activities above an existing BaseActivity so that it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The received intent is reused, so push extras such as "com.parse.Data" and any copied
        // "apptentive" value reach BaseActivity.
        intent.setClass(context, BaseActivity.class);
        context.startActivity(intent);
    }

    /**
     * On Push Receive.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // super is not called, so Parse's default notification is never shown; only
        // sendNotification builds one.
        // sendNotification and parseAndSend use this context, and they are only reached from here.
        mContext = context;
        // A push with no extras is ignored.
        if (intent.getExtras() != null) {
            // Check register status
            PrefHelper pref = new PrefHelper(mContext);
            boolean is_register = pref.getRegister();
            // Unregistered devices get no notification and no stored message.
            if (is_register) {
                checkExtrasFrom(intent);
            }
        }
    }

    /**
     * This method creates notification for every push from Parse.
     *
     * @param notificationCode
     * @param title
     * @param message
     * @param intent
     */
    private void sendNotification(int notificationCode, String title, String message, Intent intent) {
        // Changes the passed push intent so that the tap broadcast carries Parse's open action and
        // is routed to onPushOpen.
        intent.setAction("com.parse.push.intent.OPEN");
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationCode is the request code. With FLAG_UPDATE_CURRENT, a matching pending
        // intent with the same code is reused and its extras are replaced, so after two balance
        // pushes (code 1), tapping either notification delivers the second push's extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, notificationCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // BigTextStyle shows the whole message when expanded, setContentText gives the collapsed
        // line, and setAutoCancel removes the notification when tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // Uses the default sound, vibration and lights.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        // The id is the current time in ms cast to int, which keeps the low 32 bits, so pushes
        // normally get separate notifications; two pushes in the same millisecond share an id, and
        // the later one replaces the earlier.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }

    /**
     * Method to process Extras in PUSH.
     *
     * @param intent
     */
    private void checkExtrasFrom(Intent intent) {
        // Extras are non-null here because onPushReceive checked them.
        String pushData = intent.getExtras().getString(PARSE_EXTRA_DATA_KEY);
        if (pushData != null) {
            try {
                // Malformed JSON throws here, and the outer catch drops the push without a
                // notification.
                JSONObject json = new JSONObject(pushData);
                if (json.has("alert")) {
                    try {
                        // getJSONObject throws JSONException when "alert" is plain text, and that
                        // exception selects the generic branch below. An object alert without
                        // "status" is ignored.
                        JSONObject jsonObject = json.getJSONObject("alert");
                        if (jsonObject.has("status")) {
                            parseAndSend(intent, jsonObject);
                        }
                    } catch (JSONException e) {
                        // For {"alert":"Hello"} this shows "Hello" titled "Free Talktime" with
                        // request code 0; a "title" field replaces that title.
                        String message = json.getString("alert");
                        String title = "Free Talktime";
                        if (json.has("title")) {
                            title = json.getString("title");
                        }
                        if (json.has("apptentive")) {
                            // Copied into the intent so that it travels with the tap to
                            // BaseActivity.
                            intent.putExtra("apptentive", json.getString("apptentive"));
                        }
                        sendNotification(0, title, message, intent);
                    }
                } else if (json.has("status")) {
                    parseAndSend(intent, json);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Method to create and display notification.
     *
     * @param intent
     * @param message
     */
    private void parseAndSend(Intent intent, JSONObject message) {
        try {
            // A missing "status" throws here, and the catch at the end drops the push.
            String status = message.getString("status");
            if (status.equalsIgnoreCase(PushStatus.BALANCE)) {
                // title and message are required: if either is missing, getString throws before
                // any notification is shown or message stored.
                String msg = message.getString("message");
                String title = message.getString("title");
                sendNotification(1, title, msg, intent);
                // getBaseActivity may return null when no such activity is tracked, and then only
                // the balance refresh is skipped.
                MainApplication mainApp = (MainApplication) mContext.getApplicationContext();
                if (mainApp.getBaseActivity() != null) {
                    mainApp.getBaseActivity().getBalance();
                }
                DBAdapter dbAdapter = new DBAdapter(mContext);
                // The three empty strings fill the link and button slots that campaign messages
                // use, and 0 is the wifi value.
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.RECHARGE)) {
                String msg = message.getString("message");
                String title = message.getString("title");
                sendNotification(2, title, msg, intent);
                MainApplication mainApp = (MainApplication) mContext.getApplicationContext();
                if (mainApp.getBaseActivity() != null) {
                    mainApp.getBaseActivity().getBalance();
                }
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.COMPAIGN) || status.equalsIgnoreCase(PushStatus.CAMPAIGN)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                // link, button1 and button2 are all required, while wifi is optional and stays 0
                // when absent.
                String linkName = message.getString("link");
                String btnName1 = message.getString("button1");
                String btnName2 = message.getString("button2");
                int wifi = 0;
                if (message.has("wifi")) {
                    // getInt also accepts a numeric string but throws for other text, which drops
                    // the whole push.
                    wifi = message.getInt("wifi");
                }
                sendNotification(3, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                // The stored status keeps the spelling received, "compaign" or "campaign", in the
                // case it arrived in.
                dbAdapter.insertMessage(status, title, msg, linkName, btnName1, btnName2, wifi);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.MESSAGE_CENTER)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(4, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.TRACKING)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                // Tracking needs a link but stores empty button slots.
                String linkName = message.getString("link");
                int wifi = 0;
                if (message.has("wifi")) {
                    wifi = message.getInt("wifi");
                }
                sendNotification(5, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, linkName, "", "", wifi);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.INVITE)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(6, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.WALLET_HISTORY)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(8, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.DOWNLOAD_HISTORY)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(9, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.CURRENT_CONTEST)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(10, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.NEXT_CONTEST)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(11, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.PREV_CONTEST)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                sendNotification(12, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                dbAdapter.insertMessage(status, title, msg, "", "", "", 0);
                dbAdapter.close();
            } else if (status.equalsIgnoreCase(PushStatus.SHARE_OFFER)) {
                String title = message.getString("title");
                String msg = message.getString("message");
                String teaser = message.getString("teaser");
                String link = message.getString("link");
                String hires = message.getString("hires");
                int wifi = 0;
                if (message.has("wifi")) {
                    wifi = message.getInt("wifi");
                }
                sendNotification(16, title, msg, intent);
                DBAdapter dbAdapter = new DBAdapter(mContext);
                // teaser, link and hires are all required; they are stored in the campaign slot
                // order, with link in the link slot, hires in the first button slot and teaser in
                // the second.
                dbAdapter.insertMessage(status, title, msg, link, hires, teaser, wifi);
                dbAdapter.close();
            }
        } catch (Exception e) {

        }
    }
}
