/*
 * Shows a stage before it starts, with a countdown page followed by the pre-live results. The
 * factories put the competition, stage and phase ids in the arguments, together with the start
 * time in epoch milliseconds and a showEmpty flag. onCreate copies these into fields and enables
 * the options menu, and onInitialize passes them to the two pages.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;

import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.util.Date;

public class PreLiveStageDetailListFragment extends StageDetailListFragment {

    public static final String TAG = PreLiveStageDetailListFragment.class.getSimpleName();

    private static final String EXTRA_TIME_TO_START = TAG + ".EXTRA_TIME_TO_START";
    private static final String EXTRA_SHOW_EMPTY = TAG + ".EXTRA_SHOW_EMPTY";

    /**
     * The start time is kept in epoch milliseconds, taken from Date.getTime. It stays 0 when no
     * arguments are set.
     */
    private long mTimeToStart;
    /**
     * This defaults to true in three cases: the short factory, the short withArgs, and arguments
     * that lack the key.
     */
    private boolean showEmpty = true;

    public static PreLiveStageDetailListFragment newInstance(Date timeToStart, int competitionId, int stageId,
            int phaseId) {
        return newInstance(timeToStart, competitionId, stageId, phaseId, true);
    }

    public static PreLiveStageDetailListFragment newInstance(Date timeToStart, int competitionId, int stageId,
            int phaseId, boolean showEmpty) {
        PreLiveStageDetailListFragment fragment = new PreLiveStageDetailListFragment();
        fragment.setArguments(withArgs(timeToStart, competitionId, stageId, phaseId, showEmpty));
        return fragment;
    }

    public static Bundle withArgs(Date timeToStart, int competitionId, int stageId, int phaseId) {
        return withArgs(timeToStart, competitionId, stageId, phaseId, true);
    }

    public static Bundle withArgs(Date timeToStart, int competitionId, int stageId, int phaseId, boolean showEmpty) {
        Bundle args = withArgs(competitionId, stageId, phaseId);
        // timeToStart must not be null, because getTime is called on it directly.
        args.putLong(EXTRA_TIME_TO_START, timeToStart.getTime());
        args.putBoolean(EXTRA_SHOW_EMPTY, showEmpty);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("show PRELIVE VIEW");
        if (getArguments() != null) {
            mTimeToStart = getArguments().getLong(EXTRA_TIME_TO_START);
            showEmpty = getArguments().getBoolean(EXTRA_SHOW_EMPTY, true);
        }
        setHasOptionsMenu(true);
    }

    @Override
    protected void onInitialize(Initialization initialization) {
        initialization.add(StageTimerFragment.newInstance(mTimeToStart));
        // The timer comes first, then the results page. The results page gets false and the stored
        // showEmpty flag.
        initialization.add(PreLiveStageResultsFragment.newInstance(getRaceId(), getStageId(), false, showEmpty));
    }

}
