/*
 * Typed wrapper over a Bundle that carries an article fragment's arguments. Callers fill it
 * through the public setters, and create turns it into the fragment's argument bundle through
 * toBundle. The fragment then wraps its own arguments again with the package-private constructor
 * to read them.
 */
package dk.soldaro.android.sportplatform.news.fragments;

import android.os.Bundle;

/**
 * Arguments of {@link NewsArticleWebViewFragment}: the article id, the news service URL and the
 * banner layouts (0 for none).
 */
public class ArticleArguments {

  private static final String KEY_ARTICLE_ID = "articleId";
  private static final String KEY_NEWS_API_SERVICE = "newsApiService";
  private static final String KEY_TOP_BANNER_LAYOUT_ID = "topBannerLayoutId";
  private static final String KEY_FLOAT_BANNER_LAYOUT_ID = "floatBannerLayoutId";

  private final Bundle mBundle;

  public ArticleArguments() {
    this(new Bundle());
  }

  /**
   * Wraps the given bundle without copying, so the getters read exactly what the fragment
   * received.
   */
  ArticleArguments(Bundle bundle) {
    mBundle = bundle;
  }

  public void setArticleId(int articleId) {
    mBundle.putInt(KEY_ARTICLE_ID, articleId);
  }

  public void setNewsApiService(String newsApiService) {
    mBundle.putString(KEY_NEWS_API_SERVICE, newsApiService);
  }

  public void setTopBannerLayoutId(int layoutId) {
    mBundle.putInt(KEY_TOP_BANNER_LAYOUT_ID, layoutId);
  }

  public void setFloatBannerLayoutId(int layoutId) {
    mBundle.putInt(KEY_FLOAT_BANNER_LAYOUT_ID, layoutId);
  }

  int getArticleId() {
    return mBundle.getInt(KEY_ARTICLE_ID);
  }

  String getNewsApiService() {
    return mBundle.getString(KEY_NEWS_API_SERVICE);
  }

  /**
   * An unset key reads as 0 through Bundle.getInt, and Banners.inflate takes 0 as no banner.
   */
  int getTopBannerLayoutId() {
    return mBundle.getInt(KEY_TOP_BANNER_LAYOUT_ID);
  }

  int getFloatBannerLayoutId() {
    return mBundle.getInt(KEY_FLOAT_BANNER_LAYOUT_ID);
  }

  /**
   * Returns a copy, so setters called after a fragment is created do not change that fragment's
   * arguments.
   */
  Bundle toBundle() {
    return new Bundle(mBundle);
  }
}
