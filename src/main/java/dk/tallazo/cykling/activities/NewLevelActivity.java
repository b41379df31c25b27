/*
 * Generic host screen that shows any fragment class passed in its intent, with optional arguments,
 * under an up button. createIntent packs the Class object, which is serializable, and the argument
 * bundle. onCreate rebuilds the fragment from the class name.
 */
package dk.tallazo.cykling.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import dk.tallazo.cykling.R;

public class NewLevelActivity extends AnalyticActivity {
    private static final String KEY_EXTRA_FRAGMENT_CLASS = "KEY_EXTRA_FRAGMENT_CLASS";
    private static final String KEY_EXTRA_FRAGMENT_ARGS = "KEY_EXTRA_FRAGMENT_ARGS";

    public static Intent createIntent(Context context, Class<? extends Fragment> clazz, Bundle args) {
        Intent intent = new Intent(context, NewLevelActivity.class);
        intent.putExtra(KEY_EXTRA_FRAGMENT_CLASS, clazz);
        intent.putExtra(KEY_EXTRA_FRAGMENT_ARGS, args);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(getResources().getInteger(R.integer.activity_orientation));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_new_level);

        // This runs only on first creation, because after recreation the fragment manager restores
        // the fragment itself. Adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Class clazz = (Class) extras.getSerializable(KEY_EXTRA_FRAGMENT_CLASS);
            Bundle args = extras.getBundle(KEY_EXTRA_FRAGMENT_ARGS);
            // instantiate needs the class to have a public no-argument constructor.
            Fragment fragment = Fragment.instantiate(this, clazz.getCanonicalName());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                // Up behaves like the back button, so it also pops any fragment back stack before
                // finishing.
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
