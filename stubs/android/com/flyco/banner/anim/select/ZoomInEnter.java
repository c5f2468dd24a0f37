// Stand-in for FlycoBanner's ZoomInEnter (no package registry serves that library): the animation
// the banner plays on the dot of the selected page, written from this app's use only.
package com.flyco.banner.anim.select;

import android.animation.ValueAnimator;
import android.view.View;

/** Zooms its target from normal size to 1.5 times; the banner sets the target. */
public class ZoomInEnter extends ValueAnimator {

    private View mTarget;

    public ZoomInEnter() {
        setFloatValues(1f, 1.5f);
        setDuration(200);
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                mTarget.setScaleX(scale);
                mTarget.setScaleY(scale);
            }
        });
    }

    @Override
    public void setTarget(Object target) {
        mTarget = (View) target;
    }
}
