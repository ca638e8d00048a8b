/*
 * Shows the app's information screen from a preferences resource and treats clicks on its five
 * entries as letters of a hidden sequence. Each click writes one letter into vanessa at currPos,
 * and checkVanessa compares the letters typed so far with vanessaChecked, resetting on the first
 * mismatch. Seven matching letters open a dialog, and a click on credits opens the licenses dialog
 * only when it breaks the sequence.
 */
package it.belrolio.simulator;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class InformationFragment extends PreferenceFragment {
    /**
     * The number of letters typed so far, which is also the next write index into vanessa.
     * checkVanessa sets it to 0 on a mismatch or a full match, so it is below 7 between clicks.
     */
    private int currPos = 0;
    private char[] vanessaChecked = new char[] {'v','a','n','e','s','s','a'};
    private char[] vanessa = new char[7];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.informations);
        Preference pInfo = findPreference("app_version");
        Preference pDev = findPreference("developer");
        Preference pTrans = findPreference("translation");
        Preference pTrad = findPreference("trademarks_info");
        Preference pCredits = findPreference("credits");
        // One listener serves all five entries and tells them apart by key.
        Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                switch (preference.getKey()) {
                    case "developer":
                        // Each entry types one letter: developer a, translation n, app_version v,
                        // trademarks_info e, credits s. The full sequence is app_version,
                        // developer, translation, trademarks_info, credits, credits, developer.
                        vanessa[currPos++] = 'a';
                        checkVanessa();
                        break;
                    case "translation":
                        vanessa[currPos++] = 'n';
                        checkVanessa();
                        break;
                    case "app_version":
                        vanessa[currPos++] = 'v';
                        checkVanessa();
                        break;
                    case "trademarks_info":
                        vanessa[currPos++] = 'e';
                        checkVanessa();
                        break;
                    case "credits":
                        vanessa[currPos++] = 's';
                        // A first click on credits writes s at index 0, which is not v, so the
                        // sequence resets and the licenses dialog opens. A credits click that
                        // continues the sequence shows nothing.
                        if (!checkVanessa()) {
                            new AlertDialog.Builder(getActivity())
                                    .setView(R.layout.licenses)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                        break;
                }
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs.
                return false;
            }
        };
        pInfo.setOnPreferenceClickListener(listener);
        pDev.setOnPreferenceClickListener(listener);
        pTrans.setOnPreferenceClickListener(listener);
        pTrad.setOnPreferenceClickListener(listener);
        pCredits.setOnPreferenceClickListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    // Returns false and resets the sequence when the clicks so far don't match the expected prefix
    private boolean checkVanessa() {

        // A mismatched click is dropped rather than taken as a new first letter: after v then v,
        // currPos is 0 and the next click must be v again.
        for(int i=0; i<currPos; i++) {
            if(vanessa[i] != vanessaChecked[i]) {
                currPos = 0;
                return false;
            }
        }

        // currPos reaching 7 means all letters matched. A matching prefix also returns true, so
        // only a mismatch returns false.
        if(currPos == vanessa.length) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Ciao Amore, ti amo :)")
                    .setPositiveButton("Anche io :)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), ":)", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Io no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(), "e ciao", Toast.LENGTH_SHORT).show();
                            // The negative button closes the hosting activity.
                            getActivity().finish();
                        }
                    })
                    .show();
            currPos = 0;
            return true;
        }
        return true;
    }
}
