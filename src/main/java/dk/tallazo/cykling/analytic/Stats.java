package dk.tallazo.cykling.analytic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Static facade over GallupHelper. Calls made before init are silently dropped.
 */
public class Stats {
    private static GallupHelper mGallupHelper;

    public static void init(@NonNull Context context) {
        mGallupHelper = GallupHelper.getInstance(context);
    }

    /**
     * To be called in {@link android.app.Activity}'s lifecycle event hooks.
     *
     * @param eventState {@link GallupHelper#STATE_STARTED},
     *                   {@link GallupHelper#STATE_FOREGROUND},
     *                   {@link GallupHelper#STATE_BACKGROUND} or
     *                   {@link GallupHelper#STATE_CLOSED}
     */
    public static void logGallupLifecycleEvent(String eventState) {
        if (mGallupHelper != null) {
            // A switch on String throws NullPointerException for a null eventState.
            switch (eventState) {
                case GallupHelper.STATE_STARTED:
                    mGallupHelper.start();
                    break;

                case GallupHelper.STATE_FOREGROUND:
                    mGallupHelper.foreground();
                    break;

                case GallupHelper.STATE_BACKGROUND:
                    mGallupHelper.background();
                    break;

                case GallupHelper.STATE_CLOSED:
                    mGallupHelper.destroy();
                    break;

                default:
                    // Unknown states are only logged, and nothing is sent to the tracker.
                    Log.e("Gallup", "Could not recognize event state");
                    break;
            }
        }
    }

    /**
     * Sends a custom action to the Gallup tracker.
     *
     * @param eventName action name
     */
    private static void logGallupEvent(@NonNull final String eventName) {
        if (mGallupHelper != null) {
            // The boolean result is discarded, so invalid names only show up in the log.
            mGallupHelper.customAction(eventName);
        }
    }

}
