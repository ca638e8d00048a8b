/*
 * Drives a TextEditorDialog through its two buttons. The positive button should pass the edited
 * text to the listener and close the dialog, and the negative button should close it without
 * passing anything. The helper shows a fresh dialog on a new activity each time, and received
 * collects whatever the listener gets.
 */
package it.belrolio.simulator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.belrolio.simulator.R;
import it.belrolio.simulator.TutorialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextEditorDialogTest {

    /**
     * The listener appends to this, so an empty value means it got no text.
     */
    private final StringBuilder received = new StringBuilder();

    @Test
    public void saveHandsTheEditedTextOnAndCancelDoesNot() {
        AlertDialog save = show("old text");
        assertEquals("old text", editText(save).getText().toString());
        editText(save).setText("new text");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted before the assertions check it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new text", received.toString());
        assertFalse(save.isShowing());

        // Cleared so the cancel round passes only if that round appends nothing.
        received.setLength(0);
        AlertDialog cancel = show("kept");
        editText(cancel).setText("changed");
        cancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", received.toString());
        assertFalse(cancel.isShowing());
    }

    private AlertDialog show(String text) {
        FragmentActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        // Any existing string resource serves as the first argument here.
        TextEditorDialog dialog = TextEditorDialog.newInstance(R.string.app_name, text);
        dialog.setListener(new TextEditorDialog.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable sequence) {
                received.append(sequence);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), null);
        // The show transaction runs on the main looper. Idling it lets the dialog be created
        // before getDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private static EditText editText(AlertDialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null when there is
     * none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
