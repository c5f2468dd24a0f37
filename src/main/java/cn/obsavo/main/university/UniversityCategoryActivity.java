/*
 * Shows the courses of one category as a paged list under a header with the category name and a
 * background image, both taken from the launching Intent. Pull-to-refresh and scroll-to-bottom
 * both call requestData, which sends the shared pageIndex and categoryId. onRecieveData then
 * resets or extends the adapter, and it moves pageIndex forward only when a page brought items.
 * The first load goes through the pull-to-refresh frame shortly after setup, so it takes the same
 * reset-to-page-1 path as a manual pull.
 */
package cn.obsavo.main.university;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.SimpleCourseView;

import com.bumptech.glide.Glide;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniversityCategoryActivity extends BaseNetWorkActivity {
    /**
     * Next page to ask the server for. A refresh resets it to 1, and only a non-empty page moves
     * it forward.
     */
    private int pageIndex = 1;
    /**
     * Read from the "categoryId" extra, and stays 0 when the caller sent none.
     */
    private int categoryId = 0;
    private ListView mListView;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;

    private TextView tvCategoryName = null;
    private ImageView ivBackGround = null;
    private String backURL = null;
    private String categoryName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The inherited flag is set before super.onCreate so the base setup already sees it as
        // true.
        overflowActionBar = true;
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        // All three action bar backgrounds are made transparent, so none of the bar's regions
        // paints a solid color.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorTransparent)));
        setContentView(R.layout.layout_university_category);
        setTitle("");

        // Extra keys are matched exactly, case included, so callers must use "categoryId",
        // "categoryname" and "backUrl" as written here.
        categoryId = getIntent().getIntExtra("categoryId", 0);
        categoryName = getIntent().getStringExtra("categoryname");
        backURL = getIntent().getStringExtra("backUrl");
        _init();
    }

    private void _init() {
        tvCategoryName = find(R.id.tvCategoryName);
        tvCategoryName.setText(categoryName);
        ivBackGround = find(R.id.ivBackGround);
        Glide.with(mContext).load(backURL).into(ivBackGround);
        mListView = find(R.id.listView);
        // The adapter field is initialised with the instance, before onCreate runs, so it is ready
        // to attach here.
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is the SimpleCourseView the adapter bound to that position.
                SimpleCourseView selectCourse = (SimpleCourseView) parent.getItemAtPosition(position);
                openActivity(CourseDetailActivity.class, "courseId", selectCourse.getCourseId(), 0);
            }
        });
        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        // A zero minimum lets the header close as soon as refreshComplete is called.
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mListView rather than the passed content view, so a pull starts a refresh
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts at page 1, which also makes onRecieveData clear the
                // old rows.
                pageIndex = 1;
                requestData();
            }
        });

        mLoadMoreListViewContainer = find(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.setAutoLoadMore(true);       // 自动加载更多
        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Loads whatever pageIndex holds now, which is the page after the last non-empty
                // one.
                requestData();
            }
        });

        // Starts the first load 150 ms after setup by triggering the refresh handler rather than
        // calling requestData directly.
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    QuickAdapter<SimpleCourseView> adapter = new QuickAdapter<SimpleCourseView>(this, R.layout.layout_university_item) {
        @Override
        protected void convert(AdapterHelper helper, SimpleCourseView item) {
            Glide.with(UniversityCategoryActivity.this.mContext).load(item.getCourseCoverURL()).into((ImageView) helper.getView(R.id.ivCourseCover));
            helper.setText(R.id.tvCourseTitle, item.getCourseName());
            // Joins tag and chapter count into one label. For example, tag "Finance" with 12
            // chapters gives "Finance（共12节）".
            helper.setText(R.id.tvCourseTag, String.format("%s（共%d节）", item.getCourseTag(), item.getChapterCount()));
            helper.setText(R.id.tvCourseType, item.getCourseTypeName());
            helper.setText(R.id.tvJoinNumber, String.valueOf(item.getJoinCount()));
        }
    };

    private void requestData() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("pageIndex", pageIndex);
        extras.put("categoryId", categoryId);
        // The answer comes back later in onRecieveData, and nothing here waits for it.
        excute("University", "GetCourseList", extras);
    }

    @Override
    protected void onRecieveData(String request, JsonResult result) {
        super.onRecieveData(request, result);
        // Called on every response, success or failure, so the pull header never stays open.
        mPtrFrameLayout.refreshComplete();
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
            // Ends the load so the next scroll to the bottom asks for the same page again.
            mLoadMoreListViewContainer.loadMoreFinish(false, true);
        } else {
            // Page 1 replaces the list, and later pages are added after the rows already shown.
            if (pageIndex == 1) {
                adapter.clear();
            }
            List<SimpleCourseView> data = result.toArray(SimpleCourseView.class);
            adapter.addAll(data);
            // An empty page is the end signal. For example, pages 1 and 2 with 10 rows each leave
            // pageIndex at 3; an empty page 3 then stops load-more and keeps pageIndex at 3.
            boolean hasMore = data.size() > 0;
            mLoadMoreListViewContainer.loadMoreFinish(false, hasMore);
            adapter.notifyDataSetChanged();
            if (hasMore) {
                pageIndex++;
            }
        }
    }
}
