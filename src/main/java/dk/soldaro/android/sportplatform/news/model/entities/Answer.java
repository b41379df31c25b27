package dk.soldaro.android.sportplatform.news.model.entities;

import java.util.List;

/**
 * The MPX envelope {"valid":bool,"statusCode":int,"response":{"ads":[...]}} of a news search; only
 * the response is read.
 */
public class Answer {

  private Result response;

  public Result get() {
    return response;
  }

  public static class Result {
    private List<Ad> ads;

    public List<Ad> getAds() {
      return ads;
    }
  }
}
