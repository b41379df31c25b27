/*
 * Shows the riders of one race in a list under an ad header, loads them in the background, and
 * opens a rider's details when one is picked. onCreate restores the race id and the first-opening
 * flag, binds the parent fragment as the selection target, and builds the adapter over the shared
 * riders list. onViewCreated wires the list, header and adapter, then starts the loader.
 * onLoadFinished refills that list and, on the first opening where the boolean resource allows it,
 * opens the first rider automatically. The flag is written in onSaveInstanceState so the automatic
 * open does not repeat after the fragment is recreated.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.collect.Lists;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.RidersListAdapter;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.loaders.StandingRidersLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.model.Rider;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.Callback;

import java.util.List;

public class StandingRidersFragment extends MDFlowChildFragment implements LoaderManager.LoaderCallbacks<List<Rider>>,
        AdapterView.OnItemClickListener {

    /**
     * Saved-state key for mIsFirstOpening; arguments never carry it, so a fresh instance reads the
     * default of true.
     */
    private static final String KEY_IS_FIRST_OPENING = "KEY_IS_FIRST_OPENING";
    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private RidersListAdapter mAdapter;

    /**
     * Passed to the adapter in onCreate and refilled in place rather than reassigned, with
     * notifyDataSetChanged after each refill.
     */
    private final List<Rider> riders = Lists.newArrayList();
    private ListView mListView;

    /**
     * True until a rider has been opened, either automatically or by a tap, because openRider
     * clears it as well.
     */
    private boolean mIsFirstOpening;
    /**
     * At most one of these two targets is set, chosen from the parent fragment in onCreate; if
     * neither is set, openRider falls back to a profile dialog.
     */
    private MDFlowCallbacks mMDCallbacks;
    private Callback<Bundle> mCommonCallbacks;
    /**
     * Race id from KEY_RACE_ID, handed to StandingRidersLoader; it is 0 when no bundle supplies
     * it.
     */
    private int mCompetitionId;

    public StandingRidersFragment() {
    }

    /**
     * Puts the race id in the arguments, so it is still there when the system recreates the
     * fragment.
     */
    public static StandingRidersFragment createInstance(int raceId) {
        StandingRidersFragment fragment = new StandingRidersFragment();
        fragment.setArguments(createBundle(raceId));
        return fragment;
    }

    public static Bundle createBundle(int raceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, raceId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("Show UCI Riders list");
        Bundle initial;
        // Saved state takes precedence because it holds both the race id and the flag, while
        // arguments hold only the race id.
        if (savedInstanceState != null) {
            initial = savedInstanceState;
        } else if (getArguments() != null) {
            initial = getArguments();
        } else {
            initial = new Bundle();
        }
        mCompetitionId = initial.getInt(KEY_RACE_ID);
        mIsFirstOpening = initial.getBoolean(KEY_IS_FIRST_OPENING, true);
        // MDFlowCallbacks is checked first, so a parent implementing both interfaces receives only
        // onItemSelected.
        if (getParentFragment() != null && getParentFragment() instanceof MDFlowCallbacks) {
            mMDCallbacks = (MDFlowCallbacks) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment() instanceof Callback) {
            mCommonCallbacks = ((Callback<Bundle>) getParentFragment());
        }

        // Built here, before any view exists, so the same adapter and list are reused if the view
        // is destroyed and recreated.
        mAdapter = new RidersListAdapter(getActivity(), riders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_riders, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.ridersList);
        mListView.setOnItemClickListener(this);

        // Passing the list as parent with false gives the header layout params without attaching
        // it; addHeaderView then puts it at list position 0, so every rider sits one position
        // later.
        View header = getActivity().getLayoutInflater().inflate(R.layout.view_riders_top_ad, mListView, false);
        PublisherAdView adView = (PublisherAdView) header.findViewById(R.id.float_ad);

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        adView.loadAd(request);
        // The header is added before setAdapter, an order older Android versions require.
        mListView.addHeaderView(header);

        mListView.setEmptyView(view.findViewById(R.id.empty_list_view));
        mListView.setAdapter(mAdapter);
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.retired);
        }
        // This uses the fragment's own loader manager with id 0, so this fragment's loader already
        // running under that id is reconnected rather than recreated.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.standing_riders);
    }

    @Override
    public Loader<List<Rider>> onCreateLoader(int id, Bundle args) {
        return new StandingRidersLoader(getActivity(), mCompetitionId);
    }

    @Override
    public void onLoadFinished(Loader<List<Rider>> loader, List<Rider> data) {
        // A null result leaves the previous riders on screen.
        if (data == null) {
            return;
        }
        if (isDetached()) {
            return;
        }

        riders.clear();
        riders.addAll(data);
        mAdapter.notifyDataSetChanged();

        boolean isPortraitDetailOpeningAllowed;
        // getResources throws IllegalStateException when the fragment is not attached to an
        // activity; the list is already refreshed, so only the automatic open is skipped.
        try {
            isPortraitDetailOpeningAllowed = getResources().getBoolean(R.bool.isPortraitDetailOpeningAllowed);
        } catch (IllegalStateException e) {
            return;
        }

        // Example: after a rotation with the flag saved as false, a reload refreshes the list but
        // opens nothing.
        if (mIsFirstOpening && isPortraitDetailOpeningAllowed && !riders.isEmpty()) {
            openRider(findFirstRiderPosition());
            mIsFirstOpening = false;
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Rider>> loader) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_FIRST_OPENING, mIsFirstOpening);
        outState.putInt(KEY_RACE_ID, mCompetitionId);
    }

    private void openRider(int position) {
        // The position counts the header row; the header's item is not a Rider, so tapping it does
        // nothing and leaves the flag and checked state unchanged.
        Rider item = (Rider) mListView.getAdapter().getItem(position);
        if (item != null) {
            mIsFirstOpening = false;
            BundleBuilder builder = BundleBuilder.getInstance();
            // The ids are narrowed to int for the bundle; the dialog path below passes the person
            // id without that cast.
            builder.setRacerId((int) item.getPersonID());
            builder.setTeamId((int) item.getTeamID());
            if (mMDCallbacks != null) {
                mMDCallbacks.onItemSelected(builder.build());
            } else if (mCommonCallbacks != null) {
                mCommonCallbacks.onCallback(builder.build());
            } else {
                RiderProfileFragment.createInstance(item.getPersonID(),
                        (int) item.getTeamID()).show(getFragmentManager(), RiderProfileFragment.class.getSimpleName());
            }
            // Marks the opened row as checked so the list shows which rider is selected.
            mListView.setItemChecked(position, true);
        }
    }

    /**
     * Scans the list's adapter, header included, for the first Rider item; with one header and
     * riders [A, B] it returns 1. It throws if none is found, so callers check that riders is not
     * empty first.
     */
    private int findFirstRiderPosition() {
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            Object o = mListView.getAdapter().getItem(i);
            if (o != null && o instanceof Rider) {
                return i;
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openRider(position);
    }
}
