// Stand-in for android-tagview's TagView (me.kaede.tagview; no package registry serves that
// library): tags laid out in rows that wrap, written from this app's calls only.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its tags left to right, starting a new row when the next tag doesn't fit. Paddings and
 * margins are in dp and apply to tags added after they are set.
 */
public class TagView extends ViewGroup {

    private final List<Tag> mTags = new ArrayList<>();
    private float mPaddingLeft = 8, mPaddingRight = 8, mPaddingTop = 5, mPaddingBottom = 5;
    private float mLineMargin = 5, mTagMargin = 5;
    private OnTagClickListener mListener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTextPaddingLeft(float dp) {
        mPaddingLeft = dp;
    }

    public void setTextPaddingRight(float dp) {
        mPaddingRight = dp;
    }

    public void setTextPaddingTop(float dp) {
        mPaddingTop = dp;
    }

    public void setTextPaddingBottom(float dp) {
        mPaddingBottom = dp;
    }

    /** Space between rows. */
    public void setLineMargin(float dp) {
        mLineMargin = dp;
        requestLayout();
    }

    /** Space between tags in a row. */
    public void setTagMargin(float dp) {
        mTagMargin = dp;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    /** The tags shown, in order; the list itself, so read it only. */
    public List<Tag> getTags() {
        return mTags;
    }

    /** Adds the tag at the end, drawn with its current fields. */
    public void addTag(final Tag tag) {
        TextView view = new TextView(getContext());
        view.setText(tag.text);
        view.setTextColor(tag.tagTextColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
        view.setPadding(dp(mPaddingLeft), dp(mPaddingTop), dp(mPaddingRight), dp(mPaddingBottom));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(tag, tag.layoutColorPress));
        bg.addState(new int[0], shape(tag, tag.layoutColor));
        view.setBackground(bg);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTagClick(indexOfChild(v), tag);
                }
            }
        });
        mTags.add(tag);
        addView(view);
    }

    private GradientDrawable shape(Tag tag, int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(tag.radius));
        shape.setStroke(dp(tag.layoutBorderSize), tag.layoutBorderColor);
        return shape;
    }

    /** Removes the tag at this index. */
    public void remove(int position) {
        mTags.remove(position);
        removeViewAt(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Puts the children in wrapping rows (if layout) and returns the height they need. */
    private int place(int width, boolean layout) {
        int left = getPaddingLeft();
        int x = left, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > left && x + w > width - getPaddingRight()) {
                x = left;
                y += rowHeight + dp(mLineMargin);
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + dp(mTagMargin);
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }
}
