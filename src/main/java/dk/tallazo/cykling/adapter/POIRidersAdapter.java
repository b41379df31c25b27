/*
 * Lists riders at a point of interest as ranked rows with name, team, points and a rounded photo
 * loaded from a URL. Rows are recycled through a holder stored in the view tag. The rank shown is
 * the row's position plus one, so the order of the given list is the ranking.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import dk.tallazo.cykling.model.POIRider;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;
import dk.tallazo.cykling.util.ResourceConstants;

import java.util.List;

public class POIRidersAdapter extends BaseAdapter {

    private final String LOG_TAG = POIRidersAdapter.class.getSimpleName();
    private final List<POIRider> mList;
    private final int imageDiameter;

    public POIRidersAdapter(List<POIRider> list, Context context) {
        mList = list;
        // The photo diameter is read once, in pixels, from the dimension resource and passed to
        // the rounded displayer on every bind.
        imageDiameter = context.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public POIRider getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stage_result_rider_row, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }

        // The holder is read back from the tag in both branches, so fresh and recycled rows go
        // through the same binding code.
        holder = (ViewHolder) convertView.getTag();
        POIRider item = getItem(position);

        // The position is stored under a keyed tag, leaving the holder in the plain tag untouched.
        convertView.setTag(R.integer.tag_rider_position, position);
        holder.riderName.setText(item.getCPerson());
        holder.riderTeam.setText(item.getCTeam());
        holder.riderRank.setText(String.valueOf(position + 1));
        // Absolute points are divided by 1000 before being placed into the points_format string.
        holder.result.setText(String.format(ResourceConstants.getInstance().getString(R.string.points_format), String.valueOf(item.getNPointsAbs() / 1000)));

        //reset photo of a recycled row before loading the new one
        holder.photo.setImageBitmap(null);

        // Photos are decoded as RGB_565, cached in memory and on disk, and drawn through the
        // rounded displayer with the configured diameter.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new MyRoundedBitmapDisplayer(imageDiameter))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(item.getPhotoURL(), holder.photo, options);
        Log.d(LOG_TAG, item.getPhotoURL());

        return convertView;
    }

    private class ViewHolder {
        final ImageView photo;
        final TextView riderName;
        final TextView riderTeam;
        final TextView riderRank;
        final TextView result;

        public ViewHolder(View viewToUse) {
            photo = (ImageView) viewToUse.findViewById(R.id.riderPhoto);
            riderName = (TextView) viewToUse.findViewById(R.id.riderName);
            riderTeam = (TextView) viewToUse.findViewById(R.id.riderTeam);
            riderRank = (TextView) viewToUse.findViewById(R.id.riderRank);
            result = (TextView) viewToUse.findViewById(R.id.result);
        }
    }

}
