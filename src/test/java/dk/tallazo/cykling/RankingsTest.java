/*
 * Opens the drawer's Riders and Teams screens under Robolectric and follows them into rider and
 * team profiles, checking row texts, flags, photos and profile fields. start() marks the first
 * startup done, launches the main screen and then runs the given labels through the host in order,
 * while text() reads a view's trimmed text.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MainActivity;

/** The UCI riders ranking and the UCI teams from the drawer, with the rider and team profiles. */
@RunWith(RobolectricTestRunner.class)
public class RankingsTest {

  @Rule
  public final AppHost mHost = new AppHost();

  /**
   * The launch must come before the actions; the varargs go on to act as one chain.
   */
  private MainActivity start(String... actions) throws Exception {
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    MainActivity main = (MainActivity) mHost.launch();
    mHost.act(actions);
    return main;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString().trim();
  }

  @Test
  public void uciRidersRankingOpensTheRiderProfileWithTheRidersRaces() throws Exception {
    MainActivity main = start("drawer", "Riders");

    ListView riders = (ListView) main.findViewById(R.id.ridersList);
    // One leading row that holds no rider, plus twelve riders, so the first rider is child 1.
    assertEquals(1 + 12, riders.getCount());
    View first = riders.getChildAt(1);
    assertEquals("1", text(first, R.id.riderRank));
    assertEquals("Wout Peeters (BEL)", text(first, R.id.riderName));
    assertEquals("Vlaanderen Pro", text(first, R.id.riderTeam));
    assertNotNull(((ImageView) first.findViewById(R.id.riderPhoto)).getDrawable());

    // The profile is then read from item_list in the main window, not from a dialog.
    mHost.act("Wout Peeters (BEL)");
    View profile = main.findViewById(R.id.item_list);
    assertNotNull(((ImageView) profile.findViewById(R.id.racer_profile__img)).getDrawable());
    assertEquals("Wout Peeters", text(profile, R.id.racer_profile__name));
    // The country text keeps its leading "| " as shown.
    assertEquals("| Belgium", text(profile, R.id.racer_profile__country));
    assertEquals("Vlaanderen Pro", text(profile, R.id.racer_profile__team));
    assertEquals("1", text(profile, R.id.racer_profile__rank));
    // The height is in metres and the weight has one decimal.
    assertEquals("1.85", text(profile, R.id.racer_profile__height));
    assertEquals("74.0", text(profile, R.id.racer_profile__weight));
    // The age is 26 or 27, as it depends on today's date relative to the birthday.
    assertTrue(text(profile, R.id.racer_profile__age).matches("2[67]"));
    // His finished races, the latest first: stage 2 and 1 of the Tour, the Polder Classic.
    ListView races = (ListView) profile.findViewById(R.id.racer_profile__list);
    // A leading row plus three finished races.
    assertEquals(1 + 3, races.getCount());
    View latest = races.getChildAt(1);
    // The date must be three two-digit fields joined by dashes, such as 05-07-26.
    assertTrue(text(latest, R.id.rider_profile_race_item_date).matches("\\d\\d-\\d\\d-\\d\\d"));
    assertEquals("Tour of the Fjords", text(latest, R.id.rider_profile_race_item_race_name));
    assertEquals("Stage 2", text(latest, R.id.rider_profile_race_item_type));
    // His rank in that stage.
    assertEquals("5", text(latest, R.id.rider_profile_race_item_rank));
  }

  @Test
  public void uciTeamsOpenTheTeamProfileWhoseRidersOpenTheirProfiles() throws Exception {
    MainActivity main = start("drawer", "Teams");

    ListView teams = (ListView) main.findViewById(R.id.allTeamsList);
    // A leading row plus four teams, the first of them ranked 1.
    assertEquals(1 + 4, teams.getCount());
    View team = teams.getChildAt(1);
    assertEquals("Vlaanderen Pro", text(team, R.id.teamName));
    assertEquals("1", text(team, R.id.teamRank));
    assertEquals("Belgium", text(team, R.id.teamCountry));
    // The flag is checked by the resource the drawable was built from.
    assertEquals(R.drawable.flag32,
        shadowOf(((ImageView) team.findViewById(R.id.teamFlag)).getDrawable()).getCreatedFromResId());
    assertNotNull(((ImageView) team.findViewById(R.id.teamJersey)).getDrawable());

    mHost.act("Vlaanderen Pro");
    View profile = main.findViewById(R.id.item_list);
    assertNotNull(((ImageView) profile.findViewById(R.id.team_profile__img)).getDrawable());
    assertEquals("Vlaanderen Pro", text(profile, R.id.team_profile__name));
    assertEquals("Belgium", text(profile, R.id.team_profile__country));
    ListView riders = (ListView) profile.findViewById(R.id.team_profile__list);
    // A leading row plus the team's three riders.
    assertEquals(1 + 3, riders.getCount());
    View rider = riders.getChildAt(1);
    assertEquals("Wout Peeters", text(rider, R.id.team_profile_item__rider_name));
    assertEquals("Belgium", text(rider, R.id.team_profile_item__rider_country));
    assertEquals("1", text(rider, R.id.team_profile_item__rider_rank));
    assertNotNull(((ImageView) rider.findViewById(R.id.team_profile_item__rider_photo)).getDrawable());

    // Tapping another rider of the team opens his profile in a dialog, not in item_list as above.
    mHost.act("Bram Janssens");
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Bram Janssens", text(dialog.getWindow().getDecorView(), R.id.racer_profile__name));
    // The dialog shows his UCI rank.
    assertEquals("16", text(dialog.getWindow().getDecorView(), R.id.racer_profile__rank));
  }
}
