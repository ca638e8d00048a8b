/*
 * Base for activities that need external storage access for images: it defines the request codes,
 * leaves the permission check to subclasses, and offers an explanation dialog that then requests
 * the permission.
 */
package it.belrolio.simulator.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import it.belrolio.simulator.BaseActivity;
import it.belrolio.simulator.R;

public abstract class ImagePermissionsActivity extends BaseActivity {

    /**
     * Request codes for the storage permission requests
     */
    public static final int PERMISSION_REQUEST_STORAGE_BG = 5;
    /**
     * Each code is distinct, so the permission result can be routed back to the feature that
     * asked.
     */
    public static final int PERMISSION_REQUEST_STORAGE_IMAGEMSG = 232;
    public static final int PERMISSION_REQUEST_STORAGE_IMAGE = 233;
    public static final int PERMISSION_REQUEST_STORAGE_AVATAR = 133;


    abstract public boolean testStoragePermission(int permission);

    public void showPermissionExplanationDialog(final int permission) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.permission_request)
                .setMessage(R.string.storage_permission_details)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The caller's own request code is passed through, so
                        // onRequestPermissionsResult receives the same code that was given to
                        // showPermissionExplanationDialog.
                        ActivityCompat.requestPermissions(ImagePermissionsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permission);

                    }
                });

        alertDialog.create().show();
    }
}
