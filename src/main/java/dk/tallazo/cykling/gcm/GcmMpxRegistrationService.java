package dk.tallazo.cykling.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.tallazo.android.mpxlib.TinyMPXClient;
import dk.tallazo.android.mpxlib.gcm.GCMHelper;
import dk.tallazo.android.mpxlib.io.Executor;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.BroadcastNotifier;
import dk.tallazo.cykling.util.PreferenceUtils;

import java.io.IOException;

/**
 * IntentService that registers the device in GCM (if needed) and subscribes it to the
 * TinyMPX notifications of a race.
 */
public class GcmMpxRegistrationService extends IntentService {

    public static final String TAG = GcmMpxRegistrationService.class.getSimpleName();

    protected GoogleCloudMessaging gcmTinyMPX;

    protected GCMHelper gcmHelper;

	private BroadcastNotifier notifier;

    private PreferenceUtils pref;

    /**
     * Constructor.
     */
    public GcmMpxRegistrationService() {
        super(TAG);
    }

    /**
     * Method invoked when this service is started. It registers the application in GCM if no valid
     * registration is stored. The gcm sender id is fetched from the string resources.
     *
     * @param intent
     *            Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        notifier = new BroadcastNotifier(this);

		pref = new PreferenceUtils(this);

        // Stays 0 when the intent or its extras are missing. The subscription then targets the
        // topic ending in 0.
        int raceId = 0;
        if (intent != null && intent.getExtras() != null) {
            raceId = intent.getExtras().getInt("raceId");
        }

        gcmHelper = new GCMHelper(this);
        // A device without a valid stored registration registers first; either way the race is
        // subscribed with the registration id.
        if (!gcmHelper.hasValidGcmRegistration()) {
            Log.i(TAG, "Registering in GCM");
            registerInGcm(getString(R.string.mpx_gcm_sender_id), raceId);
        } else {
            Log.i(TAG, "Already registered. Bye");
            onRegisterOnNotification(gcmHelper.getRegistrationId(), raceId);
        }

        // in any case it may be updated; the broadcast reports whether the subscription was made:
        notifier.broadcastIntentGcmMpxNotificationUpdated(BroadcastNotifier.ACTION_GCM_MPX_NOTIFICATION_UPDATED, raceId,
                pref.isGcmMpxNotificationsOn(raceId));

    }

    /**
     * Registers the application in the GCM service, stores the registration id and subscribes the
     * device to the notifications of the given race.
     *
     * @param gcmSenderId
     *            the sender id that must be used in the GCM registration.
     * @param raceId
     *            the race id to which this device must be subscribed
     */
    public void registerInGcm(String gcmSenderId, int raceId) {

        Log.i(TAG, "GCM registerInBackground");

        String gcmRegistrationId;

        try {

            /*
             * Get the google mobile services registration service object:
             */
            if (gcmTinyMPX == null) {
                // Created once and reused by later calls on this service instance.
                gcmTinyMPX = GoogleCloudMessaging.getInstance(this);
            }

            Log.i(TAG, "GCM registerInBackground to " + gcmSenderId);
            // register blocks on the network. That is acceptable here because onHandleIntent runs
            // on the IntentService worker thread.
            gcmRegistrationId = gcmTinyMPX.register(gcmSenderId);
            Log.i(TAG, "GCM registerInBackground got reg id");

            /*
             * Store the related GCM registration id
             */
            gcmHelper.storeRegistrationId(gcmRegistrationId);

            // The id is stored before subscribing, so a failed subscription still leaves a valid
            // registration stored.
            onRegisterOnNotification(gcmRegistrationId, raceId);

        } catch (IOException ex) {
            /*
             * Error while registering to gcm
             */
            Log.e(TAG, "GCM registerInBackground failed", ex);
        }

    }

    /**
     * Registers this device in TinyMPX and subscribes it to the notifications of the given race.
     *
     * @param registrationId
     *            the registration id provided by GCM.
     * @param raceId
     *            the race id to which the device must be subscribed
     */
    public void onRegisterOnNotification(String registrationId, int raceId) {

        /*
         * Call register_device_in_app using TinyMPXClient
         */

        Log.i(TAG, "register pls");
        TinyMPXClient tinyMPXClient = new TinyMPXClient(getApplicationContext());
        try {
			tinyMPXClient.initDeviceApp(registrationId);
            // The topic is a fixed prefix plus the race id; race 42 gives the prefix followed by
            // "42". It must match the name built in GcmMpxUnRegistrationService.
            tinyMPXClient.setDeviceNotification("infostrada_cycling_" + raceId, true, null);

            // Set only after both network calls succeed. On NetworkExecuteException the preference
            // keeps its old value.
            pref.setGcmMpxNotificationsOn(raceId, true);

		} catch (Executor.NetworkExecuteException e) {
            e.printStackTrace();
        }
    }

}
