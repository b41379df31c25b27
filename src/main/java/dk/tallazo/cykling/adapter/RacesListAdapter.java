/*
 * Binds Race items held by the ArrayAdapter superclass to rows of the view_race_row layout.
 * getView inflates a row only when no recycled view is passed, caches the row's child views in a
 * ViewHolder stored as its tag, and then refills every field from the race at that position.
 * Because of that, a reused row never keeps values from the race it showed before.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.Race;
import dk.tallazo.cykling.util.ImageResourceHelper;

/**
 * Races List adapter
 */
public class RacesListAdapter extends ArrayAdapter<Race> {

    public RacesListAdapter(Context context) {
        // The layout id given to the superclass is not used for rows, because getView is
        // overridden and inflates its own layout.
        super(context, android.R.layout.activity_list_item);
    }

    /**
     * Holder for the views in the Adapter
     */
    private static class ViewHolder {
        TextView raceName;
        TextView raceDates;
        TextView raceDistance;
        TextView raceWinner;
        TextView racePhase;
        ImageView flag;

    }

    /**
     * Overridden to create own LV with images.
     */
    @Override
    public View getView(int position, final View convertView, final ViewGroup parent) {
        final View v;
        final Race race = getItem(position);

        if (convertView == null) {
            // Create new view
            v = LayoutInflater.from(getContext()).inflate(R.layout.view_race_row, null);
            final ViewHolder h = new ViewHolder();
            h.flag = (ImageView) v.findViewById(R.id.raceFlag);
            h.raceName = (TextView) v.findViewById(R.id.raceName);
            h.raceDates = (TextView) v.findViewById(R.id.raceDates);
            h.raceWinner = (TextView) v.findViewById(R.id.raceWinner);
            h.racePhase = (TextView) v.findViewById(R.id.racePhase);
            h.raceDistance = (TextView) v.findViewById(R.id.raceDistance);
            v.setTag(h);
        } else {
            // Reuse view
            v = convertView;
        }

        // Reading the holder back from the tag works for recycled rows only because every row this
        // adapter inflates gets its holder in the branch above.
        final ViewHolder h = (ViewHolder) v.getTag();
        h.raceName.setText(race.getCompetitionName());
        h.raceDates.setText(race.getRaceBetweenDates());

        // A winner is shown only when it is non-null and not the literal text "null" in any letter
        // case. Otherwise the text is cleared, so a recycled row drops an earlier winner.
        if (race.getWinner() != null && !race.getWinner().equalsIgnoreCase("null")) {
            h.raceWinner.setText(String.format(getContext().getString(R.string.winner_format), race.getWinner()));
        } else {
            h.raceWinner.setText("");
        }

        // The stage count appears only for races with more than one phase: 21 phases fill
        // stage_format with "21". A one-phase race hides the view entirely.
        if (race.getPhasesCount() > 1) {
            h.racePhase.setText(String.format(getContext().getString(R.string.stage_format), String.valueOf(race.getPhasesCount())));
            h.racePhase.setVisibility(View.VISIBLE);
        } else {
            h.racePhase.setVisibility(View.GONE);
        }

        h.raceDistance.setText(race.getDistance(true));

        // The flag drawable id is looked up by the race's country code and set directly, with no
        // asynchronous loading.
        h.flag.setImageResource(ImageResourceHelper.getInstance().getCountryFlag(race.getCountryCode()));

        return v;
    }
}
