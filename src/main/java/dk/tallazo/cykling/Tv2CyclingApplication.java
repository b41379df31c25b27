/*
 * Sets up process-wide services when the app process starts, and keeps small values in shared
 * preferences: the GCM registration id and a first-startup flag. onCreate runs these steps in
 * order: crash reporting and Flurry, the static instance, a main-thread Handler, resource helpers,
 * preferences, GCM registration when Play Services is available, an image loader with a disk
 * cache, analytics, and the global media player. Last, it registers a composite of activity
 * lifecycle callbacks. The preference accessors and saveGcmRegistrationIdAsync depend on fields
 * assigned in onCreate, so they work only after it has run.
 */
package dk.tallazo.cykling;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dk.tallazo.cykling.analytic.GallupLifecycleHint;
import dk.tallazo.cykling.gcm.GcmRegistrationService;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.Callback;
import dk.tallazo.cykling.util.CompositeActivityLifecycleCallbacks;
import dk.tallazo.cykling.util.ImageResourceHelper;
import dk.tallazo.cykling.util.ResourceConstants;

import io.fabric.sdk.android.Fabric;

import java.io.File;

public class Tv2CyclingApplication extends Application {
  public static final String TAG = Tv2CyclingApplication.class.getSimpleName();

  private static Tv2CyclingApplication sInstance;
  private SharedPreferences mApplicationPreferences;
  private Handler mHandler;
  private CompositeActivityLifecycleCallbacks mCallbacks = new CompositeActivityLifecycleCallbacks();

  public static Tv2CyclingApplication getInstance() {
    // Returns null until onCreate has assigned the instance.
    return sInstance;
  }

  public SharedPreferences getSharedPreferences() {
    return mApplicationPreferences;
  }

 // GCM Registration ID
  private static final String PREF_GCM_REGISTRATION_ID = TAG + ".PREF_GCM_REGISTRATION_ID";
  public String getGcmRegistrationId() {
    // Falls back to an empty string when no id has been saved.
    return mApplicationPreferences.getString(PREF_GCM_REGISTRATION_ID, "");
  }

  public void saveGcmRegistrationId(String registrationId) {
    // apply() updates the in-memory preferences at once and writes to disk in the background.
    mApplicationPreferences.edit().putString(PREF_GCM_REGISTRATION_ID, registrationId).apply();
  }

  public void saveGcmRegistrationIdAsync(final String registrationId, final Callback<String> callback) {
    // Posted to the main looper, so the save and the callback both run on the main thread. The
    // callback runs after the save, so a read inside it sees the new id.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        saveGcmRegistrationId(registrationId);
        callback.onCallback(registrationId);
      }
    });
  }

 private static final String PREF_STARTUP_FINISHED = TAG + ".PREF_STARTUP_FINISHED";
  public void firstStartupFinished() {
    // The flag is only ever set to true here; nothing in this class clears it.
    mApplicationPreferences.edit().putBoolean(PREF_STARTUP_FINISHED, true).apply();
  }

  public boolean isFirstStartupFinished() {
    return mApplicationPreferences.getBoolean(PREF_STARTUP_FINISHED, false);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    
    // Initialize Crashlytics
    Fabric.with(this, new Crashlytics());
    
    FlurryAgent.init(this, getString(R.string.flurry_apiKey));
   
  // Initialize Singleton instance manually (kind of dirty)
    sInstance = this;

    // Shared by saveGcmRegistrationIdAsync; it is bound to the main looper, so the thread calling
    // onCreate does not matter.
    mHandler = new Handler(Looper.getMainLooper());

    // We have an application context so its safe to grab resources etc
    ImageResourceHelper.init(this);
    ResourceConstants.initialize(this);

    // Load stored values
    mApplicationPreferences = getSharedPreferences(getClass().getSimpleName(), 0);

    // Check if the device supports Google Play Services.
    int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    // The registration service starts only when Play Services reports SUCCESS; any other status
    // code is just logged.
    if (connectionStatusCode == ConnectionResult.SUCCESS) {
      startService(new Intent(this, GcmRegistrationService.class));
    } else {
      Log.e(TAG, "Google play services are unavailable: " + connectionStatusCode);
    }
    
    // Universal Image Loader init
    
    File cacheDir = this.getCacheDir();
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
    	.cacheOnDisk(true)
    	.build();
    
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
    		.defaultDisplayImageOptions(defaultOptions)
        .diskCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 1024*1024*2))
    		.build();
    
    ImageLoader.getInstance().init(config);
   
    // Init Analytics wrapper
    AnalyticLogEvents.getInstance(this);

    // Init global media player
    MediaPlayerWrapper mp = MediaPlayerWrapper.init(this);
    mCallbacks.add(mp);

    GallupLifecycleHint.init(this, new Handler(Looper.getMainLooper()), mCallbacks);
    // The composite is registered after the player has been added and after GallupLifecycleHint
    // has received it.
    registerActivityLifecycleCallbacks(mCallbacks);
    
    AnalyticLogEvents.getInstance().logEvent(AnalyticLogEvents.APPLICATION_LAUNCHED);
  }
  
}
