/*
 * Signs the user in, with the account field prefilled from the stored UserView. The OK button
 * posts account id and password to User/UserLogin. On success the returned profile and the typed
 * password are stored in the UserView singleton and saved, and the screen finishes with RESULT_OK.
 * Register and forgot-password screens are opened for a result, and a RESULT_OK from either also
 * closes this screen with RESULT_OK, so the caller sees one signed-in outcome.
 */
package cn.obsavo.main.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.widget.CircleImageView;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseNetWorkActivity implements View.OnClickListener {
    /**
     * Request codes that tell the two child screens apart in onActivityResult; they only need to
     * differ.
     */
    private static final int REGISTER_OK = 1000;
    private static final int FORGET_PASSWORD_OK = 1001;
    private EditText et_AccountId, et_PassWord;
    private TextView btnOK;
    private LinearLayout btnRegister, btnForgetPassword;
    private CircleImageView ivAvatar;
    private CheckBox ctv_viewpassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_login);
        setTitle(getString(R.string.login_page_title));
        _init();
    }

    private void _init() {
        btnOK = this.find(R.id.btnOK);
        et_AccountId = this.find(R.id.et_AccountId);
        et_PassWord = this.find(R.id.et_PassWord);
        ivAvatar = this.find(R.id.ivAvatar);
        btnRegister = this.find(R.id.btnRegister);
        btnForgetPassword = this.find(R.id.btnForgetPassword);
        ctv_viewpassword = this.find(R.id.ctv_viewpassword);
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
        btnRegister.setOnClickListener(this);
        btnForgetPassword.setOnClickListener(this);
        et_AccountId.setText(UserView.getInstance().getAccountId());
        // With an account already filled in, focus moves straight to the password field.
        if(!TextUtils.isEmpty(UserView.getInstance().getAccountId())){
            et_PassWord.requestFocus();
        }
        if (!TextUtils.isEmpty(UserView.getInstance().getAvatarURL())) {
            Glide.with(this).load(UserView.getInstance().getAvatarURL()).into(ivAvatar);
        }
    }

    private void doLogin() {
        // No local checks here: the fields are sent as they are, empty ones included.
        showLoadingDialog();
        String accId = et_AccountId.getText().toString();
        String pwd = et_PassWord.getText().toString();

        Map<String, Object> extras = new HashMap<>();
        extras.put("accountId", accId);
        extras.put("password", pwd);
        excute("User", "UserLogin", extras);
    }

    @Override
    protected void onRecieveData(String request, JsonResult result) {
        super.onRecieveData(request, result);
        // This screen sends only UserLogin, so every reply is handled as the login result.
        if (!result.getIsSuccess()) {
            showToast(result.getRet_err_message());
        } else {
            UserView mode = result.toObject(UserView.class);
            UserView.getInstance().setUserPass(et_PassWord.getText().toString());
            // refreshUserView gets the server profile. saveToConfig runs last so it saves the
            // password, profile and login flag together.
            UserView.getInstance().refreshUserView(mode);
            UserView.getInstance().setIsLogin(true);
            UserView.getInstance().saveToConfig(mContext);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a child screen that returns without RESULT_OK, leaves this
        // screen open.
        if (requestCode == REGISTER_OK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == FORGET_PASSWORD_OK && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                doLogin();
                break;
            case R.id.btnRegister:
                openActivity(RegisterActivity.class, REGISTER_OK);
                break;
            case R.id.btnForgetPassword:
                openActivity(ForgetPasswordActivity.class, FORGET_PASSWORD_OK);
                break;
        }
    }
}
