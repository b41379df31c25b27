/*
 * Shows one article, fetched by id from the news service named in the arguments. onCreateView
 * stacks an optional top banner, a WebView and an optional float banner, and onViewCreated then
 * starts the request. The first ad of the answer is rendered as generated HTML and announced by
 * broadcast. Links matching ARTICLE_URL are intercepted instead of followed. All events go through
 * the app-wide LocalBroadcastManager, so listeners must register with that instance.
 */
package dk.soldaro.android.sportplatform.news.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dk.soldaro.android.sportplatform.news.NewsModule;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQueryBuilder;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.soldaro.android.sportplatform.news.model.entities.Answer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows one article (title, image and body) in a WebView, between the optional banners. It reports
 * its state through local broadcasts (ACTION_*). A link to another article is not followed but
 * broadcast as ACTION_ARTICLE_NEW with that article's id.
 */
public class NewsArticleWebViewFragment extends Fragment {

  public static final String TAG = NewsArticleWebViewFragment.class.getSimpleName();

  /** The article is loading. */
  public static final String ACTION_ARTICLE_UPDATING = "ACTION_ARTICLE_UPDATING";
  /** The article is shown. */
  public static final String ACTION_ARTICLE_UPDATED = "ACTION_ARTICLE_UPDATED";
  /** The shown article, with EXTRA_TITLE, EXTRA_URL_WEB and EXTRA_IMAGES. */
  public static final String ACTION_ARTICLE_CURRENT = "ACTION_ARTICLE_CURRENT";
  /** A link to another article was opened, with EXTRA_ARTICLE_ID. */
  public static final String ACTION_ARTICLE_NEW = "ACTION_ARTICLE_NEW";
  /** The article could not be loaded or does not exist. */
  public static final String ACTION_LOAD_ERROR = "ACTION_LOAD_ERROR";

  public static final String EXTRA_TITLE = "EXTRA_TITLE";
  public static final String EXTRA_URL_WEB = "EXTRA_URL_WEB";
  public static final String EXTRA_IMAGES = "EXTRA_IMAGES";
  public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";

  /** Web address of an article, as its webUrl field gives it. */
  private static final Pattern ARTICLE_URL = Pattern.compile("http://news\\.example/article/(\\d+)/?");

  private ArticleArguments mArguments;
  private LocalBroadcastManager mBroadcastManager;
  private WebView mWebView;

  public static NewsArticleWebViewFragment create(ArticleArguments arguments) {
    NewsArticleWebViewFragment fragment = new NewsArticleWebViewFragment();
    fragment.setArguments(arguments.toBundle());
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mArguments = new ArticleArguments(getArguments());
    mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout layout = new LinearLayout(getActivity());
    layout.setOrientation(LinearLayout.VERTICAL);

    View topBanner = Banners.inflate(inflater, mArguments.getTopBannerLayoutId(), layout);
    if (topBanner != null) {
      layout.addView(topBanner);
    }

    mWebView = new WebView(getActivity());
    // A matching link becomes an ACTION_ARTICLE_NEW broadcast carrying the parsed digits as
    // EXTRA_ARTICLE_ID, for example 123 for a link ending in article/123/. Returning true keeps
    // the WebView from loading it, while false leaves every other link to the WebView.
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Matcher matcher = ARTICLE_URL.matcher(url);
        if (matcher.matches()) {
          mBroadcastManager.sendBroadcast(new Intent(ACTION_ARTICLE_NEW)
                  .putExtra(EXTRA_ARTICLE_ID, Integer.parseInt(matcher.group(1))));
          return true;
        }
        return false;
      }
    });
    // A height of 0 with weight 1 makes the WebView fill whatever vertical space the banners
    // leave.
    layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

    View floatBanner = Banners.inflate(inflater, mArguments.getFloatBannerLayoutId(), layout);
    if (floatBanner != null) {
      layout.addView(floatBanner);
    }
    return layout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadArticle();
  }

  /**
   * Asks for a single result whose id field equals the article id; for example, id 42 gives count
   * 1 and the query string id:42. A new API client is built from the service URL on every call.
   * ACTION_ARTICLE_UPDATING goes out first, then either ACTION_LOAD_ERROR or the CURRENT and
   * UPDATED pair.
   */
  private void loadArticle() {
    mBroadcastManager.sendBroadcast(new Intent(ACTION_ARTICLE_UPDATING));
    Map<String, String> query = new NewsQueryBuilder()
            .count(1)
            .queryString(NewsApi.Ad.Fields.Article.ID, String.valueOf(mArguments.getArticleId()))
            .build().asMap();
    NewsModule.createNewsApi(mArguments.getNewsApiService()).getNews(query, new Callback<Answer>() {
      @Override
      public void success(Answer answer, Response response) {
        List<Ad> ads = answer.get().getAds();
        // An empty list and a first ad without fields both count as a missing article. They are
        // reported with the same action as a network failure.
        if (ads.isEmpty() || ads.get(0).getFields() == null) {
          mBroadcastManager.sendBroadcast(new Intent(ACTION_LOAD_ERROR));
        } else {
          showArticle(ads.get(0).getFields());
        }
      }

      @Override
      public void failure(RetrofitError error) {
        mBroadcastManager.sendBroadcast(new Intent(ACTION_LOAD_ERROR));
      }
    });
  }

  /**
   * Escapes the title and the image URL with htmlEncode but inserts the body as raw HTML, so its
   * markup is kept. The article's webUrl is used as the base URL, so relative links and images in
   * the body resolve against it. Then ACTION_ARTICLE_CURRENT is sent with the same title, URL and
   * image as a zero- or one-element array, followed by ACTION_ARTICLE_UPDATED.
   */
  private void showArticle(Ad.Fields article) {
    // The empty-string form is used both in the h1 and in EXTRA_TITLE, so listeners never get a
    // null title.
    String title = Strings.nullToEmpty(article.getTitle());
    String image = article.getImage();
    String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
            + "<style>img{max-width:100%;height:auto}</style></head><body>"
            + "<h1>" + TextUtils.htmlEncode(title) + "</h1>"
            + (image == null ? "" : "<img src=\"" + TextUtils.htmlEncode(image) + "\"/>")
            + Strings.nullToEmpty(article.getBody())
            + "</body></html>";
    mWebView.loadDataWithBaseURL(article.getWebUrl(), html, "text/html", "UTF-8", null);

    mBroadcastManager.sendBroadcast(new Intent(ACTION_ARTICLE_CURRENT)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_URL_WEB, article.getWebUrl())
            .putExtra(EXTRA_IMAGES, image == null ? new String[0] : new String[]{image}));
    mBroadcastManager.sendBroadcast(new Intent(ACTION_ARTICLE_UPDATED));
  }
}
