/*
 * Loads a stage's live positions together with the riders who abandoned it and returns both as a
 * pair. It wraps a RaceLiveLoader and calls that loader's loadInBackground directly on this
 * loader's thread to get the first list. It then reuses the inner loader's client and ids for the
 * abandoned request, passing the given flag.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Pair;

import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.rest.RaceApi;

import java.util.ArrayList;
import java.util.List;

public class RaceLiveWithAbandonedLoader extends AsyncTaskLoader<Pair<List<LiveRacePosition>, List<LiveRacePosition>>> {

    private final RaceLiveLoader mRaceLiveLoader;
    private final int mWithDnf;

    public RaceLiveWithAbandonedLoader(
            final Context context,
            final int raceId,
            final int stageId,
            final int withDnf) {
        super(context);
        // The inner loader is never started or registered; it only lends its request logic, its
        // client and its ids.
        mRaceLiveLoader = new RaceLiveLoader(context, raceId, stageId);
        mWithDnf = withDnf;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public Pair<List<LiveRacePosition>, List<LiveRacePosition>> loadInBackground() {
        final List<LiveRacePosition> raceLive = mRaceLiveLoader.loadInBackground();
        final RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>> raceLiveAbandoned =
                mRaceLiveLoader.getRaceApi().getRaceLiveAbandoned(
                        mRaceLiveLoader.getRaceId(), mRaceLiveLoader.getStageId(), mWithDnf);

        final List<LiveRacePosition> abandoned = new ArrayList<>();
        if (raceLiveAbandoned != null && raceLiveAbandoned.response != null && raceLiveAbandoned.response.sportData != null) {
            abandoned.addAll(raceLiveAbandoned.response.sportData);
        }

        // The first list holds the live positions and the second holds the abandoned riders. Each
        // is empty, never null, when data is missing.
        return new Pair<>(raceLive, abandoned);
    }
}
