package dk.tallazo.cykling.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Per-race settings kept in the default SharedPreferences.
 */
public class PreferenceUtils {

    private static final String KEY_GCM_MPX_NOTIFICATIONS_ON = "gcm_mpx_notifications_on_";

    private final SharedPreferences mPreferences;

    public PreferenceUtils(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Whether race alerts are registered for the race; false until set.
     */
    public boolean isGcmMpxNotificationsOn(int raceId) {
        return mPreferences.getBoolean(KEY_GCM_MPX_NOTIFICATIONS_ON + raceId, false);
    }

    public void setGcmMpxNotificationsOn(int raceId, boolean on) {
        mPreferences.edit().putBoolean(KEY_GCM_MPX_NOTIFICATIONS_ON + raceId, on).apply();
    }
}
