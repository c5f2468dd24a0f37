/*
 * Shows one of two server chapter lists in a pull-to-refresh ListView: the user's study progress
 * or their collected chapters, chosen by loadType. getInstance stores loadType in the fragment
 * arguments and onCreate reads it back. onCreateView builds the view and adapter once and reuses
 * them afterwards. A refresh, started automatically shortly after setup or by pulling down, calls
 * requestData, and its reply in onRecieveData replaces the adapter's contents. Tapping a row opens
 * the course detail screen.
 */
package cn.obsavo.main.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkFragment;
import cn.obsavo.main.R;
import cn.obsavo.main.university.CourseDetailActivity;
import cn.obsavo.model.UserStudyChapterModelView;

import com.bumptech.glide.Glide;
import com.flyco.bannersamples.utils.ViewFindUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

@SuppressLint("ValidFragment")
public class SimpleCourseFragment extends BaseNetWorkFragment {
    private ListView mListView = null;
    private View rootView = null;
    private PtrFrameLayout mPtrFrameLayout;
    QuickAdapter<UserStudyChapterModelView> adapter = null;
    /**
     * 1 loads the study list; any other value, including the default 0, loads the collection list.
     */
    private int loadType=0;

    /**
     * loadType goes through the arguments rather than a field so that the value survives when the
     * system recreates the fragment.
     */
    public static SimpleCourseFragment getInstance(int loadtype) {
        SimpleCourseFragment sf = new SimpleCourseFragment();
        Bundle args=new Bundle();
        args.putInt("loadType",loadtype);
        sf.setArguments(args);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0, the collection list, when no arguments were set.
        loadType=getArguments()!=null?getArguments().getInt("loadType",0):0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same view, so the list
        // and its data are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_user_course_collection_page, null);
            _init();
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is reused; returning it while still attached would throw when it is added
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void requestData(){
        // There is no paging and there are no parameters, so each request fetches the whole list.
        if(loadType==1){
            excute("University","GetUserStudyChapterList",null);
        }else{
            excute("University","GetUserCollectionChapterList",null);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // Stops the pull indicator first so that it ends whether the request succeeded or failed.
        mPtrFrameLayout.refreshComplete();
        if(!result.getIsSuccess()){
            // On failure the rows already shown are kept.
            showLoadingDialogDelayed(result.getRet_err_message());
        }else{
            // Clears before adding so that each refresh replaces the list instead of appending to
            // it.
            adapter.clear();
            adapter.addAll(result.toArray(UserStudyChapterModelView.class));
            adapter.notifyDataSetChanged();
        }
    }

    private void _init() {
        adapter=new QuickAdapter<UserStudyChapterModelView>(getContext(),R.layout.layout_user_collection_page_item) {
            @Override
            protected void convert(AdapterHelper helper, UserStudyChapterModelView item) {
                Glide.with(SimpleCourseFragment.this.getContext())
                        .load(item.getCourseCoverURL())
                        .into((ImageView)helper.getView(R.id.ivCourseCover));
                helper.setText(R.id.tvCourseTitle,item.getCourseName());
                helper.setText(R.id.tvChapterName,item.getChapterName());
                DecimalFormat f = new DecimalFormat("#0");
                // Percent is a fraction: 0.456 becomes 45.6, and "#0" rounds it to "46%".
                helper.setText(R.id.tvCoursePercent,f.format(item.getPercent()*100)+"%");
            }
        };
        mListView = ViewFindUtils.find(rootView,R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The adapter item at the tapped position supplies the courseId extra that
                // CourseDetailActivity is opened with.
                UserStudyChapterModelView model=(UserStudyChapterModelView)parent.getItemAtPosition(i);
                Intent intent=new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra("courseId", model.getCourseId());
                startActivity(intent);
            }
        });

        mPtrFrameLayout = ViewFindUtils.find(rootView,R.id.load_more_list_view_ptr_frame);
        // A minimum loading time of zero lets the header close as soon as refreshComplete is
        // called.
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData();
            }
        });

        // Runs 150 ms later from the frame's message queue. autoRefresh triggers onRefreshBegin,
        // so this makes the first load without a user pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }
}
