/*
 * Runs a started Android service that sends a local ACTION_TICK broadcast again and again, at the
 * period in milliseconds carried by the start intent. The static helpers build that intent with
 * EXTRA_PERIOD and start or stop the service. onStartCommand cancels any earlier task and
 * schedules a fresh one on the single Timer, so a second start call replaces the period rather
 * than adding a second ticker. The task runs on the Timer's own thread, not the main thread.
 * onDestroy cancels both the task and the Timer.
 */
package dk.tallazo.cykling.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {

    public static final String TAG = TimerService.class.getSimpleName();

    public static final String EXTRA_PERIOD = TAG + ".EXTRA_PERIOD";
    public static final String ACTION_TICK = TAG + ".ACTION_TICK";

    /**
     * Created with the service instance; once cancelled in onDestroy it cannot schedule again, so
     * each service instance ticks only through its own Timer.
     */
    private final Timer mTimer = new Timer(TAG + "Timer");
    private TimerTask mTask;
    private LocalBroadcastManager mBroadcastManager;

    public static void start(Context context, long period) {
        context.startService(intent(context, period));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, TimerService.class));
    }

    public static Intent intent(Context context, long period) {
        Intent intent = new Intent(context, TimerService.class);
        intent.putExtra(EXTRA_PERIOD, period);
        return intent;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand(" + intent + ", " + flags + ", " + startId + ")");
        int startMode;
        // With START_STICKY the system may restart the service and pass a null intent; there is no
        // period then, so the service stops itself.
        if(intent == null) {
            stopSelf();
            startMode = Service.START_NOT_STICKY;
        } else {
            // Without a period nothing is scheduled and the service stops, yet START_STICKY is
            // still returned below.
            if(!intent.hasExtra(EXTRA_PERIOD)) {
                Log.d(TAG, "Invalid intent. Stopping.");
                stopSelf();
            } else {
                // The fallback 0 is never used because hasExtra was checked; Timer.schedule
                // rejects a period of zero or less with IllegalArgumentException.
                long period = intent.getLongExtra(EXTRA_PERIOD, 0);
                if(mTask != null) {
                    mTask.cancel();
                }
                // Drops cancelled tasks from the timer queue so repeated restarts do not pile them
                // up.
                mTimer.purge();
                // A delay of 0 fires the first tick at once; with period 1000 the ticks come at
                // about 0, 1000 and 2000 ms, measured from the end of each previous run.
                mTimer.schedule(mTask = createTimerTask(), 0, period);
            }
            startMode = Service.START_STICKY;
        }
        return startMode;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if(mTask != null) {
            mTask.cancel();
        }
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind(" + intent + ")");
        // Returning null means clients cannot bind; the service is only driven through start and
        // stop.
        return null;
    }

    private void sendBroadcast() {
        mBroadcastManager.sendBroadcast(new Intent(ACTION_TICK));
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                sendBroadcast();
            }
        };
    }

}
