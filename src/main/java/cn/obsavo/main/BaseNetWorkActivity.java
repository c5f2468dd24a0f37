/*
 * Base activity for screens that send server requests, with three kinds of feedback: a blocking
 * progress HUD, an icon tip HUD that dismisses itself, and a full-screen loading overlay with a
 * retry button. excute passes the request to RequestUtility.send, and its callback goes to
 * doRecieveData. doRecieveData hides the HUD, handles return code 1010 and the overlay states,
 * then passes the result to the onRecieveData override. Subclasses start overlay-backed loads
 * through onRefreshData, which calls their refreshData override, and the loadingViewShow flag ties
 * that start to how the results are handled.
 */
package cn.obsavo.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rendanix.framework.Activity.BaseActivity;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.utils.RequestUtility;

import com.flyco.bannersamples.utils.ViewFindUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

public class BaseNetWorkActivity extends BaseActivity {
    /**
     * One blocking progress HUD, created on the first showLoadingDialog call and reused after
     * that; only hideLoadingDialog dismisses it.
     */
    private KProgressHUD hudView = null;
    /**
     * A separate HUD with an icon for showLoadingDialogDelayed, so a tip and the progress HUD keep
     * their own labels.
     */
    private KProgressHUD tipHudView = null;

    private RelativeLayout loadingView = null;

    private TextView tvLoading = null;

    private TextView btnLoading = null;

    private AVLoadingIndicatorView aviIndicatorView = null;
    /**
     * True only between onRefreshData and hideLoadingView; doRecieveData uses it to decide whether
     * results drive the overlay, so calling showLoadingView on its own leaves it false.
     */
    private boolean loadingViewShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showLoadingDialog(String message) {
        if (hudView == null) {
            // Not cancellable, so the back key can't dismiss it while a request runs; a dim amount
            // of 0.5 darkens the screen behind it.
            hudView = KProgressHUD.create(this)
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
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.mipmap.info);
            tipHudView = KProgressHUD.create(this)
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

        // The dismissal is scheduled on every call, including when the existing tip HUD is reused
        // with a new label.
        scheduleDismiss(delayMillis);
    }

    protected void showLoadingDialogDelayed(String message) {
        // Defaults to 2000 ms, so the tip stays up for two seconds.
        showLoadingDialogDelayed(message, 2000);
    }

    private void scheduleDismiss(long delayMillis) {
        // new Handler() binds to the calling thread's looper, so the dismiss runs on the thread
        // that showed the tip.
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipHudView.dismiss();
            }
        }, delayMillis);

    }

    protected void hideLoadingDialog() {
        // The isShowing check makes a call with no visible HUD do nothing, so every result path
        // can call it unconditionally.
        if (hudView != null && hudView.isShowing()) {
            hudView.dismiss();
        }
    }

    protected void showLoadingView() {
        if (loadingView == null) {
            // Inflated once with no parent, then attached over the existing content by
            // addContentView with MATCH_PARENT in both directions.
            loadingView = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_onload, null);
            if (loadingView != null) {
                RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                tvLoading = ViewFindUtils.find(loadingView, R.id.tvLoading);
                btnLoading = ViewFindUtils.find(loadingView, R.id.btnLoading);
                // Retry goes through onRefreshData, which sets loadingViewShow again before
                // refreshData sends the requests.
                btnLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefreshData();
                    }
                });

                aviIndicatorView = ViewFindUtils.find(loadingView, R.id.aviLoading);
                addContentView(loadingView, relLayoutParams);
                aviIndicatorView.smoothToShow();
            }
        } else {
            // An overlay that is still visible is showing the error panel from a failed load, so
            // the message and retry button are hidden before the spinner comes back.
            if (loadingView.getVisibility() == View.VISIBLE) {
                tvLoading.setVisibility(View.GONE);
                btnLoading.setVisibility(View.GONE);
            }
            // hideLoadingView left it gone after an earlier successful load.
            loadingView.setVisibility(View.VISIBLE);
            aviIndicatorView.smoothToShow();
        }
    }

    /**
     * Marks the overlay as active, shows it, and only then asks the subclass to send its requests.
     */
    protected void onRefreshData() {
        loadingViewShow = true;
        showLoadingView();
        refreshData();
    }

    /**
     * Empty hook that subclasses override to send their requests through excute.
     */
    protected void refreshData() {

    }

    protected void hideLoadingView() {
        // The visibility check makes repeated calls do nothing; clearing loadingViewShow stops
        // later results from touching the overlay.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingViewShow = false;
            aviIndicatorView.hide();
        }
    }

    protected void excute(String ServiceName, String method, Map<String, Object> extras) {
        RequestUtility.send(this, ServiceName, method, extras, new RequestUtility.IRequestComplted() {
            @Override
            public void onComplted(String method, JsonResult result) {
                doRecieveData(method, result);
            }
        });
    }

    /**
     * Each result first hides the HUD. With the overlay active, code 1010 removes it, a failure
     * turns it into an error panel and stops, and success removes it. Without the overlay, only
     * 1010 is intercepted. Every other case reaches onRecieveData.
     */
    protected void doRecieveData(String method, JsonResult result) {
        hideLoadingDialog();

        // return code 1010 sends the user to the login page
        if (loadingViewShow) {
            if (result.getRet_code() == 1010) {
                hideLoadingView();
                openActivity(LoginActivity.class);
                return;
            }

            // A failure keeps the overlay up, swaps the spinner for the retry button and the
            // server's message, and returns before onRecieveData, so overrides see only successes
            // while the overlay is active.
            if (!result.getIsSuccess()) {
                aviIndicatorView.hide();
                btnLoading.setVisibility(View.VISIBLE);
                tvLoading.setVisibility(View.VISIBLE);
                tvLoading.setText(result.getRet_err_message());
                return;
            } else {
                hideLoadingView();
            }
        } else {
            if (result.getRet_code() == 1010) {
                openActivity(LoginActivity.class);
                return;
            }
        }

        onRecieveData(method, result);
    }

    /**
     * Empty hook for subclasses; method carries the request's method name, so one override can
     * serve several requests.
     */
    protected void onRecieveData(String method, JsonResult result) {

    }
}
