package dk.tallazo.cykling.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} receives the race alert GCM intents and starts
 * {@link GcmMpxNotificationService}
 */
public class GcmMpxBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(), GcmMpxNotificationService.class.getName());
        // Redirects the same intent to GcmMpxNotificationService and holds a wake lock until that
        // service calls completeWakefulIntent.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
