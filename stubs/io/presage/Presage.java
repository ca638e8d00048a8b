/*
 * Stand-in for the Presage (Ogury) ad SDK entry point. No ad network is reachable here, so
 * starting it does nothing.
 */
package io.presage;

import android.content.Context;

public final class Presage {

    private static Presage instance;

    private Presage() {
    }

    public static synchronized Presage getInstance() {
        if (instance == null) instance = new Presage();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void start() {
    }
}
