/*
 * Live standings view for a time-trial stage: a stage detail list that logs an analytics event on
 * creation and fills itself with one peloton fragment in TRIAL mode under the live-standing title.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class TrialLiveStageDetailsListFragment extends StageDetailListFragment {
    public static final String TAG = TrialLiveStageDetailsListFragment.class.getSimpleName();

   public static TrialLiveStageDetailsListFragment newInstance(int competitionID, int stageId, int phaseId) {
        TrialLiveStageDetailsListFragment instance = new TrialLiveStageDetailsListFragment();
        instance.setArguments(withArgs(competitionID, stageId, phaseId));
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate also runs when the fragment is re-created after a configuration change, so the
        // event can be logged more than once for the same screen.
        AnalyticLogEvents.getInstance().logEvent("show stage - LIVE VIEW");
    }

	@Override
    protected void onInitialize(Initialization initialization) {
        initialization.setTitle(getString(R.string.live_standing));
        initialization.add(StagePelotonFragment.newInstance(getRaceId(), getStageId(), StagePelotonFragment.LiveType.TRIAL));
	}
}
