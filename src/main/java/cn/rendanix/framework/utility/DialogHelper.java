/*
 * Shows confirm and alert dialogs. Most are built on a flyco NormalDialog styled from app color
 * resources; one uses a plain AlertDialog. The showDialog overloads fill in the default title, OK
 * and Cancel texts and all end in the six-argument version. The alertDialog overloads end in the
 * three-argument version. Each method shows the dialog before returning it, so the caller gets a
 * dialog that is already visible.
 */
package cn.rendanix.framework.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.rendanix.framework.R;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

public class DialogHelper {

	private static final String DefaultTitle = "系统提示";
	private static final String DefaultOKText = "确定";
	private static final String DefaultCancelText = "取消";
	
	private Context context;
	
	public DialogHelper(Context context){
		this.context = context; 
	}


    /**
     * The title argument is not displayed here, because the title bar is turned off and no title
     * is set. The buttons go Cancel first, then OK. btnText, btnTextColor and the two listeners
     * below all follow that order, so they must be changed together.
     */
    public Dialog showDialog(String title, String message, String oText, final DialogInterface.OnClickListener okListener, String cText, final DialogInterface.OnClickListener cancelListener) {
        final NormalDialog dialog = new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(message)
                .contentTextSize(18.0f)
                .contentTextColor(context.getResources().getColor(R.color.textColorDefault))
                .titleTextColor(context.getResources().getColor(R.color.textColorDefault))
                .titleLineColor(context.getResources().getColor(R.color.default_line_color))
                .btnTextColor(context.getResources().getColor(R.color.dialog_cancel_button), context.getResources().getColor(R.color.dialog_ok_button))
                .btnText(cText, oText)
                .btnNum(2)
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();

       // Each button dismisses through superDismiss and then calls its listener if one was given.
       // Cancel reports which = 0 and OK reports which = 1.
       dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.superDismiss();
                        if (cancelListener != null)
                            cancelListener.onClick(dialog, 0);

                    }
                },
                new OnBtnClickL() {
                
                    @Override
                    public void onBtnClick() {
                        dialog.superDismiss();
                        if (okListener != null)
                            okListener.onClick(dialog, 1);
                    }
                }
        );
        return dialog;
    }


    /**
	 * @param title   标题
	 * @param message 内容
	 * @param oText       确定按钮的文字
	 * @param okListener   确定按钮事件
	 * @param cText      取消按钮的文字
	 * @param cancelListener   取消按钮事件
	 * @return
	 */
	public Dialog showDialog2(String title, String message, String oText, DialogInterface.OnClickListener okListener, String cText,DialogInterface.OnClickListener cancelListener){
		// The OK text and listener are mapped to the negative button and the cancel ones to the
		// positive button. Unlike showDialog, this dialog shows the title.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
        .setMessage(message)
        .setNegativeButton(oText, okListener)
        .setPositiveButton(cText, cancelListener)
        .create();
		dialog.show();
		return dialog;
	}

	/**
	 * The Cancel button gets cText but no listener; clicking it still closes the dialog.
	 */
	public Dialog showDialog(String title, String message, String oText, DialogInterface.OnClickListener okListener, String cText){
		return showDialog(title, message, oText, okListener, cText, null);
	}
	
	public Dialog showDialog(String title, String message, String oText, DialogInterface.OnClickListener okListener){
		return showDialog(title, message, oText, okListener, DefaultCancelText);
	}
	
	/**
	 * Uses the default OK and Cancel texts, and the Cancel button has no listener.
	 */
	public Dialog showDialog(String message, DialogInterface.OnClickListener okListener){
		return showDialog(DefaultTitle, message, DefaultOKText, okListener,DefaultCancelText, null);
	}
	
	/**
	 * With a null OK listener, both buttons only close the dialog.
	 */
	public Dialog showDialog(String title, String message, String oText){
		return showDialog(title, message, oText, null);
	}
	
	public Dialog showDialog(String title, String message){
		return showDialog(title, message, DefaultOKText);
	}
	
	/**
	 * Chain: (message) calls (title, message), which calls (…, DefaultOKText), then (…, null
	 * listener), then (…, DefaultCancelText), and finally the six-argument version with no
	 * listeners at all.
	 */
	public Dialog showDialog(String message){
		return showDialog(DefaultTitle, message);
	}

    public Dialog alertDialog(String message){
        return alertDialog(null, message);
    }

    public Dialog alertDialog(String title, String message){
        return alertDialog(title, message,DefaultOKText);
    }

    /**
     * Builds a one-button dialog with no click listener, so the button only closes it.
     */
    public Dialog alertDialog(String title, String message,String OKText){
        final NormalDialog dialog = new NormalDialog(context);
        dialog.isTitleShow(false)
                .content(message)
                .contentTextSize(18.0f)
                .contentTextColor(context.getResources().getColor(R.color.textColorDefault))
                .titleTextColor(context.getResources().getColor(R.color.textColorDefault))
                .btnTextColor(context.getResources().getColor(R.color.dialog_ok_button))
                .btnNum(1)
                .btnText(OKText)
                .showAnim(new BounceTopEnter())
                .dismissAnim(new SlideBottomExit())
                .show();
        // The dialog is shown with its title hidden. The title is turned on afterward only for a
        // non-empty title, so alertDialog(message) never shows one.
        if (!TextUtils.isEmpty(title)){
            dialog.isTitleShow(true);
            dialog.setTitle(title);
        }
        return dialog;
    }
}
