/*
 * Shows the signed-in user's point balance, login streak and daily task progress, and opens the
 * points shop. Views are looked up in _init, then the task view is requested with excute("User",
 * "GetTaskView"), both on start and on each pull-to-refresh. onRecieveData picks its branch by
 * method name: GetTaskView fills the labels and turns each task cell into a tappable action or a
 * completed mark, while Login opens CreditActivity with the returned URL. It also installs a
 * static listener on CreditActivity that calls back into this activity, and onDestroy sets that
 * listener to null.
 */
package cn.obsavo.main.user;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.widget.ScaleLinearLayout;
import cn.obsavo.main.BaseLoginActivity;
import cn.obsavo.main.MainActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserTaskView;
import cn.obsavo.utils.ShareHelper;

import com.duiba.credits.CreditActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

//完成任务列表
public class UserTaskActivity extends BaseLoginActivity implements View.OnClickListener {
    /**
     * Point balance; written both by the GetTaskView response and by the shop page through
     * onLocalRefresh.
     */
    private TextView tvPoint = null;
    private TextView tvLoginDays = null;
    private TextView tvUpdateAvatar = null;
    private TextView tvUpdateAddr = null;
    private TextView tvUpdateUserInfo = null;
    /**
     * Status cells for the two counted tasks; the matching label fields below hold their done/max
     * counts.
     */
    private TextView tvReader = null;
    private TextView tvUniversity = null;
    private TextView tvReaderLabel = null;
    private TextView tvUniversityLabel = null;
    private ScaleLinearLayout btnShop;
    private PtrFrameLayout mPtrFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_tasks); //界面
        setTitle(getResources().getString(R.string.task_pagetitle)); //表头标题
        _init();
        onRefreshData();
    }

    private void _init() {
        tvLoginDays = find(R.id.tvLoginDayDesc); //已坚持阅读天数
        tvPoint = find(R.id.tvPoint); //乐币余额
        tvReader = find(R.id.tvReadStatus); //阅读完成了几篇天天读
        tvUniversity = find(R.id.tvUniversityStatus); //完成了大学堂几个阅读
        tvUpdateAddr = find(R.id.tvAddrStatus); //地址信息col
        tvUpdateAvatar = find(R.id.tvAvatarStatus); //头像信息col
        tvUpdateUserInfo = find(R.id.tvUserInfoStatus); //基本信息col
        tvReaderLabel = find(R.id.tvReaderLabel); //阅读
        tvUniversityLabel = find(R.id.tvUniversityLabel); //大学

        btnShop = find(R.id.btnShop); //积分商城
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goShop();
            }
        });


        //region 刷新
        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        // A zero minimum loading time lets refreshComplete hide the header as soon as a response
        // arrives.
        this.mPtrFrameLayout.setLoadingMinTime(0);
        this.mPtrFrameLayout.setPinContent(true);
        this.mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh may start only when the content can be pulled down, as judged by
                // the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Re-requests the task view; the response handler ends the refresh.
                requestData();
            }
        });
        //endregion
    }


    private void goShop() {

        // If the check reports a re-login, only the task view is reloaded, and the user must tap
        // the shop again to fetch its URL; a failed check does nothing.
        onLoginCheck(new ICheckLoginStatusCallBack() {
            @Override
            public void onSuccess(boolean reLogin) {
                if (reLogin) {
                    onRefreshData();
                } else {
                    getShopURL();
                }
            }

            @Override
            public void onFaild() {

            }
        });

    }

    private void getShopURL() {
        showLoadingDialog();
        // The reply arrives in onRecieveData under method "Login", which it matches ignoring case.
        excute("Credit", "Login",null);
    }

    @Override
    protected void refreshData() {
        requestData();
    }

    private void requestData() {
        excute("User", "GetTaskView", null);
    }

    /**
     * Marks a task as still to do: primary colour, a right arrow at its intrinsic size, the action
     * label, and clicks routed to this activity's onClick.
     */
    private void enableTextView(TextView tv){
        tv.setTextColor(getResources().getColor(R.color.colorPrimary));
        Drawable arrowDrawable = getResources().getDrawable(R.mipmap.icon_arrow_right);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        tv.setText(getString(R.string.task_text_action_label));
        tv.setOnClickListener(this);
    }

    /**
     * Marks a task as done: completed colour, no arrow, and no click listener, so the cell can no
     * longer be tapped.
     */
    private void disableTextView(TextView tv){
        tv.setTextColor(getResources().getColor(R.color.colorTaskComplted));
        tv.setCompoundDrawables(null,null,null,null);
        tv.setText(getString(R.string.task_text_completed_label));
        tv.setOnClickListener(null);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // Ends the pull-to-refresh on every reply, success or failure, whichever request it
        // answers.
        mPtrFrameLayout.refreshComplete();
        if (!result.getIsSuccess()) {
            // On failure only the error message is shown, and the current task display stays as it
            // was.
            showLoadingDialogDelayed(result.getRet_err_message());
        }else if (method.equalsIgnoreCase("GetTaskView")){
            UserTaskView model = result.toObject(UserTaskView.class);

            tvPoint.setText(String.valueOf(model.getPoint()));
            tvLoginDays.setText(String.format(getString(R.string.task_text_login_format), model.getLoginDays()));
            // Label shows done/max, e.g. the label text followed by "2/3".
            tvUniversityLabel.setText(String.format("%s %d/%d",
                    getString(R.string.task_text_day_university), model.getUniversityFlag(), model.getUniversityMax()));
            tvReaderLabel.setText(String.format("%s %d/%d",
                    getString(R.string.task_text_day_read), model.getReaderFlag(), model.getReaderMax()));

            // A counted task is complete once its count reaches the maximum: count 3 with max 3
            // disables it, count 2 with max 3 keeps it tappable, and a count above the max also
            // counts as done.
            if (model.getReaderFlag() >= model.getReaderMax()){
                disableTextView(tvReader);
            }else{
                enableTextView(tvReader);
            }


            if (model.getUniversityFlag() >= model.getUniversityMax()){
                disableTextView(tvUniversity);
            }else{
                enableTextView(tvUniversity);
            }

            // One-time tasks are done only when the flag is exactly 1; any other value leaves the
            // cell tappable.
            if (model.getUpdateAddr() == 1)
                disableTextView(tvUpdateAddr);
            else
                enableTextView(tvUpdateAddr);

            if (model.getUpdateAvatar() == 1)
                disableTextView(tvUpdateAvatar);
            else
                enableTextView(tvUpdateAvatar);

            if (model.getUpdateUserInfo() == 1)
                disableTextView(tvUpdateUserInfo);
            else
                enableTextView(tvUpdateUserInfo);


        }else if (method.equalsIgnoreCase("Login")){
            String url = result.getString("url");

            // The shop URL from the reply is passed to CreditActivity under the "url" extra.
            openActivity(CreditActivity.class,"url", url);

            // The listener is a static field, so it holds this activity's context and views until
            // onDestroy sets it to null.
            CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
                @Override
                public void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle) {
                    ShareHelper.showShare(mContext, shareTitle,shareSubtitle, shareThumbnail, shareUrl);
                }

                @Override
                public void onLoginClick(WebView webView, String currentUrl) {
                    // Both buttons have null listeners, so either one just closes the dialog.
                    new AlertDialog.Builder(webView.getContext()).
                            setTitle("跳转登录").
                            setMessage("跳转到登录页面？").
                            setPositiveButton("是", null).
                            setNegativeButton("否", null).
                            show();
                }

                @Override
                public void onCopyCode(WebView webView, String code) {
                    // Copies the code from the shop page to the system clipboard.
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(code);                }

                @Override
                public void onLocalRefresh(WebView mWebView, String credits) {
                    // The credits string from the shop page is shown as given.
                    tvPoint.setText(credits);
                }
            };
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CreditActivity.creditsListener = null;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only cells made tappable by enableTextView reach here; the avatar and basic info tasks
        // share one screen.
        switch (v.getId()){
            case R.id.tvAvatarStatus:
            case R.id.tvUserInfoStatus:
                openActivity(UserInfoActivity.class);
                break;
            case R.id.tvAddrStatus:
                openActivity(UserAddrActivity.class);
                break;

            case R.id.tvReadStatus:
                // The tab is set in a static field before starting MainActivity: 0 for daily
                // reading and 1 for university. CLEAR_TOP with SINGLE_TOP reuses a MainActivity
                // already in the task and finishes the activities above it.
                MainActivity.selectedTab = 0;
                intent = new Intent(this ,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case R.id.tvUniversityStatus:
                MainActivity.selectedTab = 1;
                intent = new Intent(this ,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
    }
}
