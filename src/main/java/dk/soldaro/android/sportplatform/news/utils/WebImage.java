/*
 * Builds resize-service URLs for remote images: image(url) stores a base URL whose url query value
 * is the source URL percent-encoded by Uri.encode, and resized(size) copies that base and appends
 * width-px and height-px parameters. The stored base is only appended to in the constructor, so
 * one WebImage can produce URLs for many sizes.
 */
package dk.soldaro.android.sportplatform.news.utils;

import android.net.Uri;

import com.google.common.base.Preconditions;

public class WebImage {
  private static final String AND_PARAMS = "&";
  private static final String WIDTH_PARAM = "width-px";
  private static final String HEIGHT_PARAM = "height-px";

  private final StringBuilder mUrl;

  private WebImage(String url) {
    mUrl = new StringBuilder("http://images.example/resize/resize.ngx/?url=");
    // A null url fails here with Guava's NullPointerException, before anything is appended.
    Preconditions.checkNotNull(url);
    mUrl.append(Uri.encode(url));
  }

  public static WebImage image(String url) {
    return new WebImage(url);
  }

  /**
   * Example: Size.of(200, 100) yields the base URL followed by "&width-px=200&height-px=100".
   */
  public String resized(Size size) {
    final StringBuilder url = new StringBuilder(mUrl.toString()).append(AND_PARAMS);
    url.append(new Param(WIDTH_PARAM, size.width)).append(AND_PARAMS);
    url.append(new Param(HEIGHT_PARAM, size.height));
    return url.toString();
  }


  /**
   * StringBuilder.append calls toString, so each Param is written as name=value with the value not
   * encoded.
   */
  private static final class Param {

    final String name;
    final String value;

    Param(String name, String value) {
      this.name = name;
      this.value = value;
    }

    Param(String name, int value) {
      this(name, String.valueOf(value));
    }

    @Override
    public String toString() {
      return name+"="+value;
    }

  }

  public static class Size {
    public final int width;
    public final int height;

    public static Size of(int width, int height) {
      return new Size(width, height);
    }

    private Size(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
}
