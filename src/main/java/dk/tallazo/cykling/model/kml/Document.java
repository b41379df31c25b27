/*
 * Simple XML mapping for a KML Document; strict=false skips unknown elements and every field is
 * optional, so an absent element leaves its getter returning null. Kml reads placemarks through
 * getPlacemark.
 */
package dk.tallazo.cykling.model.kml;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Mapping class for KML document. It contains a List of Placemark objects.
 */
@Root(strict = false)
public class Document {

  @Element(required = false)
  private String name;

  @Element(required = false)
  private String Snippet;

  @Element(required = false)
  private Style Style;

  /**
   * Placemarks are read as entries inside a Folder element, not directly under Document.
   */
  @ElementList(name = "Folder", required = false)
  private List<Placemark> Placemark;

  public Document() {
  }

  public String getName() {
    return name;
  }

  public String getSnippet() {
    return Snippet;
  }

  public Style getStyle() {
    return Style;
  }

  public List<Placemark> getPlacemark() {
    return Placemark;
  }
}
