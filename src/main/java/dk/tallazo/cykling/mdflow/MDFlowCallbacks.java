package dk.tallazo.cykling.mdflow;

import android.os.Bundle;

/**
 * A callback interface through which fragments notify their master/detail
 * container of item selections.
 */
public interface MDFlowCallbacks {
    final static String EXTRA_EVENT_BUNDLE = "EXTRA_EVENT_BUNDLE";

    /**
     * Callback for when an item has been selected.
     */
    void onItemSelected(Bundle arguments);
    /**
     * True when the layout shows the master and detail panes side by side.
     */
    boolean isTwoPanelsMode();
}
