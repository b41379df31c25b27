/*
 * Shows a race ranking as two tabs in a FragmentTabHost, backed by the child fragment manager. The
 * first tab is StandingTeamsFragment with no arguments, and the second is StandingRidersFragment
 * with the race id. Selections arrive as bundles through onCallback. They go to the parent's
 * master-detail callbacks when the parent implements them, and otherwise open a team or rider
 * profile dialog. A Flurry session is opened in onStart and ended in onStop.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.fragments.profile.TeamProfileFragment;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.util.Callback;

/**
 * Fragment for viewing running ranking for a single race.
 */
public class StandingFragment extends Fragment implements Callback<Bundle> {

    private MDFlowCallbacks mMDCallbacks;

    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private int mRaceId;
    private FragmentTabHost mTabHost;

    public static StandingFragment createInstance(int raceId) {

        StandingFragment fragment = new StandingFragment();
        fragment.setArguments(createBundle(raceId));
        return fragment;
    }

    public static Bundle createBundle(int raceId) {

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, raceId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mMDCallbacks is set only when the parent fragment implements MDFlowCallbacks, and is
        // otherwise left null.
        if (getParentFragment() != null && getParentFragment() instanceof MDFlowCallbacks) {
                mMDCallbacks = (MDFlowCallbacks) getParentFragment();
            }

        mRaceId = getArguments().getInt(KEY_RACE_ID);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.menu_title_ranklist));
        View view = inflater.inflate(R.layout.fragment_teams_and_riders, container, false);

        mTabHost = (FragmentTabHost) view.findViewById(R.id.standings_tabhost);
        // setup must run before addTab. Because the tab fragments use the child fragment manager,
        // they are nested under this fragment and shown in realtabcontent.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(getString(R.string.hold)), StandingTeamsFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(getString(R.string.retired)), StandingRidersFragment.class, StandingRidersFragment.createBundle(mRaceId));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.setReportLocation(false);
        // Each session started here is ended by the matching onStop.
        FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_apiKey));
        FlurryAgent.onPageView();
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(getActivity());
        super.onStop();
    }

    @Override
    public void onCallback(Bundle bundle) {
        if (mMDCallbacks != null) {
            mMDCallbacks.onItemSelected(bundle);
        } else {
            showAsDialog(bundle);
        }
    }

    private void showAsDialog(Bundle bundle) {
        int teamId = BundleBuilder.getTeamId(bundle);
        // A non-zero team id opens the team profile. Otherwise the rider profile opens with a team
        // id of 0. For example, a bundle with team 0 and racer 7 opens rider 7.
        if (teamId != 0) {
            TeamProfileFragment
                    .createInstance(teamId)
                    .show(getFragmentManager(), TeamProfileFragment.class.getSimpleName());
        } else {
            int riderId = BundleBuilder.getRacerId(bundle);
            RiderProfileFragment
                    .createInstance(riderId, teamId)
                    .show(getFragmentManager(), RiderProfileFragment.class.getSimpleName());
        }
    }
}
