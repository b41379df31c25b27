/*
 * Hosts one child fragment inside a margin layout and names it by class, so it can be rebuilt from
 * arguments alone. newInstance packs the class name and the child's own arguments through
 * withArgs, and onCreate reads them back into fields. onViewCreated then instantiates the child by
 * that name into the container view of the inflated layout, which is why the child is added only
 * once the view exists.
 */
package dk.tallazo.cykling.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;

/**
 * Container fragment to manage and hold the margin layout and fragment
 *
 */
public class LiveRaceMarginedFragment extends Fragment {
    public static final String TAG = LiveRaceMarginedFragment.class.getSimpleName();
    private static final String EXTRA_FRAGMENT_CLASS_NAME = TAG + ".EXTRA_FRAGMENT_CLASS_NAME";
    private static final String EXTRA_FRAGMENT_ARGUMENTS = TAG + ".EXTRA_FRAGMENT_ARGUMENTS";

    private Bundle mFragmentArguments;
    private String mFragmentClassName;

    /**
     * Setup goes into the arguments bundle rather than fields, because after recreation the
     * framework calls the no-argument constructor and restores only that bundle.
     */
    public static LiveRaceMarginedFragment newInstance(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        LiveRaceMarginedFragment fragment = new LiveRaceMarginedFragment();
        fragment.setArguments(withArgs(fragmentClass, arguments));
        return fragment;
    }

    /**
     * The child's arguments may be null; they are stored as given and handed unchanged to
     * Fragment.instantiate.
     */
    public static Bundle withArgs(Class<? extends android.support.v4.app.Fragment> fragmentClass, Bundle arguments) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getCanonicalName());
        args.putBundle(EXTRA_FRAGMENT_ARGUMENTS, arguments);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a non-null arguments bundle, so this fragment must be built with newInstance or
        // given a bundle from withArgs.
        mFragmentClassName = getArguments().getString(EXTRA_FRAGMENT_CLASS_NAME);
        mFragmentArguments = getArguments().getBundle(EXTRA_FRAGMENT_ARGUMENTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_margined, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no class name nothing is added and the container stays empty.
        if (TextUtils.isEmpty(mFragmentClassName)) {
            Log.d(TAG, "No fragment provided");
        } else if (getChildFragmentManager().findFragmentByTag(mFragmentClassName) == null) {
            // The class name doubles as the child's tag. A child restored after recreation or
            // kept while on the back stack is found by it and kept, with its state.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                            Fragment.instantiate(getActivity(), mFragmentClassName, mFragmentArguments),
                            mFragmentClassName)
                    .commit();
        }
    }

}
