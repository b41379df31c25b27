/*
 * Holds a URI, an untyped context and a License list that starts empty; getLicenses returns that
 * same list, not a copy.
 */
package dk.tallazo.cykling.tv2player.tv2entity.video;

import java.util.ArrayList;
import java.util.List;

public class Location {

    private String uri;
    private Object context;
    private List<License> licenses = new ArrayList<License>();

    public String getUri() {
        return uri;
    }

    public Object getContext() {
        return context;
    }

    public List<License> getLicenses() {
        return licenses;
    }
}
