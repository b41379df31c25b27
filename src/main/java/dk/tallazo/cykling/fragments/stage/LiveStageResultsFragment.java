/*
 * Shows the live standings of a stage as one list: riders bucketed by group id, then the riders
 * who retired today. The loader returns a pair of current positions and abandoned riders.
 * onLoadSucceed groups the first list, sorts the group ids into mSortedGroupIds and builds typed
 * Items, and the inner Adapter binds each Item to a layout chosen by its type. Header rows read
 * the first entry of mSortedGroupIds while binding, so that list must be filled before the adapter
 * is updated. Tapping a rider row opens that rider's profile.
 */
package dk.tallazo.cykling.fragments.stage;

import android.graphics.Bitmap;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.ManyViewTypeAdapter;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.loaders.RaceLiveWithAbandonedLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.util.JerseyType;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStageResultsFragment extends StageResultsFragment<Pair<List<LiveRacePosition>, List<LiveRacePosition>>> {

    public static final String TAG = LiveStageResultsFragment.class.getSimpleName();

    /**
     * This one adapter instance is returned by onCreateAdapter and refilled with new items on each
     * successful load.
     */
    private Adapter mOneAdapter = new Adapter();
    /**
     * Holds the group ids from the last load in ascending order. Index 0 is the group the header
     * rows title as the lead.
     */
    private List<Integer> mSortedGroupIds = new ArrayList<Integer>();
    private ImageDisplayer mImageDisplayer = new ImageDisplayer();

    public static LiveStageResultsFragment newInstance(int competitionId, int stageId) {
        LiveStageResultsFragment fragment = new LiveStageResultsFragment();
        fragment.setArguments(withArgs(competitionId, stageId));
        return fragment;
    }

    /**
     * This is the instance the see-all button opens as a dialog, created with the alternative flag
     * set to true.
     */
    public static LiveStageResultsFragment newInstance(int competitionId, int stageId, boolean alternative) {
        LiveStageResultsFragment fragment = new LiveStageResultsFragment();
        fragment.setArguments(withArgs(competitionId, stageId, alternative));
        return fragment;
    }

    @Override
    protected ListAdapter onCreateAdapter() {
        return mOneAdapter;
    }

    @Override
    protected Loader<Pair<List<LiveRacePosition>, List<LiveRacePosition>>> onCreateLoader() {
        return new RaceLiveWithAbandonedLoader(getActivity(), getRaceId(), getStageId(), getStageId());
    }

    @Override
    protected void onLoadFailed() {
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Item item = mOneAdapter.getItem(position);
        // Header rows hold no rider to open, so only rider rows and retired rows react to taps.
        if (item.getType() != Adapter.TYPE_HEADER_GROUP && item.getType() != Adapter.TYPE_HEADER_RETIRED) {
            LiveRacePosition rider = item.getData();
            BundleBuilder builder = BundleBuilder.getInstance();
            builder.setRacerId(rider.riderId);
            builder.setTeamId(rider.teamId);
            // If mMDCallbacks is set, the rider and team ids go to it as a bundle. Otherwise the
            // profile opens as a dialog on this fragment's manager.
            if (mMDCallbacks != null) {
                mMDCallbacks.onItemSelected(builder.build());
            } else {
                RiderProfileFragment.createInstance(rider.riderId, rider.teamId)
                        .show(getFragmentManager(), RiderProfileFragment.class.getSimpleName());
            }
        }
    }

    @Override
    protected void onLoadSucceed(Pair<List<LiveRacePosition>, List<LiveRacePosition>> result) {
        // The list is cleared first so that group ids from an earlier load don't remain in the
        // header lookup.
        mSortedGroupIds.clear();
        List<LiveRacePosition> riders = result.first;
        List<LiveRacePosition> abandoned = result.second;
        // A HashMap keeps no order, which is why the ids are sorted below. Example: riders in
        // groups 3, -1, 0 and 3 give keys {-1, 0, 3}, which sort to [-1, 0, 3], with two riders in
        // group 3.
        Map<Integer, List<LiveRacePosition>> groups = new HashMap<Integer, List<LiveRacePosition>>();
        for (LiveRacePosition rider : riders) {
            List<LiveRacePosition> group = groups.get(rider.group);
            if (group == null) {
                group = new ArrayList<LiveRacePosition>();
                groups.put(rider.group, group);
            }
            group.add(rider);
        }

        // order groups
        mSortedGroupIds.addAll(groups.keySet());
        Collections.sort(mSortedGroupIds);

        List<Item> items = new ArrayList<Item>();

        // live riders
        Button viewAllButton = getSeeAllButton();
        // With no live riders, no group rows are added and the see-all button's visibility is left
        // as it was.
        if (!riders.isEmpty()) {
            // When a see-all button exists, only the first sorted group is listed and the button
            // opens the full list. Without a button, every group is listed in ascending id order.
            if (viewAllButton != null) {
                fillWithGroup(items, groups.get(mSortedGroupIds.get(0)));
                viewAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog tag joins the race id and stage id. For example, race 12 and
                        // stage 3 give TAG followed by "12-3".
                        LiveStageResultsFragment.newInstance(getRaceId(), getStageId(), true).show(
                                getFragmentManager(), TAG + getRaceId() + "-" + getStageId());
                    }
                });
                viewAllButton.setVisibility(View.VISIBLE);
            } else {
                for (int groupId : mSortedGroupIds) {
                    fillWithGroup(items, groups.get(groupId));
                }
            }
        }

        // abandoned riders
        if (!abandoned.isEmpty()) {
            List<Item> todayAbandoned = new ArrayList<Item>();
            for (LiveRacePosition rider : abandoned) {
                // A rider is shown only if they have both a result suffix and a timestamp, and
                // that timestamp falls on the device's current day. A timestamp that fails to
                // parse is logged and that rider is skipped.
                if (rider.resultSuffix != null && rider.timeStamp != null) {
                    try {
	                    Date retirementDate = LiveRacePosition.TIMESTAMP_FORMAT.parse(rider.timeStamp);
	                    if (DateUtils.isToday(retirementDate.getTime())) {
	                        todayAbandoned.add(new Item(Adapter.TYPE_RETIRED, rider));
	                    }
                    } catch (ParseException e) {
                    	Log.e(TAG, "Error: ", e);
                    }
                }
            }
            // The retired header is added only when at least one rider qualifies, so an empty
            // retired section never appears.
            if (!todayAbandoned.isEmpty()) {
                items.add(new Item(Adapter.TYPE_HEADER_RETIRED, null));
                items.addAll(todayAbandoned);
            }
        }

        mOneAdapter.update(items);
    }

    /**
     * Appends one header row and then one row per rider, in the order the loader returned them.
     * The header carries the group's first rider, so it can read the group id, deficit and race
     * time. An empty group gets a blank position for its header.
     */
    private void fillWithGroup(List<Item> items, List<LiveRacePosition> group) {
        LiveRacePosition groupItem;
        if (group.isEmpty()) {
            groupItem = new LiveRacePosition();
        } else {
            groupItem = group.get(0);
        }
        items.add(new Item(Adapter.TYPE_HEADER_GROUP, groupItem));
        for (LiveRacePosition rider : group) {
            items.add(new Item(Adapter.TYPE_RIDER, rider));
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.live_standing);
    }

    /**
     * Turns Items into rows of four kinds. TYPE_RIDER and TYPE_RETIRED share one layout, and the
     * two header types each have their own layout.
     */
    private class Adapter extends ManyViewTypeAdapter<LiveRacePosition, Holder, Item> {

        static final int TYPE_HEADER_GROUP = 0;
        static final int TYPE_HEADER_RETIRED = 1;
        static final int TYPE_RIDER = 2;
        static final int TYPE_RETIRED = 3;

        public Adapter() {
            // The value 4 is the count of the TYPE_ constants, which run from 0 to 3.
            super(4);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup parent, int type) {
            View view;
            switch (type) {
                case TYPE_HEADER_GROUP:
                    view = inflater.inflate(R.layout.view_item_live_race_results_header, parent, false);
                    break;
                case TYPE_HEADER_RETIRED:
                    view = inflater.inflate(R.layout.retired_rider_list_separator, parent, false);
                    break;
                case TYPE_RIDER:
                    view = inflater.inflate(R.layout.view_item_live_race_results, parent, false);
                    break;
                case TYPE_RETIRED:
                    view = inflater.inflate(R.layout.view_item_live_race_results, parent, false);
                    break;
                default:
                    throw new IllegalStateException("Unknown type: " + type);
            }
            return view;
        }

        @Override
        protected Holder onCreateHolder(int type, View view) {
            // Every id is looked up, whatever the type. When a layout lacks an id, that field
            // stays null, which is why each update method checks its fields before use.
            Holder holder = new Holder(type);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.position = (TextView) view.findViewById(R.id.position);
            holder.photo = (ImageView) view.findViewById(R.id.photo);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.result = (TextView) view.findViewById(R.id.result);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.jersey = (ImageView) view.findViewById(R.id.jersey);

            return holder;
        }

        @Override
        protected void onUpdateHolder(Holder holder, LiveRacePosition item) {
            switch (holder.getType()) {
                case TYPE_HEADER_GROUP:
                    updateHeaderGroup(holder, item);
                    break;
                case TYPE_HEADER_RETIRED:
                    updateHeaderRetired(holder, item);
                    break;
                case TYPE_RIDER:
                    updateRider(holder, item);
                    break;
                case TYPE_RETIRED:
                    updateRetired(holder, item);
                    break;
                default:
                    break;
            }
        }

        private void updateHeaderRetired(Holder holder, LiveRacePosition item) {
            if (holder.text != null) {
                holder.text.setText(getString(R.string.label_riders_retired_today));
            }
        }

        /**
         * A retired row differs from a rider row only in the out label set in the result field;
         * everything else comes from updateRider.
         */
        private void updateRetired(Holder holder, LiveRacePosition item) {
            if (holder.result != null) {
                holder.result.setText(getString(R.string.label_out));
            }
            updateRider(holder, item);
        }

        /**
         * The first sorted group is titled Lead even when its id is 0 or positive. Other groups
         * are titled Attack below 0, Peloton at 0 and Trailing above 0. Example: ids [-1, 0, 2]
         * give Lead, Peloton, Trailing, while ids [0, 2] give Lead, Trailing.
         */
        private void updateHeaderGroup(Holder holder, LiveRacePosition item) {
            int firstGroupId = 0; // (peloton)
            if (mSortedGroupIds.size() > 0) {
                firstGroupId = mSortedGroupIds.get(0);
            }

            int groupId = item.group;
            String title = "";

            if (groupId == firstGroupId) {
                title = getString(R.string.lbl_LRR_ListHeader_Lead);
            } else if (groupId < 0) {
                title = getString(R.string.lbl_LRR_ListHeader_Attack);
            } else if (groupId == 0) { // (peloton)
                title = getString(R.string.lbl_LRR_ListHeader_Peleton);
            } else if (groupId > 0) {
                title = getString(R.string.lbl_LRR_ListHeader_Trailing);
            }

            String time = "";
            // A non-zero deficit is in milliseconds and is split into minutes and seconds, so
            // 95000 gives 1 and 35. Failing that, only the lead group shows its elapsed race time
            // from whole minutes, so 135 gives 2 and 15. Any other group without a deficit shows
            // an empty time.
            if (item != null && item.deficit != 0) {
                int minutes = item.deficit / (1000 * 60);
                int seconds = item.deficit % (1000 * 60) / 1000;
                time = String.format(getString(R.string.min_sec_format), minutes, seconds);
            } else if (item != null && groupId == firstGroupId) {
                int hours = item.currentRaceTimeMin / 60;
                int minutes = item.currentRaceTimeMin % 60;
                time = String.format(getString(R.string.hour_min_format), hours, minutes);
            }

            if (holder.title != null) {
                holder.title.setText(title);
            }
            if (holder.time != null) {
                holder.time.setText(time);
            }
        }

        private void updateRider(Holder holder, LiveRacePosition item) {
            if (holder.title != null) {
                holder.title.setText(item == null ? "" : item.riderName);
            }
            if (holder.description != null) {
                holder.description.setText(item == null ? "" : item.country);
            }
            if (holder.position != null) {
                holder.position.setText(item == null ? "" : item.shirtNumber);
            }
            if (holder.photo != null) {
                // The rider id is formatted into the url_rider_photo pattern to build the photo
                // address.
                String url = String.format(getString(R.string.url_rider_photo), item.riderId);
                // The photo is rounded to the rounded_image_diameter dimension and decoded as
                // RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888. It is
                // cached both in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                        new MyRoundedBitmapDisplayer(getResources().getDimensionPixelSize(
                                R.dimen.rounded_image_diameter))).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(
                        true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(url, holder.photo, options);
            }
            if (holder.jersey != null) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.jearsy)) {
                        JerseyType type;
                        // "Yellow" maps to LEAD and "Green" to SPRINT. Any other non-empty value
                        // maps to MOUNTAIN.
                        if ("Yellow".equals(item.jearsy)) {
                            type = JerseyType.LEAD;
                        } else if ("Green".equals(item.jearsy)) {
                            type = JerseyType.SPRINT;
                        } else {
                            type = JerseyType.MOUNTAIN;
                        }
                        // load jersey image
                        String url = String.format(getActivity().getString(R.string.url_race_jersey), getRaceId(),
                                type.getName());
                        // Loaded through ImageDisplayer, which ties the request to this view.
                        mImageDisplayer.display(url, holder.jersey);
                    } else {
                        // A rider without a jersey gets an empty image, so the view doesn't keep a
                        // jersey set for an earlier rider.
                        holder.jersey.setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Pairs a row type with its rider position. Retired-header items carry null, and group-header
     * items carry the group's first rider.
     */
    private static class Item implements ManyViewTypeAdapter.TypedItem<LiveRacePosition> {

        private final int mType;
        private final LiveRacePosition mData;

        Item(int type, LiveRacePosition data) {
            mType = type;
            mData = data;
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public LiveRacePosition getData() {
            return mData;
        }

    }

    /**
     * Keeps the type it was created for, so that onUpdateHolder can route to the matching update
     * method.
     */
    private static class Holder implements ManyViewTypeAdapter.TypedHolder {
        TextView title;
        TextView description;
        TextView position;
        TextView time;
        TextView result;
        ImageView photo;
        TextView text;
        ImageView jersey;

        private final int mType;

        Holder(int type) {
            mType = type;
        }

        @Override
        public int getType() {
            return mType;
        }
    }

    /**
     * Shows each image on the view that asked for it; the image loader tracks the views.
     */
    private static class ImageDisplayer {

        /**
         * These options are shared by every jersey request. They decode as RGB_565 and cache in
         * memory and on disk, like the rider photo, but without rounding.
         */
        private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

        public void display(String url, ImageView imageView) {
            // The loader keeps one request per view, so rows sharing a URL each get the image and
            // a recycled row drops the request of the rider it showed before.
            ImageLoader.getInstance().displayImage(url, imageView, mOptions);
        }

    }
}
