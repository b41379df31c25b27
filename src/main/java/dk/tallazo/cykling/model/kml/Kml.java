package dk.tallazo.cykling.model.kml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root object for KML document.
 */
@Root(strict = false)
public class Kml {

  @Element(name = "Document", required = false)
  private Document doc;

  public Kml() {
  }

  public Document getDocument() {
    return doc;
  }

    /**
     * Only placemarks that have a Point element are returned, though a point's coordinate list may
     * still be empty. Gives an empty list when there is no Document or it has no Folder.
     */
    public List<Placemark> getPlaceMarks() {
        List<Placemark> list = new ArrayList<>();
        if(doc != null && doc.getPlacemark() != null) {
            for(Placemark placemark : doc.getPlacemark()) {
                if(placemark.getPoint() != null) {
                    list.add(placemark);
                }
            }
        }
        return list;
    }

  /**
   * Returns the line of the first placemark named "Route" in any letter case, or null if there is
   * none, as when the document has no Folder.
   */
  public LineString getLineString() {
      if(doc != null && doc.getPlacemark() != null) {
          for(Placemark placemark : doc.getPlacemark()) {
              if(placemark.getName() != null && placemark.getName().equalsIgnoreCase("Route")) {
                  return placemark.getLineString();
              }
          }
      }
    return null;
  }

}
