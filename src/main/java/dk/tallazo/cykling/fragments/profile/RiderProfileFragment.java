/*
 * Shows a rider's profile: a header with photo, name, country, rank, height, weight, age and team,
 * above a list of the rider's races. The arguments give a rider id and a team id, and a
 * notification bundle under EXTRA_EVENT_BUNDLE overrides both. onCreateView builds the list and
 * header and starts loader 42, and onLoadFinished writes its RiderInfo result into the header
 * views and the race list. No load starts when the rider id is 0, so the header stays empty.
 */
package dk.tallazo.cykling.fragments.profile;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.RiderRacesAdapter;
import dk.tallazo.cykling.loaders.RacerInfoLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.model.RiderRacesResponse;
import dk.tallazo.cykling.model.TeamRidersResponse;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RiderProfileFragment extends MDFlowChildFragment implements
		LoaderManager.LoaderCallbacks<RacerInfoLoader.RiderInfo> {

	public static final String KEY_TEAM_ID = "KEY_TEAM_ID";
	private static final String KEY_RIDER_ID = "KEY_RIDER_ID";

	private static final String LOG_TAG = RiderProfileFragment.class.getSimpleName();

	private int mTeamId;
	private long mRiderId;
	private ListView mListView;
	private RiderRacesAdapter mAdapter;
	private List<RiderRacesResponse.RaceData> mRacesList;

	/**
	 * createBundle is also public, so the same arguments can be built without creating the
	 * fragment.
	 */
	public static RiderProfileFragment createInstance(long racerId, int teamId) {
		RiderProfileFragment instance = new RiderProfileFragment();
		instance.setArguments(createBundle(racerId, teamId));
		return instance;
	}

	public static Bundle createBundle(long racerId, int teamId) {
		Bundle data = new Bundle();
		data.putLong(KEY_RIDER_ID, racerId);
		data.putInt(KEY_TEAM_ID, teamId);
		return data;
	}

	//Views

	private ImageView mImageView;

	private TextView mNameView;

	private TextView mTeamView;

	private TextView mCountryView;

	private TextView mAgeView;

	private TextView mRankView;

	private TextView mHeightView;

	private TextView mWeightView;
	
	private int mImageDiameter;

	public RiderProfileFragment() {

	}

	@Override
	protected String getTitle() {
		return getString(R.string.rider_profile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticLogEvents.getInstance().logEvent("Show a rider_profile");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_racer_profile, container,
				false);
		
		mListView = (ListView) view.findViewById(R.id.racer_profile__list);
		// The race list is created before the adapter and kept in a field, so onLoadFinished can
		// refill this same list and notify the adapter.
		mRacesList=new ArrayList<RiderRacesResponse.RaceData>();
		mAdapter=new RiderRacesAdapter(mRacesList);
		
		View header=inflater.inflate(R.layout.view_rider_profile_header, mListView,false);
		obtainHeaderViews(header);
		// The header is added before setAdapter because ListView on older Android versions rejects
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(header);
		
		mListView.setAdapter(mAdapter);
		
		mImageDiameter = getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter_big);
		
		Bundle data=getArguments();
		mRiderId =data.getLong(KEY_RIDER_ID);
		mTeamId=data.getInt(KEY_TEAM_ID);
		// A notification bundle, when present, replaces both ids read from the plain arguments.
		Bundle notificationData = data.getBundle("EXTRA_EVENT_BUNDLE");  
		if(notificationData!=null){
			mRiderId = BundleBuilder.getRacerId(notificationData);
			mTeamId = BundleBuilder.getTeamId(notificationData);
		}
		// restartLoader drops any earlier load under id 42 and starts a new one each time the view
		// is built, so a rebuilt view gets fresh data for the current ids.
		if (mRiderId !=0) {
			getLoaderManager().restartLoader(42, null, this);
		}
		return view;
	}
	
	private void obtainHeaderViews(View header) {
		mImageView = (ImageView) header.findViewById(R.id.racer_profile__img);
		mNameView = (TextView) header.findViewById(R.id.racer_profile__name);
		mTeamView = (TextView) header.findViewById(R.id.racer_profile__team);
		mCountryView = (TextView) header.findViewById(R.id.racer_profile__country);
		mRankView = (TextView) header.findViewById(R.id.racer_profile__rank);
		mHeightView = (TextView) header.findViewById(R.id.racer_profile__height);
		mWeightView = (TextView) header.findViewById(R.id.racer_profile__weight);
		mAgeView = (TextView) header.findViewById(R.id.racer_profile__age);
	}

	@Override
	public Loader<RacerInfoLoader.RiderInfo> onCreateLoader(int id,
			Bundle args) {
		// The rider id is narrowed to int for the loader.
		return new RacerInfoLoader(getActivity(),(int)mRiderId,mTeamId);
	}

	@Override
	public void onLoadFinished(Loader<RacerInfoLoader.RiderInfo> loader,
			RacerInfoLoader.RiderInfo data) {
		// Photos are drawn round at the big diameter read in onCreateView. They are decoded as
		// RGB_565, which drops alpha and uses half the memory per pixel of ARGB_8888.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
			.displayer(new MyRoundedBitmapDisplayer(mImageDiameter))
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheInMemory(true)
			.cacheOnDisk(true).build();
		if(data.rider!=null){
			final TeamRidersResponse.TeamRider r=data.rider;
			ImageLoader.getInstance().displayImage(r.getPhotoURL(),mImageView,options);
			mNameView.setText(r.getcPerson());
			mCountryView.setText(" | "+r.getcPersonNatio());
			mRankView.setText(String.valueOf(data.rider.getnRank()));
			// Height and weight are divided by 1000 as floats, so a stored 1830 shows as "1.83"
			// and 68000 as "68.0".
			mHeightView.setText(String.valueOf(r.getnPersonHeight()/1000f));
			mWeightView.setText(String.valueOf(r.getnPersonWeight()/1000f));
			mAgeView.setText(String.valueOf(r.getAge()));
		}
		// Each part of the result is applied only if non-null, so a missing part leaves its views
		// as they were. A non-null but empty race list clears the list.
		if(data.races!=null){
			mRacesList.clear();
			mRacesList.addAll(data.races);
			mAdapter.notifyDataSetChanged();
		}
		if(data.team!=null){
			mTeamView.setText(" "+data.team.getName());
		}
	}

	/**
	 * Empty, so the views keep the last loaded values when the loader resets.
	 */
	@Override
	public void onLoaderReset(Loader<RacerInfoLoader.RiderInfo> loader) {
		
	}
}
