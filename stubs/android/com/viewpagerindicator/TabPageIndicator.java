// Stand-in for the ViewPagerIndicator library's tab indicator: a row of tabs, one per page of its
// pager, showing the adapter's drawable when it is an IconPagerAdapter. Tapping a tab selects its
// page; the tab of the current page is selected and drawn opaque, the others faded.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int TAB_PADDING_DP = 8;
    private static final float UNSELECTED_ALPHA = 0.5f;

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Builds the tabs from the pager's adapter, so call it after the pager has its adapter. */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);

        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView tab = new ImageView(getContext());
            tab.setPadding(padding, padding, padding, padding);
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (adapter instanceof IconPagerAdapter) {
                tab.setImageDrawable(((IconPagerAdapter) adapter).getDrawable(i));
            }
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        markSelectedTab(mViewPager.getCurrentItem());
        requestLayout();
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View tab = mTabLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setAlpha(selected ? 1f : UNSELECTED_ALPHA);
            if (selected) {
                // Scrolls the selected tab into the middle where the row is wider than the view.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        markSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
