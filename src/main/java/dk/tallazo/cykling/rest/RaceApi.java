/*
 * Retrofit declarations for live race positions, pre-live riders, results, time trials and
 * broadcast info, plus the response wrappers they share and a Factory that builds clients. Every
 * call is answered as MPXResponse, whose response field holds an MPXSportResponse with records in
 * sportData, or an MPXAdResponse for ad-based info. Factory builds each client with one shared
 * Gson that routes LiveRacePosition through its own type adapter. No checked exception is
 * declared, so a failing synchronous call surfaces as Retrofit's unchecked RetrofitError, and
 * callback variants report failures through Callback.failure.
 */
package dk.tallazo.cykling.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.model.PreLiveRider;
import dk.tallazo.cykling.model.RaceResultItem;
import dk.tallazo.cykling.model.adapter.LiveRacePositionTypeAdapter;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RaceApi {

    /**
     * Shares its fixed query with the three getRaceLive* methods below; only the filters passed
     * differ.
     */
    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getCurrentRacePosition111&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    MPXResponse<MPXSportResponse<LiveRacePosition>> getRaceLive(@Query("where[n_competitionid]") int competitionId,
                                                                @Query("where[n_phaseid]") int phaseId);

    /**
     * Callback form of the call above; on Android, Retrofit 1 delivers to cb on the main thread by
     * default.
     */
    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getCurrentRacePosition111&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    void getRaceLive(@Query("where[n_competitionid]") int competitionId,
                     @Query("where[n_phaseid]") int phaseId,
                     Callback<MPXResponse<MPXSportResponse<LiveRacePosition>>> cb);

    /**
     * Adds a with_dnf filter to the same request; the int is passed through unchanged.
     */
    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getCurrentRacePosition111&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    MPXResponse<MPXSportResponse<LiveRacePosition>> getRaceLiveAbandoned(@Query("where[n_competitionid]") int competitionId,
                                                                @Query("where[n_phaseid]") int phaseId, @Query("where[with_dnf]") int withDnf);

    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getCurrentRacePosition111&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    void getRaceLiveAbandoned(@Query("where[n_competitionid]") int competitionId,
                     @Query("where[n_phaseid]") int phaseId, @Query("where[with_dnf]") int withDnf,
                     Callback<MPXResponse<MPXSportResponse<LiveRacePosition>>> cb);

    /**
     * Records arrive as PreLiveRider; competition and phase select the race.
     */
    @GET("/mpxmob/async/1m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getSeasonCyclingRiders&where[n_languagecode]=2&columnTypeAsString=93")
    MPXResponse<MPXSportResponse<PreLiveRider>> getRacePreLiveRiders(@Query("where[n_competitionid]") int competitionId,
                                                                     @Query("where[n_phaseid]") int phaseId);

    /**
     * Callback only; records arrive as RaceResultItem, with the event id fixed in the query.
     */
    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResults&where[n_eventid]=9999998&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    void getRaceResults(@Query("where[n_competitionid]") int competitionId,
                                                 @Query("where[n_phaseid]") int phaseId,
                                                 Callback<MPXResponse<MPXSportResponse<RaceResultItem>>> cb);

    /**
     * Same record type as getRaceResults, but queried with a different fixed queryId and event id.
     */
    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResults11&where[n_eventid]=9999990&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    MPXResponse<MPXSportResponse<RaceResultItem>> getTimeTrialLive(@Query("where[n_competitionid]") int competitionId,
                                                             @Query("where[n_phaseid]") int phaseId);

    @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResults11&where[n_eventid]=9999990&columnTypeAsString=93&where[n_languagecode]=1024&where[n_sportid]=102")
    void getTimeTrialLive(@Query("where[n_competitionid]") int competitionId,
                                                   @Query("where[n_phaseid]") int phaseId,
                                                   Callback<MPXResponse<MPXSportResponse<RaceResultItem>>> cb);

    //
    // TV2 CYCLING INFO
    //

    @GET("/mpxmob/async/?methodId=searchAds&controllerId=classifiedSearch&svcId=classifiedService&renderTpl=.js&contentType=application/json&include=fields.*&include=text&categoryKey=tjek_cycling_tv2&startFrom=0")
    void getTv2BroadcastInfo(@Query("queryString") String qs, Callback<MPXResponse<MPXAdResponse<TV2CyclingInfo>>> cb);

    /**
     * Outer envelope of every response here; T is fixed by each method's declared return type, and
     * Gson fills it from the response key.
     */
    class MPXResponse<T> {

        public boolean valid;
        public int statusCode;
        public T response;

    }

    /**
     * Ad payloads: each Ad's fields object is parsed into T.
     */
    class MPXAdResponse<T> {
        public ArrayList<Ad<T>> ads;
    }

    class Ad<T> {
        public T fields;
    }

    class TV2CyclingInfo {
        /**
         * Gson matches the whole key literally, dot included, so these names must equal the
         * service's field keys exactly.
         */
        @SerializedName("tjek_cycling_tv2.stageDescriptionURL")
        public String stageDescriptionUrl;
        @SerializedName("tjek_cycling_tv2.liveBlogURL")
        public String liveBlogUrl;
    }

    /**
     * Holds the records; sportData is null, not empty, when the key is absent from the JSON.
     */
    class MPXSportResponse<T> {

        public ArrayList<T> sportData;

    }

    /**
     * Static helper building RaceApi clients; its private constructor keeps it from being
     * instantiated.
     */
    class Factory {

        public static final String NGINX_END_POINT = "http://primary.sportdata.example/";
        public static final String TJEK_END_POINT = "http://secondary.sportdata.example/";

        /**
         * Built once and shared by every client; the registered adapter handles LiveRacePosition
         * wherever it appears in a response.
         */
        private static final Gson GSON = new GsonBuilder()
                .registerTypeAdapter(LiveRacePosition.class, new LiveRacePositionTypeAdapter())
                .create();

        private Factory() {
        }

        /**
         * Builds a fresh RestAdapter on each call with BASIC logging and the shared Gson
         * converter; each annotation path is joined to end_point.
         */
        public static RaceApi create(String end_point) {
            return new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setConverter(new GsonConverter(GSON))
                    .setEndpoint(end_point)
                    .build()
                    .create(RaceApi.class);

        }

        public static RaceApi createNginx() {
            return create(NGINX_END_POINT);

        }

        public static RaceApi createTjek() {
            return create(TJEK_END_POINT);
        }
    }
}
