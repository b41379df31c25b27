/*
 * Supplies a two-row list: a title row and a row that controls commentator sound through the
 * shared MediaPlayerWrapper. The list becomes empty while the adapter is disabled. The rows are
 * not clickable as list items; the sound row handles its own clicks by toggling its playing state
 * and starting or pausing the player to match. setEnabled switches between zero and two rows and
 * redraws. hideAfterSwitch decides whether the sound row hides itself once paused.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;

import dk.tallazo.cykling.MediaPlayerWrapper;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.views.CommentatorsSoundLayout;

public class StageCommentatorsAdapter extends BaseAdapter {
    private static final int TYPE_TITLE = 0;
    /**
     * View types must stay within 0 to getViewTypeCount() minus one, which here means 0 and 1.
     */
    private static final int TYPE_SOUND = TYPE_TITLE + 1;

    private final LayoutInflater mLayoutInflater;
    /**
     * Defaults to false until setEnabled(true) is called, so a new adapter shows no rows.
     */
    private boolean mIsEnabled;
    private boolean hideAfterSwitch;

    /**
     * Creates a new adapter.
     */
    public StageCommentatorsAdapter(final Context context) {
        // checkNotNull throws NullPointerException at once for a null context instead of failing
        // on first use.
        mLayoutInflater = (LayoutInflater) Preconditions.checkNotNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * [TAG] Set enable/disable entire adapter & notify UI
     */
    public void setEnabled(final boolean isEnabled) {
        mIsEnabled = isEnabled;
        notifyDataSetChanged();
    }

    /**
     * [TAG] If true - hide item after switched off playing
     *
     * @param hide true if hide.
     */
    public void hideAfterSwitch(final boolean hide) {
        // This flag is read only when the sound row is clicked, so no redraw is needed; the change
        // applies to the next pause.
        hideAfterSwitch = hide;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the title and every other position is the sound row; with a count of 2,
        // that means exactly position 1.
        return position == 0 ? TYPE_TITLE : TYPE_SOUND;
    }

    @Override
    public int getCount() {
        return mIsEnabled ? 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list shows no selection and sends no item clicks. The
        // sound row's own listener still receives taps.
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;

        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                // [TAG] Title item
                view = mLayoutInflater.inflate(R.layout.drawer_stage_commentator_title, parent, false);
                break;
            case TYPE_SOUND:
                // [TAG] Onboard sound item
                final CommentatorsSoundLayout layout = (CommentatorsSoundLayout) mLayoutInflater
                        .inflate(R.layout.drawer_stage_list_item_sound, parent, false);
                view = layout;
                // The row starts from the player's actual state, so it matches playback that was
                // started elsewhere.
                layout.setPlaying(MediaPlayerWrapper.getInstance().isPlaying());
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's state is flipped first and then read back, so the player
                        // follows the new state: playing starts it, and not playing pauses it.
                        layout.setPlaying(!layout.isPlaying());
                        if (layout.isPlaying()) {
                            MediaPlayerWrapper.getInstance().play();
                        } else {
                            MediaPlayerWrapper.getInstance().pause();
                            if (hideAfterSwitch) {
                                // Hiding only sets this view to GONE; getCount still reports 2
                                // rows.
                                layout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                break;
            default:
                // getItemViewType yields only the two known types, so this is reached only if a
                // type is added without a matching case.
                throw new IllegalStateException();
        }
        return view;
    }
}
