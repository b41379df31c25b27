/*
 * Shows a stage while it is live. The factory stores the ids, onCreate logs the live-view
 * analytics event, and onInitialize sets the live standing title and adds two pages in a fixed
 * order.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class LiveStageDetailListFragment extends StageDetailListFragment {

    public static LiveStageDetailListFragment newInstance(int competitionId, int stageId, int phaseId) {
        LiveStageDetailListFragment fragment = new LiveStageDetailListFragment();
        fragment.setArguments(withArgs(competitionId, stageId, phaseId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("show stage - LIVE VIEW");
    }

    @Override
    protected void onInitialize(Initialization initialization) {
        initialization.setTitle(getString(R.string.live_standing));
        // The peloton page with the REGULAR live type is added first, then the live results list,
        // and both use the same race id and stage id.
        initialization.add(StagePelotonFragment.newInstance(getRaceId(), getStageId(), StagePelotonFragment.LiveType.REGULAR));
        initialization.add(LiveStageResultsFragment.newInstance(getRaceId(), getStageId()));
    }

}
