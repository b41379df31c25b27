/*
 * Shows an endlessly paged list of articles for the NewsQuery in the fragment arguments; all
 * layout and view ids come from a Params bundle. Loaded ads accumulate in mAds. After each load,
 * updateRows rebuilds mRows with the banner views interleaved, and NewsAdapter serves those rows.
 * onViewCreated requests the first page and the scroll listener requests the rest, guarded by
 * mLoading, mHasMore and mLoadFailed. Each step is announced through local broadcasts.
 */
package dk.soldaro.android.sportplatform.news.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dk.soldaro.android.sportplatform.news.NewsModule;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQuery;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.soldaro.android.sportplatform.news.model.entities.Answer;
import dk.soldaro.android.sportplatform.news.utils.WebImage;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Paged list of the articles of a {@link NewsQuery}, with optional banners between them. It reports
 * its state through local broadcasts (NEWS_ACTION_*); a tap on an article broadcasts a copy of the
 * article open intent with action NEWS_ACTION_OPEN_ARTICLE and the article id.
 */
public class NewsListFragment extends Fragment {

  public static final String TAG = NewsListFragment.class.getSimpleName();

  public static final String NEWS_ACTION_CREATED = "NEWS_ACTION_CREATED";
  public static final String NEWS_ACTION_LOAD_START = "NEWS_ACTION_LOAD_START";
  public static final String NEWS_ACTION_LOAD_SUCCEED = "NEWS_ACTION_LOAD_SUCCEED";
  public static final String NEWS_ACTION_LOAD_FAILED = "NEWS_ACTION_LOAD_FAILED";
  public static final String NEWS_ACTION_OPEN_ARTICLE = "NEWS_ACTION_OPEN_ARTICLE";

  /** Int extra of NEWS_ACTION_OPEN_ARTICLE: the article id. */
  public static final String EXTRA_SERIALIZABLE_ARTICLE = "EXTRA_SERIALIZABLE_ARTICLE";

  /**
   * Page length used only when the stored query has no count of its own.
   */
  private static final int PAGE_SIZE = 20;

  /**
   * All loaded articles in server order. Its size is the startFrom offset of the next page, and
   * onCreateView does not clear it, so a rebuilt view shows the articles already held.
   */
  private final List<Ad> mAds = new ArrayList<>();
  /** The list rows: an {@link Ad} or a banner view. */
  private final List<Object> mRows = new ArrayList<>();
  private final NewsAdapter mAdapter = new NewsAdapter();

  private Bundle mParams;
  private NewsApi mNewsApi;
  private LocalBroadcastManager mBroadcastManager;
  private View mDataLoadingView;
  private View mTopBanner;
  private View mFloatBanner;
  /**
   * True from loadNextPage until its callback runs; this blocks overlapping requests.
   */
  private boolean mLoading;
  /**
   * Becomes false once a page comes back shorter than its count, which stops further scroll loads.
   */
  private boolean mHasMore = true;
  /** Set when a page failed; the next page is loaded again once the user scrolls. */
  private boolean mLoadFailed;

  /**
   * Copies the builder's bundle, so changing the Params afterwards does not affect this fragment.
   */
  public static NewsListFragment create(Params params) {
    NewsListFragment fragment = new NewsListFragment();
    fragment.setArguments(new Bundle(params.mBundle));
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mParams = getArguments();
    // One client for the life of the fragment, pointed at the service URL from the arguments.
    mNewsApi = NewsModule.createNewsApi(mParams.getString(Params.NEWS_API_SERVICE));
    mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    mBroadcastManager.sendBroadcast(new Intent(NEWS_ACTION_CREATED));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(mParams.getInt(Params.MAIN_LAYOUT_ID), container, false);
    ListView listView = (ListView) view.findViewById(mParams.getInt(Params.LIST_VIEW_ID));

    View footer = inflater.inflate(mParams.getInt(Params.PRELOAD_LAYOUT_ID), listView, false);
    mDataLoadingView = footer.findViewById(mParams.getInt(Params.DATA_LOADING_VIEW_ID));
    // Shows the spinner if a request from before a view rebuild is still running.
    mDataLoadingView.setVisibility(mLoading ? View.VISIBLE : View.GONE);
    // Added with no data and as not selectable, so the footer is never clicked. getItemAtPosition
    // also yields null for it, which the instanceof check in the click listener skips.
    listView.addFooterView(footer, null, false);

    mTopBanner = Banners.inflate(inflater, mParams.getInt(Params.TOP_NEWS_BANNER_LAYOUT_ID), listView);
    mFloatBanner = Banners.inflate(inflater, mParams.getInt(Params.FLOAT_NEWS_BANNER_LAYOUT_ID), listView);
    // Fills rows from any articles kept from an earlier view before the adapter is attached.
    updateRows();

    listView.setAdapter(mAdapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Ad) {
          openArticle((Ad) item);
        }
      }
    });
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a user drag clears a previous failure. The onScroll calls that follow a failed load
        // therefore do not retry it, but the next drag does.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
          mLoadFailed = false;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so the end counts as reached once the loading footer
        // comes into view.
        boolean endReached = firstVisibleItem + visibleItemCount >= totalItemCount;
        // An empty list is left to onViewCreated, so scrolling never requests the first page a
        // second time.
        if (endReached && !mAds.isEmpty() && mHasMore && !mLoading && !mLoadFailed) {
          loadNextPage();
        }
      }
    });
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Skips the request when the view is rebuilt while articles are already loaded or a request is
    // still running.
    if (mAds.isEmpty() && !mLoading) {
      loadNextPage();
    }
  }

  /**
   * Requests the page that follows the articles already held. asMap returns a fresh copy, so
   * adding count and startFrom here never alters the stored query. For example, with no count in
   * the query and 40 articles loaded, it asks for count 20 from startFrom 40.
   */
  private void loadNextPage() {
    mLoading = true;
    mDataLoadingView.setVisibility(View.VISIBLE);
    mBroadcastManager.sendBroadcast(new Intent(NEWS_ACTION_LOAD_START));

    Map<String, String> query = ((NewsQuery) mParams.getSerializable(Params.NEWS_QUERY)).asMap();
    if (!query.containsKey(NewsQuery.KEY_COUNT)) {
      query.put(NewsQuery.KEY_COUNT, String.valueOf(PAGE_SIZE));
    }
    query.put(NewsQuery.KEY_START_FROM, String.valueOf(mAds.size()));
    // Reads the count actually sent, so a count supplied by the query is also used for the
    // end-of-data test.
    final int count = Integer.parseInt(query.get(NewsQuery.KEY_COUNT));

    mNewsApi.getNews(query, new Callback<Answer>() {
      @Override
      public void success(Answer answer, Response response) {
        List<Ad> ads = answer.get().getAds();
        mAds.addAll(ads);
        // A short page ends paging: asking for 20 and getting 13 sets mHasMore to false. Getting
        // exactly 20 keeps it true, so one more request may come back empty.
        mHasMore = ads.size() >= count;
        onLoadFinished(NEWS_ACTION_LOAD_SUCCEED);
      }

      @Override
      public void failure(RetrofitError error) {
        // Blocks scroll-triggered loads until the next user drag; see onScrollStateChanged.
        mLoadFailed = true;
        onLoadFinished(NEWS_ACTION_LOAD_FAILED);
      }
    });
  }

  /**
   * Common end of both callbacks. It hides the spinner, rebuilds the rows and refreshes the list
   * before broadcasting, so listeners see the list already updated.
   */
  private void onLoadFinished(String action) {
    mLoading = false;
    mDataLoadingView.setVisibility(View.GONE);
    updateRows();
    mAdapter.notifyDataSetChanged();
    mBroadcastManager.sendBroadcast(new Intent(action));
  }

  private void openArticle(Ad ad) {
    // Copies the caller's template intent, so the stored one is not changed. Only the action and
    // the int article id extra are set on the copy.
    Intent intent = new Intent((Intent) mParams.getParcelable(Params.ARTICLE_OPEN_INTENT));
    intent.setAction(NEWS_ACTION_OPEN_ARTICLE);
    intent.putExtra(EXTRA_SERIALIZABLE_ARTICLE, ad.getFields().getId());
    mBroadcastManager.sendBroadcast(intent);
  }

  /** Puts the banners at their list positions among the articles. */
  private void updateRows() {
    // A banner goes before the article about to be added when mRows holds exactly its position in
    // rows, banners included. With top at 0, float at 3 and five articles, the rows are top, a0,
    // a1, float, a2, a3, a4. A position past the last article is never reached. If both positions
    // are equal, only the top banner is placed, because adding it moves the size past the float
    // position.
    mRows.clear();
    for (Ad ad : mAds) {
      addBanner(mTopBanner, mParams.getInt(Params.TOP_NEWS_BANNER_POSITION));
      addBanner(mFloatBanner, mParams.getInt(Params.FLOAT_NEWS_BANNER_POSITION));
      mRows.add(ad);
    }
  }

  private void addBanner(View banner, int position) {
    if (banner != null && mRows.size() == position) {
      mRows.add(banner);
    }
  }

  /**
   * Binds one article row, reusing convertView, which can only be a recycled article row because
   * banners are excluded from recycling. Every field, including the video icon's visibility, is
   * set on each call. The date is formatted with the device's locale and time zone, and a missing
   * date shows as an empty string.
   */
  private View getArticleView(Ad ad, View convertView, ViewGroup parent) {
    View view = convertView != null ? convertView
            : LayoutInflater.from(parent.getContext()).inflate(mParams.getInt(Params.ITEM_LAYOUT_ID), parent, false);
    Ad.Fields fields = ad.getFields();

    // A missing image yields null. Otherwise the image URL is rewritten by WebImage for the
    // configured width and height before it is loaded.
    String image = fields.getImage() == null ? null : WebImage.image(fields.getImage())
            .resized(WebImage.Size.of(mParams.getInt(Params.IMAGE_WIDTH), mParams.getInt(Params.IMAGE_HEIGHT)));
    ImageLoader.getInstance().displayImage(image, (ImageView) view.findViewById(mParams.getInt(Params.IMAGE_VIEW_ID)));

    ((TextView) view.findViewById(mParams.getInt(Params.TEXT_VIEW_ID))).setText(fields.getTitle());
    ((TextView) view.findViewById(mParams.getInt(Params.DATE_TEXT_VIEW_ID))).setText(fields.getUpdated() == null ? ""
            : DateUtils.formatDateTime(parent.getContext(), fields.getUpdated().getTime(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
    view.findViewById(mParams.getInt(Params.VIDEO_ICON_ID)).setVisibility(fields.isVideo() ? View.VISIBLE : View.GONE);
    return view;
  }

  /**
   * Adapter over mRows. Ids are plain indexes, which shift whenever updateRows inserts a banner,
   * so they are not stable across loads.
   */
  private class NewsAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return mRows.size();
    }

    @Override
    public Object getItem(int position) {
      return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /** Banner rows are their own views and are never recycled. */
    @Override
    public int getItemViewType(int position) {
      return mRows.get(position) instanceof Ad ? 0 : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Banner rows are disabled, so the ListView draws no selector for them and sends no clicks.
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      return mRows.get(position) instanceof Ad;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Object row = mRows.get(position);
      if (row instanceof Ad) {
        return getArticleView((Ad) row, convertView, parent);
      }
      // Any row that is not an Ad is one of the banner views added by addBanner.
      return (View) row;
    }
  }

  /**
   * Views, layouts and data of the list; a banner layout id of 0 means no banner.
   */
  public static class Params {
    private static final String MAIN_LAYOUT_ID = "mainLayoutId";
    private static final String LIST_VIEW_ID = "listViewId";
    private static final String ITEM_LAYOUT_ID = "itemLayoutId";
    private static final String IMAGE_VIEW_ID = "imageViewId";
    private static final String TEXT_VIEW_ID = "textViewId";
    private static final String DATE_TEXT_VIEW_ID = "dateTextViewId";
    private static final String PRELOAD_LAYOUT_ID = "preloadLayoutId";
    private static final String DATA_LOADING_VIEW_ID = "dataLoadingViewId";
    private static final String VIDEO_ICON_ID = "videoIconId";
    private static final String TOP_NEWS_BANNER_POSITION = "topNewsBannerPosition";
    private static final String FLOAT_NEWS_BANNER_POSITION = "floatNewsBannerPosition";
    private static final String TOP_NEWS_BANNER_LAYOUT_ID = "topNewsBannerLayoutId";
    private static final String FLOAT_NEWS_BANNER_LAYOUT_ID = "floatNewsBannerLayoutId";
    private static final String IMAGE_WIDTH = "imageWidth";
    private static final String IMAGE_HEIGHT = "imageHeight";
    /**
     * Stored as Serializable; loadNextPage casts it back to NewsQuery.
     */
    private static final String NEWS_QUERY = "newsQuery";
    private static final String NEWS_API_SERVICE = "newsApiService";
    private static final String ARTICLE_OPEN_INTENT = "articleOpenIntent";

    /**
     * Each setter writes into this bundle and returns this for chaining; create copies the bundle
     * into the fragment arguments.
     */
    private final Bundle mBundle = new Bundle();

    public Params mainLayoutId(int id) {
      return putInt(MAIN_LAYOUT_ID, id);
    }

    public Params listViewId(int id) {
      return putInt(LIST_VIEW_ID, id);
    }

    public Params itemLayoutId(int id) {
      return putInt(ITEM_LAYOUT_ID, id);
    }

    public Params imageViewId(int id) {
      return putInt(IMAGE_VIEW_ID, id);
    }

    public Params textViewId(int id) {
      return putInt(TEXT_VIEW_ID, id);
    }

    public Params dateTextViewId(int id) {
      return putInt(DATE_TEXT_VIEW_ID, id);
    }

    public Params preloadLayoutId(int id) {
      return putInt(PRELOAD_LAYOUT_ID, id);
    }

    public Params dataLoadingViewId(int id) {
      return putInt(DATA_LOADING_VIEW_ID, id);
    }

    public Params videoIconId(int id) {
      return putInt(VIDEO_ICON_ID, id);
    }

    /**
     * An index in the combined list of articles and banners, checked by updateRows; it is not an
     * article index.
     */
    public Params topNewsBannerPosition(int position) {
      return putInt(TOP_NEWS_BANNER_POSITION, position);
    }

    public Params floatNewsBannerPosition(int position) {
      return putInt(FLOAT_NEWS_BANNER_POSITION, position);
    }

    public Params topNewsBannerLayoutId(int id) {
      return putInt(TOP_NEWS_BANNER_LAYOUT_ID, id);
    }

    public Params floatNewsBannerLayoutId(int id) {
      return putInt(FLOAT_NEWS_BANNER_LAYOUT_ID, id);
    }

    public Params imageWidth(int width) {
      return putInt(IMAGE_WIDTH, width);
    }

    public Params imageHeight(int height) {
      return putInt(IMAGE_HEIGHT, height);
    }

    public Params newsQuery(NewsQuery newsQuery) {
      mBundle.putSerializable(NEWS_QUERY, newsQuery);
      return this;
    }

    public Params newsApiService(String newsApiService) {
      mBundle.putString(NEWS_API_SERVICE, newsApiService);
      return this;
    }

    public Params articleOpenIntent(Intent intent) {
      mBundle.putParcelable(ARTICLE_OPEN_INTENT, intent);
      return this;
    }

    private Params putInt(String key, int value) {
      mBundle.putInt(key, value);
      return this;
    }
  }
}
