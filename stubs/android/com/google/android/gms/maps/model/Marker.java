// Stand-in for Google Play Services' drawn marker: a marker the map holds until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private final String mTitle;

    /**
     * @param mapMarkers the markers of the map this marker is on; remove() takes it out of them
     */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mMapMarkers = mapMarkers;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
