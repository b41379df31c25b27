// Stand-in for the Flurry analytics agent: logs what it is given and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /**
     * The API key is ignored here; the real agent uses it to identify the app.
     */
    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init");
    }

    public static void setReportLocation(boolean reportLocation) {
        Log.d(TAG, "setReportLocation " + reportLocation);
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent " + eventId + " " + parameters);
    }
}
