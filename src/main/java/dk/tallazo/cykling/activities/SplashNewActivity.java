/*
 * Shows the splash layout while StartupLoader runs, then opens StartupActivity and closes itself.
 */
package dk.tallazo.cykling.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.loaders.StartupLoader;

public class SplashNewActivity extends AnalyticActivity implements LoaderManager.LoaderCallbacks<Boolean> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getSupportActionBar().setTitle("");
		getSupportLoaderManager().initLoader(1, null, this);
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new StartupLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
		// The Boolean result is ignored. Navigation happens whether startup succeeded or not.
		Intent intent = new Intent(this, StartupActivity.class);
		startActivity(intent);
		// Finishing keeps the splash screen off the back stack.
		finish();
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
}
