/*
 * Shows one race's standings as a list. onCreate builds a Retrofit Api whose Gson parses SportData
 * with SportDataTypeAdapter, and it reads the ids from the arguments. onActivityCreated then
 * starts loader 0, and onLoadFinished turns the loaded rows into typed AdapterItems for the inner
 * Adapter. Rows with no result suffix become regular rows; rows with one become retired rows
 * placed after a title row. When the layout has a See-all button, only the first three regular
 * rows are shown, and the button opens a full copy of this fragment without the button. Row clicks
 * go to MDFlowCallbacks if set, otherwise they open a team or rider profile.
 */
package dk.tallazo.cykling.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.ManyViewTypeAdapter;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.fragments.profile.TeamProfileFragment;
import dk.tallazo.cykling.loaders.RaceStandingsPageLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowCallbacks;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.model.RaceStandingResult;
import dk.tallazo.cykling.model.RaceStandingResult.Response.SportData;
import dk.tallazo.cykling.rest.Api;
import dk.tallazo.cykling.rest.RestErrorHandler;
import dk.tallazo.cykling.standings.models.adapters.SportDataTypeAdapter;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * The fragment is its own loader callback and list click listener, so both loaded results and row
 * taps are handled in this class.
 */
public class RaceStandingsPageFragment extends MDFlowChildFragment implements LoaderManager.LoaderCallbacks<RaceStandingResult>,
        AdapterView.OnItemClickListener {

    private static final String KEY_COMPETITION_ID = "KEY_COMPETITION_ID";
    private static final String KEY_PHASE_ID = "KEY_PHASE_ID";
    private static final String KEY_EVENT_ID = "KEY_EVENT_ID";
    private static final String KEY_WITH_DNF = "KEY_WITH_DNF";
    private static final String KEY_WITH_BUTTON = "KEY_WITH_BUTTON";
    /**
     * Number of regular rows kept in the preview when the See-all button is present; lists of
     * three or fewer regular rows are shown whole.
     */
    private static final int FINISHED_RIDERS_PRELOAD_COUNT = 3;

    /**
     * Packs all five values into the arguments bundle that onCreate reads back. The See-all button
     * builds its full-list copy through this method with withButton set to false.
     */
    public static RaceStandingsPageFragment newInstance(int competitionId,
                                                        int phaseId,
                                                        int eventId,
                                                        int withDnf,
                                                        boolean withButton) {
        final RaceStandingsPageFragment result = new RaceStandingsPageFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_COMPETITION_ID, competitionId);
        bundle.putInt(KEY_PHASE_ID, phaseId);
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_WITH_DNF, withDnf);
        bundle.putBoolean(KEY_WITH_BUTTON, withButton);
        result.setArguments(bundle);
        return result;
    }

    /**
     * These defaults of 0 and false stay in place when the fragment is created without arguments.
     */
    private int competitionId = 0;
    private int phaseId = 0;
    private int eventId = 0;
    private int withDnf = 0;
    private boolean isWithButton = false;

    private Api raceApi;

    private TextView mTimePointsView;
    ListView listView;

    private Adapter mAdapter;
    private Button mSeeAllButton;

    private MDFlowCallbacks mMDFlowCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the type adapter makes every standings row in the response go through
        // SportDataTypeAdapter instead of Gson's default reflective parsing.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RaceStandingResult.Response.SportData.class, new SportDataTypeAdapter())
                .create();
        // Request failures are reported through RestErrorHandler, which is built with the hosting
        // activity.
        RestAdapter mpxAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setConverter(new GsonConverter(gson))
                .setEndpoint("http://api.example/")
                .setErrorHandler(new RestErrorHandler(getActivity()))
                .build();
        // raceApi must exist before onActivityCreated starts the loader, because onCreateLoader
        // passes it to RaceStandingsPageLoader.
        raceApi = mpxAdapter.create(Api.class);
        if (getArguments() != null) {
            competitionId = getArguments().getInt(KEY_COMPETITION_ID);
            phaseId = getArguments().getInt(KEY_PHASE_ID);
            eventId = getArguments().getInt(KEY_EVENT_ID);
            withDnf = getArguments().getInt(KEY_WITH_DNF);
            isWithButton = getArguments().getBoolean(KEY_WITH_BUTTON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen by isWithButton. onLoadFinished then picks preview or full mode by
        // whether btnSeeAll was found in this view, not by the flag itself.
        return inflater.inflate(isWithButton ? R.layout.fragment_live_race_results : R.layout.fragment_race_standings_page,
                container,
                false);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.stage_result);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This stays null when the inflated layout has no btnSeeAll, and that null is what selects
        // the full list in onLoadFinished.
        mSeeAllButton = (Button) view.findViewById(R.id.btnSeeAll);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The empty view stays visible until onLoadFinished puts rows into the adapter, and it
        // remains if the response has none.
        listView.setEmptyView(view.findViewById(R.id.empty_list_view));
        listView.setOnItemClickListener(this);
        // The adapter starts empty and is filled only by onLoadFinished.
        listView.setAdapter(mAdapter = new Adapter(getActivity()));
        mTimePointsView = (TextView) view.findViewById(R.id.time_points);
        // For these two event ids the result column header shows the points label instead of the
        // layout's own text.
        if (eventId == 9999996 || eventId == 9999995) {
            mTimePointsView.setText(R.string.points);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id,
        // so after a configuration change its last result is delivered again instead of being
        // fetched anew.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<RaceStandingResult> onCreateLoader(int id, Bundle args) {
        // Called only when no loader with id 0 exists yet; the loader receives the Api and the ids
        // read in onCreate.
        return new RaceStandingsPageLoader(getActivity(), raceApi, competitionId, phaseId, eventId, withDnf);
    }

    @Override
    public void onLoadFinished(Loader<RaceStandingResult> loader, RaceStandingResult data) {
        // A null result, response or row list leaves the adapter and the button untouched.
        if ((data != null) && data.getResponse() != null && (data.getResponse().getSportData() != null)) {
            List<AdapterItem> finishedRiders = new ArrayList<AdapterItem>();
            List<AdapterItem> retiredRiders = new ArrayList<AdapterItem>();
            // find riders status 'finished' and 'retired'
            for (RaceStandingResult.Response.SportData s : data.getResponse().getSportData()) {
                // A non-null result suffix marks a retired rider. For example, rows A (no suffix),
                // B (suffix) and C (no suffix) give regular [A, C] and retired [B], each in
                // response order.
                if (s.getResultSuffix() == null) {
                    finishedRiders.add(new AdapterItem(Adapter.TYPE_REGULAR, s));
                } else {
                    retiredRiders.add(new AdapterItem(Adapter.TYPE_RETIRED, s));
                }
            }
            // subtract to get finished riders only
            finishedRiders.removeAll(retiredRiders);
            final List<AdapterItem> resultList = new ArrayList<AdapterItem>();
            // Full mode lists the regular rows, then a title row with null data followed by the
            // retired rows; the title is added only when at least one rider retired.
            if (mSeeAllButton == null) {
                resultList.addAll(finishedRiders);
                if (!retiredRiders.isEmpty()) {
                    resultList.add(new AdapterItem(Adapter.TYPE_TITLE, null));
                    resultList.addAll(retiredRiders);
                }
            } else {
                // display three finished riders and FLOW button (See all)
                if (finishedRiders.size() > FINISHED_RIDERS_PRELOAD_COUNT) {
                    // subList keeps the first three regular rows, so a list of ten shows entries 0
                    // to 2. Retired rows are never shown in this mode.
                    finishedRiders = finishedRiders.subList(0, FINISHED_RIDERS_PRELOAD_COUNT);
                }
                resultList.addAll(finishedRiders);
                // The listener is replaced on every load. It reads the id fields when clicked, not
                // when set.
                mSeeAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final RaceStandingsPageFragment fragment = RaceStandingsPageFragment.newInstance(competitionId,
                                                                                                         phaseId,
                                                                                                         eventId,
                                                                                                         withDnf,
                                                                                                         false);
                        // The tag combines competition and phase ids; for example, ids 12 and 3
                        // give RaceStandingsPageFragment12-3.
                        fragment.show(getFragmentManager(), RaceStandingsPageFragment.class.getSimpleName()
                                + competitionId + "-" + phaseId);
                    }
                });
                // The button becomes visible only after data has arrived.
                mSeeAllButton.setVisibility(View.VISIBLE);
            }
            mAdapter.update(resultList);
        }
    }

    /**
     * Nothing is cleared here, so the list keeps its last rows after a reset.
     */
    @Override
    public void onLoaderReset(Loader<RaceStandingResult> loader) {
        // Do nothing
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SportData item = mAdapter.getItem(position).getData();
        // The title row carries null data, so a click on it does nothing.
        if (item == null) {
            return;
        }

        // When flow callbacks are set, the click is passed on as a bundle with the rider id and
        // rank instead of opening a profile. This happens even for team standings.
        if (mMDFlowCallbacks != null) {
            BundleBuilder bundleBuilder = BundleBuilder.getInstance();
            bundleBuilder.setRacerId(item.getPersonId()).setRacerRank(item.getRank());
            mMDFlowCallbacks.onItemSelected(bundleBuilder.build());
        } else{
            // Team standings open the team profile, tagged with the team id.
            if (isTeamStanding()) {
                TeamProfileFragment.createInstance(item.getTeamId())
                        .show(getFragmentManager(), TeamProfileFragment.class.getSimpleName() + item.getTeamId());
            } else {
                // The tag joins person id and team id with no separator; for example, ids 45 and 7
                // give RiderProfileFragment457.
                RiderProfileFragment.createInstance(item.getPersonId(), item.getTeamId()).show(getFragmentManager(),
                        RiderProfileFragment.class.getSimpleName() + item.getPersonId() + item.getTeamId());
            }
        }
    }

    /**
     * Only event id 9999992 counts as a team standing. Every other id, including 0 when there were
     * no arguments, is treated as rider rows.
     */
    private boolean isTeamStanding() {
        final boolean isTeamStanding;
        switch (eventId) {
            case 9999992:
                isTeamStanding = true;
                break;
            default:
                isTeamStanding = false;
        }
        return isTeamStanding;
    }

    /**
     * Returns this so the call can be chained after newInstance. These callbacks are not in the
     * arguments bundle, so an instance recreated from its arguments has none and opens profiles
     * instead.
     */
    public RaceStandingsPageFragment setOnClickListener(MDFlowCallbacks callbacks) {
        mMDFlowCallbacks = callbacks;
        return this;
    }

    /**
     * One list row, holding its view type and the standing it shows; title rows carry null data.
     */
    public static class AdapterItem implements ManyViewTypeAdapter.TypedItem<RaceStandingResult.Response.SportData> {

        private final int mType;
        private final SportData mData;

        AdapterItem(int type, SportData data) {
            mType = type;
            mData = data;
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public SportData getData() {
            return mData;
        }
    }

    /**
     * Caches a row's views together with its type. Ids missing from a layout leave fields null,
     * which is why the update methods check each one.
     */
    public static class Holder implements ManyViewTypeAdapter.TypedHolder {

        final int type;
        ImageView photo;
        TextView name;
        TextView team;
        TextView rank;
        TextView time;

        Holder(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Regular and retired rows share the rider-row layout, and the title uses a separator layout.
     * As an inner class it calls the fragment's isTeamStanding and getActivity.
     */
    public class Adapter extends ManyViewTypeAdapter<SportData, Holder, AdapterItem> {

        public static final int TYPE_REGULAR = 0;
        public static final int TYPE_TITLE = 1;
        public static final int TYPE_RETIRED = 2;

        private final Context mContext;
        private final int mImageDiameter;

        public Adapter(Context context) {
            // Passes 3 to the base class, the number of TYPE_ values declared above.
            super(3);
            mContext = Preconditions.checkNotNull(context);
            // The rounded-photo diameter is read in pixels once, not per row.
            mImageDiameter = context.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup parent, int type) {
            View view;
            switch (type) {
                case TYPE_REGULAR:
                case TYPE_RETIRED:
                    view = inflater.inflate(R.layout.view_stage_result_rider_row, parent, false);
                    break;
                case TYPE_TITLE:
                    view = inflater.inflate(R.layout.retired_rider_list_separator, parent, false);
                    break;
                default:
                    // Any other type produces no view.
                    view = null;
            }
            return view;
        }

        @Override
        protected Holder onCreateHolder(int type, View convertView) {
            // findViewById returns null for ids the layout lacks, such as in the separator row, so
            // any holder field may be null.
            final Holder holder = new Holder(type);
            holder.photo = (ImageView) convertView.findViewById(R.id.riderPhoto);
            holder.name = (TextView) convertView.findViewById(R.id.riderName);
            holder.team = (TextView) convertView.findViewById(R.id.riderTeam);
            holder.rank = (TextView) convertView.findViewById(R.id.riderRank);
            holder.time = (TextView) convertView.findViewById(R.id.result);
            return holder;
        }

        @Override
        protected void onUpdateHolder(Holder holder, SportData item) {
            // Title rows match neither case, so their separator view is not touched.
            switch (holder.getType()) {
                case TYPE_REGULAR:
                    updateRegular(holder, item);
                    break;
                case TYPE_RETIRED:
                    updateRetired(holder, item);
                    break;
            }
        }

        private void updateRegular(Holder holder, SportData item) {
            if (item != null) {
                // A nation code is appended in parentheses; for example, code DEN turns the name
                // into name + " (DEN)". Without a code nothing is appended.
                String country = item.getPersonNationShort() == null ? "" : " (" + item.getPersonNationShort() + ")";
                if (holder.name != null) {
                    holder.name.setText(item.getPerson() + country);
                }
                if (holder.team != null) {
                    holder.team.setText(item.getTeam());
                }
                if (holder.rank != null) {
                    // A rank of 0 shows an empty cell instead of 0.
                    holder.rank.setText(item.getRank() == 0 ? "" : String.valueOf(item.getRank()));
                }
                // A null result clears the column, so a recycled row does not keep another time.
                if (holder.time != null) {
                    holder.time.setText(item.getResult());
                }
                if (holder.photo != null) {
                    // The image is cleared first so a reused row does not show the previous image
                    // while the new one loads.
                    holder.photo.setImageBitmap(null);
                    DisplayImageOptions options;
                    String url;
                    // Team standings load a jersey image without rounding and with a transparent
                    // image on failure. Rider rows load the rider photo through the rounded
                    // displayer.
                    if (isTeamStanding()) {
                        String teamJersey = getActivity().getString(R.string.url_team_jersey);
                        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                                .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(android.R.color.transparent)
                                .build();
                        // url_team_jersey is used as a format string with the team id as its only
                        // argument.
                        url = String.format(teamJersey, item.getTeamId());
                    } else {
                        options = new DisplayImageOptions.Builder().displayer(
                                new MyRoundedBitmapDisplayer(mImageDiameter)).bitmapConfig(Bitmap.Config.RGB_565)
                                .cacheInMemory(true).cacheOnDisk(true).build();
                        url = item.getPhotoUrl();
                    }
                    ImageLoader.getInstance().displayImage(url, holder.photo, options);
                }
            }
        }

        private void updateRetired(Holder holder, SportData item) {
            // Retired rows show the name without the nation suffix that regular rows add.
            if (holder.name != null) {
                holder.name.setText(item.getPerson());
            }
            if (holder.team != null) {
                holder.team.setText(item.getTeam());
            }
            if (holder.time != null) {
                // The result column shows the label_out text instead of a time.
                holder.time.setText(mContext.getString(R.string.label_out));
            }
            if (holder.rank != null) {
                // The rank cell shows the shirt number through shirt_number_format, in bold at
                // size 10, instead of a position.
                holder.rank.setTypeface(null, Typeface.BOLD);
                holder.rank.setTextSize(10f);
                holder.rank.setText(String.format(mContext.getString(R.string.shirt_number_format),
                        item.getShirtNumber()));
            }
            if (holder.photo != null) {
                holder.photo.setImageBitmap(null);
                final DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                        new MyRoundedBitmapDisplayer(mImageDiameter)).bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(item.getPhotoUrl(), holder.photo, options);
            }
        }

    }

}
