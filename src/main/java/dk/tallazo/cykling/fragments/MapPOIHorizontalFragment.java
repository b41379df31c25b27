/*
 * Shows points of interest as swipeable pages with a dot indicator, one page per placemark, on top
 * of the shared state in AbstractMapPOIFragment. Selecting a page makes that placemark current,
 * refreshes the riders list and tells the click listener. loadPoi refills the list and restarts
 * the loader, and setCurrentItem moves the pager to a given placemark from outside.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.POIPageAdapter;
import dk.tallazo.cykling.model.kml.Placemark;

import java.util.List;

public class MapPOIHorizontalFragment extends AbstractMapPOIFragment implements ViewPager.OnPageChangeListener {

    private POIPageAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;

    public static MapPOIHorizontalFragment createInstance(int raceId, int phaseId) {
        MapPOIHorizontalFragment fragment = new MapPOIHorizontalFragment();
        fragment.setArguments(createBundle(raceId, phaseId));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDataFromBundle();

        View rootView = inflater.inflate(R.layout.fragment_poi_horizontal, container, false);

        mRidersContainer = rootView.findViewById(R.id.poi_riders_container);
        mSwitchButton = (ImageView) rootView.findViewById(R.id.poi_riders_button);
        mSwitchButton.setOnClickListener(this);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_indicator);
        // loadPoi refills mPOIList in place and then notifies this adapter, so the adapter is
        // never replaced after the view is built.
        mAdapter = new POIPageAdapter(mPOIList);
        mViewPager.setAdapter(mAdapter);
        // The listener goes on the indicator, not the pager, because setViewPager makes the
        // indicator the pager's page-change listener and it forwards events on.
        mIndicator.setOnPageChangeListener(this);
        mIndicator.setViewPager(mViewPager);

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against the -1 sentinel before indexing the list.
        if (position != ListView.INVALID_POSITION) {
            mCurrentSelectedPoi = mPOIList.get(position);
            updateRidersList();
        }
        // The listener is still called after an invalid position, and then receives the previously
        // selected placemark.
        if (mMarkClickListener != null) {
            mMarkClickListener.onItemClicked(mCurrentSelectedPoi);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void loadPoi(List<Placemark> list) {
        // Replaces the contents in place so the adapter keeps its list. An empty list leaves
        // mCurrentSelectedPoi as it was.
        mPOIList.clear();
        mPOIList.addAll(list);
        if (!mPOIList.isEmpty()) {
            mCurrentSelectedPoi = mPOIList.get(0);
        }
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        // The layout resource serves only as the loader id, the same one the vertical fragment
        // uses, with this fragment as callbacks.
        getLoaderManager().restartLoader(R.layout.fragment_poi_vertical, null, this);
    }

    @Override
    public void setCurrentItem(Placemark item) {
        // indexOf matches by equals and gives -1 for an absent placemark, equal to
        // INVALID_POSITION, so unknown items are ignored.
        final int position = mPOIList.indexOf(item);
        if (position != ListView.INVALID_POSITION) {
            // When the page actually changes, the pager reports onPageSelected through the
            // indicator, which also notifies mMarkClickListener.
            mViewPager.setCurrentItem(position, true);
            mCurrentSelectedPoi = mPOIList.get(position);
            updateRidersList();
        }
    }

}
