/*
 * Tests the first-start tutorial and its page animation. On a fresh start MainActivity opens
 * TutorialActivity, whose four-page ViewPager has one indicator dot per page, with only the
 * current dot selected. Tapping startNow finishes the tutorial and stores first_run false, after
 * which MainActivity starts nothing. Back moves one page back and leaves only from the first page.
 * ZoomOutPageTransformer is checked against worked numbers for near and far page positions.
 */
package it.belrolio.simulator;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.belrolio.simulator.ui.ZoomOutPageTransformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void firstStartRunsTheTutorialUntilStartNow() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Robolectric gives each test fresh shared preferences, so first_run is unset here and the
        // home screen starts the tutorial.
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        ViewGroup indicator = (ViewGroup) tutorial.findViewById(R.id.pageIndicator);
        assertEquals(4, pager.getAdapter().getCount());
        assertSelectedDot(indicator, 0);

        // With smooth scrolling off the jump is immediate, so the page-change listener has already
        // moved the selected dot when it is checked.
        pager.setCurrentItem(3, false);
        assertSelectedDot(indicator, 3);
        tutorial.findViewById(R.id.startNow).performClick();

        // startNow both finishes the tutorial and writes first_run false, and the second
        // MainActivity then starts nothing.
        assertTrue(tutorial.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(tutorial).getBoolean("first_run", true));
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backGoesOnePageBackAndLeavesFromTheFirst() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup().visible();
        TutorialActivity tutorial = controller.get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        pager.setCurrentItem(2, false);

        // From page 2, back only moves the pager to page 1; it finishes the activity only when the
        // pager is on page 0.
        tutorial.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());
        pager.setCurrentItem(0, false);
        tutorial.onBackPressed();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void zoomOutShrinksAndFadesNearbyPagesAndHidesFarOnes() {
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 1000, 1600);
        ZoomOutPageTransformer transformer = new ZoomOutPageTransformer();

        // Worked numbers for a 1000 by 1600 page at position 0.5: scale is 0.85. The horizontal
        // margin is 1000 times 0.15 over 2, which is 75, and the vertical margin is 1600 times
        // 0.15 over 2, which is 120. Their difference, minus 75 plus 60, gives a translation of
        // -15. Alpha is 0.5 at the smallest scale.
        transformer.transformPage(page, 0.5f);
        assertEquals(0.85f, page.getScaleX(), 1e-4);
        assertEquals(0.85f, page.getScaleY(), 1e-4);
        assertEquals(-15f, page.getTranslationX(), 1e-3);
        assertEquals(0.5f, page.getAlpha(), 1e-4);

        // At -0.1 the scale is 1 minus 0.1, which is 0.9. The translation is plus 50 minus 40,
        // which is 10. Alpha rises by 0.05 over 0.15 of the 0.5 range, to about 0.667.
        transformer.transformPage(page, -0.1f);
        assertEquals(0.9f, page.getScaleX(), 1e-4);
        assertEquals(1000 * 0.05f - 1600 * 0.05f / 2, page.getTranslationX(), 1e-3);
        assertEquals(0.5f + 0.05f / 0.15f * 0.5f, page.getAlpha(), 1e-4);

        // Beyond one page away in either direction the page is made fully transparent; alpha is
        // set back to 1 between the two checks so the second cannot pass on the first one's
        // leftover 0.
        transformer.transformPage(page, 1.5f);
        assertEquals(0f, page.getAlpha(), 0);
        page.setAlpha(1f);
        transformer.transformPage(page, -1.5f);
        assertEquals(0f, page.getAlpha(), 0);
    }

    /**
     * Requires exactly four dots, with isSelected true only on the one at the selected index.
     */
    private static void assertSelectedDot(ViewGroup indicator, int selected) {
        assertEquals(4, indicator.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(i == selected, indicator.getChildAt(i).isSelected());
    }
}
