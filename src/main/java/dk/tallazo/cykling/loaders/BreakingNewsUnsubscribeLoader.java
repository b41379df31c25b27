/*
 * Unregisters the device from breaking-news pushes on a background thread, using the unsubscribe
 * URL kept in preferences. Each start forces a new load. The outcome comes back as an AsyncResult
 * that holds either a placeholder success value or the UnsubscribeException the helper threw.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.common.base.Preconditions;

import dk.soldaro.android.sportplatform.news.loaders.results.AsyncResult;
import dk.tallazo.cykling.breakingnews.BreakingSportPreferences;
import dk.tallazo.cykling.breakingnews.BreakingSportPushNotifications;

/**
 * This loader is used to unsubscribe (i.e. unregister) from Breaking News using the stored unsubscribe url.
 */
public class BreakingNewsUnsubscribeLoader
        extends AsyncTaskLoader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> {

    private final BreakingSportPushNotifications mNotifications;
    private final BreakingSportPreferences mPreferences;

    public BreakingNewsUnsubscribeLoader(Context context) {
        super(context);
        mNotifications = BreakingSportPushNotifications.create(Preconditions.checkNotNull(context));
        mPreferences = BreakingSportPreferences.create(context);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        forceLoad();
    }

    @Override
    public AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException> loadInBackground() {
        try {
            // The URL is read from preferences at load time rather than at construction, so a URL
            // stored after the loader was built is still used.
            mNotifications.unsubscribe(mPreferences.getUnsubscribeUrl());
            // As in the subscribe loader, a bare Object only signals success.
            return new AsyncResult<>(new Object());
        } catch (BreakingSportPushNotifications.UnsubscribeException e) {
            return new AsyncResult<>(e);
        }
    }
}
