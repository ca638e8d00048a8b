/*
 * Robolectric tests of the information preference screen. Each test opens MainActivity as a
 * returning user and selects a menu item so an InformationFragment fills android.R.id.content. It
 * then taps rows of the fragment's ListView by preference key and checks which dialog, if any,
 * ShadowDialog reports as the latest. A lone credits tap opens the licences dialog, and a fixed
 * seven-tap key sequence opens a different dialog and then starts over. A wrong key drops the
 * progress made so far.
 */
package it.belrolio.simulator;

import android.app.Dialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InformationFragmentTest {

    /**
     * The six preference keys the screen must hold; the list's row count must equal their number,
     * so an extra or missing row fails listsThePreferences.
     */
    private static final String[] KEYS = {"app_version", "developer", "translation", "trademarks_info", "credits", "analitycsTracking"};

    private InformationFragment fragment;
    private ListView list;

    @Before
    public void openFromTheMenu() {
        // Saved before the activity is built, so MainActivity starts as a returning user with
        // first_run false and lastChangelog 13.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run", false).putInt("lastChangelog", 13).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A RoboMenuItem built with no arguments is passed; the cast two lines down fails unless
        // MainActivity answers it by placing an InformationFragment in android.R.id.content.
        activity.onOptionsItemSelected(new RoboMenuItem());
        // Idling the main looper runs posted work, such as the fragment transaction, before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (InformationFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        list = (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void listsThePreferences() {
        assertEquals(KEYS.length, list.getAdapter().getCount());
        for (String key : KEYS)
            assertNotNull(fragment.findPreference(key));
    }

    @Test
    public void creditsOutOfSequenceOpensTheLicences() {
        // credits tapped first is outside the sequence, so it shows the licences dialog,
        // recognised by its R.id.licenses view.
        click("credits");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.licenses));
    }

    @Test
    public void theLetterSequenceOpensTheMessageAndStartsOver() {
        // credits appears twice in a row and developer closes the sequence; assertNull before
        // every tap proves no dialog opens before the seventh.
        String[] sequence = {"app_version", "developer", "translation", "trademarks_info", "credits", "credits", "developer"};
        // A second round proves the sequence resets once it completes; ShadowDialog.reset clears
        // the latest dialog so that round's assertNull checks can pass.
        for (int round = 0; round < 2; round++) {
            for (String key : sequence) {
                assertNull(ShadowDialog.getLatestDialog());
                click(key);
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            ShadowDialog.reset();
        }
    }

    @Test
    public void aWrongLetterResetsTheSequence() {
        // developer, not translation, is the second key, so this tap drops the progress and the
        // next five taps start from the beginning.
        click("app_version");
        click("translation");
        // Started over: v, a, n, e, then credits as the fifth letter fits and opens nothing.
        for (String key : new String[]{"app_version", "developer", "translation", "trademarks_info", "credits"})
            click(key);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Finds the row whose Preference key equals key, builds its view through the adapter and
     * clicks it with the adapter's id. It then idles the looper so any dialog is showing before
     * the caller checks. An unknown key throws an AssertionError naming the key.
     */
    private void click(String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (preference.getKey().equals(key)) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key);
    }
}
