/*
 * A fragment that shows one stage's status: a loader delivers the Stage, and updateUI then
 * branches on whether the stage is finished, live or coming. For a finished stage it fetches
 * results, for a live one the leader's position, and for a coming one it runs a countdown. Each
 * branch fills shared views through Retrofit callbacks for weather, broadcast info and thumbnails.
 * The stage and race fields are null until onLoadFinished sets them, and most helpers dereference
 * them, so they run only after a load. Between onResume and onPause a local TimerService tick
 * receiver re-polls the live distance.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.WebViewActivity;
import dk.tallazo.cykling.fragments.InfoDetailFragment;
import dk.tallazo.cykling.loaders.StageLoader;
import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.RaceResultItem;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.WeatherApi;
import dk.tallazo.cykling.services.TimerService;
import dk.tallazo.cykling.util.ImageResourceHelper;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StageInfoFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Stage>, InfoDetailFragment.IInfoViewAnimationDelegate, View.OnClickListener {
  private static final String TAG = StageInfoFragment.class.getSimpleName();
  /**
   * The same literal keys are used by StageLiveFragment when it builds the child arguments, so
   * both sides must keep the same strings.
   */
  private static final String KEY_RACE_ID = "KEY_RACE_ID";
  private static final String KEY_STAGE_ID = "KEY_STAGE_ID";

  /**
   * Both ids stay 0 when the fragment has no arguments.
   */
  private int raceId;
  private int stageId;
  /**
   * Set together in onLoadFinished; until then both are null.
   */
  private Stage stage;
  private Race race;
  private CountDownTimer countDownTimer;
  private WeatherApi weatherApi;
  private TextView raceName;
  private TextView stageStatus;
  private TextView stageLocations;
  private ImageView stageThumbnail;
  private ImageView weatherImage;
  private TextView weatherInfo;
  private RaceApi raceApi;
  /**
   * Same RaceApi interface as raceApi but bound to a different base URL; only loadTvData uses it.
   */
  private RaceApi newsApi;
  private TextView stageNext;
  private ImageView stageNextImage;
  private Button stageInfo;
  /**
   * Filled by loadTvData and read by onClick, so the button does nothing until that call has
   * succeeded.
   */
  private RaceApi.TV2CyclingInfo info;

  /**
   * competitionID is stored as the race id and phaseID as the stage id.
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
    if (getArguments() != null) {
      raceId = getArguments().getInt(KEY_RACE_ID);
      stageId = getArguments().getInt(KEY_STAGE_ID);
    }

    // Each API interface gets its own adapter because every adapter is fixed to a single base URL.
    RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC)
        .setEndpoint("http://api.stormgeo.com")
        .build();
    weatherApi = restAdapter.create(WeatherApi.class);

    RestAdapter mpxAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC)
        .setEndpoint("http://nginx.provider.example/")
        .build();
    raceApi = mpxAdapter.create(RaceApi.class);

    RestAdapter tjekAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.BASIC)
        .setEndpoint("http://tjek.provider.example/")
        .build();
    newsApi = tjekAdapter.create(RaceApi.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stage_info, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    raceName = (TextView) view.findViewById(R.id.race_name);
    stageLocations = (TextView) view.findViewById(R.id.stage_locations);
    stageStatus = (TextView) view.findViewById(R.id.stage_status);
    stageThumbnail = (ImageView) view.findViewById(R.id.stage_thumb);
    weatherImage = (ImageView) view.findViewById(R.id.weather_image);
    weatherInfo = (TextView) view.findViewById(R.id.weather_info);
    stageInfo = (Button) view.findViewById(R.id.stage_info_button);
    stageNext = (TextView) view.findViewById(R.id.stage_next);
    stageNextImage = (ImageView) view.findViewById(R.id.stage_next_image);

    // Clicks go to onClick, which switches on the view id.
    stageInfo.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // restartLoader reloads the stage on every resume, which is what recreates the countdown
    // cancelled in onPause. The loader id is a layout id on this fragment's own LoaderManager, so
    // the loader goes when the fragment is destroyed.
    getLoaderManager().restartLoader(R.layout.fragment_stage_info, null, this);

    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimerBroadcast, new IntentFilter(TimerService.ACTION_TICK));
  }

  @Override
  public void onPause() {
    // The receiver is unregistered and the countdown cancelled so that no tick or live poll
    // updates a paused fragment.
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimerBroadcast);
    super.onPause();
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * Needs race to be set, so it is only called from updateUI. The URL format takes the race id and
   * the stage's phase number.
   */
  private void loadStageThumb() {
    String imageURL = getResources().getString(R.string.url_stage_thumb, raceId, race.getPhaseNumber());
    ImageLoader.getInstance().displayImage(imageURL, stageThumbnail);
  }

  /**
   * Only the first forecast step is used. If the symbol maps to no positive drawable id, neither
   * the text nor the image changes, and failures are ignored too, so earlier values stay on
   * screen.
   */
  private void loadWeather(double lat, double lng) {
    weatherApi.getWeather(lat, lng, new Callback<WeatherApi.Forecast>() {
      @Override
      public void success(final WeatherApi.Forecast forecast, Response response) {
        // The callback can arrive after detach, when getString would throw.
        if (!isAdded()) return;
        if (forecast != null && forecast.day != null && forecast.day.steps != null && forecast.day.steps.size() > 0) {
          final WeatherApi.Weather w = forecast.day.steps.get(0);
          int res = ImageResourceHelper.getInstance().getWeatherImage(w.symbol);
          if (res>0) {
            weatherInfo.setText(getString(R.string.temp) + " " + String.format(getString(R.string.temperature_and_wind_format), w.temperature, w.windSpeed));
            weatherImage.setImageResource(res);
          }
        }
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }

  /**
   * The query selects broadcast entries by phase id. The first ad's fields become info, and the
   * button is visible only when they carry a description URL. Any exception, for example a null
   * nested field, is logged and leaves the button as it was.
   */
  private void loadTvData() {
    String query = "tjek_cycling_tv2.phaseId:" + stage.getPhaseID();
    newsApi.getTv2BroadcastInfo(query, new Callback<RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>>>() {
      @Override
      public void success(RaceApi.MPXResponse<RaceApi.MPXAdResponse<RaceApi.TV2CyclingInfo>> res, Response response) {
        try {
          if (response == null || res.response.ads.isEmpty()) return;
          info = res.response.ads.get(0).fields;
          stageInfo.setVisibility(info.stageDescriptionUrl != null?View.VISIBLE:View.INVISIBLE);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }


  /**
   * Persists a RiderNotificationSource under five keys prefixed with TAG. get() returns 0 or ""
   * for any key never saved, and apply() writes asynchronously.
   */
  private static class RiderNotificationPreferences {
    static final String EXTRA_RIDER_ID = TAG + ".EXTRA_RIDER_ID";
    static final String EXTRA_RIDER_NAME = TAG + ".EXTRA_RIDER_NAME";
    static final String EXTRA_RIDER_TEAM = TAG + ".EXTRA_RIDER_TEAM";
    static final String EXTRA_RIDER_TIMESTAMP = TAG + ".EXTRA_RIDER_TIMESTAMP";
    static final String EXTRA_RIDER_EXPIRATION = TAG + ".EXTRA_RIDER_EXPIRATION";

    private final SharedPreferences mPreferences;

    RiderNotificationPreferences(SharedPreferences preferences) {
      mPreferences = preferences;
    }

    void save(RiderNotificationSource source) {
      mPreferences
          .edit()
          .putInt(EXTRA_RIDER_ID, source.id)
          .putString(EXTRA_RIDER_NAME, source.name)
          .putString(EXTRA_RIDER_TEAM, source.team)
          .putLong(EXTRA_RIDER_TIMESTAMP, source.timestamp)
          .putLong(EXTRA_RIDER_EXPIRATION, source.expiration)
          .apply();
    }

    RiderNotificationSource get() {
      return new RiderNotificationSource()
          .id(mPreferences.getInt(EXTRA_RIDER_ID, 0))
          .name(mPreferences.getString(EXTRA_RIDER_NAME, ""))
          .team(mPreferences.getString(EXTRA_RIDER_TEAM, ""))
          .timestamp(mPreferences.getLong(EXTRA_RIDER_TIMESTAMP, 0))
          .expiration(mPreferences.getLong(EXTRA_RIDER_EXPIRATION, 0));
    }
  }

  /**
   * On each tick, polls the leader's distance only when a stage is loaded and live.
   */
  private final BroadcastReceiver mTimerBroadcast = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (stage != null && stage.isLive()) {
        getLiveKm();
      }
    }
  };

  /**
   * Picks the first placemark, in list order, whose km is no more than 1 km behind the given
   * distance. At 42.5 km, a placemark at 41.6 matches (41.6 >= 41.5) but one at 41.4 does not.
   * When nothing matches, the next-POI views and weather are left unchanged. Requires stage to be
   * non-null.
   */
  public void displayNextPoiForKM(final float km) {
    Log.i(TAG, "display poi for km " + km);
    if (stage.getKmlObject() != null) {
      Optional<Placemark> stagePlacemark =
          FluentIterable.from(stage.getKmlObject().getPlaceMarks()).firstMatch(new Predicate<Placemark>() {
            @Override
            public boolean apply(Placemark input) {
              return input.getKm() >= km - 1.0;
            }
          });
      if (stagePlacemark.isPresent()) {
        final Placemark p = stagePlacemark.get();
        stageNext.setText(
            Html.fromHtml("<b>" + (getString(R.string.next)) + "</b> " + p.getName()));
        ImageLoader.getInstance().displayImage(p.getImage(), stageNextImage);

        // The weather is fetched for the placemark's first coordinate, so each matched placemark
        // triggers one weather request.
        if (p.hasPoint()) {
          LatLng loc =  p.getPoint().getCoordinatesList().get(0);
          loadWeather(loc.latitude, loc.longitude);
        }
      }
    }
  }

  /**
   * Converts meters to float kilometers, for example 42500 becomes 42.5, shows it as the live
   * label, then updates the next POI for that distance.
   */
  public void updateCurrentDistance(final int meters) {
    float km = meters / 1000f;
    stageStatus.setText(Html.fromHtml(
        "<b><font color=\"#ff0000\">LIVE:</font></b> <font color=\"#ffffff\">" + km + "km</font>"));
    displayNextPoiForKM(km);
  }

  /**
   * Treats the first result item as the winner and loads that rider's photo into weatherImage. The
   * view is resized to the big rounded diameter because it normally holds a weather icon. An empty
   * or missing result list throws inside the try and is only logged.
   */
  private void loadResults() {
    raceApi.getRaceResults(raceId, stageId, new Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<RaceResultItem>>>() {
      @Override
      public void success(RaceApi.MPXResponse<RaceApi.MPXSportResponse<RaceResultItem>> res, Response response) {
        if (!isAdded()) return;
        try {
          final RaceResultItem winner = res.response.sportData.get(0);
          String imageUrl = String.format(getString(R.string.url_rider_photo), winner.riderId);

          DisplayImageOptions	 options = new DisplayImageOptions.Builder()
              .displayer(
                  new MyRoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter_big), 0))
              .bitmapConfig(Bitmap.Config.RGB_565) .cacheInMemory(true) .cacheOnDisk(true) .build();

          Log.e(TAG, "yo loaded results " + imageUrl);
          weatherImage.setVisibility(View.VISIBLE);
          ViewGroup.LayoutParams lp = weatherImage.getLayoutParams();
          lp.width = getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter_big);
          lp.height = getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter_big);
          weatherImage.setLayoutParams(lp);
          ImageLoader.getInstance().displayImage(imageUrl, weatherImage, options);
        } catch (Exception e) {
          Log.e(TAG, e.getMessage(), e);
        }
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }

  /**
   * The first position is taken as the leader. Any exception, including an empty list, is
   * swallowed, so the status text keeps its last value.
   */
  private void getLiveKm() {
    raceApi.getRaceLive(raceId, stageId, new Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>>>() {
      @Override
      public void success(RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>> mpxResponse, Response response) {
        try {
          List<LiveRacePosition> positions = mpxResponse.response.sportData;
          Log.i(TAG, "loaded  res " + positions.size());
          LiveRacePosition leaderPosition = positions.get(0);
          if (leaderPosition != null) {
            updateCurrentDistance(leaderPosition.currentMeters);
          }
        }catch (Exception e) {

        }
      }

      @Override
      public void failure(RetrofitError error) {

      }
    });
  }

  /**
   * Only the first matching state branch runs, checked in the order finished, live, coming. The
   * broadcast info and thumbnail load in every state.
   */
  private void updateUI() {
    raceName.setText(race.getCompetitionName());
    stageLocations.setText(stage.getFullLocation() + " " + stage.getDistance(true));
    if (stage.isFinished()) {
      loadResults();
      weatherInfo.setVisibility(View.GONE);
      stageNext.setText(Html.fromHtml("<b>" + getString(R.string.winner) + "</b><br/>"  + stage.getWinner() +
          "<br/>" + stage.getWinnerTeam()));
      stageStatus.setText(R.string.end);
    } else if (stage.isLive()) {
      getLiveKm();
    } else if (stage.isComing()) {
      stageNext.setText("");
      stageStatus.setText(Html.fromHtml("<b>" + (getString(R.string.start)) + " </b>" + stage.getStartLocation()));
      // A distance of 0 gives a threshold of -1, so this shows the first placemark whose km is at
      // least -1.
      displayNextPoiForKM(0);
    }
    loadTvData();
    loadStageThumb();

    if (stage.isComing()) {
      // Milliseconds from now until the offset-adjusted start time.
      long timeToStart = stage.getStartTimeWithTimeZoneOffset().getTime() - (new Date()).getTime();
      // updateUI runs on every load, including each resume, so any earlier timer is cancelled
      // before it is replaced.
      if (countDownTimer != null) {
        countDownTimer.cancel();
      }
      countDownTimer = new CountDownTimer(timeToStart, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Days, then hours, minutes and seconds with the larger units taken out. For example,
          // 93784000 ms gives "01:02:03:04".
          String formattedTimeLeft = String.format("%02d:%02d:%02d:%02d",
              TimeUnit.MILLISECONDS.toDays(millisUntilFinished),
              TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24,
              TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
              TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

          stageStatus.setText(formattedTimeLeft);
        }

        @Override
        public void onFinish() {
        }
      };

      countDownTimer.start();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The countdown is also cancelled here in case it was not cleared earlier.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  @Override
  public Loader<Stage> onCreateLoader(int id, Bundle args) {
    return new StageLoader(getActivity(), raceId, stageId);
  }

  @Override
  public void onLoadFinished(Loader<Stage> loader, Stage stage) {
    // A null result is ignored, and any previously shown stage stays.
    if (stage != null) {
      this.stage = stage;
      this.race = stage.getRace();
      updateUI();
    }
  }

  @Override
  public void onLoaderReset(Loader<Stage> loader) {

  }

  /**
   * Both animate methods need the fragment's view to exist, and they only swap the background and
   * toggle the collapsible container.
   */
  @Override
  public void animateToFullView() {
    getView().findViewById(R.id.cnt).setBackgroundResource(R.drawable.tv2bg);
    getView().findViewById(R.id.collapsable_cont).setVisibility(View.VISIBLE);
  }

  @Override
  public void animateToCompactView() {
    getView().findViewById(R.id.cnt).setBackgroundResource(R.drawable.tv2bgblur);
    getView().findViewById(R.id.collapsable_cont).setVisibility(View.GONE);
  }

  @Override
  public void animateProgress(float scrollingPercentDone) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.stage_info_button:
        // Opens the web view only after loadTvData has stored a description URL.
        if (info != null && info.stageDescriptionUrl != null) {
          getActivity().startActivity(WebViewActivity.newIntentToStart(getActivity(), info.stageDescriptionUrl));
        }
        break;
    }
  }

  /**
   * A plain holder whose setters return this, so get() can chain the five reads.
   */
  private static class RiderNotificationSource {
    int id;
    String name;
    String team;
    long timestamp;
    long expiration;

    RiderNotificationSource id(int id) {
      this.id = id;
      return this;
    }

    RiderNotificationSource name(String name) {
      this.name = name;
      return this;
    }

    RiderNotificationSource team(String team) {
      this.team = team;
      return this;
    }

    RiderNotificationSource timestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    RiderNotificationSource expiration(long expiration) {
      this.expiration = expiration;
      return this;
    }
  }

}
