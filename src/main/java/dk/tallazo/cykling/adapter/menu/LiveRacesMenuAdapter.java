/*
 * Supplies navigation drawer rows for the live races menu. Position 0 is always a header that
 * shows a fixed string on a black background, and every later position is a clickable race row
 * built from a NavDrawerItem. getItemViewType drives both isEnabled and getView, so the header
 * can't be selected and gets its own layout. Race rows take their icon from a URL when one is set,
 * otherwise from a drawable resource id, and show a counter only when the item has one.
 */
package dk.tallazo.cykling.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.adapter.UpdatableListAdapter;
import dk.tallazo.cykling.model.NavDrawerItem;
import dk.tallazo.cykling.util.ResourceConstants;

public class LiveRacesMenuAdapter extends UpdatableListAdapter<NavDrawerItem> {
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_ITEM = 1;
	private final LayoutInflater mLayoutInflater;

	public LiveRacesMenuAdapter(Context context) {
		super();
		// The context is used only to fetch the inflater, and checkNotNull throws at once for a
		// null context instead of failing later in getView.
		mLayoutInflater = (LayoutInflater) Preconditions.checkNotNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType can return, since the list keeps one
		// recycling pool per type.
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with four entries, position 0 is the header and positions 1 to 3 are race rows,
		// and getView never calls getItem for position 0.
		return position == 0 ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
			view = mLayoutInflater.inflate( R.layout.drawer_list_item_title, parent, false);
			view.setBackgroundResource(android.R.color.black);
			TextView title = (TextView) view.findViewById( R.id.title);
			title.setText( R.string.menu_current_live_races);
			break;
		case TYPE_ITEM:
			view = mLayoutInflater.inflate( R.layout.drawer_list_item_race, parent, false);
			NavDrawerItem item = getItem(position);
			ImageView icon = (ImageView) view.findViewById( R.id.icon);
			if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
				ImageLoader.getInstance().displayImage(item.getIconUrl(), icon);
			} else {
				// An icon id of 0 stands for no icon and clears the image.
				icon.setImageDrawable(item.getIcon() == 0 ? null : ResourceConstants.getInstance().getDrawable(item.getIcon()));
			}
			title = (TextView) view.findViewById( R.id.title);
			title.setText(item.getTitle());
			TextView counter = (TextView) view.findViewById( R.id.counter);
			if (item.getCount() != null) {
				counter.setText(item.getCount());
				counter.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so a row without a count leaves no space for the
				// counter.
				counter.setVisibility(View.GONE);
			}
			break;
		default:
			throw new IllegalStateException();
		}
		return view;
	}
}
