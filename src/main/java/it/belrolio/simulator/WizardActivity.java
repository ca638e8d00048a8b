/*
 * A shared base for the wizard screens: a ViewPager of steps with next and back buttons, a
 * progress bar under the title, a watermark that fades in on the last step, and interstitial ads
 * offered when the watermark is tapped. onCreate sets the layout, registers for soft-keyboard
 * events, starts the Presage SDK and prepares one AdMob and one Presage interstitial. A subclass
 * must then call initViews and assign mPagerAdapter, which the click handlers, page listener and
 * keyboard handlers all read. During a swipe the page listener resizes the progress bar and,
 * between the last two steps, slides the title and bottom bar out of view.
 */
package it.belrolio.simulator;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import io.presage.Presage;
import io.presage.ads.PresageInterstitial;

import it.belrolio.simulator.ui.SoftKeyboardHandledRelativeLayout;
import it.belrolio.simulator.util.ImagePermissionsActivity;
import it.belrolio.simulator.util.Static;
import it.belrolio.simulator.util.UI;
import it.belrolio.simulator.util.Util;

/**
 * Base activity for the wizard screens
 */
public abstract class WizardActivity extends ImagePermissionsActivity implements SoftKeyboardHandledRelativeLayout.SoftKeyboardVisibilityChangeListener {

    /**
     * A {@link ViewPager} instance, which handles animation and allows swiping horizontally to
     * access previous and
     * next wizard steps.
     */
    protected ViewPager mPager;

    /**
     * The {@link PagerAdapter} to be used by the {@link #mPager} to present the multiple views
     * needed to fill the wizard
     */
    protected FragmentStatePagerAdapter mPagerAdapter;

    /**
     * The wizard navigation showing the view previous and next button
     */
    protected TextView mNextView;
    protected TextView mPreviousView;

    /**
     * Indicator showing the current spot in the wizard flow
     */
    private View mProgressIndicator;

    /**
     * The view holding the title of the current wizard page.
     */
    protected TextView mTitleView;
    /**
     * 150dp in pixels, set in initViews; the title is pushed up by this much when the keyboard
     * opens or as the last step slides in.
     */
    private int titleHeightPx;

    protected float initialPagerY;
    
    /**
     * The view holding navigation buttons
     */
    private View mBottomLayout;
	/**
	 * Kept in a protected field so subclasses can reach the listener that initViews registers.
	 */
	protected ViewPager.OnPageChangeListener mPageChangeListener;
	
	private PresageInterstitial adUnit;
	private InterstitialAd mInterstitialAd;
	protected TextView watermarkView;
	
    /** Intent request codes */
    public static final int REQUEST_PICK_AVATAR = 1;
    public static final int REQUEST_CROP_AVATAR = 4;
    
    /**
     * Request codes for picking and cropping an image
     */
    protected static final int REQUEST_PICK_IMAGE = 55;
    protected static final int REQUEST_CROP_IMAGE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_activity);
        ((SoftKeyboardHandledRelativeLayout) findViewById(R.id.wizardRoot)).setOnSoftKeyboardVisibilityChangeListener(this);

        Presage presageSdk = Presage.getInstance();
        presageSdk.setContext(getBaseContext());
        presageSdk.start();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_clic_watermark_ad_unit_id));

        adUnit = new PresageInterstitial(this, "YOUR_OGURY_APP_ID");
        // The callback only logs events, and it counts each displayed ad in preferences.
        adUnit.setPresageInterstitialCallback(presageInterstitialCallback);
    }

    /**
     * Initialize the views used by the wizard
     */
    protected void initViews(int titleRes) {

        mPager = (ViewPager) findViewById(R.id.pager);
        mNextView = (TextView) findViewById(R.id.next);
        mPreviousView = (TextView) findViewById(R.id.back);
        
        titleHeightPx = Util.dpToPx(150, this);

        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the last step; with 3 steps and current item 2 the tap has no
                // effect.
                if ( mPager.getCurrentItem() != mPagerAdapter.getCount() - 1 )
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
        
        mPreviousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first step this falls through to onBackPressed, which at item 0 hands
                // over to the system handling.
                if ( mPager.getCurrentItem() != 0 )
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                else
                	onBackPressed();
            }
        });
        
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the next arrow on
        // the right and index 0 the back arrow on the left; both are tinted with the theme's
        // primary color.
        mNextView.getCompoundDrawables()[2].setColorFilter(new PorterDuffColorFilter(getColorPrimary(), PorterDuff.Mode.SRC_ATOP));
        mPreviousView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(getColorPrimary(), PorterDuff.Mode.SRC_ATOP));

        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(titleRes);
        
        Typeface thin = Typeface.createFromAsset(getAssets(), "fonts/Kirvy-Thin.otf");
        mTitleView.setTypeface(thin);
        
        ViewCompat.setElevation(findViewById(R.id.title), Util.dpToPx(4, this));

        initialPagerY = mPager.getY() + 1;
        
        mPageChangeListener = new WizardPageChangeListener();
        mPager.addOnPageChangeListener(mPageChangeListener);

        mProgressIndicator = findViewById(R.id.indicator);
        mBottomLayout = findViewById(R.id.bottomLayout);
        ViewCompat.setElevation(mBottomLayout, Util.dpToPx(4, this));

        watermarkView = (TextView) findViewById(R.id.watermark);
        watermarkView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Graziano.ttf"));
        ViewCompat.setElevation(watermarkView, Util.dpToPx(6, this));
        // Starts fully transparent; onPageScrolled raises its alpha only while the last step
        // slides in.
        ViewCompat.setAlpha(watermarkView, 0f);
        
        watermarkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog receives both interstitials and the watermark view; the page listener
				// makes the watermark clickable only on the last step.
				UI.showRemoveWatermarkDialogAdmobFirst(watermarkView, mInterstitialAd, adUnit, WizardActivity.this);
			}
		});
    }
    
    @Override
    public void onBackPressed() {
        // mPager is null until initViews runs, in which case Back goes straight to the system
        // handling.
        if (mPager == null || mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    private void updateIndicatorView(int position) {
        // The width is the title's width split evenly per step: a 600px title with 3 steps gives
        // 200px at position 0 and 600px at position 2.
        mProgressIndicator.getLayoutParams().width = mTitleView.getWidth() * (position + 1) / mPagerAdapter.getCount();
    }
    
    private int getColorPrimary() {
    	int attrs[] = { R.attr.colorPrimary };
    	
    	TypedValue a = new TypedValue();
        
    	TypedArray ta = obtainStyledAttributes(a.data, attrs);
    	// Reads colorPrimary from the obtained attributes and returns 0 when it is not resolved;
    	// the TypedArray is recycled before returning.
    	int color = ta.getColor(0, 0);
    	ta.recycle();
    	
        return color;
    }

    class WizardPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) mProgressIndicator.getLayoutParams();
            // The title width is divided by the step count with integer division before the offset
            // scales it: a 600px title with 3 steps at position 0 and offset 0.5 gives 200 + 0.5 *
            // 200 = 300px.
            indicatorParams.width = mTitleView.getWidth() * (position + 1) / mPagerAdapter.getCount() + (int) (positionOffset * (mTitleView.getWidth() / mPagerAdapter.getCount()));
            mProgressIndicator.setLayoutParams(indicatorParams);

            // Runs only while moving between the last two steps; positionOffsetPixels of 0 means
            // the pager is at rest on position count - 2, so the margins and alpha are left alone
            // there.
            if ( position == mPagerAdapter.getCount() - 2 && positionOffsetPixels != 0) {
            	RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
                // At offset 0.5 the title moves up by half of titleHeightPx and the bottom bar
                // down by 25dp, while the watermark alpha is the cube of the offset, 0.125, so it
                // shows mostly near the end of the swipe.
                titleParams.topMargin = (int) (-positionOffset * titleHeightPx);
                mTitleView.setLayoutParams(titleParams);
                mTitleView.requestLayout();
                
            	RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
            	bottomParams.bottomMargin = (int) (-positionOffset * Util.dpToPx(50, WizardActivity.this));
            	mBottomLayout.setLayoutParams(bottomParams);
            	mBottomLayout.requestLayout();

            	ViewCompat.setAlpha(watermarkView, positionOffset * positionOffset * positionOffset);
            }
            
            // Evaluated on every scroll callback, so visibility and watermark clickability are
            // reapplied each frame: navigation is hidden and the watermark tappable only at rest
            // on the last step.
            if ( position == mPagerAdapter.getCount() - 1 ) {
            	mBottomLayout.setVisibility(View.GONE);
            	mTitleView.setVisibility(View.GONE);
            	watermarkView.setClickable(true);
            }
            else {
                mTitleView.setVisibility(View.VISIBLE);
            	mBottomLayout.setVisibility(View.VISIBLE);
            	watermarkView.setClickable(false);
            }

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    protected boolean firstKeyOpen = true;

    @Override
    public void onSoftKeyboardShow() {
        // On the last step the title stays where it is and firstKeyOpen is cleared.
        if ( mPager.getCurrentItem() == mPagerAdapter.getCount() - 1 ) {
            firstKeyOpen = false;
            return;
        }

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        // A negative top margin equal to titleHeightPx slides the title out of view above the
        // layout while the keyboard is open.
        titleParams.topMargin = -titleHeightPx;
        mTitleView.setLayoutParams(titleParams);
        mTitleView.requestLayout();
    }

    private void closeKeyboard() {
    }

    @Override
    public void onSoftKeyboardHide() {
        // On the last page the title is left in place, as when the keyboard opens.
        if ( mPager.getCurrentItem() == mPagerAdapter.getCount() - 1 )
            return;

        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        // Brings the title back once the keyboard is gone.
        titleParams.topMargin = 0;
        mTitleView.setLayoutParams(titleParams);
        mTitleView.requestLayout();
    }
	
    private PresageInterstitial.PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitial.PresageInterstitialCallback() {
        @Override
        public void onAdAvailable() {
            Log.i("PRESAGE", "ad available");
        }

        @Override
        public void onAdNotAvailable() {
            Log.i("PRESAGE", "no ad available");
        }

        @Override
        public void onAdLoaded() {
            Log.i("PRESAGE", "an ad in loaded, ready to be shown");
        }

        @Override
        public void onAdDisplayed() {
            Log.i("PRESAGE", "ad displayed");
            // Each displayed Presage interstitial is counted in preferences through the Static
            // helper.
            Static.Preferences.incrementOguryAdShow(WizardActivity.this);
        }

        @Override
        public void onAdClosed() {
            Log.i("PRESAGE", "ad closed");
        }

        @Override
        public void onAdError(int i) {
            Log.i("PRESAGE", String.format("error with code %d", i));
        }
    };
}
