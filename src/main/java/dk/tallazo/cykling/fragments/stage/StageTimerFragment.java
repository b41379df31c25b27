/*
 * Counts down to a stage start time passed in the arguments and shows the days, hours, minutes and
 * seconds left. When the countdown ends, or if the start has already passed, it hides the timer
 * and title and shows the started view. A new CountDownTimer is built from the current clock in
 * each onResume and cancelled in onPause, so the count picks up real time again after the screen
 * returns.
 */
package dk.tallazo.cykling.fragments.stage;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.tallazo.cykling.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class StageTimerFragment extends Fragment {

    /**
     * The timer ticks once a second, so the seconds field changes on each tick.
     */
    private static final long DEFAULT_COUNT_DOWN_INTERVAL = 1000;

    public static final String TAG = StageTimerFragment.class.getSimpleName();

    private static final String EXTRA_START_TIME = TAG + ".EXTRA_START_TIME";

    /**
     * The start time is in epoch milliseconds. Without arguments it stays 0, which lies in the
     * past, so the started view shows.
     */
    private long mStageStartTimeMillis;

    private TextView mDays;
    private TextView mHours;
    private TextView mMinutes;
    private TextView mSeconds;

    private CountDownTimer mTimer;

    private View mTimerView;
    private View mStartedView;
    private View mTitleView;

    public static StageTimerFragment newInstance(long stageStart) {
        StageTimerFragment f = new StageTimerFragment();
        f.setArguments(withArgs(stageStart));
        return f;
    }

    public static Bundle withArgs(long stageStart) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_START_TIME, stageStart);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mStageStartTimeMillis = getArguments().getLong(EXTRA_START_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stage_timer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleView = view.findViewById(R.id.title);
        mTimerView = view.findViewById(R.id.timer);
        mStartedView = view.findViewById(R.id.started);
        mDays = ((TextView) view.findViewById(R.id.days_time));
        mHours = ((TextView) view.findViewById(R.id.hours_time));
        mMinutes = ((TextView) view.findViewById(R.id.minutes_time));
        mSeconds = ((TextView) view.findViewById(R.id.seconds_time));
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is zero or negative once the start time has passed.
        long timeTillStartMillis = mStageStartTimeMillis - new Date().getTime();

        mTimer = new CountDownTimer(timeTillStartMillis, DEFAULT_COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each field is the remainder within its unit. For example, 93784000 ms gives 1
                // day, 26 % 24 = 2 h, 1563 % 60 = 3 min and 93784 % 60 = 4 s.
                mDays.setText(String.valueOf(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)));
                mHours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24));
                mMinutes.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60));
                mSeconds.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60));
            }

            @Override
            public void onFinish() {
                // This gives the same view state as the already-started branch below, so both
                // paths end on the started view.
                mStartedView.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.GONE);
                mTimerView.setVisibility(View.GONE);
            }
        };

        // Visibility is set on every resume, because the start may have passed while the fragment
        // was paused.
        boolean timerNotFinished = timeTillStartMillis > 0;

        mTimerView.setVisibility(timerNotFinished ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(timerNotFinished ? View.VISIBLE : View.GONE);
        mStartedView.setVisibility(timerNotFinished ? View.GONE : View.VISIBLE);

        // Only count down when the stage has not started yet
        if (timerNotFinished) {
            mTimer.start();
        }
    }

    @Override
    public void onPause() {
        // Cancelling stops ticks from writing to the views while paused. Setting mTimer to null
        // lets the next onResume build a timer from the current time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }
}
