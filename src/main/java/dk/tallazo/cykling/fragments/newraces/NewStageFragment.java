/*
 * Shows one stage of a race: a StageStatusFragment always sits in the upper container, and once
 * the stage loads, a detail list suited to its state fills the lower one. The race and stage ids
 * come from the arguments; the loader is started in onActivityCreated, and onLoadFinished sets the
 * action bar title and picks the list fragment. That choice depends on whether the stage is live,
 * coming or finished, and for live and finished stages also on whether it is a time trial.
 * addFragmentIfNeeded adds a child only when no child with that tag exists, so repeated load
 * results and recreation do not stack duplicates.
 */
package dk.tallazo.cykling.fragments.newraces;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.stage.AfterLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.AfterTrialLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.LiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.PreLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.TrialLiveStageDetailsListFragment;
import dk.tallazo.cykling.loaders.StageLoader;
import dk.tallazo.cykling.model.Stage;

public class NewStageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stage> {

    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private static final String KEY_STAGE_ID = "KEY_STAGE_ID";
    private int mRaceId;
    private int mStageId;

    public NewStageFragment() {
    }

    public static Fragment newInstance(int competitionId, int phaseId) {
        Fragment result = new NewStageFragment();
        result.setArguments(withArgs(competitionId, phaseId));
        return result;
    }

    public static Bundle withArgs(int competitionId, int phaseId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, competitionId);
        bundle.putInt(KEY_STAGE_ID, phaseId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay 0 and are passed to the child fragments and the loader
        // as 0.
        if (getArguments() != null) {
            mRaceId = getArguments().getInt(KEY_RACE_ID);
            mStageId = getArguments().getInt(KEY_STAGE_ID);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the status child has already been queued before the first
        // load result arrives.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_stage, container, false);
        // After recreation the child fragment manager has already restored the status fragment
        // under this tag, so no second copy is added.
        addFragmentIfNeeded(R.id.new_live_container, StageStatusFragment.createInstance(mRaceId, mStageId), StageStatusFragment.class.getSimpleName());
        return rootView;
    }

    /**
     * Replaces only when no fragment with this tag exists. Because each list type has its own tag,
     * a stage that changes from coming to live on a later load swaps the pre-live list for the
     * live one.
     */
    private void addFragmentIfNeeded(int containerId, Fragment fragment, String tag) {
        Fragment live = getChildFragmentManager().findFragmentByTag(tag);
        if (live == null) {
            getChildFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
        }
    }

    @Override
    public Loader<Stage> onCreateLoader(int id, Bundle args) {
        return new StageLoader(getActivity(), mRaceId, mStageId);
    }

    @Override
    public void onLoadFinished(Loader<Stage> loader, Stage data) {
        if (data != null && isAdded()) {

            final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                // The title is built as competition name, a colon, then the phase.
                actionBar.setTitle(data.getRace().getCompetitionName() + ": " + data.getPhase());
            }

            // The three state checks are independent; if several were true in one result, each
            // would commit its replace and the last committed (finished after coming after live)
            // would end up in the container.
            if (data.isLive()) {
                if (data.isTimeTrial()) {
                    addFragmentIfNeeded(R.id.new_live_list, TrialLiveStageDetailsListFragment.newInstance(mRaceId, mStageId, data.getPhaseNumber()), TrialLiveStageDetailsListFragment.TAG);
                } else {
                    addFragmentIfNeeded(R.id.new_live_list, LiveStageDetailListFragment.newInstance(mRaceId, mStageId, data.getPhaseNumber()), LiveStageDetailListFragment.TAG);
                }
            }
            if (data.isComing()) {
                // The pre-live list also gets the start time with its time-zone offset applied.
                addFragmentIfNeeded(R.id.new_live_list, PreLiveStageDetailListFragment.newInstance(data.getStartTimeWithTimeZoneOffset(), mRaceId, mStageId, data.getPhaseNumber(), false), PreLiveStageDetailListFragment.class.getSimpleName());
            }
            if (data.isFinished()) {
                if (data.isTimeTrial()) {
                    addFragmentIfNeeded(R.id.new_live_list, AfterTrialLiveStageDetailListFragment.newInstance(mRaceId, mStageId, data.getPhaseNumber()), AfterTrialLiveStageDetailListFragment.class.getSimpleName());
                } else {
                    addFragmentIfNeeded(R.id.new_live_list, AfterLiveStageDetailListFragment.newInstance(mRaceId, mStageId, data.getPhaseNumber()), AfterLiveStageDetailListFragment.class.getSimpleName());
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Stage> loader) {

    }
}
