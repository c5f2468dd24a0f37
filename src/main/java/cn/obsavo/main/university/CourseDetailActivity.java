/*
 * Shows one course with its details, a two-level chapter list and a video player that plays
 * chapters in list order. refreshData requests GetCourse for the intent's courseId, then
 * onRecieveData stores the reply in courseModelView and refreshUI fills the views and rebuilds the
 * chapter groups. readGroup and readChapter hold the current position: they are set from the
 * server's last-read chapter or by tapping a chapter, and getNextChapter advances them when a
 * video ends. openVideo plays a chapter and reports it with UpdateLastReadChapter. Joining and
 * liking go through a login check, and the action bar turns opaque once the page scrolls past
 * 80dp.
 */
package cn.obsavo.main.university;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.utility.DipHelper;
import cn.rendanix.framework.widget.ObservableScrollView;
import cn.obsavo.main.BaseLoginActivity;
import cn.obsavo.main.R;
import cn.obsavo.main.adapter.ChapterAdapter;
import cn.obsavo.model.ChapterAdapterModelView;
import cn.obsavo.model.CourseModelView;
import cn.obsavo.model.SimpleCourseChapterModelView;
import cn.obsavo.model.UserView;
import cn.obsavo.utils.Constant;
import cn.obsavo.utils.ShareHelper;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDetailActivity extends BaseLoginActivity implements View.OnClickListener {


    private CourseModelView courseModelView;
    /**
     * Replaced in onCreate by the intent's courseId extra, which falls back to 0 when the extra is
     * absent.
     */
    private int courseId = 1;


    private TextView tvCourseTitle = null;
    private TextView tvCourseType = null;
    private TextView tvJoinNumber = null;
    private ObservableScrollView scrollView = null;
    private ImageView ivTeacherHeadURL = null;
    private TextView tvTeacherJob = null;
    private TextView tvTeacherName = null;
    private TextView tvTeacherTag = null;
    private TextView tvTeacherTime = null;
    private TextView tvCourseIntro = null;
    private TextView tvLike = null;
    private TextView tvJoin = null;

    /**
     * True while the action bar is transparent with an empty title; the scroll listener flips it
     * so each threshold crossing restyles the bar only once.
     */
    private boolean headerFlag = true;
    private JCVideoPlayerStandard videoPlayer = null;

    private ExpandableListView meListView;
    private List<ChapterAdapterModelView> chapters = new ArrayList<>();
    ChapterAdapter adapter = null;

    /**
     * Current chapter, as a group index into chapters and a child index within that group.
     * getNextChapter can leave readGroup past the last group and readChapter at -1.
     */
    private int readGroup = 0;
    private int readChapter = 0;

    /**
     * previousClickTime is the time of the last UpdateLastReadChapter report, used for its
     * 5-second flag. currentChapterId is the chapter loaded in the player, or -1 before any.
     */
    private long previousClickTime = 0;
    private int currentChapterId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        this.overflowActionBar = true;
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));

        setContentView(R.layout.layout_course_detail);

        courseId = getIntent().getIntExtra("courseId", 0);
        setTitle("");

        _init();

    }

    private void _init() {
        tvCourseIntro=find(R.id.tvCourseIntro);
        tvCourseTitle=find(R.id.tvCourseTitle);
        tvCourseType=find(R.id.tvCourseType);
        tvJoinNumber=find(R.id.tvJoinNumber);
        tvTeacherJob=find(R.id.tvTeacherJob);
        tvTeacherName=find(R.id.tvTeacherName);
        tvTeacherTag=find(R.id.tvTeacherTag);
        tvTeacherTime=find(R.id.tvTeacherTime);
        ivTeacherHeadURL=find(R.id.ivTeacherHeaderURL);
        tvJoin=find(R.id.btnJoin);
        tvLike=find(R.id.tvLike);

        videoPlayer = find(R.id.custom_videoplayer_standard);
        // When a video ends, getNextChapter moves the position on, and the next chapter plays if
        // it has a video URL. A chapter without a URL is not played but the position stays
        // advanced, and past the last chapter nothing plays.
        videoPlayer.setVideoCompltedHandler(new JCVideoPlayerStandard.OnVideoPlayComplted() {
            @Override
            public void onComplted() {
               Log.i("Video","onComplted");
                SimpleCourseChapterModelView model= getNextChapter();
                if(model!=null){
                    if(!TextUtils.isEmpty(model.getVideoURL())){
                        openVideo(model);
                    }
                }
            }
        });

        tvJoin.setOnClickListener(this);
        tvLike.setOnClickListener(this);

        meListView = find(R.id.elistView);
        meListView.setGroupIndicator(null);
        meListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Only joined courses play, and tapping a chapter without a video URL does
                // nothing. Returning false leaves the click unconsumed.
                if (courseModelView.getIsJoin() == 0) {
                    showQuestionDialog("报名后才可观看哦！");
                } else {
                    SimpleCourseChapterModelView chapter = (SimpleCourseChapterModelView) adapter.getChild(groupPosition, childPosition);
                    if (!TextUtils.isEmpty(chapter.getVideoURL())) {
                        readGroup = groupPosition;
                        readChapter = childPosition;

                        openVideo(chapter);
                        scrollView.scrollTo(0, 0);
                    }
                }
                return false;
            }
        });

        adapter = new ChapterAdapter(this, chapters);
        meListView.setAdapter(adapter);


        scrollView = find(R.id.scrollView);
        // 80dp converted to pixels: the scroll offset at which the header switches between
        // transparent and opaque.
        final int maxHeight = DipHelper.dipTopx(this, 80);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y > maxHeight) {
                    if (headerFlag) {
                        ActionBar actionBar = getSupportActionBar();
                        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarPrimary)));
                        actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarPrimary)));
                        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorActionBarPrimary)));
                        headerFlag = false;
                        setTitle("课程详情");
                    }

                } else {
                    if (!headerFlag) {
                        ActionBar actionBar = getSupportActionBar();
                        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
                        actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
                        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
                        headerFlag = true;
                        setTitle("");
                    }
                }
            }
        });

        onRefreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_university, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionShare: {
                // Nothing to share until the course has loaded.
                if (courseModelView == null)
                    return true;
                // Shares the course name, introduction, cover and a link built from
                // Constant.URL_COURSE and the course id. Only a completed share is reported;
                // errors and cancels are ignored.
                ShareHelper.showShare(this, courseModelView.getCourseName(),
                        courseModelView.getCourseIntroduction(),
                        courseModelView.getCourseCoverURL(),
                        String.format(Constant.URL_COURSE, courseModelView.getCourseId()),
                        new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                doSendCourseShare();
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(Platform platform, int i) {

                            }
                        });
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void doSendCourseShare(){
        // Only logged-in users report shares. The course id is sent under the newsId key, and
        // onRecieveData ignores the reply.
        if(UserView.getInstance().getIsLogin()){
            Map<String,Object> extras = new HashMap<>();
            extras.put("newsId",courseId);
            excute("User","AddCourseShare",extras);
        }
    }

    @Override
    protected boolean beforeFinished() {
        // If the player handles the back press itself, returning false keeps the activity open;
        // otherwise the player is released before finishing.
        if(JCVideoPlayer.backPress()){
            return false;
        }else{
            videoPlayer.release();
            return super.beforeFinished();
        }
    }

    private void openVideo(SimpleCourseChapterModelView chapter) {
        // Opening the chapter that is already loaded only scrolls to the top, with no restart and
        // no new report.
        if(chapter.getId() == currentChapterId){
            scrollView.scrollTo(0, 0);
        }else {
            currentChapterId = chapter.getId();
            videoPlayer.setUp(chapter.getVideoURL(), 0, chapter.getChapterName());
            // The click starts playback right after setUp, whereas refreshUI only loads the player
            // without starting it.
            videoPlayer.startButton.performClick();
            scrollView.scrollTo(0, 0);

            updateLastChapter(chapter.getId());

            // The group holding the new current chapter ends up expanded, whether or not it was
            // open before.
            adapter.setCurrentChapter(readGroup, readChapter);
            if(meListView.isGroupExpanded(readGroup)){
                meListView.collapseGroup(readGroup);
            }
            meListView.expandGroup(readGroup);

        }
    }

    private void updateLastChapter(int chapterId){
        // flag is 1 unless the previous report came less than 5000 ms earlier. Example: reports at
        // t=100000, 103000 and 109000 get flags 1, 0 and 1, since 3000 < 5000 but 6000 is not.
        // previousClickTime updates on every call, so a run of quick opens keeps sending 0.
        long t=System.currentTimeMillis();
        int flag=1;
        if(t-previousClickTime<5000){
            flag=0;
        }
        previousClickTime=t;
        Map<String, Object> extras = new HashMap<>();
        extras.put("courseId", courseId);
        extras.put("chapterId", chapterId);
        extras.put("flag", flag);

        excute("University","UpdateLastReadChapter",extras);
    }

    /**
     * Steps to the next chapter and returns it, crossing into later groups and skipping empty ones
     * through recursion, or returns null past the last chapter. Example with group sizes 2 and 3:
     * from (0,1) it sets (1,-1), recurses and returns group 1 child 0. From (1,2) it sets (2,-1)
     * and returns null, leaving the position past the end. A readChapter beyond its group's last
     * index matches neither branch and also gives null.
     */
    private SimpleCourseChapterModelView getNextChapter() {
        SimpleCourseChapterModelView chapter = null;
        if ((chapters.size() - 1) >= readGroup) {
            if (chapters.get(readGroup).getChapters().size() - 1 > readChapter) {
                readChapter++;
                chapter = chapters.get(readGroup).getChapters().get(readChapter);
            } else if (chapters.get(readGroup).getChapters().size() - 1 == readChapter) {
                readGroup++;
                readChapter = -1;
                chapter = getNextChapter();
            }
        }
        return chapter;
    }

    @Override
    protected void refreshData() {

        Map<String, Object> extras = new HashMap<>();
        extras.put("courseId", courseId);

        excute("University", "GetCourse", extras);
    }

    private void refreshUI() {
        if (courseModelView.getIsBegin() == 1) {
            tvTeacherTime.setText("已开课");
        } else {
            tvTeacherTime.setText("暂未开课");
        }

        tvTeacherTag.setText(courseModelView.getCourseCycle());
        tvTeacherName.setText(courseModelView.getTeacherName());
        tvTeacherJob.setText(String.format("%s %s", courseModelView.getTeacherJobName(), courseModelView.getUniversityName()));
        tvCourseIntro.setText(courseModelView.getCourseIntroduction());
        tvCourseTitle.setText(courseModelView.getCourseName());
        tvCourseType.setText(courseModelView.getCourseTypeName());
        tvJoinNumber.setText(String.valueOf(courseModelView.getJoinCount()));

        refreshLikeIcon();

        // The avatar loads only when a URL is given; the course cover always goes into the
        // player's thumbnail.
        if (!TextUtils.isEmpty(courseModelView.getTeacherAvatarURL()))
            Glide.with(mContext).load(courseModelView.getTeacherAvatarURL()).into(ivTeacherHeadURL);

        Glide.with(mContext).load(courseModelView.getCourseCoverURL()).into(videoPlayer.thumbImageView);

        // The course may be reloaded after a re-login, so rebuild the group list
        chapters.clear();
        int groupIndex = 0;
        // Groups are the top-level chapters (parentChapterId 0), in server order. getChildChapters
        // collects each group's direct children and, along the way, moves readGroup and
        // readChapter to the server's last-read chapter when it finds it.
        for (SimpleCourseChapterModelView chapter : courseModelView.getChapters()) {
            if (chapter.getParentChapterId() == 0) {
                ChapterAdapterModelView chapterModel = new ChapterAdapterModelView();
                chapterModel.setChapter(chapter);
                chapterModel.setChapters(getChildChapters(chapter.getId(), groupIndex));
                chapters.add(chapterModel);
                groupIndex++;
            }
        }

        if (courseModelView.getIsJoin() == 1) {
            // For a joined course, the player is loaded with the last-read chapter but not
            // started; with no chapter at that position (no groups, an empty group, or autoplay
            // past the end) it is loaded empty.
            SimpleCourseChapterModelView chapter = readGroup < chapters.size() && readChapter >= 0
                    && readChapter < chapters.get(readGroup).getChapters().size() ? chapters.get(readGroup).getChapters().get(readChapter) : null;
            if(chapter == null || TextUtils.isEmpty(chapter.getVideoURL())) {
                videoPlayer.setUp("", 1,"");
            }else {
                videoPlayer.setUp(chapter.getVideoURL(), 1, chapter.getChapterName());
            }

            // A joined course cannot be joined again: the button is grayed and loses its listener,
            // as after a JoinCourse reply.
            tvJoin.setBackgroundResource(R.color.gray);
            tvJoin.setOnClickListener(null);
            adapter.setCurrentChapter(readGroup, readChapter);
        } else {
            videoPlayer.setUp("", 1, "");
        }

        // A course with no groups, or a position past the last group, expands nothing.
        if (readGroup < chapters.size())
            meListView.expandGroup(readGroup);
    }

    private void refreshLikeIcon() {
        if (courseModelView.getIsLike() == 1) {
            Drawable icon = getResources().getDrawable(R.mipmap.icon_like_selected);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        } else {
            Drawable icon = getResources().getDrawable(R.mipmap.icon_like);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // AddCourseShare replies are ignored whether or not they succeed, and any other failed
        // reply shows its error message. Successful replies to methods not listed here, such as
        // UpdateLastReadChapter, get no handling.
        if(method.equalsIgnoreCase("AddCourseShare")){
            //JUST DO NOTHING
        }
        else
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
        } else {
            if (method.equalsIgnoreCase("GetCourse")) {
                courseModelView = result.toObject(CourseModelView.class);
                refreshUI();
            }else if(method.equalsIgnoreCase("JoinCourse")){
                // Marking the loaded course as joined lets chapter taps play from now on.
                courseModelView.setIsJoin(1);
                tvJoin.setBackgroundResource(R.color.gray);
                tvJoin.setOnClickListener(null);
            }else if(method.equalsIgnoreCase("AddCollection")){
                // A result of 0 is taken as now liked and any other value as not liked; the icon
                // is then redrawn from the new state.
                int val= result.getInt("result");
                if(val==0)
                    courseModelView.setIsLike(1);
                else
                    courseModelView.setIsLike(0);

                refreshLikeIcon();
            }
        }
    }

    private void doJoinCourse(){
        showLoadingDialog();
        Map<String,Object> extras = new HashMap<>();
        extras.put("courseId",courseId);
        excute("University","JoinCourse",extras);
    }

    private void JoinCourse() {
        onLoginCheck(new ICheckLoginStatusCallBack() {
            @Override
            public void onSuccess(boolean reLogin) {
                // After a fresh login, the course is reloaded instead of joined, so the screen
                // shows the new user's state and no JoinCourse request is sent. A failed check
                // does nothing.
                if(reLogin){
                    onRefreshData();
                }else{
                    doJoinCourse();
                }
            }

            @Override
            public void onFaild() {

            }
        });
    }

    private void doLike(){
        showLoadingDialog();
        Map<String,Object> extras = new HashMap<>();
        extras.put("courseId",courseId);

        excute("University","AddCollection",extras);
    }

    private void onLike() {
        onLoginCheck(new ICheckLoginStatusCallBack() {
            @Override
            public void onSuccess(boolean reLogin) {
                // Same flow as JoinCourse: a fresh login reloads the course and sends no
                // AddCollection request.
                if(reLogin){
                    onRefreshData();
                }else{
                    doLike();
                }
            }

            @Override
            public void onFaild() {

            }
        });
    }

    /**
     * Returns the chapters whose parent is parentId, in server order; when one of them is the
     * course's last-read chapter, its group and child index become the current position. Only
     * direct children are gathered. Example: for group 1 with children of ids 7 and 9 and
     * lastChapterId 9, the position becomes (1,1).
     */
    private List<SimpleCourseChapterModelView> getChildChapters(int parentId, int groupIndex) {
        List<SimpleCourseChapterModelView> childs = new ArrayList<>();

        int chapterIndex = 0;
        for (SimpleCourseChapterModelView chapter : courseModelView.getChapters()) {
            if (chapter.getParentChapterId() == parentId) {
                childs.add(chapter);
                if (chapter.getId() == courseModelView.getLastChapterId()) {
                    readGroup = groupIndex;
                    readChapter = chapterIndex;
                }
                chapterIndex++;
            }
        }
        return childs;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLike: {
                onLike();
                break;
            }
            case R.id.btnJoin: {
                JoinCourse();
                break;
            }
        }
    }
}
