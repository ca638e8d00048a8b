/*
 * Runs a three-page wizard that builds a mock photo post. The first page takes a name, date,
 * toolbar title and avatar, the second a photo, description and like count, and the third shows
 * the preview. Text listeners on the input pages copy each edit into the preview's views through
 * static fields, which each fragment fills when its view is created. An image is picked, cropped
 * square into a fresh temp file, and then shown on both its input page and the preview.
 * testStoragePermission and onRequestPermissionsResult start the same pickers once storage
 * permission is held, and the temp files and crop flag are kept across recreation.
 */
package it.belrolio.simulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.util.Images;
import it.belrolio.simulator.util.TextListenerImpl;

import java.io.File;
import java.io.IOException;

public class IGImageActivity extends WizardActivity {
    /**
     * Cached by the pager adapter, so getItem hands back the same instance each time it asks for a
     * position.
     */
    private InstagramNameAvatarFragment instagramNameAvatarFragment;
    private InstagramPhotoFragment instagramPhotoFragment;
    private InstagramScreenFragment instagramScreenFragment;
    /**
     * tmpAvatar and tmpPhoto are the files each crop writes to, and a new one is created before
     * every crop. oldAvatar and oldPhoto hold the file it replaced, so a cancelled crop can go
     * back to it.
     */
    private File tmpAvatar;
    private File tmpPhoto;
    private File oldAvatar;
    private File oldPhoto;
    /**
     * Set only once a crop of that image has succeeded. They decide whether a cancelled crop
     * restores the old file and whether the files are saved as the images to show.
     */
    private boolean customAvatar = false;
    private boolean customImage = false;

    /**
     * Each of these is assigned in the onCreateView of the fragment that owns it. Text listeners
     * on one page write views of another page, and skip them while that page is not yet created.
     */
    private static TextInputLayout mInputPhotoDescription;
    private static TextInputLayout mInputLikes;

    private static TextView mPhotoDescriptionView;
    private static TextView mLikesView;

    private static TextInputLayout mInputName;
    private static TextInputLayout mInputDate;
    private static TextInputLayout mInputToolbarTitle;

    private static TextView mNameView;
    private static TextView mDateView;
    private static TextView mToolbarTitleView;

    private static Button mInputAvatarButton;
    private static ImageView mInputAvatar;
    private static Button mInputImageButton;
    private static ImageView mInputImage;

    private static ImageView mAvatarView;
    private static ImageView mImageView;

    /**
     * True while the pending crop is for the avatar and false for the photo. Both crops come back
     * under the same CropImage request code, so only this flag tells their results apart.
     */
    private boolean mLastAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews(R.string.fake_ig);

        mPagerAdapter = new InstagramPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 4 makes the pager create and keep all of them, so the
        // static views the listeners write to stay bound to live pages.
        mPager.setOffscreenPageLimit(4);

        try {
            // A file is put in place so oldAvatar has something to hold on the first pick; if
            // creation fails, the field stays null.
            tmpAvatar = File.createTempFile("avatar", "png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            tmpPhoto = File.createTempFile("image", "png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean testStoragePermission(int requestCode) {
        // Without permission, the system request carries requestCode, so the answer reaches
        // onRequestPermissionsResult under the same code; the explanation dialog is handed the
        // same code.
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
            // The image code starts the photo picker and the avatar code the avatar picker; any
            // other code only reports that permission is held. A false return means the picker
            // starts later from onRequestPermissionsResult.
            if (requestCode == PERMISSION_REQUEST_STORAGE_IMAGE) {
                startPickImage();
            } else if (requestCode == PERMISSION_REQUEST_STORAGE_AVATAR) {
                startPickAvatar();
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Each code restarts the picker it was requested for. A denied or cancelled request shows
        // the same error dialog for both, and other codes are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE_AVATAR: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startPickAvatar();

                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.storage_permission_details)
                            .create()
                            .show();
                }
                return;
            }
            case PERMISSION_REQUEST_STORAGE_IMAGE: {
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
    }

    /**
     * REQUEST_PICK_AVATAR must match the avatar branch of onActivityResult; startPickImage uses
     * REQUEST_PICK_IMAGE for the photo branch.
     */
    private void startPickAvatar() {
        Intent chooseImageIntent = CropImage.getPickImageChooserIntent(this);
        startActivityForResult(chooseImageIntent, REQUEST_PICK_AVATAR);
    }

    private void startPickImage() {
        Intent chooseImageIntent = CropImage.getPickImageChooserIntent(this);
        startActivityForResult(chooseImageIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super lets the support FragmentActivity route results started from a fragment to that
        // fragment first, which then forwards them back here with the plain request code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK) {
            // The file now shown is kept before it is replaced, so a cancelled crop can revert to
            // it.
            oldAvatar = tmpAvatar;
            try {
                // A fresh output file each time leaves oldAvatar's contents untouched while the
                // crop writes, so the old file can be put back.
                tmpAvatar = File.createTempFile("avatar", "png");
                // Set before the crop starts, because its result only comes back under CropImage's
                // shared request code.
                mLastAvatar = true;
                // data.getData() is the picked image's URI. The crop writes a 200x200 square to
                // tmpAvatar and reports back to this activity under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setOutputUri(Uri.fromFile(tmpAvatar))
                        .setRequestedSize(200, 200)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            } catch (IOException e) {
                // If the file can't be created, no crop starts, and tmpAvatar and oldAvatar both
                // still name the previous file.
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            oldPhoto = tmpPhoto;
            try {
                tmpPhoto = File.createTempFile("image", "png");
                mLastAvatar = false;
                // Works the same as the avatar branch, but writes a 300x300 square to tmpPhoto.
                CropImage.activity(data.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setOutputUri(Uri.fromFile(tmpPhoto))
                        .setRequestedSize(300, 300)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if(mLastAvatar) {
                if(resultCode == Activity.RESULT_OK) {
                    // The file the crop just wrote is decoded once for each view, so the input
                    // page and the preview show the same image.
                    mInputAvatar.setImageBitmap(BitmapFactory.decodeFile(tmpAvatar.getAbsolutePath()));
                    mAvatarView.setImageBitmap(BitmapFactory.decodeFile(tmpAvatar.getAbsolutePath()));
                    customAvatar = true;
                } else if (customAvatar) {
                    // Cancel with an avatar already shown: if the avatar is shown from file A and
                    // a new pick creates file B, a cancelled crop sets tmpAvatar back to A. With
                    // no earlier avatar, tmpAvatar stays on the unused new file and nothing is
                    // shown.
                    tmpAvatar = oldAvatar;
                }
            } else {
                if(resultCode == Activity.RESULT_OK) {
                    mInputImage.setImageBitmap(BitmapFactory.decodeFile(tmpPhoto.getAbsolutePath()));
                    mImageView.setImageBitmap(BitmapFactory.decodeFile(tmpPhoto.getAbsolutePath()));
                    customImage = true;
                } else if (customImage) {
                    // Same revert for the photo: tmpPhoto goes back to the file of the photo still
                    // shown.
                    tmpPhoto = oldPhoto;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the crop output path survives recreation. It is stored as the
        // image to show only once a crop has succeeded.
        outState.putBoolean("customAvatar", customAvatar);
        outState.putBoolean("customImage", customImage);
        if (customAvatar) {
            outState.putSerializable("avatar", tmpAvatar);
        }
        if(customImage) {
            outState.putSerializable("image", tmpPhoto);
        }
        // A crop may still be open: its output, the file it replaces and which image it is for go
        // along, so its result lands on the right image once the activity is created again.
        outState.putBoolean("lastAvatar", mLastAvatar);
        outState.putSerializable("tmpAvatar", tmpAvatar);
        outState.putSerializable("tmpPhoto", tmpPhoto);
        outState.putSerializable("oldAvatar", oldAvatar);
        outState.putSerializable("oldPhoto", oldPhoto);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flags are read first. The file saved under "avatar" is the same one saved under
        // "tmpAvatar", so the reassignment further down keeps it.
        customAvatar = savedInstanceState.getBoolean("customAvatar", false);
        customImage = savedInstanceState.getBoolean("customImage", false);
        if (customAvatar) {
            tmpAvatar = (File) savedInstanceState.getSerializable("avatar");
            // setImageURI loads the image again from its file, since no bitmap is kept in the
            // bundle.
            mInputAvatar.setImageURI(Uri.fromFile(tmpAvatar));
            mAvatarView.setImageURI(Uri.fromFile(tmpAvatar));
        }

        if (customImage) {
            tmpPhoto = (File) savedInstanceState.getSerializable("image");
            mInputImage.setImageURI(Uri.fromFile(tmpPhoto));
            mImageView.setImageURI(Uri.fromFile(tmpPhoto));
        }
        mLastAvatar = savedInstanceState.getBoolean("lastAvatar");
        tmpAvatar = (File) savedInstanceState.getSerializable("tmpAvatar");
        tmpPhoto = (File) savedInstanceState.getSerializable("tmpPhoto");
        oldAvatar = (File) savedInstanceState.getSerializable("oldAvatar");
        oldPhoto = (File) savedInstanceState.getSerializable("oldPhoto");
    }

    /**
     * First page, for the name, date, toolbar title and avatar. Its listeners write through to the
     * preview's static views and skip them until the preview exists.
     */
    public static class InstagramNameAvatarFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.ig_fragment_creation_name_date_avatar, container, false);
            mInputName = (TextInputLayout) v.findViewById(R.id.name);
            mInputDate = (TextInputLayout) v.findViewById(R.id.date);
            mInputToolbarTitle = (TextInputLayout) v.findViewById(R.id.toolbarTitle);
            mInputAvatarButton = (Button) v.findViewById(R.id.select_avatar);
            mInputAvatar = (ImageView) v.findViewById(R.id.avatar);

            mInputName.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // mPhotoDescriptionView is assigned in the same onCreateView as mNameView, so
                    // the check on mNameView covers it. The description line puts the name in bold
                    // first: for name "user" and description "hi", it renders "<b>user</b> hi"
                    // through Html.fromHtml.
                    if (mNameView == null || mInputPhotoDescription == null) return;
                    mNameView.setText(s.toString());
                    mPhotoDescriptionView.setText(Html.fromHtml("<b>" + s.toString() + "</b> " +
                            mInputPhotoDescription.getEditText().getText()));
                }
            });

            mInputDate.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mDateView != null) mDateView.setText(s.toString());
                }
            });

            mInputToolbarTitle.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mToolbarTitleView != null) mToolbarTitleView.setText(s.toString());
                }
            });

            // This button goes straight to the picker without testStoragePermission, and the
            // result reaches the activity through onActivityResult below.
            mInputAvatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the fragment, so the support library hands the activity a
                    // request code with the fragment's index in its upper bits. Only the forwarded
                    // call below carries the plain REQUEST_PICK_AVATAR.
                    startActivityForResult(Images.getPickImageIntent(InstagramNameAvatarFragment.this.getActivity()), REQUEST_PICK_AVATAR);
                }
            });

            return v;
        }

        /**
         * The result is forwarded because the activity's REQUEST_PICK_AVATAR branch holds the crop
         * logic. The crop is started with the activity, so its own result goes to the activity
         * without passing through here.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ((IGImageActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Second page, for the photo, its description and the like count.
     */
    public static class InstagramPhotoFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.ig_fragment_creation_photo, null);
            mInputPhotoDescription = (TextInputLayout) v.findViewById(R.id.text);
            mInputLikes = (TextInputLayout) v.findViewById(R.id.likes);
            mInputImageButton = (Button) v.findViewById(R.id.select_photo);
            mInputImage = (ImageView) v.findViewById(R.id.image);

            if (mInputPhotoDescription.getEditText() != null) {
                mInputPhotoDescription.getEditText().addTextChangedListener(new TextListenerImpl() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // This rebuilds the same bold-name-then-description line as the name
                        // listener on the first page, so an edit to either field refreshes the
                        // whole line.
                        if (mInputName.getEditText() != null && mPhotoDescriptionView != null)
                            mPhotoDescriptionView.setText(Html.fromHtml("<b>" + mInputName.getEditText().getText()
                                    + "</b> " + s.toString()));
                    }
                });
            }

            if (mInputLikes.getEditText() != null) {
                // The default text is set before the listener is added; the preview's likes view
                // holds the same default in its layout.
                mInputLikes.getEditText().setText(R.string.ig_default_like_text);
                mInputLikes.getEditText().addTextChangedListener(new TextListenerImpl() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mLikesView != null) mLikesView.setText(s.toString());
                    }
                });
            }

            mInputImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the avatar button, but under REQUEST_PICK_IMAGE, so the
                    // activity crops into tmpPhoto.
                    startActivityForResult(Images.getPickImageIntent(InstagramPhotoFragment.this.getActivity()), REQUEST_PICK_IMAGE);
                }
            });

            return v;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ((IGImageActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Third page: the preview, whose views the input pages write into.
     */
    public static class InstagramScreenFragment extends BaseFragment {
        private Typeface bold;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.ig_main, null);
            mNameView = (TextView) v.findViewById(R.id.name);
            mLikesView = (TextView) v.findViewById(R.id.likes);
            mToolbarTitleView = (TextView) v.findViewById(R.id.toolbarTitle);
            mPhotoDescriptionView = (TextView) v.findViewById(R.id.photo_description);
            mDateView = (TextView) v.findViewById(R.id.date);
            mAvatarView = (ImageView) v.findViewById(R.id.avatar);
            mImageView = (ImageView) v.findViewById(R.id.image);
            // The font is loaded from the app's assets on each onCreateView and applied only to
            // the toolbar title.
            bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/instagram_bold.otf");
            mToolbarTitleView.setTypeface(bold);

            // Offset the scroll content by the measured height of the top bar
            v.findViewById(R.id.topLayout).measure(0, 0);
            int height = v.findViewById(R.id.topLayout).getMeasuredHeight();
            v.findViewById(R.id.scrollView).setPadding(0, height, 0, 0);
            return v;
        }
    }

    /**
     * An inner class rather than a static one, so it can fill the activity's fragment fields.
     */
    class InstagramPagerAdapter extends FragmentStatePagerAdapter {
        public InstagramPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 are the input pages and 2 is the preview. getCount stops the pager
            // from asking for any other position.
            switch (position) {
                case 0:
                    if (instagramNameAvatarFragment == null)
                        instagramNameAvatarFragment = new InstagramNameAvatarFragment();
                    return instagramNameAvatarFragment;
                case 1:
                    if (instagramPhotoFragment == null)
                        instagramPhotoFragment = new InstagramPhotoFragment();
                    return instagramPhotoFragment;
                case 2:
                    if (instagramScreenFragment == null)
                        instagramScreenFragment = new InstagramScreenFragment();
                    return instagramScreenFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem.
            return 3;
        }
    }
}
