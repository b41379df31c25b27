/*
 * Shows the standings of one race stage as tabbed pages built from the race's jersey images.
 * createInstance stores the competition and phase ids; onActivityCreated reads them into fields
 * and starts a loader for the jersey images. When they arrive, onLoadFinished builds the pager
 * adapter from them and binds the tab indicator to the pager. The views found in onCreateView must
 * exist before the load finishes, since onLoadFinished uses them.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.RaceStandingsFragmentAdapter;
import dk.tallazo.cykling.loaders.RaceJerseysLoader;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.util.List;

public class RaceStandingsFragment extends MDFlowChildFragment  implements
LoaderManager.LoaderCallbacks<List<RaceJerseysLoader.JerseyImage>> {
	private ViewPager pager;
	private TabPageIndicator indicator;
	
	private static final String KEY_COMPETITION_ID = "KEY_COMPETITION_ID";
	private static final String KEY_PHASE_ID = "KEY_PHASE_ID";
	/**
	 * Both stay 0 when there are no arguments, and then no loader is started.
	 */
	private int mRaceId = 0, mStageId = 0;
	
	public static RaceStandingsFragment createInstance(int competitionId,
			int phaseId) {
		RaceStandingsFragment result = new RaceStandingsFragment();
		result.setArguments(createBundle(competitionId,phaseId));
		return result;
	}
	
	public static Bundle createBundle(int competitionId, int phaseID) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_COMPETITION_ID, competitionId);
		bundle.putInt(KEY_PHASE_ID, phaseID);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Logged once per creation; the adapter below logs the same event again for each page it
		// makes.
		AnalyticLogEvents.getInstance().logEvent("Show Calender RACE STANDING");
	}
	
	@Override
	protected String getTitle() {
		return getString(R.string.race_standings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_race_standings, container,
				false);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		return rootView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mRaceId = getArguments().getInt(KEY_COMPETITION_ID, 0);
			mStageId = getArguments().getInt(KEY_PHASE_ID, 0);
			// loader id is a fixed base offset plus race and stage ids
			getLoaderManager().initLoader(2130903113 + mRaceId + mStageId, null, this);
		}
	}
	

	@Override
	public Loader<List<RaceJerseysLoader.JerseyImage>> onCreateLoader(int id, Bundle args) {
		// Only the race id drives the load; the stage id goes to the adapter instead.
		return new RaceJerseysLoader(getActivity(), mRaceId);
	}

	@Override
	public void onLoadFinished(Loader<List<RaceJerseysLoader.JerseyImage>> loader,
			List<RaceJerseysLoader.JerseyImage> data) {
		// The result can arrive after the fragment is detached, and pages are made through the
		// child fragment manager, so the adapter is built only while the fragment is added.
		if(data != null && isAdded()) {
			RaceStandingsFragmentAdapter adapter = new RaceStandingsFragmentAdapter(data,
					getChildFragmentManager(), mRaceId, mStageId, mMDCallbacks) {
				
				@Override
				public Fragment getItem(int position) {
					AnalyticLogEvents.getInstance().logEvent("Show Calender RACE STANDING");
					return super.getItem(position);
				}
			};
			pager.setAdapter(adapter);	
			// The indicator reads its tabs from the pager's adapter, so it is bound after the
			// adapter is set.
			indicator.setViewPager(pager);
		}
	}

	/**
	 * Nothing is released here: the pager keeps its adapter and the data it was built from.
	 */
	@Override
	public void onLoaderReset(Loader<List<RaceJerseysLoader.JerseyImage>> loader) {
	
	}
}
