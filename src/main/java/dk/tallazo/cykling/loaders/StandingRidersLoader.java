/*
 * Fetches the standings for one competition id from the REST API. Each raw rider record is mapped
 * to a Rider in the order the API returns them. RawRider mirrors the JSON keys of a standings
 * entry. The result is null when the request throws RetrofitException, and an empty list when the
 * response holds no riders.
 */
package dk.tallazo.cykling.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import dk.tallazo.cykling.model.Rider;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

public class StandingRidersLoader extends AsyncTaskLoader<List<Rider>> {

    private final Api raceApi;

    private final int mCompId;

    public StandingRidersLoader(Context context, int compId) {
        super(context);
        final RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(retrofit.RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.cycling.example/")
                .setErrorHandler(new RestErrorHandler(context))
                .build();
        raceApi = mpxAdapter.create(Api.class);
        mCompId = compId;
    }

    @Override
    protected void onStartLoading() {
        // Always forces a new load, so no earlier result is reused.
        forceLoad();
    }

    @Override
    public List<Rider> loadInBackground() {
        List<Rider> riders = null;
        try {
            RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawRider>> resp = raceApi.getStandingRiders(mCompId);
            // The list is created only after the request returns. Callers therefore get null on a
            // failed request and an empty list when there are no riders.
            riders = new ArrayList<>();
            for (RawRider rider : resp.response.sportData) {
                riders.add(rider.getRider());
            }
        } catch (RetrofitException e) {
            e.printStackTrace();
        }

        return riders;
    }

    /**
     * Gson fills these public fields by matching their names to the JSON keys, so renaming a field
     * breaks its mapping.
     */
    public static class RawRider {
        public String c_Person;
        public long n_PersonID;
        public long n_TeamID;
        public String c_Team;
        /**
         * Stays -1 when the rank key is absent, which getRider turns into a blank rank.
         */
        public int n_Rank = -1;
        public String n_PersonHeight;
        public String n_PersonWeight;
        public String d_PersonDateOfBirth;
        public String c_PersonNatio;
        public String c_PersonNatioShort;
        public int contry_code;


        public Rider getRider() {
            Rider rider = new Rider();
            rider.setName(c_Person);
            rider.setPersonID(n_PersonID);
            rider.setTeamID(n_TeamID);
            rider.setTeam(c_Team);
            rider.setCountry(c_PersonNatio);
            rider.setCountryShort(c_PersonNatioShort);
            rider.setCountryCode(contry_code);

            // A rank of 0 or below becomes an empty string. For example, 3 gives "3" and a missing
            // rank (-1) gives "".
            rider.setRank(n_Rank <= 0 ? "" : String.valueOf(n_Rank));
            rider.setHeight(n_PersonHeight);
            rider.setWeight(n_PersonWeight);
            rider.setDateOfBirth(d_PersonDateOfBirth);
            return rider;
        }
    }
}
