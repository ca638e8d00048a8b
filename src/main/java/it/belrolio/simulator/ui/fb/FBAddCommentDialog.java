/*
 * Collects a commenter's name, comment text, date, like count and an optional square avatar, then
 * builds a FacebookComment and hands it to FBActivity.addComment. onAttach keeps the host, which
 * must be an FBActivity. onCreateDialog builds the form through initViews and lets saveComment
 * decide whether a click on Save closes the dialog. The avatar button asks the host to check
 * storage permission. A picked image comes back through onActivityResult, passes through the
 * cropper into a tmpAvatar file in the Facebook folder, and is decoded into the avatar field,
 * which saveComment later writes out as a PNG.
 */
package it.belrolio.simulator.ui.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.FBActivity;
import it.belrolio.simulator.R;
import it.belrolio.simulator.objects.Contact;
import it.belrolio.simulator.objects.FacebookComment;
import it.belrolio.simulator.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FBAddCommentDialog extends DialogFragment {

    protected FBActivity activity;
    protected TextInputLayout nameInput;
    protected TextInputLayout commentInput;
    protected TextInputLayout dateInput;
    protected TextInputLayout likesInput;
    protected Button selectAvatarButton;
    protected ImageView avatarImageView;
    protected Bitmap avatar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an FBActivity, so the dialog can
        // only be shown from one.
        activity = (FBActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customView = initViews();

        builder.setTitle(R.string.fb_comment_info)
                .setView(customView)
                // Add action buttons
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();

        // The positive button closes the dialog only when the comment was saved
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns null until the dialog has been shown, which is why this runs
                // in onShow rather than right after create().
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        boolean wantToCloseDialog = saveComment();

                        if (wantToCloseDialog) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;

    }

    /**
     * Writes b as a PNG (the quality of 100 is ignored for lossless PNG) under name in the
     * Facebook folder and returns the folder path, not the file path, so callers append the
     * separator and name. Errors are only printed, and the folder path is returned either way.
     */
    protected String writeBitmapToFile(Bitmap b, String name) {

        String avatarFolderLocation = Util.getFacebookFolder();

        // The result of mkdirs is ignored, and it does nothing when the folder already exists.
        new File(avatarFolderLocation).mkdirs();

        FileOutputStream fileOutputStream = null;

        try {

            fileOutputStream = new FileOutputStream(avatarFolderLocation + File.separator + name);
            b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Flushing and closing in finally closes the stream even when compress throws.
            if (fileOutputStream != null) {

                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return avatarFolderLocation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two steps: the image picked under REQUEST_PICK_AVATAR goes to the cropper, and the
        // cropped result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. Cancelled results are
        // ignored and keep the previous avatar.
        if (requestCode == FBActivity.REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK) {

            new File(Util.getFacebookFolder()).mkdirs();

            // The cropper writes a square 200x200 image to tmpAvatar. start(getActivity(), this)
            // routes its result back to this fragment's onActivityResult.
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(Uri.fromFile(new File(Util.getFacebookFolder(), "tmpAvatar")))
                    .setRequestedSize(200, 200)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1, 1)
                    .start(getActivity(), this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            File tmpAvatar = new File(Util.getFacebookFolder(), "tmpAvatar");
            // decodeFile returns null when the file cannot be decoded, which leaves avatar null so
            // that saveComment falls back to the default avatar.
            avatar = BitmapFactory.decodeFile(tmpAvatar.getPath());
            avatarImageView.setImageBitmap(avatar);
        }
    }

    protected View initViews() {

        View view = getActivity().getLayoutInflater().inflate(R.layout.fb_add_message_dialog, null);

        nameInput = view.findViewById(R.id.name);
        commentInput = view.findViewById(R.id.comment);
        dateInput = view.findViewById(R.id.date);
        likesInput = view.findViewById(R.id.likes);
        selectAvatarButton = view.findViewById(R.id.select_avatar);
        avatarImageView = view.findViewById(R.id.avatar);

        selectAvatarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (activity != null) {
                    // The comment-avatar request code lets the activity tell this caller apart
                    // from its other storage requests.
                    activity.testStoragePermission(FBActivity.PERMISSION_REQUEST_STORAGE_COMMENT_AVATAR);
                }
            }
        });

        return view;
    }

    protected boolean saveComment() {

        String contactName = nameInput.getEditText().getText().toString();

        if (contactName.length() > 0) {

            Bitmap b;
            String filename;

            // Comments with no picked avatar share defaultAvatar.png. A picked avatar is stored
            // per name, e.g. "Anna" gives AnnaAvatar.png, so a second comment with the same name
            // replaces the file. A separator in the name becomes '_', so the file stays in the
            // folder.
            if (avatar == null) {
                b = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_avatar);
                filename = "defaultAvatar.png";
            } else {
                b = avatar;
                filename = contactName.replace(File.separatorChar, '_') + "Avatar.png";
            }

            // For example, the name "Anna" with a picked avatar gives the location
            // ".../Facebook/AnnaAvatar.png". The file is written before the comment and date are
            // checked, so a save that is refused below has still written it.
            String location = writeBitmapToFile(b, filename) + File.separator + filename;
            Contact contact = new Contact(contactName, location);
            nameInput.setError("");

            String comment = commentInput.getEditText().getText().toString();
            String date = dateInput.getEditText().getText().toString();

            if (comment.equals("") || date.equals("")) {
                Toast.makeText(commentInput.getContext(), "Comment and Date required", Toast.LENGTH_SHORT).show();
                return false;
            } else {

                // An empty or non-numeric likes field leaves 0. For example, "12a" makes parseInt
                // throw, and the comment gets 0 likes.
                int likes = 0;
                try {
                    String likesString = likesInput.getEditText().getText().toString();
                    likes = Integer.parseInt(likesString);
                } catch (Exception e) {
                    //not our worry
                }

                FBActivity.addComment(new FacebookComment(likes, contact, comment, date));
            }

        } else {
            nameInput.setError(getString(R.string.insert_the_name));
            return false;
        }

        // true tells the onShow click handler to dismiss the dialog.
        return true;
    }
}
