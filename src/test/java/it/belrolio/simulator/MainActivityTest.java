/*
 * Tests the home grid of MainActivity, set up for a returning user. Its adapter must hold five
 * HomeItem entries, ordered by title string. Tapping an entry must start that entry's activity and
 * add one to a use count. The count is stored under a per-item key in the statistics shared
 * preferences and is also returned by the item's getTimeUsed.
 */
package it.belrolio.simulator;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.belrolio.simulator.objects.HomeItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void returningUser() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putInt("lastChangelog", 13).commit();
    }

    @Test
    public void startShowsTheFiveHomeItemsInOrder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid);

        // Expected title per grid position; the count check first makes sure the grid has no extra
        // or missing entries.
        int[] titles = {R.string.ig, R.string.gtranslate, R.string.bird_tweet, R.string.fb_post, R.string.notifications};
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((HomeItem) grid.getAdapter().getItem(i)).getTitleId());
    }

    @Test
    public void tapCountsTheItemsUseAndOpensItsScreen() {
        // screens and keys are parallel arrays indexed by grid position; for example, position 2
        // opens BirdActivity and counts under birdCount.
        Class<?>[] screens = {IGImageActivity.class, TranslateActivity.class, BirdActivity.class, FBActivity.class, NotificationsActivity.class};
        String[] keys = {"igCount", "translateCount", "birdCount", "fbCount", "notificationsCount"};
        // birdCount is seeded with 4 before the activity starts, so the check below shows that a
        // tap adds to the stored value rather than overwriting it.
        RuntimeEnvironment.getApplication().getSharedPreferences("statistics", Context.MODE_PRIVATE).edit()
                .putInt("birdCount", 4).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid);

        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own tap started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        for (int i = 0; i < keys.length; i++) {
            // Worked numbers: birdCount goes from 4 to 5 after one tap; every other key starts
            // absent, read as the getInt default 0, and ends at 1.
            int expected = i == 2 ? 5 : 1;
            assertEquals(expected, activity.getSharedPreferences("statistics", Context.MODE_PRIVATE).getInt(keys[i], 0));
            // The adapter's item must show the same number without the grid being rebuilt, so a
            // tap updates both the stored preference and the HomeItem.
            assertEquals(expected, ((HomeItem) grid.getAdapter().getItem(i)).getTimeUsed());
        }
    }
}
