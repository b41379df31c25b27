/*
 * Retrofit declarations for the sport data service: races and stages, teams, riders, standings,
 * point-of-interest results and event results. Each method issues a GET whose fixed query string
 * selects a queryId and filters, and @Query arguments add further where[...] filters. Synchronous
 * methods return the parsed body and declare the checked RetrofitException, so callers must catch
 * it or pass it on. The one callback variant returns void and hands its result to the Callback
 * instead. Many results arrive in RaceApi's MPXResponse wrapper, with the records in
 * response.sportData.
 */
package dk.tallazo.cykling.rest;

import dk.tallazo.cykling.loaders.ResultsLoader;
import dk.tallazo.cykling.loaders.StandingRidersLoader;
import dk.tallazo.cykling.model.POIRider;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.RaceStandingResult;
import dk.tallazo.cykling.model.RawStage;
import dk.tallazo.cykling.model.RiderRacesResponse;
import dk.tallazo.cykling.model.RiderResponse;
import dk.tallazo.cykling.model.Team;
import dk.tallazo.cykling.model.TeamResponse;
import dk.tallazo.cykling.model.TeamRidersResponse;

import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface Api {

  /**
   * The date goes into where[localUserDate]; the other filters, timezone included, are fixed in
   * the query.
   */
  @GET("/mpxmob/async/1m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application%2Fjson&renderTpl=.js&queryId=getNextLiveRaces&columnTypeAsString=93&where%5Bn_sportid%5D=102&where%5Bn_languagecode%5D=2&where%5BlocalUserTimezone%5D=Europe%2FCopenhagen")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawStage>> getNextLiveStages(@Query("where[localUserDate]") String date) throws RetrofitException;

  /**
   * Same request as above, run asynchronously: the parsed response or the failure reaches cb
   * instead of a return value.
   */
  @GET("/mpxmob/async/1m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application%2Fjson&renderTpl=.js&queryId=getNextLiveRaces&columnTypeAsString=93&where%5Bn_sportid%5D=102&where%5Bn_languagecode%5D=2&where%5BlocalUserTimezone%5D=Europe%2FCopenhagen")
  void getNextLiveStages(@Query("where[localUserDate]") String date, Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawStage>>> cb) throws RetrofitException;

  /**
   * Takes no arguments, so every filter is fixed in the query string.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application%252Fjson&clientToken.deviceID=YOUR_DEVICE_ID&clientToken.versionNR=1.1.2&clientToken.requestValidator=YOUR_REQUEST_VALIDATOR&clientToken.srcType=4&clientToken.versionName=dk.tallazo.cyclingapp&renderTpl=.js&queryId=getMainPhases&columnTypeAsString=93&where%5Bn_sportid%5D=102&where%5Bn_languagecode%5D=2")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<Race>> getSeasonRaces() throws RetrofitException;

  /**
   * Returns teams in the MPX wrapper; no filter comes from the caller.
   */
  @GET("/mpxmob/async/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application%2Fjson&cacheRs=method&cacheRsTtl=90&renderTpl=.js&queryId=getSeasonRacesTeams&where%5Bn_languagecode%5D=1024&where%5Bn_sportid%5D=102&columnTypeAsString=93")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<Team>> getTeams() throws RetrofitException;

  /**
   * This and getRiderRaces return their own response types rather than the MPX wrapper; id fills
   * where[n_personid].
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getRiderDetails&where[n_languagecode]=2&where[n_sportid]=102&columnTypeAsString=93")
  RiderResponse getRiderInfo(@Query("where[n_personid]") long id) throws RetrofitException;

  /**
   * Same person filter as getRiderInfo, answered with a RiderRacesResponse.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getRiderResults&where[n_languagecode]=2&where[n_sportid]=102&columnTypeAsString=93")
  RiderRacesResponse getRiderRaces(@Query("where[n_personid]") long id) throws RetrofitException;

  /**
   * race_id fills where[n_competitionid]; records arrive as StandingRidersLoader.RawRider.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getIndividualRanking&where[n_languagecode]=1024&where[n_sportid]=102&columnTypeAsString=93")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<StandingRidersLoader.RawRider>> getStandingRiders(@Query("where[n_competitionid]") int race_id) throws RetrofitException;

  /**
   * The four ints fill the competition, phase, event and with_dnf filters; withDnf is passed
   * through as a raw int.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&cacheRs=method&cacheRsTtl=90&renderTpl=.js&queryId=getPointsOfInterestResults&where[n_sportid]=102&where[n_languagecode]=2&columnTypeAsString=93")
  RaceStandingResult getData(@Query("where[n_competitionid]") int competitionId,
                            @Query("where[n_phaseid]") int phaseId,
                            @Query("where[n_eventid]") int eventId,
                            @Query("where[with_dnf]") int withDnf) throws RetrofitException;

  /**
   * Team
   */
  @GET("/mpxmob/async/1m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getSeasonTeamParticipantProfile&where[n_languagecode]=1024&where[n_sportid]=102&columnTypeAsString=93")
TeamRidersResponse getUCIRiderProfile(@Query("where[n_personid]") int personid, @Query("where[n_teamid]") int teamid) throws RetrofitException;

  /**
   * teamId is a long here while getUCIRiderProfile takes int ids; both feed where[n_teamid].
   */
  @GET("/mpxmob/async/5m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getSeasonRacesTeamProfile&where[n_languagecode]=1024&where[n_sportid]=102&columnTypeAsString=93")
  TeamResponse getTeamInfo(@Query("where[n_teamid]") long teamId) throws RetrofitException;

  /**
   * Same teamId filter as getTeamInfo, but answered with a TeamRidersResponse, the type
   * getUCIRiderProfile also uses.
   */
  @GET("/mpxmob/async/5m/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getSeasonTeamParticipants&where[n_languagecode]=1024&where[n_sportid]=102&columnTypeAsString=93")
  TeamRidersResponse getTeamRiders(@Query("where[n_teamid]") long teamId) throws RetrofitException;


  /**
   * Race POI points
   */
  @GET("/mpxmob/async/1m/?methodId=getInfostradaSportData&locale=da&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResultsNew&where[n_sportid]=102&where[n_languagecode]=1024&columnTypeAsString=93")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<POIRider>> getPOIRiders(
          @Query("where[n_competitionid]") int competitionId,
          @Query("where[n_phaseid]") int phaseId,
          @Query("where[n_poiPhaseId]") int poiPhaseId
  ) throws RetrofitException;

  /**
   * The event id is fixed in the query, so only competition and phase come from the caller;
   * records arrive as ResultsLoader.RawRider.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResults&where[n_eventid]=9999998&columnTypeAsString=93&where[n_languagecode]=2&where[n_sportid]=102")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<ResultsLoader.RawRider>> getEventResults(@Query("where[n_competitionid]") int competitionId, @Query("where[n_phaseid]") int phaseId) throws RetrofitException;

  /**
   * Returns stages with no caller filters, in the same wrapper type as getNextLiveStages.
   */
  @GET("/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getSeasonRacesOverviewNew&where[n_languagecode]=1024&columnTypeAsString=93&where[n_sportid]=102")
  RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawStage>> getStages() throws RetrofitException;
  /**
   * Interface fields are implicitly public static final, so this one formatter is shared by all
   * users; its pattern writes the year in full and month and day without leading zeros.
   */
  SimpleDateFormat NEXT_LIVE_RACE_DATE_FORMAT = new SimpleDateFormat("y-M-d");

}
