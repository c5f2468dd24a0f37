/*
 * Robolectric tests drive MainActivity and the news screens against the stub server: tab
 * switching, the guide pages, channel loading with failure and retry, the paged article list with
 * its banner and inline ads, article sharing, and the channel editor. Each test acts through real
 * clicks or synthetic touch events, then waits on the UI or on the server's Store records until a
 * condition holds. The helpers reach views by position and tag (first content child, first child
 * of the tab strip, fragment tags), so they follow those layouts. Scrolls and pulls go through
 * drag, which sends one down, ten moves and one up, 100 ms apart.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.obsavo.main.fragment.NewsChannelFragment;
import cn.obsavo.main.news.NewsChannelActivity;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.model.ArticleModelView;
import cn.obsavo.model.IFLYAd;
import cn.obsavo.model.UserView;
import cn.rendanix.framework.model.JsonResult;
import me.kaede.tagview.TagView;
import stubserver.Store;

public class NewsJobsTest extends AppTestBase {

    // tab bar, selectedTab on a CLEAR_TOP|SINGLE_TOP restart, MoneyFragment's NOTIFY_TO_READER back to news
    @Test
    public void mainTabsSelectedTabAndReaderBroadcast() throws Exception {
        freshUser();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Tab indexes follow the fragment tags "tab0" to "tab3"; the news tab is shown first and
        // tabUser maps to tab3.
        assertEquals(0, shownTab(main));
        main.findViewById(R.id.tabUser).performClick();
        assertEquals(3, shownTab(main));
        // selectedTab is static, so it is set before the new intent arrives; the same instance
        // then switches from tab 3 to tab 1.
        MainActivity.selectedTab = 1;
        // ActivityController.newIntent delivers the intent to the running instance rather than
        // building a new activity, which is why main still refers to the activity being checked.
        c.newIntent(new Intent(main, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        assertEquals(1, shownTab(main));
        main.findViewById(R.id.tabMoney).performClick();
        main.findViewById(R.id.btnViewAdv).performClick();
        // The switch back to the news tab arrives asynchronously after the button click, so the
        // test waits instead of asserting at once.
        waitFor(() -> shownTab(main) == 0);
    }

    // three guide pages; the last page's button, or a drag past the last page, finishes with RESULT_OK
    @Test
    public void guidePagesFinishWithResultOk() {
        GuidMainActivity guide = start(GuidMainActivity.class);
        ViewPager pager = content(guide);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(shows(guide, "海量资讯，随时阅读"));
        // Passing false jumps without a scroll animation; the wait covers the page text being laid
        // out.
        pager.setCurrentItem(2, false);
        waitFor(() -> shows(guide, "阅读分享，轻松赚钱"));
        click(guide.getWindow().getDecorView(), "开始使用");
        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());

        GuidMainActivity swiped = start(GuidMainActivity.class);
        ViewPager pager2 = content(swiped);
        // A positive drag on the first page pulls toward a page that does not exist, and the guide
        // must stay open.
        pager2.beginFakeDrag();
        pager2.fakeDragBy(200);
        pager2.endFakeDrag();
        assertFalse(swiped.isFinishing());
        pager2.setCurrentItem(2, false);
        pager2.beginFakeDrag();
        // endFakeDrag is not called before the check, so the finish must happen while the drag
        // past the last page is still in progress.
        pager2.fakeDragBy(-200);
        assertTrue(swiped.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(swiped).getResultCode());
    }

    // a failed tag load shows the message and retry; retry fills strip and pager, "推荐" first
    @Test
    public void newsChannelsFailureRetryThenTabs() {
        // Nothing is expected to listen on port 1 of the loopback address, so the tag request
        // fails fast and the loading panel shows its network message.
        pointAt("http://127.0.0.1:1");
        MainActivity main = start(MainActivity.class);
        TextView message = (TextView) main.findViewById(R.id.tvLoading);
        waitFor(message::isShown);
        assertEquals("网络连接失败，请检查网络", message.getText().toString());
        // The stub server is restored before the retry click so that the retry succeeds.
        pointAt(server.getBaseUrl());
        main.findViewById(R.id.btnLoading).performClick();
        waitFor(() -> tabNames(main).size() == 4);
        // The recommended tab always comes first, followed by the stub's three tags in order.
        assertEquals(List.of("推荐", "财经", "科技", "理财"), tabNames(main));
        assertFalse(main.findViewById(R.id.loading).isShown());
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_2);
        assertEquals(4, pager.getAdapter().getCount());
        // Tab strip children and pager items share indexes: tapping child 2 moves the pager to
        // item 2.
        tabs(main).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    // first page with the ad banner, row layouts by showModel, load-more to the end, pull to refresh, taps
    @Test
    public void newsListPagesRowsAndOpensArticles() {
        MainActivity main = start(MainActivity.class);
        ListView list = newsList(main);
        // Position 0 is the banner header, so articles start at position 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(10, articles(list).size());
        for (int p = 1; p <= 4; p++) {
            ArticleModelView a = (ArticleModelView) list.getItemAtPosition(p);
            // Each row's layout is mapped back to a showModel through layoutModel and compared
            // with the article's own showModel, covering the first four rows.
            assertEquals(a.getShowModel(), layoutModel(list.getAdapter().getView(p, null, list)));
        }
        ArticleModelView first = (ArticleModelView) list.getItemAtPosition(1);
        // Position 1 is the first article because the header takes position 0; the id passed is 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = nextStarted();
        assertEquals(ArticleViewActivity.class.getName(), open.getComponent().getClassName());
        // The article url is the base url plus "/news/<id>.html", so article 1 gives
        // "/news/1.html".
        assertEquals(server.getBaseUrl() + "/news/1.html", open.getStringExtra("url"));
        assertEquals(first.getArticleTitle(), open.getStringExtra("share_title"));
        assertEquals(first.getArticleDigest(), open.getStringExtra("share_content"));
        assertEquals(first.getArticleCoverURL(), open.getStringExtra("share_image_url"));
        assertEquals(1L, open.getLongExtra("id", 0));

        ViewPager banner = bannerPager(list);
        assertEquals(2, banner.getAdapter().getCount());
        // The banner's first page opens article 3 with that article's title as share_title.
        banner.getChildAt(0).performClick();
        Intent ad = nextStarted();
        assertEquals(server.getBaseUrl() + "/news/3.html", ad.getStringExtra("url"));
        assertEquals("理财入门：从零开始", ad.getStringExtra("share_title"));

        // Each scroll to the end loads one more page: 10 grows to 20, then 25 once the last, short
        // page arrives.
        for (int n : new int[]{20, 25}) {
            scrollToEnd(list);
            settle(() -> articles(list).size() == n);
        }
        scrollToEnd(list);
        // A third scroll loads nothing more and shows the "no more" footer text; the count stays
        // at 25.
        settle(() -> shows(list.getRootView(), main.getString(R.string.cube_views_load_more_loaded_no_more)));
        assertEquals(25, articles(list).size());
        // The list is moved back to the top before pulling, so the drag reaches the refresh frame
        // instead of scrolling the list.
        list.setSelection(0);
        idle(100);
        pull(main.findViewById(R.id.load_more_list_view_ptr_frame));
        // A refresh replaces the list with the first page of 10, and the banner header is not
        // added a second time.
        settle(() -> articles(list).size() == 10);
        assertEquals(1, list.getHeaderViewsCount());
    }

    // placeholder ads join at rows 10 and 20, count as exposed once shown; poster clicks reported, a second within 5 s dropped
    @Test
    public void nativeAdsAtTenthRowsExposedAndClicksReported() throws Exception {
        Store.User user = freshUser();
        MainActivity main = start(MainActivity.class);
        ListView list = newsList(main);
        for (int n : new int[]{20, 25}) {
            scrollToEnd(list);
            settle(() -> articles(list).size() == n);
        }
        List<Integer> adRows = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++)
            if (list.getItemAtPosition(p) instanceof IFLYAd) adRows.add(p - list.getHeaderViewsCount());
        assertEquals(List.of(10, 20), adRows);

        // Position 11 is the first ad; selecting it brings it on screen so that it can be counted
        // as exposed.
        list.setSelection(11);
        IFLYAd ad = (IFLYAd) list.getItemAtPosition(11);
        // settle moves the clock on with each poll, which lets delayed exposure work run.
        settle(() -> ad.isExposured);
        assertTrue(shows(ad.adContainer, ad.aditem.getTitle()));
        View poster = ad.adContainer.findViewById(R.id.img_poster);
        // While logged out a poster click sends nothing; quiet gives any request that did go out
        // time to land before the check.
        UserView.getInstance().setIsLogin(false);
        poster.performClick();
        quiet();
        assertTrue(user.adClicks.isEmpty());
        UserView.getInstance().setIsLogin(true);
        poster.performClick();
        // Two clicks in a row fall inside the drop window; after the first report arrives, quiet
        // lets a second one land if it was sent, so the count proves exactly one.
        poster.performClick();
        waitFor(() -> !user.adClicks.isEmpty());
        quiet();
        assertEquals(1, user.adClicks.size());
        // A failed ad request whose position a refresh has already dropped is ignored.
        newsPage(main).onAdFailed(null);
    }

    // the WebView loads the url; the share item opens the share panel, whose share hands the link on
    @Test
    public void articleViewLoadsUrlAndShares() {
        String url = server.getBaseUrl() + "/news/2.html";
        ArticleViewActivity view = start(ArticleViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class)
                .putExtra("url", url).putExtra("share_title", "标题").putExtra("share_content", "摘要"));
        WebView web = content(view);
        // The WebView's last loaded url must be the url extra, unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("标题", view.getTitle().toString());
        Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);
        // When share_title is given, the menu holds exactly one item, the share item.
        assertEquals(1, menu.size());
        shadowOf(view).clickMenuItem(menu.getItem(0).getItemId());
        Dialog panel = ShadowDialog.getLatestDialog();
        // The share panel is the latest dialog, and it shows the article url.
        assertTrue(shows(panel.getWindow().getDecorView(), url));
        click(panel.getWindow().getDecorView(), "分享");
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent; its text holds the digest, a newline, then the url.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("摘要\n" + url));

        ArticleViewActivity plain = start(ArticleViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class)
                .putExtra("url", url));
        Menu none = new RoboMenu(plain);
        plain.onCreateOptionsMenu(none);
        // Without share_title, no menu items are added.
        assertEquals(0, none.size());
    }

    // channel editor needs login, moves tags both ways, refuses an empty choice, saves and reloads the news tabs
    @Test
    public void channelEditorSavesChoiceAndReloadsTabs() throws Exception {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> tabNames(main).size() == 4);
        main.findViewById(R.id.btnChannel).performClick();
        // Before a user is set up, the channel button starts LoginActivity for a result instead of
        // the editor.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Store.User user = freshUser();
        main.findViewById(R.id.btnChannel).performClick();
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric only records intents started for a result, so the editor is started by hand
        // with the captured intent.
        NewsChannelActivity editor = start(NewsChannelActivity.class, edit);
        TagView chosen = (TagView) editor.findViewById(R.id.tagview), others = (TagView) editor.findViewById(R.id.tagview2);
        waitFor(() -> chosen.getChildCount() == 3);
        assertEquals(3, others.getChildCount());
        // Clicking child 0 three times works because each click moves that tag out and the next
        // one shifts into index 0, leaving the chosen view empty.
        for (int k = 0; k < 3; k++) chosen.getChildAt(0).performClick();
        shadowOf(editor).clickMenuItem(R.id.actionOK);
        // An empty choice shows a dialog and keeps the editor open.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请最少选择一个订阅"));
        assertFalse(editor.isFinishing());
        click(others, "健康");
        click(others, "科技");
        shadowOf(editor).clickMenuItem(R.id.actionOK);
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Saved tag ids follow click order: the health tag gives 5, then the technology tag gives
        // 2.
        assertEquals(List.of(5, 2), user.tags);
        // The result is fed back on the captured intent, as the editor's caller would receive it,
        // which makes main reload its tabs.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> tabNames(main).equals(List.of("推荐", "健康", "科技")));
    }

    /**
     * Scans tab0 to tab3 and returns the index of the one added and not hidden, or -1 if none; a
     * second visible tab fails the assertion.
     */
    private static int shownTab(MainActivity main) {
        int shown = -1;
        for (int i = 0; i < 4; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (f != null && f.isAdded() && !f.isHidden()) {
                assertEquals("one tab at a time", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T content(Activity a) {
        return (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup tabs(MainActivity main) {
        // The tab views sit inside the first child of tl_1, not directly under it.
        return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tl_1)).getChildAt(0);
    }

    private static List<String> tabNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        // Each tab child must be a TextView, or the cast fails.
        for (int i = 0; i < tabs(main).getChildCount(); i++) names.add(((TextView) tabs(main).getChildAt(i)).getText().toString());
        return names;
    }

    private static ViewPager bannerPager(ListView list) {
        // The banner is looked up through the list because it is one of the list's header views.
        return ((cn.rendanix.framework.banner.SimpleImageBanner) list.findViewById(R.id.bannerNews)).getViewPager();
    }

    /**
     * Depth first; every TextView whose text matches exactly is clicked, not just the first one
     * found.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** The showModel a row's layout stands for. */
    private static int layoutModel(View row) {
        // The checks run in this order: three covers give 1, a digest gives 3, and otherwise a
        // full-width cover gives 2 and anything else 0; a row without ivCoverURL fails with a null
        // pointer.
        if (row.findViewById(R.id.ivCoverURL3) != null) return 1;
        if (row.findViewById(R.id.tvArticleDigest) != null) return 3;
        return row.findViewById(R.id.ivCoverURL).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? 2 : 0;
    }

    /** The recommended page, kept by the news tab's own fragment manager. */
    static NewsChannelFragment newsPage(MainActivity main) {
        // Pages exist only after the tags load; "android:switcher:<pager id>:<position>" is the
        // tag FragmentPagerAdapter gives its fragments, so position 0 is the recommended page.
        waitFor(() -> tabNames(main).size() > 0);
        return (NewsChannelFragment) main.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_2 + ":0");
    }

    static ListView newsList(MainActivity main) {
        ListView list = (ListView) newsPage(main).getView().findViewById(R.id.listView);
        // Returns only once the first page of 10 articles is in.
        settle(() -> articles(list).size() == 10);
        return list;
    }

    private static List<ArticleModelView> articles(ListView list) {
        List<ArticleModelView> all = new ArrayList<>();
        // Headers and ads are skipped, so only articles are counted.
        for (int p = 0; p < list.getCount(); p++)
            if (list.getItemAtPosition(p) instanceof ArticleModelView) all.add((ArticleModelView) list.getItemAtPosition(p));
        return all;
    }

    /** Waits while the clock moves on, for postDelayed work and frames. */
    private static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each poll first moves the main looper clock on by 100 ms before it tests the
            // condition.
            idle(100);
            return condition.getAsBoolean();
        });
    }

    /** Gives a request that should not have gone out time to land. */
    private static void quiet() throws InterruptedException {
        // The sleep is real time, because requests complete off the main thread; idle(0) then runs
        // whatever they posted.
        Thread.sleep(300);
        idle(0);
    }

    private static void scrollToEnd(ListView list) {
        // Jumping to the last position first means the upward drag hits the end of the list and
        // triggers load more.
        list.setSelection(list.getCount() - 1);
        idle(0);
        drag(list, -300);
        idle(100);
    }

    private static void pull(View frame) {
        // A positive dy starts near the top and moves down 400 px, which is a pull.
        drag(frame, 400);
    }

    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Upward drags start 10 px above the bottom and downward ones 10 px below the top, so the
        // whole path stays inside the view.
        float x = v.getWidth() / 2f, y = dy < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + i * dy / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
