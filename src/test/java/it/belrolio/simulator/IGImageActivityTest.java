/*
 * Drives the Instagram photo wizard. Typed fields are copied to the preview, and the description
 * joins the name and the text with only the name bold. The cropped avatar (request code 1) and
 * photo (request code 55) show on their page and on the preview. The crop files are kept in the
 * instance state under "avatar" and "image" and come back in a new activity built from that state.
 * An avatar crop left open while the activity is recreated still lands on the avatar.
 */
package it.belrolio.simulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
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

import java.io.File;

import static it.belrolio.simulator.Wizards.crop;
import static it.belrolio.simulator.Wizards.cropAfterRecreating;
import static it.belrolio.simulator.Wizards.page;
import static it.belrolio.simulator.Wizards.pick;
import static it.belrolio.simulator.Wizards.shownWidth;
import static it.belrolio.simulator.Wizards.text;
import static it.belrolio.simulator.Wizards.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IGImageActivityTest {

    private ActivityController<IGImageActivity> controller;
    private IGImageActivity activity;
    private View namePage;
    private View photoPage;
    private View preview;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(IGImageActivity.class).setup().visible();
        activity = controller.get();
        namePage = page(activity, IGImageActivity.InstagramNameAvatarFragment.class);
        photoPage = page(activity, IGImageActivity.InstagramPhotoFragment.class);
        preview = page(activity, IGImageActivity.InstagramScreenFragment.class);
    }

    @Test
    public void typedFieldsShowOnThePreview() {
        // Before anything is typed, the likes line shows the default string resource.
        assertEquals(activity.getString(R.string.ig_default_like_text), text(preview, R.id.likes));
        type(namePage, R.id.name, "anna");
        type(namePage, R.id.date, "2 hours ago");
        type(namePage, R.id.toolbarTitle, "Photo");
        type(photoPage, R.id.text, "hi");
        type(photoPage, R.id.likes, "12 likes");

        assertEquals("anna", text(preview, R.id.name));
        assertEquals("2 hours ago", text(preview, R.id.date));
        assertEquals("Photo", text(preview, R.id.toolbarTitle));
        assertEquals("12 likes", text(preview, R.id.likes));
        // "anna", a space and "hi" give "anna hi", bold over [0, 4), the length of the name.
        assertDescription("anna hi", 4);

        type(namePage, R.id.name, "bea");
        // Renaming rebuilds the description: "bea hi", with the bold ending at 3.
        assertDescription("bea hi", 3);
    }

    @Test
    public void croppedAvatarAndPhotoShowOnBothPagesAndSurviveARestore() throws Exception {
        namePage.findViewById(R.id.select_avatar).performClick();
        // crop returns the file of the image it delivered, which is compared below with the saved
        // state.
        File avatar = crop(activity, pick(activity, 1), 200, true);
        assertEquals(200, shownWidth(namePage, R.id.avatar));
        assertEquals(200, shownWidth(preview, R.id.avatar));

        photoPage.findViewById(R.id.select_photo).performClick();
        File photo = crop(activity, pick(activity, 55), 300, true);
        assertEquals(300, shownWidth(photoPage, R.id.image));
        assertEquals(300, shownWidth(preview, R.id.image));

        // A cancelled crop after a success falls back to the earlier file.
        namePage.findViewById(R.id.select_avatar).performClick();
        crop(activity, pick(activity, 1), 200, false);

        // The state must keep the files of the successful crops, not anything from the cancelled
        // one.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals(avatar, state.getSerializable("avatar"));
        assertEquals(photo, state.getSerializable("image"));

        // setup(state) builds the activity from that bundle, so the images come back without a new
        // crop.
        IGImageActivity restored = Robolectric.buildActivity(IGImageActivity.class).setup(state).get();
        assertEquals(200, shownWidth(page(restored, IGImageActivity.InstagramNameAvatarFragment.class), R.id.avatar));
        assertEquals(300, shownWidth(page(restored, IGImageActivity.InstagramScreenFragment.class), R.id.image));
    }

    @Test
    public void anAvatarCropOpenWhileTheScreenIsRecreatedLandsOnTheAvatar() throws Exception {
        namePage.findViewById(R.id.select_avatar).performClick();
        IGImageActivity recreated = cropAfterRecreating(controller, pick(activity, 1), 200);
        // Both the name page and the preview are checked, since the recreated activity must fill
        // both.
        assertEquals(200, shownWidth(page(recreated, IGImageActivity.InstagramNameAvatarFragment.class), R.id.avatar));
        assertEquals(200, shownWidth(page(recreated, IGImageActivity.InstagramScreenFragment.class), R.id.avatar));
    }

    private void assertDescription(String text, int boldEnd) {
        Spanned description = (Spanned) ((TextView) preview.findViewById(R.id.photo_description)).getText();
        assertEquals(text, description.toString());
        StyleSpan[] bold = description.getSpans(0, description.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // There is exactly one bold span and it starts at 0, so nothing after the name is bold.
        assertEquals(0, description.getSpanStart(bold[0]));
        assertEquals(boldEnd, description.getSpanEnd(bold[0]));
    }
}
