/*
 * Tests NotificationsActivity, which posts a notification built from the typed title and text.
 * send fills both fields and presses the send button; ShadowNotificationManager then exposes what
 * was posted under id 1362015. The image tests grant storage permission, tap select image and use
 * Wizards to answer the chooser, sent with request code 55, and then act as the crop activity.
 * Without the permission, request 233 is made, and a denial shows an error dialog. Native graphics
 * mode gives the bitmaps real pixels, so the alpha of the round icon can be read.
 */
package it.belrolio.simulator;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static it.belrolio.simulator.Wizards.crop;
import static it.belrolio.simulator.Wizards.cropAfterRecreating;
import static it.belrolio.simulator.Wizards.pick;
import static it.belrolio.simulator.Wizards.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsActivityTest {

    /**
     * The single permission that the image tests grant and the denial test refuses.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<NotificationsActivity> controller;
    private NotificationsActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // The controller is kept so a test can recreate the activity while a crop is open.
        controller = Robolectric.buildActivity(NotificationsActivity.class).setup().visible();
        activity = controller.get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void sendPostsTheTypedNotificationThatOpensHome() {
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        // Masks the display options down to the DISPLAY_HOME_AS_UP bit; a non-zero result means
        // the up arrow is on.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        send("Hello", "First");
        send("Hello", "Second");
        // Both sends post under the same id, so the second replaces the first: one notification
        // remains, carrying the text Second.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(1362015);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_action_home, notification.getSmallIcon().getResId());
        // No image was picked in this test, so the notification has no large icon.
        assertNull(notification.getLargeIcon());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void croppedImageBecomesTheRoundLargeIcon() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.select_image).performClick();
        // Acts as the crop activity: writes a 200 by 200 red PNG to the requested output and
        // answers RESULT_OK.
        crop(activity, pick(activity, 55), 200, true);
        send("Photo", "With image");

        Bitmap icon = ((BitmapDrawable) notifications.getNotification(1362015).getLargeIcon().loadDrawable(activity)).getBitmap();
        // Cut to a circle: the corner is transparent, the centre is not.
        assertEquals(0, icon.getPixel(0, 0) >>> 24);
        assertNotEquals(0, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) >>> 24);
    }

    @Test
    public void aCropOpenWhileTheScreenIsRecreatedIsReadFromItsOutput() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.findViewById(R.id.select_image).performClick();
        // The activity is recreated before the crop result arrives, so the new instance must find
        // the crop output that the helper wrote, then load and show it.
        NotificationsActivity recreated = cropAfterRecreating(controller, pick(activity, 55), 200);
        // The shown bitmap must be the 200 pixel wide image written by the crop step.
        assertEquals(200, shownWidth(recreated.findViewById(android.R.id.content), R.id.image));
    }

    @Test
    public void deniedStorageShowsTheError() {
        activity.findViewById(R.id.select_image).performClick();
        // No permission was granted in this test, so tapping select image requests it with code
        // 233 instead of opening the chooser.
        assertEquals(233, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(233, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the posted error dialog appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private void send(String title, String text) {
        ((TextInputLayout) activity.findViewById(R.id.title)).getEditText().setText(title);
        ((TextInputLayout) activity.findViewById(R.id.text)).getEditText().setText(text);
        activity.findViewById(R.id.send_notification).performClick();
    }
}
