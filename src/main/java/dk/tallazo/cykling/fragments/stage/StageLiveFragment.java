/*
 * A host fragment that reads a race id and a stage id, optionally overridden by an event bundle,
 * and passes them to its detail and info child fragments through one shared Bundle. The options
 * menu item toggles push notifications for the race by starting the registration or unregistration
 * service. A local broadcast receiver, registered from onCreate to onDestroy, invalidates the menu
 * when registration changes so the icon is recomputed from preferences. An analytics session spans
 * the same lifetime.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.InfoDetailFragment;
import dk.tallazo.cykling.gcm.GcmMpxRegistrationService;
import dk.tallazo.cykling.gcm.GcmMpxUnRegistrationService;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.util.BroadcastNotifier;
import dk.tallazo.cykling.util.PreferenceUtils;

public class StageLiveFragment extends InfoDetailFragment {

  /**
   * A tag for logging.
   */
  private final String LOG_TAG = StageLiveFragment.class.getSimpleName();

  /**
   * These keys must match StageInfoFragment's keys, because the child fragments read the ids with
   * them.
   */
  private static final String KEY_RACE_ID = "KEY_RACE_ID";
  private static final String KEY_STAGE_ID = "KEY_STAGE_ID";

  private int mRaceId = 0;
  private int mStageId = 0;

  private Bundle mArgsForChild;
  private PreferenceUtils pref;

  public static StageLiveFragment newInstance(int raceId, int stageId) {
    StageLiveFragment f = new StageLiveFragment();
    f.setArguments(createBundle(raceId, stageId));
    return f;
  }

  public static Bundle createBundle(int raceId, int stageId) {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_RACE_ID, raceId);
    bundle.putInt(KEY_STAGE_ID, stageId);
    return bundle;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    pref = new PreferenceUtils(getActivity());

    // Arguments are required here, since a fragment created without them throws
    // NullPointerException.
    mRaceId = getArguments().getInt(KEY_RACE_ID);
    mStageId = getArguments().getInt(KEY_STAGE_ID);

    // When an event bundle is present, its competition and phase ids replace the plain arguments.
    Bundle extras = getArguments().getBundle("EXTRA_EVENT_BUNDLE");
    if (extras != null) {
      mRaceId = BundleBuilder.getCompetitionId(extras);
      mStageId = BundleBuilder.getPhaseId(extras);
    }

    // The same Bundle instance is handed to both child fragments.
    mArgsForChild = new Bundle();
    mArgsForChild.putInt(KEY_RACE_ID, mRaceId);
    mArgsForChild.putInt(KEY_STAGE_ID, mStageId);

    // Get notifications for gcm registration events
    final IntentFilter statusIntentFilter = new IntentFilter(BroadcastNotifier.ACTION_GCM_MPX_NOTIFICATION_UPDATED);
    statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mpxNotificationsUpdated = new MpxNotificationsUpdated(),
        statusIntentFilter);

    FlurryAgent.setReportLocation(false);
    FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_apiKey));
    FlurryAgent.onPageView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    FlurryAgent.onEndSession(this.getActivity());
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mpxNotificationsUpdated);
  }

  @Override
  public Fragment createDetailFragment() {
    StageDetailFragment f = new StageDetailFragment();
    f.setArguments(mArgsForChild);
    return f;
  }

  @Override
  public Fragment createInfoFragment() {
    Fragment f = new StageInfoFragment();
    f.setArguments(mArgsForChild);
    return f;
  }

  @Override
  public IInfoViewAnimationDelegate getInfoViewAnimationDelegate() {
    // Returns the info child only while it is attached and implements the delegate, and null
    // otherwise.
    Fragment f = getChildFragmentManager().findFragmentById(R.id.info_container);
    if (f != null && f.isAdded() && f instanceof  IInfoViewAnimationDelegate) {
      return (IInfoViewAnimationDelegate) f;
    }
    return null;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (menu == null) return;
    // Race id 0 means no race, so no notification item is shown.
    if (mRaceId == 0) return;
    MenuItem item = menu.findItem(R.id.gcmNotifications);
    // The menu is inflated only when the item is absent, which prevents duplicate items on
    // repeated prepares.
    if (item == null) {
      getActivity().getMenuInflater().inflate(R.menu.sign_gcm, menu);

      item = menu.findItem(R.id.gcmNotifications);
    }

    boolean registered = pref.isGcmMpxNotificationsOn(mRaceId);
    item.setIcon(registered ? R.drawable.ic_alert_detail_on : R.drawable.ic_alert_detail_default);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.gcmNotifications:
        // The choice follows the stored state. The icon changes only later, when the service's
        // broadcast causes the menu to be prepared again.
        if (pref.isGcmMpxNotificationsOn(mRaceId)) {
          getActivity().startService(new Intent(getActivity(), GcmMpxUnRegistrationService.class)
              .putExtra("raceId", mRaceId));
        } else {
          getActivity().startService(new Intent(getActivity(), GcmMpxRegistrationService.class).putExtra("raceId", mRaceId));
        }
        handled = true;
        break;
    }

    return handled ? handled : super.onOptionsItemSelected(item);
  }

  private class MpxNotificationsUpdated extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (intent != null) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {

          // Only intents that carry extras trigger a menu refresh.
          getActivity().supportInvalidateOptionsMenu();

        }
      }
    }
  }
  private MpxNotificationsUpdated mpxNotificationsUpdated;
}
