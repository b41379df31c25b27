/*
 * Fetches one standings page through an Api supplied by the caller, so the caller decides how that
 * client is configured. Each start forces a new load for the stored competition, phase, event and
 * flag values.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import dk.tallazo.cykling.model.RaceStandingResult;
import dk.tallazo.cykling.rest.Api;

public class RaceStandingsPageLoader extends AsyncTaskLoader<RaceStandingResult> {

    private static final String LOG_TAG = RaceStandingsPageLoader.class.getSimpleName();

    Api api;
    private int competitionId = 0;
    private int phaseId = 0;
    private int eventId = 0;
    private int withDnf = 0;


    public RaceStandingsPageLoader(Context context, Api api, int competitionId, int phaseId,
            int eventId, int withDnf) {
        super(context);
        this.api = api;
        this.competitionId = competitionId;
        this.phaseId = phaseId;
        this.eventId = eventId;
        this.withDnf = withDnf;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public RaceStandingResult loadInBackground() {
        RaceStandingResult data = null;
        try {
            // Any exception is logged and swallowed. A null result therefore means either a failed
            // request or a null response.
            data = api.getData(competitionId, phaseId, eventId, withDnf);
        } catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return data;
    }

}
