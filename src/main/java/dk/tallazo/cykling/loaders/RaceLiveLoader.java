/*
 * Loads the live positions of one race stage through a RaceApi client created at construction.
 * loadInBackground copies the response's sport data into a new list. The getters expose the client
 * and the ids so that another loader can reuse them for related requests.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.rest.RaceApi;

import java.util.ArrayList;
import java.util.List;

public class RaceLiveLoader extends AsyncTaskLoader<List<LiveRacePosition>> {

    /**
     * The client is created once per loader and reused by every load.
     */
    private final RaceApi mRaceApi = RaceApi.Factory.createNginx();
    private final int mRaceId;
    private final int mStageId;

    public RaceLiveLoader(final Context context,
                          final int raceId,
                          final int stageId) {
        super(context);
        mRaceId = raceId;
        mStageId = stageId;
    }

    public RaceApi getRaceApi() {
        return mRaceApi;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public int getStageId() {
        return mStageId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<LiveRacePosition> loadInBackground() {
        final RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>> raceLiveResponse = mRaceApi.getRaceLive(mRaceId, mStageId);

        final List<LiveRacePosition> raceLive = new ArrayList<>();
        // A missing layer anywhere in the response yields an empty list, so callers never receive
        // null.
        if (raceLiveResponse != null && raceLiveResponse.response != null && raceLiveResponse.response.sportData != null) {
            raceLive.addAll(raceLiveResponse.response.sportData);
        }

        return raceLive;
    }
}
