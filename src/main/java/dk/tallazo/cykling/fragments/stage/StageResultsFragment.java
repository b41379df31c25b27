/*
 * Base class for list screens that show live stage results. Subclasses supply the adapter, the
 * loader, and what to do with a result or a failure. The arguments set race and stage ids, pick
 * one of two layouts and decide whether empty text may be shown. onActivityCreated attaches the
 * adapter and forwards item clicks to onItemClick, then registers this fragment as the loader
 * callbacks. While resumed, each timer tick forces the same loader to reload, and onLoadFinished
 * sends null to onLoadFailed and any other result to onLoadSucceed.
 */
package dk.tallazo.cykling.fragments.stage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.services.TimerService;

public abstract class StageResultsFragment<T> extends MDFlowChildFragment implements LoaderManager.LoaderCallbacks<T> {
    public static final String TAG = StageResultsFragment.class.getSimpleName();
    private static final String KEY_RACE_ID = "KEY_RACE_ID";
    private static final String KEY_STAGE_ID = "KEY_STAGE_ID";
    private static final String KEY_ALTERNATIVE = "KEY_ALTERNATIVE";
    private static final String KEY_SHOW_EMPTY = "KEY_SHOW_EMPTY";

    private ListView mListView;
    private TextView tvEmpty;
    private int raceId;
    private int stageId;
    private boolean mIsAlternative;
    /**
     * Starts as true, so empty text is allowed when there are no arguments.
     */
    private boolean showEmpty = true;
    private Button mSeeAllButton;

    /**
     * The overloads fill in defaults: alt is false and showEmpty is true unless given.
     */
    public static Bundle withArgs(int raceId, int stageId) {
        return withArgs(raceId, stageId, false);
    }

    public static Bundle withArgs(int raceId, int stageId, boolean alt) {
        return withArgs(raceId, stageId,alt, true);
    }

    public static Bundle withArgs(int raceId, int stageId, boolean alt, boolean showEmpty) {
        Bundle args = new Bundle();
        args.putInt(KEY_RACE_ID, raceId);
        args.putInt(KEY_STAGE_ID, stageId);
        args.putBoolean(KEY_ALTERNATIVE, alt);
        args.putBoolean(KEY_SHOW_EMPTY, showEmpty);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to 0 for the ids, false for the alternative flag and true for
            // showEmpty.
            raceId = getArguments().getInt(KEY_RACE_ID, 0);
            stageId = getArguments().getInt(KEY_STAGE_ID, 0);
            mIsAlternative = getArguments().getBoolean(KEY_ALTERNATIVE);
            showEmpty = getArguments().getBoolean(KEY_SHOW_EMPTY, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same flag feeds getLoaderId, so the two layouts for one race and stage get different
        // loader ids.
        return inflater.inflate(mIsAlternative ? R.layout.fragment_live_race_results_alt : R.layout.fragment_live_race_results, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both layouts must define the android list and empty ids. btnSeeAll is looked up the same
        // way, so getSeeAllButton returns null if the layout has no such view.
        mListView = (ListView) view.findViewById(android.R.id.list);
        tvEmpty = (TextView) view.findViewById(android.R.id.empty);
        mSeeAllButton = (Button) view.findViewById(R.id.btnSeeAll);
    }

    protected Button getSeeAllButton() {
        return mSeeAllButton;
    }

    protected int getRaceId() {
        return raceId;
    }

    protected int getStageId() {
        return stageId;
    }

    /**
     * Does nothing by default; subclasses override it and get the tapped row's view and adapter
     * position.
     */
    protected void onItemClick(View view, int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimerBroadcast, new IntentFilter(TimerService.ACTION_TICK));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimerBroadcast);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so mListView is set. onCreateAdapter is called once each
        // time the activity is created.
        mListView.setAdapter(onCreateAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StageResultsFragment.this.onItemClick(view, position);
            }
        });
        // The loader lives in the fragment's own LoaderManager, so it goes when the fragment is
        // destroyed. The id mixes in the layout, race, stage and subclass. initLoader reuses an
        // existing loader with the same id.
        getLoaderManager().initLoader(getLoaderId(), null, this);
    }

    /**
     * For example, race 5 and stage 3 give layoutId + 8 + the subclass's class hashCode.
     */
    private int getLoaderId() {
        return (mIsAlternative ? R.layout.fragment_live_race_results_alt : R.layout.fragment_live_race_results) + raceId + stageId + getClass().hashCode();
    }

    protected abstract ListAdapter onCreateAdapter();

    /**
     * Subclasses implement this no-argument form; the LoaderManager callback below delegates to it
     * and ignores the id and arguments.
     */
    protected abstract Loader<T> onCreateLoader();

    protected abstract void onLoadSucceed(T results);

    protected abstract void onLoadFailed();

    private final BroadcastReceiver mTimerBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This looks the loader up in the same fragment LoaderManager that initLoader used.
            getLoaderManager().getLoader(getLoaderId()).forceLoad();
        }
    };

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // args is always null here, because initLoader passes null.
        return onCreateLoader();
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T positions) {
        // A result that arrives after this fragment is detached is dropped.
        if (isAdded()) {
            // A null result counts as a failed load, so subclass loaders signal errors by
            // delivering null.
            if (positions == null) {
                onLoadFailed();
            } else {
                onLoadSucceed(positions);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {

    }

    /**
     * Does nothing if showEmpty is false or the layout has no empty view. Otherwise it sets the
     * text and makes tvEmpty the list's empty view, which the ListView shows only while the
     * adapter has no items.
     */
    public void setEmptyText(String msg) {
        if (showEmpty) {
            if (tvEmpty != null) {
                tvEmpty.setText(msg);
                mListView.setEmptyView(tvEmpty);
            }
        }
    }
}
