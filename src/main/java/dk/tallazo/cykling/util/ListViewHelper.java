package dk.tallazo.cykling.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {

    /**
     * This method will call the specific position listener on a list.
     */

    public static void selectListitem(ListView listView, int currentNavigationItem) {
        ListAdapter listAdapter = listView.getAdapter();
        View itemView = listAdapter.getView(currentNavigationItem, null, listView);
        listView.performItemClick(itemView, currentNavigationItem, listView.getItemIdAtPosition(currentNavigationItem));
    }
}
