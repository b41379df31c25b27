/*
 * Shows a list of Rider results as rows of view_result_row, each with name and country code, team,
 * result, rank and a photo loaded asynchronously by Universal Image Loader. The list given to the
 * constructor is kept by reference and read by position in getCount and getView, so its size
 * drives the row count.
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
import dk.tallazo.cykling.model.Rider;

import java.util.List;

/**
 * Result List adapter
 */
public class ResultListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater=null;
    private List<Rider> riders;

    public ResultListAdapter(Activity activity, List<Rider> riders) {
        this.activity = activity;
        this.riders = riders;
        // The inflater is taken from the activity once and reused for every new row.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return riders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number, not the Rider at it; the rider for a row is read from the
        // list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;

        if (convertView == null) {
            // A new row is inflated without a parent and gets its views cached in a ViewHolder set
            // as its tag, which the reuse branch relies on.
            v = inflater.inflate(R.layout.view_result_row, null);
            final ViewHolder holder = new ViewHolder();
            holder.photo = (ImageView) v.findViewById(R.id.riderPhoto);
            holder.riderName = (TextView) v.findViewById(R.id.riderName);
            holder.riderTeam = (TextView) v.findViewById(R.id.riderTeam);
            holder.riderResult = (TextView) v.findViewById(R.id.riderResult);
            holder.riderRank = (TextView) v.findViewById(R.id.riderRank);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Rider rider = riders.get(position);

        // Name and country are combined: a name "A" with short code "DEN" shows as "A (DEN)".
        holder.riderName.setText(rider.getName() + " (" + rider.getCountryShort() + ")");
        holder.riderTeam.setText(rider.getTeam());
        holder.riderResult.setText(rider.getResult());
        holder.riderRank.setText(rider.getRank());
        // Clearing the photo first keeps a recycled row from showing the previous rider's picture
        // while the new one loads.
        holder.photo.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(rider.getPhotoURL(), holder.photo);

        return v;
    }

    /**
     * Holder for the views in the Adapter
     */
    private class ViewHolder {
        TextView riderName;
        TextView riderTeam;
        TextView riderResult;
        TextView riderRank;
        ImageView photo;

    }
}
