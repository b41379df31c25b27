/*
 * Simple XML mapping for one KML placemark: a name, an optional route line, point and style URL,
 * and numeric extras that stay 0 when their elements are absent.
 */
package dk.tallazo.cykling.model.kml;

import dk.tallazo.cykling.util.FilenameUtils;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Mapping class for KML Placemark object.
 */
@Root(strict = false)
public class Placemark implements Serializable {

  private static final long serialVersionUID = 9070467164906579957L;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private LineString LineString;

    @Element(required = false)
    private String styleUrl;

    @Element(name = "Point", required = false)
    private Point point;

    @Element(required = false)
    private float moh;

    @Element(required = false)
    private float km;

    @Element(required = false)
    private int poi_id;

  public Placemark() {
  }

  public String getName() {
    return name;
  }

  public LineString getLineString() {
    return LineString;
  }

  public String getStyleUrl() {
    return styleUrl;
  }

  public Point getPoint() {
    return point;
  }

    /**
     * Inserts "_on" after the base name of styleUrl wherever that name occurs: with base name
     * "sprint", "icons/sprint.png" gives "icons/sprint_on.png". Expects styleUrl to be set, as
     * replace is called on it.
     */
    public String getSelectorUrl() {
        String img = getImage();
        String baseName = FilenameUtils.getBaseName(img);
        return img.replace(baseName, baseName + "_on");
    }
    public String getImage() {
        return styleUrl;
    }

    public float getKm() {
        return km;
    }

    public int getPoiId() { return poi_id; }
    /**
     * Has the placemark a coordinates list
     */
    public boolean hasPoint() {
        // The first call triggers Point's lazy parse; a point whose text yields no coordinates
        // counts as having none.
        return point != null && !point.getCoordinatesList().isEmpty();
    }
}
