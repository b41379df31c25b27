/*
 * Robolectric tests of the news side of the app: the drawer's news list, with banners on phones
 * only, and the stored query that chooses its feed; article pages with their share intent and
 * links; the breaking-news switch in the news menu's dialog and in the start-up intro; push
 * registration at start; and breaking-news pushes. A subscription is checked in the stub server's
 * subscribers map, keyed by the number that ends the unsubscribe URL kept in
 * BreakingSportPreferences. Switch tests first make a toggle fail while offline, check that the
 * switch falls back, then call StubServer.useAsProxy(AppHost.server()) and toggle again so the
 * change succeeds.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;
import dk.soldaro.android.sportplatform.news.io.services.NewsApi;
import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.NewsArticleActivity;
import dk.tallazo.cykling.activities.StartupActivity;
import dk.tallazo.cykling.breakingnews.BreakingSportPreferences;
import dk.tallazo.cykling.fragments.news.NewsFragment;
import dk.tallazo.cykling.gcm.GcmRegistrationService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

  /**
   * The prefix that every stored unsubscribe URL must start with; the digits after it are the
   * subscriber id.
   */
  private static final String SUBSCRIBERS = "http://push.example/api/subscribers/";

  @Rule
  public final AppHost mHost = new AppHost();

  /**
   * The application the activities run in; the tests read its preferences, strings and
   * registration id.
   */
  private final Tv2CyclingApplication mApp = Tv2CyclingApplication.getInstance();

  // 1. News list

  @Test
  public void newsItemOfTheDrawerListsTheCyclingNewsNewestFirstWithBanners() throws Exception {
    MainActivity main = startOnTheMainScreen();
    mHost.act("drawer", "News");

    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof NewsFragment);
    // Eleven articles, with a banner after the 4th article and another after the 10th, so the list
    // has 13 rows.
    assertEquals(Arrays.asList("Two riders clear on stage 3", "Holm defends the yellow jersey",
        "Bellini wins stage 2 in Vejle", "Preview: the Hill Classic", "banner",
        "Team presentation in Aarhus", "Sprinters eye the flat stages",
        "Weather warning for the coast stage", "Young riders to watch", "Time trial bikes checked",
        "Mountain finish announced", "banner", "Season opener in the south"), newsRows(main));
    assertTrue(AppHost.describe(main).contains("Two riders clear on stage 3"));
    // The breaking_news item must be visible in the toolbar's menu, and the find() helper locates
    // that toolbar.
    assertTrue(find(main.getWindow().getDecorView(), Toolbar.class).getMenu()
        .findItem(R.id.breaking_news).isVisible());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void newsListOnTabletsHasNoBanners() throws Exception {
    List<String> rows = newsRows(startOnTheMainScreen());

    // The same eleven articles as on phones, without any banner rows.
    assertEquals(11, rows.size());
    assertFalse(rows.contains("banner"));
  }

  @Test
  public void newsListFollowsTheStoredQuery() throws Exception {
    MainActivity main = startOnTheMainScreen();
    // Committed before the drawer tap, so the next news load uses the new query and shows a
    // different feed.
    mApp.getSharedPreferences().edit().putString("news.queryString", "tv2_news_sport_fodbold").commit();
    mHost.act("drawer", "News");

    String screen = AppHost.describe(main);
    assertTrue(screen.contains("Derby ends level"));
    assertFalse(screen.contains("Two riders clear on stage 3"));
  }

  @Test
  public void newsListWithTheServerFailingToastsNoConnection() throws Exception {
    mApp.firstStartupFinished();
    // Offline before launch, so the news load fails; the app still reaches MainActivity and shows
    // a toast.
    mHost.offline();
    mHost.launch();
    assertTrue(mHost.runUntilRest() instanceof MainActivity);

    assertEquals(mApp.getString(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());
  }

  // 2. Article

  @Test
  public void tappedArticleOpensWithItsShareIntentAndItsLinksOnTheBackStack() throws Exception {
    startOnTheMainScreen();
    NewsArticleActivity article = (NewsArticleActivity) mHost.act("Bellini wins stage 2 in Vejle");

    WebView web = find(article.getWindow().getDecorView(), WebView.class);
    // The article body is loaded with loadDataWithBaseURL, so its text is read from the shadow's
    // last call.
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Marco Bellini won the sprint"));
    Intent share = shareIntent(article);
    assertEquals("Bellini wins stage 2 in Vejle", share.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("http://news.example/article/17", share.getStringExtra(Intent.EXTRA_TEXT));

    // The body's link to another article, as the web view hands it over when tapped.
    assertTrue(shadowOf(web).getWebViewClient()
        .shouldOverrideUrlLoading(web, "http://news.example/article/18"));
    mHost.runUntilRest();
    // Looked up again because the new article has its own web view; find() returns only a view
    // that is shown.
    web = find(article.getWindow().getDecorView(), WebView.class);
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Mads Holm finished"));
    assertEquals("Holm defends the yellow jersey", shareIntent(article).getStringExtra(Intent.EXTRA_SUBJECT));
    // The first article stays on the back stack as its single entry.
    assertEquals(1, article.getSupportFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void articleIntentOpensItsArticleAndAnUnknownOneToastsCannotLoadDataAndCloses() throws Exception {
    AppHost.server();
    // An Ad whose only field is the article id 17, the same Bellini article that is opened from
    // the list.
    Ad ad = new Gson().fromJson("{\"fields\":{\"" + NewsApi.Ad.Fields.Article.ID + "\":17}}", Ad.class);
    Activity byObject = mHost.start(NewsArticleActivity.newIntentToStart(mApp, ad));
    mHost.runUntilRest();
    assertTrue(shadowOf(find(byObject.getWindow().getDecorView(), WebView.class))
        .getLastLoadDataWithBaseURL().data.contains("Marco Bellini won the sprint"));

    // No article has id 999, so the activity toasts and finishes.
    Activity article = mHost.start(NewsArticleActivity.newIntentToStart(mApp, 999));
    mHost.runUntilRest();

    assertTrue(article.isFinishing());
    assertEquals(mApp.getString(R.string.toast_cannot_load_data), ShadowToast.getTextOfLatestToast());
  }

  // 3. Breaking-news setting

  @Test
  public void breakingNewsSwitchOfTheNewsMenuSubscribesAndUnsubscribes() throws Exception {
    startOnTheMainScreen();
    Switch on = openBreakingNewsSetting();
    assertFalse(on.isChecked());
    on.performClick();
    mHost.runUntilRest();

    assertTrue(on.isChecked());
    // The subscriber id is taken from the stored unsubscribe URL, and the server's entry for it
    // must hold the current registration id.
    int subscriber = storedSubscriber();
    assertTrue(AppHost.server().subscribers().get(subscriber)
        .contains("\"deviceToken\":\"" + mApp.getGcmRegistrationId() + "\""));

    // Closing the dialog means the next menu tap builds a new switch, whose state comes from what
    // was stored.
    ShadowDialog.getLatestDialog().onBackPressed();
    Switch off = openBreakingNewsSetting();
    assertTrue(off.isChecked());
    // Offline, turning it off fails and the switch goes back on.
    mHost.offline();
    // While offline the unsubscribe fails, so the switch stays checked.
    off.performClick();
    mHost.runUntilRest();
    assertTrue(off.isChecked());
    StubServer.useAsProxy(AppHost.server());
    off.performClick();
    mHost.runUntilRest();

    assertFalse(off.isChecked());
    assertFalse(AppHost.server().subscribers().containsKey(subscriber));
    // After a successful unsubscribe, the stored unsubscribe URL is cleared.
    assertEquals("", BreakingSportPreferences.create(mApp).getUnsubscribeUrl());
  }

  @Test
  public void withoutARegistrationIdBothSwitchesFallBackOffWithTheirToasts() throws Exception {
    // Counted first, so the end of the test can check that no subscriber was added.
    int subscribers = AppHost.server().subscribers().size();
    // The push registration that the app starts with does not get through.
    shadowOf(mApp).clearStartedServices();
    mHost.launch();
    Switch intro = (Switch) mHost.runUntilRest().findViewById(R.id.switcher);
    intro.performClick();
    mHost.runUntilRest();

    // With no registration id, the intro switch turns back off and points the user to the
    // settings.
    assertFalse(intro.isChecked());
    assertEquals(mApp.getString(R.string.toast_breaking_news_try_again_from_settings),
        ShadowToast.getTextOfLatestToast());

    mHost.act("Start");
    Switch setting = openBreakingNewsSetting();
    setting.performClick();
    mHost.runUntilRest();

    assertFalse(setting.isChecked());
    // The settings switch also falls back, but with a different toast.
    assertEquals(mApp.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
    assertEquals(subscribers, AppHost.server().subscribers().size());
  }

  // 4. Start-up intro

  @Test
  public void introSubscribesAndUnsubscribesAndItsStartButtonLeadsToTheMainScreenOnce()
      throws Exception {
    Activity intro = mHost.launch();
    assertTrue(intro instanceof StartupActivity);

    // With a registration id stored the intro subscribes at once.
    Switch breakingNews = (Switch) intro.findViewById(R.id.switcher);
    assertTrue(breakingNews.isChecked());
    // The intro's subscription is stored right away, and the server holds it.
    int subscriber = storedSubscriber();
    assertTrue(AppHost.server().subscribers().containsKey(subscriber));
    // Offline, turning it off fails, says so and the switch goes back on.
    mHost.offline();
    breakingNews.performClick();
    mHost.runUntilRest();
    assertTrue(breakingNews.isChecked());
    assertEquals(mApp.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
    StubServer.useAsProxy(AppHost.server());
    breakingNews.performClick();
    mHost.runUntilRest();

    assertFalse(breakingNews.isChecked());
    assertFalse(AppHost.server().subscribers().containsKey(subscriber));

    // Start leaves the intro; the launch after it opens a new MainActivity directly.
    Activity main = mHost.act("Start");
    assertTrue(main instanceof MainActivity);

    // A later start skips the intro.
    Activity later = mHost.launch();
    assertTrue(later instanceof MainActivity);
    assertNotSame(main, later);
  }

  // 5. Push registration at start

  @Test
  public void startRegistersForBreakingNewsAndNotAgainOnceStored() throws Exception {
    mHost.launch();

    // The push service stand-in's id names the sender it was asked for.
    assertTrue(mApp.getGcmRegistrationId()
        .startsWith("reg-" + mApp.getString(R.string.breaking_news_sender_id) + "-"));

    // A later start, with an id stored, does not ask for one.
    mApp.saveGcmRegistrationId("reg-stored");
    mApp.startService(new Intent(mApp, GcmRegistrationService.class));
    mHost.runUntilRest();
    assertEquals("reg-stored", mApp.getGcmRegistrationId());
  }

  // 6. Breaking-news push

  @Test
  public void breakingNewsPushOpensItsArticleOverTheNewsList() throws Exception {
    AppHost.server();
    // The guid goes in the message's "decms" field; tapping the notification opens the matching
    // article, with the news list under it.
    Notification notification = push("Holm keeps the lead", "b6f1c0de-0018-4a7e-9c11-5d2a0c0f0018");

    assertEquals(mApp.getString(R.string.app_name),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Holm keeps the lead",
        notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    Activity article = mHost.act("notification");

    assertTrue(article instanceof NewsArticleActivity);
    assertTrue(shadowOf(find(article.getWindow().getDecorView(), WebView.class))
        .getLastLoadDataWithBaseURL().data.contains("Mads Holm finished"));
    // Going back from the article lands on MainActivity with NewsFragment.
    MainActivity main = (MainActivity) mHost.act("back");
    assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof NewsFragment);
    // Recreated, it keeps its one back stack entry.
    main.recreate();
    MainActivity again = (MainActivity) mHost.runUntilRest();
    assertNotSame(main, again);
    // The recreated activity still has its single back-stack entry.
    assertEquals(1, again.getSupportFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void breakingNewsPushWithoutAKnownGuidHasNoTapAction() throws Exception {
    AppHost.server();
    // A message without a guid leaves out "decms"; both this one and the unknown guid still post
    // their text, but with no contentIntent.
    Notification withoutGuid = push("Without a guid", null);
    Notification unknownGuid = push("With an unknown guid", "no-such-guid");

    assertEquals("Without a guid", withoutGuid.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNull(withoutGuid.contentIntent);
    assertEquals("With an unknown guid", unknownGuid.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertNull(unknownGuid.contentIntent);
  }

  // Helpers

  private MainActivity startOnTheMainScreen() throws Exception {
    mApp.firstStartupFinished();
    return (MainActivity) mHost.launch();
  }

  /** The rows of the news list: the articles' titles, and "banner" for a banner. */
  private static List<String> newsRows(Activity main) {
    // Items that are Ad objects give their titles, View items count as "banner", and any other
    // item is skipped.
    ListAdapter adapter = ((ListView) main.findViewById(R.id.news_list)).getAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      if (adapter.getItem(i) instanceof Ad) {
        rows.add(((Ad) adapter.getItem(i)).getFields().getTitle());
      } else if (adapter.getItem(i) instanceof View) {
        rows.add("banner");
      }
    }
    return rows;
  }

  private Switch openBreakingNewsSetting() {
    // The menu item opens a dialog, and the switch is read from the latest dialog.
    mHost.act("menu:breaking_news");
    return (Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switcher);
  }

  /** The subscriber id of the stored unsubscribe URL. */
  private int storedSubscriber() {
    // If the URL does not start with SUBSCRIBERS, the assertion fails and shows the URL; the rest
    // of the URL must parse as an int.
    String url = BreakingSportPreferences.create(mApp).getUnsubscribeUrl();
    assertTrue(url, url.startsWith(SUBSCRIBERS));
    return Integer.parseInt(url.substring(SUBSCRIBERS.length()));
  }

  /** Delivers a breaking-news message as the push service does; returns the notification posted. */
  private Notification push(String alert, String guid) throws Exception {
    NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    // Counted before the push, so exactly one new notification must be posted, and the last one
    // posted is returned.
    int posted = shadowOf(manager).getAllNotifications().size();
    // "aps" holds the alert object as a JSON string, not as a nested object.
    JSONObject message = new JSONObject().put("aps", "{\"alert\":\"" + alert + "\"}");
    if (guid != null) {
      message.put("decms", guid);
    }
    mHost.act("push:" + message);
    List<Notification> all = shadowOf(manager).getAllNotifications();
    assertEquals(posted + 1, all.size());
    return all.get(all.size() - 1);
  }

  /** The intent the share menu's provider offers (kept by its activity chooser model). */
  private static Intent shareIntent(Activity activity) throws Exception {
    // Reflection is used because ActivityChooserModel is not public API. Looked up with
    // ShareActionProvider's default history file name, it returns the model that holds the share
    // intent.
    Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
        .getMethod("get", Context.class, String.class);
    get.setAccessible(true);
    Object model = get.invoke(null, activity,
        android.support.v7.widget.ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
    Method intent = model.getClass().getMethod("getIntent");
    intent.setAccessible(true);
    return (Intent) intent.invoke(model);
  }

  /**
   * Depth-first search for the first view of the type that is shown. A match that is not shown is
   * skipped, but its children are still searched. Returns null when nothing matches.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view) && view.isShown()) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
