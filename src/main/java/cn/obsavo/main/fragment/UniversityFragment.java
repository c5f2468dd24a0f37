/*
 * Builds a course home screen with an ad banner, a grid of recommended courses and a category
 * popup, each of which opens a detail or category activity with ids passed as extras. The first
 * onCreateView inflates and wires everything once, then posts a delayed auto-refresh whose handler
 * calls requestData. onRecieveData ends the refresh and, on success, replaces the recommended and
 * category adapter contents and rebuilds the banner from the ad list. The category popup is
 * created lazily on the first tap and then toggled, and the study-plan entry only opens after
 * onLoginCheck reports success.
 */
package cn.obsavo.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.banner.SimpleImageBanner;
import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.utility.DipHelper;
import cn.rendanix.framework.widget.NoScrollGridView;
import cn.obsavo.main.R;
import cn.obsavo.main.university.CourseDetailActivity;
import cn.obsavo.main.university.UniversityCategoryActivity;
import cn.obsavo.main.user.UserCourseCollectionTabActivity;
import cn.obsavo.model.AdModelView;
import cn.obsavo.model.SimpleCourseModelView;
import cn.obsavo.model.UniversityCategory;

import com.bumptech.glide.Glide;
import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.bannersamples.entity.BannerItem;
import com.flyco.bannersamples.utils.ViewFindUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrMaterialFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UniversityFragment extends BaseLoginFragment implements View.OnClickListener
{
    /**
     * Cached across onCreateView calls so the inflated layout, its listeners and any loaded data
     * survive when the fragment's view is recreated.
     */
    private View rootView=null;
    private NoScrollGridView gridView = null;
    private NoScrollGridView gvCourseCategory = null;
    private QuickAdapter<SimpleCourseModelView> adapter =null;
    private QuickAdapter<UniversityCategory> menuAdapter=null;


    /**
     * Inflated once together with rootView and reused as the popup's content every time it is
     * shown.
     */
    private View popContentView=null;//主菜单弹窗
    private LinearLayout llCategory=null;
    /**
     * Together with displayHeight, filled from DipHelper's screen rectangle in _init and used as
     * the popup's size.
     */
    private int displayWidth;//屏幕宽度
    private int displayHeight;//屏幕高度
    private SimpleImageBanner banner =null;
    private PopupWindow popupWindow=null;
    private Context mContext=null;
    private Activity mActivity=null;

    /**
     * Backs the banner; a banner click position indexes this list, and each item's tag holds the
     * AdModelView it came from.
     */
    private List<BannerItem> urlList = new ArrayList<>();
    private PtrMaterialFrameLayout mPtrFrameLayout;
    /**
     * Overwritten in _init with the default_radius dimension in pixels, truncated to an int.
     */
    private int recWidth=10;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Only the first call inflates and wires the views; the cast assumes the host context is
        // an Activity.
        if (rootView==null)
        {
            mContext=getContext();
            mActivity=(Activity)mContext;
            rootView = inflater.inflate(R.layout.layout_university, container, false);
            popContentView=inflater.inflate(R.layout.layout_course_category,container,false);
            _init();
            _initPop();
        }
        // A reused rootView can still be attached to the container from an earlier view lifecycle;
        // detaching it first lets the framework add it again without a "child already has a
        // parent" error.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent !=null)
        {
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * Needs popContentView already inflated; the category adapter starts empty and is filled by
     * onRecieveData.
     */
    private void _initPop()
    {
        gvCourseCategory=popContentView.findViewById(R.id.gvCourseCategory);
        menuAdapter=new QuickAdapter<UniversityCategory>(mContext,R.layout.grid_menu_item) {
            @Override
            protected void convert(AdapterHelper helper, UniversityCategory item) {
                Glide.with(mContext).load(item.getIconURL()).into((ImageView) helper.getView(R.id.ivMenuIcon));
                helper.setText(R.id.tvMenuText,item.getCategoryName());
            }
        };
        gvCourseCategory.setAdapter(menuAdapter);
        gvCourseCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismissing first keeps the popup from still covering the screen on return;
                // popupWindow is set here because this grid is only reachable inside the popup.
                popupWindow.dismiss();
                UniversityCategory mode=(UniversityCategory)adapterView.getItemAtPosition(i);
                Intent openIntent=new Intent(mActivity,UniversityCategoryActivity.class);
                // Extra keys are case-sensitive, so "categoryname" must be read with exactly this
                // spelling.
                openIntent.putExtra("categoryId",mode.getId());
                openIntent.putExtra("categoryname",mode.getCategoryName());
                openIntent.putExtra("backUrl",mode.getBackGroundURL());
                mActivity.startActivity(openIntent);
            }
        });
    }


    /**
     * Runs after each successful load, pointing the banner at the refreshed urlList and restarting
     * its auto-scroll.
     */
    private void _initBanner()
    {
        banner
                .setIndicatorWidth(6)
                .setIndicatorHeight(6)
                .setIndicatorGap(6)
                .setIndicatorCornerRadius(3)
                .setSelectAnimClass(ZoomInEnter.class)
                .barPadding(0, 10, 10, 10)
                .setSource(urlList)
                .startScroll();
    }

    private void _init()
    {
        //控件初始化
        banner = ViewFindUtils.find(rootView, R.id.bannerUniversity);
        banner.setPercent(0.4375f);
        banner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // Relies on urlList still matching the banner source, and on onRecieveData storing
                // the AdModelView as each item's tag.
                BannerItem bannerItem=urlList.get(position);
                AdModelView model=(AdModelView)bannerItem.tag;

                Intent openIntent=new Intent(mActivity, CourseDetailActivity.class);
                // The ad's second link id is what is sent as the course id.
                openIntent.putExtra("courseId",model.getLinkId2());
                mActivity.startActivity(openIntent);
            }
        });
        recWidth=(int)getResources().getDimension(R.dimen.default_radius);
        Rect screenSize= DipHelper.getScreenSize(mContext);
        displayWidth=screenSize.width();
        displayHeight=screenSize.height();
        llCategory=rootView.findViewById(R.id.llCourse);
        rootView.findViewById(R.id.llStudyPlan).setOnClickListener(this);
        llCategory.setOnClickListener(this);
        gridView=rootView.findViewById(R.id.gvRecommendUniversity);
        adapter=new QuickAdapter<SimpleCourseModelView>(mContext,R.layout.grid_university_item){
            @Override
            protected void convert(AdapterHelper helper, SimpleCourseModelView item)
            {
                Glide.with(mContext).load(item.getCourseCoverURL()).into((ImageView)helper.getView(R.id.ivCourseCover));
                helper.setText(R.id.tvCourseName,item.getCourseName());
                helper.setText(R.id.tvUniversityName,item.getUniversityName());
            }
        };
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the recommended adapter, so the cast matches what
                // onRecieveData added.
                SimpleCourseModelView model=(SimpleCourseModelView)adapterView.getItemAtPosition(i);

                Intent openIntent=new Intent(mActivity, CourseDetailActivity.class);
                openIntent.putExtra("courseId",model.getCourseId());
                mActivity.startActivity(openIntent);
            }
        });

        mPtrFrameLayout = ViewFindUtils.find(rootView, R.id.load_more_list_view_ptr_frame);
        // Gives the pull frame the banner's ViewPager so horizontal swipes on the banner are not
        // mistaken for a pull-down.
        mPtrFrameLayout.setViewPager(banner.getViewPager());
        mPtrFrameLayout.setPinContent(true);
        // With no minimum loading time, refreshComplete hides the header as soon as data arrives.
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may only start when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData();
            }
        });
        // Posting after 100 ms lets the layout settle first; the auto-refresh then calls
        // onRefreshBegin, which issues the first requestData.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);

    }
    private void requestData()
    {
        // The home listing call takes no parameters.
        excute("University","GetCourseListByHome",null);
    }

    @Override
    protected void onRecieveData(String method,JsonResult result)
    {
        super.onRecieveData(method,result);
        // Called before the success check so the refresh header is dismissed even when the request
        // fails.
        mPtrFrameLayout.refreshComplete();

        if (result.getIsSuccess())
        {
            // Clearing before addAll makes each refresh replace the grid rather than append
            // duplicates; the category adapter is handled the same way.
            adapter.clear();
            adapter.addAll(result.toArray("recommend",SimpleCourseModelView.class));
            adapter.notifyDataSetChanged();

            menuAdapter.clear();
            menuAdapter.addAll(result.toArray("categorys",UniversityCategory.class));
            menuAdapter.notifyDataSetChanged();

            List<AdModelView> adList=result.toArray("ad",AdModelView.class);

            // Rebuilt from scratch each time, wrapping every ad with its image, title and the
            // model itself as the tag read by the banner click handler.
            urlList.clear();
            for(AdModelView model:adList)
            {
                urlList.add(new BannerItem(model.getImageURL(),model.getTitle(),model));
            }

            _initBanner();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.llCourse:
                startAnimation();
                break;
            case R.id.llStudyPlan:
                // Navigation happens only in onSuccess; a failed check leaves the screen
                // unchanged.
                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        Intent intent=new Intent(getContext(), UserCourseCollectionTabActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFaild() {

                    }
                });

                break;
        }
    }
    /**
     * Creates the popup once at full screen size and then toggles it: a tap shows it when hidden
     * and dismisses it when showing.
     */
    private void startAnimation()
    {
        if(popupWindow==null)
        {
            // The final true makes the popup focusable, so it takes key and outside-touch events
            // while shown.
            popupWindow=new PopupWindow(popContentView,displayWidth,displayHeight,true);
            popupWindow.setAnimationStyle(R.style.pop_window_fade);
            //触摸外部，会自带关闭
            popupWindow.setOutsideTouchable(true);
            // The semi-transparent background also lets outside touches dismiss the popup.
            ColorDrawable dw=new ColorDrawable(getResources().getColor(R.color.colorAlphaBackGround));
            popupWindow.setBackgroundDrawable(dw);
        }
        if(!popupWindow.isShowing()){
            showPopup();
        }else{
            popupWindow.dismiss();
        }
    }
    private void showPopup()
    {
        // Restores the category content if the popup's content view was replaced.
        if(popupWindow.getContentView()!=popContentView)
        {
            popupWindow.setContentView(popContentView);
        }
        // Anchored directly below the course entry with no offset.
        popupWindow.showAsDropDown(llCategory,0,0);
    }
}
