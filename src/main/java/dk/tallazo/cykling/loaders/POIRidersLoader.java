/*
 * Collects the riders at each point of interest of one race phase into a map keyed by
 * point-of-interest id. The constructor builds its own Retrofit client with the app's error
 * handler. loadInBackground then makes one blocking request per id, in list order, and stores each
 * response's sport data. A failure on one id is logged and skipped, so the remaining ids are still
 * requested.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import dk.tallazo.cykling.model.POIRider;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;

public class POIRidersLoader extends AsyncTaskLoader<Map<Integer, List<POIRider>>> {

    private static final String LOG_TAG = POIRidersLoader.class.getSimpleName();

    private final Api raceApi;

    private int mRaceId;
    private int mPhaseId;
    private final List<Integer> mPOIList;

    public POIRidersLoader(
            final Context context, final int raceId, final int phaseId, final List<Integer> pois) {

        super(context);
        mRaceId = raceId;
        mPhaseId = phaseId;
        // The list must not be null, since loadInBackground iterates it directly.
        mPOIList = pois;

        RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://nginx.cycling-data.example/")
                .setErrorHandler(new RestErrorHandler(context))
                .build();
        raceApi = mpxAdapter.create(Api.class);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Map<Integer, List<POIRider>> loadInBackground() {
        Map<Integer, List<POIRider>> result = new HashMap<>();

        // Requests run one after another on the loader thread, so load time grows with the number
        // of ids. A duplicate id is requested again, and its later result replaces the earlier
        // one.
        for (final Integer id : mPOIList) {
            try {
                Log.d(LOG_TAG, mRaceId + " :: " + mPhaseId + " :: " + id);
                final RaceApi.MPXResponse<RaceApi.MPXSportResponse<POIRider>> response =
                        raceApi.getPOIRiders(mRaceId, mPhaseId, id);

                // An id whose request fails or whose response is missing is left out of the map,
                // as one without riders, so callers must not expect a key for every id.
                if (response != null && response.response != null) {
                    // The stored value can itself be null when the response has no sport data.
                    result.put(id, response.response.sportData);
                }
            } catch (RetrofitException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        return result;
    }
}
