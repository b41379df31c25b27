/*
 * Lists the riders of one team, each row showing name, rank, nationality and a round photo, and
 * opens a RiderProfileFragment dialog for a rider when the row is tapped. The team id, fragment
 * manager and image options are fixed in the constructor and shared by all rows. The options use
 * MyRoundedBitmapDisplayer with the rounded_image_diameter dimension and cache images in memory
 * and on disk. Child views are looked up by id on each bind, not cached.
 */
package dk.tallazo.cykling.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.profile.RiderProfileFragment;
import dk.tallazo.cykling.model.TeamRidersResponse;
import dk.tallazo.cykling.util.MyRoundedBitmapDisplayer;

import java.util.List;

/**
 * Team riders list adapter
 */
public class TeamRidersAdapter extends BaseAdapter {

    private int mImageDiameter;

    private final int mTeamId;

    private final List<TeamRidersResponse.TeamRider> mList;

    private final FragmentManager mFragmentManager;

    /**
     * Built once in the constructor and reused for every photo load.
     */
    private final DisplayImageOptions mOptions;

    public TeamRidersAdapter(final FragmentActivity context, final int teamId, final List<TeamRidersResponse.TeamRider> list) {
        mImageDiameter = context.getResources().getDimensionPixelSize(R.dimen.rounded_image_diameter);
        mTeamId = teamId;
        mList = list;
        // This fragment manager belongs to the hosting activity and is what the row click
        // listeners use to show the profile dialog.
        mFragmentManager = context.getSupportFragmentManager();
        mOptions = new DisplayImageOptions.Builder()
                .displayer(new MyRoundedBitmapDisplayer(mImageDiameter))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TeamRidersResponse.TeamRider getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view__team_profile__rider_item, parent, false);
        } else {
            v = convertView;
        }

        final TeamRidersResponse.TeamRider item = getItem(position);

        // [TAG] Name
        ((TextView) v.findViewById(R.id.team_profile_item__rider_name)).setText(item.getcPerson());

        // [TAG] Ranking
        final String rank = item.getnRank() == 0 ? "" : String.valueOf(item.getnRank());
        ((TextView) v.findViewById(R.id.team_profile_item__rider_rank)).setText(rank);

        // [TAG] Country
        ((TextView) v.findViewById(R.id.team_profile_item__rider_country)).setText(item.getcPersonNatio());

        // [TAG] Photo
        final ImageView photo = (ImageView) v.findViewById(R.id.team_profile_item__rider_photo);
        // Clearing the bitmap keeps a recycled row from showing another rider's photo until the
        // new one arrives.
        photo.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(item.getPhotoURL(), photo, mOptions);

        // A new listener is set on each bind, replacing the previous item's listener, so a
        // recycled row opens the profile of the rider it now shows.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog tag joins the class name, person id and team id, so person 12 of team
                // 7 gives "RiderProfileFragment127".
                RiderProfileFragment
                        .createInstance(item.getnPersonID(), mTeamId)
                        .show(mFragmentManager, RiderProfileFragment.class.getSimpleName() + item.getnPersonID() + mTeamId);
            }
        });

        return v;
    }
}
