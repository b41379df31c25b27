/*
 * Shows one stage of a race, loaded from the database by the competition and phase ids carried in
 * the launch intent. A right-hand drawer switches the main content between the current stage,
 * overall standings, starting list and stage list, and lists commentator rows after those four.
 * onCreate loads the race and stage, builds the drawer and opens the saved or first item; openItem
 * chooses a fragment through getFragmentByPosition and swaps it in after a short delay. When the
 * layout has a second container, a status fragment fills the first one. A local broadcast receiver
 * redraws the alert menu icon, and a timer service runs only while the activity is resumed.
 */
package dk.tallazo.cykling.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Lists;

import dk.tallazo.cykling.MediaPlayerWrapper;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.CompositeAdapter;
import dk.tallazo.cykling.adapter.StageCommentatorsAdapter;
import dk.tallazo.cykling.adapter.UpdatableListAdapter;
import dk.tallazo.cykling.fragments.LiveRaceMarginedFragment;
import dk.tallazo.cykling.fragments.RaceInfoFragment;
import dk.tallazo.cykling.fragments.RaceStandingsFragment;
import dk.tallazo.cykling.fragments.RacesFragment;
import dk.tallazo.cykling.fragments.newraces.NewStageFragment;
import dk.tallazo.cykling.fragments.newraces.StageStatusFragment;
import dk.tallazo.cykling.fragments.stage.AfterLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.AfterTrialLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.LiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.LiveStageStagesFragment;
import dk.tallazo.cykling.fragments.stage.PreLiveStageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.PreLiveStageResultsFragment;
import dk.tallazo.cykling.fragments.stage.StageDetailListFragment;
import dk.tallazo.cykling.fragments.stage.TrialLiveStageDetailsListFragment;
import dk.tallazo.cykling.gcm.GcmMpxRegistrationService;
import dk.tallazo.cykling.gcm.GcmMpxUnRegistrationService;
import dk.tallazo.cykling.mdflow.MDFlowContainerFragment;
import dk.tallazo.cykling.model.DBHandler;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.model.Stage;
import dk.tallazo.cykling.services.TimerService;
import dk.tallazo.cykling.util.BroadcastNotifier;
import dk.tallazo.cykling.util.AnalyticLogEvents;
import dk.tallazo.cykling.util.PreferenceUtils;
import dk.tallazo.cykling.util.ResourceConstants;

public class StageActivity extends AnalyticActivity {
    public static final String TAG = StageActivity.class.getSimpleName();
    /**
     * The extra keys and fragment tags all carry the class name as a prefix.
     */
    private static final String EXTRA_COMPETITION_ID = TAG + ".EXTRA_COMPETITION_ID";
    private static final String EXTRA_PHASE_ID = TAG + ".EXTRA_PHASE_ID";
    private static final String EXTRA_LAST_ITEM = TAG + ".EXTRA_LAST_ITEM";
    /**
     * These tags let openItem find the fragments it placed in R.id.first and R.id.second.
     */
    private static final String FIRST_FRAGMENT_TAG = TAG + ".FIRST_FRAGMENT_TAG";
    private static final String SECOND_FRAGMENT_TAG = TAG + ".SECOND_FRAGMENT_TAG";

    private StageCommentatorsAdapter mCommentatorsListAdapter;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private boolean mIsTwoPane;
    /**
     * The drawer position opened last. It is saved in onSaveInstanceState and restored in
     * onCreate; positions 0 to 3 map to the four main items.
     */
    private int mLastItem;
    /**
     * Set only in onCreateOptionsMenu; the drawer callbacks and the categories button use it to
     * swap the menu icon.
     */
    private IconSwitcher mIconSwitcher;
    private Race mRace;
    private Stage mStage;

    public static void start(Context context, Stage stage) {
        context.startActivity(newIntent(context, stage));
    }

    /**
     * Only the two ids go into the intent; the activity reloads the race and the stage from the
     * database itself.
     */
    public static Intent newIntent(Context context, Stage stage) {
        Intent intent = new Intent(context, StageActivity.class);
        intent.putExtra(EXTRA_COMPETITION_ID, stage.getCompetitionID());
        intent.putExtra(EXTRA_PHASE_ID, stage.getPhaseID());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticLogEvents.getInstance().logEvent("Show Calender STAGE DETAILS");
        setRequestedOrientation(getResources().getInteger(R.integer.activity_orientation));
        setContentView(R.layout.activity_live);
        final Intent intent = getIntent();
        // Without both ids nothing can be loaded, so the activity finishes before any view is set
        // up.
        if (!intent.hasExtra(EXTRA_COMPETITION_ID) || !intent.hasExtra(EXTRA_PHASE_ID)) {
            finish();
            return;
        }
        // A fresh start opens item 0, the current stage; after recreation the last opened item is
        // shown again.
        mLastItem = savedInstanceState == null ? 0 : savedInstanceState.getInt(EXTRA_LAST_ITEM);
        // The default of 0 is never used, because both extras were checked above.
        final int competitionId = intent.getIntExtra(EXTRA_COMPETITION_ID, 0);
        final int phaseId = intent.getIntExtra(EXTRA_PHASE_ID, 0);

        loadDataFromDb(competitionId, phaseId);

        // Everything below dereferences mStage, so a race or stage missing from the database ends
        // the activity here.
        if(checkForFinish()) return;

        // Two-pane mode is detected only by whether the inflated layout contains an R.id.second
        // container.
        mIsTwoPane = findViewById(R.id.second) != null;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mStage.getCompetitionName() + ": " + mStage.getPhase());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Keeps the categories icon in step with the drawer when it is opened or closed by swiping
        // rather than by the menu button.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                mIconSwitcher.on();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mIconSwitcher.off();
            }
        });
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        // The order of these strings must match positions 0 to 3 in getFragmentByPosition.
        final String[] items = new String[]{
                getString(R.string.current_stage_caps),
                getString(R.string.calendar_overall_standings),
                getString(R.string.calendar_starting_list),
                getString(R.string.calendar_stages_list_title)
        };

        mCommentatorsListAdapter = new StageCommentatorsAdapter(this);
        final MediaPlayerWrapper mp = MediaPlayerWrapper.getInstance();
        // For example, a finished stage while audio is playing gives isButtonEnable true and
        // hideAfterSwitch true; a live stage gives true and false; a finished stage with nothing
        // playing disables the button.
        final boolean isButtonEnable = mStage.isLive() || mp.isPlaying();
        final boolean hideAfterSwitch = !mStage.isLive() && mp.isPlaying();
        mCommentatorsListAdapter.setEnabled(isButtonEnable);
        mCommentatorsListAdapter.hideAfterSwitch(hideAfterSwitch);

        // The four main items are added before the commentator rows.
        final CompositeAdapter compositeAdapter = new CompositeAdapter();
        final UpdatableListAdapter<String> mainItems = new UpdatableListAdapter<String>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated anew; convertView is not reused.
                final TextView textView =
                        (TextView) getLayoutInflater().inflate(R.layout.drawer_stage_list_item, parent, false);
                textView.setText(getItem(position));
                return textView;
            }
        };
        mainItems.update(Lists.newArrayList(items));
        compositeAdapter.addListAdapter(mainItems);
        compositeAdapter.addListAdapter(mCommentatorsListAdapter);
        mDrawerList.setAdapter(compositeAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Remembering the position lets a recreated activity reopen the same item.
                mLastItem = position;
                openItem(position);
            }
        });
        pref = new PreferenceUtils(this);
        // Registered here and unregistered in onDestroy; the receiver reacts when the alert
        // registration services report a change.
        IntentFilter statusIntentFilter = new IntentFilter(BroadcastNotifier.ACTION_GCM_MPX_NOTIFICATION_UPDATED);
        statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(mpxNotificationsUpdated, statusIntentFilter);

        // Runs last, once the drawer, its adapter and the two-pane flag are ready.
        openItem(mLastItem);
    }

    /**
     * The database is opened and closed around the two lookups; either result may be null, which
     * checkForFinish handles.
     */
    private void loadDataFromDb(int competitionId, int phaseId) {
        DBHandler db = new DBHandler(this);
        db.open();
        mRace = db.getRaceByRaceID(competitionId);
        mStage = db.getStageByStageID(phaseId);
        db.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause, at the interval taken from resources.
        TimerService.start(this, getResources().getInteger(R.integer.live_race_update_interval_millis));
    }

    @Override
    protected void onPause() {
        TimerService.stop(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mpxNotificationsUpdated);
        super.onDestroy();
    }

    /**
     * Places content in the containers for a drawer position: in two-pane mode the first pane
     * holds the stage status and the second the chosen item, while in one-pane mode the chosen
     * item goes into the first container.
     */
    private void openItem(int position) {
        final Fragment secondFragment;

        if (mIsTwoPane) {
            final Fragment firstFragment = getSupportFragmentManager().findFragmentByTag(FIRST_FRAGMENT_TAG);
            // The status fragment is replaced only when it is missing or of another class, so
            // switching items does not rebuild it.
            if (firstFragment == null || !firstFragment.getClass().equals(StageStatusFragment.class)) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.first,
                                StageStatusFragment.createInstance(mStage.getCompetitionID(), mStage.getPhaseID()),
                                FIRST_FRAGMENT_TAG)
                        .commit();
            }
        } else {
            //Remove the fragment only if it exist
            Fragment f = getSupportFragmentManager().findFragmentByTag(FIRST_FRAGMENT_TAG);
            // In one pane the current content is removed at once, and the delayed transaction
            // below fills R.id.first again.
            if (f != null)
                getSupportFragmentManager().beginTransaction().remove(f).commit();
        }

        // The fragment is built now, so the delayed runnable only commits it.
        secondFragment = getFragmentByPosition(position);

        // The swap waits one medium animation time, letting the drawer close first.
        // commitAllowingStateLoss is used because the runnable may run after the state has been
        // saved, where a plain commit would throw. Once the activity is destroyed, the swap is
        // dropped; a recreated activity opens the item again.
        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getSupportFragmentManager().isDestroyed()) {
                    return;
                }
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0)
                        .replace(mIsTwoPane ? R.id.second : R.id.first, secondFragment,
                                mIsTwoPane ? SECOND_FRAGMENT_TAG : FIRST_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
            }
        }, ResourceConstants.getInstance().getInteger(android.R.integer.config_mediumAnimTime));

        // Marks the row and starts closing the drawer, both before the delayed swap runs.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Maps a drawer position to a fragment. For example, position 1 gives the overall standings
     * wrapped in LiveRaceMarginedFragment, built from the stage's competition id and the race's
     * phase id.
     */
    private Fragment getFragmentByPosition(final int position) {
        final Fragment fragment;
        switch (position) {
            case 0:
                // Two-pane mode shows the stage detail list chosen by the stage state; one-pane
                // mode shows NewStageFragment.
                fragment = mIsTwoPane
                        ? getSingleStageResultFragment()
                        : NewStageFragment.newInstance(mStage.getCompetitionID(), mStage.getPhaseID());
                break;
            case 1:
                fragment = LiveRaceMarginedFragment.newInstance(RaceStandingsFragment.class, RaceStandingsFragment.createBundle(mStage.getCompetitionID(), mRace.getPhaseID()));
                break;
            case 2:
                fragment = LiveRaceMarginedFragment.newInstance(PreLiveStageResultsFragment.class, PreLiveStageResultsFragment.withArgs(mStage.getCompetitionID(), mRace.getPhaseID(),true));
                break;
            case 3:
                fragment = LiveRaceMarginedFragment.newInstance(LiveStageStagesFragment.class, LiveStageStagesFragment.withArgs(mStage.getCompetitionID()));
                break;
            default:
                // Positions outside 0 to 3 throw.
                throw new IllegalStateException();
        }
        return fragment;
    }

    /**
     * Chooses a detail list by stage state, checked as live, then coming, then finished. Live and
     * finished stages have separate time-trial variants, and a stage in none of these states
     * throws.
     */
    private Fragment getSingleStageResultFragment() {
        final StageDetailListFragment f;

        if (mStage.isLive()) {
            f = mStage.isTimeTrial()
                    ? TrialLiveStageDetailsListFragment.newInstance(mStage.getCompetitionID(), mStage.getPhaseID(), mStage.getPhaseNumber())
                    : LiveStageDetailListFragment.newInstance(mStage.getCompetitionID(), mStage.getPhaseID(), mStage.getPhaseNumber());
        } else if (mStage.isComing()) {
            f = PreLiveStageDetailListFragment.newInstance(mStage.getStartTimeWithTimeZoneOffset(), mStage.getCompetitionID(), mStage.getPhaseID(), mStage.getPhaseNumber());
        } else if (mStage.isFinished()) {
            f = mStage.isTimeTrial()
                    ? AfterTrialLiveStageDetailListFragment.newInstance(mStage.getCompetitionID(), mStage.getPhaseID(), mStage.getPhaseNumber())
                    : AfterLiveStageDetailListFragment.newInstance(mStage.getCompetitionID(), mStage.getPhaseID(), mStage.getPhaseNumber());
        } else {
            throw new IllegalStateException();
        }
        return f;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.live_race, menu);
        // Wraps the categories item so its icon can follow the drawer state.
        mIconSwitcher = new IconSwitcher(menu.findItem(R.id.categories));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true after showing a toast and finishing when the race or the stage could not be
     * loaded; callers return at once.
     */
    private boolean checkForFinish() {
        if(mRace == null || mStage == null) {
            Toast.makeText(this, R.string.toast_open_stage_from_menu_failed, Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        return false;
    }

    private PreferenceUtils pref;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu can still be prepared after a failed load, so the same check guards the mStage
        // use below.
        if(checkForFinish()) return super.onPrepareOptionsMenu(menu);
        // The alert item is shown only for a nonzero competition id.
        if (menu != null && mStage != null && mStage.getCompetitionID() != 0) {
            MenuItem item = menu.findItem(R.id.gcmNotifications);
            // The sign_gcm menu is inflated only if the item is not already there, so repeated
            // prepare calls don't add duplicates.
            if (item == null) {
                getMenuInflater().inflate(R.menu.sign_gcm, menu);
                item = menu.findItem(R.id.gcmNotifications);
            }
            // The icon shows the stored alert setting for this competition and is redrawn whenever
            // the receiver invalidates the menu.
            item.setIcon(pref.isGcmMpxNotificationsOn(mStage.getCompetitionID()) ? R.drawable.ic_alert_detail_on : R.drawable.ic_alert_detail_default);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the drawer position that onCreate restores.
        outState.putInt(EXTRA_LAST_ITEM, mLastItem);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean result;
        switch (item.getItemId()) {
            // Opens MainActivity with the races list for this competition and the race info.
            // FLAG_ACTIVITY_CLEAR_TOP lets an existing MainActivity be reused, and this activity
            // finishes.
            case android.R.id.home:
                // Build the intent to go back to the home activity
                startActivity(MainActivity.newIntentForGCM(this, MDFlowContainerFragment.class, MDFlowContainerFragment.withArgs(
                        MDFlowContainerFragment.newSource(RacesFragment.class, RacesFragment.createBundle(mStage.getCompetitionID(), true)),
                        MDFlowContainerFragment.newSource(RaceInfoFragment.class, new Bundle())))
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                result = true;
                break;
            case R.id.gcmNotifications:
                // Starts the unregistration service when alerts are on and the registration
                // service otherwise, passing the competition id as raceId. This method doesn't
                // change the preference itself; the icon changes after the receiver invalidates
                // the menu.
                if (pref.isGcmMpxNotificationsOn(mStage.getCompetitionID())) {
                    /** LOG **/
                    AnalyticLogEvents.getInstance().logEvent("select race alert OFF");
                    startService(new Intent(this, GcmMpxUnRegistrationService.class).putExtra("raceId", mStage.getCompetitionID()));
                } else {
                    /** LOG **/
                    AnalyticLogEvents.getInstance().logEvent("select race alert ON");
                    startService(new Intent(this, GcmMpxRegistrationService.class).putExtra("raceId", mStage.getCompetitionID()));
                }
                result = true;
                break;
            case R.id.categories:
                // The categories button toggles the right-hand drawer and sets the icon directly,
                // without waiting for the drawer callbacks.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mIconSwitcher.off();
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mIconSwitcher.on();
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                    /** LOG **/
                    AnalyticLogEvents.getInstance().logEvent("Select race menu button");
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Switches one menu item between the highlighted and the default category icon.
     */
    private static class IconSwitcher {
        private final MenuItem mMenuItem;

        private IconSwitcher(MenuItem menuItem) {
            mMenuItem = menuItem;
        }

        private void on() {
            mMenuItem.setIcon(R.drawable.ic_category_on);
        }

        private void off() {
            mMenuItem.setIcon(R.drawable.ic_category_default);
        }
    }

    /**
     * Ignores intents without extras; otherwise it redraws the options menu and shows an on or off
     * toast when an isRegistered flag is present.
     */
    private class MpxNotificationsUpdated extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            final Bundle b = intent.getExtras();
            if (b == null) return;
            supportInvalidateOptionsMenu();
            if (b.containsKey("isRegistered")) {
                Toast.makeText(StageActivity.this, b.getBoolean("isRegistered") ? R.string.toast_stage_alerts_on : R.string.toast_stage_alerts_off, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Built with the activity, so onCreate and onDestroy both refer to the same receiver instance.
     */
    private MpxNotificationsUpdated mpxNotificationsUpdated = new MpxNotificationsUpdated();

}
