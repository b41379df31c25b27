/*
 * Builds Retrofit clients for the news search interface. Each call to createNewsApi makes a new
 * adapter. Its Gson converter parses date strings with DATE_FORMAT, and its error handler wraps
 * failures in RetrofitException, the checked type that the blocking getNews declares.
 * getTv2NewsApi only fixes the endpoint to the default service.
 */
package dk.soldaro.android.sportplatform.news;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.soldaro.android.sportplatform.news.io.RestErrorHandler;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class NewsModule {

  private static final String TV2_NEWS_API_URL = "http://iphone.news.example";

  /** Date format of the article fields (e.g. tv2_news.updated). */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public static NewsApi getTv2NewsApi() {
    return createNewsApi(TV2_NEWS_API_URL);
  }

  /** Creates a {@link NewsApi} on the given service URL. */
  public static NewsApi createNewsApi(String serviceUrl) {
    Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
    return new RestAdapter.Builder()
            .setEndpoint(serviceUrl)
            .setConverter(new GsonConverter(gson))
            .setErrorHandler(new RestErrorHandler())
            .build().create(NewsApi.class);
  }
}
