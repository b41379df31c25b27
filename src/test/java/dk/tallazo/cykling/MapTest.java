/*
 * Robolectric tests of a stage's map screen, in the phone layout and in the two-pane tablet
 * layout, plus POIFragment on its own and KML parsing. openStageMap records how many server
 * requests came before the map opened. icons() then lists the POI images requested since the last
 * mark and moves the mark forward, so a test calls it once to clear and again after an action. A
 * selection is checked from both sides: the single "_on" icon fetched, the ViewPager page or list
 * row, and whether the riders button is shown.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MapActivity;
import dk.tallazo.cykling.activities.NewLevelActivity;
import dk.tallazo.cykling.fragments.POIFragment;
import dk.tallazo.cykling.loaders.KMLLoader;
import dk.tallazo.cykling.model.kml.Kml;
import dk.tallazo.cykling.model.kml.Placemark;

/** The stage map: route, POI markers, the leader, the POI panel with its riders; one POI's page. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

  @Rule
  public final AppHost mHost = new AppHost();

  /**
   * Index in AppHost.server().requests() where the next icons() call starts reading.
   */
  private int mServed;

  /** Starts the app, opens the running stage from the drawer and taps its Stage map button. */
  private MapActivity openStageMap() throws IOException {
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    mHost.act("drawer", "Tour of the Fjords");
    // Taken before the map opens, so the icons drawn while it loads land in the first icons()
    // call.
    mServed = AppHost.server().requests().size();
    return (MapActivity) mHost.act("Stage map");
  }

  private static GoogleMap map(Activity a) {
    // The map comes from the MapFragment with id map; the tests inspect and click its markers and
    // polylines directly.
    return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
  }

  /** The POI icons asked of the server since the last call, each once. */
  private String icons() throws IOException {
    List<String> requests = AppHost.server().requests();
    StringBuilder icons = new StringBuilder();
    for (String request : requests.subList(mServed, requests.size())) {
      // Reduces a URL to its icon name and a space; for example ".../poi/finish_on.png" becomes
      // "finish_on ". Requests that do not match stay as they are, which is why the "/poi/" check
      // follows.
      String icon = request.replaceAll(".*/poi/([a-z_]+)\\.png.*", "$1 ");
      // The trailing space keeps names apart: "finish " is not a substring of "finish_on ", so
      // each icon is added only once.
      if (request.contains("/poi/") && icons.indexOf(icon) < 0) {
        icons.append(icon);
      }
    }
    mServed = requests.size();
    return icons.toString();
  }

  /** The marker with the given title; the leader's has none. */
  private static Marker marker(GoogleMap map, String title) {
    for (Marker marker : map.getMarkers()) {
      // A null title matches only an untitled marker, which is the leader's.
      if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
        return marker;
      }
    }
    return null;
  }

  @Test
  public void stageMapDrawsRouteMarkersLeaderAndPoiPanelWithTheFirstPoisRiders() throws IOException {
    MapActivity a = openStageMap();

    GoogleMap map = map(a);
    // The route is one polyline with 10 vertices.
    assertEquals(1, map.getPolylines().size());
    assertEquals(10, map.getPolylines().get(0).getPoints().size());
    List<String> titles = new ArrayList<String>();
    for (Marker marker : map.getMarkers()) {
      titles.add(marker.getTitle());
    }
    assertTrue(titles.toString(), titles.containsAll(Arrays.asList(
        "Sprint, Kolding", "Climb, Hindsgavl", "Finish, Odense")));
    // The leader's 112.4 km, on the route vertex before that distance is reached.
    assertEquals(4, titles.size());
    assertEquals(new LatLng(55.21, 9.5), marker(map, null).getPosition());
    String panel = AppHost.describe(a);
    // The panel reads name, km with one decimal, temperature and wind in m/s, each on its own
    // line.
    assertTrue(panel, panel.contains("Sprint, Kolding\n62.0 km\n15.5℃\n6.5 m/s\n"));
    assertTrue(a.findViewById(R.id.poi_riders_button).isShown());
    a.findViewById(R.id.poi_riders_button).performClick();
    // After the click, the screen lists riders as rank, name, team and points.
    String riders = AppHost.describe(mHost.runUntilRest());
    assertTrue(riders, riders.contains("1\nTheo Lambert\nEquipe Lumiere\n6 pts\n2\nBram Janssens\n"));
  }

  @Test
  public void markerTapSelectsItsPanelPageAndPageSwipeSelectsItsMarker() throws IOException {
    MapActivity a = openStageMap();
    ViewPager panel = (ViewPager) a.findViewById(R.id.view_pager);
    // Throws away the icons fetched while the map opened, so only the ones drawn after the
    // selection are counted.
    icons();

    map(a).performMarkerClick(marker(map(a), "Finish, Odense"));
    mHost.runUntilRest();
    // The finish is the third POI, so its page index is 2.
    assertEquals(2, panel.getCurrentItem());
    String drawn = icons();
    // indexOf equal to lastIndexOf means exactly one "_on" icon was fetched, the one for the
    // selected marker.
    assertTrue(drawn, drawn.contains("finish_on ") && drawn.indexOf("_on") == drawn.lastIndexOf("_on"));
    // No riders have reached the finish yet: no riders button.
    assertFalse(a.findViewById(R.id.poi_riders_button).isShown());

    panel.setCurrentItem(0);
    mHost.runUntilRest();
    drawn = icons();
    assertTrue(drawn, drawn.contains("sprint_on ") && drawn.indexOf("_on") == drawn.lastIndexOf("_on"));
    // Changing the selection redraws icons but adds no markers, so there are still three POIs and
    // the leader.
    assertEquals(4, map(a).getMarkers().size());
    assertTrue(a.findViewById(R.id.poi_riders_button).isShown());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void poiListBesideTheMapInTwoPanesSelectsMarkers() throws IOException {
    MapActivity a = openStageMap();
    ListView list = (ListView) a.findViewById(R.id.poi_listview);
    assertEquals(3, list.getCount());
    icons();

    // Acting on a POI's name taps its row in the list.
    mHost.act("Finish, Odense");
    String drawn = icons();
    assertTrue(drawn, drawn.contains("finish_on ") && drawn.indexOf("_on") == drawn.lastIndexOf("_on"));

    map(a).performMarkerClick(marker(map(a), "Sprint, Kolding"));
    mHost.runUntilRest();
    // A marker tap checks the matching list row; Sprint, Kolding is row 0.
    assertEquals(0, list.getCheckedItemPosition());
    a.findViewById(R.id.poi_riders_button).performClick();
    assertTrue(AppHost.describe(mHost.runUntilRest()).contains("Theo Lambert\nEquipe Lumiere\n6 pts\n"));
  }

  @Test
  public void poiFragmentShowsItsPlacemarksImageNameKmAndWeather() throws IOException {
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    // Loads race 101's KML on the test thread and takes its second placemark, the climb.
    Placemark climb = new KMLLoader(RuntimeEnvironment.getApplication(), 101, 3).loadInBackground()
        .getPlaceMarks().get(1);
    // The placemark's fragment arguments are passed into NewLevelActivity's intent, so that
    // activity hosts POIFragment for the climb.
    mHost.start(NewLevelActivity.createIntent(RuntimeEnvironment.getApplication(), POIFragment.class,
        POIFragment.getInstance(climb).getArguments()));
    Activity a = mHost.runUntilRest();

    assertTrue(AppHost.describe(a).contains("Climb, Hindsgavl\n140.5 km\n14.0℃\n8.0 m/s\n"));
    assertTrue(((ImageView) a.findViewById(R.id.poi_image)).getDrawable() != null);
    // The weather image must be built from the resource that matches this placemark's weather.
    assertEquals(R.drawable.weathersmall9,
        shadowOf(((ImageView) a.findViewById(R.id.weather_image)).getDrawable()).getCreatedFromResId());
  }

  @Test
  public void kmlWithoutAFolderHasNoPlacemarksAndNoRoute() throws Exception {
    // A Document with no Folder parses; it gives an empty placemark list rather than null, and a
    // null line string.
    Kml kml = new Persister().read(Kml.class, "<kml><Document><name>Stage 9</name></Document></kml>");

    assertTrue(kml.getPlaceMarks().isEmpty());
    assertNull(kml.getLineString());
  }
}
