/*
 * Resolves the conflict between a ViewPager's horizontal swipe and this pull-to-refresh frame by
 * deciding each gesture's direction once. After setViewPager, dispatchTouchEvent records the down
 * point, locks the direction on the first move that clears the paging touch slop, and resets on up
 * or cancel. Horizontal gestures go to dispatchTouchEventSupper; vertical ones go through
 * PtrFrameLayout's own dispatch.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PtrHackFrameLayout extends PtrFrameLayout {
    // 该ViewPager滑动事件冲突处理

    //The Hack
    private float startX;
    private float startY;
    private int mTouchSlop;
    private ViewPager mViewPager;
    /**
     * isDeal becomes true once the current gesture's direction is locked, and mIsHorizontalMove
     * holds that direction.
     */
    private boolean isDeal;
    private boolean mIsHorizontalMove;

    public PtrHackFrameLayout(Context context) {
        super(context);
    }

    public PtrHackFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrHackFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The field is assigned before the null check, so a null argument is stored and then rejected.
     * The slop is computed only here, which is why dispatchTouchEvent skips all of this handling
     * while no ViewPager is set.
     */
    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        if (null == mViewPager)
            throw new IllegalArgumentException("viewPager can not be null");
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null == mViewPager) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsHorizontalMove = false;
                isDeal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDeal) {
                    // Until a direction is locked, moves count as horizontal, including ties where
                    // distanceX equals distanceY.
                    mIsHorizontalMove = true;
                    float endY = ev.getY();
                    float endX = ev.getX();
                    float distanceX = Math.abs(endX - startX);
                    float distanceY = Math.abs(endY - startY);
                    if (distanceX == distanceY)
                        break;
                    // With a slop of 16, a move of dx 20 and dy 10 locks horizontal, and dx 5 with
                    // dy 20 locks vertical. dx 10 with dy 12 decides nothing yet, because neither
                    // distance exceeds the slop.
                    if (distanceX > mTouchSlop && distanceX > distanceY) {
                        mIsHorizontalMove = true;
                        isDeal = true;
                        break;
                    }
                    if (distanceY > mTouchSlop) {
                        mIsHorizontalMove = false;
                        isDeal = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsHorizontalMove = false;
                isDeal = false;
                break;
        }
        return (mIsHorizontalMove) ? dispatchTouchEventSupper(ev) : super.dispatchTouchEvent(ev);
    }

}
