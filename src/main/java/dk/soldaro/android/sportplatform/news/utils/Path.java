/*
 * Builds dotted key strings: what(start) holds a prefix, and each with(name) returns prefix + "."
 * + name as a new String, leaving the prefix unchanged for reuse.
 */
package dk.soldaro.android.sportplatform.news.utils;

public class Path {

  private static final String DELIMITER = ".";

  private final StringBuilder mPath;

  private Path(String start) {
    mPath = new StringBuilder(start);
  }

  public String with(String what) {
    return new StringBuilder(mPath).append(DELIMITER)
            .append(what).toString();
  }

  public Path get() {
    return this;
  }

  public static Path what(String what) {
    return new Path(what);
  }

  @Override
  public String toString() {
    return mPath.toString();
  }

}
