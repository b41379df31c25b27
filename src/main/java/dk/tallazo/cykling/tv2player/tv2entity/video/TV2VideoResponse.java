/*
 * Top of the video response: a resume position kept as a string, plus a Location list that starts
 * empty.
 */
package dk.tallazo.cykling.tv2player.tv2entity.video;

import java.util.ArrayList;
import java.util.List;

public class TV2VideoResponse {

    private String resumeFrom;
    private List<Location> locations = new ArrayList<Location>();

    public String getResumeFrom() {
        return resumeFrom;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
