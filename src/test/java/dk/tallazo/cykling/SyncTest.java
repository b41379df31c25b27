/*
 * Robolectric tests that start the app through the AppHost rule and run it until it rests on
 * MainActivity, then check what startup left behind. The first two tests seed shared preferences,
 * launch, and compare the stored settings and the commentary player's data source with expected
 * values. The last two set the shadowed connectivity state and look for one of two messages under
 * the LifeCycle log tag. Each test marks first startup finished before launching, and every
 * assertion reads state only after runUntilRest has returned.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.sync.SyncAppSettingsDefault;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

  /**
   * Matched as substrings of the joined LifeCycle log, so each must appear verbatim inside a
   * single logged message.
   */
  private static final String LIFECYCLE_SENT = "Lifecycle request for dk.tallazo.cykling";
  private static final String LIFECYCLE_SKIPPED = "No network connection available.";

  @Rule
  public final AppHost mHost = new AppHost();

  @Test
  public void startupSyncWritesTheServersSettingsAndCommentarySource() throws Exception {
    SharedPreferences prefs = Tv2CyclingApplication.getInstance().getSharedPreferences();
    // Seeds values that differ from the ones asserted after launch, so the test shows that launch
    // overwrote them: category old_news must become tv2_news and broadcast id 83 must become 82.
    prefs.edit().putString("news.categoryKey", "old_news").putFloat("tv2.play.broadcast.id", 83).commit();
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    assertTrue(mHost.runUntilRest() instanceof MainActivity);

    assertEquals("tv2_news", prefs.getString("news.categoryKey", null));
    assertEquals(SyncAppSettingsDefault.QUERY_STRING, prefs.getString("news.queryString", null));
    // A delta of 0 demands an exact float match.
    assertEquals(82f, prefs.getFloat("tv2.play.broadcast.id", 0), 0);
    assertEquals("http://radio.example/commentary.mp3", prefs.getString("tv2.commentary.url", null));
    assertEquals(DataSource.toDataSource("http://radio.example/commentary.mp3"), commentarySource());
  }

  @Test
  public void unreachableSyncWritesDefaultsWithoutOverridingStoredValues() throws Exception {
    SharedPreferences prefs = Tv2CyclingApplication.getInstance().getSharedPreferences();
    // Unlike the first test, this stored category is expected to survive the launch, while the
    // query string, broadcast id and commentary URL are still expected to be written.
    prefs.edit().putString("news.categoryKey", "stored_news").commit();
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    // Both calls are made before launch, so the startup run happens in the state they set.
    AppHost.server();
    mHost.offline();
    mHost.launch();
    assertTrue(mHost.runUntilRest() instanceof MainActivity);

    assertEquals("stored_news", prefs.getString("news.categoryKey", null));
    assertEquals(SyncAppSettingsDefault.QUERY_STRING, prefs.getString("news.queryString", null));
    assertEquals(82f, prefs.getFloat("tv2.play.broadcast.id", 0), 0);
    // Paired with the next check: with an empty stored URL, the test expects the player to have
    // been given no data source.
    assertEquals("", prefs.getString("tv2.commentary.url", null));
    assertNull(commentarySource());
  }

  @Test
  public void mainScreenSendsTheLifecycleRequest() throws Exception {
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    assertTrue(mHost.runUntilRest() instanceof MainActivity);

    assertTrue(lifecycleLogs().contains(LIFECYCLE_SENT));
    assertFalse(lifecycleLogs().contains(LIFECYCLE_SKIPPED));
  }

  @Test
  public void mainScreenSkipsTheLifecycleRequestWithoutAConnection() throws Exception {
    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Reports an active Wi-Fi network whose state is DISCONNECTED; it is set before launch so the
    // main screen sees it on its first run.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.DISCONNECTED));
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    assertTrue(mHost.runUntilRest() instanceof MainActivity);

    assertFalse(lifecycleLogs().contains(LIFECYCLE_SENT));
    assertTrue(lifecycleLogs().contains(LIFECYCLE_SKIPPED));
  }

  /** The source the commentary player was given, or null. */
  private static DataSource commentarySource() throws ReflectiveOperationException {
    // mPlayer is private, so it is read by reflection; renaming that field breaks this helper at
    // run time, not at compile time.
    Field player = MediaPlayerWrapper.class.getDeclaredField("mPlayer");
    player.setAccessible(true);
    // Robolectric's MediaPlayer shadow records the source it was set to, giving null when none was
    // set.
    return shadowOf((MediaPlayer) player.get(MediaPlayerWrapper.getInstance())).getDataSource();
  }

  private static String lifecycleLogs() {
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LifeCycle")) {
      // The newline separator keeps contains() from matching across two messages, since neither
      // constant holds one.
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }
}
