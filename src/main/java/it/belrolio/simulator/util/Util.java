/*
 * Small helpers: a dp-to-pixel conversion based on screen density, and the paths of the app's
 * hidden folder on external storage and of its Facebook subfolder.
 */
package it.belrolio.simulator.util;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

public class Util {

    /**
     * It converts dp to pixels.
     */
    public static int dpToPx(int dp, Context context) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 16 dp at density 2.0 gives 32 px, and 3 dp at density 1.5 gives 4.5, which
        // Math.round turns into 5.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * @return the path of the app folder.
     */
    public static String getAppFolder() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".BelrolioSimulator";
    }

    public static String getFacebookFolder() {
        // This is the app folder from getAppFolder with "Facebook" appended, but built separately,
        // so changing one path does not change the other.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".BelrolioSimulator" + File.separator + "Facebook";
    }
}
