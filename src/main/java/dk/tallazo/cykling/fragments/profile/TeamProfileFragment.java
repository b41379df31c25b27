/*
 * Shows a team profile: a header with logo, name and country above a list of the team's riders.
 * The team id comes only from the arguments. onCreateView reads it before building the adapter,
 * which takes the id, then starts loader 42 when the id is non-zero. onLoadFinished writes the
 * TeamInfo into the header and refills the rider list in place.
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
import dk.tallazo.cykling.adapter.TeamRidersAdapter;
import dk.tallazo.cykling.loaders.TeamInfoLoader;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.model.TeamRidersResponse;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TeamProfileFragment extends MDFlowChildFragment implements
		LoaderManager.LoaderCallbacks<TeamInfoLoader.TeamInfo>{
	
	private int mTeamId;

	/**
	 * Holds the same string as RiderProfileFragment.KEY_TEAM_ID, so a bundle from either
	 * createBundle carries the team id under one key.
	 */
	private static final String KEY_TEAM_ID = "KEY_TEAM_ID";
	
	private ListView mListView;

	private TeamRidersAdapter mAdapter;

	private List<TeamRidersResponse.TeamRider> mRiders;
	
	public static TeamProfileFragment createInstance(int teamId) {
		TeamProfileFragment instance = new TeamProfileFragment();
		instance.setArguments(createBundle(teamId));
		return instance;
	}
	
	public static Bundle createBundle(int teamId) {
		Bundle data = new Bundle();
		data.putInt(KEY_TEAM_ID, teamId);
		return data;
	}
	
	// Views

	private ImageView mTeamImg;

	private TextView mNameView;

	private TextView mCountryView;

	private TextView mRankView;

	private TextView mFoundedView;

	private TextView mSponsorView;
	
	private int mImageDiameter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticLogEvents.getInstance().logEvent("Show a team_profile");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_team_profile, container,
				false);
		
		Bundle data=getArguments();
		// Read before the adapter is built because TeamRidersAdapter receives the id. A missing
		// key gives 0, which skips the load below.
		mTeamId=data.getInt(KEY_TEAM_ID);
		
		mListView = (ListView) view.findViewById(R.id.team_profile__list);
		mRiders=new ArrayList<TeamRidersResponse.TeamRider>();
		mAdapter=new TeamRidersAdapter(getActivity(), mTeamId, mRiders);
		
		View header=inflater.inflate(R.layout.view_team_profile_header, mListView, false);
		obtainHeaderViews(header);
		// The header goes in before setAdapter, which ListView on older Android versions requires.
		mListView.addHeaderView(header);
		
		mListView.setAdapter(mAdapter);
		
		mImageDiameter = getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter_big);
		
		if (mTeamId!=0) {
			// Loader id 42 belongs to this fragment's own LoaderManager, so it does not clash with
			// the rider profile's loader 42.
			getLoaderManager().restartLoader(42, null, this);
		}		
		return view;
	}
	
	private void obtainHeaderViews(View header) {
		mTeamImg = (ImageView)header.findViewById(R.id.team_profile__img);
		mNameView = (TextView)header.findViewById(R.id.team_profile__name);
		mCountryView = (TextView)header.findViewById(R.id.team_profile__country);
		mRankView = (TextView)header.findViewById(R.id.team_profile__rank);
		mFoundedView = (TextView)header.findViewById(R.id.team_profile__founded);
		mSponsorView = (TextView)header.findViewById(R.id.team_profile__sponsor);
	}
	
	@Override
	public Loader<TeamInfoLoader.TeamInfo> onCreateLoader(int id, Bundle args) {
		return new TeamInfoLoader(getActivity(), mTeamId);
	}
	
	@Override
	public void onLoadFinished(Loader<TeamInfoLoader.TeamInfo> loader, TeamInfoLoader.TeamInfo data) {
		// Header fields are set only when team data is present, and the round-image options are
		// built only in that case.
		if (data.data != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(new MyRoundedBitmapDisplayer(mImageDiameter))
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(data.data.getPhotoURL(), mTeamImg,
					options);
			mNameView.setText(data.data.getcTeam());
			mCountryView.setText(data.data.getcTeamNatio());
		}
		// Only a non-empty result replaces the riders, so an empty or null list leaves the
		// previous riders shown. The rider profile instead clears its races on an empty list.
		if (data.riders != null && !data.riders.isEmpty()) {
			mRiders.clear();
			mRiders.addAll(data.riders);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Empty, so the list and header keep their last contents after a reset.
	 */
	@Override
	public void onLoaderReset(Loader<TeamInfoLoader.TeamInfo> loader) {
		
	}
	
	@Override
	protected String getTitle() {
		return getString(R.string.team_profile);
	}
	
}
