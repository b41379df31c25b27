/*
 * Holds one process-wide MediaPlayer that plays one url at a time and pauses when the app leaves
 * the foreground. init must be called once with the application context before getInstance.
 * setSource resets the player and starts asynchronous preparation; the prepared listener sets
 * mPrepared, and play starts only once that flag is set. As an activity lifecycle callback it acts
 * only when an activity stops: it checks whether the top running task now belongs to another
 * package.
 */
package dk.tallazo.cykling;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.io.IOException;
import java.util.List;

public class MediaPlayerWrapper implements Application.ActivityLifecycleCallbacks {

    // Singleton, set up through init()
    private static MediaPlayerWrapper INSTANCE;
    private static final String LOG_TAG = MediaPlayerWrapper.class.getSimpleName();

    /**
     * The identity check rejects an Activity or other wrapper context, because their
     * getApplicationContext returns a different object. A second call throws, so the player is
     * created once per process.
     */
    public static synchronized MediaPlayerWrapper init(Context appContext) {
        if(INSTANCE != null) {
            throw new IllegalStateException("Already inited");
        }
        if(appContext.getApplicationContext() != appContext) {
            throw new IllegalStateException("Need application context");
        }
        INSTANCE = new MediaPlayerWrapper(appContext);
        return INSTANCE;
    }

    public static synchronized MediaPlayerWrapper getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Need to call init() before");
        }
        return INSTANCE;
    }

    // Wrapper implementation
    private final MediaPlayer mPlayer;
    private final Context mAppContext;
    /**
     * Volatile so that the write from the prepared callback is seen by play() on any thread.
     */
    private volatile boolean mPrepared;

    private MediaPlayerWrapper(Context appContext) {
        mAppContext = appContext;
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
            }
        });
    }

    public void setSource(String url) {
        // Stop and reset return the player to an idle state so a new data source can be set from
        // any earlier state. Clearing mPrepared makes play() do nothing until the new source
        // finishes preparing.
        mPlayer.stop();
        mPlayer.reset();
        mPrepared = false;
        try {
            mPlayer.setDataSource(url);
            // Preparation finishes in the background, after this method returns. On IOException
            // the error is only logged and the player stays without a source; play() starts only
            // a prepared source.
            mPlayer.prepareAsync();
            
        } catch (IOException e) {
            Log.d(LOG_TAG, e.getMessage(), e);
        }
    }

    public void play() {
        // The analytics event is logged even when the source is not prepared. In that case the
        // call does nothing, and playback does not start later by itself.
        AnalyticLogEvents.getInstance().logEvent(AnalyticLogEvents.CURRENT_RACE_START_SOUNDTRACK);
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        AnalyticLogEvents.getInstance().logEvent(AnalyticLogEvents.CURRENT_RACE_STOP_SOUNDTRACK);
        // Unlike play(), this calls pause without checking mPrepared.
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {

        // Stop is the only lifecycle event handled; all the other callbacks are empty.
        check(activity);

    }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState){}
    @Override public void onActivityDestroyed(Activity activity){}

    /**
     * Method check running tasks on the phone.
     * If the top activity doesn't belong to the application package
     * then pause music. Otherwise keep it running
     *
     * @param activity the stopped activity
     */
    private void check(Activity activity){
        ActivityManager am = (ActivityManager)mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        if(!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;

            // Example: pressing Home leaves the launcher's package on top, so playback pauses.
            // When activity A starts activity B in this app, A stops with B on top, so playback
            // continues.
            if (!topActivity.getPackageName().equals(mAppContext.getPackageName())) {
                mPlayer.pause();
                Log.d(LOG_TAG, "YOU LEFT YOUR APP: " + activity.getClass().getSimpleName());

            } else {
                Log.d(LOG_TAG, "YOU SWITCHED ACTIVITIES WITHIN YOUR APP: " + activity.getClass().getSimpleName());
            }
        }
    }
}
