package it.belrolio.simulator.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A {@link TextWatcher} whose callers only override onTextChanged.
 */
public abstract class TextListenerImpl implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
