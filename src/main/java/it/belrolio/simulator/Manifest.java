/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package it.belrolio.simulator;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.belrolio.simulator.permission.C2D_MESSAGE";
    }
}
