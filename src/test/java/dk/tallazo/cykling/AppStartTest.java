/*
 * Robolectric tests of which screen a launch ends on. Without firstStartupFinished() the app stops
 * at StartupActivity with its switch and start button shown. After that call, MainActivity shows
 * NewsFragment, and its news list holds a headline from the stub server, read from the text
 * AppHost.describe gives.
 */
package dk.tallazo.cykling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.activities.StartupActivity;
import dk.tallazo.cykling.fragments.news.NewsFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Rule
  public final AppHost mHost = new AppHost();

  @Test
  public void firstStartShowsTheIntroAfterTheSplash() throws Exception {
    Activity front = mHost.launch();

    assertTrue(front instanceof StartupActivity);
    assertTrue(front.findViewById(R.id.switcher).isShown());
    assertTrue(front.findViewById(R.id.start).isShown());
  }

  @Test
  public void laterStartShowsTheNewsOnTheMainScreen() throws Exception {
    // Called before launch, so this start takes the later-start path instead of the intro.
    Tv2CyclingApplication.getInstance().firstStartupFinished();
    MainActivity front = (MainActivity) mHost.launch();

    assertTrue(front.getSupportFragmentManager().findFragmentById(R.id.frame_container)
        instanceof NewsFragment);
    ListView news = (ListView) front.findViewById(R.id.news_list);
    assertTrue(news.isShown());
    // describe turns the screen's visible text into one string, so a headline can be found with
    // contains.
    assertTrue(AppHost.describe(front).contains("Two riders clear on stage 3"));
  }
}
