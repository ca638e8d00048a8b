package it.belrolio.simulator.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.widget.EditText;

import it.belrolio.simulator.R;

/**
 * Generic {@link android.support.v4.app.DialogFragment} that can be called to show a title and edit
 * a previously input text.
 */
public class TextEditorDialog extends DialogFragment {

    public static final String TITLE_ARGUMENT = "titleId";
    public static final String SOURCE_TEXT_ARGUMENT = "sourceText";

    /**
     * Not part of the arguments. After the fragment is recreated, e.g. on rotation, this is null
     * and Save does nothing until setListener is called again.
     */
    private OnTextChangedListener listener;
    private int titleId;
    private String sourceText;

    public interface OnTextChangedListener {
        /**
         * Call this method when the user presses 'save' and the new text should be used.
         *
         * @param sequence a {@link android.text.Editable} containing the new text.
         */
        void onTextChanged(Editable sequence);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must come from newInstance, otherwise getArguments() is null and this throws.
        // A missing title reads as 0.
        titleId = getArguments().getInt(TITLE_ARGUMENT);
        sourceText = getArguments().getString(SOURCE_TEXT_ARGUMENT);

        // A null source text shows an empty field instead.
        if (sourceText == null)
            sourceText = "";

        final EditText inputText = new EditText(getActivity());
        inputText.setText(sourceText);

        return new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(inputText)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener receives inputText's own Editable. AlertDialog closes the
                        // dialog after this button without an explicit dismiss.
                        if (listener != null)
                            listener.onTextChanged(inputText.getText());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes without notifying the listener, so the caller's text stays
                        // unchanged.
                        dialogInterface.dismiss();
                    }
                })
                .create();
    }

    /**
     * Initialize this dialog fragment with arguments as needed.
     *
     * @param titleId    the resource id of the string that is to be shown as a title for the dialog
     * @param sourceText a String representing the text that is currently present in the widget
     *                   that is being populated with the new text.
     * @return an initialized instance of {@link TextEditorDialog}.
     */
    public static TextEditorDialog newInstance(int titleId, String sourceText) {
        TextEditorDialog fragment = new TextEditorDialog();
        Bundle args = new Bundle();
        args.putInt(TITLE_ARGUMENT, titleId);
        args.putString(SOURCE_TEXT_ARGUMENT, sourceText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An implementation of {@link it.belrolio.simulator.ui.TextEditorDialog.OnTextChangedListener}
     * in which the new {@link android.text.Editable} is to be received.
     */
    public void setListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

}
