/*
 * Holds app-wide constants and usage counters kept in the private "statistics" SharedPreferences
 * file. Each increment reads the current int, which defaults to 0, adds one and commits it. Keys
 * are the two ad-counter names plus contact names.
 */
package it.belrolio.simulator.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Static {

    /**
     * Product id that marks the ad-removal purchase.
     */
    public static final String REMOVE_ADS_SKU = "remove_ads";

    private Static() {
    }

    public static class Preferences {

        public static final String OGURY_AD_SHOW = "oguryAdShow";
        public static final String ADMOB_INTERSTITIAL_CLIC = "adMobInterstitialClic";

        public static void incrementAdMobInterstitialClic(Context context) {

            SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            int actual = prefs.getInt(ADMOB_INTERSTITIAL_CLIC, 0);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(ADMOB_INTERSTITIAL_CLIC, (actual + 1));
            // commit writes to disk synchronously before it returns. The read and the write are
            // separate steps, so two increments run at the same time can count as one.
            editor.commit();
        }

        /**
         * Counts every time an ad is showed.
         */
        public static void incrementOguryAdShow(Context context) {

            SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            int actual = prefs.getInt(OGURY_AD_SHOW, 0);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(OGURY_AD_SHOW, (actual + 1));
            editor.commit();
        }

        private Preferences() {
        }

        public static int getConversationCountclic(Context context, String contactName) {

            SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            // The contact name is used directly as the key in the same file as the ad counters. A
            // name never counted reads as 0.
            return prefs.getInt(contactName, 0);
        }

        /**
         * Adds one to the stored count.
         */
        public static void incrementConversationCountclic(Context context, String contactName) {

            SharedPreferences prefs = context.getSharedPreferences("statistics", Context.MODE_PRIVATE);
            int count = prefs.getInt(contactName, 0);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(contactName, (count + 1));
            editor.commit();
        }
    }
}
