/*
 * Runs the app's startup sync in the background. It first fetches the sync configuration through
 * TinyMPXClient and saves it to shared preferences, falling back to default settings on a network
 * error. If the configuration holds a valid commentary URL, that URL becomes the media player's
 * source. It then refreshes the race, team and stage tables from the REST API. The two refresh
 * methods share the open database and the failed flag, so they must run between db.open and
 * db.close, and the result is true only when none of the three requests failed.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dk.tallazo.android.mpxlib.TinyMPXClient;
import dk.tallazo.android.mpxlib.io.Executor;
import dk.tallazo.android.mpxlib.io.mpx.MPXResponse;
import dk.tallazo.cykling.MediaPlayerWrapper;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.RawStage;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.model.Team;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;
import dk.tallazo.cykling.sync.SyncAppConfiguration;
import dk.tallazo.cykling.sync.SyncAppSettings;
import dk.tallazo.cykling.sync.SyncAppSettingsDefault;
import dk.tallazo.cykling.sync.util.SharedPreferenceSaver;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class StartupLoader extends AsyncTaskLoader<Boolean> {

    String feedURL = "http://tutorials.example/game/game_stats.json";

    private static final String LOG_TAG = StartupLoader.class.getSimpleName();
    private final Api raceApi;

    TinyMPXClient mpxClient;
    /**
     * Races and stages written to the database during a load are also added to these lists.
     */
    List<Race> races = new ArrayList<>();
    List<Team> teams = new ArrayList<>();
    List<Stage> stages = new ArrayList<>();

    DBHandler db;

    // Set when a request for races, teams or stages fails; the load then reports false.
    boolean failed;

    public StartupLoader(Context context) {
        super(context);


        // Response dates here use whole seconds, unlike the fractional-second pattern in
        // StageLoader.
        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(retrofit.RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.cycling.example/")
                .setErrorHandler(new RestErrorHandler(context))
                .setConverter(new GsonConverter(gson))
                .build();
        raceApi = mpxAdapter.create(Api.class);

        // Used only for the sync configuration request. Races, teams and stages go through
        // raceApi.
        mpxClient = new TinyMPXClient(getContext());

        db = new DBHandler(context);
    }

    @Override
    public Boolean loadInBackground() {
        // prefetch SyncAppConfiguration and save to SharedPreferences
        final SharedPreferenceSaver saver = SharedPreferenceSaver.of(Tv2CyclingApplication.getInstance()
                .getSharedPreferences());
        SyncAppSettings settings;
        try {
            MPXResponse<SyncAppConfiguration> configuration =
                    mpxClient.getSyncAppConfiguration(
                            new TypeToken<MPXResponse<SyncAppConfiguration>>() {
                            }
                    );
            settings = configuration.getResponse().getSettings();
            saver.saveJson(settings.toJson(), true);
        } catch (Executor.NetworkExecuteException e) {
            Log.e(LOG_TAG, "Error during getting sync application configuration. Filling with default values...");
            // Only NetworkExecuteException is handled. With the defaults saved, startup continues,
            // and any other exception leaves loadInBackground.
            settings = new SyncAppSettingsDefault();
            saver.saveJson(settings.toJson(), false);
        }
        // prefetch tv2 commentary url
        final String url = settings.getTv2CommentaryUrl();
        // An invalid or missing URL leaves the media player's source unchanged.
        if (URLUtil.isValidUrl(url)) {
            MediaPlayerWrapper.getInstance().setSource(url);
        }
        Log.i("SYNC", "sync is needed");
        // Each table is emptied only once its new rows have arrived, so a failed request keeps
        // what was stored before.
        failed = false;
        db.open();
        // Races and teams are refreshed first, then stages, all through the connection opened
        // above.
        loadBasicData();
        getStagesRaceData();
        db.close();
        // True only when the races, teams and stages requests all succeeded.
        return !failed;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    protected void getStagesRaceData() {
        try {
            // The fetch comes before deleteAllStages, so a thrown RetrofitException skips the
            // delete.
            ArrayList<RawStage> rawStagesList = raceApi.getStages().response.sportData;
            db.deleteAllStages();
            for (RawStage rawStage : rawStagesList) {
                final Stage stage = rawStage.getStage();
                // only add single phase stages
                if (rawStage.n_NrOfPhases <= 1) {
                    // Stages with 0 or 1 phases are stored. A stage with 3 phases is converted but
                    // neither saved nor listed.
                    db.createStage(stage);
                    stages.add(stage);
                }
            }
        } catch (RetrofitException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            // Marks the load as failed without undoing the races and teams written earlier.
            failed = true;
        }
    }

    protected void loadBasicData() {

        try {
            // Races and teams use separate try blocks, so a failed races request still lets the
            // teams refresh run.
            RaceApi.MPXResponse<RaceApi.MPXSportResponse<Race>> seasonRaces = raceApi.getSeasonRaces();
            db.deleteAllRaces();
            for (Race race : seasonRaces.response.sportData) {
                db.createRace(race);
                races.add(race);
            }
        } catch (RetrofitException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            failed = true;
        }

        try {
            // Replaces the teams list with the API's list instead of appending to it, unlike races
            // and stages.
            teams = raceApi.getTeams().response.sportData;
            db.deleteAllTeams();
            for (Team team : teams) {
                db.createTeam(team);
            }
        } catch (RetrofitException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            failed = true;
        }
    }
}
