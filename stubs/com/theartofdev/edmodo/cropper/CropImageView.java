/*
 * Stand-in for the image cropper library's CropImageView, which no registry serves: only the
 * guidelines option that the app passes to CropImage.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
