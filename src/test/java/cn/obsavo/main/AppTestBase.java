/*
 * Base class for the Robolectric tests. Before each test it starts one StubServer if none is
 * running, points the app's service and page URLs in Constant at that server and resets the
 * UserView singleton. Tests drive screens with start, type and the click helpers, and call waitFor
 * to run the main looper until the server's replies have been handled. A Scroller shadow moves the
 * fake clock forward so that scroll animations can end. call and login reach the server directly,
 * without any screen.
 */
package cn.obsavo.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.obsavo.model.UserView;
import cn.obsavo.utils.Constant;
import cn.rendanix.framework.model.JsonResult;
import stubserver.Store;
import stubserver.StubServer;

/** Starts the stand-in server once, points the app's URLs at it and gives the tests a few ways to drive screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.ShadowScrollerClock.class)
public abstract class AppTestBase {
    /**
     * Robolectric's clock stands still while the looper idles, so a pull-to-refresh frame that
     * re-posts itself until its Scroller finishes would spin forever: each step moves the clock on
     * by one frame, as time passes on a device.
     */
    @Implements(Scroller.class)
    public static class ShadowScrollerClock {
        @RealObject
        private Scroller real;

        @Implementation
        protected boolean computeScrollOffset() {
            // The clock moves 16 ms, about one frame at 60 Hz, and only while the scroll is
            // running, so a finished Scroller never moves time.
            if (!real.isFinished()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            }
            // The @Direct reflector runs Scroller's own computeScrollOffset instead of this shadow
            // again, so the real calculation sees the advanced clock.
            return reflector(ScrollerReflector.class, real).computeScrollOffset();
        }
    }

    /**
     * Gives access to the real Scroller method beneath the shadow.
     */
    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }

    public static final String MOBILE = "13800000000";
    public static final String PASSWORD = "123456";
    protected static StubServer server;

    @Before
    public void pointAtServer() throws Exception {
        // The server is kept in a static field and started only once, so later tests reuse it and
        // its store, including users made by earlier tests.
        if (server == null) {
            server = StubServer.start(0);
        }
        pointAt(server.getBaseUrl());
        // UserView is reset for every test, so no login carries over from the previous one.
        UserView.getInstance().initWithDefault(new UserView());
    }

    /**
     * Overwrites the static URLs the app reads. The format patterns keep their placeholder, so
     * URL_COURSE filled with 2 becomes base + /course/2.html.
     */
    public static void pointAt(String base) {
        Constant.URL_app_services = base + "/Api";
        Constant.URL_NEWS = base + "/news/%s.html";
        Constant.URL_COURSE = base + "/course/%d.html";
        Constant.URL_UPLOAD = base + "/FileUpLoad/uploadImage";
        Constant.URL_LOGO_ICON = base + "/logo.png";
    }

    /** Logs the seeded user in through the server, as LoginActivity would, and returns the token. */
    protected static String login() throws Exception {
        // The token is empty because no token exists before this login call.
        JsonResult result = call("User", "UserLogin", Map.of("accountId", MOBILE, "password", PASSWORD), "");
        UserView user = result.toObject(UserView.class);
        UserView.getInstance().refreshUserView(user);
        UserView.getInstance().setUserPass(PASSWORD);
        UserView.getInstance().setIsLogin(true);
        return UserView.getInstance().getToken();
    }

    /** Calls the server directly, the way the app's request layer posts. */
    protected static JsonResult call(String service, String method, Map<String, Object> params, String token) throws Exception {
        // The URL has the form URL_app_services/service/method, for example
        // base/Api/User/UserLogin.
        HttpURLConnection conn = (HttpURLConnection) new URL(Constant.URL_app_services + "/" + service + "/" + method).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Token", token);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(JSONObject.toJSONString(params).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failed call ends the test with an
        // IOException rather than a parsed result.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return JSONObject.parseObject(body.toString("UTF-8"), JsonResult.class);
        }
    }

    /** A new user in the server's store, logged in through UserLogin, so tests that change data leave the seeded user alone. */
    protected static Store.User freshUser() throws Exception {
        Store.User u = new Store.User();
        // The id and the map change are made under the store's lock, so they stay consistent with
        // other code that locks it.
        synchronized (server.store()) {
            u.id = server.store().nextId++;
            // The mobile is derived from the id: id 7 gives 13900000007, which never equals
            // MOBILE.
            u.mobile = String.valueOf(13900000000L + u.id);
            u.password = PASSWORD;
            server.store().users.put(u.id, u);
        }
        JsonResult r = call("User", "UserLogin", Map.of("accountId", u.mobile, "password", PASSWORD), "");
        UserView.getInstance().refreshUserView(r.toObject(UserView.class));
        UserView.getInstance().setIsLogin(true);
        return u;
    }

    /** Clicks the first visible TextView under the view whose text is exactly the given one. */
    protected static boolean press(View v, String text) {
        // Requires an exact, visible text match, whereas shows accepts the text inside a longer
        // one.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v.performClick();
        }
        // The search goes depth-first, so the first match in child order is clicked. A match whose
        // click returns false lets the search go on to later siblings.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (press(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** True when a showing dialog (a tip, a question) shows the text. */
    protected static boolean tip(String text) {
        // Only dialogs still showing count, because a dismissed one stays in ShadowDialog's list
        // but fails isShowing.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), text));
    }

    /** Types into a field as the user would. */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Lets the clock move on, for postDelayed work. */
    protected static void idle(long ms) {
        // Unlike waitFor, this moves the fake clock forward, so postDelayed work due within ms
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and the server's replies arriving on it) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is measured in wall-clock time, because idling the looper moves no real time
        // for the server.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Short sleeps give the server real time to answer between looper passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup() takes the activity through create, start, resume and becoming visible before
        // returning it.
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next activity the screen asked Android to start. */
    protected static Intent nextStarted() {
        // getNextStartedActivity removes the intent from the queue, so each call returns the next
        // one, and later peeks see only newer starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    protected static String latestToast() {
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // Returns null when no toast has been shown.
        return text == null ? null : text.toString();
    }

    /** True when some visible TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
