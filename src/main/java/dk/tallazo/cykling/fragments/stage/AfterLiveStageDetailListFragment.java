/*
 * Shows the result page of a finished stage. The factory stores competition, stage and phase ids
 * in the arguments, onCreate logs a past-race analytics event, and onInitialize sets the title and
 * adds one standings page.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.RaceStandingsPageFragment;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class AfterLiveStageDetailListFragment extends StageDetailListFragment {

    public static AfterLiveStageDetailListFragment newInstance(int competitionId, int stageId, int phaseId) {
        AfterLiveStageDetailListFragment fragment = new AfterLiveStageDetailListFragment();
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
        // The stage id is passed as both the second and the fourth argument. The constant 9999999
        // is the only value that differs from the trial variant of this fragment.
        initialization.add(RaceStandingsPageFragment.newInstance(getRaceId(), getStageId(), 9999999, getStageId(), true));
    }
}
