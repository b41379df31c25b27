/*
 * Hosts a navigation drawer and one fragment container, and swaps fragments into that frame when
 * drawer entries are clicked, when intents built by newIntentForGCM arrive, or when back is
 * pressed. onCreate builds the drawer and a composite adapter of three menu sections: main items,
 * live races and ranking. It then shows either the fragment named in the intent extras or the news
 * list. onResume reloads the live-races section from the REST API on each resume. Drawer clicks
 * close the drawer and delay the fragment swap by the medium animation time, and back presses go
 * to the current fragment, then the back stack, then a press-twice-to-quit toast on the root news
 * screen.
 */
package dk.tallazo.cykling.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.common.collect.Lists;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.CompositeAdapter;
import dk.tallazo.cykling.adapter.MixedProfileFragment;
import dk.tallazo.cykling.adapter.menu.LiveRacesMenuAdapter;
import dk.tallazo.cykling.adapter.menu.MainMenuAdapter;
import dk.tallazo.cykling.adapter.menu.UciRankingMenuAdapter;
import dk.tallazo.cykling.fragments.RaceInfoFragment;
import dk.tallazo.cykling.fragments.RacesFragment;
import dk.tallazo.cykling.fragments.StandingRidersFragment;
import dk.tallazo.cykling.fragments.StandingTeamsFragment;
import dk.tallazo.cykling.fragments.news.NewsFragment;
import dk.tallazo.cykling.mdflow.MDFlowContainerFragment;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.NavDrawerItem;
import dk.tallazo.cykling.model.RawStage;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RaceApi;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.rest.RetrofitException;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.ImageResourceHelper;
import dk.tallazo.cykling.util.OnBackPressedListener;
import dk.tallazo.cykling.util.ResourceConstants;
import dk.tv2.lifecycle.LifeCycleRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AnalyticActivity {
    /**
     * Extra keys read by onCreate and onNewIntent: the class of the fragment to show and its
     * argument Bundle. Both must be present for either method to use them.
     */
    public static final String C_FRAGMENT_CLASS = "C_FRAGMENT_CLASS";
    public static final String C_FRAGMENT_ARGS = "C_FRAGMENT_ARGS";

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Passed to StandingRidersFragment.createBundle when the rider ranking entry is opened.
     */
    public static final int UCI_ID = 24055;

    public static String TAG = "LIVECYCLE";

    /**
     * Read once when the class loads, from the platform's medium animation time. Used as the delay
     * between starting to close the drawer and running the action that the click asked for.
     */
    private static final int OPENING_DURATION = ResourceConstants.getInstance().getInteger(android.R.integer.config_mediumAnimTime);

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mTitle;
    /**
     * Holds the three menu section adapters, in the order prepareMenuItems adds them. The drawer's
     * click listener maps a list position back to a NavDrawerItem through it.
     */
    private CompositeAdapter mCompositeMenuAdapter = new CompositeAdapter();
    private LiveRacesMenuAdapter mLiveRacesAdapter;
    private Api mRaceApi;
    DBHandler db;

    /**
     * Builds an intent that opens this activity on a given fragment class with the given
     * arguments. The Class object can be put as a Serializable extra because java.lang.Class
     * implements Serializable. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
     * instance of this activity in the task.
     */
    public static Intent newIntentForGCM(Context c, Class<? extends Fragment> clazz, Bundle bundle) {
        Intent intent = new Intent(c, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(C_FRAGMENT_CLASS, clazz);
        intent.putExtra(C_FRAGMENT_ARGS, bundle);
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, after onCreate has set up mRaceApi, so the live-races section is
        // reloaded each time the user comes back to the screen.
        updateNextLiveRaces();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        getSupportActionBar().setIcon(android.R.color.transparent);
        // The orientation comes from an integer resource, so resource qualifiers can give
        // different devices different orientations.
        setRequestedOrientation(getResources().getInteger(R.integer.activity_orientation));

        setContentView(R.layout.activity_main);

        // Opened here and closed in onDestroy, so the handle lasts as long as the activity.
        db = new DBHandler(this);
        db.open();

        // The drawer must be set up first, because the live-race click handlers and openFragment
        // use mDrawerList and mDrawerLayout. mLiveRacesAdapter must also exist before
        // prepareMenuItems, or a null section would be added to the composite adapter.
        initApplicationDrawer();
        mLiveRacesAdapter = new LiveRacesMenuAdapter(this);
        prepareMenuItems();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both extras must be present, or the activity falls back to the default screen. When the
        // activity is recreated, the fragment manager restores the fragment and its back stack.
        if (savedInstanceState == null && getIntent().hasExtra(C_FRAGMENT_CLASS) && getIntent().hasExtra(C_FRAGMENT_ARGS)) {
            final Class clazz = (Class) getIntent().getSerializableExtra(C_FRAGMENT_CLASS);
            final Bundle bundle = getIntent().getBundleExtra(C_FRAGMENT_ARGS);
            final Fragment fragment = Fragment.instantiate(this, clazz.getCanonicalName(), bundle);

            // Added to the back stack, so the first back press pops it and leaves the frame empty.
            // A second back press then finds no entries and no NewsFragment, and onBackPressed
            // opens the news list.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack("main")
                    .commit();
        } else if (savedInstanceState == null) {
            // The default screen is logged the same way as a drawer click on the news entry.
            AnalyticLogEvents.getInstance().logEvent("Click in News List menu");
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, new NewsFragment())
                    .commit();
        }

        // Must run before onResume, which calls updateNextLiveRaces on mRaceApi.
        initRaceApi();

        LifeCycleRequest lifeCycleReq = new LifeCycleRequest(this);

        // The lifecycle request runs once per onCreate, and only when a network connection is
        // reported. Otherwise it is skipped and only logged.
        if (lifeCycleReq.isNetworkAvailable()) {
            lifeCycleReq.execute();
        } else {
            Log.e("LifeCycle", "No network connection available.");
        }
    }

    private void initRaceApi() {
        // Retrofit turns the Api interface into an HTTP client for the fixed endpoint.
        // RestErrorHandler receives request errors, and BASIC logging records the request line and
        // response status.
        RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint("http://api.cycling.example/")
                .setErrorHandler(new RestErrorHandler(this))
                .build();
        mRaceApi = mpxAdapter.create(Api.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    private void initApplicationDrawer() {
        // Starts empty, and onDrawerOpened later fills it with the title the action bar was
        // showing.
        mTitle = "";

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position counts across all sections of the composite adapter, so this
                // returns the item from whichever section holds that row. The click is passed on
                // to that item's own listener.
                NavDrawerItem item = (NavDrawerItem) mCompositeMenuAdapter.getDataByPosition(i);
                item.getOnClickListener().onClick(view);
            }
        });

        mDrawerList.setAdapter(mCompositeMenuAdapter);

        // ActionBarDrawerToggle provides behavior for a app icon
        // for toggling the state of the drawer menu
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.app_name,
                R.string.app_name
        ) {
            // Puts back the title saved in onDrawerOpened, or the last one passed to setTitle, and
            // hides the icon again as onCreate does.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                getSupportActionBar().setIcon(android.R.color.transparent);
                // calling onPrepareOptionsMenu() to show action bar icons
                invalidateOptionsMenu();
            }
            // called when a drawer has settled in a completely open state

            public void onDrawerOpened(View drawerView) {
                AnalyticLogEvents.getInstance().logEvent("Select menu button");
                // Saves the current title before clearing it, so that onDrawerClosed can show it
                // again.
                mTitle = getSupportActionBar().getTitle();
                getSupportActionBar().setTitle("");
                getSupportActionBar().setIcon(R.drawable.tv2cykling);
                // calling onPrepareOptionsMenu() to hide action bar icons
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void prepareMenuItems() {
        // The main section has two entries, news and the race calendar, each with an icon and a
        // listener.
        MainMenuAdapter mainMenuAdapter = new MainMenuAdapter(this);
        mainMenuAdapter.update(
                Lists.newArrayList(
                        new NavDrawerItem(
                                getString(R.string.menu_title_news),
                                R.drawable.ic_menu_news,
                                newsOnClickListener
                        ),
                        new NavDrawerItem(
                                getString(R.string.menu_title_calendar),
                                R.drawable.ic_menu_calendar,
                                raceListOnClickListener
                        )
                )
        );
        UciRankingMenuAdapter uciRankingMenuAdapter = new UciRankingMenuAdapter(this);
        // The first entry has no icon and no listener and is used as the section's heading. The
        // teams and riders entries follow it.
        uciRankingMenuAdapter.update(
                Lists.newArrayList(
                        new NavDrawerItem(
                                getString(R.string.menu_title_ranklist),
                                0,
                                null
                        ),
                        new NavDrawerItem(
                                getString(R.string.hold),
                                0,
                                teamsListOnClickListener
                        ),
                        new NavDrawerItem(
                                getString(R.string.retired),
                                0,
                                ridersListOnClickListener
                        )
                )
        );
        // This order sets the drawer's layout from top to bottom: main entries, then live races,
        // then ranking. The live section stays empty until updateNextLiveRaces fills it.
        mCompositeMenuAdapter.addListAdapter(mainMenuAdapter);
        mCompositeMenuAdapter.addListAdapter(mLiveRacesAdapter);
        mCompositeMenuAdapter.addListAdapter(uciRankingMenuAdapter);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Opens the fragment passed in through newIntentForGCM().
        if (intent.hasExtra(C_FRAGMENT_CLASS) && intent.hasExtra(C_FRAGMENT_ARGS)) {
            final Class clazz = (Class) intent.getSerializableExtra(C_FRAGMENT_CLASS);
            final Bundle bundle = intent.getBundleExtra(C_FRAGMENT_ARGS);
            final Fragment fragment = Fragment.instantiate(this, clazz.getCanonicalName(), bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        }
    }

    /**
     * Opens a container fragment built from two sources, each a fragment class with its argument
     * Bundle. Here these are the UCI rider standings and MixedProfileFragment.
     */
    View.OnClickListener ridersListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticLogEvents.getInstance().logEvent("Click in UCI rider menu");
            MDFlowContainerFragment fragment = MDFlowContainerFragment.newInstance(
                    MDFlowContainerFragment.newSource(StandingRidersFragment.class, StandingRidersFragment.createBundle(UCI_ID)),
                    MDFlowContainerFragment.newSource(MixedProfileFragment.class, new Bundle())
            );
            openFragment(fragment);
        }
    };

    /**
     * Same container pattern as the riders entry, with team standings as the first source and no
     * extra arguments.
     */
    View.OnClickListener teamsListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticLogEvents.getInstance().logEvent("Click in UCI team menu");
            MDFlowContainerFragment fragment = MDFlowContainerFragment.newInstance(
                    MDFlowContainerFragment.newSource(StandingTeamsFragment.class, new Bundle()),
                    MDFlowContainerFragment.newSource(MixedProfileFragment.class, new Bundle())
            );
            openFragment(fragment);
        }
    };

    /**
     * Same container pattern, with RacesFragment given createBundle(0, false) as the first source
     * and RaceInfoFragment as the second.
     */
    View.OnClickListener raceListOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticLogEvents.getInstance().logEvent("Click in Calender menu");
            MDFlowContainerFragment fragment = MDFlowContainerFragment.newInstance(
                    MDFlowContainerFragment.newSource(RacesFragment.class, RacesFragment.createBundle(0, false)),
                    MDFlowContainerFragment.newSource(RaceInfoFragment.class, new Bundle())
            );
            openFragment(fragment);
        }
    };

    /**
     * Shows the same news list that onCreate shows by default, using the delayed, animated swap.
     */
    View.OnClickListener newsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticLogEvents.getInstance().logEvent("Click in News List menu");
            openFragment(new NewsFragment());
        }
    };

    /**
     * Asks the API for upcoming live stages from today's date, formatted with
     * NEXT_LIVE_RACE_DATE_FORMAT. The answer arrives later in success or failure, and the
     * live-races section is rebuilt only on success.
     */
    private void updateNextLiveRaces() {
        try {
            mRaceApi.getNextLiveStages(Api.NEXT_LIVE_RACE_DATE_FORMAT.format(new Date()), new retrofit.Callback<RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawStage>>>() {
                @Override
                public void success(RaceApi.MPXResponse<RaceApi.MPXSportResponse<RawStage>> mpxSportResponseMPXResponse, Response response) {
                    // Any missing level of the nested response leaves the current live-races
                    // section as it is and only logs the problem.
                    if (mpxSportResponseMPXResponse != null && mpxSportResponseMPXResponse.response != null && mpxSportResponseMPXResponse.response.sportData != null) {
                        ArrayList<RawStage> data = mpxSportResponseMPXResponse.response.sportData;
                        if (data.isEmpty()) {
                            Log.d(TAG,"no live races");
                            // Giving it an empty list clears the section, so no heading is shown
                            // when no races are coming up.
                            mLiveRacesAdapter.update(new ArrayList<NavDrawerItem>());
                        } else {
                            List<NavDrawerItem> liveRaces = Lists.newArrayList();
                            for (RawStage raw : data) {
                                // Declared final so that the delayed click runnable below can
                                // capture it.
                                final Stage stage = raw.getStage();
                                liveRaces.add(new NavDrawerItem(
                                        stage.getCompetitionName(),
                                        ImageResourceHelper.getInstance().getCountryFlag(stage.getCountryCode()),
                                        stage.getNotificationType().equals("Started") ? "LIVE" : null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Starts StageActivity after the drawer has had
                                                // OPENING_DURATION to close, in the same way
                                                // openFragment delays its fragment swap.
                                                mDrawerList.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AnalyticLogEvents.getInstance().logEvent("Click in Live Stage menu");
                                                        StageActivity.start(MainActivity.this, stage);
                                                    }
                                                }, OPENING_DURATION);
                                                mDrawerLayout.closeDrawer(mDrawerList);
                                            }
                                        }
                                ));
                            }
                            // Puts a heading item, with no icon and no listener, in front of the
                            // stage items. For example, two stages give a section of three rows:
                            // the heading, then the two stages in response order.
                            mLiveRacesAdapter.update(Lists.asList(
                                    new NavDrawerItem(
                                            getString(R.string.menu_current_live_races),
                                            0,
                                            null
                                    ),
                                    liveRaces.toArray(new NavDrawerItem[liveRaces.size()])
                            ));
                        }
                    } else {
                        Log.e(TAG, "updateNextLiveRaces() response is not valid");
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // A failed request only logs the error, and the live-races section keeps its
                    // last content.
                    Log.e(TAG, "failure", retrofitError);
                }
            });
        } catch (RetrofitException e) {
            // Only RetrofitException is caught around the call. Errors passed to the callback are
            // handled in failure above.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer. Other items go to
        // the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Posts the fragment swap to run after OPENING_DURATION and then starts closing the drawer, so
     * the slide animation comes after the drawer has closed. The custom animations apply only to
     * entering and exiting. Both pop animations are 0, and the transaction is not added to the
     * back stack.
     */
    private void openFragment(final Fragment fragment) {
        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Before it commits, the runnable checks that the drawer layout reference is still
                // set.
                if (mDrawerLayout != null) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, 0, 0)
                            .replace(R.id.frame_container, fragment)
                            .commit();
                }
            }
        }, OPENING_DURATION);
        mDrawerLayout.closeDrawer(mDrawerList);
    }


    @Override
    public void setTitle(CharSequence title) {
        // Does not call the superclass, so the new title is only stored. It is shown on the action
        // bar when onDrawerClosed runs next.
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * If the package is installed, its launch intent is started. Otherwise its store listing is
     * opened with the market: scheme, and if no app handles that scheme, the web store page is
     * opened instead.
     */
    View.OnClickListener tv2playOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String playPackageName = "dk.tv2.tv2play";
            boolean isInstalled = isPackageInstalled(playPackageName, getApplicationContext());
            if(isInstalled) {
                Log.d(TAG, "tv2 play is installed");
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(playPackageName);
                startActivity(LaunchIntent);
            } else {
                Log.d(TAG, "tv2 play is not installed - go to google play");
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playPackageName)));
                }catch (android.content.ActivityNotFoundException exception){
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + playPackageName)));
                }
            }
        }
    };

    /**
     * Same flow as the listener above, but for a different package name. It launches the package
     * if installed and otherwise opens its store page in the same two ways.
     */
    View.OnClickListener tv2sportCenterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String playPackageName = "dk.tallazo.sportcenter.tv2";
            boolean isInstalled = isPackageInstalled(playPackageName, getApplicationContext());
            if(isInstalled) {
                Log.d(TAG, "tv2 sportcenter is installed");
                Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(playPackageName);
                startActivity(LaunchIntent);
            } else {
                Log.d(TAG, "tv2 play is not installed - go to google play");
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playPackageName)));
                }catch (android.content.ActivityNotFoundException exception){
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + playPackageName)));
                }
            }
        }
    };

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, so reaching
     * the next line means it is installed.
     */
    private boolean isPackageInstalled(String packagename, Context context) {

        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException nne) {
            installed = false;
        }
        return installed;
    }

    /**
     * Set by the first back press on the root news screen, and set back to false by a runnable
     * posted 4000 ms later.
     */
    boolean quitCaptured = false;
    @Override
    public void onBackPressed() {

        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // A fragment that implements OnBackPressedListener and returns true takes the press, and
        // nothing else happens.
        if (currentFragment instanceof OnBackPressedListener && ((OnBackPressedListener) currentFragment).onBackPressed()) {
            // Fragment handled onBackPressed
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            // Quitting needs two presses, and only on the root NewsFragment with an empty back
            // stack. For example, a press at 0 ms shows the toast and a press at 2000 ms finishes
            // the activity. A second press at 5000 ms comes after the reset and only shows the
            // toast again.
            if (count == 0 && currentFragment instanceof NewsFragment) {
                if (quitCaptured) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(this, R.string.toast_back_to_quit, Toast.LENGTH_SHORT).show();
                    quitCaptured = true;
                    mDrawerLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (quitCaptured) {
                                quitCaptured = false;
                            }
                        }
                    }, 4000);
                }
            } else if (count == 0) {
                // With an empty back stack on any other screen, including an empty frame, back
                // goes to the news list instead of leaving the app.
                openFragment(new NewsFragment());
            } else {
                // Entries on the back stack, such as the one added in onCreate, are popped by the
                // superclass.
                super.onBackPressed();
            }
        }
    }
}
