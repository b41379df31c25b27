/*
 * Front page for one race: reads the race id from its arguments and places a map fragment and a
 * race detail fragment for that id into two child containers.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class RaceInfoFragment extends Fragment {
	private static final String KEY_RACE_ID = "KEY_RACE_ID";
	private int mRaceId;

	public static RaceInfoFragment createInstance(int raceId) {
		RaceInfoFragment fragment = new RaceInfoFragment();
		fragment.setArguments(createBundle(raceId));
		return fragment;
	}

	public static Bundle createBundle(int raceId) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RACE_ID, raceId);

		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Logged in onCreate rather than onCreateView, so rebuilding the view of the same fragment
		// does not log again.
		AnalyticLogEvents.getInstance(getActivity()).logEvent("Show a race front page, via Calendar");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_race_info,
				container, false);
		Bundle bundle = getArguments();
		// Bundles made by createBundle carry the race id under their own key; any other bundle is
		// read through BundleBuilder as a competition id.
		if(bundle != null)
			mRaceId = bundle.containsKey(KEY_RACE_ID) ? bundle.getInt(KEY_RACE_ID) : BundleBuilder.getCompetitionId(bundle);
		else 
			mRaceId = 0;
		// After a restore the child manager brings back its own children, so adding them again
		// would give duplicates; an id of zero or less, as with no arguments, adds nothing.
		if (savedInstanceState == null && mRaceId > 0) {

			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.race_map_frg_container,
							RaceMapImgFragment.createInstance(mRaceId))
					.commitAllowingStateLoss();
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.race_detail_frg_container,
							SingleRaceFragment.createInstance(mRaceId))
					.commitAllowingStateLoss();
		}
		return rootView;
	}
}
