/*
 * Shows one race, its date, distance and stage count, and its list of stages, all read from the
 * local database. onCreateView finds the views, then takes the competition id from an event bundle
 * if one is present, or else from the arguments. Only a positive id triggers loadCompetitionData.
 * That method fills the views, sets the action bar title, wires the two dialog buttons, and
 * attaches the stage list. Tapping a stage starts StageActivity for it.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.StageActivity;
import dk.tallazo.cykling.adapter.StagesListAdapter;
import dk.tallazo.cykling.fragments.stage.PreLiveStageResultsFragment;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing single race, i.e., list of stages.
 *
 */
public class SingleRaceFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private static final String KEY_RACE_ID = "KEY_RACE_ID";
	private static final String LOG_TAG = SingleRaceFragment.class.getCanonicalName();

	private TextView raceDate;
	private TextView raceDistance;
	private TextView raceStagesCount;
	private TextView raceDetailDistanceLabel;
	private TextView raceDetailStagesLabel;

	private Button mStartingListBtn;
	private Button mOverallStandingsBtn;
	private View mListViewTitle;

	private ListView mListView;
	private Race race;

	/**
	 * Stores the race id under KEY_RACE_ID. onCreateView reads it only when the arguments have no
	 * event bundle.
	 */
	public static SingleRaceFragment createInstance(int id) {
		SingleRaceFragment fragment = new SingleRaceFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RACE_ID, id);
		fragment.setArguments(bundle);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs one analytics event each time the fragment is created.
        AnalyticLogEvents.getInstance().logEvent("show Calender STAGES");
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//findById
		View rootView = inflater.inflate(R.layout.fragment_race, container, false);

		raceDate = (TextView) rootView.findViewById(R.id.raceDetailDate);
		raceDistance = (TextView) rootView.findViewById(R.id.raceDetailDistance);
		raceStagesCount = (TextView) rootView.findViewById(R.id.raceDetailStagesCount);
		raceDetailDistanceLabel = (TextView) rootView.findViewById(R.id.raceDetailDistanceLabel);
		raceDetailStagesLabel = (TextView) rootView.findViewById(R.id.raceDetailStagesLabel);

		mStartingListBtn = (Button) rootView.findViewById(R.id.calendar_starting_list_button);
		mOverallStandingsBtn = (Button) rootView.findViewById(R.id.calendar_overall_standings_button);
		mListViewTitle = rootView.findViewById(R.id.calendar_stages_list_title);
		mListView = (ListView) rootView.findViewById(R.id.calendar_stages_listview);

		// Competition id comes from the event bundle if present, otherwise from the arguments
		int competitionId;
		Bundle bundle = getArguments();
		// An event bundle in the arguments takes priority over KEY_RACE_ID.
		Bundle extraBundle = bundle.getBundle("EXTRA_EVENT_BUNDLE");
		if (extraBundle != null) {
		    competitionId = BundleBuilder.getCompetitionId(extraBundle);
		} else {
			competitionId = bundle.getInt(KEY_RACE_ID);
		}
		// With an id of zero or less, nothing is loaded, the views keep their layout values, and
		// the buttons get no listeners.
		if (competitionId > 0) {
			loadCompetitionData(competitionId);
		}
		return rootView;
	}

	/**
	 * Opens the database, reads the race and its stages, and closes the database after the stages
	 * are copied. The race field is kept for the button listeners.
	 */
	private void loadCompetitionData(int compId) {
		DBHandler db = new DBHandler(getActivity());
		db.open();
		race = db.getRaceByRaceID(compId);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(race.getCompetitionName());

		raceDate.setText(race.getStartDateDisplay() + " - " +	race.getStopDateDisplay());

		String distance = race.getDistance(true);
		// The distance and its label are made visible only when the distance text is not empty.
		if (!distance.isEmpty()) {
			raceDistance.setText(distance);
			raceDistance.setVisibility(View.VISIBLE);
			raceDetailDistanceLabel.setVisibility(View.VISIBLE);
		}

		// The stage count, overall standings button and list title are shown only for races with
		// more than one phase.
		if(race.getPhasesCount() > 1) {
			raceStagesCount.setText(String.valueOf(race.getPhasesCount()));
			raceStagesCount.setVisibility(View.VISIBLE);
			raceDetailStagesLabel.setVisibility(View.VISIBLE);

			mOverallStandingsBtn.setVisibility(View.VISIBLE);
			mListViewTitle.setVisibility(View.VISIBLE);
		}

		addListenerOnButton();

		// The stages are copied into a new list before the database is closed.
		List<Stage> stages = new ArrayList<Stage>(db.getAllStagesForRace(compId));
		db.close();

		StagesListAdapter adapter = new StagesListAdapter(getActivity(), stages);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item at the tapped position is cast to Stage and passed to StageActivity.
		Stage selectedStage = (Stage) mListView.getAdapter().getItem(position);
		StageActivity.start(getActivity(), selectedStage);
	}
	

	/**
	 * Called from loadCompetitionData after race is set. The listeners read race when clicked.
	 */
	public void addListenerOnButton() {
		mStartingListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag joins the ids as text. For example, competition 12 and phase 3 give the
				// tag suffix "123".
				PreLiveStageResultsFragment.newInstance(race.getCompetitionID(), race.getPhaseID(), true)
						.show(getFragmentManager(), PreLiveStageResultsFragment.TAG +
								race.getCompetitionID() +  race.getPhaseID());
			}
		});

		mOverallStandingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RaceStandingsFragment.createInstance(race.getCompetitionID(), race.getPhaseID())
						.show(getFragmentManager(), RaceStandingsFragment.class.getSimpleName() +
								race.getCompetitionID() + race.getPhaseID());
			}
		});
	}
}
