/*
 * Loads one team's details and its rider list from the REST API and returns both in a TeamInfo. A
 * TeamInfo is always returned, and its fields stay null when a response is missing or a request
 * fails.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import dk.tallazo.cykling.model.TeamResponse;
import dk.tallazo.cykling.model.TeamRidersResponse;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;

import java.util.List;

import retrofit.RestAdapter;

/**
 * Loading team info
 */
public class TeamInfoLoader extends AsyncTaskLoader<TeamInfoLoader.TeamInfo> {

    private static final String LOG_TAG = TeamInfoLoader.class.getSimpleName();

    private final Api raceApi;
    private final int mTeamId;

    public TeamInfoLoader(Context context, int teamId) {
        super(context);
        mTeamId = teamId;
        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(retrofit.RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.cycling.example/")
                .setErrorHandler(new RestErrorHandler(context))
                .build();
        raceApi = mpxAdapter.create(Api.class);
    }

    @Override
    protected void onStartLoading() {
        // Always forces a new load, so each start queries the API again.
        forceLoad();
    }

    @Override
    public TeamInfo loadInBackground() {
        final TeamInfo teamInfo = new TeamInfo();
        try {
            TeamResponse teamResponse = raceApi.getTeamInfo(mTeamId);
            // Both requests finish before either result is stored. If the riders request throws,
            // the team data is also left null.
            TeamRidersResponse ridersResponse = raceApi.getTeamRiders(mTeamId);
            if (teamResponse != null
                    && teamResponse.getData() != null
                    && !teamResponse.getData().isEmpty()) {
                // Only the first element of the team data list is kept.
                teamInfo.data = teamResponse.getData().get(0);
            }
            if (ridersResponse != null) {
                teamInfo.riders = ridersResponse.getData();
            }
        } catch (RetrofitException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return teamInfo;
    }

    /**
     * A plain result holder. Either field may be null, so callers must check both.
     */
    public static class TeamInfo {

        public TeamResponse.TeamData data;
        public List<TeamRidersResponse.TeamRider> riders;
    }
}
