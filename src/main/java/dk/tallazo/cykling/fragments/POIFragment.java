/*
 * Shows one placemark's image, name and distance, then asks a weather service for the forecast at
 * its first coordinate and fills in the weather views when the reply comes. getInstance stores the
 * placemark in the arguments; onCreateView finds the views, builds the weather client, reads the
 * placemark into the data field and calls update, which calls loadWeather. Both read the data
 * field, so they do nothing useful before onCreateView has set it.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.rest.WeatherApi;
import dk.tallazo.cykling.util.ImageResourceHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class POIFragment extends Fragment {
	private static final String KEY_PLACE_MARK = "KEY_PLACE_MARK";
	private static final String LOG_TAG = POIFragment.class.getSimpleName();
	private ImageView mImgView, mWeatherImg;
	private TextView mNameView, mDistance, mWeatherInfoView;
	/**
	 * Set only in onCreateView from the arguments; loadWeather takes its coordinates from here,
	 * not from update's parameter.
	 */
	private Placemark data;
	private WeatherApi weatherApi;

	public POIFragment() {
	}

	/**
	 * The placemark is stored as Serializable in the arguments, so a fragment re-created by the
	 * system gets it back.
	 */
	public static POIFragment getInstance(Placemark placeMark) {
		POIFragment fragment = new POIFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_PLACE_MARK, placeMark);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.fragment_poi, container, false);

		mImgView = (ImageView) rootView.findViewById(R.id.poi_image);
		mNameView = (TextView) rootView.findViewById(R.id.poi_name);
		mDistance = (TextView) rootView.findViewById(R.id.poi_distance);
		mWeatherInfoView = (TextView) rootView.findViewById(R.id.weather_info);
		mWeatherImg = (ImageView) rootView.findViewById(R.id.weather_image);
		Bundle args = getArguments();
		if (args != null) {
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.BASIC)
					.setEndpoint("http://api.stormgeo.com").build();

			weatherApi = restAdapter.create(WeatherApi.class);
			data = (Placemark) args.getSerializable(KEY_PLACE_MARK);
			update(data);
		}
		return rootView;
	}

	public void update(Placemark placeMark) {
		// Guards on the field, not the parameter: nothing is shown until onCreateView has read the
		// arguments.
		if (data != null) {
			ImageLoader.getInstance().displayImage(placeMark.getImage(),
					mImgView);
			mNameView.setText(placeMark.getName());
			mDistance.setText(String.format(
					getString(R.string.kilometers_format), placeMark.getKm()));
			loadWeather();
		}
	}

	private void loadWeather() {
		// Placemarks without a point get no weather request, and only the first coordinate of the
		// point is used.
		if (data.hasPoint()) {
			final LatLng loc = data.getPoint().getCoordinatesList().get(0);
			weatherApi.getWeather(loc.latitude, loc.longitude,
					new Callback<WeatherApi.Forecast>() {

						@Override
						public void success(WeatherApi.Forecast forecast, Response response) {

							// The reply may arrive after the fragment was removed, so views are
							// touched only while it is still added and the forecast holds at least
							// one step; only the first step is shown.
							if (POIFragment.this.isAdded() && forecast != null
									&& forecast.day != null
									&& forecast.day.steps != null
									&& forecast.day.steps.size() > 0) {
								WeatherApi.Weather w = forecast.day.steps.get(0);

								int res = ImageResourceHelper.getInstance()
										.getWeatherImage(w.symbol);
								// A resource of zero or less means no image for this symbol, and
								// then the text is left unset as well.
								if (res > 0) {
									mWeatherInfoView.setText(w.temperature
											+ "\u2103" + "\n" + w.windSpeed
											+ " m/s");
									mWeatherImg.setImageResource(res);
								}
							}
						}

						// Failures are ignored, so the weather views keep whatever they showed
						// before.
						@Override
						public void failure(RetrofitError error) {
						}
					});
		}
	}
}
