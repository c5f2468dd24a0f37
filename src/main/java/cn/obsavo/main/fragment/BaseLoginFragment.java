/*
 * Runs an action only once the user is logged in, sending them to the login screen first when
 * needed. onLoginCheck keeps the latest callback and either calls it at once with reLogin false,
 * or starts LoginActivity and waits. onActivityResult then calls that callback with reLogin true
 * when login returns RESULT_OK.
 */
package cn.obsavo.main.fragment;

import android.app.Activity;
import android.content.Intent;

import cn.obsavo.main.BaseNetWorkFragment;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.model.UserView;

/**
 * 需要登陆的，从此继承
 */
public class BaseLoginFragment extends BaseNetWorkFragment {
    /**
     * Request code for the login screen.
     */
    private static final int LOGIN_SUCCESS = 1001;

    public interface ICheckLoginStatusCallBack {
        void onSuccess(boolean reLogin);

        void onFaild();
    }

    private ICheckLoginStatusCallBack loginListener;

    public BaseLoginFragment() {
        super();
    }

    protected void onLoginCheck(ICheckLoginStatusCallBack callBack) {
        loginListener = callBack;

        if (UserView.getInstance().getIsLogin()) {
            callBack.onSuccess(false);

        }else{
            Intent i = new Intent(getContext(), LoginActivity.class);
            // Any result other than RESULT_OK leaves the stored callback uncalled.
            startActivityForResult(i, LOGIN_SUCCESS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_SUCCESS && resultCode == Activity.RESULT_OK) {

            if (loginListener != null) {
                loginListener.onSuccess(true);
            }

        }
    }
}
