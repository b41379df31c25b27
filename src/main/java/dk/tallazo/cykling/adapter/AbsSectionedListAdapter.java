package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of a base adapter in titled sections. Each section is a header row followed by
 * its items; item rows are made by the base adapter, header rows by the subclass.
 *
 * @param <H> holder of a header row's views
 * @param <T> item type of the base adapter
 */
public abstract class AbsSectionedListAdapter<H extends ViewHolder, T> extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater mInflater;
    private final ArrayAdapter<T> mBaseAdapter;
    private final List<Section> mSections = new ArrayList<Section>();

    public AbsSectionedListAdapter(Context context, ArrayAdapter<T> baseAdapter) {
        mInflater = LayoutInflater.from(context);
        mBaseAdapter = baseAdapter;
    }

    public abstract View onInflateHeaderItem(LayoutInflater inflater, ViewGroup container);

    public abstract H onCreateViewHolder(View view);

    public abstract void onUpdatedHeaderItem(H holder, Section item);

    /**
     * Appends a section. The items are copied into the base adapter, so the caller may reuse the
     * list afterwards.
     */
    public void addSection(String title, List<T> items) {
        mSections.add(new Section(title, getCount(), mBaseAdapter.getCount(), items.size()));
        mBaseAdapter.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSections.size() + mBaseAdapter.getCount();
    }

    /**
     * Returns the section for a header row and the base adapter's item for an item row.
     */
    @Override
    public Object getItem(int position) {
        Section section = findSection(position);
        int index = position - section.mHeaderPosition;
        if (index == 0) {
            return section;
        }
        return mBaseAdapter.getItem(section.mFirstItem + index - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return findSection(position).mHeaderPosition == position ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Section section = findSection(position);
        int index = position - section.mHeaderPosition;
        if (index > 0) {
            return mBaseAdapter.getView(section.mFirstItem + index - 1, convertView, parent);
        }

        H holder;
        if (convertView == null) {
            convertView = onInflateHeaderItem(mInflater, parent);
            holder = onCreateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        onUpdatedHeaderItem(holder, section);
        return convertView;
    }

    /**
     * The section whose header or items hold the given list position.
     */
    private Section findSection(int position) {
        for (Section section : mSections) {
            if (position <= section.mHeaderPosition + section.mItemCount) {
                return section;
            }
        }
        throw new IndexOutOfBoundsException("No section at position " + position);
    }

    public static class Section {
        private final String mTitle;
        /**
         * List position of the header row.
         */
        private final int mHeaderPosition;
        /**
         * Base adapter position of the first item.
         */
        private final int mFirstItem;
        private final int mItemCount;

        private Section(String title, int headerPosition, int firstItem, int itemCount) {
            mTitle = title;
            mHeaderPosition = headerPosition;
            mFirstItem = firstItem;
            mItemCount = itemCount;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
