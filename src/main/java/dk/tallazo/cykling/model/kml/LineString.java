package dk.tallazo.cykling.model.kml;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Mapping class for KML LineString object.
 */
@Root(strict = false)
public class LineString implements Serializable {

  private static final String LOG_TAG = LineString.class.getSimpleName();

  @Element(required = false)
  private String tessellate;

  @Element(required = false)
  private String coordinates;

  /**
   * This field has no XML annotation, so the parser leaves it unset; it is filled lazily, and
   * again after deserialization, as it is not serialized.
   */
  private transient List<LatLng> list;

  public LineString() {
  }

  public String getTessellate() {
    return tessellate;
  }

  public String getCoordinatesString() {
    return coordinates;
  }

  /**
   * Parsed once and cached; an empty or partial result is cached too, so later calls never parse
   * again.
   */
  public List<LatLng> getCoordinatesList() {
    if (list == null) {
      list = CoordinatesUtil.parseCoordinates(coordinates);
    }
    return list;
  }

}
