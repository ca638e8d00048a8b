/*
 * Stand-in for the Presage (Ogury) interstitial. No ad network is reachable here, so asking for an
 * ad always reports that none is available.
 */
package io.presage.ads;

import android.content.Context;

public final class PresageInterstitial {

    private PresageInterstitialCallback callback;

    public PresageInterstitial(Context context, String adUnitId) {
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void adToServe() {
        if (callback != null)
            callback.onAdNotAvailable();
    }

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int code);
    }
}
