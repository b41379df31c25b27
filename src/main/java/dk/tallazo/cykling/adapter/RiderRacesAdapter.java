/*
 * Lists a rider's races from a RiderRacesResponse, one row per RaceData, with end date, rank,
 * competition name and phase. Rows are inflated into the parent without attaching and are reused
 * when a convert view is passed. Child views are found by id on each bind rather than cached. The
 * end date arrives as date-time text and is reformatted as two-digit day, month and year.
 */
package dk.tallazo.cykling.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.RiderRacesResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rider races list adapter
 */
public class RiderRacesAdapter extends BaseAdapter {
    public static final String LOG_TAG = RiderRacesAdapter.class.getSimpleName();

    /**
     * Parses the phase end date-time text. SimpleDateFormat keeps state while parsing, so this
     * instance must only be used from the thread that binds rows.
     */
    private DateFormat mDateParser = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
    /**
     * Display format for the parsed end date, with day first and a two-digit year, joined by
     * dashes.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");

    private final List<RiderRacesResponse.RaceData> mList;

    public RiderRacesAdapter(final List<RiderRacesResponse.RaceData> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public RiderRacesResponse.RaceData getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view__rider_profile__race_item, parent, false);
        } else {
            v = convertView;
        }

        final RiderRacesResponse.RaceData race = getItem(position);

        // [TAG] Set date if exists
        final String dateStr = race.getdPhaseEndDateTimeLocal();
        // A null, empty or unreadable date clears the field so a recycled row shows no stale date.
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                // DateFormat.parse reads from the start of the string and ignores any trailing
                // text after a match. It throws ParseException only when nothing at the start
                // matches.
                final Date date = mDateParser.parse(dateStr);
                ((TextView) v.findViewById(R.id.rider_profile_race_item_date)).setText(dateFormat.format(date));
            } catch (ParseException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                ((TextView) v.findViewById(R.id.rider_profile_race_item_date)).setText("");
            }
        } else {
            ((TextView) v.findViewById(R.id.rider_profile_race_item_date)).setText("");
        }

        // [TAG] Rank
        ((TextView) v.findViewById(R.id.rider_profile_race_item_rank)).setText(String.valueOf(race.getnRanksort()));

        // [TAG] Race name
        ((TextView) v.findViewById(R.id.rider_profile_race_item_race_name)).setText(race.getcCompetition());

        // [TAG] Race type
        ((TextView) v.findViewById(R.id.rider_profile_race_item_type)).setText(race.getcPhase());

        return v;
    }
}
