/*
 * Builds a mock tweet preview across three ViewPager pages: one for name, username, tweet text and
 * avatar, one for date and retweet and favourite counts, and a preview page that shows the result.
 * The fragments share static view fields. The input pages attach text listeners that write
 * straight into the preview views when those exist, and the preview page copies some current input
 * values when its view is created. Avatar selection runs as a chain: button, storage permission
 * check, image chooser, crop into a temp file, then both image views decoded from that file. The
 * avatar flag and temp files are kept across instance state.
 */
package it.belrolio.simulator;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.belrolio.simulator.util.ImagePermissionsActivity;
import it.belrolio.simulator.util.Intervallo;
import it.belrolio.simulator.util.TextListenerImpl;

import java.io.File;
import java.io.IOException;

/**
 * Activity per la costruzione di un tweet
 */
public class BirdActivity extends WizardActivity
{
	/**
	 * Set once a crop succeeds; it decides whether a cancelled crop falls back to tmpOld and
	 * whether the avatar is saved and restored.
	 */
	private boolean customAvatar = false;

	/**
	 * File the crop writes to; it is replaced with a fresh temp file for every picked image.
	 */
	private File tmp;
	/**
	 * Previous value of tmp, kept so that a cancelled crop can go back to the last good avatar.
	 */
	private File tmpOld;

	private TwitterScreenFragment twitterScreenFragment;
	private TwitterNumbersFragment twitterNumbersFragment;
	private TwitterNameTweetFragment twitterNameTweetFragment;

	/**
	 * Static so that the separate fragment classes can reach one another's views. Each field is
	 * set when its fragment's view is created and stays null until then, which is why the
	 * listeners check for null.
	 */
	private static TextInputLayout mInputName;
	private static TextView mNameView;
	private static TextInputLayout mInputUsername;
	private static TextView mUsernameView;
	private static TextInputLayout mInputDate;
	private static TextView mDateView;
	private static TextInputLayout mInputTweet;
	private static TextView mTweetView;
	private static TextView mReplyToView;
	private static TextInputLayout mInputRetweetsNumber;
	private static TextView mRetweetNumberView;
	private static TextInputLayout mInputFavouritesNumber;
	private static TextView mFavouritesNumberView;
	private static Button mInputAvatarButton;
	private static ImageView mAvatarView;
	private static ImageView mInputAvatar;

	// Implementation of activity basics **************************

	/**
	 * Initialize stuffies
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mPagerAdapter = new TwitterPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);
		// Keeps all three pages alive, so each fragment's views, and the static fields pointing at
		// them, are kept rather than rebuilt when pages scroll away.
		mPager.setOffscreenPageLimit(mPagerAdapter.getCount());

		try
		{
			// If creation throws, the exception is printed and tmp stays unset.
			tmp = File.createTempFile("avatar", "png");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		initViews(R.string.bird_create_new_tweet);
	}

	/**
	 * This method tests if the storage permission was granted and if not
	 * it prompts user with Dialog or requests permission with request code
	 *
	 * @param requestCode Request code to pass to the permission request call
	 * @return True if the permission was already granted; false if not
	 */
	@Override
	public boolean testStoragePermission(int requestCode)
	{
		int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// When permission is not held the method returns false at once; the outcome of a system
		// request arrives later in onRequestPermissionsResult.
		if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				) {
				// Here you may show additional dialog
				showPermissionExplanationDialog(requestCode);
			}
			else {
				// Here you can just request the permission
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
			}

			return false;
		}
		else {
			// For the avatar request code the picker opens at once when permission is already held.
			if (requestCode == PERMISSION_REQUEST_STORAGE_AVATAR) {
				startPickAvatar();
			}
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only the avatar request is handled. An empty grantResults, which a cancelled request
		// gives, falls through to the denial dialog.
		if (requestCode == PERMISSION_REQUEST_STORAGE_AVATAR)
		{
			// Received permission result for avatar from Writing to External Storage permission
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Permission has been granted. Start the avatar activity
				startPickAvatar();
			}
			else {
				// Permission request was denied.
				new AlertDialog.Builder(this)
					.setTitle(R.string.error)
					.setMessage(R.string.storage_permission_details)
					.create()
					.show();
			}
		}
	}

	class TwitterPagerAdapter extends FragmentStatePagerAdapter
	{


		TwitterPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Page order: 0 is the name and tweet input, 1 the numbers input, 2 the preview.
			switch (position) {
				case 0:
					// Each page fragment is created once and cached in the activity's field, so
					// every call for a position returns the same instance.
					if (twitterNameTweetFragment == null) twitterNameTweetFragment = new TwitterNameTweetFragment();
					return twitterNameTweetFragment;
				case 1:
					if (twitterNumbersFragment == null) twitterNumbersFragment = new TwitterNumbersFragment();
					return twitterNumbersFragment;
				case 2:
					if (twitterScreenFragment == null) twitterScreenFragment = new TwitterScreenFragment();
					return twitterScreenFragment;
				default:
					return null;
			}
		}

		@Override
		public int getCount()
		{
			return 3;
		}

	}

	// Preloaded fragment classes **************************************

	/**
	 * TwitterScreenFragment classe per schermata twitter
	 */
	public static class TwitterScreenFragment extends BaseFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Binds the preview views to the static fields that the input listeners write into.
			View rootView = inflater.inflate(R.layout.bird_fragment_screen, container, false);

			mNameView = (TextView) rootView.findViewById(R.id.name);
			mUsernameView = (TextView) rootView.findViewById(R.id.username);
			mTweetView = (TextView) rootView.findViewById(R.id.tweet);
			mReplyToView = (TextView) rootView.findViewById(R.id.replyTo);
			mRetweetNumberView = (TextView) rootView.findViewById(R.id.retweetsNumber);
			mFavouritesNumberView = (TextView) rootView.findViewById(R.id.favouritesNumber);
			mDateView = (TextView) rootView.findViewById(R.id.date);
			mAvatarView = (ImageView) rootView.findViewById(R.id.avatar);

			Typeface tNameTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/twitter_bold.ttf");
			Typeface tTextTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/twitter_light.ttf");

			mNameView.setTypeface(tNameTypeface);
			mUsernameView.setTypeface(tTextTypeface);
			mTweetView.setTypeface(tTextTypeface);
			mReplyToView.setTypeface(tTextTypeface);
			mRetweetNumberView.setTypeface(tTextTypeface);
			mFavouritesNumberView.setTypeface(tTextTypeface);

			mReplyToView.setHint(getString(R.string.bird_reply_to_user, mNameView.getText().toString()));

			// Input pages built earlier may already hold text their listeners could not deliver
			// while these views were null, so the current values are copied here; only name, date
			// and the two counts are copied this way.
			if (mInputName != null)
			{
				mNameView.setText(mInputName.getEditText().getText().toString());
			}

			if (mInputDate != null)
			{
				mDateView.setText(mInputDate.getEditText().getText().toString());
			}

			if (mInputRetweetsNumber != null)
			{
				mRetweetNumberView.setText(mInputRetweetsNumber.getEditText().getText().toString());
			}

			if (mInputFavouritesNumber != null)
			{
				mFavouritesNumberView.setText(mInputFavouritesNumber.getEditText().getText().toString());
			}

			return rootView;
		}
	}

	/**
	 * TwitterNumbersFragment classe per numeri twitter
	 */
	public static class TwitterNumbersFragment extends BaseFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.bird_fragment_creation_retweet, container, false);

			mInputDate = (TextInputLayout) rootView.findViewById(R.id.date);
			mInputFavouritesNumber = (TextInputLayout) rootView.findViewById(R.id.favouritesNumber);
			mInputRetweetsNumber = (TextInputLayout) rootView.findViewById(R.id.retweetsNumber);

			// The default date is set before the listener is attached, so it reaches the preview
			// only through the copy the preview fragment makes when it is created.
			mInputDate.getEditText().setText(R.string.bird_default_date);

			mInputDate.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mDateView != null) mDateView.setText(s.toString());
				}
			});

			mInputRetweetsNumber.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mRetweetNumberView != null)
					{
						// Shows the typed count in bold black followed by the bird_retweets
						// string, parsed by Html.fromHtml; typing 12 shows a bold 12 and then the
						// label.
						String string = "<font color=\"black\"><b>" + s + "</b></font> " + getString(R.string.bird_retweets);
						mRetweetNumberView.setText(Html.fromHtml(string));
					}
				}
			});

			mInputFavouritesNumber.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mFavouritesNumberView != null)
					{
						// Same format as the retweet count, with the favourites label.
						String string = "<font color=\"black\"><b>" + s + "</b></font> " + getString(R.string.bird_favourites);
						mFavouritesNumberView.setText(Html.fromHtml(string));
					}
				}
			});

			return rootView;
		}
	}

	/**
	 * TwitterNameTweetFragment classe per twitter (nome e tweet)
	 */
	public static class TwitterNameTweetFragment extends BaseFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.bird_fragment_creation_name_tweet, container, false);

			mInputName = (TextInputLayout) rootView.findViewById(R.id.name);
			mInputUsername = (TextInputLayout) rootView.findViewById(R.id.username);
			mInputTweet = (TextInputLayout) rootView.findViewById(R.id.tweet);
			mInputAvatarButton = (Button) rootView.findViewById(R.id.select_avatar);
			mInputAvatar = (ImageView) rootView.findViewById(R.id.avatar);

			mInputName.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mNameView != null) mNameView.setText(s.toString());
				}
			});

			mInputUsername.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@SuppressLint("SetTextI18n")
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mUsernameView == null) return;
					// Adds an @ unless the user typed one: "mario" shows "@mario", "@mario" is
					// left as it is, and an empty field shows "@".
					if (s.length() > 0 && s.toString().charAt(0) == '@')
					{
						mUsernameView.setText(s.toString());
					}
					else
					{
						mUsernameView.setText("@" + s.toString());
					}
				}
			});

			mInputTweet.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Rebuilt from plain text on every change, so no span from an earlier version
					// of the text remains.
					Spannable text = new SpannableString(s.toString());
					for (int i = 0; i < text.length(); )
					{
						// Each range found from position i is coloured from getInizio to getFine,
						// end exclusive, and the scan resumes one past getFine; a null result ends
						// the loop.
						Intervallo intervallo = Intervallo.prossimoIntervallo(i, text.toString());
						if (intervallo == null) break;

						text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.birdColorPrimary)), intervallo.getInizio(), intervallo.getFine(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						i = intervallo.getFine() + 1;
					}

					if (mTweetView != null) mTweetView.setText(text);
				}
			});

			// A second listener on the name field keeps the reply-to hint matched to the name.
			mInputName.getEditText().addTextChangedListener(new TextListenerImpl()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					if (mReplyToView != null)
					{
						mReplyToView.setHint(getString(R.string.bird_reply_to_user, s.toString()));
					}
				}
			});

			// PERMISSION_REQUEST_STORAGE_AVATAR leads to startPickAvatar once storage permission is
			// held.
			mInputAvatarButton.setOnClickListener(new View.OnClickListener()
				{
					// Casts the host to ImagePermissionsActivity, so this click works only inside
					// an activity of that type.
					@Override
					public void onClick(View v)
					{
						((ImagePermissionsActivity)getActivity()).testStoragePermission(PERMISSION_REQUEST_STORAGE_AVATAR);
					}
				}
			);

			return rootView;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Results delivered to the fragment are passed on to the activity, which handles the
			// avatar chain.
			super.onActivityResult(requestCode, resultCode, data);
			((BirdActivity)getActivity()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Start the PickImageActivity to select an avatar
	 */
	private void startPickAvatar()
	{
		// Builds the cropper library's chooser intent for picking an image.
		Intent intent = CropImage.getPickImageChooserIntent(this);
		// REQUEST_PICK_AVATAR marks the picker result in onActivityResult.
		startActivityForResult(intent, REQUEST_PICK_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == REQUEST_PICK_AVATAR) && (resultCode == RESULT_OK))
		{
			// Remembers the current file before tmp moves to a new one, so that a cancelled crop
			// can restore it.
			tmpOld = tmp;

			try
			{
				tmp = File.createTempFile("avatar", "png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			Uri pickImageResultUri = data.getData();
			// Crops the picked image to a 1:1 square at a requested 200 by 200 and writes it into
			// the new tmp; the result comes back with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
			CropImage.activity(pickImageResultUri)
				.setGuidelines(CropImageView.Guidelines.ON)
				.setOutputUri(Uri.fromFile(tmp))
				.setRequestedSize(200, 200)
				.setFixAspectRatio(true)
				.setAspectRatio(1, 1)
				.start(this);
		}
		else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				// Both the input thumbnail and the preview avatar are decoded from the file the
				// crop has just written.
				mInputAvatar.setImageBitmap(BitmapFactory.decodeFile(tmp.getAbsolutePath()));
				mAvatarView.setImageBitmap(BitmapFactory.decodeFile(tmp.getAbsolutePath()));
				customAvatar = true;
			}
			else
			{
				// Without an earlier custom avatar, tmp keeps the fresh file because there is no
				// previous avatar to return to.
				if (customAvatar)
				{
					tmp = tmpOld;
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putBoolean("customAvatar", customAvatar);
		// The file is saved as the avatar to show only when a custom avatar was chosen, and restore
		// relies on the same flag.
		if (customAvatar) outState.putSerializable("avatar", tmp);
		// A crop may still be open: its output and the file it replaces go along, so its result is
		// read from the file it writes once the activity is created again.
		outState.putSerializable("tmp", tmp);
		outState.putSerializable("tmpOld", tmpOld);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// customAvatar defaults to false when the key is absent.
		customAvatar = savedInstanceState.getBoolean("customAvatar", false);
		if (customAvatar)
		{
			// The avatar views are filled from the saved avatar file; tmp and tmpOld are then
			// overwritten with their own saved values below.
			tmp = (File) savedInstanceState.getSerializable("avatar");
			mInputAvatar.setImageURI(Uri.fromFile(tmp));
			mAvatarView.setImageURI(Uri.fromFile(tmp));
		}
		tmp = (File) savedInstanceState.getSerializable("tmp");
		tmpOld = (File) savedInstanceState.getSerializable("tmpOld");

		// Recomputes the reply-to hint from the name view's current text; this needs the preview
		// fragment to have set the static views already.
		mReplyToView.setHint(getString(R.string.bird_reply_to_user, mNameView.getText().toString()));
	}
}
