/*
 * Map screens implement this: they accept a POI click listener, load placemarks, and mark the
 * current one.
 */
package dk.tallazo.cykling.activities;

import dk.tallazo.cykling.model.kml.Placemark;

import java.util.List;

public interface IMapInteractable  {

    void setClickListener(POIClickListener callback);
    public void loadPoi(List<Placemark> list);
    public void setCurrentItem(Placemark current);
}
