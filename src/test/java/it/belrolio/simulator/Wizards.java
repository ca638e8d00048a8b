package it.belrolio.simulator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import com.theartofdev.edmodo.cropper.CropImage;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the wizard tests: finding a page, typing, and answering the picker and the
 * crop activity the way the system would.
 */
final class Wizards {

    private Wizards() {
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type.getName());
    }

    static void type(View page, int id, String text) {
        ((TextInputLayout) page.findViewById(id)).getEditText().setText(text);
    }

    static String text(View page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    /** Answers the pending image chooser with a picked image and returns the crop request. */
    static ShadowActivity.IntentForResult pick(Activity activity, int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(requestCode, chooser.requestCode & 0xffff);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
        return shadow.getNextStartedActivityForResult();
    }

    /** Acts as the crop activity: writes a size x size image to the requested output, or cancels. */
    static File crop(Activity activity, ShadowActivity.IntentForResult request, int size, boolean ok) throws Exception {
        File output = ok ? cropped(request, size) : output(request, size);
        shadowOf(activity).receiveResult(request.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        return output;
    }

    /**
     * Recreates the screen while its crop is open, then acts as the crop activity towards the new
     * screen: writes a size x size image to the requested output and answers RESULT_OK.
     */
    static <T extends Activity> T cropAfterRecreating(ActivityController<T> controller, ShadowActivity.IntentForResult request, int size) throws Exception {
        controller.recreate();
        cropped(request, size);
        shadowOf(controller.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        return controller.get();
    }

    private static File cropped(ShadowActivity.IntentForResult request, int size) throws Exception {
        File output = output(request, size);
        try (FileOutputStream stream = new FileOutputStream(output)) {
            Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return output;
    }

    private static File output(ShadowActivity.IntentForResult request, int size) {
        assertEquals("com.soundcloud.android.crop.CropImageActivity", request.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode & 0xffff);
        assertEquals(size, request.intent.getIntExtra("max_x", 0));
        assertEquals(size, request.intent.getIntExtra("max_y", 0));
        assertEquals(1, request.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, request.intent.getIntExtra("aspect_y", 0));
        return new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    static int shownWidth(View page, int id) {
        return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }
}
