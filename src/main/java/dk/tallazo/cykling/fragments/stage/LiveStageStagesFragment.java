/*
 * Lists every stage of one competition and opens the chosen stage. onCreate reads the competition
 * id from the arguments, so instances need arguments built by withArgs, as newInstance does.
 * onViewCreated reads the stages synchronously from DBHandler and wraps them in a
 * StagesListAdapter, and a tap starts StageActivity for the stage in that row.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dk.tallazo.cykling.activities.StageActivity;
import dk.tallazo.cykling.adapter.StagesListAdapter;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.util.ArrayList;
import java.util.List;

public class LiveStageStagesFragment extends ListFragment {

    public static final String TAG = LiveStageStagesFragment.class.getSimpleName();

    private static final String EXTRA_COMPETITION_ID = TAG + ".EXTRA_COMPETITION_ID";

    private int mCompetitionId;

    public static LiveStageStagesFragment newInstance(int competitionId) {
        LiveStageStagesFragment fragment = new LiveStageStagesFragment();
        fragment.setArguments(withArgs(competitionId));
        return fragment;
    }

    public static Bundle withArgs(int competitionId) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_COMPETITION_ID, competitionId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If arguments are missing, getArguments returns null and this line throws, so the
        // fragment depends on the factory.
        mCompetitionId = getArguments().getInt(EXTRA_COMPETITION_ID);
        AnalyticLogEvents.getInstance().logEvent("Show list of stages for race");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The platform list_content layout supplies the list and empty views that ListFragment
        // looks up.
        return inflater.inflate(android.R.layout.list_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The database is opened, queried and closed on the calling thread before the adapter is
        // set. The stages are copied into a new list so that the adapter holds its own copy.
        DBHandler dbHandler = new DBHandler(getActivity());
        dbHandler.open();
        List<Stage> stages = new ArrayList<Stage>(dbHandler.getAllStagesForRace(mCompetitionId));
        dbHandler.close();

        StagesListAdapter adapter = new StagesListAdapter(getActivity(), stages);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item is read back from the adapter at the tapped position and cast to Stage.
        Stage selectedStage = (Stage) getListView().getAdapter().getItem(position);
        StageActivity.start(getActivity(), selectedStage);
    }

}
