/*
 * Shows the starting list of riders for one race stage. The loader fetches riders, onLoadSucceed
 * regroups them by team name and pushes them into the inner adapter, and the adapter binds each
 * row's photo, jersey, name, team and shirt number. When the base class supplies a see-all button,
 * only a short preview is listed, and the button shows a new instance of this fragment with the
 * alternative flag set. Tapping a row either passes the rider and team ids to the master-detail
 * callbacks or shows a rider profile.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.UpdatableListAdapter;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.loaders.RacePreLiveLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.model.PreLiveRider;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreLiveStageResultsFragment extends StageResultsFragment<List<PreLiveRider>> {

	// --------------------- Constants --------------------- //

	public final static String TAG = PreLiveStageResultsFragment.class.getSimpleName();
	/**
	 * Preview size used when a see-all button exists: with 12 riders only the first 5 are listed,
	 * and with 3 riders all 3 are listed.
	 */
	public final static int PORTRAIT_PRELOAD_COUNT = 5;

	// --------------------- Instantiation Methods --------------------- //

	public static PreLiveStageResultsFragment newInstance(int raceId, int stageId) {
		PreLiveStageResultsFragment fragment = new PreLiveStageResultsFragment();
		Bundle args = withArgs(raceId, stageId);
		fragment.setArguments(args);
		return fragment;
	}

	public static PreLiveStageResultsFragment newInstance(int raceId, int stageId, boolean isAlternative) {
		PreLiveStageResultsFragment fragment = new PreLiveStageResultsFragment();
		Bundle args = withArgs(raceId, stageId, isAlternative);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static PreLiveStageResultsFragment newInstance(int raceId, int stageId, boolean isAlternative, boolean showEmpty) {
		PreLiveStageResultsFragment fragment = new PreLiveStageResultsFragment();
		Bundle args = withArgs(raceId, stageId, isAlternative, showEmpty);
		fragment.setArguments(args);
		return fragment;
	}

	// --------------------- Fragment Methods --------------------- //

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText(getString(R.string.label_PreLiveStageResultsFragment_EmptyDataText));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticLogEvents.getInstance().logEvent("Show Calender STARTING list");
	}
	// --------------------- StageResultsFragment Methods --------------------- //

	@Override
	protected ListAdapter onCreateAdapter() {
		// Returns the one adapter built in the instance initializer, so the list view,
		// onLoadSucceed and onItemClick all share the same rows.
		return mAdapter;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.starting_list);
	}

	@Override
	protected Loader<List<PreLiveRider>> onCreateLoader() {
		return new RacePreLiveLoader(getActivity(), getRaceId(), getStageId());
	}

	@Override
	protected void onItemClick(View view, int position) {
		super.onItemClick(view, position);

		// The position indexes the adapter's current list, which in preview mode is the shortened
		// sublist, so it matches the rows on screen.
		PreLiveRider preLiveRider = mAdapter.getItem(position);

		BundleBuilder bundleBuilder = BundleBuilder.getInstance();
		bundleBuilder.setRacerId(preLiveRider.getPersonId());
		bundleBuilder.setTeamId(preLiveRider.getTeamId());
		
		// Non-null callbacks mean the host handles selection with the built bundle; otherwise the
		// profile is shown directly through the fragment manager.
		if ( mMDCallbacks != null){
			mMDCallbacks.onItemSelected(bundleBuilder.build());
		} else {
			RiderProfileFragment.createInstance(
					preLiveRider.getPersonId(),
					preLiveRider.getTeamId()
			).show(getFragmentManager(), RiderProfileFragment.class.getSimpleName());

		}
	}

	@Override
	protected void onLoadFailed() {}

	@Override
	protected void onLoadSucceed(List<PreLiveRider> preLiveRiders) {
		// An empty result returns early, so the adapter keeps whatever it held before and the
		// see-all button stays untouched.
		if (preLiveRiders.isEmpty()) {
            return;
        }

		// Regrouping happens in place before the preview is cut, so the preview holds the first
		// riders in the regrouped order.
		sortByTeams(preLiveRiders);

		// With a "see all" button only a preview of the first riders is shown
        Button seeAll = getSeeAllButton();
        if (seeAll != null){
	        List<PreLiveRider> preLiveRidersFaked;

	        if (preLiveRiders.size() > PORTRAIT_PRELOAD_COUNT) {
		        // subList returns a view backed by the regrouped list rather than a copy.
		        preLiveRidersFaked = preLiveRiders.subList(0, PORTRAIT_PRELOAD_COUNT);
            } else {
		        preLiveRidersFaked = preLiveRiders;
            }
	        seeAll.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
			        // Opens a fresh fragment for the same race and stage with the alternative flag
			        // set, tagged for example "PreLiveStageResultsFragment12-3" for race 12, stage
			        // 3.
			        newInstance(getRaceId(), getStageId(), true)
					        .show(getFragmentManager(), TAG + getRaceId() + "-" + getStageId());
		        }
	        });
	        seeAll.setVisibility(View.VISIBLE);
	        mAdapter.update(preLiveRidersFaked);
        } else {
	        mAdapter.update(preLiveRiders);
        }
	}

	private void sortByTeams(List<PreLiveRider> preLiveRiders) {
		List<PreLiveRider> riderInTeam;
		// HashMap iteration order is unspecified, so team groups come out in no defined order,
		// while riders inside each team keep their loaded order.
		Map<String, List<PreLiveRider>> ridersByTeam = new HashMap<String, List<PreLiveRider>>();
		for (PreLiveRider rider : preLiveRiders) {
			String currentTeamName = rider.getTeamName();
			if (!ridersByTeam.containsKey(currentTeamName)) {
				riderInTeam = new ArrayList<PreLiveRider>();
				ridersByTeam.put(currentTeamName, riderInTeam);
			}
			ridersByTeam.get(currentTeamName).add(rider);
		}

		// The caller's list is cleared and refilled, so it must be mutable; its size is unchanged
		// because every rider is added to exactly one group.
		preLiveRiders.clear();

		for (Map.Entry<String, List<PreLiveRider>> entry : ridersByTeam.entrySet()) {
			for (PreLiveRider rider : entry.getValue()) {
				preLiveRiders.add(rider);
			}
		}
	}
	// --------------------- Inner classes --------------------- //
	
	private class Adapter extends UpdatableListAdapter<PreLiveRider> {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			ViewHolder viewHolder = null;

			// A null convertView means no recycled row is available: inflate the layout once and
			// cache its child views in a holder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_item_pre_live_race_results, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.riderPhoto);
				viewHolder.jersey = (ImageView) convertView.findViewById(R.id.teamJersey);
				viewHolder.name = (TextView) convertView.findViewById(R.id.riderName);
				viewHolder.team = (TextView) convertView.findViewById(R.id.riderTeam);
				viewHolder.shirtNumber = (TextView) convertView.findViewById(R.id.shirtNumber);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PreLiveRider currentPreLiveRider = getItem(position);

			// load photo
			if (viewHolder.photo != null) {
				// The photo URL comes from a format string resource filled with the rider's person
				// id.
				String imgUrl = String.format(getString(R.string.url_rider_photo), currentPreLiveRider.getPersonId());

				// Options are rebuilt for each row. RGB_565 drops alpha and uses half the memory
				// of ARGB_8888, and both caches avoid refetching while scrolling.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new MyRoundedBitmapDisplayer(context.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter)))
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();

				ImageLoader.getInstance().displayImage(imgUrl, viewHolder.photo, options);
			}
			
			// load jersey
			if (viewHolder.jersey != null){
				String jerseyUrl = getActivity().getString(R.string.url_team_jersey);
				
				// Unlike the photo, a failed jersey load shows a transparent image instead of a
				// broken one.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnFail(android.R.color.transparent)
					.build();
				
				ImageLoader.getInstance().displayImage(String.format(jerseyUrl, currentPreLiveRider.getTeamId()), viewHolder.jersey, options);
			}

			if (viewHolder.name != null) {
				viewHolder.name.setText(currentPreLiveRider.getPersonName());
			}

			if (viewHolder.team != null) {
				viewHolder.team.setText(currentPreLiveRider.getTeamName());
			}
			
			if (viewHolder.shirtNumber != null) {
				viewHolder.shirtNumber.setText(currentPreLiveRider.getShirtNumber());
			}

			return convertView;
		}

	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById. getView null-checks every
	 * field before using it.
	 */
	private static final class ViewHolder {
		ImageView photo;
		ImageView jersey;
		TextView name;
		TextView team;
		TextView shirtNumber;
	}

	// --------------------- Data fields --------------------- //

	private Adapter mAdapter;

	// --------------------- Constructor --------------------- //

	{
		// The instance initializer runs during construction, so every instance, including those
		// made by newInstance, has an adapter before any lifecycle method runs.
		mAdapter = new Adapter();
	}

}
