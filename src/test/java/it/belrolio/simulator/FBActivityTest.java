/*
 * Drives the Facebook post wizard. Fields typed on the name, post and comments pages must be
 * rebuilt on the preview with the right wording and bold parts, and the post type shows or hides
 * the photo. Crops for the photo (request code 55) and the avatar (request code 1) must show on
 * their page and on the preview, also after a recreation. The comment dialog is checked for its
 * required fields, the avatar files it saves, and the order of comments after an edit. Page views
 * are taken once in start(), so a recreated activity's pages are looked up again.
 */
package it.belrolio.simulator;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import it.belrolio.simulator.objects.FacebookComment;
import it.belrolio.simulator.ui.fb.FBAddCommentDialog;
import it.belrolio.simulator.util.Util;

import java.io.File;

import static it.belrolio.simulator.Wizards.crop;
import static it.belrolio.simulator.Wizards.cropAfterRecreating;
import static it.belrolio.simulator.Wizards.page;
import static it.belrolio.simulator.Wizards.pick;
import static it.belrolio.simulator.Wizards.shownWidth;
import static it.belrolio.simulator.Wizards.text;
import static it.belrolio.simulator.Wizards.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FBActivityTest {

    private ActivityController<FBActivity> controller;
    private FBActivity activity;
    private View namePage;
    private View postPage;
    private View commentsPage;
    private View preview;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(FBActivity.class).setup().visible();
        activity = controller.get();
        namePage = page(activity, FBActivity.FacebookNameDateFragment.class);
        postPage = page(activity, FBActivity.FacebookPostFragment.class);
        commentsPage = page(activity, FBActivity.FacebookCommentsFragment.class);
        preview = page(activity, FBActivity.FacebookScreenFragment.class);
    }

    @Test
    public void postTitleNamesTheAuthorTheTaggedAndThePlace() {
        type(namePage, R.id.name, "Anna");
        // With no tags or place, the title is the name and a fixed verb phrase, and the name is
        // its only bold part.
        assertTitle("Anna updated his status.", "Anna");
        type(postPage, R.id.taggedPeople, "Bea");
        assertTitle("Anna updated his status — with Bea.", "Anna", "Bea");
        type(postPage, R.id.taggedPeople, "Bea,Carl");
        // Tagged people are comma separated: one name gives "with Bea", two give "with Bea and
        // Carl".
        assertTitle("Anna updated his status — with Bea and Carl.", "Anna", "Bea", "Carl");
        type(postPage, R.id.location, "Rome");
        type(postPage, R.id.taggedPeople, "Bea,Carl,Dan");
        // From three names on, only the first is named and the rest are counted, so three names
        // give "Bea and 2 other people", bold as one part; a place adds " at Rome", with the place
        // bold.
        assertTitle("Anna updated his status — with Bea and 2 other people at Rome.", "Anna", "Bea", "2 other people", "Rome");
        ((RadioGroup) namePage.findViewById(R.id.postType)).check(R.id.postTypePhoto);
        // The photo post type changes only the verb phrase; tags, place and bold parts stay the
        // same.
        assertTitle("Anna uploaded a new photo — with Bea and 2 other people at Rome.", "Anna", "Bea", "2 other people", "Rome");
    }

    @Test
    public void dateTextAndLikesShowOnThePreview() {
        type(namePage, R.id.date, "Yesterday");
        // The preview appends " ·" to the date.
        assertEquals("Yesterday ·", text(preview, R.id.date));

        type(postPage, R.id.post, "go #team with @bea now");
        // Unlike on the tweet preview, words opening with '#' or '@' are bold here, one span each.
        assertBold(R.id.post, "#team", "@bea");

        type(postPage, R.id.likes, "Anna");
        assertEquals("Anna like this.", text(preview, R.id.likes));
        type(postPage, R.id.likes, "Anna,Bea");
        assertEquals("Anna and Bea like this.", text(preview, R.id.likes));
        type(postPage, R.id.likes, "Anna,Bea,Carl,Dan");
        // Likes are counted the same way as tags: four names give the first one and "3 other
        // people", followed by "like this." in every case.
        assertEquals("Anna and 3 other people like this.", text(preview, R.id.likes));
        assertBold(R.id.likes, "Anna", "3 other people");
    }

    @Test
    public void postTypeShowsOrHidesThePhotoAndCropsShowOnBothPages() throws Exception {
        RadioGroup type = (RadioGroup) namePage.findViewById(R.id.postType);
        // Status is the default type, and with it both the photo picker on the post page and the
        // photo on the preview are gone.
        assertEquals(R.id.postTypeStatus, type.getCheckedRadioButtonId());
        assertPhotoShown(false);
        type.check(R.id.postTypePhoto);
        assertPhotoShown(true);

        postPage.findViewById(R.id.select_photo).performClick();
        // The photo chooser uses request code 55 and the avatar chooser uses 1, so each crop is
        // matched to its image.
        crop(activity, pick(activity, 55), 300, true);
        assertEquals(300, shownWidth(postPage, R.id.photo));
        assertEquals(300, shownWidth(preview, R.id.photo));
        namePage.findViewById(R.id.select_avatar).performClick();
        crop(activity, pick(activity, 1), 200, true);
        assertEquals(200, shownWidth(namePage, R.id.avatar));
        assertEquals(200, shownWidth(preview, R.id.avatar));

        type.check(R.id.postTypeStatus);
        assertPhotoShown(false);
    }

    @Test
    public void anAvatarCropOpenWhileTheScreenIsRecreatedLandsOnTheAvatar() throws Exception {
        namePage.findViewById(R.id.select_avatar).performClick();
        // Only request code 1 is pending across the recreation, so the crop result must still
        // reach the avatar and not the photo.
        FBActivity recreated = cropAfterRecreating(controller, pick(activity, 1), 200);
        assertEquals(200, shownWidth(page(recreated, FBActivity.FacebookScreenFragment.class), R.id.avatar));
    }

    @Test
    public void addCommentChecksItsFieldsAndAddsItToTheListAndThePreview() {
        Dialog dialog = openCommentDialog();
        // Saving with empty fields keeps the dialog open and puts the name error on its
        // TextInputLayout.
        save(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.insert_the_name), field(dialog, R.id.name).getError().toString());

        enter(dialog, R.id.name, "Bea");
        enter(dialog, R.id.comment, "Nice");
        save(dialog);
        assertTrue(dialog.isShowing());
        // With a name and a comment but no date, the dialog still stays open and a toast names the
        // missing fields.
        assertEquals("Comment and Date required", ShadowToast.getTextOfLatestToast());

        enter(dialog, R.id.date, "1 h");
        enter(dialog, R.id.likes, "lots");
        save(dialog);
        assertFalse(dialog.isShowing());
        // No avatar was chosen, so saving writes defaultAvatar.png into the Facebook folder.
        assertTrue(new File(Util.getFacebookFolder(), "defaultAvatar.png").isFile());
        assertEquals(1, ((ListView) commentsPage.findViewById(R.id.comments)).getAdapter().getCount());
        // "lots" is not a number, so the first comment's like icon, count and dot are all hidden;
        // "7" below shows all three, with the count.
        assertCommentLikes(0, false, null);

        dialog = openCommentDialog();
        enter(dialog, R.id.name, "Carl");
        enter(dialog, R.id.comment, "Hi");
        enter(dialog, R.id.date, "2 h");
        enter(dialog, R.id.likes, "7");
        save(dialog);
        assertEquals(2, ((ListView) commentsPage.findViewById(R.id.comments)).getAdapter().getCount());
        assertCommentLikes(1, true, "7");
    }

    @Test
    public void commentAvatarGoesThroughThePermissionAndTheCrop() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog dialog = openCommentDialog();
        dialog.findViewById(R.id.select_avatar).performClick();
        // The dialog's avatar button also uses request code 1, the same code as the page avatar.
        crop(activity, pick(activity, 1), 200, true);

        enter(dialog, R.id.name, "Dan");
        enter(dialog, R.id.comment, "Yes");
        enter(dialog, R.id.date, "3 h");
        save(dialog);
        assertFalse(dialog.isShowing());
        // The saved avatar file is named after the comment's name followed by "Avatar.png".
        File avatar = new File(Util.getFacebookFolder(), "DanAvatar.png");
        assertTrue(avatar.isFile());
    }

    @Test
    public void anEditedCommentMovesToTheEndOfTheListAndOfThePreview() {
        for (String name : new String[]{"Bea", "Carl"}) {
            Dialog dialog = openCommentDialog();
            enter(dialog, R.id.name, name);
            enter(dialog, R.id.comment, "Hi");
            enter(dialog, R.id.date, "1 h");
            save(dialog);
        }
        ListAdapter list = ((ListView) commentsPage.findViewById(R.id.comments)).getAdapter();
        FacebookComment bea = (FacebookComment) list.getItem(0);
        // The Contact is changed in place and editComment gets the same object, which must then
        // move from index 0 to the end of both the list and the preview.
        bea.getContact().setName("Ben");
        FBActivity.editComment(bea);

        assertSame(bea, list.getItem(1));
        ViewGroup shown = (ViewGroup) preview.findViewById(R.id.commentsLayout);
        assertEquals(2, shown.getChildCount());
        assertEquals("Carl", text(shown.getChildAt(0), R.id.commentName));
        assertEquals("Ben", text(shown.getChildAt(1), R.id.commentName));
    }

    private Dialog openCommentDialog() {
        commentsPage.findViewById(R.id.add_comment).performClick();
        // The dialog fragment shows only after the main looper runs; the loop keeps the last
        // FBAddCommentDialog in the fragment list, and the test fails if none is found.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof FBAddCommentDialog)
                dialog = ((FBAddCommentDialog) fragment).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static TextInputLayout field(Dialog dialog, int id) {
        // The dialog's fields are TextInputLayouts wrapping an EditText, so errors are read from
        // the layout and text is set on its EditText.
        return (TextInputLayout) dialog.findViewById(id);
    }

    private static void enter(Dialog dialog, int id, String text) {
        field(dialog, id).getEditText().setText(text);
    }

    private static void save(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void assertCommentLikes(int index, boolean shown, String likes) {
        View comment = ((ViewGroup) preview.findViewById(R.id.commentsLayout)).getChildAt(index);
        // The like icon, count and dot share one visibility; the count's text is compared only
        // when they are shown.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, comment.findViewById(R.id.likeIcon).getVisibility());
        assertEquals(visibility, comment.findViewById(R.id.likesNumber).getVisibility());
        assertEquals(visibility, comment.findViewById(R.id.dot).getVisibility());
        if (shown)
            assertEquals(likes, text(comment, R.id.likesNumber));
    }

    private void assertPhotoShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, postPage.findViewById(R.id.select_photo_layout).getVisibility());
        assertEquals(visibility, preview.findViewById(R.id.photo).getVisibility());
    }

    private void assertTitle(String expected, String... bold) {
        assertEquals(expected, text(preview, R.id.post_title));
        assertBold(R.id.post_title, bold);
    }

    private void assertBold(int id, String... bold) {
        Spanned text = (Spanned) ((TextView) preview.findViewById(id)).getText();
        // The i-th span is matched to the i-th expected string, so the spans must come back in
        // text order and their number must match exactly.
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(bold.length, spans.length);
        for (int i = 0; i < bold.length; i++)
            assertEquals(bold[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
    }
}
