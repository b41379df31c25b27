/*
 * Drives the app's race screens through the AppHost rule under Robolectric. Every test calls
 * start(), which marks the first startup done and launches the main screen. The test then taps
 * through the drawer, calendar, dialogs and Back by label, and checks the views, toasts and
 * database those steps leave. Two tests take the network away with offline(), one before its first
 * launch and one before a second launch, to see what survives without a connection. The static
 * helpers read the fragment in the main frame, a view's trimmed text, the titles of a list's
 * laid-out rows, the latest showing dialog and the list on the pager's shown page.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.StageActivity;
import dk.tallazo.cykling.adapter.AbsSectionedListAdapter;
import dk.tallazo.cykling.fragments.RacesFragment;
import dk.tallazo.cykling.fragments.news.NewsFragment;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.PreLiveRider;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.model.Team;

/** Calendar, race details, standings, starting lists, the drawer's live races and Back. */
@RunWith(RobolectricTestRunner.class)
public class RacesTest {

  /**
   * JUnit builds a new test object for each test method, so every test gets its own host with a
   * fresh app.
   */
  @Rule
  public final AppHost mHost = new AppHost();

  /** Starts the app as a returning user and waits on the main screen. */
  private MainActivity start() throws Exception {
    // This must run before launch(), so the launch already sees a returning user.
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    // The cast holds only if the main screen is in front after launch; a ClassCastException here
    // means some other screen came up first.
    return (MainActivity) mHost.launch();
  }

  /**
   * This is the fragment now in the main frame_container, such as NewsFragment after startup or
   * after Back from a drawer screen.
   */
  private static Fragment content(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
  }

  /**
   * Trimming lets assertions ignore padding spaces in the bound text; a missing id gives a
   * NullPointerException and a non-text view gives a ClassCastException.
   */
  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString().trim();
  }

  /**
   * Only rows laid out as children are read, not every adapter item, so rows scrolled out of view
   * are absent.
   */
  private static List<String> texts(ListView list, int id) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView view = (TextView) list.getChildAt(i).findViewById(id);
      // Rows without this id, such as section headers, are skipped, so an index in the result can
      // differ from the child index after such a row.
      if (view != null) {
        texts.add(view.getText().toString());
      }
    }
    return texts;
  }

  private static Dialog dialog() {
    // The assertion fails the test unless the most recently created dialog exists and is still
    // showing; callers then read its window's views.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog != null && dialog.isShowing());
    return dialog;
  }

  /** The list of the page the pager shows. */
  private static ListView shownPage(ViewPager pager) {
    for (int i = 0; i < pager.getChildCount(); i++) {
      // A page is on screen when its left edge equals the pager's scroll offset. With pages 480 px
      // wide, the second page has left 480 and is the one shown when scrollX is 480.
      if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
        return (ListView) pager.getChildAt(i).findViewById(android.R.id.list);
      }
    }
    // No page lines up while the pager sits between pages, so the test fails rather than reading a
    // half-shown list.
    throw new AssertionError("no page shown");
  }

  @Test
  public void startupRefreshFillsRacesTeamsAndOnlySinglePhaseStageRowsAndAFailedOneKeepsThem() throws Exception {
    start();

    // The database is opened directly, so the check covers what the startup refresh stored apart
    // from any screen; each open is matched by close() below.
    DBHandler db = new DBHandler(RuntimeEnvironment.getApplication()).open();
    List<Integer> races = new ArrayList<>();
    for (Race race : db.getAllRaces()) {
      races.add(race.getCompetitionID());
    }
    // containsAll rather than equality, so further races in the feed do not fail the check.
    assertTrue(races.containsAll(Arrays.asList(101, 102, 103)));
    List<String> teams = new ArrayList<>();
    for (Team team : db.getAllTeams()) {
      teams.add(team.getName());
    }
    assertTrue(teams.contains("Vlaanderen Pro"));
    // The overview also holds the race's own row (phase 1010, n_NrOfPhases 4): it is left out.
    List<Integer> phases = new ArrayList<>();
    for (Stage stage : db.getAllStagesForRace(101)) {
      phases.add(stage.getPhaseID());
    }
    db.close();
    // The list must hold exactly these four phases in this order, so the 1010 overview row or any
    // duplicate fails the check.
    assertEquals(Arrays.asList(1011, 1012, 1013, 1014), phases);

    // A second launch without a connection lets the refresh fail. The counts read after it must
    // equal those taken before, so a failed refresh leaves the stored rows as they were.
    mHost.offline();
    mHost.launch();
    db = new DBHandler(RuntimeEnvironment.getApplication()).open();
    // Only sizes are compared here, not the races or teams themselves.
    assertEquals(races.size(), db.getAllRaces().size());
    assertEquals(teams.size(), db.getAllTeams().size());
    assertEquals(4, db.getAllStagesForRace(101).size());
    db.close();
  }

  @Test
  public void startupWithoutConnectionStillOpensTheMainScreen() throws Exception {
    // Calling offline() before the first start makes the very first refresh fail, so nothing is
    // ever stored.
    mHost.offline();
    MainActivity main = start();

    // News is the start screen even when nothing could be loaded.
    assertTrue(content(main) instanceof NewsFragment);
    mHost.act("drawer", "Calendar");
    ListView races = (ListView) main.findViewById(R.id.allEventsList);
    // With no stored races the calendar adapter has zero items, and the empty view is shown in
    // place of the list.
    assertEquals(0, races.getCount());
    assertTrue(main.findViewById(R.id.empty_list_view).isShown());
  }

  @Test
  public void drawerShowsTheLiveStageWithFlagAndOpensItsScreen() throws Exception {
    MainActivity main = start();
    // Opens the drawer without choosing a row.
    mHost.act("drawer");

    ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
    // The header is matched through its string resource, so the check follows whatever text the
    // resources hold.
    assertTrue(texts(drawer, R.id.title).contains(main.getString(R.string.menu_current_live_races)));
    // indexOf in the titles is used as the child index, which holds while every row above the race
    // carries a title view.
    View row = drawer.getChildAt(texts(drawer, R.id.title).indexOf("Tour of the Fjords"));
    assertEquals("LIVE", text(row, R.id.counter));
    // The Robolectric shadow records the resource a drawable was built from, so the flag is
    // checked by id rather than by pixels.
    assertEquals(R.drawable.flag45,
        shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

    // Tapping the race row opens the stage screen on the stage running now.
    Activity stage = mHost.act("Tour of the Fjords");
    assertTrue(stage instanceof StageActivity);
    // The extras are read by their string keys: competition 101 and phase 1013, the third of the
    // race's phases 1011 to 1014.
    assertEquals(101, stage.getIntent().getIntExtra("StageActivity.EXTRA_COMPETITION_ID", 0));
    assertEquals(1013, stage.getIntent().getIntExtra("StageActivity.EXTRA_PHASE_ID", 0));
  }

  @Test
  public void liveSectionGoesWhenNoStageIsLiveAnyMore() throws Exception {
    MainActivity main = start();
    // From now on the sport-data server knows of no live stage.
    HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every path gets the same reply: a valid answer whose sportData list is empty, so it names no
    // stage at all.
    empty.createContext("/", exchange -> {
      byte[] body = "{\"valid\":true,\"statusCode\":200,\"response\":{\"sportData\":[]}}"
          .getBytes(StandardCharsets.UTF_8);
      // Connection: close tells the client not to keep the connection for reuse, so each request
      // opens a new exchange with this server.
      exchange.getResponseHeaders().add("Connection", "close");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    empty.start();
    try {
      // The HTTP proxy port now points at the empty server's port; this server was bound to port
      // 0, so the system chose a free one.
      System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
      // The user leaves the app and comes back to it.
      InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
      // The test relies on pause then resume, as when the user comes back to the app, making the
      // app ask for the live stages again.
      InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
      // Moves the host on by 2000 ms so the request and the drawer update can finish before the
      // drawer is read.
      mHost.step(2000);
      mHost.act("drawer");
    } finally {
      // stop(0) ends the server at once without waiting for open exchanges, and the finally block
      // runs even when a step above fails.
      empty.stop(0);
    }

    List<String> rows = texts((ListView) main.findViewById(R.id.list_slidermenu), R.id.title);
    assertFalse(rows.contains(main.getString(R.string.menu_current_live_races)));
    assertFalse(rows.contains("Tour of the Fjords"));
    // The ranking row still being there shows the drawer was rebuilt without the live section
    // rather than emptied.
    assertTrue(rows.contains(main.getString(R.string.menu_title_ranklist)));
  }

  @Test
  public void calendarListsRacesByMonthAndOpensTheRaceDetailsOverTheList() throws Exception {
    MainActivity main = start();
    mHost.act("drawer", "Calendar");

    ListView races = (ListView) main.findViewById(R.id.allEventsList);
    // The action bar title is the calendar's string resource.
    assertEquals(main.getString(R.string.races_list), main.getSupportActionBar().getTitle());
    // A month header heads each month's races.
    List<String> rows = new ArrayList<>();
    Race tour = null;
    // Every adapter item is walked, not just the laid-out rows. A race adds its name and a section
    // adds its title with a '# ' prefix, and the Tour's Race object is kept for its start date.
    for (int i = 0; i < races.getCount(); i++) {
      Object item = races.getItemAtPosition(i);
      if (item instanceof Race) {
        rows.add(((Race) item).getCompetitionName());
        tour = rows.get(rows.size() - 1).equals("Tour of the Fjords") ? (Race) item : tour;
      } else {
        rows.add("# " + ((AbsSectionedListAdapter.Section) item).getTitle());
      }
    }
    // The expected header is the month name of the Tour's local start time in the default locale;
    // a start in July gives "July".
    String month = new SimpleDateFormat("MMMM").format(tour.getStartTimeLocal());
    // The row just before the Tour must be its month's header.
    assertEquals("# " + month, rows.get(rows.indexOf("Tour of the Fjords") - 1));
    assertTrue(rows.get(0).startsWith("# "));

    // On a phone the details take the list's place, which is why the list is no longer shown
    // afterwards.
    mHost.act("Tour of the Fjords");
    View details = main.findViewById(R.id.item_list);
    assertFalse(races.isShown());
    assertEquals("Tour of the Fjords", text(details, R.id.race_name));
    assertNotNull(((ImageView) details.findViewById(R.id.map_image)).getDrawable());
    // The date range must read like "04, July - 07, July": a two-digit day, a comma and a month
    // word at each end.
    assertTrue(text(details, R.id.raceDetailDate).matches("\\d\\d, \\w+ - \\d\\d, \\w+"));
    // 567 km over the race's 4 stages, with both dialog buttons shown for a stage race.
    assertEquals("567 km", text(details, R.id.raceDetailDistance));
    assertEquals("4", text(details, R.id.raceDetailStagesCount));
    assertTrue(details.findViewById(R.id.calendar_starting_list_button).isShown());
    assertTrue(details.findViewById(R.id.calendar_overall_standings_button).isShown());
    ListView stages = (ListView) details.findViewById(R.id.calendar_stages_listview);
    assertEquals(4, stages.getCount());

    // performItemClick with the first row, position 0 and its id acts as a tap on the first stage;
    // runUntilRest returns the activity in front once everything settles.
    stages.performItemClick(stages.getChildAt(0), 0, stages.getItemIdAtPosition(0));
    Activity stage = mHost.runUntilRest();
    assertTrue(stage instanceof StageActivity);
    // The first stage row opens phase 1011, the race's first stage.
    assertEquals(1011, stage.getIntent().getIntExtra("StageActivity.EXTRA_PHASE_ID", 0));
  }

  @Test
  public void calendarScrollsToTheFirstRaceNotYetOver() throws Exception {
    MainActivity main = start();
    mHost.act("drawer", "Calendar");

    // The Polder Classic is over; the Tour of the Fjords ends tomorrow.
    ListView races = (ListView) main.findViewById(R.id.allEventsList);
    // The first visible position is where the calendar scrolled to, so it must be the Tour and not
    // the finished Polder Classic or the month header above the Tour.
    Object first = races.getItemAtPosition(races.getFirstVisiblePosition());
    assertEquals("Tour of the Fjords", ((Race) first).getCompetitionName());
    // A top of 0 means the Tour's row starts at the list's top edge rather than being only partly
    // in view.
    assertEquals(0, races.getChildAt(0).getTop());
  }

  /**
   * The qualifiers give a large landscape screen, which lays the calendar out as a list with
   * details beside it; the next test runs on the default phone size again.
   */
  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void twoPaneCalendarShowsTheRaceDetailsBesideTheList() throws Exception {
    MainActivity main = start();
    mHost.act("drawer", "Calendar");

    // The race not yet over opens by itself beside the list.
    View details = main.findViewById(R.id.item_detail_container);
    // The list stays shown, unlike on a phone, while the details fill the pane beside it.
    assertTrue(main.findViewById(R.id.allEventsList).isShown());
    assertEquals("Tour of the Fjords", text(details, R.id.race_name));
    assertEquals(4, ((ListView) details.findViewById(R.id.calendar_stages_listview)).getCount());

    // Tapping another race swaps the details beside the list and the list stays in view.
    mHost.act("Hill Classic");
    assertTrue(main.findViewById(R.id.allEventsList).isShown());
    assertEquals("Hill Classic", text(details, R.id.race_name));
    assertEquals("210 km", text(details, R.id.raceDetailDistance));
    // A one-day race has no stage count and no overall standings.
    assertFalse(details.findViewById(R.id.raceDetailStagesCount).isShown());
    assertFalse(details.findViewById(R.id.calendar_overall_standings_button).isShown());
    // The starting list is still offered for a one-day race.
    assertTrue(details.findViewById(R.id.calendar_starting_list_button).isShown());
  }

  @Test
  public void overallStandingsShowATabPerJerseyAndOpenARiderProfile() throws Exception {
    start();
    // act takes a chain of labels: open the drawer, choose Calendar and the Tour, then press its
    // Overall standings button.
    mHost.act("drawer", "Calendar", "Tour of the Fjords", "Overall standings");

    View standings = dialog().getWindow().getDecorView();
    // The indicator's first child holds the image tabs, five in all; the last one, at index 4, is
    // the team classification that the next test opens.
    ViewGroup tabs = (ViewGroup) ((ViewGroup) standings.findViewById(R.id.indicator)).getChildAt(0);
    assertEquals(5, tabs.getChildCount());
    for (int i = 0; i < tabs.getChildCount(); i++) {
      ImageView tab = (ImageView) tabs.getChildAt(i);
      // Every tab's bitmap must be loaded, not just its drawable set.
      assertNotNull(((BitmapDrawable) tab.getDrawable()).getBitmap());
    }
    // On opening, the pager shows the first page, the leader's standings.
    ListView lead = shownPage((ViewPager) standings.findViewById(R.id.pager));
    View leader = lead.getChildAt(0);
    assertEquals("1", text(leader, R.id.riderRank));
    assertEquals("Mads Holm (DEN)", text(leader, R.id.riderName));
    assertEquals("Nordkyst Cycling", text(leader, R.id.riderTeam));
    assertEquals("4:21:59", text(leader, R.id.result));
    assertNotNull(((ImageView) leader.findViewById(R.id.riderPhoto)).getDrawable());

    // Tapping a rider's row opens the profile dialog, which becomes the latest dialog.
    mHost.act("Mads Holm (DEN)");
    View profile = dialog().getWindow().getDecorView();
    // The profile shows the name without the country suffix used in the list.
    assertEquals("Mads Holm", text(profile, R.id.racer_profile__name));
  }

  @Test
  public void ridersOutOfTheRaceComeUnderTheirSeparatorAndTheTeamTabOpensTeams() throws Exception {
    start();
    mHost.act("drawer", "Calendar", "Tour of the Fjords", "Overall standings");
    View standings = dialog().getWindow().getDecorView();
    ViewPager pager = (ViewPager) standings.findViewById(R.id.pager);

    // Kjaer left in stage 2 and Smit in stage 3: after the ten riders still in the race.
    ListView lead = shownPage(pager);
    // 13 items: the ten riders still in the race, the separator, and the two who left.
    assertEquals(13, lead.getCount());
    // Scrolls to the last item so the separator and retired rows are laid out, then moves the host
    // on 500 ms for the scroll to settle.
    lead.setSelection(12);
    mHost.step(500);
    // describe() gives the front screen as text, one line per shown text as the expected string
    // shows, so the retired block is checked in order.
    String shown = AppHost.describe(mHost.front());
    assertTrue(shown, shown.contains(RuntimeEnvironment.getApplication().getString(R.string.retired_riders)
        + "\n#3\nRasmus Kjaer\nNordkyst Cycling\nOut\n#33\nDaan Smit\nVlaanderen Pro\nOut"));
    // The separator's row opens nothing.
    lead.performItemClick(null, 10, 0);
    // Position 10 is the separator after the ten riders; after the click settles, the screen text
    // must be exactly as before.
    assertEquals(shown, AppHost.describe(mHost.runUntilRest()));

    ViewGroup tabs = (ViewGroup) ((ViewGroup) standings.findViewById(R.id.indicator)).getChildAt(0);
    // Clicking the fifth tab switches the pager to the team classification.
    tabs.getChildAt(4).performClick();
    mHost.runUntilRest();
    ListView teams = shownPage(pager);
    // The page lists the race's four teams.
    assertEquals(4, teams.getCount());
    String team = text(teams.getChildAt(0), R.id.riderTeam);
    teams.performItemClick(teams.getChildAt(0), 0, 0);
    mHost.runUntilRest();
    View profile = dialog().getWindow().getDecorView();
    // The team dialog opened must show the team named in the tapped row.
    assertEquals(team, text(profile, R.id.team_profile__name));
  }

  @Test
  public void startingListShowsTheRidersGroupedByTeam() throws Exception {
    start();
    mHost.act("drawer", "Calendar", "Tour of the Fjords", "Starting list");

    ListView list = (ListView) dialog().getWindow().getDecorView().findViewById(android.R.id.list);
    // The starting list holds 12 riders from 4 teams.
    assertEquals(12, list.getCount());
    View row = list.getChildAt(0);
    assertFalse(text(row, R.id.riderName).isEmpty());
    assertFalse(text(row, R.id.shirtNumber).isEmpty());
    assertNotNull(((ImageView) row.findViewById(R.id.riderPhoto)).getDrawable());
    assertNotNull(((ImageView) row.findViewById(R.id.teamJersey)).getDrawable());
    // Each team's riders follow one another.
    List<String> teams = new ArrayList<>();
    for (int i = 0; i < list.getCount(); i++) {
      String team = ((PreLiveRider) list.getItemAtPosition(i)).getTeamName();
      // A new team begins whenever a row's team differs from the row before. That team must not
      // have been seen yet, so A, A, B, A fails at the second A.
      if (teams.isEmpty() || !teams.get(teams.size() - 1).equals(team)) {
        assertFalse(team, teams.contains(team));
        teams.add(team);
      }
    }
    // Four runs means each of the four teams forms one unbroken block.
    assertEquals(4, teams.size());
  }

  @Test
  public void backFromADrawerScreenReturnsToNewsAndTwiceWithin4sLeaves() throws Exception {
    MainActivity main = start();
    // Calendar and then Back return to news instead of leaving the app.
    mHost.act("drawer", "Calendar", "back");
    assertTrue(content(main) instanceof NewsFragment);

    mHost.perform("back");
    // The first Back on news only shows the quit toast and leaves the activity running.
    assertEquals(main.getString(R.string.toast_back_to_quit), ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    mHost.perform("back");
    // A second Back within 4 s finishes MainActivity.
    assertTrue(main.isFinishing());
  }

  @Test
  public void backLeavesRaceDetailsFirstAndAsksAgainAfter4s() throws Exception {
    MainActivity main = start();
    // Back from the race details returns to the calendar list inside the same container.
    mHost.act("drawer", "Calendar", "Tour of the Fjords", "back");
    Fragment container = content(main);
    // The calendar's list fragment is again in the item_list slot of the container's child
    // fragment manager.
    assertTrue(container.getChildFragmentManager().findFragmentById(R.id.item_list)
        instanceof RacesFragment);

    // This Back leaves the calendar for news, and the next one shows the quit toast.
    mHost.act("back");
    mHost.perform("back");
    // Waiting 4100 ms, just over the 4 s window, makes the earlier Back expire.
    mHost.step(4100);
    // The toast record is cleared, so the next check can only see a toast raised by the Back
    // below.
    ShadowToast.reset();
    mHost.perform("back");
    assertEquals(main.getString(R.string.toast_back_to_quit), ShadowToast.getTextOfLatestToast());
    // Since the window had passed, this Back warns again instead of quitting.
    assertFalse(main.isFinishing());
  }
}
