/*
 * Fans out every activity lifecycle event to a list of registered ActivityLifecycleCallbacks, so
 * one object registered with the Application can serve several listeners. Each of the seven event
 * methods loops over the list in the order the callbacks were added and passes its arguments
 * through unchanged. Callbacks can only be added, never removed.
 */
package dk.tallazo.cykling.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CompositeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Registration order is dispatch order; with no removal method, a callback stays registered
     * for this object's whole life.
     */
    private List<Application.ActivityLifecycleCallbacks> mRegisteredCallbacks;

    public CompositeActivityLifecycleCallbacks() {
        mRegisteredCallbacks = new ArrayList<Application.ActivityLifecycleCallbacks>();
    }

    /**
     * Duplicates are not checked, so adding the same callback twice makes it receive each event
     * twice; a null entry would throw NullPointerException at the next event.
     */
    public void add(Application.ActivityLifecycleCallbacks callbacks) {
        mRegisteredCallbacks.add(callbacks);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Adding a callback from inside a callback while this loop runs makes the ArrayList
        // iterator throw ConcurrentModificationException; the same holds for every loop below.
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityCreated(activity, bundle);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivitySaveInstanceState(activity, bundle);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks registeredCallback : mRegisteredCallbacks) {
            registeredCallback.onActivityDestroyed(activity);
        }
    }
}
