package dk.tallazo.cykling.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to combine several adapters into single. This implementation shows
 * all data from each adapter with same levels of nested.
 *
 * */
public class CompositeAdapter extends BaseAdapter {

    /**
     * Adapters in display order. Registration order decides where each adapter's rows start.
     */
    private final List<ListAdapter> mAddedAdapters = new ArrayList<>();
    /**
     * One entry per row, holding the adapter that owns it. Adapters A with 2 items and B with 3
     * give [A, A, B, B, B]. Rebuilt on every notifyDataSetChanged.
     */
    private final List<ListAdapter> mItemsList = new ArrayList<>();
    private final Observer mObserver = new Observer();
    
    /**
     * Add adapter at the end of queue.
     * Also notifies registered {@link DataSetObserver}s that data has changed
     * @param adapter to add
     */
    public void addListAdapter(ListAdapter adapter) {
    	if (adapter == null) return;

    	if (mAddedAdapters.add(adapter)) {
    		// A change in a child rebuilds the row index through mObserver.
    		adapter.registerDataSetObserver(mObserver);
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Remove adapter from the queue.
     * Also notifies registered {@link DataSetObserver}s that data has changed
     * @param adapter to remove
     */
    public void removeAdapter(ListAdapter adapter) {
    	if (adapter == null) return;

    	if (mAddedAdapters.remove(adapter)) {
    		adapter.unregisterDataSetObserver(mObserver);
    		notifyDataSetChanged();
    	}
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter adapter = mItemsList.get(position);
        return adapter.isEnabled(calculateCorrectDataPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // The row index is rebuilt from scratch, so it matches the current counts of all children
        // before observers are told.
        mItemsList.clear();
        
        for(ListAdapter adapter : mAddedAdapters) {
        	int count = adapter.getCount();
        	for (int i = 0; i < count; i++) {
        		mItemsList.add(adapter);
        	}
        }
        
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemsList.size();
    }

    @Override
    public ListAdapter getItem(int position) {
        return mItemsList.get(position);
    }

    public ListAdapter getListAdapter(int position) {
    	return mItemsList.get(position);
    }
    
	public <T> T getDataByPosition(int position) {
		@SuppressWarnings("unchecked")
		T item = (T) mItemsList.get(position).getItem(calculateCorrectDataPosition(position));
		return item;
	}

    @Override
    public long getItemId(int position) {
        // The id is the owning adapter's hashCode, so all rows of one child share an id.
        return mItemsList.get(position).hashCode();
    }

    @Override
    public int getViewTypeCount() {
        // Each child gets its own range of view types, so a row is never recycled into another
        // child. At least one type, as a ListView set before any child is added asks for.
        int count = 0;
        for (ListAdapter adapter : mAddedAdapters) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(1, count);
    }

    @Override
    public int getItemViewType(int position) {
        ListAdapter whichAdapter = mItemsList.get(position);
        int firstType = 0;
        for (ListAdapter adapter : mAddedAdapters) {
            if (adapter.equals(whichAdapter)) break;
            firstType += adapter.getViewTypeCount();
        }
        return firstType + whichAdapter.getItemViewType(calculateCorrectDataPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter adapter = mItemsList.get(position);
        return adapter.getView(calculateCorrectDataPosition(position), convertView, parent);
    }

    /**
     * Turns an overall position into a position inside the owning adapter. With [A, A, B, B, B],
     * position 3 gives 3 - 2 = 1 in B. Uses equals, so the first matching adapter wins.
     */
    public int calculateCorrectDataPosition(int overallPosition) {
        int countOfItemsInAdapters = 0;
        
        ListAdapter whichAdapter = mItemsList.get(overallPosition);
        	
        // sum the item counts of all adapters preceding the one owning this position
        for(ListAdapter adapter : mAddedAdapters) {
        		if (adapter.equals(whichAdapter)) break;
        		
                countOfItemsInAdapters += adapter.getCount();            
        }

        return overallPosition - countOfItemsInAdapters;
    }

    private class Observer extends DataSetObserver {
        @Override
        public void onChanged() {
            // Rebuilds the index before the super call.
            notifyDataSetChanged();
            super.onChanged();
        }
    }
    
}
