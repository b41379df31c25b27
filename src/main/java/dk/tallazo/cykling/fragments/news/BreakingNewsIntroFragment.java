/*
 * Onboarding screen that lets the user opt into breaking-news pushes and then finish startup with
 * a button. The host activity must implement StartupFinishedListener. This is checked in onAttach,
 * and the listener is called when the start button is pressed. If a push registration id already
 * exists, setting up the view requests a subscription at once. Later toggles of the switch start a
 * subscribe or unsubscribe loader under id 0. Loader results either confirm the switch state and
 * log an analytics event, or revert the switch with a toast. The switch is changed while disabled
 * so the change is not taken as a new user action.
 */
package dk.tallazo.cykling.fragments.news;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import dk.soldaro.android.sportplatform.news.loaders.results.AsyncResult;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.breakingnews.BreakingSportPushNotifications;
import dk.tallazo.cykling.loaders.BreakingNewsSubscribeLoader;
import dk.tallazo.cykling.loaders.BreakingNewsUnsubscribeLoader;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class BreakingNewsIntroFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static final String TAG = BreakingNewsIntroFragment.class.getSimpleName();

    private Button mNext;

    private Switch mSwitch;

    /**
     * Set in onAttach and stays null until then.
     */
    private StartupFinishedListener mListener;

    private SubscribeCallbacks mSubscribeCallbacks = new SubscribeCallbacks();

    private UnsubscribeCallbacks mUnsubscribeCallbacks = new UnsubscribeCallbacks();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_breaking_news, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown as IllegalStateException naming both types, so a host that
            // lacks the interface fails when attached instead of when the button is tapped.
            mListener = (StartupFinishedListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalStateException("Activity " + activity.getClass().getSimpleName() +
                " doesn't implement " + StartupFinishedListener.class.getSimpleName() + " interface!");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNext = (Button) view.findViewById(R.id.start);
        // Both views are looked up with a null check. A layout missing either one simply skips
        // that setup.
        if (mNext != null) {
            mNext.setOnClickListener(this);
        }

        mSwitch = (Switch) view.findViewById(R.id.switcher);
        if (mSwitch != null) {
            // This call runs before the listener is attached and does not move the switch itself.
            // The switch turns on only when the subscribe loader reports success. With an empty
            // registration id, no request is made and the switch keeps its state from the layout.
            if (!Tv2CyclingApplication.getInstance().getGcmRegistrationId().isEmpty()) {
                // Registered for push, so subscribe right away
                onCheckedChanged(mSwitch, true);
            }
            // The listener is attached last, so the programmatic call above is the only subscribe
            // started during view setup.
            mSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the start button is handled. Any other id falls through with no effect.
        switch (view.getId()) {
            case R.id.start:
                mListener.onStartupFinished();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made while the switch is disabled are ignored. The result handlers rely on this
        // to update the switch without starting another request.
        if (buttonView.isEnabled()) {
            // initLoader on an existing id would keep the old loader and could deliver its earlier
            // result to the new callbacks. Destroying it first forces a new loader of the right
            // kind.
            getLoaderManager().destroyLoader(0);
            if (isChecked) {
                getLoaderManager().initLoader(0, null, mSubscribeCallbacks);
            } else {
                getLoaderManager().initLoader(0, null, mUnsubscribeCallbacks);
            }
        }
    }

    /**
     * Confirms the on state through the disable, set, re-enable sequence, then logs the analytics
     * event.
     */
    private void onSubscribeSucceed() {
        mSwitch.setEnabled(false);
        mSwitch.setChecked(true);
        mSwitch.setEnabled(true);
        AnalyticLogEvents.getInstance().logEvent("Breaking news ON");
    }

    /**
     * A failed subscribe leaves the switch off, and the toast points the user to settings to try
     * again.
     */
    private void onSubscribeFailed() {
        Toast.makeText(getActivity(), R.string.toast_breaking_news_try_again_from_settings, Toast.LENGTH_SHORT).show();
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
     * A failed unsubscribe restores the on state and asks the user to try again later.
     */
    private void onUnsubscribeFailed() {
        Toast.makeText(getActivity(), R.string.try_again_later, Toast.LENGTH_SHORT).show();
        mSwitch.setEnabled(false);
        mSwitch.setChecked(true);
        mSwitch.setEnabled(true);
    }

    /**
     * Implemented by the host activity and called each time the start button is pressed.
     */
    public interface StartupFinishedListener {
        public void onStartupFinished();
    }

    private class SubscribeCallbacks implements
        LoaderManager.LoaderCallbacks<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> {
        @Override
        public Loader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> onCreateLoader(int i, Bundle bundle) {
            return new BreakingNewsSubscribeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<Object, BreakingSportPushNotifications.SubscribeException>> asyncResultLoader,
                                   AsyncResult<Object, BreakingSportPushNotifications.SubscribeException> asyncResult) {
            // A non-null throwable is logged and treated as failure. Otherwise the subscription is
            // confirmed.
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

    private class UnsubscribeCallbacks implements
        LoaderManager.LoaderCallbacks<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> {
        @Override
        public Loader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> onCreateLoader(int i, Bundle bundle) {
            return new BreakingNewsUnsubscribeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException>> asyncResultLoader,
                                   AsyncResult<Object, BreakingSportPushNotifications.UnsubscribeException> asyncResult) {
            // Same rule as the subscribe result: a non-null throwable means the switch returns to
            // on.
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
