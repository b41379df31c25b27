/*
 * Shows points of interest as a vertical list, one row per placemark, on top of the shared state
 * in AbstractMapPOIFragment. A tap on a row makes that placemark current, tells the click listener
 * and refreshes the riders list. loadPoi refills the list and restarts the loader, and
 * setCurrentItem selects a placemark from outside without calling the listener.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.POIClickListener;
import dk.tallazo.cykling.adapter.POIViewAdapter;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.util.ListViewHelper;

import java.util.List;

public class MapPOIVerticalFragment extends AbstractMapPOIFragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = MapPOIVerticalFragment.class.getSimpleName();
    private POIViewAdapter mAdapter;
    private ListView mListView;

    public static MapPOIVerticalFragment createInstance(int raceId, int phaseId) {
        MapPOIVerticalFragment fragment = new MapPOIVerticalFragment();
        fragment.setArguments(createBundle(raceId, phaseId));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDataFromBundle();

        View rootView = inflater.inflate(R.layout.fragment_poi_vertical, container, false);

        mListView = (ListView) rootView.findViewById(R.id.poi_listview);
        mSwitchButton = (ImageView) rootView.findViewById(R.id.poi_riders_button);
        mSwitchButton.setOnClickListener(this);

        mListView.setOnItemClickListener(this);

        // The adapter is built on mPOIList itself, which loadPoi later clears and refills before
        // notifying it.
        mAdapter = new POIViewAdapter(getActivity(), mPOIList);
        mListView.setAdapter(mAdapter);
        mRidersContainer = rootView.findViewById(R.id.poi_riders_container);
        return rootView;
    }


    @Override
    public void loadPoi(List<Placemark> list) {
        // Refilled in place so the adapter keeps its list. With empty input, the previous
        // selection stays.
        mPOIList.clear();
        mPOIList.addAll(list);
        if (!mPOIList.isEmpty()) {
            mCurrentSelectedPoi = mPOIList.get(0);
        }

        mAdapter.notifyDataSetChanged();

        // The layout resource serves only as the loader id, with this fragment as callbacks.
        getLoaderManager().restartLoader(R.layout.fragment_poi_vertical, null, this);
    }

    @Override
    public void setCurrentItem(Placemark stagePlaceMark) {

        Log.d(LOG_TAG, "setCurrentItem: ");
        // indexOf uses equals and returns -1 when absent, the value of INVALID_POSITION, so an
        // unknown placemark changes nothing.
        int position = mPOIList.indexOf(stagePlaceMark);
        if (position != ListView.INVALID_POSITION) {
            // Unlike a tap, this path does not call mMarkClickListener, so callers that set the
            // item are not called back.
            ListViewHelper.selectListitem(mListView, position);
            mCurrentSelectedPoi = mPOIList.get(position);
            updateRidersList();
        }

    }

    @Override
    public void setClickListener(POIClickListener listener) {
        mMarkClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(LOG_TAG, "onItemClick: position: " + position);
        // Uses the row position directly as a list index, which requires rows to match mPOIList
        // one to one and in order.
        mCurrentSelectedPoi = mPOIList.get(position);
        if (mMarkClickListener != null) {
            mMarkClickListener.onItemClicked(mCurrentSelectedPoi);
        }

        // The riders list is refreshed after the listener has run, for the newly selected
        // placemark.
        updateRidersList();
    }

}
