/*
 * Launch screen that restores a saved user and tries an automatic login before opening the main
 * screen. With nothing stored under UserInfo, it waits two seconds and moves on. With a stored
 * account id and password, it sends a User/UserLogin request, retries on error code 4 while
 * attempts remain, and updates the shared UserView from the result. On success or a final failure,
 * it opens MainActivity and finishes itself.
 */
package cn.obsavo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.utility.ShareConfig;
import cn.obsavo.model.UserView;
import cn.obsavo.utils.Constant;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseNetWorkActivity {
    /**
     * Auto-login attempts left for error code 4. Starting at 5, failures take it to 4, 3, 2 and 1
     * with a retry each time; the fifth failure brings it to 0 and stops, so at most five requests
     * go out.
     */
    private int max = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        hideActionBar();
        setContentView(R.layout.layout_splash);

        doLogin();
    }

    private void doLogin() {
        ShareConfig shareConfig = new ShareConfig(this);
        String userStr = shareConfig.getString("UserInfo");
        if (TextUtils.isEmpty(userStr)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toGuideActivity();
                }
            }, 2000);
        } else {
            // The stored JSON is parsed into a UserView and copied into the shared instance. Its
            // login flag is then reset, so the app counts as logged out until the server confirms.
            UserView mode = JSONObject.parseObject(userStr, UserView.class);
            UserView.getInstance().initWithDefault(mode);

            UserView.getInstance().setIsLogin(false);
            // Auto login needs both the account id and the password; if either is empty, the app
            // moves on without a request.
            if (!TextUtils.isEmpty(UserView.getInstance().getAccountId())
                    && !TextUtils.isEmpty(UserView.getInstance().getUserPass())) {
                doAugoLogin();
            } else {
                toGuideActivity();
            }
        }
    }

    private void doAugoLogin() {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("accountId", UserView.getInstance().getAccountId());
        requestParams.put("password", UserView.getInstance().getUserPass());
        // The reply comes back through doRecieveData. This screen never sets loadingViewShow, so a
        // 1010 code opens the login screen there and this screen's onRecieveData is skipped.
        excute("User", "UserLogin", requestParams);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // On success, the server's user data refreshes the shared user, which is marked logged in
        // and saved.
        if (result.getIsSuccess()) {
            UserView mode = result.toObject(UserView.class);
            UserView.getInstance().refreshUserView(mode);
            UserView.getInstance().setIsLogin(true);
            UserView.getInstance().saveToConfig(mContext);
        } else {
            // error code 4: retry the auto login while attempts remain
            if (result.getErr_code() == 4) {
                max = max - 1;
                if (max > 0) {
                    doAugoLogin();
                    return;
                }
            }
            UserView.getInstance().setIsLogin(false);
        }

        toGuideActivity();
    }

    /**
     * Goes straight to the main screen.
     */
    private void toGuideActivity() {
        toMainActivity();
    }

    private void toMainActivity() {
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // On RESULT_OK for request 100, the current guidVersion is saved and the main screen opens.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    ShareConfig shareConfig = new ShareConfig(this);
                    shareConfig.setInt("guidVersion", Constant.guidVersion);
                    toMainActivity();
                }
                break;
            default:
                break;
        }
    }
}
