/*
 * Shows a race's stages as rows of view_stage_row, each with phase and start date, distance, full
 * location, an optional winner and a thumbnail. Rows are recycled through a ViewHolder kept in the
 * view tag. The thumbnail URL is built from the url_stage_thumb string resource, filled with the
 * stage's competition id and phase number, and then loaded by Universal Image Loader.
 */
package dk.tallazo.cykling.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.activities.MainActivity;
import dk.tallazo.cykling.model.Stage;

import java.util.List;

/**
 * Stages List adapter
 */
public class StagesListAdapter extends BaseAdapter {
    private Activity activity;
    private static LayoutInflater inflater=null;
    private List<Stage> stages;

    public StagesListAdapter(Activity activity, List<Stage> stages) {
        this.activity = activity;
        this.stages = stages;
        // The inflater lives in a static field, so each new adapter replaces the one shared by all
        // instances.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stages.size();
    }

    @Override
    public Stage getItem(int position) {
        return stages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are stable only while the stage order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View v;

        if (convertView == null) {
            v = inflater.inflate(R.layout.view_stage_row, null);
            final ViewHolder holder = new ViewHolder();
            holder.stageDate = (TextView) v.findViewById(R.id.stageDate);
            holder.stageLocation = (TextView) v.findViewById(R.id.stageLocation);
            holder.stageWinner = (TextView) v.findViewById(R.id.stageWinner);
            holder.thumb = (ImageView) v.findViewById(R.id.stageThumb);
            holder.stageDistance = (TextView) v.findViewById(R.id.stageDistance);
            v.setTag(holder);
        } else {
            v = convertView;
        }

        final ViewHolder holder = (ViewHolder) v.getTag();
        final Stage stage = stages.get(position);

        // The phase and the display start date are joined by " - ", so phase "3" and date text "X"
        // show as "3 - X".
        holder.stageDate.setText(stage.getPhase() + " - " + stage.getStartDateDisplay());
        holder.stageDistance.setText(stage.getDistance(true));
        holder.stageLocation.setText(stage.getFullLocation());

        // Only a null winner hides the line; any other value, even an empty one, is shown through
        // winner_format.
        if (stage.getWinner() == null) {
            holder.stageWinner.setVisibility(View.GONE);
        } else {
            holder.stageWinner.setVisibility(View.VISIBLE);
            holder.stageWinner.setText(String.format(parent.getContext().getString(R.string.winner_format), stage.getWinner()));
        }

        // Any exception thrown while building the URL or starting the load is logged under
        // MainActivity's tag, and the row is still returned.
        try {
            // getString with arguments formats the resource, so url_stage_thumb must contain two
            // format specifiers that match the competition id and the phase number in that order.
            String imageURL = activity.getString(R.string.url_stage_thumb, stage.getCompetitionID(), stage.getPhaseNumber());
            holder.thumb.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(imageURL, holder.thumb);
        } catch (Exception e) {
            Log.e(MainActivity.TAG, "Failure to get bitmap", e);
        }

        return v;
    }

    /**
     * Holder for the views in the Adapter
     */
    private class ViewHolder {
        TextView stageDate;
        TextView stageLocation;
        TextView stageDistance;
        TextView stageWinner;
        ImageView thumb;
    }
}
