/*
 * Simple XML mapping for a KML style: an optional id attribute and an optional LineStyle child,
 * each null when absent.
 */
package dk.tallazo.cykling.model.kml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Mapping class for KML Style object.
 */
@Root(strict = false)
public class Style {

  @Attribute(required = false)
  private String id;

  @Element(required = false)
  private LineStyle LineStyle;

  public Style() {
  }

  public String getId() {
    return id;
  }

  public LineStyle getLineStyle() {
    return LineStyle;
  }

}
