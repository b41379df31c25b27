/*
 * Shows one race stage on a Google map: the route is drawn as a line, the stage's points of
 * interest are drawn as markers, and a rider icon is placed at the current race distance. onCreate
 * reads the race, phase, stage and distance from the intent, attaches a horizontal or vertical POI
 * panel depending on the layout, and starts two loaders. The KML loader supplies the route and
 * placemarks, and the live loader supplies rider positions. Selection is shared by the map and the
 * panel through mSelectedMarker, and either side redraws every marker when it changes. The rider
 * icon appears only after both the route line and the live distance exist, in whichever order the
 * two loaders finish.
 */
package dk.tallazo.cykling.activities;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.MapPOIHorizontalFragment;
import dk.tallazo.cykling.fragments.MapPOIVerticalFragment;
import dk.tallazo.cykling.loaders.KMLLoader;
import dk.tallazo.cykling.loaders.RaceLiveLoader;
import dk.tallazo.cykling.model.LiveRacePosition;
import dk.tallazo.cykling.model.kml.Kml;
import dk.tallazo.cykling.model.kml.LineString;
import dk.tallazo.cykling.model.kml.Placemark;
import dk.tallazo.cykling.util.AnalyticLogEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapActivity extends AnalyticActivity implements
		LoaderManager.LoaderCallbacks<Kml>, POIClickListener {

	// Components ids
	private static final String KEY_COMP_ID = "KEY_COMP_ID";
	private static final String KEY_PHASE_ID = "KEY_PHASE_ID";
	private static final String KEY_STAGE_NUMBER = "KEY_STAGE_NUMBER";
	private static final String KEY_CURRENT_DISTANCE = "KEY_CURRENT_DISTANCE";

	private static final String LOG_TAG = MapActivity.class.getSimpleName();

	/**
	 * Stays null if onCreate failed and switched to the fallback layout.
	 */
	private GoogleMap mMap;
	/**
	 * The POI panel fragment, as either the horizontal or the vertical variant.
	 */
	private IMapInteractable mMapInteractable;

	// List of markers
	private List<Placemark> mMarks = new ArrayList<Placemark>();

	/**
	 * These ids come from the intent extras. -1 in mCurrentDistance means there is no live
	 * distance.
	 */
	private int mCompId;
	private int mPhaseId;
	private int mPhaseNum;
	private int mCurrentDistance;

	/**
	 * Maps each drawn marker back to its placemark so marker clicks can be resolved. It is rebuilt
	 * on every redraw.
	 */
	private Map<Marker, Placemark> mMarkersMap = new HashMap<Marker, Placemark>();

	private Placemark mSelectedMarker;

	private Polyline mPolyline;
	private Marker mCurrentDistanceMarker;

	/**
	 * Holds the rider-icon drawing until both the route line and the live distance are ready.
	 */
	private SimpleDisplayDistanceSync mDisplayDistanceSync = new SimpleDisplayDistanceSync();


	@Override
	public void onItemClicked(Placemark mark) {
		// Reference comparison; clicking the already selected item does nothing. Otherwise every
		// marker is redrawn, because the selected one uses a different icon.
		if (mark != mSelectedMarker) {
			mSelectedMarker = mark;
			removeAllMarkers();
			addAllMarkers();
		}
	}

	public static Intent getNewIntent(Context context, int raceId, int phaseid,
									  int phaseNumber, int currentDistance) {
		Intent intent = new Intent(context, MapActivity.class);
		intent.putExtra(KEY_COMP_ID, raceId);
		intent.putExtra(KEY_PHASE_ID, phaseid);
		intent.putExtra(KEY_STAGE_NUMBER, phaseNumber);
		intent.putExtra(KEY_CURRENT_DISTANCE, currentDistance);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.see_stage_on_map);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The orientation is taken from a resource, so it can differ per device configuration.
		setRequestedOrientation(getResources().getInteger(R.integer.activity_orientation));


		AnalyticLogEvents.getInstance().logEvent("Show map");

		// Any failure here, including failure to initialise the maps library, swaps in the "map
		// not available" layout instead of crashing.
		try {
			setContentView(R.layout.fragment_map);
			MapsInitializer.initialize(this.getApplicationContext());
			Bundle bundle = getIntent().getExtras();
			mCompId = bundle.getInt(KEY_COMP_ID);
			mPhaseId = bundle.getInt(KEY_PHASE_ID);
			mPhaseNum = bundle.getInt(KEY_STAGE_NUMBER);
			mCurrentDistance = bundle.getInt(KEY_CURRENT_DISTANCE);

			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.map)).getMap();


			// The top panel exists only in some layouts. Its presence decides between the
			// horizontal and vertical POI fragments.
			if (findViewById(R.id.map_poi_top_panel) != null) {
				Fragment horizFrag = MapPOIHorizontalFragment.createInstance(mCompId, mPhaseId);
				mMapInteractable = (IMapInteractable) horizFrag;

				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.map_poi_top_panel, horizFrag,
								MapPOIHorizontalFragment.class.getSimpleName())
						.commit();
			} else {
				Fragment verticalFrag = MapPOIVerticalFragment.createInstance(mCompId, mPhaseId);
				mMapInteractable = (IMapInteractable) verticalFrag;
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.map_poi_side_panel, verticalFrag,
								MapPOIVerticalFragment.class.getSimpleName())
						.commit();
			}

			// Layout resource ids are used here only as two distinct loader ids. The second loader
			// reports to mLiveRacePositionCallback, not to this activity.
			getSupportLoaderManager().initLoader(R.layout.fragment_map, null, this);
			getSupportLoaderManager().initLoader(R.layout.fragment_master_detail, null, mLiveRacePositionCallback);
		} catch (Throwable t) {
			Log.e(LOG_TAG, t.getMessage(), t);
			setContentView(R.layout.fragment_map_not_available);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case android.R.id.home:
				handled = true;
				finish();
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	public Loader<Kml> onCreateLoader(int id, Bundle args) {
		return new KMLLoader(this, mCompId, mPhaseNum);

	}

	@Override
	public void onLoadFinished(Loader<Kml> loader, Kml data) {
		if (data == null) {
			Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
		} else {
			// A repeated delivery to the same instance is ignored, so placemarks are not added
			// twice.
			if (!mMarks.isEmpty()) {
				Log.d(LOG_TAG, "Markers are already presented");
				return;
			}


			try {
				MapsInitializer.initialize(getApplicationContext());
				for (Placemark placeMark : data.getPlaceMarks()) {
					mMarks.add(placeMark);
				}
				if (!mMarks.isEmpty()) {
					// -1 means there is no current distance: select the last marker
					if (mCurrentDistance == -1) {
						mSelectedMarker = mMarks.get(mMarks.size() - 1);
					} else {
						// With a live distance, the first placemark at or past it is selected. If
						// none qualifies, the first placemark is selected instead.
						mSelectedMarker = FluentIterable
								.from(mMarks)
								.firstMatch(new Predicate<Placemark>() {
									@Override
									public boolean apply(Placemark input) {
										// Integer division truncates. For example, 12500 m gives
										// 12, so a placemark at km 12 matches.
										return input.getKm() >= mCurrentDistance / 1000;
									}
								}).orNull();

						if (mSelectedMarker == null) {
							mSelectedMarker = mMarks.get(0);
						}
					}

				}
				// The polyline must exist before polylineAdded(), because addCurrentDistanceMarker
				// walks its points; without a line string there is none.
				initMap(data.getLineString());
				if (data.getLineString() != null) {
					// When a line string exists, this call may draw the rider icon straight away
					// if the live distance has already arrived.
					mDisplayDistanceSync.polylineAdded();
				}
				mDisplayDistanceSync.displayDistance();
				mMapInteractable.setClickListener(this);
			} catch (Throwable t) {
				Log.e(LOG_TAG, t.getMessage(), t);
				Toast.makeText(this, R.string.map_error, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Kml> loader) {
	}

	private void initMap(LineString coordinatesString) {
		// Bound for markers
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		// Without a route line, no polyline, markers, POI list or camera move are added.
		if (coordinatesString != null) {
			List<LatLng> pathList = coordinatesString.getCoordinatesList();
			addPolyline(pathList);
			addAllMarkers();
			mMapInteractable.loadPoi(mMarks);
			addClickListener();
			for (Placemark point : mMarks) {
				if (point.hasPoint()) {
					// Only the first coordinate of each point placemark counts toward the camera
					// bounds.
					builder.include(point.getPoint().getCoordinatesList().get(0));
				}

			}
			// Build Bound for Google Map's markers view
			LatLngBounds bounds = builder.build();
			// Fits the bounds into a 400 by 400 px area with 10 px of padding.
			CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds,
					400, 400, 10);
			mMap.moveCamera(update);
		}
	}

	private LoaderManager.LoaderCallbacks<List<LiveRacePosition>> mLiveRacePositionCallback = new LoaderManager.LoaderCallbacks<List<LiveRacePosition>>() {
		@Override
		public Loader<List<LiveRacePosition>> onCreateLoader(int id, Bundle args) {
			return new RaceLiveLoader(MapActivity.this, mCompId, mPhaseId);
		}

		@Override
		public void onLoadFinished(Loader<List<LiveRacePosition>> loader, List<LiveRacePosition> data) {
			displayDistance(data);
		}

		@Override
		public void onLoaderReset(Loader<List<LiveRacePosition>> loader) {

		}
	};

	private void displayDistance(List<LiveRacePosition> data) {
		if (mCurrentDistance == -1) {
			Log.d(LOG_TAG, "Distance calculation not needed");
			return;
		} else if (data == null) {
			Log.d(LOG_TAG, "live race positions are null");
			return;
		}
		for (LiveRacePosition position : data) {
			// Keeps the largest value among the stored distance and every rider's currentMeters.
			// For example, 5000 with riders at 4800 and 7200 becomes 7200.
			mCurrentDistance = position.currentMeters > mCurrentDistance ? position.currentMeters : mCurrentDistance;
		}
		mDisplayDistanceSync.distanceCalculated();
		mDisplayDistanceSync.displayDistance();
	}

	private void addClickListener() {
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Placemark place = mMarkersMap.get(marker);
				if (place != null && place != mSelectedMarker) {
					mSelectedMarker = place;
					removeAllMarkers();
					addAllMarkers();
					mMapInteractable.setCurrentItem(place);
				}
				// Returning true consumes the click, so the map's default marker behaviour does
				// not run. The panel is moved to the clicked placemark too.
				return true;
			}
		});
	}

	/**
	 * The marker map is shared with removeAllMarkers. Both are synchronized on the activity.
	 */
	private synchronized void addAllMarkers() {
		// Add markers
		for (Placemark placeMark : mMarks) {
			if (placeMark.hasPoint()) {
				LatLng loc = placeMark.getPoint().getCoordinatesList().get(0);
				// The selected placemark uses its selector image URL and all others use their
				// normal image. The bitmap is fetched synchronously, and null falls back to an
				// azure default pin.
				Bitmap bitmap = getMarkerBitmap(placeMark == mSelectedMarker ? placeMark.getSelectorUrl() : placeMark.getImage());
				Marker marker = mMap
						.addMarker(new MarkerOptions()
								.position(loc)
								.title(placeMark.getName())
								.icon(bitmap == null ? BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_AZURE) : BitmapDescriptorFactory.fromBitmap(bitmap)));
				mMarkersMap.put(marker, placeMark);
			}
		}
	}

	private Bitmap getMarkerBitmap(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	private synchronized void removeAllMarkers() {
		Set<Marker> keys = mMarkersMap.keySet();
		for (Marker marker : keys) {
			marker.remove();
		}
		mMarkersMap.clear();
	}

	/**
	 * Draw path on map
	 *
	 * @param pathList - list of path points
	 */
	public void addPolyline(List<LatLng> pathList) {
		PolylineOptions path = new PolylineOptions().geodesic(true)
				.color(Color.BLUE).width(5);
		path.addAll(pathList);
		mPolyline = mMap.addPolyline(path);
	}

	/**
	 * Two one-way flags. Each event calls displayDistance, and the rider icon is drawn only once
	 * both flags are set.
	 */
	private class SimpleDisplayDistanceSync {
		private boolean isPolylineAdded;
		private boolean isDistanceCalculated;

		void polylineAdded() {
			this.isPolylineAdded = true;
		}

		void distanceCalculated() {
			this.isDistanceCalculated = true;
		}

		void displayDistance() {
			if (isPolylineAdded && isDistanceCalculated) {
				addCurrentDistanceMarker();
			}
		}
	}

	private void addCurrentDistanceMarker() {
		// Walks the route, adding up segment lengths until the total reaches the current distance.
		// The icon is then placed on the segment's start point. For example, with legs A-B of 400
		// m and B-C of 700 m and a distance of 900, the total is 1100 at C, so the icon goes at B.
		// If the route is shorter than the distance, the icon is not moved.
		if (mCurrentDistance != -1) {
			double distance = 0;
			LatLng prevPoint = null;
			for (LatLng point : mPolyline.getPoints()) {
				if (prevPoint != null) {
					distance += calculateDistance(prevPoint, point);
				}
				if (distance >= mCurrentDistance && prevPoint != null) {
					// The icon is created once and afterwards only moved on later live updates.
					if (mCurrentDistanceMarker == null) {
						mCurrentDistanceMarker = mMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.rider_map_icon_long))
								.position(prevPoint));
						Log.d(LOG_TAG, "stop on: " + distance);
					}
					mCurrentDistanceMarker.setPosition(prevPoint);
					break;
				}
				prevPoint = point;

			}
			Log.d(LOG_TAG, "dist: " + distance);
		} else {

			return;
		}
	}

	// Haversine distance between two points, in metres
	private static double calculateDistance(LatLng loc1, LatLng loc2) {

		// The result is rounded to whole metres. degToRad is the degrees-to-radians factor.
		final double earthRadius = 6.367E06; // metres
		final double degToRad = 0.017453292519943295;
		double latDiff = (loc2.latitude - loc1.latitude) * degToRad;
		double lngDiff = (loc2.longitude - loc1.longitude) * degToRad;
		double a = Math.pow(Math.sin(latDiff / 2), 2) +
				Math.cos(loc1.latitude * degToRad) * Math.cos(loc2.latitude * degToRad) *
						Math.pow(Math.sin(lngDiff / 2), 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return Math.round(earthRadius * c);
	}
}
