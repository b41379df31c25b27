/*
 * Loads a live-position snapshot by id, filled into {id}, parsed into RaceApi's live-data wrapper.
 */
package dk.tallazo.cykling.rest;

import dk.tallazo.cykling.model.LiveRacePosition;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface RaceTestApi {

    @GET("/public/cycling/live/snapshot{id}.txt")
    void getRaceLiveTest(@Path("id") int id, Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<LiveRacePosition>>> cb);

}
