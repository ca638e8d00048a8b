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
    private int lastHeight;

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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Told before the children are measured, so the listener's layout changes show in this pass.
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int oldh = lastHeight;
        lastHeight = h;
        // oldh is 0 before the first measure, which is no keyboard change.
        if (listener != null && oldh != 0) {
            if (h < oldh)
                listener.onSoftKeyboardShow();
            else if (h > oldh)
                listener.onSoftKeyboardHide();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
