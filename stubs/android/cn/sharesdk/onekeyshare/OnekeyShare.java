// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), a sharing service this app can't
// use here: a panel showing what is shared; its share button hands title, text and url to
// Android's share sheet and reports completion, cancelling reports onCancel.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private String title, titleUrl, text, imageUrl, url;
    private boolean dialogMode;
    private PlatformActionListener callback;

    /** Shows the panel in the middle of the screen instead of at its bottom. */
    public void setDialogMode() {
        dialogMode = true;
    }

    /** Nothing to turn off: the stand-in signs in to no platform app. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The link of the title, shared when no url is set. */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(final Context context) {
        final Platform platform = new Platform();
        final String link = TextUtils.isEmpty(url) ? titleUrl : url;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        panel.addView(titleView);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageView image = new ImageView(context);
            panel.addView(image, new LinearLayout.LayoutParams(pad * 4, pad * 4));
            Glide.with(context).load(imageUrl).into(image);
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.DKGRAY);
        panel.addView(textView);
        TextView urlView = new TextView(context);
        urlView.setText(link);
        urlView.setTextColor(Color.BLUE);
        panel.addView(urlView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        TextView share = new TextView(context);
        share.setText("分享");
        for (TextView button : new TextView[]{cancel, share}) {
            button.setPadding(pad, pad, pad, 0);
            button.setTextSize(16);
            button.setTextColor(Color.BLACK);
            buttons.addView(button);
        }
        panel.addView(buttons);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        if (!dialogMode) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (callback != null) callback.onCancel(platform, 0);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text + "\n") + link);
                Intent chooser = Intent.createChooser(send, "分享到");
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
                // This stub reports onComplete as soon as the chooser starts, with action 0 and an
                // empty result, whether or not anything is shared. ShareSDK reports completion
                // only after the platform confirms the share.
                if (callback != null) callback.onComplete(platform, 0, new HashMap<String, Object>());
            }
        });
        dialog.show();
    }
}
