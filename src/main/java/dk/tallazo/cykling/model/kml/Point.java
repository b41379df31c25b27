/*
 * Simple XML mapping for a KML Point; its coordinate text is parsed into LatLng points on first
 * request and cached.
 */
package dk.tallazo.cykling.model.kml;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;

/**
 * Mapping class for KML Point object.
 */
public class Point implements Serializable {

    private static final String LOG_TAG = Point.class.getSimpleName();


    @Element(required = false)
    private String coordinates;
    /**
     * Transient, so it is null again after Java deserialization and is rebuilt from coordinates on
     * the next call.
     */
    private transient List<LatLng> list;


    public Point() {
    }

    public String getCoordinatesString() {
        return coordinates;
    }

    public List<LatLng> getCoordinatesList() {
        if (list == null) {
            list = CoordinatesUtil.parseCoordinates(coordinates);
        }
        return list;
    }

}
