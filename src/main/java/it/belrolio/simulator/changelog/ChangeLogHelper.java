package it.belrolio.simulator.changelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public class ChangeLogHelper {
    private static final String LAST_CHANGELOG_VERSION_KEY = "lastChangelog";

    /**
     * Marks a specific dialog version as the last seen.
     *
     * @param context context to get the shared preferences from.
     */
    static void storeLastChangelogVersion(@NonNull Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // The stored value is always 13, whatever version checkAndShowChangelog was given.
        // Accepting suppresses the dialog only for checks against 13 or lower.
        int changeLogVersion = 13;
        editor.putInt(LAST_CHANGELOG_VERSION_KEY, changeLogVersion);
        editor.apply();
    }

    /**
     * Checks whether the changelog dialog was shown already and shows it in case it wasn't.
     *
     * @param activity the Activity to be used for showing the dialog.
     * @param changeLogVersion the change log version to be checked.
     */
    public static void checkAndShowChangelog(@NonNull AppCompatActivity activity,
                                             int changeLogVersion) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // -1 means nothing has been stored yet, so any version of 0 or above shows the dialog on
        // first run.
        int lastChangeLogVersion = preferences.getInt(LAST_CHANGELOG_VERSION_KEY, -1);

        if (lastChangeLogVersion < changeLogVersion) {
            ChangeLogDialog dialogFragment = new ChangeLogDialog();
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }
}
