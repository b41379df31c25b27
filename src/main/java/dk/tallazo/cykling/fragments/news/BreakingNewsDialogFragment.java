/*
 * Shows a dialog with one switch that turns breaking-news push subscription on or off. The switch
 * starts checked when the stored unsubscribe URL is non-empty. Each toggle by the user starts a
 * loader under id 0: a subscribe loader when the switch turns on, an unsubscribe loader when it
 * turns off. When the loader finishes, its callbacks either confirm the new state and log an
 * analytics event, or set the switch back. To change the switch without starting another request,
 * the handlers briefly disable it, because the listener acts only while the switch is enabled.
 */
package dk.tallazo.cykling.fragments.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import dk.soldaro.android.sportplatform.news.loaders.results.AsyncResult;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.breakingnews.BreakingSportPreferences;
import dk.tallazo.cykling.breakingnews.BreakingSportPushNotifications;
import dk.tallazo.cykling.loaders.BreakingNewsSubscribeLoader;
import dk.tallazo.cykling.loaders.BreakingNewsUnsubscribeLoader;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class BreakingNewsDialogFragment extends DialogFragment {

    public static final String TAG = BreakingNewsDialogFragment.class.getSimpleName();

    private Switch mSwitch;

    /**
     * Both callback objects live as long as the fragment and share loader id 0, so the loader
     * manager tracks only one of the two requests at a time.
     */
    private SubscribeCallbacks mSubscribeCallbacks = new SubscribeCallbacks();

    private UnsubscribeCallbacks mUnsubscribeCallbacks = new UnsubscribeCallbacks();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_breaking_news, null);
        mSwitch = (Switch) view.findViewById(R.id.switcher);
        // This is set before the listener is attached, so opening the dialog starts no request. A
        // non-empty unsubscribe URL is read as an existing subscription.
        mSwitch.setChecked(!BreakingSportPreferences.create(getActivity()).getUnsubscribeUrl().isEmpty());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The result handlers change the switch while it is disabled, so their changes are
                // ignored here and start no request.
                if (buttonView.isEnabled()) {
                    // initLoader on an id that already has a loader reuses that loader and only
                    // swaps the callbacks. Destroying it first makes sure a fresh subscribe or
                    // unsubscribe loader is built for this toggle.
                    getLoaderManager().destroyLoader(0);
                    if (isChecked) {
                        getLoaderManager().initLoader(0, null, mSubscribeCallbacks);
                    } else {
                        getLoaderManager().initLoader(0, null, mUnsubscribeCallbacks);
                    }
                }
            }
        });
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * The disable, set, re-enable sequence shows the checked state without firing the listener
     * into a new request.
     */
    private void onSubscribeSucceed() {
        mSwitch.setEnabled(false);
        mSwitch.setChecked(true);
        mSwitch.setEnabled(true);
        AnalyticLogEvents.getInstance().logEvent("Breaking news ON");
    }

    /**
     * After a failed subscribe the switch goes back to off. The disabled switch keeps this from
     * starting an unsubscribe request.
     */
    private void onSubscribeFailed() {
        Toast.makeText(getActivity(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
        mSwitch.setEnabled(false);
        mSwitch.setChecked(false);
        mSwitch.setEnabled(true);
    }

    private void onUnsubscribeSucceed() {
        mSwitch.setEnabled(false);
        mSwitch.setChecked(false);
        mSwitch.setEnabled(true);
        AnalyticLogEvents.getInstance().logEvent("Breaking news OFF");
    }

    /**
     * After a failed unsubscribe the switch goes back to on. Unlike a subscribe failure, no toast
     * is shown here.
     */
    private void onUnsubscribeFailed() {
        mSwitch.setEnabled(false);
        mSwitch.setChecked(true);
        mSwitch.setEnabled(true);
    }

    /**
     * The result holds a throwable on failure. Its Object value is never read.
     */
    private class SubscribeCallbacks implements
        LoaderManager.LoaderCallbacks<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> {
        @Override
        public Loader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> onCreateLoader(int i, Bundle bundle) {
            return new BreakingNewsSubscribeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> asyncResultLoader,
                                   AsyncResult<Object, BreakingSportPushNotifications.SubscribeException> asyncResult) {
            // A non-null throwable marks the request as failed and is logged. Any other result
            // counts as success.
            if (asyncResult.getThrowable() != null) {
                Log.e(TAG, "Error: ", asyncResult.getThrowable());
                onSubscribeFailed();
            } else {
                onSubscribeSucceed();
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> asyncResultLoader) {
        }
    }

    /**
     * Mirrors SubscribeCallbacks for turning the subscription off, using the same loader id 0.
     */
    private class UnsubscribeCallbacks implements
        LoaderManager.LoaderCallbacks<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> {
        @Override
        public Loader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> onCreateLoader(int i, Bundle bundle) {
            return new BreakingNewsUnsubscribeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> asyncResultLoader,
                                   AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException> asyncResult) {
            if (asyncResult.getThrowable() != null) {
                Log.e(TAG, "Error: ", asyncResult.getThrowable());
                onUnsubscribeFailed();
            } else {
                onUnsubscribeSucceed();
            }
        }

        @Override
        public void onLoaderReset(Loader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> asyncResultLoader) {
        }
    }
}
