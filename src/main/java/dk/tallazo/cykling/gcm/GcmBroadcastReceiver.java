/*
 * Hands each received GCM broadcast to the notification service while holding a wake lock.
 */
package dk.tallazo.cykling.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} receives GCM intents and starts
 * {@link GcmNotificationService}
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(), GcmNotificationService.class.getName());
        // The received intent itself is retargeted, so its GCM extras reach the service, which
        // releases the lock through completeWakefulIntent.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
