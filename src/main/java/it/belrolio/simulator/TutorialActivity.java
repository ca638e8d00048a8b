package it.belrolio.simulator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.belrolio.simulator.ui.CircleTutorialPageIndicator;
import it.belrolio.simulator.ui.ZoomOutPageTransformer;
import it.belrolio.simulator.util.Util;

/**
 * Activity showing the tutorial pages
 */
public class TutorialActivity extends BaseActivity {

	/**
	 * Static so the static page fragment can read it; it is set in onCreate before any page is
	 * built.
	 */
	private static Typeface graziano;
	
    /**
     * The number of pages to show in the tutorial.
     */
    private static final int NUM_PAGES = 4;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next tutorial pages.
     */
    private ViewPager mPager;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		graziano = Typeface.createFromAsset(getAssets(), "fonts/Graziano.ttf");
		
		// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // true draws the pages in reverse order while the zoom-out transform runs.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        
        CircleTutorialPageIndicator indicator = (CircleTutorialPageIndicator) findViewById(R.id.pageIndicator);
        indicator.setViewPager(mPager);
	}
    
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first page, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous page.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents 4 TutorialSlidePageFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment per call; the page number travels in the arguments, so a page that
            // FragmentStatePagerAdapter destroys and restores keeps its content.
            return TutorialSlidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }
    
    /**
     * A fragment representing a single page of the tutorial.
     */
    public static class TutorialSlidePageFragment extends Fragment {

        /**
         * Factory method for this fragment class. Constructs a new fragment for the given page number.
         */
        public static TutorialSlidePageFragment newInstance(int pageNumber) {
            TutorialSlidePageFragment fragment = new TutorialSlidePageFragment();
            Bundle args = new Bundle();
            // The key must match the "page" key read in onCreateView.
            args.putInt("page", pageNumber);
            fragment.setArguments(args);
            return fragment;
        }
        
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater,
        		ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // A missing key falls back to the first page.
            int page = args.getInt("page", 0);
            ViewGroup rootView;

            // Inflate the layout resource that'll be returned
            if (page != NUM_PAGES - 1)
				rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_general, container, false);
            else
            	rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_enjoy, container, false);
            
            // Both layouts must contain R.id.content. Pages 0 to 2 also need R.id.screen, and the
            // last page needs startNow and logo.
            TextView textView = (TextView) rootView.findViewById(R.id.content);
            textView.setTypeface(graziano);
            
            switch (page) {
				case 0:
					textView.setTypeface(graziano);
					textView.setText(R.string.follow_instructions);
					
					ImageView imageView = (ImageView) rootView.findViewById(R.id.screen);
					imageView.setImageResource(R.drawable.screen_fake_a_book);
					break;
				case 1:
					textView.setTypeface(graziano);
					textView.setText(R.string.simple_to_use);
					
					ImageView imageView2 = (ImageView) rootView.findViewById(R.id.screen);
					imageView2.setImageResource(R.drawable.screen_fake_a_book);
					break;
				case 2:
					textView.setTypeface(graziano);
					textView.setText(R.string.take_screenshot_enjoy);
					
					ImageView imageView3 = (ImageView) rootView.findViewById(R.id.screen);
					imageView3.setImageResource(R.drawable.screen_fb_photo);
					break;
				// A compile-time constant, so it can be a case label. With NUM_PAGES below 4 it
				// would duplicate an earlier case and fail to compile.
				case NUM_PAGES - 1:
					rootView.findViewById(R.id.startNow).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// first_run is stored as false before the activity finishes.
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("first_run", false).apply();
							getActivity().finish();
						}
					});
					
					TextView logo = (TextView) rootView.findViewById(R.id.logo);
					logo.setTypeface(graziano);
					// Elevation of 6 dp, converted to pixels.
					ViewCompat.setElevation(logo, Util.dpToPx(6, getActivity()));
					break;
				default:
					break;
			}

            return rootView;
        }
    }

}
