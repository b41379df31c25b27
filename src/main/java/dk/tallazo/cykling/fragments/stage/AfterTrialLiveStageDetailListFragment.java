/*
 * Shows the result page of a finished stage in the same way as the past-race fragment. onCreate
 * logs the same past-race event, and onInitialize adds one standings page under the stage result
 * title.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.RaceStandingsPageFragment;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class AfterTrialLiveStageDetailListFragment extends StageDetailListFragment {

    public static AfterTrialLiveStageDetailListFragment newInstance(int competitionId, int stageId, int phaseId) {
        AfterTrialLiveStageDetailListFragment fragment = new AfterTrialLiveStageDetailListFragment();
        fragment.setArguments(withArgs(competitionId, stageId, phaseId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("Show stage - PAST RACE VIEW");
    }

    @Override
    protected void onInitialize(Initialization initialization) {
        initialization.setTitle(getString(R.string.stage_result));
        // The stage id fills both the second and the fourth argument. The constant 9999992 is the
        // only value that differs from the other past-race fragment.
        initialization.add(RaceStandingsPageFragment.newInstance(getRaceId(), getStageId(), 9999992, getStageId(), true));
    }
}
