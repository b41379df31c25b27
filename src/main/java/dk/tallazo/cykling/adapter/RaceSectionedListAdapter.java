/*
 * Supplies the section-header views for a sectioned list of races built over an ArrayAdapter. It
 * inflates the header layout, wraps it in a holder and writes each section's title.
 */
package dk.tallazo.cykling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.model.Race;

public class RaceSectionedListAdapter extends
		AbsSectionedListAdapter<RaceSectionedListAdapter.HeaderHolder, Race> {

	public RaceSectionedListAdapter(Context context,
			ArrayAdapter<Race> baseAdapter) {
		super(context, baseAdapter);
	}

	@Override
	public View onInflateHeaderItem(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.list_view_race_section, container,
				false);
	}

	@Override
	public HeaderHolder onCreateViewHolder(View view) {
		return new HeaderHolder(view);
	}

	@Override
	public void onUpdatedHeaderItem(HeaderHolder holder, Section item) {
		// The title is upper-cased with the default locale, so a section titled "Tour" shows
		// "TOUR".
		holder.title.setText(item.getTitle().toString().toUpperCase());
	}

	public static class HeaderHolder extends ViewHolder {
		public TextView title;

		public HeaderHolder(View v) {
			// The header layout needs a view with the platform title id; otherwise title stays
			// null.
			title = (TextView) v.findViewById(android.R.id.title);
		}

	}

}
