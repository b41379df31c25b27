/*
 * Exercises StageActivity and the fragments around it under Robolectric. Most tests open the
 * race's running stage from the main drawer, move through the stage drawer to other stages,
 * dialogs and web pages, and check which fragment classes are chosen by stage state and screen
 * size, and the texts shown. The later tests start single screens through their intent factories
 * after a normal launch, with host(). rows() builds every adapter row through getView and
 * appendText collects the texts of visible views depth first, while liveRequests counts the host
 * server's logged requests for live positions. One test runs Race.parseDate on four threads at
 * once.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.NewLevelActivity;
import dk.tallazo.cykling.activities.StageActivity;
import dk.tallazo.cykling.activities.WebViewActivity;
import dk.tallazo.cykling.adapter.MixedProfileFragment;
import dk.tallazo.cykling.fragments.RaceInfoFragment;
import dk.tallazo.cykling.fragments.ResultFragment;
import dk.tallazo.cykling.fragments.StandingFragment;
import dk.tallazo.cykling.fragments.newraces.NewStageFragment;
import dk.tallazo.cykling.fragments.newraces.StageStatusFragment;
import dk.tallazo.cykling.fragments.stage.AfterLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.AfterTrialLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.LiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.PreLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.StageLiveFragment;
import dk.tallazo.cykling.fragments.stage.StagesFragment;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowActivity;
import dk.tallazo.cykling.mdflow.MDFlowContainerFragment;
import dk.tallazo.cykling.model.Race;

/**
 * The stage screen: its drawer, the current stage by state, its status, pages and commentary; and
 * the screens no part of the app opens yet, hosted as their factories and intents say.
 */
@RunWith(RobolectricTestRunner.class)
public class StageTest {

  @Rule
  public final AppHost mHost = new AppHost();

  /** Starts the app as a returning user and opens the running stage from the drawer's live races. */
  private StageActivity openLiveStage() throws IOException {
    // Must run before launch, so the launch already sees a returning user.
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    // The main drawer's live row for the race opens the stage running now, stage 3.
    return (StageActivity) mHost.act("drawer", "Tour of the Fjords");
  }

  /** Opens another stage of the race through the stage screen's drawer: its row's route. */
  private StageActivity openStage(String route) {
    // The route is the stage row's label: the categories menu, then Stages, then that row.
    return (StageActivity) mHost.act("menu:categories", "Stages", route);
  }

  private static Fragment content(Activity activity, int id) {
    // The cast needs a FragmentActivity, which the app's screens are here.
    return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
  }

  /** The text of every row the list's adapter holds, shown or not. */
  private static String rows(ListView list) {
    // getView(i, null, list) builds a fresh row for every item, so items never laid out on screen
    // count too.
    StringBuilder text = new StringBuilder();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      appendText(adapter.getView(i, null, list), text);
      // Each row ends with '|', so a group row reads "Lead 2:30 h |".
      text.append("|");
    }
    return text.toString();
  }

  private static void appendText(View view, StringBuilder text) {
    // A view that is not VISIBLE is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Each non-empty text is followed by one space, so a rider row becomes "12 Theo Lambert France
    // ".
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      text.append(((TextView) view).getText()).append(' ');
    }
    // Children are visited in index order, so texts appear in the order the group holds them.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        appendText(((ViewGroup) view).getChildAt(i), text);
      }
    }
  }

  @Test
  public void stageScreenHasTitleDrawerOtherStagesAndUpToTheCalendar() throws IOException {
    StageActivity live = openLiveStage();
    // Stage 3 is the running stage, phase 1013.
    assertEquals("Tour of the Fjords: Stage 3", live.getSupportActionBar().getTitle());

    // act returns the front activity after the menu opens, and describe renders its texts as
    // lines.
    String drawer = AppHost.describe(mHost.act("menu:categories"));
    // The stage drawer's rows must come in this order.
    assertTrue(drawer, drawer.contains("CURRENT STAGE\nOverall standings\nStarting list\nStages\n"));

    assertTrue(AppHost.describe(mHost.act("Overall standings")).contains("Mads Holm (DEN)"));
    assertTrue(AppHost.describe(mHost.act("menu:categories", "Starting list"))
        .contains("Jonas Vestergaard"));

    // Stage 4 has not started yet.
    StageActivity coming = openStage("Odense - Copenhagen");
    assertEquals("Tour of the Fjords: Stage 4", coming.getSupportActionBar().getTitle());
    // The commentary rows belong to a running stage.
    drawer = AppHost.describe(mHost.act("menu:categories"));
    // The newlines around Stages make it a row of its own, and a stage that is not running has no
    // commentary rows.
    assertTrue(drawer, drawer.contains("\nStages\n") && !drawer.contains("Commentators"));

    // Up leads back to the main screen, whose frame holds the master-detail container with the
    // calendar and the race's details.
    Activity main = mHost.act("home");
    assertTrue(main instanceof MainActivity);
    assertTrue(content(main, R.id.frame_container) instanceof MDFlowContainerFragment);
    String calendar = AppHost.describe(main);
    assertTrue(calendar, calendar.contains("Tour of the Fjords\n") && calendar.contains("Starting list"));
  }

  @Test
  public void runningStageShowsPelotonOverLiveStandingsInOnePane() throws IOException {
    StageActivity a = openLiveStage();

    // On a phone R.id.first holds the stage fragment, and the live list sits in its child fragment
    // manager.
    Fragment stage = content(a, R.id.first);
    assertTrue(stage instanceof NewStageFragment);
    assertTrue(stage.getChildFragmentManager().findFragmentById(R.id.new_live_list)
        instanceof LiveStageDetailListFragment);
    String shown = AppHost.describe(a);
    assertTrue(shown, shown.contains("Live standing\n"));
    // The peloton graphic lists the groups from last to lead, each with its gap, then the lead's
    // size and time.
    assertTrue(shown, shown.contains("Pieter de Vries\n+4:50\nPeloton\n+2:05\nJavier Ortega\n+0:45\n"
        + "2 riders\n2:30 h\n"));
    // The graphic's parent must have been laid out with a height, so it really takes room above
    // the list.
    assertTrue(((View) a.findViewById(R.id.peloton_groups).getParent()).getHeight() > 0);
    // The preview lists the lead group and the riders out today; See all opens every group.
    assertEquals("Lead 2:30 h |12 Theo Lambert France |32 Bram Janssens Belgium |"
        + "Riders retired today |33 Daan Smit Netherlands Out |",
        rows((ListView) a.findViewById(android.R.id.list)));
    // The preview shows only part of the groups, so See all must be offered.
    assertTrue(a.findViewById(R.id.btnSeeAll).isShown());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void runningStageShowsStatusBesideLiveStandingsInTwoPanes() throws IOException {
    StageActivity a = openLiveStage();

    // On a tablet the status takes the first pane and the live list the second.
    assertTrue(content(a, R.id.first) instanceof StageStatusFragment);
    assertTrue(content(a, R.id.second) instanceof LiveStageDetailListFragment);
    String shown = AppHost.describe(a);
    assertTrue(shown, shown.contains("112.4 km ridden"));
    assertTrue(shown, shown.contains("Peloton\n+2:05\n"));
    // The lead group and its riders appear as in the phone preview.
    assertTrue(shown, shown.contains("Lead\n2:30 h\n12\nTheo Lambert\nFrance\n32\nBram Janssens\n"));
  }

  @Test
  public void stageStatusPlaysTheBroadcastAndShowsMapsProgressAndNextPoi() throws IOException {
    StageActivity a = openLiveStage();

    // The player is the first child of tv2_container.
    VideoView video = (VideoView) ((ViewGroup) a.findViewById(R.id.tv2_container)).getChildAt(0);
    assertTrue(video.isShown());
    assertEquals("http://video.example/media/broadcast82.mp4", shadowOf(video).getVideoURIString());
    // START is the shadow's state once playback has been started.
    assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

    // The player keeps the fixed height from the dimension resource.
    assertEquals(a.getResources().getDimensionPixelSize(R.dimen.tv2_player_height), video.getHeight());
    ViewPager maps = (ViewPager) a.findViewById(R.id.pager);
    // Two map pages.
    assertEquals(2, maps.getAdapter().getCount());
    // The leader's 112.4 km of 182 km, marked on the first map.
    float progress = ReflectionHelpers.getField(maps.getChildAt(0).findViewById(R.id.live_indicator_image),
        "mProgress");
    // mProgress is private and read by reflection; 112.4 / 182 × 100 is about 61.76, and the int
    // cast gives 61.
    assertEquals(61, (int) progress);
    String shown = AppHost.describe(a);
    // "Update in 0:" matches any countdown under a minute, so the seconds are not pinned.
    assertTrue(shown, shown.contains("Stage 3\n182.0 km\nUpdate in 0:"));
    // 182.0 − 112.4 = 69.6 km to go.
    assertTrue(shown, shown.contains("112.4 km ridden\n69.6 km to go\nNext 140.5 km\n14°C, wind 8.0 m/s\n"));
    assertTrue(((ImageView) a.findViewById(R.id.stage_next_poi_image)).getDrawable() != null);
  }

  @Test
  public void liveBlogAndStageDescriptionOpenTheirPages() throws IOException {
    openLiveStage();

    // The Live blog button opens a WebViewActivity whose WebView is the first child of the content
    // view.
    Activity page = mHost.act("Live blog");
    assertTrue(page instanceof WebViewActivity);
    WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    // The loaded page URL carries the phase id 1013.
    assertEquals("http://broadcast-info.example/pages/liveblog-1013.html",
        shadowOf(web).getLastLoadedUrl());

    // Back and then Stage description run as one chain.
    page = mHost.act("back", "Stage description");
    web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("http://broadcast-info.example/pages/description-1013.html",
        shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void commentaryRowPlaysAndStopsTheStreamAndLeavingTheAppPausesIt() throws IOException {
    StageActivity a = openLiveStage();
    // Choosing the commentary row starts the shared MediaPlayerWrapper stream.
    mHost.act("menu:categories", "Listen to the commentary");
    assertTrue(MediaPlayerWrapper.getInstance().isPlaying());
    // findViewById returns the first icon in the drawer list, which here is the commentary row's.
    ImageView icon = (ImageView) a.findViewById(R.id.list_slidermenu).findViewById(R.id.icon);
    assertEquals(R.drawable.ic_sound_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
    // While playing, the row reads "Stop the commentary", and tapping it stops the stream and
    // swaps the icon.
    mHost.perform("Stop the commentary");
    assertFalse(MediaPlayerWrapper.getInstance().isPlaying());
    assertEquals(R.drawable.ic_sound_off, shadowOf(icon.getDrawable()).getCreatedFromResId());

    mHost.perform("Listen to the commentary");
    // Another screen of the app keeps it playing; another app in front pauses it.
    ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
    // The shadowed ActivityManager reports one task, with the app's own WebViewActivity on top.
    top.topActivity = new ComponentName(a, WebViewActivity.class);
    ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
    shadowOf(am).setTasks(Collections.singletonList(top));
    Activity page = mHost.act("Live blog");
    // With the app's own page on top, opening the live blog keeps the stream playing.
    assertTrue(MediaPlayerWrapper.getInstance().isPlaying());
    // Changing the same RunningTaskInfo object changes what the shadow reports, with no second
    // setTasks call.
    top.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
    // Pausing and stopping the front page while a launcher is on top must pause the stream.
    InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
    InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
    assertFalse(MediaPlayerWrapper.getInstance().isPlaying());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void eachStageStateGetsItsOwnDetailList() throws IOException {
    openLiveStage();

    // Stage 1 is over and gets the AfterTrial result list; its preview shows rank 3 and a See all
    // button.
    StageActivity a = openStage("Aarhus");
    assertTrue(content(a, R.id.second) instanceof AfterTrialLiveStageDetailListFragment);
    String shown = AppHost.describe(a);
    assertTrue(shown, shown.contains("Stage result\n") && shown.contains("\n3\n")
        && shown.contains("See all"));

    a = openStage("Aarhus - Vejle");
    assertTrue(content(a, R.id.second) instanceof AfterLiveStageDetailListFragment);
    shown = AppHost.describe(a);
    // Excluding "\n4\n" keeps the preview to the top three.
    assertTrue(shown, shown.contains("Stage result\n") && shown.contains("1\nMads Holm (DEN)\n")
        && shown.contains("3\nJulien Marchand (FRA)\n") && !shown.contains("\n4\n")
        && shown.contains("See all"));

    // Stage 4 has not started, so it shows a countdown and a starting list preview; the live blog
    // button is hidden and the results button stays.
    a = openStage("Odense - Copenhagen");
    assertTrue(content(a, R.id.second) instanceof PreLiveStageDetailListFragment);
    shown = AppHost.describe(a);
    assertTrue(shown, shown.contains("The stage starts in\n") && shown.contains("\nhours\n")
        && shown.contains("31\nWout Peeters\nVlaanderen Pro\n") && shown.contains("See all"));
    assertFalse(a.findViewById(R.id.btnLiveBlog).isShown());
    assertTrue(a.findViewById(R.id.btnStageResults).isShown());
  }

  @Test
  public void liveStandingsGroupLeadAttackPelotonTrailingAndRidersOutToday() throws IOException {
    openLiveStage();

    mHost.act("See all");
    // See all opens a dialog holding every group.
    ListView all = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    String groups = rows(all);
    assertTrue(groups, groups.startsWith("Lead 2:30 h |12 Theo Lambert France |32 Bram Janssens Belgium |"
        + "Attack +0:45 |23 Javier Ortega Spain |Peloton +2:05 |1 Mads Holm Denmark |"));
    // Daan Smit left today's stage; Rasmus Kjaer left yesterday's.
    assertTrue(groups, groups.endsWith("|Trailing +4:50 |13 Pieter de Vries Netherlands |"
        + "Riders retired today |33 Daan Smit Netherlands Out |"));
    // A rider who left an earlier stage is not listed among today's retirements.
    assertFalse(groups, groups.contains("Rasmus Kjaer"));
  }

  @Test
  public void timerTicksReloadTheLiveLists() throws IOException {
    StageActivity a = openLiveStage();

    // The count is taken before one timer period; waiting that long must add at least one live
    // request.
    int before = liveRequests();
    // Integer division turns the interval into seconds, so 30000 ms gives "wait:30".
    mHost.act("wait:" + a.getResources().getInteger(R.integer.live_race_update_interval_millis) / 1000);
    assertTrue(liveRequests() > before);
  }

  /** The stage screen's loaders, the timer's among them, parse the stages' dates at once. */
  @Test
  public void stageDatesParseRightOnSeveralThreadsAtOnce() throws Exception {
    // The expected value comes from a single parse before any thread starts.
    Date expected = Race.parseDate("2026-07-04 13:05:00.0");
    // Four threads each parse the same string 2000 times, and any result unlike the expected one
    // makes that thread return false.
    ExecutorService threads = Executors.newFixedThreadPool(4);
    List<Future<Boolean>> results = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      results.add(threads.submit(() -> {
        boolean right = true;
        for (int n = 0; n < 2000; n++) {
          right &= expected.equals(Race.parseDate("2026-07-04 13:05:00.0"));
        }
        return right;
      }));
    }
    for (Future<Boolean> result : results) {
      // get() waits for each thread and rethrows any exception from it wrapped in an
      // ExecutionException.
      assertTrue(result.get());
    }
    threads.shutdown();
  }

  /**
   * The whole request log is read on each call, so callers compare two counts taken at different
   * times.
   */
  private static int liveRequests() throws IOException {
    int n = 0;
    for (String request : AppHost.server().requests()) {
      if (request.contains("getCurrentRacePosition111")) {
        n++;
      }
    }
    return n;
  }

  /** Starts the app as a returning user, then the given screen as a caller of it would. */
  private Activity host(Intent intent) throws IOException {
    // The launch comes first, so the screen under test opens on top of the main screen;
    // runUntilRest then returns it once settled.
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    mHost.start(intent);
    return mHost.runUntilRest();
  }

  private static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  @Test
  public void stageLiveFragmentShowsStageInfoAndSwipesUpTheStageDetail() throws IOException {
    // The bundle names competition 101 and phase 1013, the running stage.
    Activity a = host(NewLevelActivity.createIntent(context(), StageLiveFragment.class,
        StageLiveFragment.createBundle(101, 1013)));
    String shown = AppHost.describe(a);
    assertTrue(shown, shown.contains("Vejle - Odense 182 km\n")
        && shown.contains("Tour of the Fjords\nLIVE: 112.4km\n"));
    assertTrue(shown, shown.contains("112.4 km ridden\n"));
    // The detail waits below the screen until the info is swiped up.
    View root = content(a, R.id.container).getView();
    View detail = a.findViewById(R.id.detailed_container);
    // A y at or below the root's height means the detail starts out off screen.
    assertTrue(detail.getY() >= root.getHeight());

    long t = SystemClock.uptimeMillis();
    // A drag at x 160 from y 420 upward in ten steps of 30 px, 50 ms apart, then a release at y
    // 120 at 550 ms: a 300 px swipe up.
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 420, 0));
    for (int i = 1; i <= 10; i++) {
      root.dispatchTouchEvent(
          MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 160, 420 - i * 30, 0));
    }
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 160, 120, 0));
    mHost.runUntilRest();
    // After the swipe the detail rests at the collapsed info height, within one pixel, and the
    // collapsible part is hidden.
    assertEquals(a.getResources().getDimension(R.dimen.info_detail_collapsed_height), detail.getY(), 1f);
    assertFalse(a.findViewById(R.id.collapsable_cont).isShown());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void stagesFragmentListsTheRacesStagesAndOpensTheChosenOneInTheDetail() throws IOException {
    // The master is StagesFragment for race 101 and the detail is RaceInfoFragment with empty
    // arguments.
    Activity a = host(MDFlowActivity.createIntentForStart(context(), StagesFragment.class,
        RaceInfoFragment.class, StagesFragment.createBundle(101), new Bundle()));
    ListView stages = (ListView) a.findViewById(R.id.stagesList);
    assertEquals(4, stages.getCount());
    String shown = AppHost.describe(a);
    // The list rows show each stage's route and length, and the race info shows the 567 km total.
    assertTrue(shown, shown.contains("Vejle - Odense\n182 km\n") && shown.contains("Distance\n567 km\n"));

    mHost.act("Odense - Copenhagen");
    // The detail's arguments now name the tapped stage: race 101, phase 1014, stage 4.
    Fragment detail = content(a, R.id.mf_container).getChildFragmentManager()
        .findFragmentById(R.id.item_detail_container);
    assertEquals(101, BundleBuilder.getCompetitionId(detail.getArguments()));
    assertEquals(1014, BundleBuilder.getPhaseId(detail.getArguments()));
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void resultFragmentListsFinishersThenRidersOutAndOpensARiderInTheDetail() throws IOException {
    // Results of phase 1012, stage 2, with a rider profile as the detail.
    Activity a = host(MDFlowActivity.createIntentForStart(context(), ResultFragment.class,
        MixedProfileFragment.class, ResultFragment.createBundle(101, 1012), new Bundle()));
    String rows = rows((ListView) a.findViewById(R.id.ridersList));
    // Finishers come first with their time or gap, then the Retired riders header and the rider
    // who left.
    assertTrue(rows, rows.startsWith("1 Mads Holm (DEN) Nordkyst Cycling 4:21:59 |2 Wout Peeters (BEL) "));
    assertTrue(rows, rows.endsWith("|11 Daan Smit (NED) Vlaanderen Pro + 2:44 |Retired riders |"
        + "#3 Rasmus Kjaer Nordkyst Cycling Out |"));

    String shown = AppHost.describe(mHost.act("Wout Peeters (BEL)"));
    // The detail shows the rider's profile with his UCI rank.
    assertTrue(shown, shown.contains("Wout Peeters\n| Belgium\nUCI rank\n1\n"));
  }

  @Test
  public void standingFragmentShowsTeamsAndRidersTabsAndOpensAProfile() throws IOException {
    Activity a = host(NewLevelActivity.createIntent(context(), StandingFragment.class,
        StandingFragment.createBundle(24055)));
    // The first tab lists the teams by rank.
    assertTrue(AppHost.describe(a).contains("1\nVlaanderen Pro\nBelgium\n"));
    mHost.act("Vlaanderen Pro");
    String team = AppHost.describe(a);
    // Only text after the dialog marker is checked, so the rider must come from the team dialog
    // and not from the screen below.
    assertTrue(team, team.substring(team.indexOf("-- dialog\n")).contains("Bram Janssens"));

    // Closes the team dialog as Back would.
    ShadowDialog.getLatestDialog().onBackPressed();
    // The host draws no tab indicators, so the tab is chosen as a tap on it would.
    ((TabHost) a.findViewById(R.id.standings_tabhost)).setCurrentTabByTag("tab2");
    // The riders tab lists riders from more than one team.
    String riders = AppHost.describe(mHost.runUntilRest());
    assertTrue(riders, riders.contains("Wout Peeters") && riders.contains("Marco Bellini"));
  }

  @Test
  public void newLevelActivityHostsTheFragmentItsIntentNamesAndUpCloses() throws IOException {
    Activity a = host(NewLevelActivity.createIntent(context(), StagesFragment.class,
        StagesFragment.createBundle(101)));
    assertTrue(content(a, R.id.container) instanceof StagesFragment);
    // The title joins the race name and "stages".
    assertEquals("Tour of the Fjords: stages", ((NewLevelActivity) a).getSupportActionBar().getTitle());
    assertTrue(mHost.act("home") instanceof MainActivity);
  }

  @Test
  public void mdFlowActivityOnAPhoneOpensTheDetailOverTheMasterAndUpCloses() throws IOException {
    Activity a = host(MDFlowActivity.createIntentForStart(context(), StagesFragment.class,
        RaceInfoFragment.class, StagesFragment.createBundle(101), new Bundle()));
    // The first stage is chosen at once, and on a phone its detail covers the list.
    Fragment flow = content(a, R.id.mf_container);
    // The first stage's RaceInfoFragment already sits in item_list, the master's slot, so on a
    // phone it covers the list.
    assertTrue(flow.getChildFragmentManager().findFragmentById(R.id.item_list) instanceof RaceInfoFragment);
    assertTrue(AppHost.describe(a).contains("Distance\n567 km\n"));
    // Up closes the flow and returns to MainActivity.
    assertTrue(mHost.act("home") instanceof MainActivity);
  }
}
