/*
 * Signs up a new user by phone number. The user first asks for an SMS code, then submits the
 * account, code and password. Both calls go through the base class's excute and are answered in
 * onRecieveData. A successful SendSMS reply starts a CodeCount that disables the code button for
 * 99 seconds. A successful RegisterUser reply fills the shared UserView singleton, saves it,
 * returns RESULT_OK and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserView;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private TextView btnOK;
    private TextView btnCode;
    private EditText et_AccountId;
    private EditText et_Code;
    private EditText et_PassWord;
    private LinearLayout btnLogin = null;
    private CheckBox ctv_viewpassword = null;
    /**
     * Set only after a successful code request and null until then, which is why onDestroy checks
     * it before cancelling.
     */
    private CodeCount timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_register);
        setTitle(getString(R.string.register_page_title));
        btnOK=find(R.id.btnOK);
        et_AccountId=find(R.id.et_AccountId);
        et_Code=find(R.id.et_code);
        et_PassWord=find(R.id.et_PassWord);
        btnLogin=find(R.id.btnLogin);
        btnCode = find(R.id.btnGetCode);
        ctv_viewpassword=find(R.id.ctv_viewpassword);

        ctv_viewpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it again; the field
                // keeps its text either way.
                if (isChecked) {
                    et_PassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnOK.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty account, empty
     * password, empty code, then a password shorter than six characters (for example a
     * five-character one). Only when all of them pass does it show the loading dialog and send
     * RegisterUser.
     */
    private void doRegister(){
        String accId=et_AccountId.getText().toString();
        String pwd=et_PassWord.getText().toString();
        String code=et_Code.getText().toString();
        if(TextUtils.isEmpty(accId)){
            showToast(getString(R.string.register_acc_empty_tip));
        }else if(TextUtils.isEmpty(pwd)){
            showToast(getString(R.string.register_password_empty_tip));
        }else if(TextUtils.isEmpty(code)){
            showToast(getString(R.string.register_code_tip));
        }else{
            if(pwd.length()<6){
                showToast(getString(R.string.register_password_length_tip));
                return;
            }
            showLoadingDialog();
            Map<String, Object> extras=new HashMap<String, Object>();
            extras.put("accountId",accId);
            extras.put("code",code);
            extras.put("password",pwd);
            excute("User", "RegisterUser",extras);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);
        // A failed reply only shows the server's message, whichever call it answers; the fields
        // and the timer stay as they were.
        if(!result.getIsSuccess()){
            showToast(result.getRet_err_message());
        }else{
            // On this screen the only other call is SendSMS, so any other successful reply starts
            // the countdown.
            if(method.equalsIgnoreCase("RegisterUser")){
                UserView.getInstance().setUserId(result.getInt("UserId"));
                UserView.getInstance().setToken(result.getString("Token"));
                UserView.getInstance().setUserPass(et_PassWord.getText().toString());
                UserView.getInstance().setUserNick("");
                UserView.getInstance().setAccountId(et_AccountId.getText().toString());
                // The account id typed here is the phone number, so it is stored as the mobile as
                // well.
                UserView.getInstance().setMobile(et_AccountId.getText().toString());
                UserView.getInstance().setIsLogin(true);
                UserView.getInstance().saveToConfig(mContext);
                // RESULT_OK lets the calling screen tell a finished registration apart from the
                // login button, which finishes with the default canceled result.
                setResult(RESULT_OK);
                finish();
            }
            else{
                timer = new CodeCount(btnCode);
                timer.start();
            }
        }
    }

    private void getCode() {
        String mobile = et_AccountId.getText().toString();
        // Rejects only input shorter than 11 characters; longer input is sent as it is.
        if (mobile.length() < 11) {
            showToast(getString(R.string.register_phone_valid));
            return;
        }
        showLoadingDialog();
        Map<String, Object> extras=new HashMap<String, Object>();
        extras.put("mobile",mobile);
        // This screen sends type 1 with the SMS call; UpdateMobileActivity sends 3 for the same
        // call.
        extras.put("type",1);
        excute("User", "SendSMS",extras);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnGetCode:
                getCode();
                break;
            case R.id.btnOK:
                doRegister();
                break;
            case R.id.btnLogin:
                finish();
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

        public CodeCount(TextView tv) {
            // The countdown lasts 99 seconds and ticks once a second. The button is disabled at
            // once, so a second request can't start while it runs.
            super(99 * 1000, 1000);
            this.tv = tv;
            this.tv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Restores the button label and enables the button again so a new code can be
            // requested.
            tv.setText(getResources().getString(R.string.register_get_code));
            tv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 98,600 ms left shows "98 s".
            tv.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
