// Stand-in for KProgressHUD (com.kaopiz.kprogresshud; no package registry serves that library):
// a dimmed Dialog with a spinner or a custom view and a label, written from this app's calls only.
package com.kaopiz.kprogresshud;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A rounded dark box in the middle of the screen; setters chain and take effect while shown. */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final LinearLayout mBox;
    private final TextView mLabel;
    private final float mDensity;
    private View mIndicator;
    private int mSpeed = 1;

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    private KProgressHUD(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBox = new LinearLayout(context);
        mBox.setOrientation(LinearLayout.VERTICAL);
        mBox.setGravity(Gravity.CENTER);
        int pad = (int) (20 * mDensity);
        mBox.setPadding(pad, pad, pad, pad);
        mBox.setMinimumWidth((int) (100 * mDensity));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * mDensity);
        mBox.setBackground(bg);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(0, pad / 2, 0, 0);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setVisibility(View.GONE);
        mBox.addView(mLabel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.setContentView(mBox);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0f);
        setStyle(Style.SPIN_INDETERMINATE);
    }

    private void setIndicator(View view, int size) {
        if (mIndicator != null) {
            mBox.removeView(mIndicator);
        }
        mIndicator = view;
        mBox.addView(view, 0, new LinearLayout.LayoutParams(size, size));
    }

    /**
     * The style argument is ignored: every call puts a new spinner in place. KProgressHUD also has
     * pie, annular and bar styles that setProgress fills.
     */
    public KProgressHUD setStyle(Style style) {
        setIndicator(new Spinner(mBox.getContext(), mSpeed), (int) (40 * mDensity));
        return this;
    }

    /** Shown instead of the spinner. */
    public KProgressHUD setCustomView(View view) {
        setIndicator(view, LinearLayout.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /** Text under the spinner; empty hides it. */
    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Whether back closes the box. */
    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /** 1 turns the spinner once a second, 2 half as fast, and so on. */
    public KProgressHUD setAnimationSpeed(int scale) {
        mSpeed = scale;
        if (mIndicator instanceof Spinner) {
            ((Spinner) mIndicator).mSpin.setDuration(1000L * scale);
        }
        return this;
    }

    /** How much the screen behind darkens, 0 to 1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** A white arc turning while it is on screen. */
    private static class Spinner extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final ObjectAnimator mSpin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);

        Spinner(Context context, int speed) {
            super(context);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mSpin.setDuration(1000L * speed);
            mSpin.setRepeatCount(ValueAnimator.INFINITE);
            mSpin.setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            mSpin.start();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            mSpin.cancel();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = getWidth() / 10f;
            mPaint.setStrokeWidth(stroke);
            canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, 0, 270, false, mPaint);
        }
    }
}
