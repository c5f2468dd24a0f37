/*
 * Resets a password by phone verification in two server calls. getCode sends User/SendSMS for the
 * typed number, and doResetPassword sends the number, code and new password to
 * User/UpdateUserPassWord. onRecieveData tells the replies apart by request name: a successful
 * reset stores the returned user, marks it logged in, saves it and finishes with RESULT_OK. Any
 * other success starts a CodeCount that disables the code button for 99 seconds, and onDestroy
 * cancels that countdown.
 */
package cn.obsavo.main.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.widget.CircleImageView;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码重设activity
 */
public class ForgetPasswordActivity extends BaseNetWorkActivity
        implements View.OnClickListener {
    private EditText et_AccountId, et_PassWord, et_Code;
    private TextView btnCode;
    private TextView btnOK;
    private CircleImageView ivAvatar;
    private CheckBox ctv_viewpassword = null;
    /**
     * Holds the running countdown so onDestroy can cancel it. It stays null until the first code
     * request succeeds.
     */
    private CodeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forget_password);
        setTitle(getString(R.string.forget_password_page_title));
        _init();
    }

    private void _init() {
        btnOK = find(R.id.btnOK);
        et_AccountId = find(R.id.et_AccountId);
        et_Code = find(R.id.et_code);
        et_PassWord = find(R.id.et_PassWord);
        btnCode = find(R.id.btnGetCode);
        ctv_viewpassword = find(R.id.ctv_viewpassword);
        // Checked shows the password as plain text, and unchecked masks it again.
        ctv_viewpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_PassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        btnOK.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        ivAvatar = find(R.id.ivAvatar);
        // The avatar is loaded only when a stored avatar URL is non-empty; otherwise the layout's
        // own image stays.
        if (!TextUtils.isEmpty(UserView.getInstance().getAvatarURL())) {
            Glide.with(this).load(UserView.getInstance().getAvatarURL()).into(ivAvatar);
        }
    }

    private void doResetPassword() {
        String accId = et_AccountId.getText().toString();
        String pwd = et_PassWord.getText().toString();
        String code = et_Code.getText().toString();
        // Checks run in order and stop at the first failure, so an empty password gets the empty
        // tip, not the length tip. For example, "12345" passes the empty check and fails the
        // length check.
        if (TextUtils.isEmpty(accId)) {
            showToast(getString(R.string.register_acc_empty_tip));
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            showToast(getString(R.string.register_password_empty_tip));
            return;
        } else if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.register_code_tip));
            return;
        } else if (pwd.length() < 6) {
            showToast(getString(R.string.register_password_length_tip));
            return;
        } else {
            showLoadingDialog();
            Map<String, Object> extras = new HashMap<>();
            // The account field is sent as "mobile", the same key getCode uses.
            extras.put("mobile", accId);
            extras.put("code", code);
            extras.put("password", pwd);
            excute("User", "UpdateUserPassWord", extras);
        }
    }

    @Override
    protected void onRecieveData(String request, JsonResult result) {
        super.onRecieveData(request, result);
        if (!result.getIsSuccess()) {
            showToast(result.getRet_err_message());
        } else if(request.equalsIgnoreCase("UpdateUserPassWord")){
            UserView mode = result.toObject(UserView.class);
            // The password comes from the input field, not from the response. It is stored before
            // saveToConfig so the saved copy includes it.
            UserView.getInstance().setUserPass(et_PassWord.getText().toString());
            UserView.getInstance().refreshUserView(mode);
            UserView.getInstance().setIsLogin(true);
            UserView.getInstance().saveToConfig(mContext);
            setResult(RESULT_OK);
            finish();
        } else{
            // Any other successful reply comes from SendSMS, the only other request sent here.
            timer = new CodeCount(btnCode);
            timer.start();
        }
    }

    private void getCode() {
        String mobile = et_AccountId.getText().toString();
        // Only the length is checked, so any input of 11 or more characters is sent.
        if (mobile.length() < 11) {
            showToast(getString(R.string.register_phone_valid));
        } else {
            showLoadingDialog();
            Map<String, Object> extras = new HashMap<>();
            extras.put("mobile", mobile);
            extras.put("type", 2);
            excute("User", "SendSMS", extras);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGetCode:
                getCode();
                break;
            case R.id.btnOK:
                doResetPassword();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The code countdown would go on updating this screen's button after it closed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    public class CodeCount extends CountDownTimer {
        TextView tv;

        public CodeCount(TextView button) {
            // Runs 99000 ms in 1000 ms steps. The button is disabled at once and stays disabled
            // until onFinish, so no second code request can start from it meanwhile.
            super(99000, 1000);
            this.tv = button;
            button.setEnabled(false);
        }

        public void onFinish() {
            // 设置button显示文字
            tv.setText(getResources().getString(R.string.register_get_code));
            tv.setEnabled(true);
        }

        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, cut down by integer division. For example, 45500 ms shows
            // "45 s".
            tv.setText(millisUntilFinished / 1000 + " s");
        }

    }
}
