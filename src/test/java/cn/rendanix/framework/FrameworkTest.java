/*
 * Exercises the app framework under Robolectric with native graphics, using the test server and
 * helpers that AppTestBase supplies: file storage, dialogs, network requests and their JsonResult
 * parsing, error mapping, and the loading overlay. Requests go through send, which turns
 * RequestUtility's callback into a blocking call by waiting until a result arrives. closedUrl
 * gives an address with nothing listening on it, so requests to it fail to connect. State is
 * shared across calls: requestFailureTypes and pointAt change the static service address, and
 * requestAndJsonResult stores the login token in the UserView singleton, which later requests
 * depend on.
 */
package cn.rendanix.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cn.obsavo.main.AppTestBase;
import cn.obsavo.main.R;
import cn.obsavo.main.TextInputActivity;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.main.user.UserAddrActivity;
import cn.obsavo.model.ArticleTag;
import cn.obsavo.model.UniversityCategory;
import cn.obsavo.model.UserAccountView;
import cn.obsavo.model.UserView;
import cn.obsavo.utils.Constant;
import cn.obsavo.utils.RequestUtility;
import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.utility.DialogHelper;
import cn.rendanix.framework.utility.FileHelper;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest extends AppTestBase {

    /**
     * Sends one request and waits for its callback. The method name and result are kept in
     * AtomicReferences because the callback can run after send has started waiting. waitFor polls
     * until a non-null result is set, and the callback must echo the requested method name.
     */
    private static JsonResult send(String service, String method, Map<String, Object> params) {
        AtomicReference<JsonResult> got = new AtomicReference<>();
        AtomicReference<String> name = new AtomicReference<>();
        RequestUtility.send(RuntimeEnvironment.getApplication(), service, method, params, (m, r) -> {
            name.set(m);
            got.set(r);
        });
        waitFor(() -> got.get() != null);
        assertEquals(method, name.get());
        return got.get();
    }

    private static String closedUrl() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    // FileHelper saves encrypted, reads back, overwrites; images are written as PNG and announced to the gallery
    @Test
    public void fileHelperEncryptedFilesAndImages() throws Exception {
        // FileHelper works on external storage, so storage is marked mounted first. Setting it to
        // removed at the end shows what read does without storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileHelper.save("user.dat", "{\"token\":\"令牌\"}");
        String raw = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "cache/user.dat").toPath()));
        // The file on disk must not contain the plain key, so save stores the text in encrypted
        // form, while read returns the original text.
        assertFalse(raw.contains("token"));
        assertEquals("{\"token\":\"令牌\"}", FileHelper.read("user.dat"));
        FileHelper.save("user.dat", "第二次");
        assertEquals("第二次", FileHelper.read("user.dat"));
        // A file that was never saved reads as null rather than throwing.
        assertNull(FileHelper.read("none.dat"));
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        byte[] png = Files.readAllBytes(new File(FileHelper.saveImage2(bmp)).toPath());
        // A PNG file starts with one byte followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(png, 1, 3));
        Application app = RuntimeEnvironment.getApplication();
        FileHelper.saveImage(bmp, app);
        // The scan request is the most recent broadcast, and its data URI gives the path of the
        // saved image.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // user.dat still exists, but with storage removed read returns null.
        assertNull(FileHelper.read("user.dat"));
    }

    // question dialog: cancel left, OK right, each runs its own listener and closes; alert shows its title
    @Test
    public void dialogHelperButtons() {
        Activity a = start(TextInputActivity.class);
        // -1 marks a listener that has not been called. The listeners record the index they
        // receive: 1 for the confirm button and 0 for the cancel button.
        AtomicInteger ok = new AtomicInteger(-1), cancel = new AtomicInteger(-1);
        Dialog d = new DialogHelper(a).showDialog("标题", "删除吗？", "删除", (x, w) -> ok.set(w), "保留", (x, w) -> cancel.set(w));
        View root = d.getWindow().getDecorView();
        assertTrue(shows(root, "删除吗？"));
        // The question dialog shows its message but not the title passed to it.
        assertFalse(shows(root, "标题"));
        assertTrue(press(root, "删除"));
        assertEquals(1, ok.get());
        assertEquals(-1, cancel.get());
        assertFalse(d.isShowing());
        d = new DialogHelper(a).showDialog("标题", "删除吗？", "删除", (x, w) -> ok.set(w), "保留", (x, w) -> cancel.set(w));
        press(d.getWindow().getDecorView(), "保留");
        assertEquals(0, cancel.get());
        assertFalse(d.isShowing());
        d = new DialogHelper(a).alertDialog("提示", "已保存");
        assertTrue(shows(d.getWindow().getDecorView(), "提示"));
        assertTrue(press(d.getWindow().getDecorView(), "确定"));
        // Closing the alert does not finish at once, so one second of main-looper time is run
        // before checking that it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(d.isShowing());
    }

    // RequestUtility posts JSON params with the token header and hands back parsed JsonResults
    @Test
    public void requestAndJsonResult() {
        Map<String, Object> login = new HashMap<>();
        login.put("accountId", MOBILE);
        login.put("password", PASSWORD);
        JsonResult r = send("User", "UserLogin", login);
        assertTrue(r.getIsSuccess());
        // toObject with a key reads one field of the reply. The overload without a key on the next
        // line maps the whole reply onto the class.
        String token = r.toObject("token", String.class);
        assertEquals(server.store().userByMobile(MOBILE).token, token);
        assertEquals(token, r.toObject(UserView.class).getToken());
        // Requests after this carry this token in their header, and GetUserAccount needs it to
        // identify the account.
        UserView.getInstance().setToken(token);
        assertEquals(MOBILE, send("User", "GetUserAccount", null).toObject(UserAccountView.class).getAccountId());
        r = send("University", "GetCourseListByHome", null);
        List<UniversityCategory> cats = r.toArray("categorys", UniversityCategory.class);
        assertEquals(server.store().categories.getJSONObject(0).getString("categoryName"), cats.get(0).getCategoryName());
        // A key that is absent from the reply gives null, not an empty list.
        assertNull(r.toArray("missing", UniversityCategory.class));
        List<ArticleTag> tags = send("User", "GetArticleTagsByUser", null).toArray(ArticleTag.class);
        assertFalse(tags.isEmpty());
        // Login without an account or password must fail, and the reply's error message must reach
        // the result.
        r = send("User", "UserLogin", new HashMap<>());
        assertFalse(r.getIsSuccess());
        assertEquals("帐号或密码错误", r.getRet_err_message());
    }

    // failure types 0/1/2 and an empty reply become error results with their messages
    @Test
    public void requestFailureTypes() throws Exception {
        // The service address is joined with the service and method names, so with a base of
        // baseUrl plus /empty the Ping request hits this path and gets a zero-byte body.
        server.store().files.put("/empty/User/Ping", new byte[0]);
        // Each case holds a service address, the expected err_code and the expected message. The
        // addresses cover a refused connection (2), an address with no scheme (1), a file URL (0)
        // and an empty reply from the server (100).
        Object[][] cases = {{closedUrl() + "/Api", 2, "网络连接失败，请检查网络"}, {"no-such-scheme/Api", 1, "请求参数错误"},
                {"file:///tmp", 0, "未知错误"}, {server.getBaseUrl() + "/empty", 100, "请求失败，请稍后重试"}};
        for (Object[] c : cases) {
            // This changes the static address for every later request in the same process.
            Constant.URL_app_services = (String) c[0];
            JsonResult r = send("User", "Ping", null);
            assertFalse(r.getIsSuccess());
            assertEquals(c[1], r.getErr_code());
            assertEquals(c[2], r.getRet_err_message());
        }
    }

    // a failed load leaves the overlay with the message and retry; retry reloads and the overlay goes
    @Test
    public void overlayFailureAndRetry() throws Exception {
        login();
        // The screen starts loading against a closed port, so its first load fails.
        pointAt(closedUrl());
        UserAddrActivity a = start(UserAddrActivity.class);
        TextView message = (TextView) a.findViewById(R.id.tvLoading);
        // The overlay is taken as the grandparent of the message view, which is the view the test
        // hides and shows.
        View retry = a.findViewById(R.id.btnLoading), overlay = (View) message.getParent().getParent();
        waitFor(() -> retry.isShown());
        assertEquals("网络连接失败，请检查网络", message.getText().toString());
        // After a failure the spinner is hidden, and only the message and retry button show.
        assertFalse(a.findViewById(R.id.aviLoading).isShown());
        pointAt(server.getBaseUrl());
        retry.performClick();
        // Clicking retry hides the button at once, before any reply arrives.
        assertFalse(retry.isShown());
        waitFor(() -> overlay.getVisibility() == View.GONE);
        // A second retry after a successful load shows the overlay again until that load finishes.
        retry.performClick();
        assertTrue(overlay.isShown());
        waitFor(() -> overlay.getVisibility() == View.GONE);
    }

    // ret_code 1010 during the overlay load hides it and opens login
    @Test
    public void overlayLoginRequired() {
        // No login is done here, so the server answers the load with the login-required code.
        UserAddrActivity a = start(UserAddrActivity.class);
        View overlay = (View) a.findViewById(R.id.tvLoading).getParent().getParent();
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
