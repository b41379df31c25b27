/*
 * Shows a single news article, identified by an integer ad id, in a WebArticleFragment. All three
 * factories store that id under the same extra key, and onCreate reads it. When the fragment asks
 * for another article, it replaces the current one on a back stack, so back returns to the
 * previous article.
 */
package dk.tallazo.cykling.activities;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.google.common.base.Preconditions;

import dk.soldaro.android.sportplatform.news.model.entities.Ad;
import dk.tallazo.cykling.R;
import dk.tallazo.cykling.fragments.news.WebArticleFragment;

public class NewsArticleActivity extends AnalyticActivity implements WebArticleFragment.Listener {
    public static Intent newIntentToStart(Context context, Ad article) {
        Intent intent = new Intent(context, NewsArticleActivity.class);
        // Only the article's id is stored, not the whole object, and a null article fails
        // immediately.
        intent.putExtra("EXTRA_SERIALIZABLE_ARTICLE", Preconditions.checkNotNull(article).getFields().getId());
        return intent;
    }
    public static Intent newIntentToStart(Context context, int adId) {
        Intent intent = new Intent(context, NewsArticleActivity.class);
        intent.putExtra("EXTRA_SERIALIZABLE_ARTICLE", adId);
        return intent;
    }

    public static Intent newIntentToStartGCM(Context context, int adId) {
        Intent intent = new Intent(context, NewsArticleActivity.class);
        intent.putExtra("EXTRA_SERIALIZABLE_ARTICLE", adId);
        // A unique action makes each intent differ from earlier ones. Intent matching ignores
        // extras, so pending intents for different articles are not merged.
        intent.setAction("" + System.currentTimeMillis());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_article);

        // Defaults to 0 when the extra is missing.
        int adId = getIntent().getIntExtra("EXTRA_SERIALIZABLE_ARTICLE", 0);

        // Looks the fragment up by tag, so a recreated activity reuses the restored fragment
        // instead of adding a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WebArticleFragment.TAG);

        if (fragment == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, WebArticleFragment.create(adId), WebArticleFragment.TAG)
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onChangeFragment(int adId) {
        // Adding the change to the back stack lets back return to the previous article instead of
        // closing the screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, WebArticleFragment.create(adId), WebArticleFragment.TAG)
                .addToBackStack(null)
                .commit();
    }
}
