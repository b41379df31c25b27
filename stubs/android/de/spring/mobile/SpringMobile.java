// Stand-in for the SpringMobile (audience measurement) tracker: logs the actions it is given while
// tracking is on and sends nothing.
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {

    private static final String TAG = "SpringMobile";

    private final String mSite;
    private final String mApplication;
    private boolean mDebug;
    private boolean mTracking = true;

    public SpringMobile(String site, String application, Context context) {
        mSite = site;
        mApplication = application;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setTracking(boolean tracking) {
        mTracking = tracking;
    }

    public void commit(Map<String, Object> values) {
        if (mTracking) {
            Log.d(TAG, mSite + "/" + mApplication + " " + values);
        }
    }
}
