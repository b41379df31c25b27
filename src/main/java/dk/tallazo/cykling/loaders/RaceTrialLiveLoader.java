/*
 * Loads live time-trial results for one race stage. It builds a new RaceApi client on every load
 * and copies the response's sport data into a fresh list.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.cykling.model.RaceResultItem;
import dk.tallazo.cykling.rest.RaceApi;

import java.util.ArrayList;
import java.util.List;

public class RaceTrialLiveLoader extends AsyncTaskLoader<List<RaceResultItem>> {

    private final int mRaceId;
    private final int mStageId;

    public RaceTrialLiveLoader(final Context context,
                               final int raceId,
                               final int stageId) {
        super(context);
        mRaceId = raceId;
        mStageId = stageId;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Because a load is forced on every start, the data is fetched again each time the loader
        // starts rather than served from a previous result.
        forceLoad();
    }

    @Override
    public List<RaceResultItem> loadInBackground() {
        final RaceApi.MPXResponse<RaceApi.MPXSportResponse<RaceResultItem>> timeTrialLive =
                RaceApi.Factory.createNginx().getTimeTrialLive(mRaceId, mStageId);

        final List<RaceResultItem> items = new ArrayList<>();
        // Missing response layers give an empty list rather than null, matching the other live
        // loaders.
        if (timeTrialLive != null && timeTrialLive.response != null && timeTrialLive.response.sportData != null) {
            items.addAll(timeTrialLive.response.sportData);
        }

        return items;
    }
}
