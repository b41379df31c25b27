/*
 * Loads the full standings of one competition phase through a Retrofit client configured at
 * construction. That client's Gson parses sport data with SportDataTypeAdapter. loadInBackground
 * passes fixed event and flag values to the same getData call that RaceStandingsPageLoader uses,
 * and it returns null when the request fails. RawRider maps a flat record of prefixed fields onto
 * the Rider model.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.tallazo.cykling.model.RaceStandingResult;
import dk.tallazo.cykling.model.Rider;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;
import dk.tallazo.cykling.standings.models.adapters.SportDataTypeAdapter;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ResultsLoader extends AsyncTaskLoader<RaceStandingResult> {

    private final int mCompId;
    private final int mPhaseId;
    private Api raceApi;

    public ResultsLoader(Context context, int compid, int phaseid) {
        super(context);
        mCompId = compid;
        mPhaseId = phaseid;
        // Registering the adapter makes the nested SportData type deserialize through
        // SportDataTypeAdapter instead of Gson's default reflection.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(RaceStandingResult.Response.SportData.class, new SportDataTypeAdapter())
                .create();

        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://nginx.cycling-data.example/")
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new RestErrorHandler(context))
                .build();
        raceApi = mpxAdapter.create(Api.class);

    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public RaceStandingResult loadInBackground() {
        RaceStandingResult data = null;
        try {
            // The event id and flag are written in here, not passed in as RaceStandingsPageLoader
            // does, so every load sends the same two values.
            data = raceApi.getData(mCompId, mPhaseId, 9999999, 1);
        } catch (RetrofitException e) {
            // Only RetrofitException is caught; it is printed and null is returned, while other
            // exceptions reach the loader framework.
            e.printStackTrace();
        }
        return data;
    }


    public static class RawRider {
        public long n_PersonID;
        public String c_rank;
        public String c_shirtnr;
        public String c_result;
        public String c_person;
        public String c_team;
        public long n_teamid;
        public String c_PersonNatio;
        public String c_PersonNatioShort;
        public int n_phaseid;
        public String c_type;
        public int contry_code;

        /**
         * Copies each field one to one into a new Rider. No value is converted or checked, so
         * nulls pass through unchanged.
         */
        public Rider getRider() {
            final Rider rider = new Rider();
            rider.setType(c_type);
            rider.setPhaseID(n_phaseid);
            rider.setRank(c_rank);
            rider.setShirtNumber(c_shirtnr);
            rider.setName(c_person);
            rider.setPersonID(n_PersonID);
            rider.setTeamID(n_teamid);
            rider.setTeam(c_team);
            rider.setResult(c_result);
            rider.setCountry(c_PersonNatio);
            rider.setCountryShort(c_PersonNatioShort);
            rider.setCountryCode(contry_code);
            return rider;
        }
    }
}
