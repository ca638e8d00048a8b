/*
 * Tests the wizard screens, using IGImageActivity and then BirdActivity. Next and back move one
 * page, and the indicator widens by a third of the title width per page as the pager scrolls. On
 * the last page the title and bottom bar are hidden and the watermark becomes clickable. Tapping
 * the watermark opens a dialog whose positive button hides it. Unless ads were removed, that
 * button also asks two ad sources, seen through messages logged under the ADS and PRESAGE tags.
 * The last test reaches BirdActivity from the home grid and shrinks the content height, as when a
 * keyboard opens, to move the title.
 */
package it.belrolio.simulator;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import it.belrolio.simulator.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    private IGImageActivity wizard;
    private ViewPager pager;
    private View title;
    private View bottom;
    private View watermark;

    @Before
    public void startWizard() {
        wizard = Robolectric.buildActivity(IGImageActivity.class).setup().visible().get();
        pager = (ViewPager) wizard.findViewById(R.id.pager);
        title = wizard.findViewById(R.id.title);
        bottom = wizard.findViewById(R.id.bottomLayout);
        watermark = wizard.findViewById(R.id.watermark);
    }

    @Test
    public void nextAndBackMoveOnePageAndBackLeavesFromTheFirst() {
        View next = wizard.findViewById(R.id.next);
        View back = wizard.findViewById(R.id.back);
        // The first next goes from page 0 to 1; two more stop at 2, so next does nothing on the
        // last page.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        back.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back from page 1 reaches page 0 without finishing; only the third back, pressed on page
        // 0, finishes the wizard.
        back.performClick();
        assertFalse(wizard.isFinishing());
        back.performClick();
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void indicatorFollowsThePageAndTheLastPageShowsOnlyTheWatermark() {
        View indicator = wizard.findViewById(R.id.indicator);
        int width = title.getWidth();
        // On page 0 the indicator spans a third of the title width; with a 300 pixel title, for
        // example, that is 100.
        assertEquals(width / 3, indicator.getLayoutParams().width);
        assertVisibleBars(true);

        // The listener field is called directly. Halfway from page 0 to page 1 the width is a
        // third plus half a third; with 300 pixels that is 100 plus 50, which is 150.
        wizard.mPageChangeListener.onPageScrolled(0, 0.5f, 10);
        assertEquals(width / 3 + (int) (0.5f * (width / 3)), indicator.getLayoutParams().width);

        pager.setCurrentItem(2, false);
        // On the last page, page 2, the indicator fills the whole title width, three thirds.
        assertEquals(width, indicator.getLayoutParams().width);
        // Bars hidden and watermark clickable only on the last page; moving back to page 1 shows
        // the bars again.
        assertVisibleBars(false);
        pager.setCurrentItem(1, false);
        assertVisibleBars(true);
    }

    @Test
    public void acceptHidesTheWatermarkAndAsksBothAdUnits() {
        // Clearing the log keeps messages from earlier tests out of the logged checks.
        ShadowLog.clear();
        showLastPage();
        watermark.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, watermark.getVisibility());
        // Log messages starting with adFailed and no ad available are taken as proof that each of
        // the two ad sources was asked.
        assertTrue(logged("ADS", "adFailed"));
        assertTrue(logged("PRESAGE", "no ad available"));
    }

    @Test
    public void acceptWithAdsRemovedLoadsNothingAndDeclineKeepsTheWatermark() {
        ShadowLog.clear();
        ((BelrolioSimulatorApp) wizard.getApplication()).setRemovedAds(true);
        showLastPage();
        watermark.performClick();
        // The negative button leaves the watermark visible, and the dialog can be opened again.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, watermark.getVisibility());

        watermark.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, watermark.getVisibility());
        assertFalse(logged("ADS", "adFailed"));
        assertFalse(logged("PRESAGE", "no ad available"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void keyboardSlidesTheTitleOutAndBackExceptOnTheLastPage() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putInt("lastChangelog", 13).commit();
        // Returning-user preferences let MainActivity show the grid instead of starting the
        // tutorial.
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.grid);
        // Grid position 2 starts BirdActivity, as in MainActivityTest; that started intent is used
        // to build BirdActivity.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        BirdActivity bird = Robolectric.buildActivity(BirdActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        View birdTitle = bird.findViewById(R.id.title);
        View birdPager = bird.findViewById(R.id.pager);
        bird.findViewById(R.id.next).performClick();
        // 150 dp at xhdpi is 300 pixels; the pager must begin exactly where the title ends.
        int titleHeight = Util.dpToPx(150, bird);
        assertEquals(titleHeight, birdTitle.getHeight());
        assertEquals(birdTitle.getBottom(), birdPager.getTop());

        View content = bird.findViewById(android.R.id.content);
        int fullHeight = content.getHeight();
        // Shrinking the content by 260 dp, which is 520 pixels, slides the title fully out, so its
        // bottom and the pager's top are both 0.
        resize(content, fullHeight - Util.dpToPx(260, bird));
        assertEquals(0, birdTitle.getBottom());
        assertEquals(0, birdPager.getTop());

        // Restoring MATCH_PARENT brings back the full height, and the title returns to the top
        // above the pager.
        resize(content, ViewGroup.LayoutParams.MATCH_PARENT);
        assertEquals(fullHeight, content.getHeight());
        assertEquals(0, birdTitle.getTop());
        assertEquals(birdTitle.getBottom(), birdPager.getTop());

        ((ViewPager) birdPager).setCurrentItem(((ViewPager) birdPager).getAdapter().getCount() - 1, false);
        resize(content, fullHeight - Util.dpToPx(260, bird));
        // On the last page the same shrink leaves the title's top margin at 0, so the title is not
        // slid out there.
        assertEquals(0, ((RelativeLayout.LayoutParams) birdTitle.getLayoutParams()).topMargin);
    }

    /**
     * Sets the new height on the layout params and requests layout. It then idles the looper so
     * the layout pass and any layout listeners run before the caller's checks.
     */
    private static void resize(View content, int height) {
        content.getLayoutParams().height = height;
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showLastPage() {
        pager.setCurrentItem(2, false);
        // A clickable watermark confirms the last page is showing before it is tapped.
        assertTrue(watermark.isClickable());
    }

    /**
     * The bars' visibility and the watermark's clickability are always opposite: bars shown means
     * watermark not clickable.
     */
    private void assertVisibleBars(boolean visible) {
        int expected = visible ? View.VISIBLE : View.GONE;
        assertEquals(expected, title.getVisibility());
        assertEquals(expected, bottom.getVisibility());
        assertEquals(!visible, watermark.isClickable());
    }

    /**
     * Idling first lets the dialog appear so it can be found; idling after lets the button's work
     * finish before the checks.
     */
    private static void clickDialog(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any log entry under tag has a message starting with start; an empty log gives
     * false.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(start)) return true;
        return false;
    }
}
