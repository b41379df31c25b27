/*
 * Fills the upper part of a stage screen with a TV2Fragment player and a StageDetailFragment for
 * the loaded stage. The race and stage ids come from the arguments, and the loader is started in
 * onCreateView. Each non-null load result replaces the detail fragment in its container, tagged by
 * the ids the stage itself reports.
 */
package dk.tallazo.cykling.fragments.newraces;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.stage.StageDetailFragment;
import dk.tallazo.cykling.loaders.StageLoader;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.tv2player.TV2Fragment;

public class StageStatusFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stage> {

    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private static final String KEY_STAGE_ID = "KEY_STAGE_ID";

    private int mRaceId;
    private int mStageId;

    public static StageStatusFragment createInstance(int raceId, int stageId) {
        StageStatusFragment f = new StageStatusFragment();
        f.setArguments(createBundle(raceId, stageId));
        return f;
    }

    public static Bundle createBundle(int raceId, int stageId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, raceId);
        bundle.putInt(KEY_STAGE_ID, stageId);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so instances must come from createInstance
        // or carry createBundle's keys.
        mRaceId = getArguments().getInt(KEY_RACE_ID);
        mStageId = getArguments().getInt(KEY_STAGE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stage_status, container, false);
        // The player is added only on first creation; after recreation the child fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.tv2_container, new TV2Fragment(), TV2Fragment.class.getSimpleName()).commit();
        }
        // The layout resource id serves as the loader id on this fragment's own loader manager.
        // On restore, initLoader hands a loader still running to this new instance.
        getLoaderManager().initLoader(R.layout.fragment_stage_status, null, this);
        return view;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new StageLoader(getActivity(), mRaceId, mStageId);
    }

    @Override
    public void onLoadFinished(Loader<Stage> loader, Stage data) {
        if (data != null && isAdded()) {
            // The tag joins the class name with both ids, so competition 12 and phase 3 give
            // "StageDetailFragment123".
            String tag = StageDetailFragment.class.getSimpleName() + data.getCompetitionID() + data.getPhaseID();
            // Replaced on every result, not only when missing. commitAllowingStateLoss lets this
            // run even if the result arrives after state was saved, at the cost of the change
            // possibly not being restored.
            getChildFragmentManager().beginTransaction().replace(R.id.stage_status_container, StageDetailFragment.createInstance(data.getCompetitionID(), data.getPhaseID()), tag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
