/*
 * Fragment counterpart of the network base activity, with the same blocking progress HUD and
 * self-dismissing tip HUD. Requests take the same path through excute and RequestUtility.send to
 * doRecieveData and then onRecieveData. It has no loading overlay and no return code 1010
 * redirect. It adds openActivity helpers that start activities from the fragment's context, with
 * or without extras.
 */
package cn.obsavo.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.rendanix.framework.Fragment.BaseFragment;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.utils.RequestUtility;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.Map;

public class BaseNetWorkFragment extends BaseFragment {
    private KProgressHUD hudView = null;
    private KProgressHUD tipHudView = null;

    /**
     * Builds one non-cancellable HUD from getContext() on the first call, then reuses it with the
     * new label.
     */
    protected void showLoadingDialog(String message) {
        if (hudView == null) {
            hudView = KProgressHUD.create(getContext())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .show();
        } else {
            hudView.setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .setDimAmount(0.5f)
                    .show();
        }
    }

    protected void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    protected void showLoadingDialogDelayed(String message, long delayMillis) {
        if (tipHudView == null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.mipmap.info);
            tipHudView = KProgressHUD.create(getContext())
                    .setCustomView(imageView)
                    .setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .show();
        } else {
            tipHudView.setLabel(message)
                    .setCancellable(false)
                    .setAnimationSpeed(1)
                    .show();
        }

        scheduleDismiss(delayMillis);
    }

    /**
     * Each overload builds an explicit Intent from the fragment's context; the key/value forms
     * wrap one extra in a new Bundle and delegate to the Bundle form.
     */
    protected void openActivity(Class<?> cls) {
        Intent intent = new Intent(getContext(), cls);
        startActivity(intent);
    }

    protected void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getContext(), cls);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void openActivity(Class<?> cls, String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        openActivity(cls, data);
    }

    protected void openActivity(Class<?> cls, String key, int value) {
        Bundle data = new Bundle();
        data.putInt(key, value);
        openActivity(cls, data);
    }

    protected void showLoadingDialogDelayed(String message) {
        showLoadingDialogDelayed(message, 2000);
    }

    private void scheduleDismiss(long delayMillis) {
        // As in the activity, the Handler binds to the calling thread's looper, which is where the
        // dismiss runs.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipHudView.dismiss();
            }
        }, delayMillis);

    }

    protected void hideLoadingDialog() {
        if (hudView != null && hudView.isShowing()) {
            hudView.dismiss();
        }
    }

    /**
     * There is no overlay here, so this only forwards to refreshData.
     */
    protected void onRefreshData() {
        refreshData();
    }

    protected void refreshData() {

    }

    protected void excute(String ServiceName, String method, Map<String, Object> extras) {
        RequestUtility.send(getContext(), ServiceName, method, extras, new RequestUtility.IRequestComplted() {
            @Override
            public void onComplted(String method, JsonResult result) {
                doRecieveData(method, result);
            }
        });
    }

    protected void excute(String ServiceName, String method) {
        // Passes null extras straight to RequestUtility.send.
        excute(ServiceName, method, null);
    }

    /**
     * There is no 1010 redirect and no filtering of failures: after the HUD is hidden, every
     * result reaches onRecieveData.
     */
    protected void doRecieveData(String method, JsonResult result) {
        hideLoadingDialog();

        onRecieveData(method, result);
    }

    protected void onRecieveData(String method, JsonResult result) {

    }
}
