/*
 * Shows a race name and a map image. Its arguments come in two forms: a name and an image URL used
 * as they are, or a race id, for which the race is read from the local database and the URL built
 * from its competition id. onCreateView picks the form, and displayData sets the title and starts
 * the image load.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;

public class RaceMapImgFragment extends Fragment{
	private static final String KEY_RACE_NAME="KEY_RACE_NAME";
	private static final String KEY_MAP_URL="KEY_MAP_URL";
	private static final String KEY_RACE_ID = "KEY_RACE_ID";
	private TextView mTitleView;
	private ImageView mMapImg;
	
	public static RaceMapImgFragment createInstance(int raceId) {
		RaceMapImgFragment fragment = new RaceMapImgFragment();
		fragment.setArguments(createBundle(raceId));
		return fragment;
	}
	
	/**
	 * For callers that already know the name and URL; onCreateView uses them only if both are
	 * non-null.
	 */
	public static Bundle createBundle(String raceName, String imgUrl) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_RACE_NAME, raceName);
		bundle.putString(KEY_MAP_URL, imgUrl);
		return bundle;
	}

	public static Bundle createBundle(int raceId) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RACE_ID, raceId);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_race_map_img, container, false);
		mTitleView = (TextView) rootView.findViewById(R.id.race_name);
		mMapImg = (ImageView) rootView.findViewById(R.id.map_image);
		Bundle bundle = getArguments();
		String title = bundle.getString(KEY_RACE_NAME);
		String url = bundle.getString(KEY_MAP_URL);
		if(title != null && url != null)
			displayData(title,url);
		else {
			// getInt gives 0 when the key is missing, for example for a bundle with a name but no
			// URL.
			int compId = bundle.getInt(KEY_RACE_ID);
			DBHandler db = new DBHandler(getActivity());
			db.open();
			Race race = db.getRaceByRaceID(compId);
			// The url_calendar_map string is a format filled in with the race's competition id.
			String imageURL = getResources().getString(R.string.url_calendar_map,
					race.getCompetitionID());
			displayData(race.getCompetitionName(), imageURL);
			// The database is closed only after the race has been read and shown.
			db.close();
		}
		return rootView;
	}
	
	private void displayData(String title, String url) {
		mTitleView.setText(title);
		// An empty URL still sets the title but starts no image load.
		if(!url.isEmpty())
			ImageLoader.getInstance().displayImage(url,mMapImg);
	}
}
