/*
 * Callback for a placemark chosen in a POI list.
 */
package dk.tallazo.cykling.activities;

import dk.tallazo.cykling.model.kml.Placemark;

public interface POIClickListener {
	void onItemClicked(Placemark mark);
}
