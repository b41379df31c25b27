/*
 * Shows one news article by hosting a NewsArticleWebViewFragment child and reacting to local
 * broadcasts about that article. The article id comes in through the arguments bundle and is
 * copied into the shared ArticleArguments in onCreate. That object is handed to the child when
 * onViewCreated first adds it. While started, the fragment handles article broadcasts: it switches
 * between a progress bar and the child, fills the share action, passes a new article id to the
 * host activity, or ends the activity on a load error. The share intent may arrive before or after
 * the options menu exists, so it is held in a Runnable until both are ready.
 */
package dk.tallazo.cykling.fragments.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.soldaro.android.sportplatform.news.fragments.ArticleArguments;
import dk.soldaro.android.sportplatform.news.fragments.NewsArticleWebViewFragment;
import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.AnalyticLogEvents;

/**
 * Fragment responsible for news article in web from
 */
public class WebArticleFragment extends Fragment {

	public static final String TAG = WebArticleFragment.class.getSimpleName();

	/** Intent extra that holds the article's id. Extra type is int */
	private static final String EXTRA_SERIALIZABLE_ARTICLE = "EXTRA_SERIALIZABLE_ARTICLE";

	/**
	 * Holds the latest share-intent update. When the broadcast arrives before the menu and its
	 * ShareActionProvider exist, onCreateOptionsMenu replays it later; a later broadcast
	 * overwrites it, so only the newest article is shared.
	 */
	private Runnable mIfBroadcastBeforeOnCreateOptionsMenu;

	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceived(intent);
		}
	};

	/**
	 * Filled with the five article actions in the instance initializer and used to register the
	 * receiver in onStart.
	 */
	private final IntentFilter mIntentFilter = new IntentFilter();

	private Fragment mNewsFragment;

	private ProgressBar mProgressBar;

	private ShareActionProvider mShareActionProvider;

	private ArticleArguments mArticleArguments;

	/**
	 * Set in onAttach by casting the activity, so an activity that does not implement Listener
	 * fails there with a ClassCastException. ACTION_ARTICLE_NEW broadcasts report through it.
	 */
	protected Listener mListener;

	/** Activity needs to implements {@link Listener} */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (Listener) activity;
	}

	{
		// The instance initializer runs before any constructor body. Every instance, including one
		// the framework recreates through the no-arg constructor, therefore has the filter and the
		// base article arguments before onCreate adds the article id.
		mIntentFilter.addAction("ACTION_ARTICLE_CURRENT");
		mIntentFilter.addAction("ACTION_ARTICLE_UPDATED");
		mIntentFilter.addAction("ACTION_ARTICLE_UPDATING");
		mIntentFilter.addAction("ACTION_ARTICLE_NEW");
		mIntentFilter.addAction("ACTION_LOAD_ERROR");

		mArticleArguments = new ArticleArguments();
		mArticleArguments.setFloatBannerLayoutId(R.layout.annonce_float_article_ad);
		mArticleArguments.setNewsApiService("http://news-api.example");
	}

	/**
	 * Creates {@link WebArticleFragment} using {@link Ad}.
	 * 
	 * @param article
	 *            {@link Ad} which you want to be displayed.
	 * @return {@link WebArticleFragment}
	 * 
	 * @throws NullPointerException
	 *             if article is null
	 */
	public static WebArticleFragment create(Ad article) {
		if (article == null) {
			throw new NullPointerException();
		}

		WebArticleFragment fragment = new WebArticleFragment();
		Bundle arguments = new Bundle();
		// Only the id is stored, as an int under the serializable-named key, and the Ad itself is
		// not kept; onCreate reads the id back with getInt.
		arguments.putInt(EXTRA_SERIALIZABLE_ARTICLE, article.getFields().getId());
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Stores the id under the same key as the article factory does. onCreate reads that key with
	 * getInt.
	 */
	public static WebArticleFragment create(int articleId) {
		WebArticleFragment fragment = new WebArticleFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(EXTRA_SERIALIZABLE_ARTICLE, articleId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news_article, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);

		// Looking the child up by tag first lets a recreated fragment reuse the restored child
		// instead of adding a second one. Only a fresh child is built from mArticleArguments, so
		// the tablet top banner set next reaches only newly created children.
		mNewsFragment = getChildFragmentManager().findFragmentByTag(NewsArticleWebViewFragment.TAG);
		if (getResources().getBoolean(R.bool.isTablet)) {
			mArticleArguments.setTopBannerLayoutId(R.layout.annonce_top_article_ad);
		}

		if (mNewsFragment == null) {
			mNewsFragment = NewsArticleWebViewFragment.create(mArticleArguments);
			getChildFragmentManager().beginTransaction().add(R.id.container, mNewsFragment, NewsArticleWebViewFragment.TAG)
					.commit();
		}
		// The child starts hidden with the progress bar visible, and the view only switches when
		// ACTION_ARTICLE_UPDATED arrives.
		hide();
	}

	protected void onBroadcastReceived(Intent intent) {
		// The actions are tested one after another. An intent carries a single action string, so
		// at most one branch runs.
		if ("ACTION_ARTICLE_CURRENT".equals(intent.getAction())) {
			String title = intent.getStringExtra("EXTRA_TITLE");
			String url = intent.getStringExtra("EXTRA_URL_WEB");
			String[] image = intent.getStringArrayExtra("EXTRA_IMAGES");

			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			shareIntent.putExtra(Intent.EXTRA_TEXT, url);
			// Only the first image is attached, and only when the array is non-null and non-empty.
			// The subject and text are put even if their extras are null.
			if (image != null && image.length > 0) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(image[0]));
			}

			mIfBroadcastBeforeOnCreateOptionsMenu = new Runnable() {
				@Override
				public void run() {
					mShareActionProvider.setShareIntent(shareIntent);
				}
			};
			
			// If the menu already exists, the provider gets the intent now; otherwise
			// onCreateOptionsMenu runs the stored Runnable later.
			if(mShareActionProvider != null){
				mIfBroadcastBeforeOnCreateOptionsMenu.run();
			}
		}
		if ("ACTION_ARTICLE_UPDATED".equals(intent.getAction())) {
			show();
		}
		if ("ACTION_ARTICLE_UPDATING".equals(intent.getAction())) {
			hide();
		}
		if ("ACTION_ARTICLE_NEW".equals(intent.getAction())) {
			// A missing extra yields id 0, which is still passed to the listener.
			int id = intent.getIntExtra("EXTRA_ARTICLE_ID", 0);
			mListener.onChangeFragment(id);
		}

		if ("ACTION_LOAD_ERROR".equals(intent.getAction())) {
			// A load error shows a long toast and then finishes the whole host activity, not just
			// this fragment.
			Toast.makeText(getActivity(), R.string.toast_cannot_load_data, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Required so that onCreateOptionsMenu is called and the share provider gets created.
		setHasOptionsMenu(true);

		// Fails early because the article id can only come from the arguments. A bundle without
		// the key would still give id 0 from getInt.
		if (getArguments() == null) {
			throw new IllegalStateException("Arguments are missing.");
		}

		int articleId = getArguments().getInt(EXTRA_SERIALIZABLE_ARTICLE);
		mArticleArguments.setArticleId(articleId);

		AnalyticLogEvents.getInstance(getActivity()).logEvent("Show article");
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered only between onStart and onStop, so broadcasts sent while
		// stopped are not delivered. Because onStart follows onViewCreated, show and hide run only
		// after the child and progress bar are set.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			// Only logs the tap and returns the superclass result, so the item is not consumed
			// here.
			AnalyticLogEvents.getInstance().logEvent("Select share button");
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.web_article, menu);
		MenuItem item = menu.findItem(R.id.share);
		// The cast requires the share item in R.menu.web_article to declare a support
		// ShareActionProvider.
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
		if (mIfBroadcastBeforeOnCreateOptionsMenu != null) {
			mIfBroadcastBeforeOnCreateOptionsMenu.run();
		}
	}

	private void show() {
		// Both helpers need mNewsFragment and mProgressBar from onViewCreated. Show uses
		// INVISIBLE, so the hidden bar keeps its layout space.
		getChildFragmentManager().beginTransaction().show(mNewsFragment).commit();
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private void hide() {
		getChildFragmentManager().beginTransaction().hide(mNewsFragment).commit();
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Called with the article id carried by an ACTION_ARTICLE_NEW broadcast.
	 */
	public static interface Listener {
		public void onChangeFragment(int id);
	}
}
