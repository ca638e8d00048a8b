/*
 * Shows a dialog offering to remove the watermark. On accept, unless ads are removed, it loads an
 * AdMob interstitial, shows it as soon as it loads, counts clicks that leave the app, and falls
 * back to the Ogury ad when loading fails. Declining only closes the dialog.
 */
package it.belrolio.simulator.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.presage.ads.PresageInterstitial;

import it.belrolio.simulator.R;
import it.belrolio.simulator.BelrolioSimulatorApp;

public class UI {


    public static void showRemoveWatermarkDialogAdmobFirst(final View watermark, final InterstitialAd mInterstitialAd, final PresageInterstitial ogAd, final Activity act) {

        new AlertDialog.Builder(act)
                .setTitle(R.string.remember)
                .setMessage(R.string.remove_watermark_info)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Users who have removed ads skip the ad entirely but still have the
                        // watermark hidden below.
                        if (!((BelrolioSimulatorApp) act.getApplication()).isRemovedAds()) {

                            //tento l'admob
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mInterstitialAd.loadAd(adRequest);

                            mInterstitialAd.setAdListener(new AdListener() {
                                // Called when a click on the ad takes the user out of the app,
                                // which is the event that the click statistic counts.
                                public void onAdLeftApplication() {

                                    super.onAdLeftApplication();

                                    Log.d("ADS", "adLeftApplication");

                                    //Statistics: we increment the adMob interstitial clic counter
                                    Static.Preferences.incrementAdMobInterstitialClic(act);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();

                                    Log.d("ADS", "adLoaded");

                                    // The ad is shown as soon as it loads, while the user is still
                                    // on this screen.
                                    mInterstitialAd.show();
                                }

                                @Override
                                public void onAdFailedToLoad(int i) {
                                    super.onAdFailedToLoad(i);

                                    Log.d("ADS", "adFailed" + i);

                                    //tento ogury
                                    ogAd.adToServe();
                                }
                            });
                        }

                        // The watermark is hidden on accept whether or not any ad loads or is
                        // shown.
                        watermark.setVisibility(View.GONE);

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .show();
    }
}
