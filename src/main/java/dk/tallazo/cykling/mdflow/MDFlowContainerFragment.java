/*
 * Hosts a master fragment and a detail fragment in its child fragment manager, side by side when
 * the inflated layout has a detail container and in one stacked pane otherwise. Each fragment is
 * described by a Source, a fragment class plus its argument Bundle; the sources arrive through
 * newInstance's arguments and are written back in onSaveInstanceState, so onCreate can restore
 * them after recreation. onViewCreated adds the master and, after a layout change, moves the shown
 * detail between the panes. onItemSelected swaps in a new detail, and onBackPressed pops the
 * one-pane detail entries off the back stack.
 */
package dk.tallazo.cykling.mdflow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.tallazo.cykling.R;
import dk.tallazo.cykling.util.OnBackPressedListener;

public class MDFlowContainerFragment extends Fragment implements MDFlowCallbacks, OnBackPressedListener {

    public static final String TAG = MDFlowContainerFragment.class.getSimpleName();
    /**
     * Every back-stack entry this fragment adds uses this name, so popping it inclusively removes
     * the first such entry and all later ones, which brings the single pane back to the master.
     */
    private static final String BACK_STACK_BEGIN = TAG + ".BACK_STACK_BEGIN";

    private static final String EXTRA_MASTER_INSTANTIATION_SOURCE = TAG + ".EXTRA_MASTER_INSTANTIATION_SOURCE";
    private static final String EXTRA_DETAIL_INSTANTIATION_SOURCE = TAG + ".EXTRA_DETAIL_INSTANTIATION_SOURCE";

    /**
     * Set in onViewCreated from the inflated layout; before the view exists it stays false, so
     * isTwoPanelsMode reports one pane until then.
     */
    private boolean mIsTwoPane;
    private Source mMaster;
    /**
     * Replaced on each onItemSelected, so saved state carries the latest selection's arguments
     * rather than the initial ones.
     */
    private Source mDetail;

    public static Source newSource(Class<? extends Fragment> fragmentClass, Bundle arguments) {
        return new Source(fragmentClass, arguments);
    }

    public static MDFlowContainerFragment newInstance(Source master, Source detail) {
        MDFlowContainerFragment fragment = new MDFlowContainerFragment();
        fragment.setArguments(withArgs(master, detail));
        return fragment;
    }

    public static Bundle withArgs(Source master, Source detail) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_MASTER_INSTANTIATION_SOURCE, master);
        arguments.putParcelable(EXTRA_DETAIL_INSTANTIATION_SOURCE, detail);
        return arguments;
    }

    public MDFlowContainerFragment() {
    }

    /**
     * Saved state is preferred over the fragment arguments because it holds mDetail as last
     * selected. With neither present there is nothing to show, so an IllegalStateException is
     * thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments;
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            if (getArguments() != null) {
                arguments = getArguments();
            } else {
                arguments = null;
            }
        }

        if (arguments == null) {
            throw new IllegalStateException();
        } else {
            mMaster = arguments.getParcelable(EXTRA_MASTER_INSTANTIATION_SOURCE);
            mDetail = arguments.getParcelable(EXTRA_DETAIL_INSTANTIATION_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode depends only on whether the layout chosen for the current configuration
        // contains a detail container.
        mIsTwoPane = view.findViewById(R.id.item_detail_container) != null;
        final FragmentManager manager = getChildFragmentManager();

        // On the first run both lookups return null. After recreation, item_list in one-pane mode
        // may hold a detail rather than the master, and the class checks below rely on that.
        Fragment masterFragment = manager.findFragmentById(R.id.item_list);
        Fragment detailFragment = manager.findFragmentById(R.id.item_detail_container);
        if (masterFragment == null) {
            // A new master is created only when item_list is empty; a fragment restored there is
            // reused.
            masterFragment = Fragment.instantiate(getActivity(), mMaster.getFragmentClass().getCanonicalName(), mMaster.getArguments());
            manager.beginTransaction()
                    .add(R.id.item_list,
                            masterFragment,
                            mMaster.getClass().getSimpleName())
                    .commit();
        }

        // Sync the panels, so you are in the 'right' place
        if (mIsTwoPane) {
            // In two-pane mode, a non-master fragment in item_list means the previous one-pane
            // layout showed a detail there. For example, with master class M and detail D open in
            // one pane, a change to two panes finds D in item_list and moves it to the right pane.
            if (!masterFragment.getClass().getCanonicalName().equals(mMaster.getFragmentClass().getCanonicalName())) {
                // We are coming from a one-panel view, so save the state, so we can pass InitialState on the new detail fragment
                Fragment.SavedState savedState = manager.saveFragmentInstanceState(masterFragment);
                // Created without arguments; it takes the old fragment's arguments and saved
                // state, which must be set before the fragment is added.
                final Fragment newDetailFragment = Fragment.instantiate(getActivity(), mDetail.getFragmentClass().getCanonicalName());
                newDetailFragment.setInitialSavedState(savedState);
                newDetailFragment.setArguments(masterFragment.getArguments());

                // Runs immediately, before the add below, to reverse the one-pane replace entries
                // so that item_list no longer shows the detail.
                manager.popBackStackImmediate(BACK_STACK_BEGIN, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                manager.beginTransaction()
                        .add(R.id.item_detail_container,
                                newDetailFragment,
                                newDetailFragment.getClass().getCanonicalName())
                        .commit();
            } else if (savedInstanceState != null) {
                // Came back from a config change
                detailFragment = Fragment.instantiate(getActivity(), mDetail.getFragmentClass().getCanonicalName(), mDetail.getArguments());
                // Already two-pane before the recreation: the detail is rebuilt from mDetail,
                // which holds the latest selection.
                manager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0)
                        .replace(R.id.item_detail_container,
                                detailFragment,
                                detailFragment.getClass().getSimpleName())
                        .commit();
            }
        } else {
            // In one pane with the master in item_list, a fragment found under the detail
            // container id was restored from a two-pane layout whose pane is now gone. If
            // item_list holds a detail instead, the one-pane state was already restored and
            // nothing is done.
            if (masterFragment.getClass().getCanonicalName().equals(mMaster.getFragmentClass().getCanonicalName())) {
                // We are coming from a two-panel view, so save the state, so we can pass InitialState on the new fragment for 1 panel mode
                if (detailFragment != null) {
                    Fragment.SavedState savedState = manager.saveFragmentInstanceState(detailFragment);
                    final Fragment newDetailFragment = Fragment.instantiate(getActivity(), mDetail.getFragmentClass().getCanonicalName());
                    newDetailFragment.setInitialSavedState(savedState);
                    newDetailFragment.setArguments(detailFragment.getArguments());
                    // The old detail is removed first, then its copy replaces the master with a
                    // BACK_STACK_BEGIN entry so Back returns to the list. Only pop animations are
                    // set, so the move itself is not animated.
                    manager.beginTransaction().remove(detailFragment).commit();
                    manager.beginTransaction()
                            .setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right)
                            .replace(R.id.item_list,
                                    newDetailFragment,
                                    newDetailFragment.getClass().getCanonicalName())
                            .addToBackStack(BACK_STACK_BEGIN)
                            .commit();
                }
            }
        }
        // Asks the activity to rebuild its options menu for the fragments now shown.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Callback method from {@link MDFlowCallbacks} indicating that an item
     * was selected; the arguments are passed on to the new detail fragment.
     */
    @Override
    public void onItemSelected(Bundle arguments) {
        // Only the arguments change; the detail class stays the one given at creation.
        mDetail = newSource(mDetail.getFragmentClass(), arguments);
        final FragmentManager manager = getChildFragmentManager();
        final Fragment detailFragment = Fragment.instantiate(getActivity(),
                mDetail.getFragmentClass().getCanonicalName(),
                arguments);
        // Two-pane mode replaces the right pane without a back-stack entry, so Back does not step
        // through earlier selections. One-pane mode covers the list and adds an entry that
        // onBackPressed undoes.
        if (mIsTwoPane) {
            manager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0)
                    .replace(R.id.item_detail_container,
                            detailFragment,
                            detailFragment.getClass().getSimpleName())
                    .commit();
        } else {
            manager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.item_list,
                            detailFragment,
                            detailFragment.getClass().getSimpleName())
                    .addToBackStack(BACK_STACK_BEGIN)
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_MASTER_INSTANTIATION_SOURCE, mMaster);
        outState.putParcelable(EXTRA_DETAIL_INSTANTIATION_SOURCE, mDetail);
    }

    @Override
    public boolean isTwoPanelsMode() {
        return mIsTwoPane;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only if an entry was popped; false means no one-pane detail was on the
        // stack, for example in two-pane mode after onItemSelected.
        return getChildFragmentManager().popBackStackImmediate(BACK_STACK_BEGIN, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Written to a Parcel as the serialized Class followed by the Bundle; createFromParcel reads
     * them back in that order, and the two orders must match.
     */
    public static class Source implements Parcelable {

        public static final Creator<Source> CREATOR = new Creator<Source>() {
            @Override
            public Source createFromParcel(Parcel parcel) {
                @SuppressWarnings("unchecked") Source retValue = new Source((Class<? extends Fragment>) parcel.readSerializable(), parcel.readBundle());
                return retValue;
            }

            @Override
            public Source[] newArray(int i) {
                return new Source[i];
            }
        };

        private final Class<? extends Fragment> mFragmentClass;
        private final Bundle mArguments;

        /**
         * Only newSource and CREATOR construct one; both fields may be null if null is passed in.
         */
        private Source(Class<? extends Fragment> fragmentClazz, Bundle arguments) {
            mFragmentClass = fragmentClazz;
            mArguments = arguments;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return mFragmentClass;
        }

        public Bundle getArguments() {
            return mArguments;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeSerializable(mFragmentClass);
            parcel.writeBundle(mArguments);
        }
    }
}
