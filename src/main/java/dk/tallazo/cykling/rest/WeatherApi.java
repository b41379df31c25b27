/*
 * Retrofit declarations for short-term weather forecasts and a raw POI result fetch, with the Gson
 * classes a forecast maps into: Forecast holds a Day, which holds one Weather plus a list of step
 * forecasts.
 */
package dk.tallazo.cykling.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WeatherApi {

    @GET("http://primary.sportdata.example/mpxmob/async/30s/?methodId=getInfostradaSportData&controllerId=infostrada&svcId=_dataMiningService&contentType=application/json&renderTpl=.js&queryId=getPointsOfInterestResults&where[n_competitionid]={competitionId}&where[n_phaseid]={phaseId}&where[n_eventid]=9999998&columnTypeAsString=93&where[n_languagecode]=2&where[n_sportid]=102")
    void getPoi(@Path("competitionId") int competitionId, @Path("phaseId") int phaseId, Callback<Response> cb);

    @GET("/api/v1/short-term-forecast/{lat}/{lng}/?vaccuracy=-1")
    void getWeather(@Path("lat") double lat, @Path("lng") double lng, Callback<Forecast> cb);


    class Forecast {
        @SerializedName("Day")
        public Day day;

    }

    class Day {
        /**
         * A nested key also named Day holds the single forecast for the day.
         */
        @SerializedName("Day")
        public Weather weather;
        @SerializedName("SixHourSteps")
        public List<Weather> steps;
    }

    class Weather {
        @SerializedName("Temperature")
        public float temperature;
        @SerializedName("WindSpeed")
        public float windSpeed;
        @SerializedName("Symbol")
        public int symbol;
    }
}
