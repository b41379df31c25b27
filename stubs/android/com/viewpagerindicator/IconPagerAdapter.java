// Stand-in for the ViewPagerIndicator library's icon adapter, in the variant whose tabs show a
// drawable per page (getDrawable) besides an icon resource.
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {

    int getIconResId(int index);

    Drawable getDrawable(int index);

    int getCount();
}
