/*
 * Shows a dialog that creates a WhatsApp contact from a name, a status text and a round cropped
 * avatar. The avatar button asks the hosting activity, which is cast to ImagePermissionsActivity,
 * to check storage permission. startPickAvatar opens an image chooser; its result goes to the
 * cropper, and the crop is decoded into avatar and shown. Create calls saveContact, which writes
 * the avatar PNG, updates both shared managers and saves their lists.
 */
package it.belrolio.simulator.ui.wa;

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
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.R;
import it.belrolio.simulator.WizardActivity;
import it.belrolio.simulator.data.manager.WAContactManager;
import it.belrolio.simulator.data.manager.WAManager;
import it.belrolio.simulator.objects.WAContact;
import it.belrolio.simulator.objects.WAConversation;
import it.belrolio.simulator.util.ImagePermissionsActivity;
import it.belrolio.simulator.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WAAddContactDialog extends DialogFragment {

    protected TextInputLayout nameEditText;
    protected TextInputLayout statusEditText;
    protected Button selectAvatarButton;
    protected ImageView avatarImageView;

    protected Bitmap avatar;

    protected WAManager whatsAppManager;
    protected WAContactManager contactManager;

    /**
     * The managers are fetched once the fragment is attached, because getActivity returns null
     * before then; saveContact relies on both being set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        whatsAppManager = WAManager.getInstance(getActivity());
        contactManager = WAContactManager.getInstance(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View customView = initViews();

        // Set the layout for the dialog
        builder.setTitle(R.string.contact_info)
                .setView(customView)
                .setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passing null for both arguments takes the creation path of saveContact.
                        saveContact(null, null);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Writes bmp as a full-quality PNG named filename into the WhatsApp folder, creating the
     * folder first. It returns the folder path, not the file path, so callers append the separator
     * and name. Write errors are printed, and the folder path is returned anyway.
     */
    protected String writeBitmapToFile(Bitmap bmp, String filename) {
        String savedPath = Util.getWhatsAppFolder();
        File fileOut = new File(savedPath);
        fileOut.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(savedPath + File.separator + filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savedPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked image is not used directly. It goes to the cropper, which saves a 200 by 200
        // oval crop to the fixed file tmpAvatar; that crop comes back later under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == WizardActivity.REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK) {
            File fileOut = new File(Util.getWhatsAppFolder());
            fileOut.mkdirs();
            File tmpAvatar = new File(Util.getWhatsAppFolder(), "tmpAvatar");
            CropImage.activity(data.getData())
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setOutputUri(Uri.fromFile(tmpAvatar))
                    .setRequestedSize(200, 200)
                    .setFixAspectRatio(true)
                    .setAspectRatio(1,1)
                    .start(getActivity(), this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            File tmpAvatar = new File(Util.getWhatsAppFolder(), "tmpAvatar");
            // Reads back the file the cropper was told to write; saveContact later stores this
            // bitmap under the contact's name.
            avatar = BitmapFactory.decodeFile(tmpAvatar.getAbsolutePath());
            avatarImageView.setImageBitmap(avatar);
        }
    }

    protected View initViews() {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.wa_add_contact_dialog, null);
        nameEditText = (TextInputLayout) customView.findViewById(R.id.name);
        statusEditText = (TextInputLayout) customView.findViewById(R.id.status);
        selectAvatarButton = (Button) customView.findViewById(R.id.select_avatar);
        avatarImageView = (ImageView) customView.findViewById(R.id.avatar);

        selectAvatarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check is delegated to the activity; the null test skips clicks
                // that arrive while the fragment has no activity.
                if (getActivity() != null) ((ImagePermissionsActivity)getActivity()).testStoragePermission(ImagePermissionsActivity.PERMISSION_REQUEST_STORAGE_AVATAR);
            }
        });
        return customView;
    }

    public void startPickAvatar() {
        // The chooser's result returns to onActivityResult with REQUEST_PICK_AVATAR.
        startActivityForResult(CropImage.getPickImageChooserIntent(getContext()), WizardActivity.REQUEST_PICK_AVATAR);
    }


    /**
     * With contact null, a new contact and conversation are created; otherwise the given pair is
     * edited and re-sorted. Nothing happens if either layout lacks its EditText, and an empty name
     * only sets an error.
     */
    protected void saveContact(WAContact contact, WAConversation conversation) {
        if (nameEditText.getEditText() != null && statusEditText.getEditText() != null) {
            String name = nameEditText.getEditText().getText().toString();
            if (name.length() > 0) {
                Bitmap newAvatar;
                String fileName;
                if (avatar == null) {
                    // Without a cropped avatar, the bundled default image is written to
                    // defaultAvatar.png, the same file for every such contact.
                    newAvatar = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_avatar);
                    fileName = "defaultAvatar.png";
                } else {
                    // Save the previously cropped image
                    newAvatar = avatar;
                    // The file name comes from the contact name, with any separator made '_' so the
                    // file stays in the folder. Contacts with the same name overwrite each other's
                    // avatar file.
                    fileName = name.replace(File.separatorChar, '_') + "Avatar.png";
                }
                if (contact == null) {
                    // The photo location is the folder path plus separator and file name, e.g.
                    // <folder>/AdaAvatar.png for the name Ada.
                    WAContact newContact = new WAContact(name, writeBitmapToFile(newAvatar, fileName) + File.separator + fileName);
                    contactManager.insertContact(newContact);
                    WAConversation newConversation = new WAConversation(newContact, statusEditText.getEditText().getText().toString());
                    // The new conversation goes to the front of the list and notifies that
                    // manager's listener.
                    whatsAppManager.insertConversation(newConversation);
                } else {
                    contact.setName(name);
                    contact.setPhotoLocation(writeBitmapToFile(newAvatar, fileName) + File.separator + fileName);
                    // updateContact removes and reinserts the contact so a renamed contact keeps
                    // the list sorted.
                    contactManager.updateContact(contact);
                    conversation.setStatus(statusEditText.getEditText().getText().toString());
                    conversation.setContact(contact);
                    whatsAppManager.updateConversation(conversation);
                }
                // Both lists are written in full; without these calls the changes would stay only
                // in memory.
                contactManager.commitChanges();
                whatsAppManager.commitChanges();
            } else nameEditText.setError(getString(R.string.insert_the_name));
        }
    }
}
