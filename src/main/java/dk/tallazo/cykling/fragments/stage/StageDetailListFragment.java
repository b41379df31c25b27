/*
 * Abstract base fragment for one stage's detail screen. It reads race, stage and phase ids from
 * its arguments, builds a REST client and registers a local broadcast receiver for
 * notification-registration updates. Once the view exists it wires an optional map button and ad,
 * asks the API for the stage's broadcast info to show or hide the live blog and stage description
 * buttons, and then passes subclasses an Initialization helper for adding child fragments and
 * setting the title. The options menu holds a per-race alert toggle: its icon follows the stored
 * preference, tapping it starts a registration or unregistration service, and the receiver
 * refreshes the menu when an update broadcast arrives.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MapActivity;
import dk.tallazo.cykling.activities.WebViewActivity;
import dk.tallazo.cykling.gcm.GcmMpxRegistrationService;
import dk.tallazo.cykling.gcm.GcmMpxUnRegistrationService;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.util.BroadcastNotifier;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.PreferenceUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Subclasses supply their content through onInitialize, which runs at the end of onViewCreated.
 */
public abstract class StageDetailListFragment extends Fragment {
    public static final String TAG = StageDetailListFragment.class.getSimpleName();
    private static final String EXTRA_RACE_ID = TAG + ".EXTRA_RACE_ID";
    private static final String EXTRA_STAGE_ID = TAG + ".EXTRA_STAGE_ID";
    private static final String EXTRA_PHASE_NUMBER = TAG + ".EXTRA_PHASE_NUMBER";
    private RaceApi mNewsApi;
    private int mRaceId;
    private int mStageId;
    private int mPhaseNumber;
    private Button mStageResults;
    private View mLiveBlogLayout;
    private PreferenceUtils pref;
    /**
     * onCreate replaces this instance with the one it registers, so onDestroy unregisters that
     * same object.
     */
    private MpxNotificationsUpdated mpxNotificationsUpdated = new MpxNotificationsUpdated();
    private TextView mTitle;

    /**
     * The keys written here are the ones onCreate reads back.
     */
    public static Bundle withArgs(int raceId, int stageId, int phaseNumber) {
        final Bundle args = new Bundle();
        args.putInt(EXTRA_RACE_ID, raceId);
        args.putInt(EXTRA_STAGE_ID, stageId);
        args.putInt(EXTRA_PHASE_NUMBER, phaseNumber);
        return args;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three ids stay 0, and a race id of 0 keeps the alert item out of
        // the options menu.
        if (getArguments() != null) {
            mRaceId = getArguments().getInt(EXTRA_RACE_ID);
            mStageId = getArguments().getInt(EXTRA_STAGE_ID);
            mPhaseNumber = getArguments().getInt(EXTRA_PHASE_NUMBER);
        }

        // The only user of this client is loadTvData.
        final RestAdapter tjekAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("https://api.example/")
                .build();
        mNewsApi = tjekAdapter.create(RaceApi.class);
        pref = new PreferenceUtils(getActivity());
        // Adding the default category lets broadcasts that carry it match, because every category
        // on an intent must also be in the filter.
        final IntentFilter statusIntentFilter = new IntentFilter(BroadcastNotifier.ACTION_GCM_MPX_NOTIFICATION_UPDATED);
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mpxNotificationsUpdated = new MpxNotificationsUpdated(),
                statusIntentFilter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_race_detail_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLiveBlogLayout = view.findViewById(R.id.btnLiveBlog);
        mTitle = (TextView) view.findViewById(R.id.title);
        final Button stageOnMap = (Button) view.findViewById(R.id.btnStageOnMap);
        // Layouts without a map button skip this wiring.
        if (stageOnMap != null) {
            stageOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(MapActivity.getNewIntent(getActivity(), mRaceId, mStageId, mPhaseNumber, 0));
                }
            });
            stageOnMap.setVisibility(View.VISIBLE);
        }
        // The ad view is optional too; when present it is cast to PublisherAdView and asked to
        // load a fresh request.
        final View ad = view.findViewById(R.id.live_list_ad);
        if (ad != null) {
            ((PublisherAdView) ad).loadAd(new PublisherAdRequest.Builder().build());
        }
        mStageResults = (Button) view.findViewById(R.id.btnStageResults);
        // The broadcast-info request is asynchronous, so its result can arrive after onInitialize
        // has already run.
        loadTvData();
        onInitialize(new Initialization());
    }

    protected int getRaceId() {
        return mRaceId;
    }

    protected int getStageId() {
        return mStageId;
    }

    protected int getPhaseNumber() {
        return mPhaseNumber;
    }

    private void loadTvData() {
        // The query is a fixed prefix plus the stage id; stage 42, for example, sends
        // "tjek_cycling_tv2.phaseId:42".
        mNewsApi.getTv2BroadcastInfo("tjek_cycling_tv2.phaseId:" + mStageId, new Callback<RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>>>() {
            @Override
            public void success(final RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>> res, final Response response) {
                // The isAdded check keeps the callback from touching views or the activity once
                // the fragment is detached; an empty ad list leaves both buttons as the layout set
                // them.
                if (isAdded() && res != null && !res.response.ads.isEmpty()) {
                    try {
                        // Only the first ad entry is read.
                        final RaceApi.TV2CyclingInfo info = res.response.ads.get(0).fields;
                        if (mLiveBlogLayout != null) {
                            // A null or empty URL hides the button; otherwise the click opens that
                            // URL in WebViewActivity and logs an analytics event.
                            mLiveBlogLayout.setVisibility(TextUtils.isEmpty(info.liveBlogUrl) ? View.GONE : View.VISIBLE);
                            mLiveBlogLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    getActivity().startActivity(WebViewActivity.newIntentToStart(getActivity(), info.liveBlogUrl));
                                    AnalyticLogEvents.getInstance().logEvent("Show live blog");
                                }
                            });
                        }
                        if (mStageResults != null) {
                            mStageResults.setVisibility(TextUtils.isEmpty(info.stageDescriptionUrl) ? View.GONE : View.VISIBLE);
                            mStageResults.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    getActivity().startActivity(WebViewActivity.newIntentToStart(getActivity(), info.stageDescriptionUrl));
                                    AnalyticLogEvents.getInstance().logEvent("Show stage description");
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while applying the fields is logged and the remaining
                        // button setup is skipped.
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }

            // On failure nothing changes and the buttons keep their layout visibility.
            @Override
            public void failure(final RetrofitError error) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mpxNotificationsUpdated);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With no race id there is nothing to subscribe to, so no alert item is shown.
        if (menu != null && getRaceId() != 0) {
            MenuItem item = menu.findItem(R.id.gcmNotifications);
            // The menu resource is inflated only when the item is missing, so repeated prepare
            // calls do not add duplicates.
            if (item == null) {
                getActivity().getMenuInflater().inflate(R.menu.sign_gcm, menu);
                item = menu.findItem(R.id.gcmNotifications);
            }
            // The icon shows the stored on/off state for this race.
            item.setIcon(pref.isGcmMpxNotificationsOn(getRaceId()) ? R.drawable.ic_alert_detail_on : R.drawable.ic_alert_detail_default);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean consumed;
        switch (item.getItemId()) {
            case R.id.gcmNotifications:
                // The choice follows the stored preference rather than the icon, and the service
                // gets the race id as an extra.
                if (pref.isGcmMpxNotificationsOn(getRaceId())) {
                    getActivity().startService(new Intent(getActivity(), GcmMpxUnRegistrationService.class)
                            .putExtra("raceId", getRaceId()));
                } else {
                    getActivity().startService(new Intent(getActivity(), GcmMpxRegistrationService.class)
                            .putExtra("raceId", getRaceId()));
                }
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    /**
     * Called after mTitle and the buttons are looked up, so the Initialization methods can use the
     * views.
     */
    protected abstract void onInitialize(final Initialization initialization);

    /**
     * Reacts to the registration services' broadcast for this race by refreshing the menu icon
     * and, when isRegistered is present, showing an on/off toast.
     */
    private class MpxNotificationsUpdated extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A broadcast for another race leaves this fragment alone.
                    if (bundle.containsKey("raceId") && bundle.getInt("raceId") != getRaceId()) {
                        return;
                    }
                    // Broadcasts with no raceId key reach this point as well; invalidating the
                    // menu makes onPrepareOptionsMenu reread the preference and reset the icon.
                    getActivity().supportInvalidateOptionsMenu();
                    if (bundle.containsKey("isRegistered")) {
                        // The toast appears only when the broadcast states the new registration
                        // state.
                        Toast.makeText(getActivity(), bundle.getBoolean("isRegistered")
                                ? R.string.toast_stage_alerts_on
                                : R.string.toast_stage_alerts_off, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    protected class Initialization {
        /**
         * The simple class name is used as the tag, so a child of the same class already in the
         * manager, for example one restored after recreation, is not added a second time.
         */
        protected void add(final Fragment f) {
            final String name = f.getClass().getSimpleName();
            if (getChildFragmentManager().findFragmentByTag(name) == null) {
                getChildFragmentManager().beginTransaction().add(R.id.container, f, name).commit();
            }
        }

        protected void setTitle(final String title) {
            mTitle.setText(title);
            // A null or empty title hides the title view instead of showing a blank line.
            mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }
}
