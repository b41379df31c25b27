/*
 * Turns incoming GCM messages into system notifications and in-app local broadcasts.
 * onHandleIntent sorts messages by GCM type: send errors and deletions become notifications of the
 * raw extras. A regular message is parsed from its "payload" JSON. A plain-string aps.alert is
 * posted as it stands. An object alert has its loc-key and loc-args mapped to a format string and
 * an action. The formatted text is posted through sendNotification and sent locally under that
 * action in EXTRA_MESSAGE, which receivers read back with getMessage. The wake lock taken by the
 * receiver is released at the end of every handled intent.
 */
package dk.tallazo.cykling.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.util.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmMpxBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmMpxNotificationService extends IntentService {

    /**
     * Also the prefix of the action and extra names, so ACTION_SEND_RACE_START is
     * "GcmMpxNotificationService.ACTION_SEND_RACE_START".
     */
    public static final String TAG = GcmMpxNotificationService.class.getSimpleName();

    /**
     * Every notification is posted under this one id, so each new one replaces the previous one
     * and only the latest message stays in the shade.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Local broadcast actions, one per known loc-key; components listen for them on
     * LocalBroadcastManager.
     */
    public static final String ACTION_SEND_RACE_START = TAG + ".ACTION_SEND_RACE_START";

    public static final String ACTION_SEND_RACE_END = TAG + ".ACTION_SEND_RACE_END";

    public static final String ACTION_SEND_PROGRESS_OUTBRAKE = TAG + ".ACTION_SEND_PROGRESS_OUTBRAKE";

    public static final String ACTION_SEND_PROGRESS_NO_OUTBRAKE = TAG + ".ACTION_SEND_PROGRESS_NO_OUTBRAKE";

    public static final String ACTION_SEND_ABANDONED_RIDER = TAG + ".ACTION_SEND_ABANDONED_RIDER";

    /**
     * Extra key of the formatted message in those broadcasts.
     */
    public static final String EXTRA_MESSAGE = TAG + ".EXTRA_MESSAGE";

    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    private PreferenceUtils pref;

    /**
     * The name given to the IntentService worker thread.
     */
    public GcmMpxNotificationService() {
        super("GcmIntentService");
    }

    /**
     * Returns an empty string rather than null when the intent is null or lacks the extra.
     */
    public static String getMessage(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE)) {
            return intent.getStringExtra(EXTRA_MESSAGE);
        }
        return "";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        pref = new PreferenceUtils(this);

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling
            // Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deletion notices show the bundle's toString text rather than a
                // formatted message.
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                JSONObject objJSON = null;
                // Without a payload key nothing is parsed and the message is only logged.
                if (extras.containsKey("payload")) {
                    try {
                        // Any JSONException raised while parsing from here on jumps to the catch
                        // below, so no notification or broadcast follows it.
                        objJSON = new JSONObject(extras.getString("payload"));
                        if (objJSON.has("aps")) {

                            JSONObject objAps = objJSON.getJSONObject("aps");
                            if (objAps.has("alert")) {

                                // A plain string alert is posted directly and sends no local
                                // broadcast.
                                if (objAps.get("alert") instanceof String) {
                                    sendNotification(objAps.getString("alert"));
                                } else {

                                JSONObject objAlert = objAps.getJSONObject("alert");

                                // A missing loc-key leaves an empty key, which matches none of the
                                // branches below, so nothing is posted.
                                String locKey = "";
                                if (objAlert.has("loc-key")) {
                                    locKey = objAlert.getString("loc-key");
                                }

                                // getJSONArray throws JSONException when loc-args is absent or not
                                // an array, which ends processing in the catch below.
                                JSONArray objLocArgs = objAlert.getJSONArray("loc-args");

                                if (objLocArgs == null) {
                                    return;
                                }

                                // Slots fill in order and any slot with no argument stays empty;
                                // for ["A","B"] locArgs1 is "A", locArgs2 is "B" and the other
                                // four are "".
                                String locArgs1 = "", locArgs2 = "", locArgs3 = "", locArgs4 = "", locArgs5 = "", locArgs6 = "";

                                if (objLocArgs.length() > 0) {
                                    locArgs1 = objLocArgs.getString(0);
                                }
                                if (objLocArgs.length() > 1) {
                                    locArgs2 = objLocArgs.getString(1);
                                }
                                if (objLocArgs.length() > 2) {
                                    locArgs3 = objLocArgs.getString(2);
                                }
                                if (objLocArgs.length() > 3) {
                                    locArgs4 = objLocArgs.getString(3);
                                }
                                if (objLocArgs.length() > 4) {
                                    locArgs5 = objLocArgs.getString(4);
                                }
                                if (objLocArgs.length() > 5) {
                                    // Arguments past the sixth are ignored.
                                    locArgs6 = objLocArgs.getString(5);
                                }

                                String message = null;
                                String action = null;
                                // Each key feeds its own format string a fixed number of
                                // arguments: race_start five, race_end three,
                                // race_progress_outbreak six, race_progress_no_outbreak four,
                                // race_abandoned_rider four. With ["A","B"] and race_end, the
                                // format receives "A", "B", "".
                                if ("race_start".equals(locKey)) {
                                    message = String.format(getString(R.string.gcmMpxRaceStart), locArgs1, locArgs2,
                                            locArgs3, locArgs4, locArgs5);
                                    action = ACTION_SEND_RACE_START;
                                } else if ("race_end".equals(locKey)) {
                                    message = String.format(getString(R.string.gcmMpxRaceEnd), locArgs1, locArgs2,
                                            locArgs3);
                                    action = ACTION_SEND_RACE_END;
                                } else if ("race_progress_outbreak".equals(locKey)) {
                                    message = String.format(getString(R.string.gcmMpxRaceProgressOutbreak), locArgs1,
                                            locArgs2, locArgs3, locArgs4, locArgs5, locArgs6);
                                    action = ACTION_SEND_PROGRESS_OUTBRAKE;
                                } else if ("race_progress_no_outbreak".equals(locKey)) {
                                    message = String.format(getString(R.string.gcmMpxRaceProgressNoOutbreak), locArgs1,
                                            locArgs2, locArgs3, locArgs4);
                                    action = ACTION_SEND_PROGRESS_NO_OUTBRAKE;
                                } else if ("race_abandoned_rider".equals(locKey)) {
                                    message = String.format(getString(R.string.gcmMpxRaceAbandonedRider), locArgs1,
                                            locArgs2, locArgs3, locArgs4);
                                    action = ACTION_SEND_ABANDONED_RIDER;
                                    // TODO specify the riders
                                }

                                // message and action stay null for an unknown key; then no
                                // notification is posted and sendLocalBroadcast sends nothing.
                                if (message != null) {
                                    sendNotification(message);
                                }
                                // The broadcast carries the same text that was just posted, so
                                // open screens can show it without reading the notification.
                                sendLocalBroadcast(action, message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The exception is only printed, so processing still continues to the log
                        // line and the wake lock release.
                        e.printStackTrace();
                    }
                }
                // Logged for every regular message, whether or not it carried a payload.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmMpxBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendLocalBroadcast(String action, String message) {
        // TextUtils.isEmpty covers both null and "", so either one sends nothing.
        if (!TextUtils.isEmpty(action)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action).putExtra(EXTRA_MESSAGE, message));
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg) {
        // Fetched again on each call; the field is only read here.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens MainActivity; request code 0 with no flags gives every notification an
        // equivalent pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // BigTextStyle shows the whole message when expanded, while the content text is the
        // collapsed one-line view; auto-cancel removes the notification when tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
