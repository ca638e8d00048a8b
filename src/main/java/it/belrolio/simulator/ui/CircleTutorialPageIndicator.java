/*
 * A row of four circle views that marks which tutorial page a ViewPager is showing. setViewPager
 * clears the row, installs an internal page listener on the pager and rebuilds the circles,
 * selecting the one at the pager's current item. The internal listener updates the selection as
 * pages scroll and forwards every callback to the listener given through setOnPageChangeListener.
 * That listener is read at each event, so it can be set before or after binding.
 */
package it.belrolio.simulator.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.belrolio.simulator.R;
import it.belrolio.simulator.util.Util;

public class CircleTutorialPageIndicator extends LinearLayout {

    private static final int CIRCLE_DP = 10;
    /**
     * This is a fixed number of circles. populateLayout and the scroll listener both assume the
     * pager has this many pages and this layout has this many children.
     */
    private static final int TABS_COUNT = 4;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public CircleTutorialPageIndicator(Context context) {
        this(context, null);
    }

    public CircleTutorialPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTutorialPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Binds the {@link CircleTutorialPageIndicator} to a {@link ViewPager}.
     *
     * @param viewPager The {@link ViewPager} to bind to.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old circles are cleared first so that rebinding does not append a second set. With a
        // null pager the indicator stays empty.
        removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager, so outside code must register
            // through setOnPageChangeListener to keep receiving events.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateLayout();
        }
    }

    private void populateLayout() {
        setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < TABS_COUNT; i++) {
            View circle = new View(getContext());
            circle.setBackgroundResource(R.drawable.circle_tutorial_page_indicator);
            // Each circle is CIRCLE_DP square, converted to pixels, with 5dp of margin on the left
            // and right, so neighbouring circles sit 10dp apart.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dpToPx(CIRCLE_DP, getContext()), Util.dpToPx(CIRCLE_DP, getContext()));
            lp.setMargins(Util.dpToPx(5, getContext()), 0, Util.dpToPx(5, getContext()), 0);
            circle.setLayoutParams(lp);
            addView(circle);

            if (i == mViewPager.getCurrentItem()) {
                circle.setSelected(true);
            } else {
                circle.setSelected(false);
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost visible page, so a forward swipe from page 1 keeps circle 1
            // selected until page 2 fully arrives.
            for (int i = 0; i < TABS_COUNT; i++)
                getChildAt(i).setSelected(position == i);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
