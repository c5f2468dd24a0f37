/*
 * Changes the signed-in user's phone number. The user requests an SMS code for the new number,
 * then submits the number together with that code. Both requests go through excute and are
 * answered in onRecieveData. A SendSMS success starts the 99-second CodeCount on the code button.
 * An UpdateUserMobile success stores the returned token and the new number in UserView, saves it
 * and closes the screen.
 */
package cn.obsavo.main.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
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

public class UpdateMobileActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private TextView btnOK;
    private TextView btnCode;
    private EditText et_AccountId;
    private EditText et_Code;
    private CircleImageView ivAvatar;
    /**
     * Null until a code request succeeds; onDestroy cancels it only when it is set.
     */
    private CodeCount timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_mobile);
        setTitle(getString(R.string.update_mobile_page_title));
        btnOK=find(R.id.btnOK);
        et_AccountId=find(R.id.et_AccountId);
        et_Code=find(R.id.et_code);
        btnCode = find(R.id.btnGetCode);

        btnOK.setOnClickListener(this);
        btnCode.setOnClickListener(this);

        ivAvatar=find(R.id.ivAvatar);
        // With an empty URL nothing is loaded, and the image view keeps its layout default.
        if(!TextUtils.isEmpty(UserView.getInstance().getAvatarURL())) {
            Glide.with(this)
                    .load(UserView.getInstance().getAvatarURL())
                    .into(ivAvatar);
        }
    }

    /**
     * Only emptiness is checked here, number first and then code; the 11-character rule applies
     * only to the code request.
     */
    private void doUpdateMobile(){
        String accId=et_AccountId.getText().toString();
        String code=et_Code.getText().toString();
        if(TextUtils.isEmpty(accId)){
            showToast(getString(R.string.update_mobile_empty_tip));
        }else if(TextUtils.isEmpty(code)){
            showToast(getString(R.string.register_code_tip));
        }else{
            showLoadingDialog();
            Map<String, Object> extras=new HashMap<String, Object>();
            extras.put("mobile",accId);
            extras.put("code",code);
            excute("User", "UpdateUserMobile",extras);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);
        // A failure on either call only shows the server's message.
        if(!result.getIsSuccess()){
            showToast(result.getRet_err_message());
        }else{
            if(method.equalsIgnoreCase("UpdateUserMobile")){
                // The reply carries a new token, which replaces the stored one before the config
                // is saved.
                UserView.getInstance().setToken(result.getString("Token"));
                UserView.getInstance().setAccountId(et_AccountId.getText().toString());
                UserView.getInstance().setMobile(et_AccountId.getText().toString());
                UserView.getInstance().saveToConfig(mContext);
                finish();
            }
            else{
                // The only other call on this screen is SendSMS, so any other success starts the
                // countdown.
                timer = new CodeCount(btnCode);
                timer.start();
            }
        }
    }

    private void getCode() {
        String mobile = et_AccountId.getText().toString();
        if (mobile.length() < 11) {
            showToast(getString(R.string.register_phone_valid));
            return;
        }
        showLoadingDialog();
        Map<String, Object> extras=new HashMap<String, Object>();
        extras.put("mobile",mobile);
        // This screen sends type 3 with the SMS call; RegisterActivity sends 1.
        extras.put("type",3);
        excute("User", "SendSMS",extras);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnGetCode:
                getCode();
                break;
            case R.id.btnOK:
                doUpdateMobile();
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
            // Runs the same countdown as the register screen: 99 seconds, one tick per second,
            // with the button disabled from the start.
            super(99 * 1000, 1000);
            this.tv = tv;
            this.tv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            tv.setText(getResources().getString(R.string.register_get_code));
            tv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated, so 5,400 ms shows "5 s".
            tv.setText(millisUntilFinished / 1000 + " s");
        }
    }
}
