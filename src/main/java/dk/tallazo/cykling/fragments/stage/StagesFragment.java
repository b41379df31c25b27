/*
 * Shows the stages of one race as a list and hands a tapped stage on to the parent flow. The race
 * id travels in the fragment arguments built by createInstance. onCreateView reads it, loads the
 * race and its stages from the database, titles the action bar with the race name, binds the list
 * and preselects the first row. A click builds a bundle of the stage's competition and phase ids
 * for the parent fragment, but only when that parent implements MDFlowCallbacks; otherwise clicks
 * do nothing.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.StagesListAdapter;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.util.ListViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stages of a race.
 */
public class StagesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String KEY_COMPETITION_ID = "KEY_COMPETITION_ID";
    private int competitionID;
    private Race race;
    private StagesListAdapter adapter;
    /**
     * The adapter is given this same list, so a clicked row position indexes straight into it.
     */
    private List<Stage> stages = new ArrayList<Stage>();
    private MDFlowCallbacks mCallbacks;

    public static StagesFragment createInstance(int competitionID) {
        StagesFragment instance = new StagesFragment();
        instance.setArguments(createBundle(competitionID));
        return instance;
    }

    /**
     * Public so callers can build the same arguments without creating the fragment.
     */
    public static Bundle createBundle(int competitionID) {
        Bundle args = new Bundle();
        args.putInt(KEY_COMPETITION_ID, competitionID);
        return args;
    }

    /**
     * Android re-creates fragments through this no-argument constructor, so the race id has to
     * come from the arguments.
     */
    public StagesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stages, container, false);

        if (getChildFragmentManager() != null && getParentFragment() instanceof MDFlowCallbacks) {
            mCallbacks = ((MDFlowCallbacks) getParentFragment());
        }

        // A missing argument reads as 0, so it and any non-positive id skip loading, which leaves
        // the list empty and the empty view showing.
        if (getArguments() != null && (competitionID = getArguments().getInt(KEY_COMPETITION_ID)) > 0) {
            DBHandler db = new DBHandler(getActivity());
            db.open();
            race = db.getRaceByRaceID(competitionID);
            // Clearing first stops a second view creation on the same fragment from listing the
            // stages twice.
            stages.clear();
            stages.addAll(db.getAllStagesForRace(competitionID));
            db.close();
        }

        // Without a race the title is left as it is.
        if (race != null) {
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(String.format(getString(R.string.stage_title_format), race.getCompetitionName()));
        }
        ListView lv = (ListView) rootView.findViewById(R.id.stagesList);

        lv.setEmptyView(rootView.findViewById(R.id.empty_list_view));
        adapter = new StagesListAdapter(getActivity(), stages);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Row 0 exists only when at least one stage was loaded.
        if (!stages.isEmpty()) {
            ListViewHelper.selectListitem(lv,0);
        }

        return rootView;

    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallbacks != null) {
            Stage selectedStage = stages.get(position);
            BundleBuilder builder = BundleBuilder.getInstance();
            builder.setCompetitionId(selectedStage.getCompetitionID())
                    .setPhaseId(selectedStage.getPhaseID());
            mCallbacks.onItemSelected(builder.build());
        }

    }


}
