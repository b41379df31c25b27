package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.POIRidersAdapter;
import dk.tallazo.cykling.model.POIRider;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the riders for a point of interest and shows the empty view when there are none.
 */
public class POIRidersFragment extends Fragment {
	private View mEmptyView;
	private ListView mRisersListView;
	private POIRidersAdapter mRidersAdapter;
	private List<POIRider> mRidersList = new ArrayList<POIRider>();
	
	/**
	 * The riders are held in a field, not in the fragment arguments.
	 */
	public static POIRidersFragment createInstance(List<POIRider> data) {
		POIRidersFragment poiRiderFrag = new POIRidersFragment();
		poiRiderFrag.loadData(data);
		return poiRiderFrag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_poi_riders, container, false);

		mEmptyView = rootView.findViewById(R.id.poi_riders_empty);

		mRisersListView = (ListView) rootView.findViewById(R.id.poi_riders_listview);
		// The adapter wraps the same list instance that loadData filled.
		mRidersAdapter = new POIRidersAdapter(mRidersList, getActivity());
		mRisersListView.setAdapter(mRidersAdapter);
		mRisersListView.setEmptyView(mEmptyView);
		return rootView;
	} 
	
	private void loadData(List<POIRider> data) {
		// addAll appends to the list, and a null list throws here.
		mRidersList.addAll(data);
	}
}
