/*
 * Drives the tweet wizard: text typed on the name and numbers pages must appear, formatted, on the
 * preview page. The avatar button must ask for storage permission, open the chooser with request
 * code 1 and show the crop on both pages, even when the activity is recreated while the crop is
 * open. Intervallo is also checked on its own. Page views are taken once per test in start(), so
 * after a recreation the new activity's pages are looked up again.
 */
package it.belrolio.simulator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import it.belrolio.simulator.util.Intervallo;

import static it.belrolio.simulator.Wizards.crop;
import static it.belrolio.simulator.Wizards.cropAfterRecreating;
import static it.belrolio.simulator.Wizards.page;
import static it.belrolio.simulator.Wizards.pick;
import static it.belrolio.simulator.Wizards.shownWidth;
import static it.belrolio.simulator.Wizards.text;
import static it.belrolio.simulator.Wizards.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirdActivityTest {

    /**
     * The single permission the avatar button checks; the same array is fed back to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<BirdActivity> controller;
    private BirdActivity activity;
    private View namePage;
    private View numbersPage;
    private View preview;

    @Before
    public void start() {
        // The controller is kept so cropAfterRecreating can recreate the activity while a crop is
        // open.
        controller = Robolectric.buildActivity(BirdActivity.class).setup().visible();
        activity = controller.get();
        namePage = page(activity, BirdActivity.TwitterNameTweetFragment.class);
        numbersPage = page(activity, BirdActivity.TwitterNumbersFragment.class);
        preview = page(activity, BirdActivity.TwitterScreenFragment.class);
    }

    @Test
    public void typedTweetShowsOnThePreview() {
        assertEquals(activity.getString(R.string.bird_default_date), text(preview, R.id.date));
        type(namePage, R.id.name, "Anna");
        // A username typed without '@' gets one prepended; one typed with it, as "@bea" below, is
        // shown as is, not as "@@bea".
        type(namePage, R.id.username, "anna");
        assertEquals("@anna", text(preview, R.id.username));
        type(namePage, R.id.username, "@bea");
        assertEquals("@bea", text(preview, R.id.username));
        type(namePage, R.id.tweet, "hi #tag and @you x");
        type(numbersPage, R.id.date, "9:00");
        type(numbersPage, R.id.retweetsNumber, "12");
        type(numbersPage, R.id.favouritesNumber, "3");

        assertEquals("Anna", text(preview, R.id.name));
        // The reply box's hint, not its text, carries the author's name through the
        // bird_reply_to_user format.
        assertEquals(activity.getString(R.string.bird_reply_to_user, "Anna"), ((TextView) preview.findViewById(R.id.replyTo)).getHint().toString());
        assertEquals("9:00", text(preview, R.id.date));
        assertBoldNumber("12 " + activity.getString(R.string.bird_retweets), R.id.retweetsNumber);
        assertBoldNumber("3 " + activity.getString(R.string.bird_favourites), R.id.favouritesNumber);

        Spanned tweet = (Spanned) ((TextView) preview.findViewById(R.id.tweet)).getText();
        // In "hi #tag and @you x" the coloured words are "#tag" over [3, 7) and "@you" over [12,
        // 16); "x" has no sign, and the spans are expected in text order.
        ForegroundColorSpan[] coloured = tweet.getSpans(0, tweet.length(), ForegroundColorSpan.class);
        assertEquals(2, coloured.length);
        assertEquals("#tag", tweet.subSequence(tweet.getSpanStart(coloured[0]), tweet.getSpanEnd(coloured[0])).toString());
        assertEquals("@you", tweet.subSequence(tweet.getSpanStart(coloured[1]), tweet.getSpanEnd(coloured[1])).toString());
        assertEquals(activity.getResources().getColor(R.color.birdColorPrimary), coloured[0].getForegroundColor());
    }

    @Test
    public void intervalloFindsSignedWordsFromAStart() {
        // Trace: from 0, the '#' at 0 counts because it opens the text and the word ends at the
        // space at 2, giving [0, 2). From 1, the '@' at 4 follows 'b', not whitespace, so it is
        // skipped and the '@' at 7 gives [7, 10), ending at the text's end. From 8 only "dd" is
        // left, so null.
        String text = "#a b@c @dd";
        Intervallo first = Intervallo.prossimoIntervallo(0, text);
        assertEquals(0, first.getInizio());
        assertEquals(2, first.getFine());
        Intervallo next = Intervallo.prossimoIntervallo(1, text);
        assertEquals(7, next.getInizio());
        assertEquals(10, next.getFine());
        assertNull(Intervallo.prossimoIntervallo(8, text));
        assertNull(Intervallo.prossimoIntervallo(0, "no signs"));
    }

    @Test
    public void grantedStorageOpensTheChooserAndTheCropShowsOnBothPages() throws Exception {
        // With the permission already granted, the click opens the chooser at once with no dialog;
        // pick gets request code 1, the code the chooser is started with in the last test.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        namePage.findViewById(R.id.select_avatar).performClick();
        crop(activity, pick(activity, 1), 200, true);
        assertEquals(200, shownWidth(namePage, R.id.avatar));
        assertEquals(200, shownWidth(preview, R.id.avatar));
    }

    @Test
    public void aCropOpenWhileTheScreenIsRecreatedIsReadFromItsOutput() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        namePage.findViewById(R.id.select_avatar).performClick();
        // The views from start() belong to the old activity, so the preview is looked up on the
        // recreated one.
        BirdActivity recreated = cropAfterRecreating(controller, pick(activity, 1), 200);
        assertEquals(200, shownWidth(page(recreated, BirdActivity.TwitterScreenFragment.class), R.id.avatar));
    }

    @Test
    public void missingStorageAsksWithOrWithoutTheExplanation() {
        // With the rationale flag set, the click first shows an explanation dialog and requests
        // nothing until its positive button is pressed; the request then carries code 133.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        namePage.findViewById(R.id.select_avatar).performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest explained = shadowOf(activity).getLastRequestedPermission();
        assertEquals(133, explained.requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // Without the rationale the click requests straight away, seen as a new request object
        // with the same code.
        namePage.findViewById(R.id.select_avatar).performClick();
        assertNotSame(explained, shadowOf(activity).getLastRequestedPermission());
        assertEquals(133, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial shows a dialog titled with R.string.error; a grant afterwards starts the
        // chooser for result with request code 1.
        activity.onRequestPermissionsResult(133, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.error), shadowOf(latestDialog()).getTitle().toString());

        activity.onRequestPermissionsResult(133, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Only the number is bold: the first StyleSpan must end at the first space, so "12 retweets"
     * is bold over [0, 2).
     */
    private void assertBoldNumber(String expected, int id) {
        Spanned text = (Spanned) ((TextView) preview.findViewById(id)).getText();
        assertEquals(expected, text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(expected.indexOf(' '), text.getSpanEnd(bold[0]));
    }

    private static AlertDialog latestDialog() {
        // Dialogs come up through the main looper, so it is idled before the latest one is fetched
        // and required to be showing.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
