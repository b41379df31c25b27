package dk.tallazo.cykling.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts reach only receivers in this process that are registered with LocalBroadcastManager.
 */
public class BroadcastNotifier {

    public static final String ACTION_GCM_MPX_NOTIFICATION_UPDATED = "action_gcm_mpx_notification_updated";

    private LocalBroadcastManager mBroadcaster;

    public BroadcastNotifier(Context context) {
        mBroadcaster = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The action is the action argument, not the constant above. Receivers must filter on that
     * action and list the default category, because every intent category must match the filter.
     */
    public void broadcastIntentGcmMpxNotificationUpdated(String action, int raceId, boolean isRegistered) {
        Intent localIntent = new Intent();

        localIntent.setAction(action);

        localIntent.putExtra("raceId", raceId);
        localIntent.putExtra("isRegistered", isRegistered);

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);

        mBroadcaster.sendBroadcast(localIntent);
    }
}
