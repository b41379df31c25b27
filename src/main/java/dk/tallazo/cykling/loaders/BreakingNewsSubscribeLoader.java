/*
 * Registers the device for breaking-news pushes off the main thread and reports every expected
 * outcome as an AsyncResult instead of a thrown exception. Each start forces a fresh load.
 * loadInBackground reads the registration token from the application instance and hands it to the
 * notifications helper. The caller then reads either a placeholder success value or the
 * SubscribeException.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.common.base.Preconditions;

import dk.soldaro.android.sportplatform.news.loaders.results.AsyncResult;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.breakingnews.BreakingSportPushNotifications;

/**
 * This loader is used to subscribe (i.e. register) to Breaking News using the GCM registration id.
 */
public class BreakingNewsSubscribeLoader
        extends AsyncTaskLoader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> {

    private final BreakingSportPushNotifications mNotifications;

    public BreakingNewsSubscribeLoader(Context context) {
        super(context);
        mNotifications = BreakingSportPushNotifications.create(Preconditions.checkNotNull(context));
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    public AsyncResult<Object, BreakingSportPushNotifications.SubscribeException> loadInBackground() {
        String gcmToken = Tv2CyclingApplication.getInstance().getGcmRegistrationId();
        // An empty token is reported as a failed subscription, and the helper is never called.
        if (gcmToken.isEmpty()) {
            return new AsyncResult<>(new BreakingSportPushNotifications.SubscribeException("GCM token is empty"));
        }
        try {
            mNotifications.subscribe(gcmToken);
            // The result carries no data; a fresh Object only marks success.
            return new AsyncResult<>(new Object());
        } catch (BreakingSportPushNotifications.SubscribeException e) {
            return new AsyncResult<>(e);
        }
    }
}
