package it.belrolio.simulator.util;

import android.content.Context;
import android.content.Intent;

import com.theartofdev.edmodo.cropper.CropImage;

public class Images {

    /**
     * @return the intent that lets the user choose an image.
     */
    public static Intent getPickImageIntent(Context context) {
        return CropImage.getPickImageChooserIntent(context);
    }
}
