/*
 * Registers the device for Google Cloud Messaging on a worker thread when no valid registration is
 * stored, then reports the id to the MPX server and stores it. Each incoming intent creates a
 * GCMHelper and checks the stored registration. If needed, registerInGcm obtains the blocking id
 * and hands it to onRegistered. onRegistered uses the gcmHelper set by onHandleIntent, so it must
 * run after that method has started.
 */
package dk.tallazo.android.mpxlib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import dk.tallazo.android.mpxlib.R;
import dk.tallazo.android.mpxlib.TinyMPXClient;
import dk.tallazo.android.mpxlib.io.Executor;

import java.io.IOException;

public class GCMRegistrationService  extends IntentService {

    private final String TAG = GCMRegistrationService.class.getSimpleName();
    protected GoogleCloudMessaging gcm;
    protected GCMHelper gcmHelper;

    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Registration blocks on the network here, on the IntentService worker thread, so the
        // service stops only after it is done.
        gcmHelper = new GCMHelper(this);

        // The sender id comes from a string resource; when a valid registration already exists, no
        // network call is made.
        if (!gcmHelper.hasValidGcmRegistration()) {
            Log.i(TAG, "Registering in GCM");
            registerInGcm(getString(R.string.mpx_gcm_sender_id));
        } else {
            Log.i(TAG, "Already registered. Bye");
        }

    }

    public void registerInGcm(final String senderId) {

        Log.i(TAG, "GCM registerInBackground");

        try {
            // The GoogleCloudMessaging handle is fetched once and kept in the field for later
            // intents handled by this service instance.
            if(gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(this);
            }
            Log.i(TAG, "GCM registerInBackground to " + senderId);
            // register blocks until it has an id or throws IOException; on failure only the log
            // below runs and onRegistered is skipped.
            String gcmRegistrationId = gcm.register(senderId);

            Log.i(TAG, "GCM registerInBackground got reg id: " + gcmRegistrationId);
            onRegistered(gcmRegistrationId);

        } catch (IOException ex) {
            Log.e(TAG, "GCM registerInBackground failed", ex);
        }
    }

    public void onRegistered(final String registrationId) {

        Log.i(TAG, "register pls: " + registrationId);

        // The id is stored only once the server has it; on NetworkExecuteException it stays
        // unstored, so the next start registers again.
        TinyMPXClient mpxClient = new TinyMPXClient(this.getApplicationContext());
        try {
            mpxClient.initDeviceApp(registrationId);
            gcmHelper.storeRegistrationId(registrationId);
        } catch (Executor.NetworkExecuteException e) {
            e.printStackTrace();
        }

    }

}
