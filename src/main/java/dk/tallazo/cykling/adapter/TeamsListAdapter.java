/*
 * Shows teams as rows of view_team_row, each with name, rank, country text, a jersey image loaded
 * by Universal Image Loader and a flag drawable chosen by ImageResourceHelper from the country
 * code. Rows are recycled through a ViewHolder kept in the default tag. Each bind also stores the
 * row position under the tag_rider_position key.
 */
package dk.tallazo.cykling.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.Team;
import dk.tallazo.cykling.util.ImageResourceHelper;

import java.util.List;

/**
 * Teams List adapter
 */
public class TeamsListAdapter extends BaseAdapter {
    private Activity activity;
    private static LayoutInflater inflater=null;
    private List<Team> teams;

    public TeamsListAdapter(Activity activity, List<Team> teams) {
        this.activity = activity;
        this.teams = teams;
        // The inflater lives in a static field, so each new adapter replaces the one shared by all
        // instances.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Team getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are stable only while the team order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.view_team_row, null);
            final ViewHolder holder = new ViewHolder();
            holder.flag = (ImageView) v.findViewById(R.id.teamFlag);
            holder.jersey = (ImageView) v.findViewById(R.id.teamJersey);
            holder.teamName = (TextView) v.findViewById(R.id.teamName);
            holder.teamRank = (TextView) v.findViewById(R.id.teamRank);
            holder.teamCountry = (TextView) v.findViewById(R.id.teamCountry);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Team team = teams.get(position);

        holder.teamName.setText(team.getName());

        // Only a positive rank is shown, so rank 3 shows "3". A rank of 0 or below leaves the
        // field blank, which also clears any value from a recycled row.
        if (team.getRank() > 0) {
            holder.teamRank.setText(String.valueOf(team.getRank()));
        } else {
            holder.teamRank.setText("");
        }

        String country = team.getCountry();

        // A null or empty country clears the text, so a recycled row keeps no earlier country.
        if (country != null && !country.isEmpty()) {
            holder.teamCountry.setText(country);
        } else {
            holder.teamCountry.setText("");
        }

        // The jersey is cleared before the asynchronous load, so the previous team's jersey does
        // not linger on a recycled row.
        holder.jersey.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(team.getJerseyPhoto(), holder.jersey);
        // The flag is set at once from a resource id, so unlike the jersey it needs no clearing
        // first.
        holder.flag.setImageResource(ImageResourceHelper.getInstance().getCountryFlag(team.getCountryCode()));

        // The position goes under a separate key, leaving the holder in the default tag untouched.
        v.setTag(R.integer.tag_rider_position, position);

        return v;
    }

    /**
     * Holder for the views in the Adapter
     */
    private class ViewHolder {
        ImageView flag;
        ImageView jersey;
        TextView teamName;
        TextView teamRank;
        TextView teamCountry;
    }
}
