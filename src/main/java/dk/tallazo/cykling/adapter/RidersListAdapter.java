/*
 * Shows riders of a stage result as rows of view_stage_result_rider_row, each with name and
 * country code, team, rank, an optional result and a round photo. getView inflates a row only when
 * none is recycled. It keeps the row's child views in a ViewHolder that looks them up once in its
 * constructor, and it stores the row position under a second tag key. Photos are loaded by
 * Universal Image Loader through MyRoundedBitmapDisplayer, sized by the rounded_image_diameter
 * dimension, with memory and disk caching.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.Rider;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.List;

/**
 * Riders List adapter
 */
public class RidersListAdapter extends BaseAdapter {
    private static final String LOG_TAG = RidersListAdapter.class.getSimpleName();

    private static LayoutInflater inflater = null;
    private int imageDiameter;
    private List<Rider> riders;

    public RidersListAdapter(final FragmentActivity activity, final List<Rider> riders) {
        this.riders = riders;
        // The diameter is read once, in pixels for the current screen density, and handed to every
        // rounded displayer built in getView.
        imageDiameter = activity.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter);
        // The inflater lives in a static field, so each new adapter replaces the one held for all
        // instances.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return riders.size();
    }

    @Override
    public Rider getItem(int position) {
        return riders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are stable only while the list order does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.view_stage_result_rider_row, null);
            final ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Rider rider = riders.get(position);

        // The position goes under the tag_rider_position key, separate from the holder in the
        // default tag, so both can be read from the same row.
        v.setTag(R.integer.tag_rider_position, position);
        holder.riderName.setText(rider.getName() + " (" + rider.getCountryShort() + ")");
        holder.riderTeam.setText(rider.getTeam());
        holder.riderRank.setText(rider.getRank());

        // Only a null result hides the view; an empty string still shows it, blank.
        if (rider.getResult() != null) {
            holder.result.setText(rider.getResult());
            holder.result.setVisibility(View.VISIBLE);
        } else {
            holder.result.setVisibility(View.GONE);
        }

        // Clearing the old bitmap keeps a recycled row from showing another rider's photo while
        // the new one loads.
        holder.photo.setImageBitmap(null);
        // Options are rebuilt on each bind. RGB_565 stores two bytes per pixel instead of four for
        // ARGB_8888, halving bitmap memory at the cost of transparency.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new MyRoundedBitmapDisplayer(imageDiameter))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(rider.getPhotoURL(), holder.photo, options);

        Log.d(LOG_TAG, rider.getPhotoURL());

        return v;
    }

    /**
     * Holder for the views in the Adapter
     */
    private class ViewHolder {
        final TextView riderName;
        final TextView riderTeam;
        final TextView riderRank;
        final TextView result;
        final ImageView photo;

        public ViewHolder(final View v) {
            photo = (ImageView) v.findViewById(R.id.riderPhoto);
            riderName = (TextView) v.findViewById(R.id.riderName);
            riderTeam = (TextView) v.findViewById(R.id.riderTeam);
            riderRank = (TextView) v.findViewById(R.id.riderRank);
            result = (TextView) v.findViewById(R.id.result);
        }
    }
}
