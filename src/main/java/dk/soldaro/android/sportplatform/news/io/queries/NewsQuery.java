/*
 * Holds a fixed set of search parameters that can travel in fragment arguments. The field is
 * declared as HashMap because Map itself is not Serializable. The constructor and asMap both copy,
 * so callers may edit the returned map freely.
 */
package dk.soldaro.android.sportplatform.news.io.queries;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a news search; built by {@link NewsQueryBuilder}.
 */
public class NewsQuery implements Serializable {

  public static final String KEY_CATEGORY_KEY = "categoryKey";
  public static final String KEY_CATEGORIES = "categories";
  public static final String KEY_QUERY_STRING = "queryString";
  public static final String KEY_SORT_FIELD = "sortField";
  public static final String KEY_COUNT = "count";
  public static final String KEY_START_FROM = "startFrom";

  private final HashMap<String, String> mParams;

  /**
   * Package-private, so instances come only from NewsQueryBuilder.build.
   */
  NewsQuery(Map<String, String> params) {
    mParams = new HashMap<>(params);
  }

  public Map<String, String> asMap() {
    return new HashMap<>(mParams);
  }
}
