/*
 * Adds a press effect: each change of the pressed state animates both axes to 95% while pressed
 * and back to full size on release.
 */
package cn.rendanix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that shrinks slightly while pressed.
 */
public class ScaleLinearLayout extends LinearLayout {

    public ScaleLinearLayout(Context context) {
        super(context);
    }

    public ScaleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? 0.95f : 1f;
        // The 100 ms animation starts from the current scale, so a release partway through a
        // shrink reverses smoothly.
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
