/*
 * A two-page fake-translation wizard: the first page holds input fields for source and destination
 * language and text, and the second page shows the same values in a mock translator screen. The
 * two fragment classes are static, so they share views through static fields. The screen fragment
 * stores its TextViews there when it is inflated, and listeners on the field fragment's edit texts
 * copy each change into them. The pager, title and navigation come from the wizard base activity.
 */
package it.belrolio.simulator;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.belrolio.simulator.util.TextListenerImpl;

public class TranslateActivity extends WizardActivity {

	/**
	 * Written only by the two fragments' onCreateView; each inflation replaces the previous
	 * references.
	 */
	private static TextInputLayout mSourceLanguageInput;
    private static TextInputLayout mDestLanguageInput;
    private static TextInputLayout mSourceTextInput;
    private static TextInputLayout mDestTextInput;

	private static TextView mSourceLanguageView;
    private static TextView mDestLanguageView;
    private static TextView mSourceLanguageView2;
    private static TextView mDestLanguageView2;
    private static TextView mSourceTextView;
    private static TextView mDestTextView;

	private GTranslateFieldsFragment fieldsFragment;
    private GTranslateScreenFragment screenFragment;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before the adapter is set, since it looks up mPager; the adapter
		// itself is assigned afterwards and is only read by the wizard's listeners once the user
		// scrolls or taps.
		initViews(R.string.fake_a_translation);
		mPagerAdapter = new GoogleTranslatePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
	}
	
	
	@Override
	public boolean testStoragePermission(int requestCode) {		
		return false;
	}
    
    public static class GTranslateScreenFragment extends BaseFragment {
    	
    	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.translate_fragment_screen, null);
			
            mSourceLanguageView = (TextView) v.findViewById(R.id.sourceLanguage);
            // The language names appear twice in the screen layout, and the field listeners keep
            // both copies equal.
            mSourceLanguageView2 = (TextView) v.findViewById(R.id.sourceLanguageCAP);
            mDestLanguageView = (TextView) v.findViewById(R.id.destLanguage);
            mDestLanguageView2 = (TextView) v.findViewById(R.id.destLanguageCAP);
            
            mSourceTextView = (TextView) v.findViewById(R.id.sourceText);
            mDestTextView = (TextView) v.findViewById(R.id.destText);
            
			return v;
		}
    	
    	@Override
    	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    		menu.add(R.string.app_name);
    	}
		
    	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without this flag onCreateOptionsMenu is never called, so the extra menu item titled
			// with the app name would not appear.
			setHasOptionsMenu(true);
		}
    }

    public static class GTranslateFieldsFragment extends BaseFragment {
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		View v = inflater.inflate(R.layout.translate_fragment_field, null);

    		// The field layout reuses the screen layout's id names but holds TextInputLayouts, and
    		// each listener goes on the inner EditText.
    		mSourceLanguageInput = (TextInputLayout) v.findViewById(R.id.sourceLanguage);
    		mDestLanguageInput = (TextInputLayout) v.findViewById(R.id.destLanguage);
    		mSourceTextInput = (TextInputLayout) v.findViewById(R.id.sourceText);
    		mDestTextInput = (TextInputLayout) v.findViewById(R.id.destText);
    		
    		// Each listener copies the whole current text on every change, so the screen views
    		// always match the fields. Until the screen page is inflated its views are null and are
    		// skipped; with two pages the ViewPager keeps both pages created.
    		mSourceLanguageInput.getEditText().addTextChangedListener(new TextListenerImpl() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					// Only one view of the pair is checked because the screen fragment's
					// onCreateView assigns both together.
					if (mSourceLanguageView == null) return;
					mSourceLanguageView.setText(s.toString());
					mSourceLanguageView2.setText(s.toString());
				}
	    	});

    		mDestLanguageInput.getEditText().addTextChangedListener(new TextListenerImpl() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					if (mDestLanguageView == null) return;
					mDestLanguageView.setText(s.toString());
					mDestLanguageView2.setText(s.toString());
				}
	    	});

    		mSourceTextInput.getEditText().addTextChangedListener(new TextListenerImpl() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					if (mSourceTextView != null) mSourceTextView.setText(s.toString());
				}
	    	});

    		mDestTextInput.getEditText().addTextChangedListener(new TextListenerImpl() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (mDestTextView != null) mDestTextView.setText(s.toString());
				}
	    	});
    		
    		return v;
    	}
    }

     /**
      * Non-static so it can store the created fragments in the activity's fields and hand back the
      * same instance on later requests for a position.
      */
     class GoogleTranslatePagerAdapter extends FragmentStatePagerAdapter {
    	
    	public GoogleTranslatePagerAdapter(FragmentManager fm) {
			super(fm);
		}
    	
    	@Override
    	public Fragment getItem(int position) {
    		switch (position) {
			case 0:
				if (fieldsFragment == null) fieldsFragment = new GTranslateFieldsFragment();
				return fieldsFragment;
			case 1:
				if (screenFragment == null) screenFragment = new GTranslateScreenFragment();
				return screenFragment;
			default:
				// The pager never reaches this while getCount stays at 2, since it only asks for
				// positions 0 and 1.
				return null;
			}
    	}
    	
    	@Override
    	public int getCount() {
    		return 2;
    	}
    }
}
