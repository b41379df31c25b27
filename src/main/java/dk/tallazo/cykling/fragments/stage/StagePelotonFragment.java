/*
 * Shows a live stage as a vertical stack of rows, one per rider group or per rider, and reloads
 * them on every timer tick. The arguments carry the race id, stage id and live type.
 * onActivityCreated uses the type to pick one of two callback classes and restarts a loader under
 * the id from getLoaderId. While the fragment is resumed, the tick receiver forces that same
 * loader to load again. Each onLoadFinished fills mPelotonContainer with rows, and tapping any row
 * opens LiveStageResultsFragment as a dialog for the same race and stage.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.loaders.RaceLiveLoader;
import dk.tallazo.cykling.loaders.RaceTrialLiveLoader;
import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.model.RaceResultItem;
import dk.tallazo.cykling.services.TimerService;
import dk.tallazo.cykling.util.JerseyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StagePelotonFragment extends Fragment {
    /**
     * The id is what goes into the arguments Bundle; getId and byId must stay inverse of each
     * other, so a new constant needs a matching case in byId.
     */
    public enum LiveType {
        REGULAR(0), TRIAL(1);

        private final int id;

        LiveType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Maps a stored id back to its constant, so 0 gives REGULAR and 1 gives TRIAL. Any other
         * id throws IllegalStateException. Bundle.getInt returns 0 for a missing key, so an absent
         * EXTRA_LIVE_TYPE reads as REGULAR.
         */
        public static LiveType byId(int id) {
            LiveType type;
            switch (id) {
                case 0:
                    type = REGULAR;
                    break;
                case 1:
                    type = TRIAL;
                    break;
                default:
                    throw new IllegalStateException("No type found by id: " + id);
            }
            return type;
        }
    }

    public static final String TAG = StagePelotonFragment.class.getSimpleName();

    private static final String EXTRA_RACE_ID = TAG + ".EXTRA_RACE_ID";
    private static final String EXTRA_STAGE_ID = TAG + ".EXTRA_STAGE_ID";
    private static final String EXTRA_LIVE_TYPE = TAG + ".EXTRA_LIVE_TYPE";

    private int mRaceId;
    private int mStageId;
    private LiveType mType;

    private ViewGroup mPelotonContainer;

    public static StagePelotonFragment newInstance(int raceId, int stageId, LiveType type) {
        StagePelotonFragment f = new StagePelotonFragment();
        f.setArguments(withArgs(raceId, stageId, type));
        return f;
    }

    /**
     * type must be non-null because its id is what gets stored; onCreate reads the three keys
     * back.
     */
    public static Bundle withArgs(int raceId, int stageId, LiveType type) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_RACE_ID, raceId);
        args.putInt(EXTRA_STAGE_ID, stageId);
        args.putInt(EXTRA_LIVE_TYPE, type.getId());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance or withArgs, because onActivityCreated
        // switches on mType and getLoaderId reads it.
        if (getArguments() != null) {
            mRaceId = getArguments().getInt(EXTRA_RACE_ID);
            mStageId = getArguments().getInt(EXTRA_STAGE_ID);
            mType = LiveType.byId(getArguments().getInt(EXTRA_LIVE_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_peloton_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both callback classes clear and refill this container, so it holds only the rows of the
        // latest load.
        mPelotonContainer = (ViewGroup) view.findViewById(R.id.peloton_groups);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed, paired with the unregister in onPause, so
        // ticks that arrive in the background do not reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimerUpdateReceiver, new IntentFilter(TimerService.ACTION_TICK));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimerUpdateReceiver);
        super.onPause();
    }

    /**
     * onResume runs after onActivityCreated has restarted the loader, so getLoader finds it under
     * the same id. The forced load reaches onLoadFinished of whichever callbacks were passed
     * there.
     */
    private final BroadcastReceiver mTimerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getLoaderManager().getLoader(getLoaderId()).forceLoad();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The raw LoaderCallbacks type lets one variable hold either callbacks class, since the
        // two load different list element types.
        LoaderManager.LoaderCallbacks callbacks = null;
        switch (mType) {
            case REGULAR:
                callbacks = new LiveCallbacks();
                break;
            case TRIAL:
                callbacks = new TrialLiveCallbacks();
                break;
        }

        // restartLoader drops any existing loader under this id and creates one through the chosen
        // callbacks. Each activity creation therefore starts a fresh load tied to the current
        // mType.
        getLoaderManager().restartLoader(getLoaderId(), null, callbacks);
    }

    /**
     * Adds race, stage and type ids to a fixed base. For example, race 5, stage 3 and TRIAL give
     * base + 9. The inputs never change after onCreate, so the receiver finds the same loader that
     * onActivityCreated made.
     */
    private int getLoaderId() {
        return 2130903149 + mRaceId + mStageId + mType.getId();
    }

    /**
     * Used for LiveType.TRIAL: it loads RaceResultItem entries and shows each one as its own row,
     * with no grouping and no jersey icons.
     */
    private class TrialLiveCallbacks implements LoaderManager.LoaderCallbacks<List<RaceResultItem>> {

        @Override
        public Loader<List<RaceResultItem>> onCreateLoader(int id, Bundle args) {
            return new RaceTrialLiveLoader(getActivity(), mRaceId, mStageId);
        }

        @Override
        public void onLoadFinished(Loader<List<RaceResultItem>> loader, List<RaceResultItem> positions) {
            // Clearing first means a reload replaces rows instead of appending to the previous
            // set.
            mPelotonContainer.removeAllViews();

            // Show the riders in reverse order
            Collections.reverse(positions);

            for (RaceResultItem r : positions) {
                // The row is inflated with no parent and attached afterwards by addView, so the
                // root's layout parameters come from the container, not the XML.
                ViewGroup groupView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_peloton_group, null);
                ImageView groupImage = (ImageView) groupView.findViewById(R.id.group_image);
                TextView groupName = (TextView) groupView.findViewById(R.id.group_name);
                TextView groupTime = (TextView) groupView.findViewById(R.id.group_time);
                // Every trial row uses the single-rider icon. The name and result text are copied
                // from the item as they are.
                groupImage.setImageResource(R.drawable.ic_single_rider);
                groupName.setText(r.riderName);
                groupTime.setText(r.result);
                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog tag joins race and stage, for example TAG + "5-3" for race 5
                        // and stage 3.
                        LiveStageResultsFragment.newInstance(mRaceId, mStageId, true).show(getFragmentManager(), LiveStageResultsFragment.TAG + mRaceId + "-" + mStageId);
                    }
                });

                mPelotonContainer.addView(groupView);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<RaceResultItem>> loader) {

        }
    }

    /**
     * Used for LiveType.REGULAR: it loads LiveRacePosition entries, buckets them by group number
     * and draws one row per group.
     */
    private class LiveCallbacks implements LoaderManager.LoaderCallbacks<List<LiveRacePosition>> {

        @Override
        public Loader<List<LiveRacePosition>> onCreateLoader(int id, Bundle args) {
            return new RaceLiveLoader(getActivity(), mRaceId, mStageId);
        }

        @Override
        public void onLoadFinished(Loader<List<LiveRacePosition>> loader, List<LiveRacePosition> positions) {

            // An empty result returns before removeAllViews, so the rows from the previous load
            // stay on screen.
            if (positions.size() == 0) {
                return;
            }

            // Group the positions by their group number
            Map<Integer, List<LiveRacePosition>> positionsMap = new HashMap<>();
            // Riders are added to each bucket in loader order, so get(0) later is the first
            // position the loader gave for that group.
            for (LiveRacePosition p : positions) {
                List<LiveRacePosition> posList = positionsMap.get(p.group);
                if (posList == null) {
                    posList = new ArrayList<>();
                    positionsMap.put(p.group, posList);
                }
                posList.add(p);
            }

            // Sorting the keys makes the row order independent of HashMap iteration order.
            final List<Integer> groups = new ArrayList<>();
            groups.addAll(positionsMap.keySet());
            Collections.sort(groups);

            // Highest group number first
            List<Integer> descendingGroups = new ArrayList<>(groups);
            // For example, groups {2, 0, 1} sort to [0, 1, 2] and reverse to [2, 1, 0], so group 0
            // becomes the last row.
            Collections.reverse(descendingGroups);

            // The old rows are removed only once there is non-empty data to replace them.
            mPelotonContainer.removeAllViews();

            for (final Integer groupId : descendingGroups) {
                ViewGroup groupView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_peloton_group, null);
                ImageView groupImage = (ImageView) groupView.findViewById(R.id.group_image);
                TextView groupName = (TextView) groupView.findViewById(R.id.group_name);
                TextView groupTime = (TextView) groupView.findViewById(R.id.group_time);

                // The group's first rider supplies the name, deficit and race time for the whole
                // row.
                final LiveRacePosition pos = positionsMap.get(groupId).get(0);
                final int groupSize = positionsMap.get(groupId).size();
                // A one-rider group shows that rider's name. A larger group shows the peloton
                // label if its number is 0, and otherwise the retired_format text filled with the
                // group size.
                if (groupSize == 1) {
                    groupImage.setImageResource(R.drawable.ic_single_rider);
                    groupName.setText(pos.riderName);
                } else {
                    groupImage.setImageResource(R.drawable.ic_peleton);
                    // Is group zero?
                    if (groupId == 0) {
                        groupName.setText(R.string.peloton);
                    } else {
                        groupName.setText(String.format(getString(R.string.retired_format), groupSize));
                    }
                }

                // deficit is in milliseconds. For example, 125000 gives 125000 / 60000 = 2 min and
                // (125000 % 60000) / 1000 = 5 s.
                if (pos.deficit != 0) {
                    int min = pos.deficit / 60000;
                    int sec = (pos.deficit % 60000) / 1000;
                    groupTime.setText(String.format(getString(R.string.min_sec_format), min, sec));
                } else {
                    // Only the last group shows the race time
                    if (descendingGroups.indexOf(groupId) == descendingGroups.size() - 1) {
                        // The race time is in minutes. For example, 135 gives 135 / 60 = 2 h and
                        // 135 % 60 = 15 min. The last entry of descendingGroups is the lowest group number.
                        int hr = pos.currentRaceTimeMin / 60;
                        int min = pos.currentRaceTimeMin % 60;
                        groupTime.setText(String.format(getString(R.string.hour_min_format), hr, min));
                    } else {
                        // A zero-deficit group that is not last in descendingGroups shows a blank
                        // time.
                        groupTime.setText("");
                    }
                }

                // Each flag scans the whole positions list for a rider in this group whose jearsy
                // string equals the name exactly; riders with a null jearsy are skipped. The three
                // scans run once per group.
                boolean isGreen = FluentIterable.from(positions).anyMatch(new Predicate<LiveRacePosition>() {
                    @Override
                    public boolean apply(LiveRacePosition input) {
                        return ((input.jearsy != null) && (input.group == groupId && input.jearsy.equals("Green")));
                    }
                });

                boolean isYellow = FluentIterable.from(positions).anyMatch(new Predicate<LiveRacePosition>() {
                    @Override
                    public boolean apply(LiveRacePosition input) {
                        return ((input.jearsy != null) && (input.group == groupId && input.jearsy.equals("Yellow")));
                    }
                });

                boolean isMount = FluentIterable.from(positions).anyMatch(new Predicate<LiveRacePosition>() {
                    @Override
                    public boolean apply(LiveRacePosition input) {
                        return ((input.jearsy != null) && (input.group == groupId && input.jearsy.equals("Mount")));
                    }
                });

                // Icons are loaded only for jerseys found in the group; otherwise those ImageViews
                // keep what the layout gives them.
                if (isYellow) {
                    loadJersey((ImageView) groupView.findViewById(R.id.ts_yellow), JerseyType.LEAD, R.drawable.icon_shirt_classification_yellow);
                }

                if (isGreen) {
                    loadJersey((ImageView) groupView.findViewById(R.id.ts_green), JerseyType.SPRINT, R.drawable.icon_shirt_classification_green);
                }

                if (isMount) {
                    loadJersey((ImageView) groupView.findViewById(R.id.ts_mount), JerseyType.MOUNTAIN, R.drawable.icon_shirt_classification_mountain);
                }

                // This is the same dialog and tag as a trial row, so any row opens the stage's
                // live results.
                groupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LiveStageResultsFragment.newInstance(mRaceId, mStageId, true).show(getFragmentManager(), LiveStageResultsFragment.TAG + mRaceId + "-" + mStageId);
                    }
                });

                mPelotonContainer.addView(groupView);
            }
        }

        /**
         * Fills url_race_jersey with the race id and the jersey type's name, then loads the image
         * asynchronously into view. The image is cached in memory and on disk and decoded as
         * RGB_565 (2 bytes per pixel, no alpha), and failResourceId is shown if the load fails.
         */
        private void loadJersey(ImageView view, JerseyType type, int failResourceId) {
            String urlPattern = getActivity().getString(R.string.url_race_jersey);
            DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(failResourceId).build();
            String url = String.format(urlPattern, mRaceId, type.getName());
            ImageLoader.getInstance().displayImage(url, view, options);
        }

        /**
         * Nothing is released here, so the last rows stay in the container.
         */
        @Override
        public void onLoaderReset(Loader<List<LiveRacePosition>> loader) {

        }
    }
}
