/*
 * Contract for a banner that supplies its View and loads content, optionally reporting success or
 * failure to a LoadListener.
 */
package dk.soldaro.android.sportplatform.news.views;

import android.view.View;

public interface NewsBanner {

  public interface LoadListener {
    public void onSuccess(NewsBanner banner);

    public void onFail(NewsBanner banner);
  }

  View getView();

  void load();

  void load(LoadListener loadListener);

}
