package it.belrolio.simulator;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.belrolio.simulator.objects.HomeItem;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheFiveHomeItemsInOrder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.grid);

        int[] titles = {R.string.ig, R.string.gtranslate, R.string.bird_tweet, R.string.fb_post, R.string.notifications};
        assertEquals(titles.length, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((HomeItem) grid.getAdapter().getItem(i)).getTitleId());
    }
}
