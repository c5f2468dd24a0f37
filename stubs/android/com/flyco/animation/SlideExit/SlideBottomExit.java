// Stand-in for FlycoAnimation's SlideBottomExit (no package registry serves that library): the
// dialog's dismiss animation, written from this app's use only.
package com.flyco.animation.SlideExit;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;

/** Slides its target down and fades it out; the dialog sets the target. */
public class SlideBottomExit extends ValueAnimator {

    private View mTarget;

    public SlideBottomExit() {
        final float height = Resources.getSystem().getDisplayMetrics().heightPixels / 2f;
        setFloatValues(0f, 1f);
        setDuration(300);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mTarget.setTranslationY(f * height);
                mTarget.setAlpha(1f - f);
            }
        });
    }

    @Override
    public void setTarget(Object target) {
        mTarget = (View) target;
    }
}
