/*
 * Supplies navigation drawer rows for the UCI ranking menu. Position 0 is a non-clickable header
 * that shows the ranking list title, and every later position is an entry drawn from a
 * NavDrawerItem with its title and icon. Because the header uses a different layout,
 * getItemViewType tells getView which layout to inflate and tells isEnabled which rows can be
 * selected. Unlike the live races menu, the header keeps its layout's own background and entries
 * have no counter.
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

public class UciRankingMenuAdapter extends UpdatableListAdapter<NavDrawerItem> {
	public static final int TYPE_TITLE = 0;
	public static final int TYPE_ITEM = 1;
	private final LayoutInflater mLayoutInflater;

	public UciRankingMenuAdapter(Context context) {
		super();
		mLayoutInflater = (LayoutInflater) Preconditions.checkNotNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, so with five entries, positions 1 to 4 are rows and
		// getView never calls getItem for position 0.
		return position == 0 ? TYPE_TITLE : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
			view = mLayoutInflater.inflate( R.layout.drawer_list_item_title, parent, false);
			TextView title = (TextView) view.findViewById( R.id.title);
			title.setText( R.string.menu_title_ranklist);
			break;
		case TYPE_ITEM:
			view = mLayoutInflater.inflate( R.layout.drawer_list_item, parent, false);
			NavDrawerItem item = getItem(position);
			ImageView icon = (ImageView) view.findViewById( R.id.icon);
			if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
				ImageLoader.getInstance().displayImage(item.getIconUrl(), icon);
			} else {
				icon.setImageDrawable(item.getIcon() == 0 ? null : ResourceConstants.getInstance().getDrawable(item.getIcon()));
			}
			title = (TextView) view.findViewById( R.id.title);
			title.setText(item.getTitle());
			break;
		default:
			// Unreachable while getItemViewType returns only the two constants, so it guards
			// against a new type added without a matching case.
			throw new IllegalStateException();
		}
		return view;
	}
}
