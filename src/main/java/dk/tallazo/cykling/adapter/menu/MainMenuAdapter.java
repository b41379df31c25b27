/*
 * Supplies navigation drawer rows for the main menu, using one row layout per NavDrawerItem with
 * every position treated alike and selectable. Each row shows the item's title and an icon loaded
 * from its URL when the URL is non-empty, otherwise from its drawable resource id, where 0 means
 * no icon.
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

public class MainMenuAdapter extends UpdatableListAdapter<NavDrawerItem> {
	private final LayoutInflater mLayoutInflater;

	public MainMenuAdapter(Context context) {
		super();
		mLayoutInflater = (LayoutInflater) Preconditions.checkNotNull(context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mLayoutInflater.inflate( R.layout.drawer_list_item, parent, false);
		NavDrawerItem item = getItem(position);
		ImageView icon = (ImageView) view.findViewById( R.id.icon);
		// An empty URL counts the same as null, so the row falls back to the resource id.
		if (item.getIconUrl() != null && !item.getIconUrl().isEmpty()) {
			ImageLoader.getInstance().displayImage(item.getIconUrl(), icon);
		} else {
			icon.setImageDrawable(item.getIcon() == 0 ? null : ResourceConstants.getInstance().getDrawable(item.getIcon()));
		}
		TextView title = (TextView) view.findViewById( R.id.title);
		title.setText(item.getTitle());
		return view;
	}
}
