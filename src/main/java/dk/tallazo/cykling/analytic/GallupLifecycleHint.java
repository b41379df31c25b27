/*
 * Turns activity lifecycle callbacks into app-level started, foreground, background and closed
 * reports sent through Stats. A static counter of resumed activities tracks whether any screen is
 * showing, and mCurrentState remembers the last reported state, so foreground is reported only
 * after a background. Background is reported after a 1000 ms delay that any later create, start or
 * resume cancels, so moving between activities doesn't look like leaving the app. init must run
 * before the first callback, since every callback uses the handler it stores.
 */
package dk.tallazo.cykling.analytic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import dk.tallazo.cykling.util.CompositeActivityLifecycleCallbacks;

public class GallupLifecycleHint implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = GallupLifecycleHint.class.getSimpleName();
    private static GallupLifecycleHint instance;
    private static int mActivityCount = 0;
    private static String mCurrentState;
    private static Handler mHandler;

    // Reports background only if no activity was resumed within the delay
    private Runnable goToBackground = new Runnable() {
        @Override
        public void run() {
            if (mActivityCount == 0) {
                Stats.logGallupLifecycleEvent(GallupHelper.STATE_BACKGROUND);
                mCurrentState = GallupHelper.STATE_BACKGROUND;
            }
        }
    };

    /**
     * Only the first call registers and stores the handler; later calls change nothing, even when
     * they pass a different handler.
     */
    public static void init(Context context, Handler handler, CompositeActivityLifecycleCallbacks callbacks) {
        if (instance == null) {
            Stats.init(context);
            instance = new GallupLifecycleHint();
            callbacks.add(instance);
            mHandler = handler;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mHandler.removeCallbacks(goToBackground);
        if (mActivityCount == 0 && mCurrentState == null) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_STARTED);
            mCurrentState = GallupHelper.STATE_STARTED;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mHandler.removeCallbacks(goToBackground);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mHandler.removeCallbacks(goToBackground);
        if (mActivityCount == 0 && mCurrentState.equals(GallupHelper.STATE_BACKGROUND)) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_FOREGROUND);
            mCurrentState = GallupHelper.STATE_FOREGROUND;
        }

        mActivityCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mActivityCount--;
        // Example: when A opens B, A's pause drops the count to 0 and queues the post, then B's
        // create cancels it and B's resume raises the count to 1, so no report is sent.
        mHandler.postDelayed(goToBackground, 1000);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mActivityCount == 0) {
            Stats.logGallupLifecycleEvent(GallupHelper.STATE_CLOSED);
            mCurrentState = GallupHelper.STATE_CLOSED;
        }
    }
}
