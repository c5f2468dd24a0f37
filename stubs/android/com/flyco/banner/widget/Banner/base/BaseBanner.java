// Stand-in for FlycoBanner's BaseBanner (no package registry serves that library): written from
// this app's calls only — pages in a ViewPager, timed auto-scroll, a bar with a title and dots.
package com.flyco.banner.widget.Banner.base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of pages built by the subclass. E is the item type, T the subclass (setters chain).
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    /**
     * Fixed in this stub: the page changes every 5 s and no setter changes that, while
     * FlycoBanner's BaseBanner lets the caller set its delay and period, by setters or by its
     * bb_delay and bb_period attributes.
     */
    private static final long PERIOD = 5000;

    protected List<E> mDatas = new ArrayList<>();
    protected final ViewPager mViewPager;
    private final TextView mTitle;
    private final LinearLayout mBar;
    private final LinearLayout mIndicators;
    private float mIndicatorWidth = 6, mIndicatorHeight = 6, mIndicatorGap = 6, mIndicatorRadius = 3;
    private Animator mSelectAnim;
    private OnItemClickL mOnItemClickL;
    private boolean mScrolling;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            int count = mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to RelativeLayout here. This stub reads none of FlycoBanner's own bb_
     * attributes, which its BaseBanner reads for its scrolling and bar settings.
     */
    public BaseBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setBackgroundColor(0x55000000);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBar, barParams);

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine();
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mIndicators = new LinearLayout(context);
        mIndicators.setGravity(Gravity.CENTER_VERTICAL);
        mBar.addView(mIndicators);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSelect(position);
            }
        });
    }

    /** Builds the view of one page. */
    public abstract View onCreateItemView(int position);

    /** Shows the title of the selected page in the bar; no title by default. */
    protected void onTitleSelect(TextView tv, int position) {
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public T setIndicatorWidth(float dp) {
        mIndicatorWidth = dp;
        return self();
    }

    public T setIndicatorHeight(float dp) {
        mIndicatorHeight = dp;
        return self();
    }

    public T setIndicatorGap(float dp) {
        mIndicatorGap = dp;
        return self();
    }

    public T setIndicatorCornerRadius(float dp) {
        mIndicatorRadius = dp;
        return self();
    }

    /** The animation played on the dot of the selected page. */
    public T setSelectAnimClass(Class<? extends Animator> animClass) {
        try {
            mSelectAnim = animClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return self();
    }

    /** Padding of the bottom bar, in dp. */
    public T barPadding(float left, float top, float right, float bottom) {
        mBar.setPadding(dp(left), dp(top), dp(right), dp(bottom));
        return self();
    }

    /** The items to show; a copy is kept, so the pages change only with the next setSource. */
    public T setSource(List<E> list) {
        // Unlike this copy, FlycoBanner's setSource keeps the very list it is given.
        mDatas = new ArrayList<>(list);
        return self();
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /** Shows the source's pages from the first one and moves on to the next page every 5 s. */
    public void startScroll() {
        final List<E> items = mDatas;
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = onCreateItemView(position);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickL != null) {
                            mOnItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        mIndicators.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(mIndicatorWidth), dp(mIndicatorHeight));
            params.leftMargin = dp(mIndicatorGap);
            mIndicators.addView(new View(getContext()), params);
        }
        mScrolling = true;
        onSelect(0);
    }

    /** Stops the timed page change. */
    protected void pauseScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mNext);
    }

    private void onSelect(int position) {
        if (mSelectAnim != null) {
            mSelectAnim.cancel();
        }
        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            View dot = mIndicators.getChildAt(i);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(mIndicatorRadius));
            shape.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
            dot.setBackground(shape);
            dot.setScaleX(1f);
            dot.setScaleY(1f);
            if (i == position && mSelectAnim != null) {
                mSelectAnim.setTarget(dot);
                mSelectAnim.start();
            }
        }
        if (position < mDatas.size()) {
            onTitleSelect(mTitle, position);
        }
        mHandler.removeCallbacks(mNext);
        if (mScrolling) {
            mHandler.postDelayed(mNext, PERIOD);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mNext);
        if (mScrolling) {
            mHandler.postDelayed(mNext, PERIOD);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mNext);
    }
}
