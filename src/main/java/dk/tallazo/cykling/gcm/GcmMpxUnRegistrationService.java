package dk.tallazo.cykling.gcm;

import android.app.IntentService;
import android.content.Intent;

import dk.tallazo.android.mpxlib.TinyMPXClient;
import dk.tallazo.android.mpxlib.io.Executor;
import dk.tallazo.cykling.util.BroadcastNotifier;
import dk.tallazo.cykling.util.PreferenceUtils;

/**
 * IntentService that unsubscribes the device from the TinyMPX notifications of a race.
 */
public class GcmMpxUnRegistrationService extends IntentService {

    public static final String TAG = GcmMpxRegistrationService.class.getSimpleName();

	private BroadcastNotifier notifier;

    private PreferenceUtils pref;

    /**
     * Constructor.
     */
    public GcmMpxUnRegistrationService() {
        super(TAG);
    }

    /**
     * Method invoked when this service is started. It unsubscribes the device from the race
     * notifications in the TinyMPX instance.
     *
     * @param intent
     *            Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        notifier = new BroadcastNotifier(this);

        pref = new PreferenceUtils(this);

        // Stays 0 when no extras are given, and the request then targets the topic ending in 0.
        int raceId = 0;
        if (intent != null && intent.getExtras() != null) {
            raceId = intent.getExtras().getInt("raceId");
        }

        // Finishes, or fails, before the update broadcast is sent, so receivers see the preference
        // as it stands after the attempt.
        onUnRegisterFromNotification(raceId);

        // in any case it may be updated; the broadcast reports whether the alerts are still on:
        notifier.broadcastIntentGcmMpxNotificationUpdated(BroadcastNotifier.ACTION_GCM_MPX_NOTIFICATION_UPDATED, raceId,
                pref.isGcmMpxNotificationsOn(raceId));

    }

    /**
     * Unsubscribes this device from the notifications of the given race.
     *
     * @param raceId
     *            the race id from which the device must be unsubscribed
     */
    public void onUnRegisterFromNotification(int raceId) {

        TinyMPXClient tinyMPXClient = new TinyMPXClient(getApplicationContext());

        try {
            // Topic name built the same way as in GcmMpxRegistrationService, so both address the
            // same subscription.
            tinyMPXClient.setDeviceNotification("infostrada_cycling_" + raceId, false, null);

            // Cleared only when the server call succeeded. A network failure leaves the preference
            // on.
            pref.setGcmMpxNotificationsOn(raceId, false);

        } catch (Executor.NetworkExecuteException e) {
            e.printStackTrace();
        }
    }

}
