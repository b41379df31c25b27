/*
 * Robolectric tests of race alerts: the stage screen's alert menu item, which registers the device
 * and turns race 101's subscription on and off on the stub server; the text of notifications built
 * from race-alert pushes; and the MPX library's registration service and client. Each test runs
 * under the AppHost rule, and setUp gives it a new ANDROID_ID, so the server's devices() and
 * alerts(mDevice) show only that test's entries. Push tests read the notification back under
 * GcmMpxNotificationService.NOTIFICATION_ID, so each new push replaces the one posted before it
 * under that id.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import apphost.AppHost;
import dk.tallazo.android.mpxlib.TinyMPXClient;
import dk.tallazo.android.mpxlib.gcm.GCMRegistrationService;
import dk.tallazo.android.mpxlib.gcm.PushNotificationSubscription;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.StageActivity;
import dk.tallazo.cykling.fragments.news.NewsFragment;
import dk.tallazo.cykling.gcm.GcmMpxNotificationService;
import dk.tallazo.cykling.util.PreferenceUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

  /**
   * The assertions expect the server to store a device's registration id as this prefix followed
   * by the ANDROID_ID, for example REG_PREFIX + "device-123" for the device "device-123".
   */
  private static final String REG_PREFIX = "reg-210987654321-";

  /**
   * Each test launches the app, acts on it by name, goes offline and reaches the stub server
   * through this rule.
   */
  @Rule
  public final AppHost mHost = new AppHost();

  /**
   * Robolectric's application, whose content resolver holds the ANDROID_ID that setUp writes.
   */
  private final Application mApp = RuntimeEnvironment.getApplication();
  /**
   * Set anew in setUp; it is also the tail of the expected registration id.
   */
  private String mDevice;

  /** Each test is another device to the server, which keeps devices and alerts between tests. */
  @Before
  public void setUp() {
    // nanoTime differs on every call, so no two tests share a device id and they cannot see each
    // other's subscriptions.
    mDevice = "device-" + System.nanoTime();
    // Written to Settings.Secure so the app picks it up as its device id; the server keys both
    // devices() and alerts() by it.
    Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, mDevice);
  }

  /**
   * A first toggle registers the device and adds one enabled entry with alertType 5. Turning it
   * off keeps that same single entry and sets enabled to false. A toggle that fails while offline
   * leaves the state as it was, and the toast reports that unchanged state.
   */
  @Test
  public void alertMenuOnTheStageTurnsRaceAlertsOnAndOff() throws Exception {
    Activity stage = openLiveStage();
    // Before any toggle the menu item shows the default icon, which means alerts are off.
    assertEquals(R.drawable.ic_alert_detail_default, alertIcon(stage));

    // The first toggle has no stored registration, so it also registers the device; the devices()
    // check below depends on this.
    mHost.act("menu:gcmNotifications");

    assertEquals(REG_PREFIX + mDevice, AppHost.server().devices().get(mDevice));
    assertEquals("[{\"alertId\":\"infostrada_cycling_101\",\"enabled\":true,\"alertType\":5}]",
        AppHost.server().alerts(mDevice).toString());
    // The preference is keyed by the race id 101, the number that ends the alert id "…_101".
    assertTrue(new PreferenceUtils(stage).isGcmMpxNotificationsOn(101));
    assertEquals("Stage alerts are on", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_alert_detail_on, alertIcon(stage));

    // Off, then on again: the second time the stored registration subscribes the race.
    mHost.act("menu:gcmNotifications");
    assertEquals("[{\"alertId\":\"infostrada_cycling_101\",\"enabled\":false,\"alertType\":5}]",
        AppHost.server().alerts(mDevice).toString());
    assertFalse(new PreferenceUtils(stage).isGcmMpxNotificationsOn(101));
    assertEquals("Stage alerts are off", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.ic_alert_detail_default, alertIcon(stage));

    // Offline, turning them on fails and says they are off.
    mHost.offline();
    // The failing toggle's toast is the same "off" text as the toast before it, so the reset is
    // what proves a new toast was shown.
    ShadowToast.reset();
    mHost.act("menu:gcmNotifications");
    assertEquals("Stage alerts are off", ShadowToast.getTextOfLatestToast());
    // Reconnects the app to the stub server, so the next toggle gets through.
    StubServer.useAsProxy(AppHost.server());

    mHost.act("menu:gcmNotifications");
    assertEquals(REG_PREFIX + mDevice, AppHost.server().devices().get(mDevice));
    assertEquals("[{\"alertId\":\"infostrada_cycling_101\",\"enabled\":true,\"alertType\":5}]",
        AppHost.server().alerts(mDevice).toString());
    assertTrue(new PreferenceUtils(stage).isGcmMpxNotificationsOn(101));
    assertEquals(R.drawable.ic_alert_detail_on, alertIcon(stage));

    // Offline, turning them off fails and says they are on.
    mHost.offline();
    // The previous successful toggle already toasted "on", which is the text expected here, so the
    // reset is needed again.
    ShadowToast.reset();
    mHost.act("menu:gcmNotifications");
    assertEquals("Stage alerts are on", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void raceAlertPushPostsANotificationThatOpensTheMainScreen() throws Exception {
    // Marked finished, so the main screen is the one that opens when the notification is tapped.
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    AppHost.server();
    // The five loc-args fill the race_start template in order: race, stage, start town, finish
    // town, and the number 182, which shows up as "182 km".
    Notification notification = deliverPush("{\"aps\":{\"alert\":{\"loc-key\":\"race_start\","
        + "\"loc-args\":[\"Tour of the Fjords\",\"Stage 3\",\"Aarhus\",\"Vejle\",182]}}}");
    assertEquals("Tour of the Fjords, Stage 3: the stage from Aarhus to Vejle (182 km) has started.",
        notification.extras.getString(Notification.EXTRA_TEXT));

    // Taps the notification that was just posted and returns the activity that comes to the front.
    Activity front = mHost.act("notification");

    assertTrue(front instanceof MainActivity);
    assertTrue(((MainActivity) front).getSupportFragmentManager()
        .findFragmentById(R.id.frame_container) instanceof NewsFragment);
  }

  /**
   * A plain string alert is used as the text word for word. A keyed alert fills its template with
   * its loc-args in order; for example race_progress_outbreak puts in 70 km to go, 2 riders, their
   * names and the gap "2:05". A key with no args, or a key with no template, posts nothing.
   */
  @Test
  public void eachRaceAlertKindFormatsItsTextAndAlertsWithoutArgsOrOfAnUnknownKindAreDropped() throws Exception {
    AppHost.server();
    String[][] pushes = {
        {"\"Stage 3 starts in an hour\"", "Stage 3 starts in an hour"},
        {"{\"loc-key\":\"race_end\",\"loc-args\":[\"Tour of the Fjords\",\"Stage 2\",\"Bellini\"]}",
            "Tour of the Fjords, Stage 2 is over. Stage winner: Bellini."},
        {"{\"loc-key\":\"race_progress_outbreak\",\"loc-args\":"
            + "[\"Tour of the Fjords\",\"Stage 3\",70,2,\"Ortega, de Vries\",\"2:05\"]}",
            "Tour of the Fjords, Stage 3: 70 km to go. 2 riders (Ortega, de Vries) lead the peloton by 2:05."},
        {"{\"loc-key\":\"race_progress_no_outbreak\",\"loc-args\":[\"Tour of the Fjords\",\"Stage 3\",112,70]}",
            "Tour of the Fjords, Stage 3: 112 km ridden, 70 km to go. The peloton is together."},
        {"{\"loc-key\":\"race_abandoned_rider\",\"loc-args\":[\"Tour of the Fjords\",\"Stage 3\",\"Holm\",\"Denmark\"]}",
            "Tour of the Fjords, Stage 3: Holm (Denmark) has left the race."},
    };
    for (String[] push : pushes) {
      // Every push uses the same notification id, so each read gets the notification for this
      // push.
      Notification notification = deliverPush("{\"aps\":{\"alert\":" + push[0] + "}}");
      assertEquals(push[1], notification.extras.getString(Notification.EXTRA_TEXT));
    }

    // Without this, getNotification would still return the last formatted notification, and
    // assertNull could not tell that a push was dropped.
    notificationManager().cancelAll();
    // race_end without loc-args posts nothing; race_paused, a key with no template here, also
    // posts nothing even though it has an argument.
    assertNull(deliverPush("{\"aps\":{\"alert\":{\"loc-key\":\"race_end\"}}}"));
    assertNull(deliverPush("{\"aps\":{\"alert\":{\"loc-key\":\"race_paused\",\"loc-args\":[\"Tour of the Fjords\"]}}}"));
  }

  /**
   * The registration service is started twice, first offline and then online, and only the second
   * start should reach the server. After that, TinyMPXClient sets two alerts and lists them back
   * from the server.
   */
  @Test
  public void mpxLibraryRegistersTheDeviceAndListsItsAlerts() throws Exception {
    AppHost.server();
    Intent start = new Intent(mApp, GCMRegistrationService.class);
    // Offline the server does not get the id, so the next start registers again.
    mHost.offline();
    // handleIntent runs the service's work on the test thread, so the registration attempt is
    // finished when this returns.
    Robolectric.buildIntentService(GCMRegistrationService.class, start).create().handleIntent();
    // The registration is over once the intent is handled: nothing left running gets through later.
    Thread.sleep(500);
    StubServer.useAsProxy(AppHost.server());
    Robolectric.buildIntentService(GCMRegistrationService.class, start).create().handleIntent();
    assertEquals(REG_PREFIX + mDevice, AppHost.server().devices().get(mDevice));

    TinyMPXClient client = new TinyMPXClient(mApp);
    // Enables 101 and disables 102. The listing holds a single entry, so 102, which was only ever
    // disabled, does not appear in it.
    client.setDeviceNotification("infostrada_cycling_101", true, null);
    client.setDeviceNotification("infostrada_cycling_102", false, null);
    List<PushNotificationSubscription> alerts = client.getDeviceNotifications();

    assertEquals(1, alerts.size());
    assertEquals("infostrada_cycling_101", alerts.get(0).alertId);
    assertTrue(alerts.get(0).enabled);
    // The same alertType 5 that the stage menu's subscription carries.
    assertEquals(Integer.valueOf(5), alerts.get(0).alertType);
  }

  /**
   * Marking the first start as finished makes launch open the main screen rather than the intro.
   * The drawer's race entry then has to open StageActivity.
   */
  private Activity openLiveStage() throws Exception {
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    mHost.launch();
    Activity stage = mHost.act("drawer", "Tour of the Fjords");
    assertTrue(stage instanceof StageActivity);
    return stage;
  }

  /**
   * Returns the resource id of the left compound drawable (index 0), so the tests can compare it
   * with R.drawable constants.
   */
  private static int alertIcon(Activity activity) {
    TextView item = (TextView) activity.findViewById(R.id.gcmNotifications);
    return shadowOf(item.getCompoundDrawables()[0]).getCreatedFromResId();
  }

  /** Delivers a race-alert push message; gives the notification the app posted, or null. */
  private Notification deliverPush(String payload) throws JSONException {
    // The payload is stored as a JSON string under "payload", so it is escaped as text inside the
    // outer object.
    mHost.act("push:" + new JSONObject().put("payload", payload));
    // Returns null when nothing is posted under the id, which is how dropped pushes are detected.
    return shadowOf(notificationManager()).getNotification(GcmMpxNotificationService.NOTIFICATION_ID);
  }

  private NotificationManager notificationManager() {
    return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
