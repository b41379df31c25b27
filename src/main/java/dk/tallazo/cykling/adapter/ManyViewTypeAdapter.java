package dk.tallazo.cykling.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * This class is easy to use {@link UpdatableListAdapter} for {@link android.widget.ListView}
 * for several view types.
 * 
 *
 * @param <Data> raw data type
 * @param <Holder> should implement {@link ManyViewTypeAdapter.TypedHolder}
 * @param <Item> should implements {@link ManyViewTypeAdapter.TypedItem}
 */
public abstract class ManyViewTypeAdapter<Data, Holder extends ManyViewTypeAdapter.TypedHolder, Item extends ManyViewTypeAdapter.TypedItem<Data>>
											extends UpdatableListAdapter<Item> {

	/**
	 * getItemViewType must return values from 0 to typeCount - 1, or ListView recycling fails.
	 */
	private final int mTypeCount;
	
	/**
	 * Constructor
	 * @param typeCount amount of possible view types
	 */
	public ManyViewTypeAdapter(int typeCount) {
		mTypeCount = typeCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return mTypeCount;
	}
	
	/**
	 * The tag is a plain Object, so it is cast to Holder unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		Holder holder;
		
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		
		// On a fresh view the holder is stored as its tag, so later recycling can read it back.
		if (convertView == null) {
			convertView = onCreateView(inflater, parent, type);
			
			holder = onCreateHolder(type, convertView);
			convertView.setTag(holder);
		} else {			
			// A recycled view must carry the Holder set by this method.
			holder = (Holder) convertView.getTag();
			
			//typed holder not conform, recreate view & holder
			if (type != holder.getType()) {
				convertView = onCreateView(inflater, parent, type);
				holder = onCreateHolder(type, convertView);
				convertView.setTag(holder);
			}
		} 
		
		// Binding runs for both fresh and recycled views, so every field must be reset here.
		onUpdateHolder(holder, getItem(position).getData());
		
		return convertView;
	}
	
	/**
	 * 
	 * @param inflater LayoutInflater
	 * @param parent parent ViewGroup
	 * @param type requested view type
	 * @return view of type
	 */
	protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, int type);
	
	/**
	 * 
	 * @param type requested view type
	 * @param convertView view
	 * @return view holder instance of {@link TypedHolder} for requested type
	 */
	protected abstract Holder onCreateHolder(int type, View convertView);
	
	/**
	 * Update view holder
	 * @param holder view holder instance of {@link TypedHolder}
	 * @param data to show in view
	 */
	protected abstract void onUpdateHolder(Holder holder, Data data);
	
	/**
	 * interface for view holder that knows about its type
	 */
	public interface TypedHolder {
		int getType();
	}
	
	/**
	 * 
	 * interface that keep data and information about its type of view
	 *
	 * @param <DataModel> raw data type
	 */
	public interface TypedItem<DataModel> {
		int getType();
		DataModel getData();
	}
	
}
