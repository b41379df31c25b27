/*
 * Checks a flag held by the application object: after the first run it moves straight on to
 * MainActivity, and otherwise it shows the intro full screen until the intro fragment reports that
 * it has finished.
 */
package dk.tallazo.cykling.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.Tv2CyclingApplication;
import dk.tallazo.cykling.fragments.news.BreakingNewsIntroFragment;

/**
 * A full screen activity shown on first startup until the intro has finished;
 * afterwards it goes straight on to the main activity.
 */
public class StartupActivity extends AnalyticActivity implements BreakingNewsIntroFragment.StartupFinishedListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tv2CyclingApplication app = Tv2CyclingApplication.getInstance();
        // On later launches no layout is set; the activity hands over to MainActivity and
        // finishes.
        if(app.isFirstStartupFinished()){
            showNext();
        }
        else{
            // requestWindowFeature has to come before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_startup);
        }
    }

    @Override
    public void onStartupFinished() {
        // The flag is recorded before moving on, so later launches skip the intro.
        Tv2CyclingApplication.getInstance().firstStartupFinished();
        showNext();
    }

    private void showNext(){
        // finish removes this activity from the back stack, so Back from MainActivity doesn't
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
