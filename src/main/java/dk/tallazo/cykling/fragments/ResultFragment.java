/*
 * Shows the results of one stage. Race and stage ids are put into the fragment arguments by
 * newInstance or createBundle, read in onCreateView, and passed to a ResultsLoader. onLoadFinished
 * sorts the returned entries into two groups: entries with no result suffix, and entries with a
 * suffix, which come after a separator header. The inner Adapter then binds each group with its
 * own view type. Tapping a rider row either sends the rider id and rank to the master-detail
 * callbacks or opens a rider profile dialog.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.ManyViewTypeAdapter;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.loaders.ResultsLoader;
import dk.tallazo.cykling.mdflow.BundleBuilder;
import dk.tallazo.cykling.mdflow.MDFlowChildFragment;
import dk.tallazo.cykling.model.RaceStandingResult;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display the results for the stage.
 */
public class ResultFragment extends MDFlowChildFragment implements LoaderManager.LoaderCallbacks<RaceStandingResult>,
		AdapterView.OnItemClickListener {
	/**
	 * Argument keys written by createBundle and read back in onCreateView. KEY_RACE_ID fills
	 * compId and KEY_STAGE_ID fills phaseId.
	 */
	private static final String KEY_RACE_ID = "KEY_RACE_ID";
	private static final String KEY_STAGE_ID = "KEY_STAGE_ID";

	private Adapter adapter;
	/**
	 * Set from the arguments in onCreateView before the loader starts, and read by onCreateLoader.
	 */
	private int compId;
	private int phaseId;
	private TextView mEmptyView;

	public static ResultFragment newInstance(int raceId, int stageId) {
		ResultFragment f = new ResultFragment();
		f.setArguments(createBundle(raceId, stageId));
		return f;
	}

	/**
	 * Public so a caller can build the argument Bundle alone, with the same keys that newInstance
	 * uses.
	 */
	public static Bundle createBundle(int raceId, int stageId) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_RACE_ID, raceId);
		bundle.putInt(KEY_STAGE_ID, stageId);
		return bundle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_result, container, false);
		Bundle bundle = getArguments();
		compId = bundle.getInt(KEY_RACE_ID);
		phaseId = bundle.getInt(KEY_STAGE_ID);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_list_view);
		adapter = new Adapter(getActivity());
		final ListView lv = (ListView) rootView.findViewById(R.id.ridersList);
		lv.setOnItemClickListener(this);
		lv.setEmptyView(mEmptyView);
		lv.setAdapter(adapter);
		// Runs after compId and phaseId are read, because onCreateLoader builds the loader from
		// them. restartLoader replaces any loader with id 0 on this fragment's manager, so a
		// recreated view loads with the current ids.
		getLoaderManager().restartLoader(0, null, this);
		return rootView;
	}

	@Override
	public Loader<RaceStandingResult> onCreateLoader(int id, Bundle args) {
		// The loader is built from the ids held when the view was created, so it needs
		// onCreateView to have run first.
		return new ResultsLoader(getActivity(), compId, phaseId);
	}

	@Override
	public void onLoadFinished(Loader<RaceStandingResult> loader, RaceStandingResult data) {

		// If the data, its response or its sport data list is null, the adapter and the empty view
		// are left as they were.
		if (data != null && data.getResponse() != null && data.getResponse().getSportData() != null) {
			List<AdapterItem> finished = new ArrayList<AdapterItem>();
			List<AdapterItem> retired = new ArrayList<AdapterItem>();

			for (RaceStandingResult.Response.SportData s : data.getResponse().getSportData()) {
				// Entries with a null or empty result suffix go in the regular group, and any
				// other suffix puts them in the retired group.
				if (s.getResultSuffix() == null || s.getResultSuffix().isEmpty()) {
					finished.add(new AdapterItem(Adapter.TYPE_REGULAR, s));
				}
				else {
					retired.add(new AdapterItem(Adapter.TYPE_RETIRED, s));
				}
			}

			// remove duplicates
			finished.removeAll(retired);
			// Final order is the regular items in source order, then, only when there are retired
			// items, one header item with null data followed by the retired items. Example:
			// entries A, B with a suffix, and C give A, C, header, B.
			List<AdapterItem> result = new ArrayList<AdapterItem>();
			result.addAll(finished);
			if (!retired.isEmpty()) {
				result.add(new AdapterItem(Adapter.TYPE_HEADER_RETIRED, null));
				result.addAll(retired);
			}

			// An empty result leaves the list empty, so the ListView shows mEmptyView as its
			// empty view.
			adapter.update(result);   // might be an empty list

			// The no-data text is set only when the list is empty, after the adapter has been
			// updated.
			if (result.isEmpty()) {
				mEmptyView.setText(getString(R.string.no_data));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RaceStandingResult> loader) {
	}

	@Override
	protected String getTitle() {
		return getString(R.string.riders);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header item carries null data, so tapping it does nothing.
		RaceStandingResult.Response.SportData data = adapter.getItem(position).getData();
		
		if (data != null) {
			// With master-detail callbacks, the rider's person id and rank travel in a bundle.
			// Without them, a profile dialog opens using the person id and team id.
			if (mMDCallbacks != null) {
				BundleBuilder builder = BundleBuilder.getInstance();
				builder.setRacerId(data.getPersonId())
						.setRacerRank(data.getRank());
				mMDCallbacks.onItemSelected(builder.build());
			} else {
				RiderProfileFragment.createInstance(data.getPersonId(), data.getTeamId())
						.show(getFragmentManager(), RiderProfileFragment.class.getSimpleName());
			}
		}
	}
	
	/**
	 * Pairs a view type with its row data. The header item has no data.
	 */
	public static class AdapterItem implements ManyViewTypeAdapter.TypedItem<RaceStandingResult.Response.SportData> {

		private final int mType;
		private final RaceStandingResult.Response.SportData mData;

		AdapterItem(int type, RaceStandingResult.Response.SportData data) {
			mType = type;
			mData = data;
		}

		@Override
		public int getType() {
			return mType;
		}

		@Override
		public RaceStandingResult.Response.SportData getData() {
			return mData;
		}

		/**
		 * Only the data is compared, not the type, so the removeAll call in onLoadFinished removes
		 * any regular item whose data equals that of a retired item. An item with null data equals
		 * only itself.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			AdapterItem item = (AdapterItem) o;
			return item.getData() != null && item.getData().equals(getData());
		}
	}
	
	/**
	 * Caches the row's child views and the type that was used to inflate it. findViewById returns
	 * null for ids that are not in the inflated layout, so any field may be null, and the update
	 * methods check each one.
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

		@Override
		public int getType() {
			return type;
		}

	}

	/**
	 * The three type constants, 0 to 2, match the count of 3 passed to the superclass.
	 */
	public class Adapter extends ManyViewTypeAdapter<RaceStandingResult.Response.SportData, Holder, AdapterItem> {
		
		public static final int TYPE_REGULAR = 0;
		public static final int TYPE_HEADER_RETIRED = 1;
		public static final int TYPE_RETIRED = 2;
		
		private final Context mContext;
		/**
		 * Photo diameter in pixels, taken from a dimension resource and given to the rounded
		 * bitmap displayer.
		 */
		private final int mImageDiameter;

		public Adapter(Context context) {
			super(3);
			mContext = Preconditions.checkNotNull(context);
			mImageDiameter = context.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter);
		}

		@Override
		protected View onCreateView(LayoutInflater inflater, ViewGroup parent, int type) {
			View view;

			// Regular and retired rows share the same row layout, and only the binding differs. An
			// unknown type returns a null view.
			switch (type) {
				case TYPE_REGULAR:
					view = inflater.inflate(R.layout.view_stage_result_rider_row, parent, false);
					break;
				case TYPE_HEADER_RETIRED:
					view = inflater.inflate(R.layout.retired_rider_list_separator, parent, false);
					break;
				case TYPE_RETIRED:
					view = inflater.inflate(R.layout.view_stage_result_rider_row, parent, false);
					break;

				default:
					view = null;
					break;
			}

			return view;
		}

		@Override
		protected Holder onCreateHolder(int type, View convertView) {
			Holder holder = new Holder(type);
			holder.photo = (ImageView) convertView.findViewById(R.id.riderPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.riderName);
			holder.team = (TextView) convertView.findViewById(R.id.riderTeam);
			holder.rank = (TextView) convertView.findViewById(R.id.riderRank);

            holder.time = (TextView) convertView.findViewById(R.id.result);

			return holder;
		}

		@Override
		protected void onUpdateHolder(Holder holder, RaceStandingResult.Response.SportData sportData) {
			// Header rows fall through to the default case, so no data is bound to them.
			switch (holder.getType()) {
			case TYPE_REGULAR:
				updateRegular(holder, sportData);
				break;
			case TYPE_RETIRED:
				updateRetired(holder, sportData);
				break;
			default:
				//unknown type
				break;
			}
		}
		
		private void updateRegular(Holder holder, RaceStandingResult.Response.SportData item) {
			if (item != null) {
				// Example: person "X" with nation short "ABC" shows as "X (ABC)". A null nation
				// shows just "X".
				String country = item.getPersonNationShort() == null ? "" : " (" + item.getPersonNationShort() + ")";
				if (holder.name != null) {
					holder.name.setText(item.getPerson() + country);
				}
				if (holder.team != null) {
					holder.team.setText(item.getTeam());
				}
				if (holder.rank != null) {
					// A rank of 0 is shown as empty text instead of "0".
					holder.rank.setText(item.getRank() == 0 ? "" : String.valueOf(item.getRank()));
				}
				// A null result clears the time view, so a reused row does not keep the previous
				// rider's time.
				if (holder.time != null) {
                    holder.time.setText(item.getResult());
                }

				if (holder.photo != null) {
					// Clearing the bitmap first stops a reused row from showing the previous photo
					// while the new one loads.
					holder.photo.setImageBitmap(null);

					// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888. Decoded
					// photos are kept in both the memory cache and the disk cache.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.displayer(new MyRoundedBitmapDisplayer(mImageDiameter))
							.bitmapConfig(Bitmap.Config.RGB_565)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.build();

					ImageLoader.getInstance()
							.displayImage(item.getPhotoUrl(), holder.photo, options);
				}
			}
		}
		
		/**
		 * Retired items are always built from a SportData in onLoadFinished, so item is not
		 * checked for null here.
		 */
		private void updateRetired(Holder holder, RaceStandingResult.Response.SportData item) {
			if (holder.name != null) {
				holder.name.setText(item.getPerson());
			}
			if (holder.team != null) {
				holder.team.setText(item.getTeam());
			}
			if (holder.time != null) {
                // In place of a time, retired rows show the label_out string.
                holder.time.setText(mContext.getString(R.string.label_out));
            }
			
			if (holder.rank != null) {
                // The rank slot shows the shirt number, formatted with shirt_number_format, in
                // bold at 10 sp.
                holder.rank.setTypeface(null, Typeface.BOLD);
				holder.rank.setTextSize(10);
				holder.rank.setText(String.format(mContext.getString(R.string.shirt_number_format),
						item.getShirtNumber()));
			}

            if (holder.photo != null) {
                holder.photo.setImageBitmap(null);

                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .displayer(new MyRoundedBitmapDisplayer(mImageDiameter))
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
						.build();

                ImageLoader.getInstance()
						.displayImage(item.getPhotoUrl(), holder.photo, options);
            }

		}
	}
}
