/*
 * Checks when MainActivity shows the changelog dialog. The dialog keeps appearing until its
 * positive button stores the passed version, 13, under lastChangelog. After that the next launch
 * shows nothing, and checking a higher version shows it again. Cancelling stores nothing, so the
 * preference still reads the default -1 and the next launch shows the dialog again.
 */
package it.belrolio.simulator;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.belrolio.simulator.changelog.ChangeLogDialog;
import it.belrolio.simulator.changelog.ChangeLogHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeLogTest {

    @Test
    public void shownUntilAcceptedThenAgainForANewerVersion() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        ChangeLogDialog dialog = changeLog(first);
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, PreferenceManager.getDefaultSharedPreferences(first).getInt("lastChangelog", -1));

        MainActivity second = Robolectric.setupActivity(MainActivity.class);
        assertNull(changeLog(second));

        // 14 is above the stored 13, so the dialog comes back on the same activity.
        ChangeLogHelper.checkAndShowChangelog(second, 14);
        assertNotNull(changeLog(second));
    }

    @Test
    public void leavingItWithoutAcceptShowsItAgain() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        changeLog(first).getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(first).getInt("lastChangelog", -1));

        assertNotNull(changeLog(Robolectric.setupActivity(MainActivity.class)));
    }

    /**
     * The dialog fragment sits in the support fragment manager only after the main looper runs, so
     * it is idled first; the result is the first ChangeLogDialog found, or null when none is
     * attached.
     */
    private static ChangeLogDialog changeLog(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ChangeLogDialog)
                return (ChangeLogDialog) fragment;
        return null;
    }
}
