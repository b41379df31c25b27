/*
 * Lists the races stored in the local database, grouped into month sections, and hands the chosen
 * race to the parent fragment. onCreate takes the parent as MDFlowCallbacks and reads the
 * competition id and open flag from saved state or arguments. onActivityCreated loads the races
 * and sorts them by local start time, builds the sectioned adapter, scrolls to the selected or
 * nearest unfinished race and may open it at once. Opening a race records its competition id, so
 * onSaveInstanceState keeps the last selection.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.adapter.RaceSectionedListAdapter;
import dk.tallazo.cykling.adapter.RacesListAdapter;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RacesFragment extends Fragment {

    /**
     * Races from the database in start order, cleared and refilled on each onActivityCreated.
     */
    private final List<Race> mRaces = Lists.newArrayList();

    private static final String KEY_OPEN_RACE = "KEY_OPEN_RACE";
    private static final String KEY_COMPETITION_ID = "KEY_COMPETITION_ID";

    private boolean mIsShouldBeOpened;
    private int mCompetitionId;

    private MDFlowCallbacks mCallbacks;
    private ListView mListView;
    
    private RaceSectionedListAdapter sectionedListAdapter;
    private RacesListAdapter listAdapter;
    
    /**
     * Formats a date as its full month name in the default locale, for the section titles.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMMM");

    public static RacesFragment createInstance(int competitionId, boolean open) {
        final RacesFragment result = new RacesFragment();
        result.setArguments(createBundle(competitionId, open));
        return result;
    }

    public static Bundle createBundle(int competitionId, boolean open) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMPETITION_ID, competitionId);
        bundle.putBoolean(KEY_OPEN_RACE, open);
        return bundle;
    }

    public RacesFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the parent fragment does not implement MDFlowCallbacks, this cast throws. With no
        // parent the field is null and opening a race does nothing.
        mCallbacks = (MDFlowCallbacks) getParentFragment();

        final Bundle bundle;
        // Saved state wins over arguments, so after recreation the last opened race and the saved
        // open flag replace the original values.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else if (getArguments() != null) {
            bundle = getArguments();
        } else {
            bundle = new Bundle();
        }

        mCompetitionId = bundle.getInt(KEY_COMPETITION_ID);
        mIsShouldBeOpened = bundle.getBoolean(KEY_OPEN_RACE);
        AnalyticLogEvents.getInstance(getActivity()).logEvent("show Calender - MAIN VIEW");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_races, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.allEventsList);
        mListView.setEmptyView(view.findViewById(R.id.empty_list_view));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this clear, a second call would append every race again.
        mRaces.clear();

        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.races_list));
        }

        final DBHandler db = new DBHandler(getActivity());
        db.open();
        // A read failure is only logged, and the screen continues with whatever mRaces holds,
        // possibly nothing.
        try {
            mRaces.addAll(db.getAllRaces());
        } catch (Exception ex) {
            Log.e(MainActivity.TAG, "Error in reading data " + ex);
        }

        db.close();
        
        // Sorting by ascending start time is what the month grouping and findNearestRace rely on.
        // Because of it, the first race that has not ended is the nearest one.
        Collections.sort(mRaces, new Comparator<Race> () {
			@Override
			public int compare(Race lhs, Race rhs) {
				return lhs.getStartTimeLocal().compareTo(rhs.getStartTimeLocal());
			}
        });
        
        // group the sorted races into one section per month
        listAdapter = new RacesListAdapter(getActivity());
        sectionedListAdapter = new RaceSectionedListAdapter(getActivity(), listAdapter);
        // Consecutive races with the same month number form one section. For example, starts in
        // May, May and June give a May section with two races and a June section with one.
        int currMonth = -1;
        String tempSectionName = "";
        List<Race> tempList = new ArrayList<Race>();
        for(Race race: mRaces) {
        	if (currMonth == -1) {
        		currMonth = race.getStartTimeLocal().getMonth();
        	}
        	if (currMonth == race.getStartTimeLocal().getMonth()) {
        		tempSectionName = sdf.format(race.getStartTimeLocal());
        		tempList.add(race);
        	} else {
        		sectionedListAdapter.addSection(tempSectionName, tempList);
        		currMonth = race.getStartTimeLocal().getMonth();
        		tempSectionName = sdf.format(race.getStartTimeLocal());
        		tempList.clear();
        		tempList.add(race);
        	}
        }
        // The last open group is added after the loop; with no races, no section is added.
        if (!tempList.isEmpty()) {
        	sectionedListAdapter.addSection(tempSectionName, tempList);
        	tempList.clear();
        }
        mListView.setAdapter(sectionedListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// An empty adapter ignores the click; otherwise the item at the clicked position
            	// is opened.
            	int size = sectionedListAdapter.getCount();
            	if (size == 0) {
            		return;
            	}
                Race race = (Race) sectionedListAdapter.getItem(position % size);
                openRaceInfo(race);
            }
        });

        // Competition id 0 means no selection, so the first race not yet ended is picked.
        // Otherwise the race with that id is used, or null if it is absent.
        final Race race = mCompetitionId == 0 ? findNearestRace() : findRaceById(mCompetitionId);
        final int raceIndex = mRaces.indexOf(race);
        // The list also holds a header row per month, so the race's row is looked up there.
        int position = -1;
        // Positions here include the month header rows. The loop has no break, so the last
        // matching row wins, and position stays -1 if no row is the race.
        for (int i = 0; i < sectionedListAdapter.getCount(); i++) {
            if (sectionedListAdapter.getItem(i) == race) {
                position = i;
            }
        }
        final int listPosition = position;

        // The scroll waits for the short animation time and is skipped if the fragment was removed
        // in the meantime.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mListView.smoothScrollToPositionFromTop(listPosition, 0);
                }
            }
        }, getResources().getInteger(android.R.integer.config_shortAnimTime));

        // The race opens when the arguments ask for it or when the isPortraitDetailOpeningAllowed
        // resource is true. The flag is then cleared, so saved state does not request it again.
        if (mIsShouldBeOpened || getResources().getBoolean(R.bool.isPortraitDetailOpeningAllowed)) {
            openRaceInfo(raceIndex);
            mIsShouldBeOpened = false;
        }
    }

    /**
     * raceIndex is -1 when the race is null or not in mRaces, and then nothing opens.
     */
    private void openRaceInfo(int position) {
        int size = mRaces.size();
        if (size == 0 || position == -1) {
            return;
        }
        openRaceInfo(mRaces.get(position % size));
    }

    /**
     * Storing the competition id lets onSaveInstanceState restore this race as the selection.
     */
    private void openRaceInfo(Race race) {
        if (mCallbacks == null || race == null) {
            return;
        }

        mCompetitionId = race.getCompetitionID();
        BundleBuilder bundleBuilder = BundleBuilder.getInstance();
        bundleBuilder.setCompetitionId(race.getCompetitionID());
        mCallbacks.onItemSelected(bundleBuilder.build());
    }

    private Race findRaceById(final int raceId) {
        return FluentIterable.from(mRaces).firstMatch(new Predicate<Race>() {
            @Override
            public boolean apply(Race input) {
                return input.getCompetitionID() == raceId;
            }
        }).orNull();
    }

    private Race findNearestRace() {
        return FluentIterable.from(mRaces).firstMatch(new Predicate<Race>() {
            @Override
            public boolean apply(Race input) {
                // Matches a race whose end time, with its time-zone offset, is still after the
                // current time.
                return new Date().compareTo(input.getEndTimeWithTimeZoneOffset()) < 0;
            }
        }).orNull();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the open flag, which is false once onActivityCreated has opened a race.
        outState.putBoolean(KEY_OPEN_RACE, mIsShouldBeOpened);
        outState.putInt(KEY_COMPETITION_ID, mCompetitionId);
    }

}
