package dk.tallazo.cykling.model;

import android.view.View;

/**
 * One entry of the navigation drawer: a title, an icon resource, an optional counter text and the
 * action run when the entry is tapped.
 */
public class NavDrawerItem {

    private final String mTitle;
    private final int mIcon;
    private final String mCount;
    private final View.OnClickListener mOnClickListener;

    public NavDrawerItem(String title, int icon, View.OnClickListener onClickListener) {
        this(title, icon, null, onClickListener);
    }

    /**
     * @param count text of the counter, e.g. "LIVE"; null hides it
     */
    public NavDrawerItem(String title, int icon, String count, View.OnClickListener onClickListener) {
        mTitle = title;
        mIcon = icon;
        mCount = count;
        mOnClickListener = onClickListener;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Drawable resource id; 0 means no icon.
     */
    public int getIcon() {
        return mIcon;
    }

    /**
     * Always null: no entry is made with an icon URL, so the icon resource is used.
     */
    public String getIconUrl() {
        return null;
    }

    public String getCount() {
        return mCount;
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }
}
