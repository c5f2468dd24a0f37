/*
 * Robolectric tests of the user tab, settings, feedback and profile screens. Each case runs
 * against a fresh account registered through the server's SendSMS and RegisterUser calls. fresh
 * creates the account, loginAs fills the UserView singleton from UserLogin, and text, clickRow,
 * clickDialog and pick find and press views by label or position. Activity results are faked:
 * forResult pulls the intent an activity started for a result, and receiveResult hands a result
 * back. MainActivity.selectedTab is static, so firstTab resets it after every test.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.obsavo.main.user.FeedBackActivity;
import cn.obsavo.main.user.UserCreateWithDrawActivity;
import cn.obsavo.main.user.UserInfoActivity;
import cn.obsavo.main.user.UserTaskActivity;
import cn.obsavo.model.UserView;
import cn.rendanix.framework.utility.CropImageActivity;
import cn.rendanix.framework.utility.ShareConfig;
import stubserver.Store;

public class UserJobsTest extends AppTestBase {
    /**
     * Seeded from nanoTime so mobiles differ between runs against the same Store; it only grows,
     * and newMobile still skips numbers already taken.
     */
    private static long seq = System.nanoTime() % 100_000_000L;

    static String newMobile() {
        String m;
        // 15 plus nine zero-padded digits gives an 11-digit mobile: seq 1234 gives 15000001234,
        // and the modulo keeps the suffix to nine digits.
        do m = String.format("15%09d", seq++ % 1_000_000_000L); while (server.store().userByMobile(m) != null);
        return m;
    }

    static Store.User fresh() throws Exception {
        String m = newMobile();
        // The SMS request comes first so the server holds a code for this mobile, which
        // RegisterUser then sends back.
        call("User", "SendSMS", Map.of("mobile", m, "type", 1), "");
        call("User", "RegisterUser", Map.of("accountId", m, "password", PASSWORD, "code", server.store().lastSmsCode(m)), "");
        // Returns the Store's own record, so tests can set balance, points or nick on the server
        // before the app asks for them.
        return server.store().userByMobile(m);
    }

    static void loginAs(Store.User u) throws Exception {
        // Fills the UserView singleton from a real UserLogin answer, so its token matches the
        // server; the isLogin flag is set separately afterwards.
        UserView.getInstance().refreshUserView(call("User", "UserLogin", Map.of("accountId", u.mobile, "password", u.password), "").toObject(UserView.class));
        UserView.getInstance().setIsLogin(true);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the string; it returns
     * null when none matches, so a chained performClick throws NullPointerException on a missing
     * label.
     */
    static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static void clickDialog(String button) {
        // The main looper is idled after the click so the button's handler has run before the test
        // goes on.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each row is built through the adapter rather than taken from drawn children, so rows outside
     * the visible area are found too; the test fails when no row has the text.
     */
    static void clickRow(View view, String text) {
        ListView list = (ListView) view;
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (text(v, text) != null) {
                // Position and id are both the index i.
                list.performItemClick(v, i, i);
                return;
            }
        }
        fail("no row " + text);
    }

    static MainActivity userTab() {
        // Tab index 3 opens the user tab; 300 ms of idling lets its fragment show before the
        // caller looks at it.
        MainActivity.selectedTab = 3;
        MainActivity main = start(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    /**
     * Consumes the next started intent and returns its short class name, a leading dot plus the
     * path under the package, or null when nothing was started.
     */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    static Intent forResult(Activity a) {
        // startActivityForResult is recorded in both Robolectric queues, so the plain entry is
        // dropped here to keep a later started call from seeing the same intent.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static UserInfoActivity profile(Store.User u) throws Exception {
        loginAs(u);
        UserInfoActivity a = start(UserInfoActivity.class);
        // The mobile showing on screen means the profile has loaded the user.
        waitFor(() -> shows(a, u.mobile));
        return a;
    }

    static void pick(int item) {
        // Clicks entry number item in the latest dialog, which must be an AlertDialog or the cast
        // fails.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @After
    public void firstTab() {
        MainActivity.selectedTab = 0;
    }

    // header from GetUserAccount, check-in, withdraw and exchange open their screens
    @Test
    public void userTabShowsAccountAndChecksIn() throws Exception {
        // The server values are set before login, so the header's numbers must come from the
        // server; 80 shows with two decimals as ￥80.00.
        Store.User u = fresh();
        u.balance = 80;
        u.points = 500;
        u.nick = "阿明";
        loginAs(u);
        MainActivity main = userTab();
        waitFor(() -> shows(main, "￥80.00"));
        assertTrue(shows(main, "500") && shows(main, "阿明"));
        assertTrue(shows(main, "帐号：" + u.mobile));
        main.findViewById(R.id.tvCheckIn).performClick();
        waitFor(() -> shows(main, "已签到"));
        // Check-in adds 10 points on the server: 500 becomes 510.
        assertEquals(510, u.points);
        main.findViewById(R.id.btnWithDraw).performClick();
        assertEquals(UserCreateWithDrawActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.btnExchangePoint).performClick();
        assertEquals(UserTaskActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // withdraw refused under 50, every menu entry and the account/points/order routes
    @Test
    public void userTabRoutesAndWithdrawNeedsFifty() throws Exception {
        Store.User u = fresh();
        // 49.5 is just under the 50 limit and shows as ￥49.50; the withdraw click must raise a tip
        // and start nothing.
        u.balance = 49.5f;
        loginAs(u);
        MainActivity main = userTab();
        waitFor(() -> shows(main, "￥49.50"));
        main.findViewById(R.id.btnWithDraw).performClick();
        assertTrue(tip("账户余额满50元才可以提现哦"));
        assertNull(started(main));
        View menu = main.findViewById(R.id.listView);
        // Each pair is a menu label and the short class name it must start; the label also serves
        // as the assertion message.
        String[][] routes = {{"设置", ".SettingsActivity"}, {"意见反馈", ".user.FeedBackActivity"}, {"个人资料", ".user.UserInfoActivity"},
                {"我的任务", ".user.UserTaskActivity"}, {"我的收藏", ".user.UserCollectionTabActivity"},
                {"提现账户", ".user.UserBankAccountActivity"}, {"提现记录", ".user.UserWithDrawActivity"}};
        for (String[] r : routes) {
            clickRow(menu, r[0]);
            assertEquals(r[0], r[1], started(main));
        }
        // The points and account buttons are told apart by logType, 1 for points and 2 for
        // account.
        main.findViewById(R.id.btnPoint).performClick();
        assertEquals(1, nextStarted().getIntExtra("logType", 0));
        main.findViewById(R.id.btnAccount).performClick();
        assertEquals(2, nextStarted().getIntExtra("logType", 0));
        clickRow(menu, "兑换记录");
        // This row's screen starts only after a delay, so the test waits for a started intent
        // before checking that its url ends with the user's id.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(nextStarted().getStringExtra("url").endsWith("/credit/order?uid=" + u.id));
    }

    // logged-out placeholders; onLoginCheck in BaseLoginFragment goes on only after RESULT_OK
    @Test
    public void loggedOutUserTabAsksForLoginFirst() throws Exception {
        MainActivity.selectedTab = 3;
        // Built by hand rather than with start so the controller can pause and resume the activity
        // later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shows(main, "未登录"));
        assertFalse(main.findViewById(R.id.btnWithDraw).isShown());
        // A logged-out tap starts LoginActivity for a result; RESULT_CANCELED must start nothing,
        // and after RESULT_OK with a logged-in user the same tap starts the task screen.
        clickRow(main.findViewById(R.id.listView), "我的任务");
        Intent login = forResult(main);
        assertEquals(".user.LoginActivity", login.getComponent().getShortClassName());
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(started(main));
        clickRow(main.findViewById(R.id.listView), "我的任务");
        login = forResult(main);
        Store.User u = fresh();
        loginAs(u);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(".user.UserTaskActivity", started(main));
        // After pause and resume the tab shows the account header and the withdraw button.
        c.pause().resume();
        waitFor(() -> shows(main, "帐号：" + u.mobile) && main.findViewById(R.id.btnWithDraw).isShown());
    }

    // name + version, help/about tips, clear cache, logout saved and its button hidden when logged out
    @Test
    public void settingsShowVersionClearCacheAndLogOut() throws Exception {
        // The logout steps below need the screen to start logged in.
        login();
        SettingsActivity s = start(SettingsActivity.class);
        assertTrue(shows(s, "obsavo 1.0"));
        s.findViewById(R.id.btnHelp).performClick();
        assertTrue(tip("帮助"));
        s.findViewById(R.id.btnAbout).performClick();
        assertTrue(tip("关于"));
        // The help/about tips' 2 s timers run out here, so neither can close the next tip.
        idle(2000);
        assertFalse(tip("关于"));
        s.findViewById(R.id.btnClearCache).performClick();
        clickDialog("确定");
        waitFor(() -> tip("清除完成"));
        // Logout keeps the saved UserInfo but with an empty userPass, the password-less case that
        // SplashTest shows opening MainActivity logged out.
        s.findViewById(R.id.btnLogOut).performClick();
        clickDialog("确定");
        assertTrue(s.isFinishing());
        assertFalse(UserView.getInstance().getIsLogin());
        assertTrue(new ShareConfig(s).getString("UserInfo").contains("\"userPass\":\"\""));
        // A new SettingsActivity started after logout hides the logout button.
        assertFalse(start(SettingsActivity.class).findViewById(R.id.btnLogOut).isShown());
    }

    // empty feedback refused, filled one sent with CreateFeedBack
    @Test
    public void feedbackIsSentAndEmptyRefused() throws Exception {
        // The Store is shared, so the count is taken first and the new entry is read at index
        // before.
        int before = server.store().feedbacks.size();
        FeedBackActivity f = start(FeedBackActivity.class);
        // With nothing typed, post raises a tip and sends nothing.
        f.findViewById(R.id.btnPost).performClick();
        assertTrue(tip("请填写反馈内容"));
        ((EditText) f.findViewById(R.id.etContent)).setText("很好用");
        ((EditText) f.findViewById(R.id.etMobile)).setText("13912345678");
        f.findViewById(R.id.btnPost).performClick();
        waitFor(f::isFinishing);
        assertEquals(before + 1, server.store().feedbacks.size());
        assertEquals("13912345678", server.store().feedbacks.get(before).getString("mobile"));
    }

    // nick through TextInputActivity, sex and birthday dialogs, saved with UpdateUser
    @Test
    public void profileEditsNickBirthdaySexAndSaves() throws Exception {
        Store.User u = fresh();
        UserInfoActivity a = profile(u);
        View list = a.findViewById(R.id.listView);
        clickRow(list, "昵称");
        // The nick is typed in a separate TextInputActivity; its result code and intent are read
        // from its shadow and handed back to the profile.
        Intent ask = forResult(a);
        TextInputActivity input = start(TextInputActivity.class, ask);
        ((EditText) input.findViewById(R.id.etInput)).setText("小明");
        input.findViewById(R.id.btnOK).performClick();
        assertTrue(input.isFinishing());
        shadowOf(a).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        clickRow(list, "性别");
        // Item 1 of the sex dialog is stored as sex 2 on the server, so the dialog index and the
        // stored value differ by one.
        pick(1);
        clickRow(list, "生日");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 0 is January and the field shows 1990-01-05.
        d.updateDate(1990, 0, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(a, "小明") && shows(a, "女") && shows(a, "1990-01-05"));
        shadowOf(a).clickMenuItem(R.id.actionSave);
        // Waiting also for the loading tip to close keeps the home click from running during the
        // save.
        waitFor(() -> "小明".equals(u.nick) && !tip("加载中"));
        assertEquals(2, u.sex);
        assertEquals("1990-01-05", u.birthday);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    // leaving with unsaved edits asks; save keeps the screen, discard closes
    @Test
    public void profileAsksBeforeLeavingUnsavedEdits() throws Exception {
        Store.User u = fresh();
        UserInfoActivity a = profile(u);
        clickRow(a.findViewById(R.id.listView), "性别");
        // Item 0 is stored as sex 1, as the check after saving confirms.
        pick(0);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(tip("资料已修改，是否保存？"));
        clickDialog("保存");
        waitFor(() -> u.sex == 1);
        assertFalse(a.isFinishing());
        clickRow(a.findViewById(R.id.listView), "性别");
        pick(1);
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Discarding closes the screen, and the server keeps sex 1 from the earlier save.
        clickDialog("不保存");
        assertTrue(a.isFinishing());
        assertEquals(1, u.sex);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        Store.User u = fresh();
        UserInfoActivity a = profile(u);
        // A 300x200 red PNG in the cache dir is the file the gallery result points at.
        File file = new File(a.getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        clickRow(a.findViewById(R.id.listView), "头像");
        pick(0);
        // Picking entry 0 starts ACTION_PICK; its file URI leads to a crop request, which runs in
        // a real CropImageActivity whose result is passed back.
        Intent gallery = forResult(a);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropping = forResult(a);
        CropImageActivity crop = start(CropImageActivity.class, cropping);
        text(crop.getWindow().getDecorView(), "确定").performClick();
        shadowOf(a).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The upload starts right after cropping, as the loading tip shows.
        assertTrue(tip("加载中"));
        waitFor(() -> !tip("加载中"));
        shadowOf(a).clickMenuItem(R.id.actionSave);
        waitFor(() -> !u.avatar.isEmpty());
        // The stored upload is 120 pixels wide, unlike the 300-wide source, so the cropped image
        // was uploaded and not the picked file.
        assertEquals(120, ImageIO.read(new ByteArrayInputStream(server.store().files.get(u.avatar))).getWidth());
        ImageView shown = (ImageView) profile(u).findViewById(R.id.ivAvatar);
        waitFor(() -> shown.getDrawable() != null);
        // A fresh profile draws the avatar at 56x56, and its centre pixel at 28,28 must still be
        // red: red above 200, green below 60.
        Bitmap seen = Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888);
        shown.getDrawable().setBounds(0, 0, 56, 56);
        shown.getDrawable().draw(new Canvas(seen));
        int pixel = seen.getPixel(28, 28);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    // a cancelled pick crops nothing; a shot photo's thumbnail is saved and goes to cropping
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromCameraGoesToCrop() throws Exception {
        UserInfoActivity a = profile(fresh());
        clickRow(a.findViewById(R.id.listView), "头像");
        pick(0);
        // A cancelled pick leaves no further request for a result.
        shadowOf(a).receiveResult(forResult(a), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        clickRow(a.findViewById(R.id.listView), "头像");
        pick(1);
        Intent camera = forResult(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera returns a 64x48 bitmap in the data extra; the next request for a result goes
        // to cropping, and CropImageActivity accepts it without finishing.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        CropImageActivity crop = start(CropImageActivity.class, forResult(a));
        assertFalse(crop.isFinishing());
    }
}
