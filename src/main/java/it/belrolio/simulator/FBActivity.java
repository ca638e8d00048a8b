/*
 * Runs a four-page wizard that builds a fake Facebook post. Pages 0 and 1 collect the name, date,
 * avatar, post type, text, tagged people, location, likes and photo, page 2 collects comments, and
 * page 3 shows the finished post. Each page's fragment stores its views in static fields of the
 * activity, so text listeners on the input pages write straight into the preview views, and
 * updatePost rebuilds the post title from several inputs. Picked images are cropped into temp
 * files and shown on both an input page and the preview, with the file state carried across
 * recreation through the saved-instance bundle.
 */
package it.belrolio.simulator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.objects.FacebookComment;
import it.belrolio.simulator.ui.fb.FBAddCommentDialog;
import it.belrolio.simulator.ui.fb.adapter.FBCommentsAdapterCreation;
import it.belrolio.simulator.util.Images;
import it.belrolio.simulator.util.Intervallo;
import it.belrolio.simulator.util.TextListenerImpl;
import it.belrolio.simulator.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Un'implementazione dell'<i>Activity</i> per le finte pagine di Facebook
 */
@SuppressWarnings("ALL")
public class FBActivity extends WizardActivity {

    /**
     * Request code for the storage permission asked before picking a comment avatar; it needs its
     * own value so testStoragePermission and onRequestPermissionsResult can tell it apart from the
     * avatar and image codes.
     */
    public static final int PERMISSION_REQUEST_STORAGE_COMMENT_AVATAR = 134;
    /**
     * Static so the static addComment and editComment can reach it; replaced in each onCreate.
     * Element i matches child view i of commentsLayout, which editComment depends on to find the
     * preview row to remove.
     */
    private static ArrayList<FacebookComment> comments;
    /**
     * Built over the same list instance as comments, so an add followed by notifyDataSetChanged is
     * enough to refresh the comments page's ListView.
     */
    private static FBCommentsAdapterCreation creationCommentsAdapter;

    private static final String ADD_COMMENT_DIALOG_TAG = "addCommentDialog";
    /**
     * Holds the dialog opened most recently from the comments page; it stays null until the first
     * click, and startPickCommentAvatar does nothing while it is null.
     */
    private static FBAddCommentDialog mAddCommentDialog;

    //Variabili relative ai layout di input dei dati
    private static TextInputLayout mInputName;
    /**
     * Input views are assigned when FacebookNameDateFragment or FacebookPostFragment builds its
     * view and are null before that, which is why the readers check them or catch
     * NullPointerException.
     */
    private static RadioGroup mInputPostType;
    private static TextInputLayout mInputDate;
    private static ImageView mInputAvatar;

    private static TextInputLayout mInputPostText;
    private static TextInputLayout mInputTaggedPeople;
    private static TextInputLayout mInputLocation;
    private static TextInputLayout mInputLikes;
    private static ImageView mInputPhoto;
    private static LinearLayout mInputPhotoLayout;

    //Variabili relative alla schermata finale del post
    private static TextView mDateView;
    /**
     * Preview views are assigned by FacebookScreenFragment; the input listeners write into them
     * only when they are non-null.
     */
    private static TextView mNameView;
    private static TextView mPostTextView;
    private static TextView mLikesView;
    private static LinearLayout commentsLayout;
    private static ImageView mAvatarView;
    private static ImageView mPhotoView;

    /**
     * Cached page fragments; FacebookPagerAdapter creates each one lazily and then returns the
     * same instance for its position.
     */
    private FacebookScreenFragment facebookScreenFragment;
    private FacebookCommentsFragment facebookCommentsFragment;
    private FacebookPostFragment facebookPostFragment;
    private FacebookNameDateFragment facebookNameDateFragment;

    //Gestisce il fatto che l'avatar è stato cambiato o meno
    private boolean customAvatar = false;
    /**
     * Each flag becomes true after a crop for that image succeeds. It decides whether the file is
     * saved for restoring, and whether a cancelled crop rolls back to the previous file.
     */
    private boolean customImage = false;

    /**
     * tmpAvatar and tmpPhoto are the current crop output files. oldAvatar and oldPhoto are the
     * files they replaced when a new pick began. mLastAvatar records whether the crop in progress
     * is for the avatar (true) or the photo (false).
     */
    private File tmpAvatar;
    private File tmpPhoto;
    private File oldAvatar;
    private File oldPhoto;
    private boolean mLastAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        /*=================================================WizardSetup=====================================================*/
        initViews(R.string.fake_a_book);

        // Instanzia la classe FacebookPagerAdapter, quella che contiene le diverse schermate del viewPager
        mPagerAdapter = new FacebookPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // With four pages and a limit of 4, every page lies within the limit of every other page.
        // The ViewPager therefore creates all four fragments and keeps them, so the static input
        // and preview views get filled in.
        mPager.setOffscreenPageLimit(4);

        comments = new ArrayList<>();
        creationCommentsAdapter = new FBCommentsAdapterCreation(this , comments);

        try {
            // Creates a default output file before any pick; if creation fails, the stack trace is
            // printed and the field stays null.
            tmpAvatar = File.createTempFile("avatar" , "png");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            tmpPhoto = File.createTempFile("image" , "png");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean testStoragePermission(int requestCode) {

        // Returns false when the permission is missing, after either showing the explanation or
        // asking the system; the answer then arrives in onRequestPermissionsResult. When the
        // permission is already granted, starts the pick that matches requestCode and returns
        // true, even for a code the switch does not handle.
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionStatus != PackageManager.PERMISSION_GRANTED) {

            // This is true when the user has refused before without blocking further requests, so
            // an explanation is shown in place of a direct request.
            if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {

                //Il permesso non è garantito ed esiste una giustificazione
                //mostro al'utente l'avviso
                showPermissionExplanationDialog(requestCode);
            }

            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }

            return false;
        }

        //Qui ho il permesso, va tutto bene
        switch(requestCode) {
            case PERMISSION_REQUEST_STORAGE_AVATAR:
                startPickAvatar();
                break;

            case PERMISSION_REQUEST_STORAGE_IMAGE:
                startPickImage();
                break;

            case PERMISSION_REQUEST_STORAGE_COMMENT_AVATAR:
                startPickCommentAvatar();
                break;
        }

        return true;
    }

    /**
     * Routing through the dialog means its result goes to the dialog, so the request can reuse
     * REQUEST_PICK_AVATAR without reaching this activity's avatar crop.
     */
    private void startPickCommentAvatar() {
        // Started from the dialog fragment, so the result goes to the dialog and not to this
        // activity's avatar branch for REQUEST_PICK_AVATAR.
        if(mAddCommentDialog != null)
            mAddCommentDialog.startActivityForResult(CropImage.getPickImageChooserIntent(this) , REQUEST_PICK_AVATAR);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Every branch retries its pick only if the first result is granted. An empty grantResults
        // array, which comes back when the request is interrupted, is handled like a denial and
        // shows the error dialog.
        switch(requestCode) {

            case PERMISSION_REQUEST_STORAGE_AVATAR:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startPickAvatar();
                else {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.storage_permission_details)
                            .create();

                    dialog.show();
                }

                break;

            case PERMISSION_REQUEST_STORAGE_IMAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startPickImage();
                else {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.storage_permission_details)
                            .create();

                    dialog.show();
                }
                break;

            case PERMISSION_REQUEST_STORAGE_COMMENT_AVATAR:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startPickCommentAvatar();
                else {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.storage_permission_details)
                            .create();

                    dialog.show();
                }
                break;
        }
    }

    private void startPickAvatar() {
        // The request code is the only thing that tells onActivityResult whether the picked image
        // is for the avatar or the post photo.
        startActivityForResult(CropImage.getPickImageChooserIntent(this) , REQUEST_PICK_AVATAR);
    }

    private void startPickImage() {
        startActivityForResult(CropImage.getPickImageChooserIntent(this) , REQUEST_PICK_IMAGE);
    }

    /**
     * Updates the list and adapter for the comments page, then inflates a preview row for the post
     * screen. This relies on commentsLayout already being set by FacebookScreenFragment.
     */
    public static void addComment(FacebookComment comment) {

        comments.add(comment);
        creationCommentsAdapter.notifyDataSetChanged();

        LayoutInflater inflater = LayoutInflater.from(commentsLayout.getContext());
        // Inflating with the parent but without attaching applies the LinearLayout's layout
        // params, while the row is added explicitly at the end, after all of its fields are
        // filled.
        View commentView = inflater.inflate(R.layout.fb_comment_item , commentsLayout , false);

        TextView commentName = (TextView) commentView.findViewById(R.id.commentName);
        commentName.setText(comment.getContact().getName());

        TextView commentTxt = (TextView) commentView.findViewById(R.id.comment);
        commentTxt.setText(comment.getComment());

        ImageView commentAvatar = (ImageView) commentView.findViewById(R.id.commentAvatar);
        // The contact's photo location is parsed as a URI string and loaded directly by the
        // ImageView.
        Uri avatarUri = Uri.parse(comment.getContact().getPhotoLocation());
        commentAvatar.setImageURI(avatarUri);

        TextView commentDate = (TextView) commentView.findViewById(R.id.commentDate);
        // Adds the same bold middle-dot separator that the date listener uses for the post date.
        commentDate.setText(Html.fromHtml(comment.getDate() + "<b> \u00b7 </b>"));

        int numberOfLikes = comment.getLikes();

        // Zero likes hides the icon, the count and the separating dot. Any other count sets all
        // three visible explicitly, so the row does not depend on the layout's default visibility.
        if(numberOfLikes == 0) {
            commentView.findViewById(R.id.likeIcon).setVisibility(View.GONE);
            commentView.findViewById(R.id.likesNumber).setVisibility(View.GONE);
            commentView.findViewById(R.id.dot).setVisibility(View.GONE);
        } else {
            TextView commentLikes = (TextView) commentView.findViewById(R.id.likesNumber);
            commentView.findViewById(R.id.likeIcon).setVisibility(View.VISIBLE);
            commentLikes.setVisibility(View.VISIBLE);
            commentLikes.setText(String.valueOf(numberOfLikes));
            commentView.findViewById(R.id.dot).setVisibility(View.VISIBLE);
        }

        commentsLayout.addView(commentView);
    }

    /**
     * Removal relies on FacebookComment equality and moves the edited comment to the end of the
     * list; its preview view is replaced by a new one at the end, as addComment builds it.
     */
    public static void editComment(FacebookComment comment) {

        // The index is looked up before the removal because it can no longer be found afterwards.
        // Rows and list entries share their order only while changes go through addComment and
        // editComment.
        commentsLayout.removeViewAt(comments.indexOf(comment));
        comments.remove(comment);
        addComment(comment);
    }

    class FacebookPagerAdapter extends FragmentStatePagerAdapter {
        public FacebookPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to name/date (0), post (1), comments (2) and preview (3); any other
            // position returns null, so getCount must match these cases.
            switch (position) {

                case 0:
                    if(facebookNameDateFragment == null)
                        facebookNameDateFragment = new FacebookNameDateFragment();
                    return facebookNameDateFragment;

                case 1:
                    if(facebookPostFragment == null)
                        facebookPostFragment = new FacebookPostFragment();
                    return facebookPostFragment;

                case 2:
                    if(facebookCommentsFragment == null)
                        facebookCommentsFragment = new FacebookCommentsFragment();
                    return facebookCommentsFragment;

                case 3:
                    if(facebookScreenFragment == null)
                        facebookScreenFragment = new FacebookScreenFragment();
                    return facebookScreenFragment;

            }

            return null;
        }

        /**
         * Esistono quattro schermate
         */
        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Builds an HTML title of the form bold name, the status or photo phrase, optional tagged
     * people and location, and a final period. For example, name "Anna", tags "Bob,Carl,Dan" and
     * place "Rome" give "<b>Anna</b> …status — with <b>Bob</b> and <b>2 other people</b> at
     * <b>Rome</b>." The tags are not trimmed, so a space after a comma stays in the name.
     */
    private static void updatePost(Context context) {

        try {
            StringBuilder builder = new StringBuilder();

            if (mInputPostType.getCheckedRadioButtonId() == R.id.postTypeStatus) {
                builder.append("<b>");
                builder.append(mInputName.getEditText().getText().toString());
                builder.append("</b> ");
                builder.append(context.getString(R.string.fb_updated_his_status));
            } else {
                builder.append("<b>");
                builder.append(mInputName.getEditText().getText().toString());
                builder.append("</b> ");
                builder.append(context.getString(R.string.fb_uploaded_a_new_photo));
            }

            // If the post page's views do not exist yet, or both fields are empty, the phrase just
            // ends with a period and no dash.
            if (mInputTaggedPeople == null || mInputLocation == null || (mInputTaggedPeople.getEditText().getText().toString().equals("") && mInputLocation.getEditText().getText().toString().equals("")))
                builder.append('.');
            else {
                builder.append(" — ");
                String taggedPeople = mInputTaggedPeople.getEditText().getText().toString();
                if (!taggedPeople.equals("")) {
                    builder.append(context.getString(R.string.with));
                    builder.append(' ');
                    // StringTokenizer skips empty pieces, so input made only of commas produces no
                    // names after the "with" word.
                    StringTokenizer stringTokenizer = new StringTokenizer(taggedPeople, ",");
                    if (stringTokenizer.hasMoreTokens()) {
                        builder.append("<b>");
                        builder.append(stringTokenizer.nextToken());
                        builder.append("</b>");
                    }
                    // Exactly two names are joined with "and". With three or more, the count
                    // passed is the remaining tokens plus one: for "A,B,C,D", two tokens remain
                    // after B is read, giving 3, which covers B, C and D.
                    if (stringTokenizer.hasMoreTokens()) {
                        String secondTaggedPerson = stringTokenizer.nextToken();
                        if (!stringTokenizer.hasMoreTokens()) {
                            builder.append(" ");
                            builder.append(context.getString(R.string.and));
                            builder.append(" ");
                            builder.append("<b>");
                            builder.append(secondTaggedPerson);
                            builder.append("</b>");
                        } else {
                            builder.append(" ");
                            builder.append(context.getString(R.string.and));
                            builder.append(" ");
                            builder.append("<b>");
                            builder.append(context.getString(R.string.fb_n_other_people, stringTokenizer.countTokens() + 1));
                            builder.append("</b>");
                        }
                    }
                }
                String location = mInputLocation.getEditText().getText().toString();
                if (!location.equals("")) {
                    builder.append(" ");
                    builder.append(context.getString(R.string.fb_at_place));
                    builder.append(" ");
                    builder.append("<b>");
                    builder.append(location);
                    builder.append("</b>");
                }
                // The period is added once, after the optional tag and location parts.
                builder.append('.');

            }

            if (mNameView != null)
                mNameView.setText(Html.fromHtml(builder.toString()));

        } catch (NullPointerException e) {
            // A view that is not created yet, such as mInputName or mInputPostType, ends the
            // update here without changing the title.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK) {

            // The current file is kept so that a cancelled crop can restore it. A new temp file
            // becomes the crop output, so the image already shown is not overwritten before the
            // crop succeeds.
            oldAvatar = tmpAvatar;

            try {
                tmpAvatar = File.createTempFile("avatar", "png");

                // Set before the crop starts because the crop result carries only
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, not which image it belongs to.
                mLastAvatar = true;

                Uri resultUri = result.getData();
                // Crops to a fixed 1:1 ratio with a requested size of 200×200 and writes the
                // output to the new tmpAvatar file.
                CropImage.activity(resultUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setOutputUri(Uri.fromFile(tmpAvatar))
                        .setRequestedSize(200, 200)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .start(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {

            oldPhoto = tmpPhoto;

            try {
                tmpPhoto = File.createTempFile("image", "png");

                mLastAvatar = false;
                Uri resultUri = result.getData();

                // Same flow as the avatar, but targets the post photo at a requested size of
                // 300×300.
                CropImage.activity(resultUri)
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
            // The crop outcome goes to whichever image mLastAvatar names. On success the output
            // file is decoded once for the input page and once for the preview.
            if(mLastAvatar) {
                if (resultCode == RESULT_OK) {
                    mInputAvatar.setImageBitmap(BitmapFactory.decodeFile(tmpAvatar.getAbsolutePath()));
                    mAvatarView.setImageBitmap(BitmapFactory.decodeFile(tmpAvatar.getAbsolutePath()));
                    customAvatar = true;
                } else {
                    // The rollback happens only after an earlier crop for this image succeeded.
                    // Otherwise tmpAvatar keeps the new, unused file.
                    if (customAvatar) {
                        tmpAvatar = oldAvatar;
                    }
                }
            } else {
                if (resultCode == RESULT_OK) {
                    mInputPhoto.setImageBitmap(BitmapFactory.decodeFile(tmpPhoto.getAbsolutePath()));
                    mPhotoView.setImageBitmap(BitmapFactory.decodeFile(tmpPhoto.getAbsolutePath()));
                    customImage = true;
                } else {
                    if (customImage) {
                        tmpPhoto = oldPhoto;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The file paths are saved as images to show only for images the user actually cropped;
        // the flags decide what onRestoreInstanceState reloads.
        outState.putBoolean("customAvatar" , customAvatar);
        outState.putBoolean("customImage" , customImage);

        if(customAvatar)
            outState.putSerializable("avatar" , tmpAvatar);

        if(customImage)
            outState.putSerializable("image" , tmpPhoto);

        // A crop may still be open: its output, the file it replaces and which image it is for go
        // along, so its result lands on the right image once the activity is created again.
        outState.putBoolean("lastAvatar" , mLastAvatar);
        outState.putSerializable("tmpAvatar" , tmpAvatar);
        outState.putSerializable("tmpPhoto" , tmpPhoto);
        outState.putSerializable("oldAvatar" , oldAvatar);
        outState.putSerializable("oldPhoto" , oldPhoto);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // When customAvatar is true, "avatar" and "tmpAvatar" were saved from the same field, so
        // the later unconditional read of "tmpAvatar" gives back the same file.
        customAvatar = savedInstanceState.getBoolean("customAvatar" , false);
        customImage = savedInstanceState.getBoolean("customImage" , false);

        if(customAvatar) {
            tmpAvatar = (File)savedInstanceState.getSerializable("avatar");
            mInputAvatar.setImageURI(Uri.fromFile(tmpAvatar));
            mAvatarView.setImageURI(Uri.fromFile(tmpAvatar));
        }

        if(customImage) {
            tmpPhoto = (File)savedInstanceState.getSerializable("image");
            mInputPhoto.setImageURI(Uri.fromFile(tmpPhoto));
            mPhotoView.setImageURI(Uri.fromFile(tmpPhoto));
        }

        // Restores the crop bookkeeping even without a custom image, so a crop result that arrives
        // after recreation still finds its target and its rollback file.
        mLastAvatar = savedInstanceState.getBoolean("lastAvatar");
        tmpAvatar = (File)savedInstanceState.getSerializable("tmpAvatar");
        tmpPhoto = (File)savedInstanceState.getSerializable("tmpPhoto");
        oldAvatar = (File)savedInstanceState.getSerializable("oldAvatar");
        oldPhoto = (File)savedInstanceState.getSerializable("oldPhoto");
    }

    /*=================================================Facebook__Fragment__Classes=====================================================*/
    public static class FacebookNameDateFragment extends BaseFragment {

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedState) {

            View layout = inflater.inflate(R.layout.fb_fragment_creation_name_date, container, false);

            // These static fields are reassigned each time this view is built, so updatePost and
            // the listeners always read the newest views.
            mInputName = (TextInputLayout) layout.findViewById(R.id.name);
            mInputDate = (TextInputLayout) layout.findViewById(R.id.date);
            mInputAvatar = (ImageView) layout.findViewById(R.id.avatar);

            Button selectAvatar = (Button) layout.findViewById(R.id.select_avatar);
            mInputPostType = (RadioGroup) layout.findViewById(R.id.postType);

            // The name is part of the HTML title, so any edit rebuilds the whole title.
            mInputName.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePost(getActivity());
                }
            });

            mInputDate.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mDateView != null) {
                        // Mirrors the date into the preview with a bold middle dot after it; the
                        // preview may not exist yet, hence the null check.
                        mDateView.setText(Html.fromHtml(s.toString() + " <b>·</b>"));
                    }
                }
            });

            selectAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult and is forwarded to the activity from there.
                    startActivityForResult(Images.getPickImageIntent(getActivity()), REQUEST_PICK_AVATAR);
                }
            });

            mInputPostType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // A status post hides both the photo input and the preview photo, and any
                    // other choice shows them again. Both paths rebuild the title because its
                    // wording depends on the post type.
                    if (checkedId == R.id.postTypeStatus) {
                        if (mInputPhotoLayout != null)
                            mInputPhotoLayout.setVisibility(View.GONE);
                        if (mPhotoView != null)
                            mPhotoView.setVisibility(View.GONE);

                        updatePost(getActivity());
                    } else {
                        if (mInputPhotoLayout != null)
                            mInputPhotoLayout.setVisibility(View.VISIBLE);
                        if(mPhotoView != null)
                            mPhotoView.setVisibility(View.VISIBLE);

                        updatePost(getActivity());
                    }
                }
            });

            return layout;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // For a request started by this fragment, the activity first gets a request code with
            // the fragment index in its high bits, which matches none of its branches. Its super
            // call then routes the result here, and forwarding brings the plain code back to the
            // activity's branches.
            super.onActivityResult(requestCode, resultCode, data);
            ((FBActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    public static class FacebookPostFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedState) {

            View layout = inflater.inflate(R.layout.fb_fragment_creation_post, container, false);

            mInputPostText = (TextInputLayout) layout.findViewById(R.id.post);
            mInputTaggedPeople = (TextInputLayout) layout.findViewById(R.id.taggedPeople);
            mInputLocation = (TextInputLayout) layout.findViewById(R.id.location);
            mInputLikes = (TextInputLayout) layout.findViewById(R.id.likes);
            mInputPhotoLayout = (LinearLayout) layout.findViewById(R.id.select_photo_layout);
            mInputPhoto = (ImageView) layout.findViewById(R.id.photo);

            Button selectPhoto = (Button) layout.findViewById(R.id.select_photo);

            // This runs before the likes listener at 645 is added, so it does not touch the
            // preview. FacebookScreenFragment sets the text again once mLikesView exists.
            mInputLikes.getEditText().setText(R.string.fb_default_likes_text);

            mInputPostText.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each range returned by Intervallo.prossimoIntervallo is made bold. Scanning
                    // resumes one position past that range's end and stops when no range remains
                    // or the end of the text is reached.
                    Spannable spannable = new SpannableString(s.toString());
                    Intervallo tmp;
                    int ultimoControllato = 0;
                    while (ultimoControllato < spannable.length() && (tmp = Intervallo.prossimoIntervallo(ultimoControllato, spannable.toString())) != null) {
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), tmp.getInizio(), tmp.getFine(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ultimoControllato = tmp.getFine() + 1;
                    }
                    if (mPostTextView != null)
                        mPostTextView.setText(spannable);
                }
            });

            // Tagged people and location both feed the title, so each edit reruns updatePost.
            mInputTaggedPeople.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePost(getActivity());
                }
            });

            mInputLocation.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePost(getActivity());
                }
            });

            selectPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(Images.getPickImageIntent(getActivity()), REQUEST_PICK_IMAGE);
                }
            });

            mInputLikes.getEditText().addTextChangedListener(new TextListenerImpl() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Uses the same rule as the tagged people: "Ann" becomes "<b>Ann</b>",
                    // "Ann,Ben" becomes "<b>Ann</b> and <b>Ben</b>", and "Ann,Ben,Cy,Di" becomes
                    // "<b>Ann</b> and <b>…3 other people</b>". The result is inserted into the
                    // fb_like_this format, and empty input inserts an empty string.
                    String finalString = "";

                    if (!s.toString().equals("")) {
                        StringTokenizer stringTokenizer = new StringTokenizer(s.toString(), ",");
                        if (stringTokenizer.hasMoreTokens())
                            finalString = "<b>" + stringTokenizer.nextToken() + "</b>";

                        if (stringTokenizer.hasMoreTokens()) {
                            String secondName = stringTokenizer.nextToken();
                            if (!stringTokenizer.hasMoreTokens()) {
                                finalString += " " + getString(R.string.and) + " ";
                                finalString += "<b>" + secondName + "</b>";
                            } else {
                                finalString += " " + getString(R.string.and) + " ";
                                finalString += "<b>" + getString(R.string.fb_n_other_people, stringTokenizer.countTokens() + 1) + "</b>";
                            }
                        }
                    }

                    if (mLikesView != null)
                        mLikesView.setText(Html.fromHtml(getString(R.string.fb_like_this, finalString)));
                }
            });
            return layout;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent result) {
            // Forwards results for the photo pick started by this fragment so they reach the
            // activity's REQUEST_PICK_IMAGE branch.
            super.onActivityResult(requestCode, resultCode, result);
            ((FBActivity) getActivity()).onActivityResult(requestCode, resultCode, result);
        }
    }

    public static class FacebookCommentsFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedState) {

            View layout = inflater.inflate(R.layout.fb_fragment_creation_comments, container, false);

            View addComment = layout.findViewById(R.id.add_comment);

            addComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is created on each click and replaces the static reference, so
                    // startPickCommentAvatar always targets the one most recently shown.
                    mAddCommentDialog = new FBAddCommentDialog();
                    mAddCommentDialog.show(getActivity().getSupportFragmentManager(), ADD_COMMENT_DIALOG_TAG);
                }
            });

            ListView commenti = (ListView) layout.findViewById(R.id.comments);
            // Shares the activity's static adapter, so comments added through addComment show up
            // here after its notifyDataSetChanged.
            commenti.setAdapter(creationCommentsAdapter);

            return layout;
        }
    }

    public static class FacebookScreenFragment extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedState) {

            View layout = inflater.inflate(R.layout.fb_post_screen, container, false);

            mNameView = (TextView) layout.findViewById(R.id.post_title);
            mDateView = (TextView) layout.findViewById(R.id.date);
            mPostTextView = (TextView) layout.findViewById(R.id.post);
            mLikesView = (TextView) layout.findViewById(R.id.likes);
            commentsLayout = (LinearLayout) layout.findViewById(R.id.commentsLayout);
            mAvatarView = (ImageView) layout.findViewById(R.id.avatar);
            mPhotoView = (ImageView) layout.findViewById(R.id.photo);

            // mLikesView is assigned just above, so setting the text here fires the likes listener
            // and fills the preview's likes line. This relies on the post page's view already
            // existing.
            mInputLikes.getEditText().setText(R.string.fb_default_likes_text);

            // setClipToOutline exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPhotoView.setClipToOutline(false);
                layout.findViewById(R.id.relativeLayout).setClipToOutline(false);
                layout.findViewById(R.id.card_view).setClipToOutline(false);
            }

            // Elevation is given in dp and converted to pixels for the current screen density.
            ViewCompat.setElevation(mPhotoView, Util.dpToPx(6, getActivity()));

            // The listeners react only to later edits, so the date and post text entered before
            // this view existed are copied here. The post text is copied as plain text, without
            // the bold ranges that the post listener adds on the next edit.
            if (mInputDate != null)
                mDateView.setText(Html.fromHtml(mInputDate.getEditText().getText().toString() + " <b>·</b>"));

            if (mInputPostText != null)
                mPostTextView.setText(mInputPostText.getEditText().getText().toString());

            return layout;
        }
    }
}
