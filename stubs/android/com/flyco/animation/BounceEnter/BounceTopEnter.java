// Stand-in for FlycoAnimation's BounceTopEnter (no package registry serves that library): the
// dialog's show animation, written from this app's use only.
package com.flyco.animation.BounceEnter;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.BounceInterpolator;

/** Drops its target in from above the screen and lets it bounce; the dialog sets the target. */
public class BounceTopEnter extends ValueAnimator {

    private View mTarget;

    public BounceTopEnter() {
        final float height = Resources.getSystem().getDisplayMetrics().heightPixels / 2f;
        setFloatValues(0f, 1f);
        setDuration(700);
        setInterpolator(new BounceInterpolator());
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                mTarget.setTranslationY((f - 1f) * height);
                mTarget.setAlpha(Math.min(1f, f * 2));
            }
        });
    }

    @Override
    public void setTarget(Object target) {
        mTarget = (View) target;
    }
}
