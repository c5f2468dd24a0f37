/*
 * Robolectric tests for the points and money features: the money tab, the task screen and its
 * counters, the points mall page inside CreditActivity, the order page and collections. Each test
 * starts from a fresh user whose Store record is edited directly to set points, profile data,
 * reads or collections. It then checks the URLs and intents the app builds from the server's base
 * URL. A WebView shadow downloads the page from the server and fires its buttons through the
 * JavaScript bridge, so the mall page's calls can be followed back to the task screen.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.duiba.credits.CreditActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.obsavo.main.user.UserAddrActivity;
import cn.obsavo.main.user.UserCollectionTabActivity;
import cn.obsavo.main.user.UserTaskActivity;
import cn.obsavo.model.MenuItem;
import cn.obsavo.model.UserView;
import cn.rendanix.framework.banner.SimpleImageBanner;
import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.Store;

@Config(shadows = MoneyJobsTest.BrowsingWebView.class)
public class MoneyJobsTest extends AppTestBase {

    /** Robolectric's WebView loads nothing: this one fetches the page with the headers it is given, as a device's would. */
    @Implements(WebView.class)
    public static class BrowsingWebView extends ShadowWebView {
        /**
         * Holds the body of the last loaded page. It stays empty until loadUrl runs or when the
         * fetch fails, and press then finds no button.
         */
        String page = "";

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // super keeps the usual shadow bookkeeping of the loaded URL before the page is
            // fetched.
            super.loadUrl(url, headers);
            try {
                URLConnection c = new URL(url).openConnection();
                // The headers the app passes are sent with the request, as a device WebView would
                // send them.
                if (headers != null) headers.forEach(c::setRequestProperty);
                // The fetch runs on the calling thread and finishes before loadUrl returns.
                page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                page = "";
            }
        }

        /** Runs the page button's app.call('arg', …) on the JavaScript bridge's own thread, then lets the main thread answer. */
        void press(String label) throws Exception {
            // Finds onclick="app.name(args)" followed by the label and the start of the closing
            // tag. Group 1 is the method name and group 2 is the raw argument text.
            Matcher b = Pattern.compile("onclick=\"app\\.(\\w+)\\(([^\"]*)\\)\">" + Pattern.quote(label) + "<").matcher(page);
            assertTrue("no button " + label, b.find());
            // HTML entities are undone first, with &amp; last, so &amp;lt; becomes &lt; and not <.
            // Each single-quoted argument is then taken with its backslash escapes removed, for
            // example 'it\'s' gives it's.
            Matcher a = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'").matcher(b.group(2).replace("&quot;", "\"").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&"));
            // Every argument is passed as a String.
            java.util.List<Object> args = new java.util.ArrayList<>();
            while (a.find()) args.add(a.group(1).replaceAll("\\\\(.)", "$1"));
            Object bridge = getJavascriptInterface("app");
            // Every public bridge method with this name and argument count is called.
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(b.group(1)) && m.getParameterCount() == args.size()) {
                    m.setAccessible(true);
                    // The call runs on its own thread and is joined, so it runs off the main
                    // thread as a device bridge call does. Anything it posts to the main looper
                    // waits for idle(0) below.
                    Thread js = new Thread(() -> {
                        try {
                            m.invoke(bridge, args.toArray());
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
                    js.start();
                    js.join();
                }
            }
            // idle(0) runs what the bridge posted without moving the clock.
            idle(0);
        }
    }

    @After
    public void resetTab() {
        // selectedTab is static, so a value set by one test would make the next MainActivity open
        // on another tab.
        MainActivity.selectedTab = 0;
    }

    private static String started(Intent intent) {
        // Returns the full class name of the started component, compared with getName in the
        // asserts.
        return intent.getComponent().getClassName();
    }

    // banner opens its link; invite shares the register url; points opens tasks; view ads goes to the news tab
    @Test
    public void moneyTab() throws Exception {
        Store.User u = freshUser();
        // The tab is set before start so that MainActivity opens on tab 2.
        MainActivity.selectedTab = 2;
        MainActivity main = start(MainActivity.class);
        SimpleImageBanner banner = (SimpleImageBanner) main.findViewById(R.id.bannerMoney);
        // Banner pages exist only once the banner list has been loaded.
        waitFor(() -> banner.getViewPager().getChildCount() > 0);
        banner.getViewPager().getChildAt(0).performClick();
        Intent article = nextStarted();
        assertEquals(ArticleViewActivity.class.getName(), started(article));
        // The first banner item's link becomes the article URL, built from the news pattern set by
        // pointAt.
        assertEquals(server.getBaseUrl() + "/news/15.html", article.getStringExtra("url"));

        main.findViewById(R.id.btnInvitaionFriend).performClick();
        // The invite dialog must show the register link with this user's id as inviter.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "/register?inviter=" + u.id));
        main.findViewById(R.id.btnPoint).performClick();
        assertEquals(UserTaskActivity.class.getName(), started(nextStarted()));
        main.findViewById(R.id.btnViewAdv).performClick();
        // The view-ads button switches to tab 0 by hiding the tab2 fragment and showing tab0, not
        // by starting another activity.
        waitFor(() -> MainActivity.selectedTab == 0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab2").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
    }

    // articles read in the app count toward 天天读 (logged out, none); task rows lead to their screens; the points shop opens the mall page
    @Test
    public void tasks() throws Exception {
        Store.User u = freshUser();
        u.points = 120;
        ListView news = NewsJobsTest.newsList(start(MainActivity.class));
        // Positions 1 and 2 are opened signed in and position 3 signed out, and each click's
        // intent is started so the reader itself runs. Only the two signed-in reads count, hence
        // 2/5 below.
        for (int p : new int[]{1, 2, 3}) {
            UserView.getInstance().setIsLogin(p < 3);
            news.performItemClick(null, p, p);
            start(ArticleViewActivity.class, nextStarted());
        }
        UserView.getInstance().setIsLogin(true);
        UserTaskActivity a = start(UserTaskActivity.class);
        TextView point = (TextView) a.findViewById(R.id.tvPoint);
        // The 120 comes from the store's points, set before the screen loaded.
        waitFor(() -> point.getText().toString().equals("120"));
        assertTrue(shows(a, "已坚持登录1天") && shows(a, "天天读 2/5") && shows(a, "大学堂 0/1"));
        a.findViewById(R.id.tvAddrStatus).performClick();
        assertEquals(UserAddrActivity.class.getName(), started(nextStarted()));
        a.findViewById(R.id.tvUniversityStatus).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), started(main));
        // The university row reopens MainActivity with exactly these two flags and sets
        // selectedTab to 1 for it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertEquals(1, MainActivity.selectedTab);
        a.findViewById(R.id.btnShop).performClick();
        // The shop intent is not started as soon as the click is handled, so the test waits for
        // it; its URL carries the user id.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent shop = nextStarted();
        assertEquals(CreditActivity.class.getName(), started(shop));
        assertEquals(server.getBaseUrl() + "/credit/login?uid=" + u.id, shop.getStringExtra("url"));
    }

    // what the mall page asks for (share, login, copy its code, show the points) reaches the task screen
    @Test
    public void mallPageAsksTheTaskScreen() throws Exception {
        Store.User u = freshUser();
        u.points = 120;
        UserTaskActivity a = start(UserTaskActivity.class);
        TextView point = (TextView) a.findViewById(R.id.tvPoint);
        waitFor(() -> point.getText().toString().equals("120"));
        // The store now holds 150, but the screen keeps showing 120 until the page asks it to
        // refresh.
        u.points = 150;
        a.findViewById(R.id.btnShop).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        CreditActivity mall = start(CreditActivity.class, nextStarted());
        // The WebView is the first child of the mall's content view, and Shadow.extract returns
        // its BrowsingWebView shadow.
        BrowsingWebView page = Shadow.extract(((ViewGroup) mall.findViewById(android.R.id.content)).getChildAt(0));
        // Each press must leave a showing dialog with the given text.
        page.press("分享");
        assertTrue(tip("积分商城"));
        page.press("登录");
        assertTrue(tip("跳转到登录页面？"));
        page.press("复制兑换码 " + u.exchangeCode);
        // The copy button must put exactly the store's exchange code on the clipboard.
        assertEquals(u.exchangeCode, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        page.press("刷新积分");
        // The point text is checked without waiting, so the refresh must already have landed by
        // the end of press's idle(0).
        assertEquals("150", point.getText().toString());
    }

    // finished tasks show as completed and no longer lead anywhere
    @Test
    public void tasksCompleted() throws Exception {
        Store.User u = freshUser();
        u.nick = "n";
        u.birthday = "1990-01-01";
        u.sex = 2;
        u.avatar = "/a.png";
        u.addresses.add(new JSONObject());
        u.studyDays.add(LocalDate.now().toString());
        // Reads are keyed as date/number, so i from 1 to 6 makes six distinct reads dated today,
        // which together with the profile fields, address and study day finish every task.
        for (int i = 1; i <= 6; i++) u.reads.add(LocalDate.now() + "/" + i);
        UserTaskActivity a = start(UserTaskActivity.class);
        // The read count is shown uncapped, as 6/5.
        waitFor(() -> shows(a, "天天读 6/5"));
        for (int id : new int[]{R.id.tvReadStatus, R.id.tvUniversityStatus, R.id.tvAvatarStatus, R.id.tvUserInfoStatus, R.id.tvAddrStatus}) {
            TextView row = (TextView) a.findViewById(id);
            assertEquals("已完成", row.getText().toString());
            // A finished row must have no click listener left.
            assertFalse(row.hasOnClickListeners());
        }
    }

    // the user menu's order entry opens the mall's order page
    @Test
    public void orders() throws Exception {
        Store.User u = freshUser();
        MainActivity.selectedTab = 3;
        MainActivity main = start(MainActivity.class);
        View user = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        PtrFrameLayout ptr = (PtrFrameLayout) user.findViewById(R.id.load_more_list_view_ptr_frame);
        // The clock moves 300 ms so the user tab's delayed work runs; only after that is waiting
        // for the refresh to end meaningful.
        idle(300);
        waitFor(() -> !ptr.isRefreshing());
        ListView menu = (ListView) user.findViewById(R.id.listView);
        // The menu is searched by item text, not by position, and rows that are not MenuItem are
        // skipped.
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MenuItem && ((MenuItem) item).getText().equals("兑换记录")) {
                // No row view is passed; the list's listener gets i as both position and id.
                menu.performItemClick(null, i, i);
            }
        }
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent order = nextStarted();
        assertEquals(CreditActivity.class.getName(), started(order));
        // The order URL, like the login URL, carries the user id.
        assertEquals(server.getBaseUrl() + "/credit/order?uid=" + u.id, order.getStringExtra("url"));
    }

    // collected articles open in the reader; collected courses on the second page
    @Test
    public void collections() throws Exception {
        Store.User u = freshUser();
        // Article 3 is collected and course 6 liked; the liked course is expected on the second
        // page.
        u.collections.add(3);
        u.likes.add(6);
        UserCollectionTabActivity a = start(UserCollectionTabActivity.class);
        // 200 ms of clock lets the pages' delayed loading start.
        idle(200);
        assertEquals("我的收藏", a.getTitle().toString());
        View articles = UniversityJobsTest.page(a, 0), courses = UniversityJobsTest.page(a, 1);
        waitFor(() -> shows(articles, "月薪五千如何开始理财") && shows(courses, "手机摄影入门"));
        ListView list = (ListView) articles.findViewById(R.id.listView);
        // The first row's view is passed, and the intent must carry the article's URL and its
        // title for sharing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent article = nextStarted();
        assertEquals(ArticleViewActivity.class.getName(), started(article));
        assertEquals(server.getBaseUrl() + "/news/3.html", article.getStringExtra("url"));
        assertEquals("月薪五千如何开始理财", article.getStringExtra("share_title"));
    }
}
