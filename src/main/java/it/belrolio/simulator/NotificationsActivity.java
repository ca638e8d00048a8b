/*
 * Lets the user type a title and text, pick and crop a square image, and post them as a
 * notification that opens MainActivity when tapped. Picking goes through testStoragePermission and
 * the picker started under WizardActivity.REQUEST_PICK_IMAGE. A 200x200 crop is then written to a
 * fresh temp file and shown in a RoundedImageView. tmp and tmpOld let a cancelled crop fall back
 * to the image already shown, and both go into the saved state.
 */
package it.belrolio.simulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.ui.RoundedImageView;
import it.belrolio.simulator.util.ImagePermissionsActivity;

import java.io.File;
import java.io.IOException;

public class NotificationsActivity extends ImagePermissionsActivity {
    /**
     * Every send posts under this one ID, so a new notification replaces the previous one from
     * this screen instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1362015;

    private static TextInputLayout mInputTitle;
    private static TextInputLayout mInputText;
    private static RoundedImageView mInputImageLarge;

    /**
     * tmp is the crop output and, after a successful crop, the file of the image shown; tmpOld is
     * the file it replaced.
     */
    private File tmp;
    private File tmpOld;
    /**
     * Becomes true after the first successful crop and is never cleared.
     */
    private boolean customImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        activateToolbarWithHomeEnabled();

        mInputTitle = (TextInputLayout) findViewById(R.id.title);
        mInputText = (TextInputLayout) findViewById(R.id.text);

        Button mSelectImage = (Button) findViewById(R.id.select_image);
        mInputImageLarge = (RoundedImageView) findViewById(R.id.image);

        mSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image code is the only one that starts the picker, either at once or after
                // the permission dialog.
                testStoragePermission(PERMISSION_REQUEST_STORAGE_IMAGE);
            }
        });

        try {
            // Gives tmpOld a file to take on the first pick; if creation fails, tmp stays null.
            tmp = File.createTempFile("image", "png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.send_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotification();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only one kind of image is cropped here, so unlike the wizard, no flag is needed to tell
        // which image a crop result belongs to.
        if (requestCode == WizardActivity.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // The shown image's file is kept, and a new output file is made, so the old file is
            // untouched until a crop succeeds.
            tmpOld = tmp;
            try {
                tmp = File.createTempFile("image", "png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(Uri.fromFile(tmp))
                    .setRequestedSize(200, 200)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A successful crop shows its file. A cancel with an earlier image puts tmp back: if
            // the image is shown from A and the pick created B, tmp is A again.
            if (resultCode == Activity.RESULT_OK) {
                mInputImageLarge.setImageBitmap(BitmapFactory.decodeFile(tmp.getAbsolutePath()));
                customImage = true;
            } else if (customImage) {
                tmp = tmpOld;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is stored under "customAvatar", which is the key onRestoreInstanceState reads.
        outState.putBoolean("customAvatar", customImage);
        if (customImage)
            outState.putSerializable("image", tmp);
        // A crop may still be open: its output and the file it replaces go along, so its result is
        // read from the file it writes once the activity is created again.
        outState.putSerializable("tmp", tmp);
        outState.putSerializable("tmpOld", tmpOld);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        customImage = savedInstanceState.getBoolean("customAvatar", false);
        if (customImage) {
            // The image is reloaded from its file. The later read of "tmp" returns the same file,
            // since both entries were saved from tmp.
            tmp = (File) savedInstanceState.getSerializable("image");
            if (tmp!=null)
                mInputImageLarge.setImageURI(Uri.fromFile(tmp));
        }
        tmp = (File) savedInstanceState.getSerializable("tmp");
        tmpOld = (File) savedInstanceState.getSerializable("tmpOld");
    }

    private void sendNotification() {
        Bitmap largeIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop on, the icon comes from getRoundBitmap; on earlier versions, the
            // drawable's own bitmap is used.
            largeIcon = mInputImageLarge.getRoundBitmap();
        } else {
            largeIcon = ((BitmapDrawable)mInputImageLarge.getDrawable()).getBitmap();
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_action_home)
                        .setContentTitle(mInputTitle.getEditText().getText().toString())
                        .setContentText(mInputText.getEditText().getText().toString());
        // With no bitmap, the notification carries only the small icon.
        if(largeIcon!=null)
            mBuilder.setLargeIcon(largeIcon);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every send and
        // updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public boolean testStoragePermission(int requestCode) {
        // Same permission flow as the wizard, except that only the image code starts a picker.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionExplanationDialog(requestCode);

            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
            return false;
        } else {
            if (requestCode == PERMISSION_REQUEST_STORAGE_IMAGE) {
                startPickImage();
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Codes other than the image code are ignored. A denied or cancelled request shows the
        // storage permission error dialog.
        if (requestCode == PERMISSION_REQUEST_STORAGE_IMAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startPickImage();

            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.storage_permission_details)
                        .create()
                        .show();
            }
        }
    }

    private void startPickImage() {
        Intent chooseImageIntent = CropImage.getPickImageChooserIntent(this);
        // The picker branch of onActivityResult matches this same WizardActivity code.
        startActivityForResult(chooseImageIntent, WizardActivity.REQUEST_PICK_IMAGE);
    }
}
