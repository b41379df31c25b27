package dk.tallazo.cykling.mdflow;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of a master/detail flow. Inside an {@link MDFlowCallbacks} parent it reports selections
 * through {@link #mMDCallbacks}; without one that field is null and the page can be shown on its
 * own as a dialog, titled with {@link #getTitle()}.
 */
public abstract class MDFlowChildFragment extends DialogFragment {

    /**
     * The parent fragment when it implements MDFlowCallbacks, otherwise null.
     */
    protected MDFlowCallbacks mMDCallbacks;

    public MDFlowChildFragment() {
    }

    protected abstract String getTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof MDFlowCallbacks) {
            mMDCallbacks = (MDFlowCallbacks) getParentFragment();
        }
    }

    /**
     * Makes no view of its own; when shown as a dialog it sets the dialog's title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(getTitle());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
