/*
 * Feeds the navigation drawer list with two kinds of rows: section titles and clickable entries.
 * It builds on the generic typed adapter, and each Item pairs a row type with a NavDrawerItem. The
 * base class asks onCreateView and onCreateHolder for a row of the item's type, then calls
 * onUpdateHolder. onUpdateHolder dispatches on the holder's type to either the title binder or the
 * entry binder.
 */
package dk.tallazo.cykling.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.NavDrawerItem;
import dk.tallazo.cykling.util.ResourceConstants;

public class NavDrawerListAdapter extends ManyViewTypeAdapter<NavDrawerItem, NavDrawerListAdapter.Holder, NavDrawerListAdapter.Item> {

	public static final int TYPE_TITLE = 0;
	public static final int TYPE_ITEM = 1;
	

	public static class Item implements TypedItem<NavDrawerItem> {

		private final int mType;
		private final NavDrawerItem mData;
		
		public Item(int type, NavDrawerItem data) {
			mType = type;
			mData = data;
		}
		
		@Override
		public int getType() {
			return mType;
		}

		@Override
		public NavDrawerItem getData() {
			return mData;
		}
		
	}
	
	public static class Holder implements TypedHolder {

		private final int mType;
		
		View root;
		TextView title;
		ImageView icon;
		TextView count;
		
		Holder(int type) {
			mType = type;
		}
		
		@Override
		public int getType() {
			return mType;
		}
		
	}
	
	public NavDrawerListAdapter() {
		// Two view types, so TYPE_TITLE (0) and TYPE_ITEM (1) both fall inside the range the list
		// recycles by.
		super(2);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parent, int type) {
		View view = null;
		switch(type) {
		case TYPE_ITEM: view = inflater.inflate(R.layout.drawer_list_item, parent, false); break;
		case TYPE_TITLE: view = inflater.inflate(R.layout.drawer_list_item_title, parent, false); break;
		default: throw new IllegalStateException("Unknown type: " + type);
		}
		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only entries can be selected; title rows report themselves as not enabled.
		return getItem(position).getType() == TYPE_ITEM;
	}
	
	@Override
	protected Holder onCreateHolder(int type, View convertView) {
		Holder holder = new Holder(type);
		
		holder.root = convertView;
		// A lookup that finds nothing leaves its field null, which is why each binder checks every
		// view before using it.
		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.count = (TextView) convertView.findViewById(R.id.counter);
		
		return holder;
	}
	
	@Override
	protected void onUpdateHolder(Holder holder, NavDrawerItem data) {
		// A type other than the two constants binds nothing.
		switch(holder.getType()) {
		case TYPE_ITEM: updateItem(holder, data); break;
		case TYPE_TITLE: updateTitle(holder, data); break;
		}
	}
	
	private void updateTitle(Holder holder, NavDrawerItem data) {
		if (holder.title != null) {
			holder.title.setText(data.getTitle());
		}
	}

	private void updateItem(Holder holder, NavDrawerItem data) {
		if (holder.icon != null) {
            // A non-empty URL is loaded through the image loader. Otherwise the local resource id
            // is shown, with 0 meaning no icon at all.
            if (data.getIconUrl() != null && !data.getIconUrl().isEmpty()) {
                ImageLoader.getInstance().displayImage(data.getIconUrl(), holder.icon);
            } else {
                // A load still pending for the row's previous item must not overwrite this icon.
                ImageLoader.getInstance().cancelDisplayTask(holder.icon);
                holder.icon.setImageDrawable(data.getIcon() == 0 ? null : ResourceConstants.getInstance().getDrawable(data.getIcon()));
            }
		}

		if (holder.title != null) {
			holder.title.setText(data.getTitle());
		}

		if (holder.count != null) {
			// A null count hides the counter with GONE, so it takes no space in the row.
			if (data.getCount() != null) {
				holder.count.setText(data.getCount());
				holder.count.setVisibility(View.VISIBLE);
			} else {
				holder.count.setVisibility(View.GONE);
			}
		}
		
		if (holder.root != null) {
			// Set on every bind, even when the listener is null, so a recycled row never keeps the
			// listener of the item it showed before.
			holder.root.setOnClickListener(data.getOnClickListener());
		}
	}

}
