/*
 * Hosts the shared news list as a child fragment and controls its visibility from local
 * broadcasts. The list parameters start with fixed layout ids, view ids and banner positions.
 * onCreate completes them with the image size, a query built from stored preferences, the service
 * endpoint, the article activity intent and the banner layouts, before onViewCreated creates the
 * list from them. The broadcast receiver is registered only between onResume and onPause. It hides
 * the list when it is created, shows it after a successful load, shows a toast on failure and
 * starts article screens. An options menu item opens the breaking-news dialog.
 */
package dk.tallazo.cykling.fragments.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import dk.soldaro.android.sportplatform.news.fragments.NewsListFragment;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQuery;
import dk.soldaro.android.sportplatform.news.io.queries.NewsQueryBuilder;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.activities.NewsArticleActivity;
import dk.tallazo.cykling.util.AnalyticLogEvents;

public class NewsFragment extends Fragment {

    /**
     * Holds either the list restored by tag from the child fragment manager or a newly created
     * one. It is assigned in onViewCreated.
     */
    private Fragment mNewsListFragment;

    /**
     * Banners go at list positions 4 and 11. The other parameters are added in onCreate and must
     * be in place before onViewCreated passes mParams to NewsListFragment.create.
     */
    private NewsListFragment.Params mParams = new NewsListFragment.Params()
            .mainLayoutId(R.layout.view_news_listview)
            .listViewId(R.id.news_list)
            .itemLayoutId(R.layout.view_news_listview_item)
            .imageViewId(R.id.image)
            .textViewId(R.id.text)
            .dateTextViewId(R.id.date)
            .preloadLayoutId(R.layout.view_news_list_view_footer)
            .dataLoadingViewId(R.id.progress)
            .videoIconId(R.id.video_icon)
            .topNewsBannerPosition(4)
            .floatNewsBannerPosition(11);

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Hiding the list when it is created and showing it after a successful load keeps it
            // out of view until it has content. Each transaction is committed only when the
            // visibility actually changes.
            if ("NEWS_ACTION_CREATED".equals(action)) {
                if (mNewsListFragment.isVisible()) {
                    getChildFragmentManager().beginTransaction()
                            .hide(mNewsListFragment)
                            .commit();
                }
            } else if ("NEWS_ACTION_LOAD_SUCCEED".equals(action)) {
                if (mNewsListFragment.isHidden()) {
                    getChildFragmentManager().beginTransaction()
                            .show(mNewsListFragment)
                            .commit();
                }
            } else if ("NEWS_ACTION_LOAD_FAILED".equals(action)) {
                // The toast needs an attached activity, so it is skipped once the fragment is no
                // longer added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
                }
            } else if ("NEWS_ACTION_LOAD_START".equals(action)) {

            } else if ("NEWS_ACTION_OPEN_ARTICLE".equals(action)) {
                // The received broadcast intent goes straight to startActivity, so whatever
                // component and extras it carries decide which screen opens.
                startActivity(intent);
            }
        }
    };

    /**
     * The actions listed here must match the strings compared in onReceive. The constructor adds
     * the full set.
     */
    private IntentFilter mIntentFilter = new IntentFilter("NEWS_ACTION_CREATED");

    public NewsFragment() {
        mIntentFilter.addAction("NEWS_ACTION_CREATED");
        mIntentFilter.addAction("NEWS_ACTION_LOAD_SUCCEED");
        mIntentFilter.addAction("NEWS_ACTION_LOAD_FAILED");
        mIntentFilter.addAction("NEWS_ACTION_LOAD_START");
        mIntentFilter.addAction("NEWS_ACTION_OPEN_ARTICLE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);

        int imageWidth = getResources().getInteger(R.integer.news_listview_image_width);
        int imageHeight = getResources().getInteger(R.integer.news_listview_image_height);
        SharedPreferences sharedPreferences = Tv2CyclingApplication.getInstance().getSharedPreferences();
        // The category key and filter string can be overridden in shared preferences. The defaults
        // apply only when a key is absent. The filter string is passed to the query builder
        // unchanged.
        String categoryKey = sharedPreferences.getString("news.categoryKey", "tv2_news");
        String filters = sharedPreferences.getString("news.queryString",
                "tv2_news_taxonomy_sport_12c6fc06 tv2_news_sporten_tour2014 tv2_news_sport_cykling tv2_news_section_tv2paatour");
        NewsQuery newsQuery = new NewsQueryBuilder()
                .categoryKey(categoryKey)
                .categoriesQueryString(filters)
                .sortByField(NewsApi.Ad.Fields.Article.UPDATED)
                .build();

        // These values are filled in here and not at field initialization because they need
        // resources and the activity.
        mParams.imageWidth(imageWidth)
                .imageHeight(imageHeight)
                .newsQuery(newsQuery)
                .newsApiService("http://iphone.news.example")
                .articleOpenIntent(new Intent(getActivity(), NewsArticleActivity.class))
                .topNewsBannerLayoutId(getResources().getBoolean(R.bool.isTablet) ? 0 : R.layout.annonce_top_ad)
                .floatNewsBannerLayoutId(!getResources().getBoolean(R.bool.isTablet) ? R.layout.annonce_float_ad : 0);

        AnalyticLogEvents.getInstance(getActivity()).logEvent("Show newslist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a configuration change, the child fragment manager restores the list by its tag. A
        // new list is added only when none exists, so mParams only affects a newly created list.
        mNewsListFragment = getChildFragmentManager().findFragmentByTag(NewsListFragment.TAG);
        if (mNewsListFragment == null) {
            mNewsListFragment = NewsListFragment.create(mParams);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.container, mNewsListFragment, NewsListFragment.TAG)
                    .commit();
        }

        // The cast assumes the host is an ActionBarActivity. Any other host throws
        // ClassCastException here.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_title_news);
        }
    }

    @Override
    public void onPause() {
        // The receiver is unregistered before super, so broadcasts arrive only while the fragment
        // is resumed. LocalBroadcastManager does not deliver a broadcast sent while paused at a
        // later time.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.news_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        if (item.getItemId() == R.id.breaking_news) {
            AnalyticLogEvents.getInstance().logEvent("Select news setting");
            // The dialog is shown with the child fragment manager, under the dialog's own TAG.
            DialogFragment dialogFragment = new BreakingNewsDialogFragment();
            dialogFragment.show(getChildFragmentManager(), BreakingNewsDialogFragment.TAG);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
