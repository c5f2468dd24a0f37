/*
 * Robolectric tests of the university tab and the course screens, checked against the test
 * server's Store. They preload joins, likes, read chapters and last chapters on a Store.User. They
 * then drive the UI with clicks, touch events and faked activity results, and check both the
 * intents started and the server state that the app's requests changed. MainActivity.selectedTab
 * is static and picks the opening tab, so resetTab sets it back to 0 after every test. The helpers
 * click, likeIcon and page find views by text, by drawable resource and by fragment tag.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import cn.obsavo.main.university.CourseDetailActivity;
import cn.obsavo.main.university.UniversityCategoryActivity;
import cn.obsavo.main.user.LoginActivity;
import cn.obsavo.main.user.UserCourseCollectionTabActivity;
import cn.obsavo.model.UserView;
import cn.rendanix.framework.banner.SimpleImageBanner;
import cn.rendanix.framework.model.JsonResult;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import stubserver.Store;

public class UniversityJobsTest extends AppTestBase {

    @After
    public void resetTab() {
        // The field outlives the activity, so without this reset a later test's MainActivity would
        // open on tab 1.
        MainActivity.selectedTab = 0;
    }

    // grid, category popup, banner and study plan (login first) on the university tab
    @Test
    public void universityHome() throws Exception {
        MainActivity.selectedTab = 1;
        MainActivity main = start(MainActivity.class);
        idle(200);
        GridView grid = (GridView) main.findViewById(R.id.gvRecommendUniversity);
        // Four items means the recommended list has arrived; clicking position 3 must open course
        // 6, which ties item order to the server's data.
        waitFor(() -> grid.getCount() == 4);
        assertTrue(shows(main, "个人理财必修课"));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(6, nextStarted().getIntExtra("courseId", 0));

        main.findViewById(R.id.llCourse).performClick();
        PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView cats = pop.getContentView().findViewById(R.id.gvCourseCategory);
        // Position 1 is the second category, so the intent carries categoryId 2, its name and a
        // background URL rooted at the server's base URL; the popup must close after the pick.
        cats.performItemClick(null, 1, 1);
        Intent cat = nextStarted();
        assertEquals(UniversityCategoryActivity.class.getName(), cat.getComponent().getClassName());
        assertEquals(2, cat.getIntExtra("categoryId", 0));
        assertEquals("职场", cat.getStringExtra("categoryname"));
        assertEquals(server.getBaseUrl() + "/img/catbg2.png", cat.getStringExtra("backUrl"));
        assertFalse(pop.isShowing());

        ViewPager pager = ((SimpleImageBanner) main.findViewById(R.id.bannerUniversity)).getViewPager();
        // The banner's first page maps to course 1.
        pager.getChildAt(0).performClick();
        assertEquals(1, nextStarted().getIntExtra("courseId", 0));

        // Logged out, the study-plan entry first starts LoginActivity; freshUser runs before the
        // faked RESULT_OK so a user exists when the result arrives, and only then is the study
        // plan started.
        main.findViewById(R.id.llStudyPlan).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        freshUser();
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(UserCourseCollectionTabActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // a category's courses, paged (swipe to the end loads page 2) until the server has no more
    @Test
    public void categoryList() {
        // The extras match what the home popup passes for category 2, so the screen starts without
        // going through the popup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversityCategoryActivity.class)
                .putExtra("categoryId", 2).putExtra("categoryname", "职场").putExtra("backUrl", server.getBaseUrl() + "/img/catbg2.png");
        UniversityCategoryActivity a = start(UniversityCategoryActivity.class, intent);
        idle(200);
        ListView list = (ListView) a.findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 3);
        // A drag from y 200 up to y 100 over 100 ms scrolls the list to its end, which asks for
        // page 2.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        // The end-of-data footer shows and the count stays 3, so page 2 added no rows and none
        // were repeated.
        waitFor(() -> shows(a, "All the data has been loaded"));
        assertEquals(3, list.getCount());
        assertTrue(shows(a, "职场沟通十讲") && shows(a, "时间管理实战") && shows(a, "通识（共3节）") && shows(a, "职场"));
        // Row 1 opens course 4.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(4, nextStarted().getIntExtra("courseId", 0));
    }

    // join, play a chapter, next chapter on completion, progress, like and share reports
    @Test
    public void courseDetail() throws Exception {
        // The returned Store.User is read directly; its joins, lastChapter, likes and shares
        // change as the app's requests reach the server.
        Store.User u = freshUser();
        CourseDetailActivity a = start(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("courseId", 1));
        waitFor(() -> shows(a, "个人理财必修课"));
        ExpandableListView chapters = (ExpandableListView) a.findViewById(R.id.elistView);
        // Before joining, group position 2 shows a must-join dialog instead of playing; it is
        // dismissed so later clicks reach the activity.
        chapters.performItemClick(null, 2, 2);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "报名后才可观看哦！"));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.btnJoin).performClick();
        waitFor(() -> u.joins.contains(1));
        // After the join, the same click plays chapter 103, which the server records as the last
        // chapter of course 1.
        chapters.performItemClick(null, 2, 2);
        waitFor(() -> Integer.valueOf(103).equals(u.lastChapter.get(1)));
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) a.findViewById(R.id.custom_videoplayer_standard);
        // Calling the VideoView's completion listener by hand ends playback, after which the app
        // moves on and reports chapter 105.
        shadowOf((VideoView) player.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        waitFor(() -> Integer.valueOf(105).equals(u.lastChapter.get(1)));
        a.findViewById(R.id.tvLike).performClick();
        waitFor(() -> u.likes.contains(1));
        // Share opens a dialog; clicking its button with that label reports the share and starts a
        // chooser whose wrapped EXTRA_INTENT text ends with the course page path.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.actionShare));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享");
        waitFor(() -> u.shares.contains(1));
        Intent sent = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/course/1.html"));
    }

    // logged out, join asks for login and then reloads the course as the user left it; like toggles off
    @Test
    public void courseDetailAfterLogin() throws Exception {
        CourseDetailActivity a = start(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("courseId", 1));
        waitFor(() -> shows(a, "个人理财必修课"));
        View join = a.findViewById(R.id.btnJoin);
        join.performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Server state is changed while LoginActivity is pending, so the reload after RESULT_OK
        // must show a joined, liked course resumed at chapter 105.
        Store.User u = freshUser();
        u.joins.add(1);
        u.likes.add(1);
        u.lastChapter.put(1, 105);
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent());
        ExpandableListView chapters = (ExpandableListView) a.findViewById(R.id.elistView);
        // The join button losing its click listener marks the end of the reload; by then group 1
        // is expanded and the player shows that chapter's title.
        waitFor(() -> !join.hasOnClickListeners());
        assertTrue(chapters.isGroupExpanded(1));
        assertTrue(shows(a.findViewById(R.id.custom_videoplayer_standard), "2.1 储蓄与货币基金"));
        assertEquals(R.mipmap.icon_like_selected, likeIcon(a));
        // A second like click unlikes: the icon switches back, the server drops course 1 from
        // likes, and joins stays exactly [1] with no repeated join.
        a.findViewById(R.id.tvLike).performClick();
        waitFor(() -> likeIcon(a) == R.mipmap.icon_like);
        assertFalse(u.likes.contains(1));
        assertEquals(List.of(1), u.joins);
    }

    // share waits for the course to load; a joined course whose only group has no chapters yet opens with nothing to play
    @Test
    public void courseDetailWithoutChapters() throws Exception {
        CourseDetailActivity missing = start(CourseDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("courseId", 99));
        waitFor(() -> shows(missing, "课程不存在"));
        // Share on a course that never loaded still returns true from onOptionsItemSelected.
        assertTrue(missing.onOptionsItemSelected(new RoboMenuItem(R.id.actionShare)));
        // Course 90 is built from course 4 with its chapters cut to the first entry; finally
        // removes it so the shared Store is left as it was.
        JSONObject course = (JSONObject) server.store().course(4).clone();
        course.put("courseId", 90);
        course.put("chapters", new JSONArray(List.of(course.getJSONArray("chapters").get(0))));
        server.store().courses.add(course);
        try {
            freshUser().joins.add(90);
            CourseDetailActivity a = start(CourseDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class).putExtra("courseId", 90));
            waitFor(() -> shows(a, "时间管理实战") && shows(a, "第一章 认识时间"));
            // No click listener on join shows the screen took the joined path even with nothing to
            // play.
            assertFalse(a.findViewById(R.id.btnJoin).hasOnClickListeners());
        } finally {
            server.store().courses.remove(course);
        }
    }

    /**
     * Reads which resource the like TextView's left compound drawable was created from, so the
     * like state is checked without comparing bitmaps.
     */
    private static int likeIcon(Activity a) {
        return shadowOf(((TextView) a.findViewById(R.id.tvLike)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Depth-first walk that clicks every TextView whose whole text equals the label, not only the
     * first, and does nothing when none matches.
     */
    static void click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    // study plan lists the joined courses with progress and the liked ones; a row opens the course
    @Test
    public void studyPlan() throws Exception {
        // Course 1 is joined with chapter 102 read, and course 2 is liked; the studying page must
        // show course 1 with 20% and must leave the liked course out.
        Store.User u = freshUser();
        u.joins.add(1);
        u.readChapters.add(102);
        u.likes.add(2);
        UserCourseCollectionTabActivity a = start(UserCourseCollectionTabActivity.class);
        idle(200);
        assertEquals("学习计划", a.getTitle().toString());
        // Page 0 is the studying list and page 1 the liked list.
        View studying = page(a, 0), liked = page(a, 1);
        waitFor(() -> shows(studying, "个人理财必修课") && shows(liked, "股票投资基础"));
        assertTrue(shows(studying, "1.1 为什么要理财") && shows(studying, "20%") && !shows(studying, "股票投资基础"));
        ListView list = (ListView) studying.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, nextStarted().getIntExtra("courseId", 0));
    }

    /**
     * Finds a pager fragment by the tag FragmentPagerAdapter gives it, android:switcher:<pager
     * id>:<position>; the fragment must already exist, since getView is called on the result.
     */
    static View page(FragmentActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }
}
