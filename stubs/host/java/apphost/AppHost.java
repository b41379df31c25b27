/*
 * Stand-in for the Android device that runs the app: Robolectric is the host. It starts the
 * replacement server, sends the launcher intent to the activity the manifest declares
 * MAIN/LAUNCHER, then, as the system would, starts each activity and runs each service the app
 * starts in turn, idling the main looper as time passes, until the app rests. It delivers push
 * messages to the app's receivers and taps the notifications the app posts. The app's preferences
 * are kept under target/device between runs, as a device keeps them between launches.
 *
 * Start the app:  mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.QueuedWork;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.util.XmlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dk.tallazo.cykling.sync.util.SharedPreferenceSaver;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends ExternalResource {

  private static final File DEVICE_PREFS =
      new File(System.getProperty("build.dir", "target"), "device/shared_prefs");
  private static final long QUIET_MILLIS = 1000;
  private static final long MAX_MILLIS = 20000;
  private static StubServer sServer;

  private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
  /** The started services that run until they are stopped, by class name. */
  private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
  /** The notifications the app has posted, the newest last; the first mShown have been printed. */
  private final List<Notification> mPosted = new ArrayList<>();
  private int mShown;
  private int mStartId;

  /**
   * The start command: runs the app from its launcher and shows the screen it rests on. The
   * property app.actions (e.g. -Dapp.actions="Start;drawer;Calendar") then does what a user
   * does, one action after the other, each shown in turn: see {@link #perform(String)}.
   */
  @Test
  public void start() throws Exception {
    restorePreferences();
    show(launch(), 0);
    String actions = System.getProperty("app.actions", "");
    int n = 0;
    for (String action : actions.split(";")) {
      if (!action.trim().isEmpty()) {
        System.out.println(">> " + action.trim());
        show(act(action.trim()), ++n);
      }
    }
    stopServices();
    savePreferences();
  }

  private void show(Activity front, int n) throws Exception {
    System.out.println(describe(front));
    String toast = ShadowToast.getTextOfLatestToast();
    if (toast != null) {
      System.out.println("(toast) " + toast);
    }
    for (; mShown < mPosted.size(); mShown++) {
      Bundle extras = mPosted.get(mShown).extras;
      System.out.println("(notification) " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
          + extras.getCharSequence(Notification.EXTRA_TEXT));
    }
    File picture = screenshot(front, new File(System.getProperty("build.dir", "target"),
        "screen" + (n == 0 ? "" : "-" + n) + ".png"));
    System.out.println("Picture of the screen: " + picture.getPath());
  }

  /**
   * Does what a user does on the screen in front: "back" presses Back (a shown dialog or an open
   * drawer takes it first), "home" taps Up, "menu:<id>" taps that menu item, "drawer" opens the
   * navigation drawer, "notification" taps the newest notification, and any other text taps the
   * shown view (a list row included) with that text, in a dialog first. What the device does:
   * "push:<JSON object>" delivers that push message and "wait:<seconds>" lets that much time pass.
   */
  public void perform(String action) {
    Activity activity = front();
    if (action.startsWith("push:")) {
      push(action.substring(5));
    } else if (action.equals("notification")) {
      if (mPosted.isEmpty()) {
        throw new IllegalArgumentException("No notification was posted");
      }
      PendingIntent tap = mPosted.get(mPosted.size() - 1).contentIntent;
      try {
        if (tap != null) {
          tap.send();
        }
      } catch (PendingIntent.CanceledException e) {
        throw new IllegalStateException(e);
      }
    } else if (action.startsWith("wait:")) {
      long end = SystemClock.uptimeMillis() + (long) (Double.parseDouble(action.substring(5)) * 1000);
      while (SystemClock.uptimeMillis() < end) {
        advance();
      }
    } else if (action.equals("back")) {
      // As on a device, Back goes to a shown dialog first, which it closes, then to an open drawer.
      Dialog dialog = shownDialog();
      DrawerLayout drawer = drawer(activity);
      if (dialog != null) {
        dialog.onBackPressed();
      } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START);
      } else {
        activity.onBackPressed();
      }
    } else if (action.equals("home")) {
      shadowOf(activity).clickMenuItem(android.R.id.home);
    } else if (action.startsWith("menu:")) {
      shadowOf(activity).clickMenuItem(activity.getResources()
          .getIdentifier(action.substring(5), "id", activity.getPackageName()));
    } else if (action.equals("drawer")) {
      drawer(activity).openDrawer(GravityCompat.START);
    } else {
      Dialog dialog = shownDialog();
      if (!(dialog != null && tap(dialog.getWindow().getDecorView(), action))
          && !tap(activity.getWindow().getDecorView(), action)) {
        throw new IllegalArgumentException("Nothing shown reads \"" + action + "\"");
      }
    }
  }

  /** The activity's navigation drawer, or null when it has none. */
  private static DrawerLayout drawer(Activity activity) {
    return (DrawerLayout) activity.getWindow().getDecorView().findViewById(
        activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName()));
  }

  /** The dialog shown over the screen, or null when none is. */
  private static Dialog shownDialog() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  /**
   * Delivers a push message as the push service does: each entry of the JSON object is a string
   * extra of the message, and each receiver the manifest declares for it gets a copy of its own.
   */
  private static void push(String json) {
    Application app = RuntimeEnvironment.getApplication();
    Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
    try {
      JSONObject entries = new JSONObject(json);
      for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
        String key = keys.next();
        message.putExtra(key, entries.getString(key));
      }
      for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(message, 0)) {
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor()
            .newInstance()).onReceive(app, new Intent(message));
      }
    } catch (JSONException | ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Taps the shown view with the given text: a row of its list, or its clickable ancestor. */
  public static boolean tap(View root, String text) {
    TextView view = find(root, text);
    if (view == null) {
      return false;
    }
    View child = view;
    for (ViewParent parent = view.getParent(); parent instanceof View;
        child = (View) parent, parent = parent.getParent()) {
      if (child.isClickable()) {
        // A switch toggles on a click even with no listener, when performClick answers false.
        child.performClick();
        return true;
      }
      if (parent instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(child);
        // As on a device, a row that the adapter disables (a section title) takes no tap.
        if (list.getAdapter() instanceof ListAdapter && !((ListAdapter) list.getAdapter()).isEnabled(position)) {
          return true;
        }
        return list.performItemClick(child, position, list.getItemIdAtPosition(position));
      }
    }
    return view.performClick();
  }

  private static TextView find(View view, String text) {
    if (!view.isShown()) {
      return null;
    }
    if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        TextView found = find(group.getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * As a rule of a test, ends the app's process after the test: Robolectric keeps the app's
   * classes loaded from one test to the next, so the process-wide singletons go, as they do when
   * the device ends the process.
   */
  @Override
  protected void after() {
    stopServices();
    if (sServer != null) {
      StubServer.useAsProxy(sServer);
    }
    ImageLoader.getInstance().destroy();
    try {
      for (String[] field : new String[][] {{"dk.tallazo.cykling.MediaPlayerWrapper", "INSTANCE"},
          {"dk.tallazo.cykling.analytic.GallupLifecycleHint", "instance"}}) {
        Field singleton = Class.forName(field[0]).getDeclaredField(field[1]);
        singleton.setAccessible(true);
        singleton.set(null, null);
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Starts the replacement server once per JVM and points the app's hosts at it. */
  public static StubServer server() throws java.io.IOException {
    if (sServer == null) {
      sServer = StubServer.start(0);
      StubServer.useAsProxy(sServer);
    }
    return sServer;
  }

  /** Until the end of the test, the app's servers can't be reached (the proxy is a closed port). */
  public void offline() throws java.io.IOException {
    int closed;
    try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
      closed = socket.getLocalPort();
    }
    for (String scheme : new String[] {"http", "https"}) {
      System.setProperty(scheme + ".proxyPort", String.valueOf(closed));
    }
  }

  /**
   * Sends the launcher intent, as the system does when the user taps the app's icon, and runs
   * until the app rests. Returns the activity in front.
   */
  public Activity launch() throws java.io.IOException {
    server();
    // The device's clock shows the time of day, which the framework's date code reads.
    SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    // The device plays any stream it is given, as an hour of sound ready at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    // View animations run as the screen is drawn, frame by frame (see step).
    ShadowView.setUseRealViewAnimations(true);
    Application app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    start(launcher);
    return runUntilRest();
  }

  /** Does the actions one after the other (see perform), each until the app rests. */
  public Activity act(String... actions) {
    for (String action : actions) {
      perform(action);
      runUntilRest();
    }
    return front();
  }

  /** Starts the activity the intent names, pausing the one in front. */
  public Activity start(Intent intent) {
    Activity front = front();
    if (front != null) {
      controllerOf(front).pause().stop();
    }
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
      mControllers.add(controller);
      controller.setup();
      return controller.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Lets time pass (see advance) until for a while no activity or service has changed and the app
   * has asked the server for nothing, and the screen holds still. Returns the activity in front.
   */
  public Activity runUntilRest() {
    long begin = System.currentTimeMillis();
    // The quiet time is the app's: its clock, which its delays and animations follow.
    long lastChange = SystemClock.uptimeMillis();
    int served = sServer.requests().size();
    String screen = "";
    boolean still = false;
    while ((SystemClock.uptimeMillis() - lastChange < QUIET_MILLIS || !still)
        && System.currentTimeMillis() - begin < MAX_MILLIS) {
      if (advance()) {
        lastChange = SystemClock.uptimeMillis();
      }
      if (sServer.requests().size() != served) {
        served = sServer.requests().size();
        lastChange = SystemClock.uptimeMillis();
      }
      String shown = describe(front());
      still = shown.equals(screen);
      screen = shown;
    }
    return front();
  }

  /**
   * Lets 50 ms pass (see step); then, as the system does, runs the services the app started and
   * ends those it stopped, starts each activity it started and closes each it finished, and keeps
   * the notifications it posted. Tells whether an activity or a service changed.
   */
  private boolean advance() {
    step(50);
    Application app = RuntimeEnvironment.getApplication();
    boolean changed = false;
    for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
      changed |= stopService(stopped.getComponent().getClassName());
    }
    for (Map.Entry<String, ServiceController<? extends Service>> service
        : new ArrayList<>(mServices.entrySet())) {
      if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
        changed |= stopService(service.getKey());
      }
    }
    for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
      runService(next);
      changed = true;
    }
    // Robolectric hands back the last started first: activities started together (a task
    // stack) are started in the order the app started them.
    List<Intent> started = new ArrayList<>();
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
      started.add(0, next);
    }
    for (Intent next : started) {
      start(next);
      changed = true;
    }
    changed |= closeFinished();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification notification : shadowOf(manager).getAllNotifications()) {
      if (mPosted.stream().noneMatch(posted -> posted == notification)) {
        mPosted.add(notification);
      }
    }
    return changed;
  }

  /**
   * Runs the started service as the system does: an IntentService handles the intent (here and
   * now, not on a thread of its own) and ends; any other service is created when it is first
   * started and is given each start command until it is stopped.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void runService(Intent intent) {
    String name = intent.getComponent().getClassName();
    try {
      Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
      if (IntentService.class.isAssignableFrom(cls)) {
        Robolectric.buildIntentService((Class) cls, intent).create().handleIntent().destroy();
        return;
      }
      if (!mServices.containsKey(name)) {
        mServices.put(name, Robolectric.buildService(cls, intent).create());
      }
      mServices.get(name).get().onStartCommand(intent, 0, ++mStartId);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Destroys the running service of that class; tells whether one ran. */
  private boolean stopService(String name) {
    ServiceController<? extends Service> service = mServices.remove(name);
    if (service != null) {
      service.destroy();
    }
    return service != null;
  }

  /** Destroys the services still running, as the end of the app's process does. */
  private void stopServices() {
    for (String name : new ArrayList<>(mServices.keySet())) {
      stopService(name);
    }
  }

  /**
   * Lets the given real time pass, for background work, and as much on the main looper; then
   * draws a frame of the screen, as the display does (views animate as they are drawn).
   */
  public void step(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    Activity front = front();
    if (front != null) {
      draw(front.getWindow().getDecorView());
    }
    Dialog dialog = shownDialog();
    if (dialog != null) {
      draw(dialog.getWindow().getDecorView());
    }
  }

  private static Bitmap draw(View root) {
    try {
      // The frame's time, which view animations read, as the window sets it before it draws.
      Field attachInfo = View.class.getDeclaredField("mAttachInfo");
      attachInfo.setAccessible(true);
      Object info = attachInfo.get(root);
      if (info != null) {
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
      }
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** The activity in front: the last started that is not finishing. */
  public Activity front() {
    for (int i = mControllers.size() - 1; i >= 0; i--) {
      Activity activity = mControllers.get(i).get();
      if (!activity.isFinishing()) {
        return activity;
      }
    }
    return null;
  }

  private ActivityController<? extends Activity> controllerOf(Activity activity) {
    for (ActivityController<? extends Activity> controller : mControllers) {
      if (controller.get() == activity) {
        return controller;
      }
    }
    return null;
  }

  private boolean closeFinished() {
    boolean changed = false;
    for (ActivityController<? extends Activity> controller : new ArrayList<>(mControllers)) {
      if (controller.get().isFinishing()) {
        mControllers.remove(controller);
        controller.pause().stop().destroy();
        changed = true;
      }
    }
    Activity front = front();
    if (changed && front != null) {
      controllerOf(front).restart().resume();
    }
    return changed;
  }

  /** The title and the visible text of the activity's screen, one text per line. */
  public static String describe(Activity activity) {
    if (activity == null) {
      return "(no activity)";
    }
    StringBuilder text = new StringBuilder();
    CharSequence title = activity.getTitle();
    if (activity instanceof ActionBarActivity
        && ((ActionBarActivity) activity).getSupportActionBar() != null
        && ((ActionBarActivity) activity).getSupportActionBar().isShowing()) {
      title = ((ActionBarActivity) activity).getSupportActionBar().getTitle();
    }
    text.append("== ").append(activity.getClass().getSimpleName()).append(": ").append(title)
        .append('\n');
    appendText(activity.getWindow().getDecorView(), text);
    Dialog dialog = shownDialog();
    if (dialog != null) {
      text.append("-- dialog\n");
      appendText(dialog.getWindow().getDecorView(), text);
    }
    return text.toString();
  }

  private static void appendText(View view, StringBuilder text) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence value = ((TextView) view).getText();
      if (value != null && value.toString().trim().length() > 0) {
        text.append(value.toString().trim()).append('\n');
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        appendText(group.getChildAt(i), text);
      }
    }
  }

  /** Draws the activity's window, and a dialog shown over it, into a PNG file. */
  public static File screenshot(Activity activity, File file) throws Exception {
    Bitmap bitmap = draw(activity.getWindow().getDecorView());
    Dialog dialog = shownDialog();
    if (dialog != null) {
      Bitmap window = draw(dialog.getWindow().getDecorView());
      Canvas screen = new Canvas(bitmap);
      screen.drawARGB(0x99, 0, 0, 0);
      screen.drawBitmap(window, (bitmap.getWidth() - window.getWidth()) / 2f,
          (bitmap.getHeight() - window.getHeight()) / 2f, null);
    }
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  /** Puts back the preferences that the app stored in an earlier run. */
  public static void restorePreferences() throws Exception {
    File[] files = DEVICE_PREFS.listFiles();
    if (files == null) {
      return;
    }
    Application app = RuntimeEnvironment.getApplication();
    for (File file : files) {
      String name = file.getName().replaceFirst("\\.xml$", "");
      Map<String, Object> values = new java.util.HashMap<>();
      try (InputStream in = new FileInputStream(file)) {
        values.putAll(XmlUtils.readMapXml(in));
      }
      SharedPreferenceSaver.of(app.getSharedPreferences(name, 0)).saveMap(values, true);
    }
  }

  /** Keeps the app's preferences for the next run. */
  public static void savePreferences() throws Exception {
    QueuedWork.waitToFinish();
    File[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs")
        .listFiles();
    if (files == null) {
      return;
    }
    DEVICE_PREFS.mkdirs();
    for (File file : files) {
      java.nio.file.Files.copy(file.toPath(), new File(DEVICE_PREFS, file.getName()).toPath(),
          java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
