/*
 * Fetches the pre-live rider list for one race stage, and a load is forced each time the loader
 * starts.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.cykling.model.PreLiveRider;
import dk.tallazo.cykling.rest.RaceApi;

import java.util.ArrayList;
import java.util.List;

public class RacePreLiveLoader extends AsyncTaskLoader<List<PreLiveRider>> {

    private final int mRaceId;
    private final int mStageId;

    public RacePreLiveLoader(final Context context, final int raceId, final int stageId) {
        super(context);
        mRaceId = raceId;
        mStageId = stageId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<PreLiveRider> loadInBackground() {
        final RaceApi.MPXResponse<RaceApi.MPXSportResponse<PreLiveRider>> racePreLiveRiders =
                RaceApi.Factory.createNginx().getRacePreLiveRiders(mRaceId, mStageId);
        final List<PreLiveRider> riders = new ArrayList<>();
        // A null response at any level leaves the list empty, so the caller always receives a
        // list.
        if (racePreLiveRiders != null && racePreLiveRiders.response != null && racePreLiveRiders.response.sportData != null) {
            riders.addAll(racePreLiveRiders.response.sportData);
        }

        return riders;
    }
}
