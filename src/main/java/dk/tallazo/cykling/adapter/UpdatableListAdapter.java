package dk.tallazo.cykling.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are replaced as a whole through {@link #update(List)}. Subclasses only
 * make the row views.
 *
 * @param <T> row data type
 */
public abstract class UpdatableListAdapter<T> extends BaseAdapter {

    private List<T> mItems = new ArrayList<T>();

    public UpdatableListAdapter() {
    }

    /**
     * Keeps a copy of the given list, so later changes to it (or a fixed-size or sub-list view) do
     * not reach the adapter, and notifies the observers.
     */
    public void update(List<T> items) {
        mItems = new ArrayList<T>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
