/*
 * Lists every team from the local database under an ad header and opens a team's details when one
 * is tapped. The teams are read synchronously in onCreate, so unlike the rider list there is no
 * loader, and the automatic opening of the first team happens directly in onViewCreated. A
 * selection goes to the parent's MDFlowCallbacks or Callback if present, otherwise to a
 * TeamProfileFragment dialog. Only the first-opening flag is saved across recreation; the teams
 * are read again each time onCreate runs.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.common.collect.Lists;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.adapter.TeamsListAdapter;
import dk.tallazo.cykling.fragments.profile.TeamProfileFragment;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Team;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.Callback;

import java.util.List;

public class StandingTeamsFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = StandingTeamsFragment.class.getSimpleName();
    /**
     * Prefixed with TAG so the key is tied to this class.
     */
    private static final String EXTRA_FIRST_OPEN = TAG + ".EXTRA_FIRST_OPEN";
    private ListView mListView;
    private final List<Team> mTeams = Lists.newArrayList();
    private TeamsListAdapter mAdapter;
    private boolean mIsFirstOpening;
    private MDFlowCallbacks mMDCallbacks;
    private Callback<Bundle> mCommonCallbacks;

    public StandingTeamsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("Show UCI Team list");
        Bundle initial;
        if (savedInstanceState != null) {
            initial = savedInstanceState;
        } else if (getArguments() != null) {
            initial = getArguments();
        } else {
            initial = new Bundle();
        }
        // The flag is the only value read from the bundle; this fragment takes no race id.
        mIsFirstOpening = initial.getBoolean(EXTRA_FIRST_OPEN, true);
        // MDFlowCallbacks wins when the parent implements both interfaces.
        if (getParentFragment() != null && getParentFragment() instanceof MDFlowCallbacks) {
            mMDCallbacks = (MDFlowCallbacks) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment() instanceof Callback) {
            mCommonCallbacks = ((Callback<Bundle>) getParentFragment());
        }

        // The adapter is created before the teams are added; the list view only attaches to it
        // later, in onViewCreated, so no notify call is needed.
        mAdapter = new TeamsListAdapter(getActivity(), mTeams);

        // The database is opened, read and closed on the calling thread; if getAllTeams throws,
        // the error is logged, mTeams stays empty and the empty view is shown.
        DBHandler db = new DBHandler(getActivity());
        db.open();
        try {
            mTeams.addAll(db.getAllTeams());
        } catch (Exception ex) {
            Log.e(MainActivity.TAG, "Error in reading data " + ex);
        }
        db.close();
    }


    private void openTeam(int position) {
        // The position counts the ad header at 0, whose item is not a Team, so tapping the header
        // does nothing.
        Team item = (Team) mListView.getAdapter().getItem(position);
        BundleBuilder builder = BundleBuilder.getInstance();
        if (item != null) {
            builder.setTeamId(item.getTeamID());
            if (mMDCallbacks != null) {
                mMDCallbacks.onItemSelected(builder.build());
            } else if (mCommonCallbacks != null) {
                mCommonCallbacks.onCallback(builder.build());
            } else {
                TeamProfileFragment
                        .createInstance(item.getTeamID())
                        .show(getFragmentManager(), TeamProfileFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teams, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.allTeamsList);

        View header = getActivity().getLayoutInflater().inflate(R.layout.view_teams_top_ad, mListView, false);
        PublisherAdView adView = (PublisherAdView) header.findViewById(R.id.float_ad);

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        adView.loadAd(request);
        mListView.addHeaderView(header);

        mListView.setEmptyView(view.findViewById(R.id.empty_list_view));

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // The data is already loaded at this point, so the first team can be opened as soon as the
        // view exists. Only this automatic open clears the flag; a tap in openTeam does not.
        if (mIsFirstOpening && getResources().getBoolean(R.bool.isPortraitDetailOpeningAllowed) && !mTeams.isEmpty()) {
            openTeam(findFirstTeamPosition());
            mIsFirstOpening = false;
        }
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.hold);
        }
    }

    /**
     * Returns the first position, header included, that holds a Team; with one header and teams
     * [X, Y] that is 1. It throws if none is found, so the call above first checks that mTeams is
     * not empty.
     */
    private int findFirstTeamPosition() {
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            Object o = mListView.getAdapter().getItem(i);
            if (o != null && o instanceof Team) {
                return i;
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        openTeam(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_FIRST_OPEN, mIsFirstOpening);
    }
}
