package cn.obsavo.main;

import android.content.Intent;

import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.model.UserView;

/**
 * Activities whose actions need a signed-in user extend this (the activity counterpart of
 * BaseLoginFragment).
 */
public class BaseLoginActivity extends BaseNetWorkActivity {
    /**
     * Request code for the login screen.
     */
    private static final int LOGIN_SUCCESS = 1001;

    public interface ICheckLoginStatusCallBack {
        void onSuccess(boolean reLogin);

        void onFaild();
    }

    private ICheckLoginStatusCallBack loginListener;

    /**
     * Signed in: onSuccess(false) at once. Otherwise the login screen opens; RESULT_OK from it
     * calls onSuccess(true), anything else onFaild(). Only the latest callback is kept.
     */
    protected void onLoginCheck(ICheckLoginStatusCallBack callBack) {
        loginListener = callBack;
        if (UserView.getInstance().getIsLogin()) {
            callBack.onSuccess(false);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_SUCCESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_SUCCESS && loginListener != null) {
            if (resultCode == RESULT_OK)
                loginListener.onSuccess(true);
            else
                loginListener.onFaild();
        }
    }
}
