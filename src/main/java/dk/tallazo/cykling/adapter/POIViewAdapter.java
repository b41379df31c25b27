/*
 * Lists the placemarks of a route or stage in recycled rows. Each row shows image, name and
 * distance and, for placemarks with a point, the current weather. getView reuses or inflates a row
 * and hands it to fillView, which binds the static fields at once and starts an asynchronous
 * forecast request. The row's weather text view carries the placemark as its tag, and the callback
 * writes only if that tag is still the same placemark.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Preconditions;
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

/**
 *
 * Adapter for display nodes {@link Placemark} on the route/stage
 *
 */
public class POIViewAdapter extends BaseAdapter {

    private static final String LOG_TAG = POIViewAdapter.class.getSimpleName();

    private Context mContext;
    private final List<Placemark> mList;

    private WeatherApi weatherApi;

    public POIViewAdapter(Context context, List<Placemark> placeMarks) {
        // Guava's checkNotNull throws NullPointerException on a null context, so construction
        // fails early. The context is later used to inflate rows.
        mContext = Preconditions.checkNotNull(context);

        // One Retrofit weather client, with basic request logging, serves every row of this
        // adapter.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.stormgeo.com")
                .build();

        weatherApi = restAdapter.create(WeatherApi.class);
        // The list is kept as passed, not copied.
        mList = placeMarks;
    }

    private void fillView(View v, final Placemark item) {
        ImageView imgView = (ImageView) v.findViewById(R.id.poi_image);
        TextView nameView = (TextView) v.findViewById(R.id.poi_name);
        TextView distanceView = (TextView) v.findViewById(R.id.poi_distance);
        final TextView weatherInfoView = (TextView) v.findViewById(R.id.weather_info);
        final ImageView weatherImg = (ImageView) v.findViewById(R.id.weather_image);

        ImageLoader.getInstance().displayImage(item.getImage(), imgView);
        nameView.setText(item.getName());
        distanceView.setText(String.format(v.getContext().getString(R.string.kilometers_format), item.getKm()));
        // Rows are recycled. Weather is cleared first, so a row never shows the previous
        // placemark's weather while the request runs, and the row is tagged with its placemark.
        weatherInfoView.setText("");
        weatherInfoView.setTag(item);
        weatherImg.setImageBitmap(null);
        if (item.hasPoint()) {
            // Only the first coordinate of the point is used for the forecast.
            LatLng loc = item.getPoint().getCoordinatesList().get(0);
            weatherApi.getWeather(loc.latitude, loc.longitude, new Callback<WeatherApi.Forecast>() {
                @Override
                public void success(WeatherApi.Forecast forecast, Response response) {
                    // Each level may be missing. A missing or empty forecast, or a row reused for
                    // another placemark meanwhile, leaves the views as they are.
                    if (weatherInfoView.getTag() == item
                            && forecast != null
                            && forecast.day != null
                            && forecast.day.steps != null
                            && forecast.day.steps.size() > 0) {
                        WeatherApi.Weather w = forecast.day.steps.get(0);
                        int res = ImageResourceHelper.getInstance().getWeatherImage(w.symbol);
                        // A symbol with no known image (res of 0 or less) leaves the cleared row
                        // empty. Otherwise, for temperature 14 and wind speed 5, the text reads
                        // "14℃" above "5 m/s".
                        if (res > 0) {
                            weatherInfoView.setText(w.temperature + "\u2103\n" + w.windSpeed + " m/s");
                            weatherImg.setImageResource(res);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are only logged, so the weather views stay cleared.
                    Log.e(LOG_TAG, error.getMessage(), error);
                }
            });
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Placemark getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are inflated with the stored context rather than the parent's, and are not
            // attached to the parent here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_poi, parent, false);
        }

        Placemark item = getItem(position);
        // Every row, new or recycled, is fully rebound, including a fresh weather request.
        fillView(convertView, item);

        return convertView;
    }

}
