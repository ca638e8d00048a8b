package it.belrolio.simulator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard opens or closes: the layout gets
 * shorter when the keyboard shows and grows back when it hides.
 */
public class SoftKeyboardHandledRelativeLayout extends RelativeLayout {

    private SoftKeyboardVisibilityChangeListener listener;

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    public SoftKeyboardHandledRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, which is no keyboard change.
        if (listener == null || oldh == 0) return;
        if (h < oldh)
            listener.onSoftKeyboardShow();
        else if (h > oldh)
            listener.onSoftKeyboardHide();
    }
}
