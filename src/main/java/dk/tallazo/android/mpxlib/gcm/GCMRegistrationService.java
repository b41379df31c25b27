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

        // onHandleIntent returns as soon as this thread starts, so registration runs on this
        // thread after the IntentService has handled the intent.
        new Thread(){
            public void run(){

                gcmHelper = new GCMHelper(GCMRegistrationService.this);

                // Registers with GCM only when the helper reports no valid registration; otherwise
                // no network call is made.
                if (!gcmHelper.hasValidGcmRegistration()) {
                    Log.i(TAG, "Registering in GCM");
                    registerInGcm(getString(R.string.mpx_gcm_sender_id));
                } else {
                    Log.i(TAG, "Already registered. Bye");
                }

            }
        }.start();

    }

    public void registerInGcm(final String senderId) {

        Log.i(TAG, "GCM registerInBackground");

        try {
            // The GoogleCloudMessaging instance is created lazily and then reused.
            if(gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(this);
            }
            Log.i(TAG, "GCM registerInBackground to " + senderId);
            // This call blocks on the network. On IOException nothing is stored and onRegistered
            // is not called.
            String gcmRegistrationId = gcm.register(senderId);

            Log.i(TAG, "GCM registerInBackground got reg id: " + gcmRegistrationId);
            // The id is stored before the server call, and a server failure in onRegistered is
            // only printed.
            gcmHelper.storeRegistrationId(gcmRegistrationId);

            onRegistered(gcmRegistrationId);

        } catch (IOException ex) {
            Log.e(TAG, "GCM registerInBackground failed", ex);
        }
    }

    public void onRegistered(final String registrationId) {

        Log.i(TAG, "register pls: " + registrationId);

        // NetworkExecuteException is printed and swallowed, and nothing retries the call here.
        TinyMPXClient c = new TinyMPXClient(this.getApplicationContext());
        try {
            c.initDeviceApp(registrationId);
        } catch (Executor.NetworkExecuteException e) {
            e.printStackTrace();
        }

    }

}
