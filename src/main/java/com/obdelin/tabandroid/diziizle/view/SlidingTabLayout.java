/*
 * The ViewPager is the source of truth: setViewPager builds one TextView per adapter page inside
 * the inner TabStrip, a tap on a tab moves the pager, and the pager's page-selected callback calls
 * selectTab. selectTab updates the selection flags, the strip's selectedPosition and the scroll.
 * TabStrip draws the indicator and dividers in onDraw from that selectedPosition and the optional
 * colorizer, so any change to either needs an invalidate.
 */
package com.obdelin.tabandroid.diziizle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. A tap selects that page; the selected tab is
 * marked (setSelected) and underlined in the colour the TabColorizer gives for its position.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator and divider colours for a tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 14;
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Null until set; while null, the indicator is white and no dividers are drawn.
     */
    private TabColorizer mTabColorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Lets a few tabs share the whole width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        // The scroll view holds this one strip as its only child, and every tab lives inside it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        // Colours are read only in onDraw, so the strip must redraw to show the new ones.
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs from an earlier pager are dropped, and passing null leaves the row empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager needs an adapter before this call; getPageTitle supplies each label.
        final PagerAdapter adapter = mViewPager.getAdapter();
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = new TextView(getContext());
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabView.setTypeface(Typeface.DEFAULT_BOLD);
            tabView.setAllCaps(true);
            // The tab row sits on the app's dark primary colour.
            tabView.setTextColor(Color.WHITE);
            tabView.setPadding(padding, padding, padding, padding);
            tabView.setText(adapter.getPageTitle(i));
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip's width evenly among the tabs.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the pager's current page now, since onPageSelected fires only on later changes.
        selectTab(mViewPager.getCurrentItem());
    }

    /**
     * A position outside the tab range leaves every tab unselected, and getChildAt then returns
     * null, so no scroll happens.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.selectedPosition = position;
        mTabStrip.invalidate();
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            // Brings the selected tab's left edge to the left of the viewport, as far as the
            // scroll range allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

    private int dp(int value) {
        // Truncates: 3 dp at density 1.5 is 4.5, drawn as 4 px; at density 2 it is 6 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Holds the tabs and draws the line under the selected one and the dividers between tabs.
     */
    private class TabStrip extends LinearLayout {
        int selectedPosition;
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // A LinearLayout skips onDraw by default; without this call the indicator and dividers
            // never appear.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            for (int i = 0; i < getChildCount(); i++) {
                View tab = getChildAt(i);
                if (i == selectedPosition) {
                    paint.setColor(mTabColorizer != null ? mTabColorizer.getIndicatorColor(i) : Color.WHITE);
                    // A bar dp(INDICATOR_HEIGHT_DP) tall along the bottom edge, as wide as the
                    // tab.
                    canvas.drawRect(tab.getLeft(), height - dp(INDICATOR_HEIGHT_DP), tab.getRight(), height, paint);
                }
                if (i > 0 && mTabColorizer != null) {
                    paint.setColor(mTabColorizer.getDividerColor(i));
                    // A 1 px line at each tab's left edge except the first, over the middle half
                    // of the height: at 48 px tall it spans 12 to 36.
                    canvas.drawRect(tab.getLeft(), height / 4, tab.getLeft() + 1, height * 3 / 4, paint);
                }
            }
        }
    }
}
