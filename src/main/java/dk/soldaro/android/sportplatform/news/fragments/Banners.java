/*
 * Turns an optional banner layout id into a detached view and starts the banner inside it loading.
 * An id of 0 yields null, which callers check before adding. For any other id, the inflated tree
 * is searched for a NewsBanner, and load is called on the first one found.
 */
package dk.soldaro.android.sportplatform.news.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.soldaro.android.sportplatform.news.views.NewsBanner;

/**
 * Inflates banner layouts and starts loading the {@link NewsBanner} they hold.
 */
final class Banners {

  private Banners() {
  }

  /** Returns null when layoutId is 0. */
  static View inflate(LayoutInflater inflater, int layoutId, ViewGroup parent) {
    if (layoutId == 0) {
      return null;
    }
    // The parent only supplies layout params; attachToRoot is false, so the caller adds the view
    // itself.
    View banner = inflater.inflate(layoutId, parent, false);
    NewsBanner newsBanner = findNewsBanner(banner);
    if (newsBanner != null) {
      newsBanner.load();
    }
    return banner;
  }

  /**
   * Searches depth-first in child order, starting with the root itself. The first NewsBanner found
   * wins, and null means there is none.
   */
  private static NewsBanner findNewsBanner(View view) {
    if (view instanceof NewsBanner) {
      return (NewsBanner) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        NewsBanner newsBanner = findNewsBanner(group.getChildAt(i));
        if (newsBanner != null) {
          return newsBanner;
        }
      }
    }
    return null;
  }
}
