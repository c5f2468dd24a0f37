/*
 * Changes the signed-in user's password, given the old one. Two checkboxes each toggle plain-text
 * display for one of the two password fields. The OK button validates the fields and sends
 * UpdateUserPassWord2 through excute. onRecieveData then stores the returned token and the new
 * password in the UserView singleton, saves it and closes the screen. The avatar from UserView is
 * shown only when its URL is non-empty.
 */
package cn.obsavo.main.user;

import android.os.Bundle;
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

public class UpdatePasswordActivity extends BaseNetWorkActivity implements View.OnClickListener {

    private TextView btnOK;
    private EditText et_PassWord;
    private EditText et_oldPassWord;
    private CircleImageView ivAvatar;
    private CheckBox ctv_viewpassword = null;
    private CheckBox ctv_viewpassword2 = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_password);
        setTitle(getString(R.string.update_password_page_title));
        btnOK=find(R.id.btnOK);
        et_oldPassWord=find(R.id.et_oldPassWord);
        ctv_viewpassword=find(R.id.ctv_viewpassword);
        // The first checkbox governs only the old password field: checked shows its text plainly
        // and unchecked masks it.
        ctv_viewpassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et_oldPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_oldPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        et_PassWord=find(R.id.et_PassWord);
        ctv_viewpassword2=find(R.id.ctv_viewpassword2);
        // The second checkbox governs the new password field in the same way.
        ctv_viewpassword2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    et_PassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_PassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        ivAvatar=find(R.id.ivAvatar);
        if(!TextUtils.isEmpty(UserView.getInstance().getAvatarURL())) {
            Glide.with(this)
                    .load(UserView.getInstance().getAvatarURL())
                    .into(ivAvatar);
        }
        btnOK.setOnClickListener(this);
    }

    /**
     * An empty old password is reported first, then an empty new password. The six-character
     * minimum applies to the new password only, so a five-character new one is rejected while an
     * old one of any length passes.
     */
    private void doUpdatePassword(){
        String oldpwd=et_oldPassWord.getText().toString();
        String pwd=et_PassWord.getText().toString();
        if(TextUtils.isEmpty(oldpwd)){
            showToast(getString(R.string.update_password_old_empty_tip));
        }else if(TextUtils.isEmpty(pwd)){
            showToast(getString(R.string.update_password_empty_tip));
        }else{
            if(pwd.length()<6){
                showToast(getString(R.string.register_password_length_tip));
                return;
            }
            showLoadingDialog();
            Map<String, Object> extras=new HashMap<String, Object>();
            extras.put("password",pwd);
            extras.put("oldpassword",oldpwd);
            // Old and new are not compared here; both go out in one request.
            excute("User", "UpdateUserPassWord2",extras);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);
        // On failure the server's message is shown and the screen stays open with the fields
        // intact.
        if(!result.getIsSuccess()){
            showToast(result.getRet_err_message());
        }else{
            // Only this method's reply is acted on; successes for any other method are ignored.
            if(method.equalsIgnoreCase("UpdateUserPassWord2")){
                // The reply carries a new token, which replaces the stored one, along with the new
                // password, before the config is saved.
                UserView.getInstance().setToken(result.getString("Token"));
                UserView.getInstance().setUserPass(et_PassWord.getText().toString());
                UserView.getInstance().saveToConfig(mContext);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the OK button is registered with this listener.
        switch (v.getId()){
            case R.id.btnOK:
                doUpdatePassword();
                break;
        }
    }
}
