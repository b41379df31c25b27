/*
 * Collects plain parameters and field filters. build folds the filters into one query string
 * parameter next to the others. Both maps stay in the builder, so it can be extended and built
 * again.
 */
package dk.soldaro.android.sportplatform.news.io.queries;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NewsQueryBuilder {

  private static final String AND = " AND ";
  private static final String FIELD_VALUE_SEPARATOR = ":";

  private final Map<String, String> mParams = new HashMap<>();
  /**
   * Keeps insertion order, so filters appear in the query string in the order their fields were
   * first added.
   */
  private final Map<String, String> mFieldValues = new LinkedHashMap<>();

  public NewsQueryBuilder count(int count) {
    mParams.put(NewsQuery.KEY_COUNT, String.valueOf(count));
    return this;
  }

  public NewsQueryBuilder categoryKey(String categoryKey) {
    mParams.put(NewsQuery.KEY_CATEGORY_KEY, categoryKey);
    return this;
  }

  /** Space-separated tags; an article matches when it has one of them. */
  public NewsQueryBuilder categoriesQueryString(String categories) {
    mParams.put(NewsQuery.KEY_CATEGORIES, categories);
    return this;
  }

  /** Articles whose field equals the value. A later value for the same field replaces the earlier one. */
  public NewsQueryBuilder queryString(String field, String value) {
    mFieldValues.put(field, value);
    return this;
  }

  /** Sorted by the field, descending. */
  public NewsQueryBuilder sortByField(String field) {
    mParams.put(NewsQuery.KEY_SORT_FIELD, field);
    return this;
  }

  /**
   * Joins the filters as field:value with " AND "; for example, queryString("id", "42") then
   * queryString("type", "x") gives id:42 AND type:x. With no filters, the query string key is not
   * set at all.
   */
  public NewsQuery build() {
    Map<String, String> params = new HashMap<>(mParams);
    if (!mFieldValues.isEmpty()) {
      StringBuilder queryString = new StringBuilder();
      for (Map.Entry<String, String> fieldValue : mFieldValues.entrySet()) {
        if (queryString.length() > 0) {
          queryString.append(AND);
        }
        queryString.append(fieldValue.getKey()).append(FIELD_VALUE_SEPARATOR).append(fieldValue.getValue());
      }
      params.put(NewsQuery.KEY_QUERY_STRING, queryString.toString());
    }
    return new NewsQuery(params);
  }
}
