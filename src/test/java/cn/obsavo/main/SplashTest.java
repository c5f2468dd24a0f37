/*
 * Robolectric tests of SplashActivity's auto-login. Each case seeds a saved user into ShareConfig
 * through save, starts the splash with the package's launch intent through launch, and then checks
 * which activity it starts next and the login state of the UserView singleton. Answers come either
 * from the server inherited from AppTestBase or from a local HttpServer that returns err_code 4 to
 * every request. Saved config and UserView are shared, so each case saves its own user before it
 * launches.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cn.obsavo.model.UserView;
import cn.rendanix.framework.utility.ShareConfig;

public class SplashTest extends AppTestBase {

    // the saved user is logged in again with UserLogin, saved back, and MainActivity opens
    @Test
    public void savedUserIsLoggedInAndMainOpens() {
        save(MOBILE, PASSWORD);
        SplashActivity splash = launch();
        // Waiting on isFinishing lets the asynchronous login finish before the started intent and
        // UserView are read.
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(UserView.getInstance().getIsLogin());
        assertEquals(server.store().userByMobile(MOBILE).token, UserView.getInstance().getToken());
        // The saved UserInfo JSON must hold the server's current token and the same password, so
        // the login result was written back to the config and not only kept in memory.
        JSONObject saved = JSONObject.parseObject(new ShareConfig(RuntimeEnvironment.getApplication()).getString("UserInfo"));
        assertEquals(server.store().userByMobile(MOBILE).token, saved.getString("token"));
        assertEquals(PASSWORD, saved.getString("userPass"));
    }

    // no saved user waits 2000 ms; a refused or password-less saved user still opens MainActivity, logged out
    @Test
    public void splashWaitsOrGoesOnLoggedOut() {
        SplashActivity splash = launch();
        // Idling 1900 ms and then 100 more brackets the delay: at 1900 ms nothing has been
        // started, and by 2000 ms MainActivity has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A wrong password reaches the server and is refused, yet the splash still goes on to
        // MainActivity with UserView logged out.
        save(MOBILE, "wrong-password");
        SplashActivity refused = launch();
        waitFor(refused::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserView.getInstance().getIsLogin());

        // With an empty password nothing is awaited: the activity is already finishing right after
        // launch.
        save(MOBILE, "");
        SplashActivity noPassword = launch();
        assertTrue(noPassword.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(UserView.getInstance().getIsLogin());
    }

    // err_code 4 on the auto login is retried, at most 5 requests in all, then MainActivity opens logged out
    @Test
    public void busyLoginIsRetriedFiveTimes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the OS pick a free port, read back through getAddress before pointAt sends
        // the app's requests there.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Every answer is err_code 4 with ret_code 1, so every attempt looks busy and only the
            // retry limit ends the loop.
            byte[] body = "{\"err_code\":4,\"ret_code\":1,\"ret_err_message\":\"busy\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        try {
            pointAt("http://127.0.0.1:" + busy.getAddress().getPort());
            save(MOBILE, PASSWORD);
            SplashActivity splash = launch();
            waitFor(splash::isFinishing);
            // Exactly 5 is asserted, so one request too many or too few fails the test.
            assertEquals(5, requests.get());
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertFalse(UserView.getInstance().getIsLogin());
        } finally {
            // stop(0) sits in finally so the port is freed even when an assertion fails; delay 0
            // means open exchanges are not waited for.
            busy.stop(0);
        }
    }

    /**
     * isLogin is set before saving so the splash finds a saved login; the password given decides
     * which branch a case reaches.
     */
    private static void save(String account, String password) {
        UserView user = new UserView();
        user.setAccountId(account);
        user.setUserPass(password);
        user.setIsLogin(true);
        user.saveToConfig(RuntimeEnvironment.getApplication());
    }

    /**
     * The intent comes from the package manager, so the splash receives the same intent as a
     * launcher start; start is still told the class explicitly.
     */
    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(SplashActivity.class, intent);
    }
}
