package dk.tallazo.cykling.analytic;

import android.content.Context;
import android.util.Log;

import de.spring.mobile.SpringMobile;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Process-wide wrapper around one SpringMobile tracker. Every event is committed as a map whose
 * "ac" key holds the action name.
 */
public class GallupHelper {
    // Tracker application name
    public static final String APPLICATION_NAME = "cykel";
    // Site id of the data instance to collect into
    public static final String SITE = "tv2iam";
    // State constants
    public static final String STATE_STARTED = "state_started";
    public static final String STATE_FOREGROUND = "state_foreground";
    public static final String STATE_BACKGROUND = "state_background";
    public static final String STATE_CLOSED = "state_closed";

    private static final String TAG = GallupHelper.class.getSimpleName();
    private static GallupHelper singleton = null;
    /**
     * Set together with singleton, so any instance obtained from getInstance has a non-null
     * tracker.
     */
    private static SpringMobile spring = null;

    private GallupHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker. Only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static synchronized GallupHelper getInstance(Context context) {
        if (singleton == null) {
            singleton = new GallupHelper();
            spring = new SpringMobile(SITE, APPLICATION_NAME, context);
        }

        return singleton;
    }

    /**
     * Sends the predefined "started" action to the TNS Gallup tracker.
     */
    public void start() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking started");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.STARTED");
        spring.commit(map);
    }

    /**
     * Sends the predefined "foreground" action to the TNS Gallup tracker.
     */
    public void foreground() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking resumed");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.FOREGROUND");
        spring.commit(map);
    }

    /**
     * Sends the predefined "background" action to the TNS Gallup tracker.
     */
    public void background() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking paused");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.BACKGROUND");
        spring.commit(map);
    }

    /**
     * Sends the predefined "closed" action to the TNS Gallup tracker.
     */
    public void destroy() {
        if (spring.isDebug()) {
            Log.d(TAG, "Gallup tracking destroyed");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "spring.CLOSED");
        spring.commit(map);
    }

    /**
     * Commits a custom action to the TNS Gallup tracker.
     * Whitespace in the action name is replaced with underscores.
     *
     * @param action Action name
     * @return false if the action name contains invalid characters
     */
    public boolean customAction(String action) {
        boolean success = false;
        // Each run of whitespace becomes a single underscore, so "Stage 1  win" becomes
        // "Stage_1_win". A null action throws NullPointerException.
        action = action.replaceAll("\\s+", "_");

        // The whole name must consist of letters, digits, '.', ',', '_' or '-'. An empty name
        // fails because at least one character is required.
        if (Pattern.matches("([A-Za-z0-9.,_-]+)", action)) {
            if (spring.isDebug()) {
                Log.d(TAG, String.format("Gallup custom action: %s", action));
            }
            Map<String, Object> map = new HashMap<>();
            map.put("ac", action);
            spring.commit(map);
            success = true;
        } else {
            // Invalid names are only logged, and nothing is committed.
            Log.e(TAG, String.format("Invalid TNS Gallup tracking action: %s", action));
        }

        return success;
    }

    /**
     * Turns on and off the debug mode on the tracking
     *
     * @param enableDebug Debug messages are sent to logcat if Debug is set to true
     * @param enableTracking Event tracking is disabled if tracking is set to false
     */
    public void setDebug(boolean enableDebug, boolean enableTracking) {
        spring.setDebug(enableDebug);
        spring.setTracking(enableTracking);
    }
}
