/*
 * Robolectric tests for the account screens: login, expired session, login required on a course,
 * register, forgotten password, password change and mobile change. Each test starts a screen,
 * types into its fields, clicks buttons and runs the main looper until a toast, a finish or a
 * started activity appears. It then checks both the app's UserView singleton and the server's
 * Store, whose user objects reflect what the server changed. SMS codes are read back from the
 * store rather than received.
 */
package cn.obsavo.main;

import static cn.obsavo.main.UserJobsTest.forResult;
import static cn.obsavo.main.UserJobsTest.fresh;
import static cn.obsavo.main.UserJobsTest.loginAs;
import static cn.obsavo.main.UserJobsTest.newMobile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.obsavo.main.university.CourseDetailActivity;
import cn.obsavo.main.user.ForgetPasswordActivity;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.main.user.RegisterActivity;
import cn.obsavo.main.user.UpdateMobileActivity;
import cn.obsavo.main.user.UpdatePasswordActivity;
import cn.obsavo.main.user.UserInfoActivity;
import cn.obsavo.model.UserView;
import cn.rendanix.framework.utility.ShareConfig;
import stubserver.Store;

public class AccountJobsTest extends AppTestBase {

    /**
     * Clicks the button and waits until the newest toast equals the text. Only the latest toast is
     * compared, so two calls in a row with the same text would let the second pass at once; the
     * texts used below differ from one call to the next.
     */
    static void expect(Activity a, int button, String toast) {
        a.findViewById(button).performClick();
        waitFor(() -> toast.equals(latestToast()));
    }

    /**
     * The app counts as signed in only when its login flag is set and its token equals the one the
     * store holds for that user.
     */
    static void signedInAs(Store.User u) {
        assertTrue(UserView.getInstance().getIsLogin());
        assertEquals(u.token, UserView.getInstance().getToken());
    }

    // wrong password shown, right one signs in, saves the token and returns RESULT_OK
    @Test
    public void loginSignsInAndReturnsOk() throws Exception {
        Store.User u = fresh();
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.et_AccountId, u.mobile);
        // A wrong password must produce the error toast and leave the screen open; the right one
        // then finishes it.
        type(a, R.id.et_PassWord, "wrong1");
        expect(a, R.id.btnOK, "帐号或密码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.et_PassWord, PASSWORD);
        a.findViewById(R.id.btnOK).performClick();
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        signedInAs(u);
        // The token must also be persisted under the UserInfo key of ShareConfig, not only kept in
        // memory.
        assertTrue(new ShareConfig(a).getString("UserInfo").contains(u.token));
    }

    // ret_code 1010 opens LoginActivity, in loading-view mode and in dialog mode
    @Test
    public void expiredSessionLeadsToLogin() throws Exception {
        // The app believes it is signed in but holds the token "stale", so the screen's first
        // request meets the expired-session reply.
        UserView.getInstance().setToken("stale");
        UserView.getInstance().setIsLogin(true);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(".user.LoginActivity", nextStarted().getComponent().getShortClassName());
        // After the redirect, the loading indicator must no longer be showing.
        assertFalse(info.findViewById(R.id.aviLoading).isShown());
        // nextStarted took the first intent off the queue, so the next wait can pass only on the
        // login started by the password screen.
        UpdatePasswordActivity p = start(UpdatePasswordActivity.class);
        type(p, R.id.et_oldPassWord, PASSWORD);
        type(p, R.id.et_PassWord, "654321");
        p.findViewById(R.id.btnOK).performClick();
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
        assertEquals(".user.LoginActivity", nextStarted().getComponent().getShortClassName());
    }

    // onLoginCheck in BaseLoginActivity opens login and reloads after RESULT_OK
    @Test
    public void loginCheckInActivityReloadsAfterLogin() throws Exception {
        Store.User u = fresh();
        // The store already has course 2 liked by this user, yet the icon must start unliked and
        // turn liked only after the login below.
        u.likes.add(2);
        CourseDetailActivity c = start(CourseDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("courseId", 2));
        waitFor(() -> shows(c, "股票投资基础"));
        TextView like = (TextView) c.findViewById(R.id.tvLike);
        // Drawables loaded from the same resource share a ConstantState, so comparing these tells
        // which left icon the TextView shows without comparing bitmaps.
        Drawable.ConstantState liked = c.getResources().getDrawable(R.mipmap.icon_like_selected).getConstantState();
        assertNotEquals(liked, like.getCompoundDrawables()[0].getConstantState());
        like.performClick();
        // The like click needs a login, so the screen asks to start LoginActivity for a result.
        // That intent is kept so the result can be sent back to it.
        Intent login = forResult(c);
        assertEquals(".user.LoginActivity", login.getComponent().getShortClassName());
        loginAs(u);
        // Returning RESULT_OK to the waiting screen makes it reload as the signed-in user, and the
        // icon must then switch to liked.
        shadowOf(c).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> liked.equals(like.getCompoundDrawables()[0].getConstantState()));
        // The reload must not have turned the stored like off.
        assertTrue(u.likes.contains(2));
    }

    // register from the login screen with the SMS code; both screens return RESULT_OK
    @Test
    public void registerFromLoginWithSmsCode() throws Exception {
        String m = newMobile();
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnRegister).performClick();
        // The intent the login screen asked for is used to start RegisterActivity, so the register
        // screen's result can be handed back to login below.
        Intent ask = forResult(login);
        RegisterActivity r = start(RegisterActivity.class, ask);
        type(r, R.id.et_AccountId, m);
        r.findViewById(R.id.btnGetCode).performClick();
        // Waiting for the get-code button to turn disabled ensures the code request was handled
        // before the code is read from the store.
        waitFor(() -> !r.findViewById(R.id.btnGetCode).isEnabled());
        type(r, R.id.et_code, server.store().lastSmsCode(m));
        type(r, R.id.et_PassWord, "abc123");
        r.findViewById(R.id.btnOK).performClick();
        waitFor(r::isFinishing);
        assertEquals("abc123", server.store().userByMobile(m).password);
        signedInAs(server.store().userByMobile(m));
        // Robolectric does not pass results between activities by itself, so the register screen's
        // result code and data are fed to the login screen. The login screen must then finish with
        // RESULT_OK too.
        shadowOf(login).receiveResult(ask, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    // field checks in order, wrong code, short mobile and registered mobile for the code
    @Test
    public void registerChecksFields() throws Exception {
        RegisterActivity r = start(RegisterActivity.class);
        // The checks run in a fixed order and stop at the first failure: mobile, password, code,
        // then a password length of at least 6 (12345 has 5), and then the code against the
        // server.
        expect(r, R.id.btnOK, "请输入手机号");
        type(r, R.id.et_AccountId, newMobile());
        expect(r, R.id.btnOK, "请输入密码");
        type(r, R.id.et_PassWord, "12345");
        expect(r, R.id.btnOK, "请输入验证码");
        type(r, R.id.et_code, "0000");
        expect(r, R.id.btnOK, "密码不能少于6位");
        type(r, R.id.et_PassWord, "123456");
        expect(r, R.id.btnOK, "验证码不正确");
        // A 7-digit mobile is refused before any code is sent. MOBILE belongs to the seeded user,
        // so it is refused as already registered.
        type(r, R.id.et_AccountId, "1380000");
        expect(r, R.id.btnGetCode, "请输入正确的手机号码");
        type(r, R.id.et_AccountId, MOBILE);
        expect(r, R.id.btnGetCode, "该手机号已注册");
        // Neither refusal started the countdown, so the button stays enabled.
        assertTrue(r.findViewById(R.id.btnGetCode).isEnabled());
        assertFalse(r.isFinishing());
    }

    // unknown mobile refused; SMS code and UpdateUserPassWord reset the password and sign in
    @Test
    public void forgetPasswordResetsWithSmsCode() throws Exception {
        Store.User u = fresh();
        ForgetPasswordActivity f = start(ForgetPasswordActivity.class);
        // A new mobile is not in the store, so a reset code is refused for it.
        type(f, R.id.et_AccountId, newMobile());
        expect(f, R.id.btnGetCode, "该手机号未注册");
        type(f, R.id.et_AccountId, u.mobile);
        f.findViewById(R.id.btnGetCode).performClick();
        waitFor(() -> !f.findViewById(R.id.btnGetCode).isEnabled());
        type(f, R.id.et_code, server.store().lastSmsCode(u.mobile));
        type(f, R.id.et_PassWord, "newpass1");
        f.findViewById(R.id.btnOK).performClick();
        waitFor(f::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Reading u sees the server's change, because the store keeps this same user object.
        assertEquals("newpass1", u.password);
        signedInAs(u);
    }

    // UpdateUserPassWord2 field checks, wrong old password, then the new password and token
    @Test
    public void passwordChangeChecksAndSaves() throws Exception {
        Store.User u = fresh();
        loginAs(u);
        UpdatePasswordActivity p = start(UpdatePasswordActivity.class);
        expect(p, R.id.btnOK, "请输入原密码");
        // wrong1 only fills the old-password field. Whether it matches is checked after the new
        // password passes its length check.
        type(p, R.id.et_oldPassWord, "wrong1");
        expect(p, R.id.btnOK, "请输入新密码");
        type(p, R.id.et_PassWord, "12345");
        expect(p, R.id.btnOK, "密码不能少于6位");
        type(p, R.id.et_PassWord, "654321");
        expect(p, R.id.btnOK, "原密码不正确");
        type(p, R.id.et_oldPassWord, PASSWORD);
        p.findViewById(R.id.btnOK).performClick();
        waitFor(p::isFinishing);
        assertEquals("654321", u.password);
        signedInAs(u);
    }

    // SendSMS type 3 refuses a registered mobile; code required; UpdateUserMobile changes the mobile
    @Test
    public void mobileChangeWithSmsCode() throws Exception {
        Store.User u = fresh();
        loginAs(u);
        String m = newMobile();
        UpdateMobileActivity a = start(UpdateMobileActivity.class);
        // MOBILE already belongs to the seeded user, so it cannot become this user's new mobile.
        type(a, R.id.et_AccountId, MOBILE);
        expect(a, R.id.btnGetCode, "该手机号已注册");
        type(a, R.id.et_AccountId, m);
        a.findViewById(R.id.btnGetCode).performClick();
        waitFor(() -> !a.findViewById(R.id.btnGetCode).isEnabled());
        // A code was sent but the code field is still empty, so confirming is refused.
        expect(a, R.id.btnOK, "请输入验证码");
        type(a, R.id.et_code, server.store().lastSmsCode(m));
        a.findViewById(R.id.btnOK).performClick();
        waitFor(a::isFinishing);
        assertEquals(m, u.mobile);
        // Both the store user and the app's UserView must carry the new mobile.
        assertEquals(m, UserView.getInstance().getAccountId());
        signedInAs(u);
    }
}
