/*
 * Splits a KML coordinates text into LatLng points; LineString and Point pass their raw strings
 * here and cache the list returned, which is empty for null or empty text.
 */
package dk.tallazo.cykling.model.kml;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to handle parsing coordinates for KML map features.
 */
public class CoordinatesUtil {

    private static final String LOG_TAG = CoordinatesUtil.class.getSimpleName();

    public static List<LatLng> parseCoordinates(String coordinates) {
        List<LatLng> list = new ArrayList<>();
        String[] locList = null;
        if (coordinates != null && !coordinates.isEmpty()) {
            locList = coordinates.split("\n");
        }
        if (locList != null) {
            try {
                for (String loc : locList) {
                    String[] lonLat = loc.split(",");
                    // KML tuples are longitude,latitude[,altitude], so index 1 is latitude and
                    // index 0 longitude: "12.5,55.7,0" gives LatLng(55.7, 12.5).
                    list.add(new LatLng(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }
        return list;
    }
}
