/*
 * Gathers a rider's profile, race history and team into one RiderInfo. The constructor builds a
 * Retrofit client whose Gson reads dates as year-month-day hour:minute:second, and it creates a
 * database handler. loadInBackground first finds the team in the local database by id, then makes
 * two blocking requests. A RetrofitException is logged and the partly filled RiderInfo is still
 * returned, so any of its fields can be null.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.RiderRacesResponse;
import dk.tallazo.cykling.model.Team;
import dk.tallazo.cykling.model.TeamRidersResponse;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RacerInfoLoader extends AsyncTaskLoader {

    private static final String LOG_TAG = RacerInfoLoader.class.getSimpleName();

    private final int mRiderId;
    private final int mTeamId;
    private final DBHandler db;
    private final Api raceApi;

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    public RacerInfoLoader(final Context context, final int racerId, final int teamId) {
        super(context);

        final Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://nginx.cycling-data.example/")
                .setErrorHandler(new RestErrorHandler(context))
                .setConverter(new GsonConverter(gson))
                .build();
        raceApi = mpxAdapter.create(Api.class);
        mRiderId = racerId;
        mTeamId = teamId;

        db = new DBHandler(context);
    }

    @Override
    public RiderInfo loadInBackground() {
        final RiderInfo riderInfo = new RiderInfo();
        try {
            db.open();
            // The first team whose id matches is used. With no match, the team field stays null.
            for (final Team team : db.getAllTeams()) {
                if (team.getTeamID() == mTeamId) {
                    riderInfo.team = team;
                    break;
                }
            }

            // Both requests run before either response is checked, so a failure in the second
            // request discards the rider data already received.
            final TeamRidersResponse riderResponse = raceApi.getUCIRiderProfile(mRiderId, mTeamId);
            RiderRacesResponse racesResponse = raceApi.getRiderRaces(mRiderId);

            if (riderResponse != null && riderResponse.getData() != null && !riderResponse.getData().isEmpty()) {
                // Only the first entry is used.
                riderInfo.rider = riderResponse.getData().get(0);
            }

            if (racesResponse != null) {
                riderInfo.races = racesResponse.getData();
            }

            return riderInfo;
        } catch (RetrofitException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } finally {
            // The database is closed on every path, including after a caught or propagating
            // exception.
            db.close();
        }
        return riderInfo;
    }


    /**
     * A plain holder whose fields stay null when their source was missing or a request failed.
     */
    public static class RiderInfo {
        public TeamRidersResponse.TeamRider rider;
        public List<RiderRacesResponse.RaceData> races;
        public Team team;
    }
}
