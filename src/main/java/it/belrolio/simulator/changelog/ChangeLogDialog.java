/*
 * Builds a one-button alert dialog that announces an update. Pressing accept records the changelog
 * version through ChangeLogHelper, which stops its later version check from showing the dialog
 * again, and then closes the dialog.
 */
package it.belrolio.simulator.changelog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import it.belrolio.simulator.R;

/**
 * A simple dialog fragment to display feature updates to the user.
 */
public class ChangeLogDialog extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The title and message come from string resources, and there is no negative button. Only
        // the accept listener stores the version, so closing the dialog any other way leaves it
        // unrecorded.
        builder.setTitle(R.string.important_updates)
                .setMessage(R.string.legal_screen_removal_description)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // store the version of the last change
                        ChangeLogHelper.storeLastChangelogVersion(getContext());
                        dialog.cancel();
                    }
                });

        return builder.create();
    }
}
