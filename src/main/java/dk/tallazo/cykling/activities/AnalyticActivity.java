package dk.tallazo.cykling.activities;

import android.support.v7.app.ActionBarActivity;

import com.flurry.android.FlurryAgent;

import dk.tallazo.cykling.R;

/**
 * Base of the app's activities. Each started activity holds a Flurry session that its onStop
 * ends, the same way StandingFragment and StageLiveFragment do for their screens.
 */
public class AnalyticActivity extends ActionBarActivity {

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_apiKey));
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
