/*
 * Stand-in for the AppCoins billing SDK's wallet helper. No billing service is reachable here;
 * it only keeps the context it is given, and nothing marks a purchase.
 */
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public final class WalletUtils {

    private static Context context;

    private WalletUtils() {
    }

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }
}
