/*
 * Stand-in for the image cropper library's CropImage, which no registry serves: only the members
 * the app calls. The crop itself is handed on to the served android-crop library, whose activity
 * writes the cropped image to the output Uri and answers with RESULT_OK or RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.soundcloud.android.crop.Crop;

public final class CropImage {

    /** The request code the crop result comes back with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = Crop.REQUEST_CROP;

    private CropImage() {
    }

    /**
     * @return a chooser over the apps that can pick an image.
     */
    public static Intent getPickImageChooserIntent(Context context) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return Intent.createChooser(pick, null);
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * Collects the crop options and starts the crop activity.
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private Uri output;
        private int requestedWidth;
        private int requestedHeight;
        private boolean fixAspectRatio;
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // android-crop draws its guidelines while the user drags, whatever is asked here.
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            this.output = output;
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            requestedWidth = width;
            requestedHeight = height;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectRatioX = x;
            aspectRatioY = y;
            return this;
        }

        public void start(Activity activity) {
            crop().start(activity, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            crop().start(context, fragment, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Crop crop() {
            Crop crop = Crop.of(source, output);
            if (fixAspectRatio)
                crop.withAspect(aspectRatioX, aspectRatioY);
            if (requestedWidth > 0 && requestedHeight > 0)
                crop.withMaxSize(requestedWidth, requestedHeight);
            return crop;
        }
    }
}
