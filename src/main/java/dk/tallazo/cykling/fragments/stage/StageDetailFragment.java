/*
 * Shows one stage of a race. A loader supplies the Stage, after which the fragment fills in the
 * status text, collects stage map images into a pager and, depending on whether the stage is
 * coming, live or finished, shows the next point of interest with its weather. While the fragment
 * is resumed, a local broadcast receiver listens for timer ticks and, for a live stage, fetches
 * the leader's position so the distance labels and the progress on the first map page advance,
 * while a looping countdown updates the refresh timer label. The REST clients and the pager
 * adapter are built in onCreate, and the loader is restarted in onResume. Callbacks check isAdded
 * before touching views, because responses can arrive after the fragment has been detached.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.loaders.StageLoader;
import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.WeatherApi;
import dk.tallazo.cykling.services.TimerService;
import dk.tallazo.cykling.util.ImageResourceHelper;
import dk.tallazo.cykling.views.LiveIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StageDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Stage> {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    private WeatherApi weatherApi;
    private RaceApi raceApi;
    /**
     * Also a RaceApi, but built on a second endpoint; only loadTvData uses it.
     */
    private RaceApi newsApi;


    /**
     * Argument keys written by createBundle and read back in onCreate.
     */
    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private static final String KEY_STAGE_ID = "KEY_STAGE_ID";

    private TextView stageInfo;
    private TextView nextPoiStatus;
    private TextView mRefreshTimerView;
    private TextView mCurrentDistanceView;
    private TextView mDistanceLeftView;
    private TextView mStageNameAndDistanceView;
    private TextView nextPoiWeather;

    private ImageView nextPoiImage;

    private CirclePageIndicator pageIndicator;
    private ViewPager viewPager;
    private StageDetailsPageAdapter mMapsPagerAdapter;
    private CountDownTimer countDownTimer;

    /**
     * Leader distance in meters from the last live update. A value of 0 means no update yet, which
     * selects the one-off progress animation. -1 marks a finished stage, so a later update sets
     * progress directly.
     */
    private int mCurrentDistance;
    /**
     * Format patterns from resources, each filled in with the race id and the stage's phase
     * number.
     */
    private String[] mUrlsArray;
    /**
     * The same list instance is handed to the pager adapter, so adding to or clearing it changes
     * the pages once notifyDataSetChanged is called.
     */
    private List<String> mapUrls = new ArrayList<String>();
    private int raceId;
    private int stageId;
    private RaceApi.TV2CyclingInfo info;
    private Stage stage;
    private Race race;
    private View mBottomLayout;

    /**
     * Registered in onResume and unregistered in onPause, so ticks only arrive while the fragment
     * is resumed.
     */
    private final BroadcastReceiver mTimerBroadcast = new BroadcastReceiver() {

        /* Receives timer ticks and reloads the live stage data while the stage is live. */

        @Override
        public void onReceive(Context context, Intent intent) {

            // stage stays null until onLoadFinished has run, so ticks that arrive before the first
            // load are ignored.
            if (stage != null) {
                if (stage.isLive()) {
                    loadLiveStageDataForRegularRace();
                }
            }
        }

    };


    /**
     * Creates instance of the stage details fragment with race and stage identifiers
     * @return StageDetailFragment
     */
    public static StageDetailFragment createInstance(int competitionID, int phaseID) {
        StageDetailFragment fragment = new StageDetailFragment();
        // The ids travel as arguments rather than fields, so they survive the framework recreating
        // the fragment.
        fragment.setArguments(createBundle(competitionID, phaseID));
        return fragment;


    }

    /**
     * Creates bundle of the attributes
     * @return Bundle attributes
     */

    public static Bundle createBundle(int competitionID, int phaseID) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RACE_ID, competitionID);
        bundle.putInt(KEY_STAGE_ID, phaseID);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without arguments both ids stay 0, and the loader and the live call are still made with
        // those zeros.
        if (getArguments() != null) {
            raceId = getArguments().getInt(KEY_RACE_ID, 0);
            stageId = getArguments().getInt(KEY_STAGE_ID, 0);
        }

        //Setup the API's to load race, broadcast and weather data.

        RestAdapter mpxAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint("http://race-data.example/").build();
        // Client for the live position call.
        raceApi = mpxAdapter.create(RaceApi.class);

        RestAdapter tjekAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint("http://broadcast-info.example/").build();
        newsApi = tjekAdapter.create(RaceApi.class);

        // Client for the forecast queried at each point of interest.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.stormgeo.com")
                .build();
        weatherApi = restAdapter.create(WeatherApi.class);
        // Created before any view exists. onViewCreated attaches it to the pager, and tryImage
        // later fills the list it wraps.
        mMapsPagerAdapter = new StageDetailsPageAdapter(mapUrls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stage_details, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader, not initLoader, so every resume reloads the stage and runs updateUI
        // again. The layout id doubles as the loader id.
        getLoaderManager().restartLoader(R.layout.fragment_stage_details, null, this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimerBroadcast, new IntentFilter(TimerService.ACTION_TICK));

        // onPause nulls the timer, so each resume builds a fresh one from the interval resource,
        // ticking once a second.
        if (countDownTimer == null) {
            countDownTimer = new RaceUpdateCountDownTimer(getResources().getInteger(R.integer.live_race_update_interval_millis), 1000);
        }
        countDownTimer.start();
    }

    @Override
    public void onPause() {
        // Nulling the field also stops a restart already posted by onFinish, because that runnable
        // compares itself with this field.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimerBroadcast);
        super.onPause();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        stageInfo = (TextView) view.findViewById(R.id.stage_info);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        mStageNameAndDistanceView = (TextView) view.findViewById(R.id.stage_name_and_distance);

        mRefreshTimerView = (TextView) view.findViewById(R.id.stage_update_timer);
        mCurrentDistanceView = (TextView) view.findViewById(R.id.stage_current_distance);
        mDistanceLeftView = (TextView) view.findViewById(R.id.stage_to_finish);
        nextPoiStatus = (TextView) view.findViewById(R.id.stage_next_poi);
        nextPoiWeather = (TextView) view.findViewById(R.id.stage_next_poi_weather);
        nextPoiImage = (ImageView) view.findViewById(R.id.stage_next_poi_image);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.pager_indicator);

        viewPager.setAdapter(mMapsPagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // updateUI formats these patterns. It can rely on them because onResume, which starts the
        // loader, runs after onViewCreated.
        mUrlsArray = getResources().getStringArray(R.array.stage_map);
        mBottomLayout = view.findViewById(R.id.stage_bottom_section);

    }

    /**
     * Update the stage details user interface
     */
    private void updateUI() {

        // The pager list is emptied before the images are requested again, so repeated loads do
        // not duplicate pages.
        loadTvData();
        mapUrls.clear();
        mMapsPagerAdapter.notifyDataSetChanged();

        // Requests run asynchronously. Only URLs whose image actually loads become pages, in the
        // order they complete.
        for (String url : mUrlsArray) {
            tryImage(String.format(url, raceId, stage.getPhaseNumber()));
        }

        // Example: phase "Stage 3", event "Time trial" and distance "25 km" give "Stage 3 Time
        // trial, 25 km". The event is left out when it is empty or equal to the phase.
        StringBuilder status = new StringBuilder();
        status.append(stage.getPhase());
        if (!TextUtils.isEmpty(stage.getPhaseEvent()) && !stage.getPhaseEvent().equals(stage.getPhase())) {
            status.append(" ").append(stage.getPhaseEvent());
        }
        if (!TextUtils.isEmpty(stage.getDistance(true))) {
            status.append(", ").append(stage.getDistance(true));
        }

        // displayNextPoiForKM may overwrite this text when it finds a placemark.
        nextPoiStatus.setText(status.toString());

        // Update data depending on stage status
        if (stage.isComing()) {
            // With 0 km, the match is the first placemark at or beyond -1 km.
            displayNextPoiForKM(0f);
        } else if (stage.isLive()) {
            mRefreshTimerView.setVisibility(View.VISIBLE);

            // load race position if this is a normal race.
            loadLiveStageDataForRegularRace();
        } else if (stage.isFinished()) {
            mRefreshTimerView.setVisibility(View.INVISIBLE);
            // Because -1 is not 0, any later live update skips the animation.
            mCurrentDistance = -1;
            // getMeters holds meters as text. For example "185000" becomes 185 km, so the
            // placemark shown is the first one at 184 km or more. Text that is not a number makes
            // parseFloat throw.
            float km = Float.parseFloat(stage.getMeters()) / 1000f;
            displayNextPoiForKM(km);
        }

        stageInfo.setText("");
    }

    /**
     * Updates the distance texts, the next point of interest and the progress.
     * @param meters how far the leading rider has travelled.
     */
	private void updateCurrentDistance(int meters) {
		// Example: 45000 meters on a stage of "180000" gives 45 km passed, 135 km left and 25
		// percent.
		float km = meters / 1000f;
        float distance = Float.parseFloat(stage.getMeters());

        // calculates the share of the stage covered, in percent
        float percents = meters / distance * 100;
        // Shows the phase name and the total length in kilometers on two lines.
        mStageNameAndDistanceView.setText(stage.getPhase() + "\n" + String.format(getResources().getString(R.string.kilometers_format), distance / 1000f));
        mDistanceLeftView.setText(String.format(getString(R.string.lbl_LRR_KmLeft), (distance / 1000f) - km));
        mCurrentDistanceView.setText(String.format(getString(R.string.lbl_LRR_KmPass), km));
		
	    // displays the upcoming point of interest
        displayNextPoiForKM(km);

        // displays the progress based on distance traveled and distance to finishline.
        if (mCurrentDistance == 0) {
            // animation only once
            for (int i = 0; i < percents; i++) {
                // One update is posted per whole percent, 10 ms apart: 25 percent posts 0 to 24
                // over 240 ms. The last animated value is the integer below percents, and the next
                // tick sets the exact value.
                final int finalI = i;
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMapsPagerAdapter.updatePage(finalI);
                    }
                }, i * 10);
            }
        } else {
            // After the first update, progress jumps straight to the new share.
            mMapsPagerAdapter.updatePage(percents);
        }

        // Stored last, so the zero check above sees the previous value.
        mCurrentDistance = meters;
    }

    /*
     * Shows the next point of interest based on km passed.
     */
    private void displayNextPoiForKM(final float km) {
        // Needs KML data with placemarks. Otherwise only an error is logged and the labels stay as
        // they were.
        if (stage.getKmlObject() != null && stage.getKmlObject().getPlaceMarks() != null) {
            // Goes through the marks and match distance to the current point of interest.
            Optional<Placemark> stagePlacemarkOptional = FluentIterable.from(stage.getKmlObject().getPlaceMarks()).firstMatch(new Predicate<Placemark>() {
                @Override
                public boolean apply(Placemark input) {
                    // Picks the first placemark, in list order, whose km is no more than 1 km
                    // behind. At 45.5 km, a mark at 44.8 km still qualifies ahead of one at 60 km.
                    return input.getKm() >= km - 1;
                }
            });

            // If no placemark qualifies, the status text, image and weather are left unchanged.
            Placemark stagePlacemark = stagePlacemarkOptional.orNull();
            if (stagePlacemark != null) {
                nextPoiStatus.setText(Html.fromHtml("<b>" + getString(R.string.next) + "</b> " + String.format(getString(R.string.kilometers_format), stagePlacemark.getKm())));
                ImageLoader.getInstance().displayImage(stagePlacemark.getImage(), nextPoiImage);

                // Gets the weather data at the point of interest based on latitude and longitude.
                if (stagePlacemark.hasPoint()) {
                    // Only the point's first coordinate is used for the forecast.
                    LatLng loc = stagePlacemark.getPoint().getCoordinatesList().get(0);
                    loadWeather(loc.latitude, loc.longitude);
                }
            }
        } else {
            Log.e(LOG_TAG, "No KML data!");
        }
    }

    /**
     * Loads the weather data based on lat & lng
     */
    private void loadWeather(double lat, double lng) {
        // Asynchronous. The result is applied only if the fragment is still added.
        weatherApi.getWeather(lat, lng, new Callback<WeatherApi.Forecast>() {
            @Override
            public void success(WeatherApi.Forecast forecast, Response response) {
                if (isAdded()) {
                    if (forecast != null && forecast.day != null && forecast.day.steps != null && forecast.day.steps.size() > 0) {
                        WeatherApi.Weather w = forecast.day.steps.get(0);
                        // Only the first forecast step is read, and the text is set only when its
                        // symbol maps to a resource id above zero.
                        int res = ImageResourceHelper.getInstance().getWeatherImage(w.symbol);
                        if (res > 0) {

                            nextPoiWeather.setText(" " + String.format(getString(R.string.temperature_and_wind_format), w.temperature, w.windSpeed));
                        }
                    }
                }
            }

            // Failures are ignored, so the previous weather text stays.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     *
     * Loads the live stage data , updates the user interfaces in terms of distance traveled, etc.
     * Uses the MPX race API
     */
    private void loadLiveStageDataForRegularRace() {


        // Called from updateUI and on every timer broadcast while the stage is live. Each call is
        // a separate request.
        raceApi.getRaceLive(raceId,stageId, new Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>>>() {
            @Override
            public void success(RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>> sportResponse, Response response) {
                if (isAdded()) {
                    try {
                        // A missing response or missing sportData throws here; the catch below
                        // logs it instead of crashing.
                        List<LiveRacePosition> positions = sportResponse.response.sportData;

                        if (positions.size() != 0) {
                            Log.i("test", "loaded  res " + positions.size());
                            // the first position is the leader!
                            LiveRacePosition leaderPosition = positions.get(0);

                            // The leader's meters drive the labels, the next point of interest and
                            // the progress.
                            if (leaderPosition != null) {
                                updateCurrentDistance(leaderPosition.currentMeters);
                            }

                            // Darkens the bottom section once live data arrives, as tryImage does
                            // when there is more than one map.
                            mBottomLayout.setBackgroundColor(getResources().getColor(R.color.black_40));
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Only logged. The next timer broadcast tries again.
                Log.e(LOG_TAG, retrofitError.getMessage(), retrofitError);
            }


        });
    }

    /**
     * Tries to load a stage map image and adds it to the pager when it loads.
     */
    private void tryImage(final String url) {
        // The bitmap is used only as a sign that the URL loads; the adapter then displays the same
        // URL through ImageLoader.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (isAdded()) {
                    // A URL containing either marker anywhere after its first character goes to
                    // the front, making it page 0, the page that receives progress updates.
                    if (url.indexOf("iphone.png") > 0 || url.indexOf("ipad.png") > 0) {
                        mapUrls.add(0, url);
                    } else {
                        mapUrls.add(url);
                    }

                    mMapsPagerAdapter.notifyDataSetChanged();

                    // The indicator only appears once there are at least two pages.
                    if (mapUrls.size() > 1) {
                        mBottomLayout.setBackgroundColor(getResources().getColor(R.color.black_40));
                        pageIndicator.setVisibility(View.VISIBLE);
                    } else {
                        pageIndicator.setVisibility(View.GONE);
                    }

                    // Setting the adapter again rebuilds the pages, so page 0 is instantiated
                    // afresh and becomes the progress target.
                    viewPager.setAdapter(mMapsPagerAdapter);
                    mMapsPagerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public Loader<Stage> onCreateLoader(int i, Bundle bundle) {
    	
        // Built with the ids read from the arguments in onCreate.
        return new StageLoader(getActivity(), raceId, stageId);
    }

    @Override
    public void onLoadFinished(Loader<Stage> stageLoader, Stage loadedStage) {
        // A null result, or one arriving after detach, is ignored and the previous stage is kept.
        if (loadedStage != null && isAdded()) {
            stage = loadedStage;
            race = stage.getRace();

            updateUI();
        }
    }

    @Override
    public void onLoaderReset(Loader<Stage> stageLoader) {
    }

    private void loadTvData() {    
    	
        // The query is built from the stage's phase id, so stage must already be set.
        newsApi.getTv2BroadcastInfo("tjek_cycling_tv2.phaseId:"+stage.getPhaseID(), new Callback<RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>>>() {
            @Override
            public void success(RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>> res, Response response) {
                // Only the first ad's fields are stored. An empty ads list leaves info as it was.
                if (isAdded() && res != null && !res.response.ads.isEmpty()) {
                    try {
                        info = res.response.ads.get(0).fields;

                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });        
    }




     /**
      * Counts down to zero, then restarts itself through onFinish, but only while it is still the
      * fragment's current countDownTimer.
      */
     class RaceUpdateCountDownTimer extends CountDownTimer {

        /**
         * Pads seconds to two digits, for example 5 becomes "05".
         */
        private DecimalFormat mSecondsFormatter = new DecimalFormat("00");

        public RaceUpdateCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Shows zero at the end, then restarts after one second. The countdown loops until
            // onPause cancels it; a timer that onPause has dropped is not restarted.
            mRefreshTimerView.setText(String.valueOf(0));

            // Posted on the label's view, one second after zero is shown.
            mRefreshTimerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (countDownTimer == RaceUpdateCountDownTimer.this) {
                        start();
                    }
                }
            }, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                // Example: 125400 ms remaining gives 125 s, shown as 2 minutes and "05" seconds.
                long inSec = millisUntilFinished / 1000;
                long min = inSec / 60;
                long sec = inSec % 60;

                String text = String.format(getResources().getString(R.string.refresh_timer), min, mSecondsFormatter.format(sec));
                mRefreshTimerView.setText(text);
            }
        }
    }

    class StageDetailsPageAdapter extends PagerAdapter {

        /**
         * Shares the fragment's mapUrls list, so getCount follows its size.
         */
        private final List<String> mUrls;
        private LiveIndicator mCurrentView;

        public StageDetailsPageAdapter(List<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_stage_detail_pager_item, container, false);
            LiveIndicator imageView = (LiveIndicator) view.findViewById(R.id.live_indicator_image);
            ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
            container.addView(view);

            // Only the view for position 0 is kept, so only the first page shows progress.
            if (position == 0) {
                mCurrentView = imageView;
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View convertView, Object object) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return convertView.equals(object);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        /**
         * Update the first page, set new progress
         * @param progress progress in percent
         */
        public void updatePage(float progress) {
            // Until page 0 has been instantiated, progress calls are dropped, including early
            // steps of the animation.
            if (mCurrentView != null) {
                mCurrentView.setProgress(progress);
            }
        }
    }

}
