/*
 * Lists the riders for a point of interest in a ListView, with an empty view shown when there are
 * none. createInstance puts the riders both into the list field and, as JSON, into the arguments.
 * onCreateView rebuilds the list from that JSON only when the field is empty, as on a fragment
 * re-created by the system, and then hands that same list to the adapter.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.POIRidersAdapter;
import dk.tallazo.cykling.model.POIRider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class POIRidersFragment extends Fragment {
	private static final String KEY_RIDERS = "KEY_RIDERS";
	private View mEmptyView;
	private ListView mRidersListView;
	private POIRidersAdapter mRidersAdapter;
	private List<POIRider> mRidersList = new ArrayList<POIRider>();
	
	/**
	 * The riders are held in a field, and as JSON in the arguments so a re-created fragment gets
	 * them back.
	 */
	public static POIRidersFragment createInstance(List<POIRider> data) {
		POIRidersFragment poiRiderFrag = new POIRidersFragment();
		poiRiderFrag.loadData(data);
		Bundle args = new Bundle();
		args.putString(KEY_RIDERS, new Gson().toJson(data));
		poiRiderFrag.setArguments(args);
		return poiRiderFrag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_poi_riders, container, false);
		// The empty check keeps riders from being added twice, since loadData appends rather than
		// replaces.
		if (mRidersList.isEmpty() && getArguments() != null) {
			loadData(Arrays.asList(new Gson().fromJson(getArguments().getString(KEY_RIDERS), POIRider[].class)));
		}

		mEmptyView = rootView.findViewById(R.id.poi_riders_empty);

		mRidersListView = (ListView) rootView.findViewById(R.id.poi_riders_listview);
		// The adapter gets the field itself, so it shows exactly what loadData put there.
		mRidersAdapter = new POIRidersAdapter(mRidersList, getActivity());
		mRidersListView.setAdapter(mRidersAdapter);
		mRidersListView.setEmptyView(mEmptyView);
		return rootView;
	} 
	
	private void loadData(List<POIRider> data) {
		mRidersList.addAll(data);
	}
}
