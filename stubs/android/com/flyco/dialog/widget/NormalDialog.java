// Stand-in for FlycoDialog's NormalDialog (no package registry serves that library): a real
// Dialog with title, content and up to three buttons, written from this app's calls only.
package com.flyco.dialog.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Title (with a line under it), content, and a row of buttons, left to right. A button without
 * a listener dismisses the dialog.
 */
public class NormalDialog extends Dialog {

    private final LinearLayout mRoot;
    private final TextView mTitle;
    private final View mTitleLine;
    private final TextView mContent;
    private final TextView[] mBtns = new TextView[3];
    private final View[] mBtnLines = new View[3];
    private final OnBtnClickL[] mListeners = new OnBtnClickL[3];
    private Animator mShowAnim;
    private Animator mDismissAnim;

    public NormalDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(5 * density);
        mRoot.setBackground(bg);

        mTitle = new TextView(context);
        mTitle.setText("温馨提示");
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(pad, pad, pad, pad);
        mRoot.addView(mTitle);
        mTitleLine = line(context, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
        mRoot.addView(mTitleLine);

        mContent = new TextView(context);
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mContent.setTextColor(Color.DKGRAY);
        mContent.setGravity(Gravity.CENTER);
        mContent.setMinHeight((int) (68 * density));
        mContent.setPadding(pad, pad, pad, pad);
        mRoot.addView(mContent);
        mRoot.addView(line(context, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout bar = new LinearLayout(context);
        String[] texts = {"取消", "确定", "继续"};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            mBtnLines[i] = line(context, 1, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                bar.addView(mBtnLines[i]);
            }
            mBtns[i] = new TextView(context);
            mBtns[i].setText(texts[i]);
            mBtns[i].setGravity(Gravity.CENTER);
            mBtns[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mBtns[i].setTextColor(Color.BLACK);
            mBtns[i].setPadding(0, pad * 2 / 3, 0, pad * 2 / 3);
            mBtns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListeners[index] != null) {
                        mListeners[index].onBtnClick();
                    } else {
                        dismiss();
                    }
                }
            });
            bar.addView(mBtns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        mRoot.addView(bar);
        btnNum(2);

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        setContentView(mRoot, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static View line(Context context, int width, int height) {
        View line = new View(context);
        line.setBackgroundColor(Color.LTGRAY);
        line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return line;
    }

    public NormalDialog isTitleShow(boolean show) {
        mTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        mTitleLine.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public NormalDialog content(String content) {
        mContent.setText(content);
        return this;
    }

    /** In sp. */
    public NormalDialog contentTextSize(float size) {
        mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public NormalDialog contentTextColor(int color) {
        mContent.setTextColor(color);
        return this;
    }

    public NormalDialog titleTextColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    public NormalDialog titleLineColor(int color) {
        mTitleLine.setBackgroundColor(color);
        return this;
    }

    /** Colours of the buttons from the left. */
    public NormalDialog btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < 3; i++) {
            mBtns[i].setTextColor(colors[i]);
        }
        return this;
    }

    /** Texts of the buttons from the left. */
    public NormalDialog btnText(String... texts) {
        for (int i = 0; i < texts.length && i < 3; i++) {
            mBtns[i].setText(texts[i]);
        }
        return this;
    }

    /** How many buttons show (1 to 3), counted from the left. */
    public NormalDialog btnNum(int num) {
        // This stub accepts any count without checking it: 0 hides every button, and more than 3
        // shows all three. FlycoDialog instead throws IllegalStateException for counts outside 1
        // to 3.
        for (int i = 0; i < 3; i++) {
            mBtns[i].setVisibility(i < num ? View.VISIBLE : View.GONE);
            mBtnLines[i].setVisibility(i < num ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public NormalDialog showAnim(Animator anim) {
        mShowAnim = anim;
        return this;
    }

    public NormalDialog dismissAnim(Animator anim) {
        mDismissAnim = anim;
        return this;
    }

    /** Listeners of the buttons from the left. */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        for (int i = 0; i < listeners.length && i < 3; i++) {
            mListeners[i] = listeners[i];
        }
    }

    @Override
    public void show() {
        mRoot.setTranslationY(0);
        mRoot.setAlpha(1);
        super.show();
        if (mShowAnim != null) {
            mShowAnim.setTarget(mRoot);
            mShowAnim.start();
        }
    }

    /** Plays the dismiss animation, if any, then closes. */
    @Override
    public void dismiss() {
        if (mDismissAnim == null || !isShowing()) {
            super.dismiss();
            return;
        }
        mDismissAnim.removeAllListeners();
        mDismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }
        });
        mDismissAnim.setTarget(mRoot);
        mDismissAnim.start();
    }

    /** Closes at once, without the dismiss animation. */
    public void superDismiss() {
        if (mShowAnim != null) {
            mShowAnim.cancel();
        }
        super.dismiss();
    }
}
