package dk.tallazo.android.mpxlib.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM registration id used for MPX push notifications in its own SharedPreferences file.
 */
public class GCMHelper {

    private static final String PREFS_NAME = "GCMHelper";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private final SharedPreferences preferences;

    public GCMHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A registration is valid when a non-empty id is stored.
     */
    public boolean hasValidGcmRegistration() {
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, "");
        return registrationId != null && registrationId.length() > 0;
    }

    public String getRegistrationId() {
        return preferences.getString(KEY_REGISTRATION_ID, "");
    }

    public void storeRegistrationId(String registrationId) {
        preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
    }
}
