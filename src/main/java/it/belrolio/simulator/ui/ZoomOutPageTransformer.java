package it.belrolio.simulator.ui;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Low level implementation of {@link android.support.v4.view.ViewPager.PageTransformer} that
 * resize the item when scrolling interacting with the neighbour items, scaling them accordingly to
 * the percentage of the neighbour item displayed.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)

            // This page is way off-screen to the left.
            ViewCompat.setAlpha(view, 0);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, (1 - Math.abs(position)));
            // Scaling shrinks the page about its centre. The translation pulls it back toward the
            // gap. Example: position 0.5, 1000x1600 page: scale 0.85, horzMargin 75, vertMargin
            // 120, translationX -75 + 60 = -15.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                ViewCompat.setTranslationX(view, horzMargin - vertMargin / 2);
            } else {
                ViewCompat.setTranslationX(view, -horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            ViewCompat.setScaleX(view, scaleFactor);
            // Alpha maps scale 0.85..1 to 0.5..1. Scale bottoms out at |position| 0.15, so alpha
            // is already 0.5 there. At position 0.1: scale 0.9, alpha 0.5 + 0.05 / 0.15 × 0.5 ≈
            // 0.67.
            ViewCompat.setScaleY(view, scaleFactor);

            // Fade the page relative to its size.
            ViewCompat.setAlpha(view, MIN_ALPHA + (scaleFactor - MIN_SCALE)
                    / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewCompat.setAlpha(view, 0);
        }
    }
}
