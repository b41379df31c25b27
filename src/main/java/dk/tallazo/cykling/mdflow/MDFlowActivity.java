package dk.tallazo.cykling.mdflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import dk.tallazo.cykling.R;

/**
 * An activity representing a list of Items. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, is replaced by the item details.
 * On tablets, the activity presents the list of items and item details
 * side-by-side using two vertical panes.
 */
public class MDFlowActivity extends ActionBarActivity {

    private static final String EXTRA_BUNDLE_MASTER = "EXTRA_BUNDLE_MASTER";
    private static final String EXTRA_BUNDLE_DETAIL = "EXTRA_BUNDLE_DETAIL";
    private static final String EXTRA_CLASS_DETAIL = "EXTRA_CLASS_DETAIL";
    private static final String EXTRA_CLASS_MASTER = "EXTRA_CLASS_MASTER";

    /**
     * The fragment classes travel as Serializable Class objects and their arguments as nested
     * Bundles. Each class needs a public no-argument constructor, because the container builds it
     * with Fragment.instantiate.
     */
    public static Intent createIntentForStart(Context context,
                                              Class<? extends Fragment> masterFragmentClazz,
                                              Class<? extends Fragment> detailFragmentClazz,
                                              Bundle masterArguments,
                                              Bundle detailArguments) {
        Intent intent = new Intent(context, MDFlowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_CLASS_MASTER, masterFragmentClazz);
        bundle.putSerializable(EXTRA_CLASS_DETAIL, detailFragmentClazz);
        bundle.putBundle(EXTRA_BUNDLE_MASTER, masterArguments);
        bundle.putBundle(EXTRA_BUNDLE_DETAIL, detailArguments);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Expects an intent built by createIntentForStart, so the extras and both class entries are
     * present.
     */
    @SuppressWarnings("unchecked")
    private Fragment getDataFromBundle() {
        Bundle bundle = getIntent().getExtras();
        Class<Fragment> masterClazz = (Class<Fragment>) bundle.getSerializable(EXTRA_CLASS_MASTER);
        Class<Fragment> detailClazz = (Class<Fragment>) bundle.getSerializable(EXTRA_CLASS_DETAIL);
        Bundle masterBundle = bundle.getBundle(EXTRA_BUNDLE_MASTER);
        Bundle detailBundle = bundle.getBundle(EXTRA_BUNDLE_DETAIL);
        return MDFlowContainerFragment.newInstance(MDFlowContainerFragment.newSource(masterClazz, masterBundle),
                MDFlowContainerFragment.newSource(detailClazz, detailBundle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the Up button on the action bar
        setContentView(R.layout.activity_master_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the container fragment. It is the controller of all our fragments.
        // So it has all the logic for changing one fragment, when another has been selected in the other pane
        if (savedInstanceState == null) {
            // Only on first creation: after recreation the fragment manager restores the container
            // itself, so adding it again would stack a second copy.
            Fragment containerFragment = getDataFromBundle();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.mf_container, containerFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = false;
        // Up is routed through onBackPressed, so Up and Back always behave the same.
        if (item.getItemId() == android.R.id.home) {
            // Pass it onto our own implementation
            onBackPressed();
            return true;
        } else {
            // Pass it onto super
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }
}
