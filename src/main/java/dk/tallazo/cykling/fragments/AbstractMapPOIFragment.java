/*
 * Base fragment for a map of points of interest (Placemarks) that shows the riders at the selected
 * point in a collapsible section. Race and phase ids come from the arguments built by
 * createBundle. The loader callbacks collect the ids of the current mPOIList, load a map of riders
 * keyed by POI id, store it and call updateRidersList. updateRidersList syncs the toggle button,
 * the section's visibility and a child POIRidersFragment tagged with the POI id. mSwitchButton and
 * mRidersContainer are not assigned here, so they must be set before onClick, updateRidersList or
 * onLoadFinished run.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.IMapInteractable;
import dk.tallazo.cykling.activities.POIClickListener;
import dk.tallazo.cykling.loaders.POIRidersLoader;
import dk.tallazo.cykling.model.POIRider;
import dk.tallazo.cykling.model.kml.Placemark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMapPOIFragment extends Fragment implements IMapInteractable, View.OnClickListener,
        LoaderManager.LoaderCallbacks<Map<Integer, List<POIRider>>> {
    private static final String LOG_TAG = AbstractMapPOIFragment.class.getSimpleName();

    /**
     * Shared by createBundle and getDataFromBundle, so both must use the same keys.
     */
    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private static final String KEY_PHASE_ID = "KEY_PHASE_ID";

    protected int mRaceId;
    protected int mPhaseId;

    /**
     * While null, updateRidersList does nothing.
     */
    protected Placemark mCurrentSelectedPoi;

    protected POIClickListener mMarkClickListener;
    protected List<Placemark> mPOIList = new ArrayList<>();
    /**
     * Keyed by POI id and replaced as a whole each time a load finishes.
     */
    protected Map<Integer, List<POIRider>> mRidersInfo = new HashMap<>();

    protected ImageView mSwitchButton;
    protected View mRidersContainer;

    public static Bundle createBundle(int raceId, int phaseId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, raceId);
        bundle.putInt(KEY_PHASE_ID, phaseId);

        return bundle;
    }

    /**
     * getArguments must not be null; any missing key reads as 0.
     */
    protected void getDataFromBundle() {
        Bundle args = getArguments();
        mRaceId = args.getInt(KEY_RACE_ID);
        mPhaseId = args.getInt(KEY_PHASE_ID);
    }

    @Override
    public void setClickListener(POIClickListener clickListener) {
        mMarkClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.poi_riders_button:
                // Toggles the section open or closed while always keeping the button visible.
                if (mRidersContainer.getVisibility() != View.VISIBLE) {
                    switchExtrasVisibility(true, true);
                } else {
                    switchExtrasVisibility(false, true);
                }
                break;
            default:
                Log.d(LOG_TAG, "onClick: default");
                break;
        }
    }

    /**
     * Example: selected POI id 7 with three riders and the section open means the section stays
     * open and the button is shown; with no rider list, the section is hidden and the button is
     * made invisible. It never opens a closed section. If no child tagged "7" exists, a new list
     * fragment is committed; an existing one is left as it is.
     */
    protected void updateRidersList() {
        if (mCurrentSelectedPoi != null) {
            String tag = String.valueOf(mCurrentSelectedPoi.getPoiId());
            Fragment f = getChildFragmentManager().findFragmentByTag(tag);
            List<POIRider> riders = mRidersInfo.get(mCurrentSelectedPoi.getPoiId());
            boolean isDataAvailable = riders != null && !riders.isEmpty();
            boolean isSectionVisible = mRidersContainer.getVisibility() == View.VISIBLE && isDataAvailable;
            switchExtrasVisibility(isSectionVisible, isDataAvailable);
            if (f == null && isDataAvailable) {
                f = POIRidersFragment.createInstance(riders);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.poi_riders_container, f, tag)
                        .commit();
            }
        }
    }

    /**
     * When showButton is false, the closed icon is forced and the button becomes INVISIBLE, so it
     * keeps its layout space, unlike the GONE container.
     */
    private void switchExtrasVisibility(boolean isSectionVisible, boolean showButton) {
        Log.d(LOG_TAG, "switchExtrasVisibility: " + isSectionVisible + " :: " + showButton);
        if (isSectionVisible) {
            mSwitchButton.setImageResource(getOpenedIcon());
            mRidersContainer.setVisibility(View.VISIBLE);
        } else {
            mSwitchButton.setImageResource(getClosedIcon());
            mRidersContainer.setVisibility(View.GONE);
        }

        if (showButton) {
            mSwitchButton.setVisibility(View.VISIBLE);
        } else {
            mSwitchButton.setImageResource(getClosedIcon());
            mSwitchButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The id list is taken from mPOIList at the moment the loader is created, and the loader id
     * and bundle arguments are ignored.
     */
    @Override
    public Loader<Map<Integer, List<POIRider>>> onCreateLoader(int i, Bundle bundle) {
        ArrayList<Integer> poiIds = new ArrayList<>();
        for (Placemark placemark : mPOIList) {
            poiIds.add(placemark.getPoiId());
        }

        return new POIRidersLoader(getActivity(), mRaceId, mPhaseId, poiIds);
    }

    /**
     * Replaces the whole map and hands the selected POI's riders to the list, revealing the button
     * when it has any; the section stays as it was.
     */
    @Override
    public void onLoadFinished(Loader<Map<Integer, List<POIRider>>> mapLoader, Map<Integer, List<POIRider>> ridersInfo) {
        mRidersInfo = ridersInfo;
        updateRidersList();
    }

    /**
     * Nothing is released here, so mRidersInfo keeps the last loaded map.
     */
    @Override
    public void onLoaderReset(Loader<Map<Integer, List<POIRider>>> mapLoader) {

    }

    /**
     * Package-private hooks returning framework arrow drawables for the closed and open states.
     */
    int getClosedIcon() {
        return android.R.drawable.arrow_down_float;
    }

    int getOpenedIcon() {
        return android.R.drawable.arrow_up_float;
    }
}
