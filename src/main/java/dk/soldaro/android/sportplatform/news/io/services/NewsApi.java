/*
 * Retrofit description of the news search endpoint: a blocking and a callback form of the same
 * request, plus the article field names. Each key of the query map is sent as an extra query
 * parameter after the fixed ones in SEARCH_ADS.
 */
package dk.soldaro.android.sportplatform.news.io.services;

import java.util.Map;

import dk.soldaro.android.sportplatform.news.io.RetrofitException;
import dk.soldaro.android.sportplatform.news.model.entities.Answer;
import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * MPX classified search for news articles. The query map comes from
 * {@link dk.soldaro.android.sportplatform.news.io.queries.NewsQuery#asMap()}.
 */
public interface NewsApi {

  String SEARCH_ADS = "/mpxmob/async/?methodId=searchAds&controllerId=classifiedSearch&svcId=classifiedService"
          + "&renderTpl=.js&contentType=application/json&include=fields.*&include=text";

  @GET(SEARCH_ADS)
  Answer getNews(@QueryMap Map<String, String> query) throws RetrofitException;

  /**
   * Runs asynchronously and reports to the callback: success gets the parsed Answer, failure gets
   * the RetrofitError. The fragments update views directly from these callbacks.
   */
  @GET(SEARCH_ADS)
  void getNews(@QueryMap Map<String, String> query, Callback<Answer> callback);

  interface Ad {
    interface Fields {
      /** Field names of a news article, as sent under "fields". */
      interface Article {
        String ID = "id";
        String GUID = "tv2_news.guid";
        String TITLE = "tv2_news.title";
        String UPDATED = "tv2_news.updated";
        String IMAGE = "tv2_news.image";
        String WEB_URL = "tv2_news.webUrl";
        String VIDEO = "tv2_news.video";
        String BODY = "tv2_news.body";
      }
    }
  }
}
