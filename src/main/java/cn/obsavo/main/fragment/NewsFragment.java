/*
 * Holds the news tabs. It loads the user's article tags, puts a built-in recommended tab with id 0
 * in front, and builds one NewsChannelFragment page per tag in a ViewPager tied to a sliding tab
 * bar. The loading overlay shows a spinner while the tags load, and a message with a retry button
 * when loading fails. The channel button opens the channel editor after a login check. A
 * successful result from the editor reloads the tags and rebuilds the pager.
 */
package cn.obsavo.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.R;
import cn.obsavo.main.news.NewsChannelActivity;
import cn.obsavo.model.ArticleTag;

import com.flyco.bannersamples.utils.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻面板
 */
public class NewsFragment extends BaseLoginFragment {

    private View rootView = null;
    private RelativeLayout rlLoading;
    private AVLoadingIndicatorView avLoadingIndicatorView;
    private LinearLayout btnChannel;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private List<ArticleTag> tagList = new ArrayList<>();

    private TextView btnLoading = null;
    private TextView tvLoading = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so _init and the tag request run
        // once per fragment instance. The view is detached from its old parent first, because a
        // view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_article, container, false);
            _init();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void doLoadTags() {
        rlLoading.setVisibility(View.VISIBLE);
        // The tag request sends no parameters.
        super.excute("User", "GetArticleTagsByUser", null);
    }

    private void _init() {
        rlLoading = ViewFindUtils.find(rootView, R.id.loading);
        avLoadingIndicatorView = ViewFindUtils.find(rlLoading, R.id.aviLoading);
        btnLoading = ViewFindUtils.find(rlLoading, R.id.btnLoading);
        tvLoading = ViewFindUtils.find(rlLoading, R.id.tvLoading);

        tabLayout = ViewFindUtils.find(rootView, R.id.tl_1);
        viewPager = ViewFindUtils.find(rootView, R.id.vp_2);
        btnChannel = ViewFindUtils.find(rootView, R.id.btnChannel);
        btnChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean relogin) {
                        Intent intent = new Intent(getContext(), NewsChannelActivity.class);
                        // Request code 1000 is the one onActivityResult checks before reloading
                        // the tags.
                        startActivityForResult(intent,1000);
                    }

                    @Override
                    public void onFaild() {

                    }
                });
            }
        });

        // This listener and the page listener below keep the tab bar and the pager in step,
        // whichever one the user moves.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                doLoadTags();
            }
        });
        showLoad();
        doLoadTags();
    }

    protected void hideLoading() {
        if (rlLoading.getVisibility() == View.VISIBLE) {
            rlLoading.setVisibility(View.GONE);
            avLoadingIndicatorView.hide();
        }
    }

    /**
     * When the overlay is already visible, as after a failure, its error text and retry button are
     * hidden before the spinner shows again.
     */
    private void showLoad() {
        if (rlLoading.getVisibility() == View.VISIBLE) {
            tvLoading.setVisibility(View.GONE);
            btnLoading.setVisibility(View.GONE);
        }
        avLoadingIndicatorView.smoothToShow();
    }

    @Override
    protected void onRecieveData(String action, JsonResult jsonResult) {
        super.onRecieveData(action, jsonResult);
        // A successful reply is read as the full tag list and replaces the old one.
        if (jsonResult.getIsSuccess()) {
            hideLoading();
            tagList.clear();
            tagList.addAll(jsonResult.toArray(ArticleTag.class));

            // The recommended tab is always first and has id 0, which its NewsChannelFragment
            // sends as tagId.
            ArticleTag recommendTag = new ArticleTag();
            recommendTag.setId(0);
            recommendTag.setName("推荐");
            recommendTag.setIsDefault(1);
            tagList.add(0, recommendTag);

            // A new adapter is set on every load, so the page count follows the new tag list.
            viewPager.setAdapter(new NewsPagerAdapter(getChildFragmentManager()));
            tabLayout.setViewPager(viewPager);
            tabLayout.setCurrentTab(0);
            tabLayout.notifyDataSetChanged();
        } else {
            // On failure the spinner stops and the server's message is shown with the retry
            // button.
            avLoadingIndicatorView.hide();
            btnLoading.setVisibility(View.VISIBLE);
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(jsonResult.getRet_err_message());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK){
            showLoad();
            doLoadTags();
        }
    }

    /**
     * 新闻适配器
     */
    class NewsPagerAdapter extends FragmentPagerAdapter {

        public NewsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tagList.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return NewsChannelFragment.newInstance(tagList.get(position).getId());
        }

        /**
         * FragmentPagerAdapter names its fragments by this id. A tag therefore keeps its existing
         * page fragment when the adapter is rebuilt, even if the tag has moved to another
         * position.
         */
        @Override
        public long getItemId(int position) {
            return tagList.get(position).getId();
        }
    }
}
