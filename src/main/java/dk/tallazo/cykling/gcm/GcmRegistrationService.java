/*
 * Obtains a GCM registration id for breaking news and saves it on the application object, doing
 * nothing when one is already stored.
 */
package dk.tallazo.cykling.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.Tv2CyclingApplication;

import java.io.IOException;

/**
 * IntentService that registers the application in GCM for breaking news, if no registration id is stored.
 */
public class GcmRegistrationService extends IntentService {

    public static final String TAG = GcmRegistrationService.class.getSimpleName();

    public GcmRegistrationService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        String registrationId = Tv2CyclingApplication.getInstance().getGcmRegistrationId();
        Log.d(TAG, "registrationId present: " + !registrationId.isEmpty());
        // An empty stored id means no registration yet, so once an id is saved later runs skip the
        // network call.
        if (registrationId.isEmpty()) {
            try {
                GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
                // register blocks on the network, which is allowed here because onHandleIntent
                // runs on the service's worker thread.
                registrationId = googleCloudMessaging.register(getString(R.string.breaking_news_sender_id));
                Log.d(TAG, "Application registered in GCM");
                // Saved only after a successful call, so after an IOException nothing is stored
                // and the next start tries again.
                Tv2CyclingApplication.getInstance().saveGcmRegistrationId(registrationId);
            } catch (IOException ex) {
                /*
                 * Error while registering to gcm
                 */
                Log.e(TAG, "GCM registerInBackground failed", ex);
            }
        }
    }

}
