/*
 * Simple XML mapping for a KML line style; color and width are kept as raw, unparsed text and are
 * null when absent.
 */
package dk.tallazo.cykling.model.kml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Mapping class for KML LineStyle object.
 */
@Root(strict = false)
public class LineStyle {

  @Element(required = false)
  private String color;
  @Element(required = false)
  private String width;

  public LineStyle() {
  }

  public String getColor() {
    return color;
  }

  public String getWidth() {
    return width;
  }

}
