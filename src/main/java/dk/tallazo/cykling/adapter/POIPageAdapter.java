/*
 * Pages through placemarks, one inflated page per position. Each page shows the placemark's image,
 * name and distance and, when the placemark has a point, the current weather fetched
 * asynchronously. The adapter builds its weather client once in the constructor and reuses it for
 * every page. instantiateItem inflates and fills a page and returns the view itself as the page
 * key, which isViewFromObject and destroyItem both rely on.
 */
package dk.tallazo.cykling.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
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

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class POIPageAdapter extends PagerAdapter {
    private static final String LOG_TAG = POIPageAdapter.class.getSimpleName();

    @Override
    public int getCount() {
        return mPOIList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its key
        // object.
        return view == object;
    }

    private final List<Placemark> mPOIList;
    private WeatherApi weatherApi;

    public POIPageAdapter(List<Placemark> pois) {
        // Weather requests go through a Retrofit client with basic request logging, built once per
        // adapter instance.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.stormgeo.com")
                .build();

        weatherApi = restAdapter.create(WeatherApi.class);
        // The list is kept exactly as passed, so its size must not change without the pager being
        // notified.
        mPOIList = pois;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A fresh view is inflated for every page, so nothing from a previous placemark carries
        // over.
        View v = LayoutInflater.from(collection.getContext()).inflate(R.layout.fragment_poi, collection, false);
        Placemark item = mPOIList.get(position);
        fillView(v, item);
        collection.addView(v, 0);

        return v;
    }


    private void fillView(View v, Placemark item) {
        ImageView imgView = (ImageView) v.findViewById(R.id.poi_image);
        TextView nameView = (TextView) v.findViewById(R.id.poi_name);
        TextView distanceView = (TextView) v.findViewById(R.id.poi_distance);
        final TextView weatherInfoView = (TextView) v.findViewById(R.id.weather_info);
        final ImageView weatherImg = (ImageView) v.findViewById(R.id.weather_image);

        ImageLoader.getInstance().displayImage(item.getImage(), imgView);
        nameView.setText(item.getName());
        // The distance goes through the kilometers_format string resource with the placemark's km
        // value.
        distanceView.setText(String.format(v.getContext().getString(R.string.kilometers_format), item.getKm()));
        if (item.hasPoint()) {
            // Only the first coordinate of the point is used for the forecast.
            LatLng loc = item.getPoint().getCoordinatesList().get(0);
            weatherApi.getWeather(loc.latitude, loc.longitude, new Callback<WeatherApi.Forecast>() {
                @Override
                public void success(WeatherApi.Forecast forecast, Response response) {
                    if (forecast != null
                            && forecast.day != null
                            && forecast.day.steps != null
                            && forecast.day.steps.size() > 0) {
                        WeatherApi.Weather w = forecast.day.steps.get(0);
                        int res = ImageResourceHelper.getInstance().getWeatherImage(w.symbol);
                        // The views are written only when the symbol maps to a known image (res >
                        // 0). For example, temperature 14 and wind speed 5 show as "14℃" above "5
                        // m/s".
                        if (res > 0) {
                            weatherInfoView.setText(w.temperature + "\u2103\n" + w.windSpeed + " m/s");
                            weatherImg.setImageResource(res);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are only logged, and the weather views keep their layout defaults.
                    Log.e(LOG_TAG, error.getMessage(), error);
                }
            });
        }
    }
}
