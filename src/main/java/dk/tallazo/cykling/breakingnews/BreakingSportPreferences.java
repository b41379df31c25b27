/*
 * Persists a single string, the unsubscribe URL, in a private SharedPreferences file named after
 * the class and opened through the application context. Writes can run on the calling thread or be
 * posted to the main looper. Reads return "" when nothing is stored.
 */
package dk.tallazo.cykling.breakingnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;

public class BreakingSportPreferences {
    public static final String TAG = BreakingSportPreferences.class.getSimpleName();
    private static final String KEY_URL = "KEY_BREAKING_SPORT_UNSUBSCRIBE_URL";
    private final SharedPreferences mSharedPreferences;
    /**
     * Bound to the main looper, so asynchronous saves run on the main thread after the messages
     * already queued there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static BreakingSportPreferences create(Context context) {
        return new BreakingSportPreferences(context);
    }

    /**
     * Using the application context keeps this object from holding an Activity; a null context
     * makes checkNotNull throw NullPointerException.
     */
    private BreakingSportPreferences(Context context) {
        mSharedPreferences = Preconditions.checkNotNull(context)
                .getApplicationContext()
                .getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Until the posted runnable runs, getUnsubscribeUrl still returns the old value.
     */
    public void saveUnsubscribeUrlAsync(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSharedPreferences.edit().putString(KEY_URL, url).commit();
            }
        });
    }

    /**
     * commit writes to disk before returning, so a read right afterwards sees the new value.
     */
    public void saveUnsubscribeUrlSynchronously(String url) {
        mSharedPreferences.edit().putString(KEY_URL, url).commit();
    }

    /**
     * "" means both "never saved" and "cleared after unsubscribing".
     */
    public String getUnsubscribeUrl() {
        return mSharedPreferences.getString(KEY_URL, "");
    }
}
