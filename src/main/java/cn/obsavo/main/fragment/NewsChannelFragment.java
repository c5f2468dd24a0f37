/*
 * Shows one news channel as a pull-to-refresh list that loads more pages on its own, with an
 * optional header banner of promoted items and native ads placed at positions the adapter asks
 * for. A pull, or the automatic refresh shortly after setup, sets pageIndex to 1 and calls
 * requestData. Scrolling to the bottom calls requestData again with the current page.
 * onRecieveData appends the articles and moves the page on only when the page was not empty. Ad
 * requests are queued in doLoadAd and paired first-in, first-out with the SDK's loaded or failed
 * callbacks, and checkExposure reports views from scroll and layout events.
 */
package cn.obsavo.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.rendanix.framework.banner.SimpleImageBanner;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.ArticleViewActivity;
import cn.obsavo.main.BaseNetWorkFragment;
import cn.obsavo.main.R;
import cn.obsavo.main.adapter.NewsAdapter;
import cn.obsavo.model.AdModelView;
import cn.obsavo.model.ArticleModelView;
import cn.obsavo.model.IFLYAd;
import cn.obsavo.model.UserView;
import cn.obsavo.utils.Constant;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.bannersamples.entity.BannerItem;
import com.flyco.bannersamples.utils.ViewFindUtils;
import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 新闻频道
 */
public class NewsChannelFragment extends BaseNetWorkFragment implements AbsListView.OnScrollListener, IFLYNativeListener {
    private View rootView = null;
    private Context mContext = null;

    private PtrClassicFrameLayout mPtrFrameLayout;

    private SparseBooleanArray requested; // 记录view是否请求过广告

    private ListView listView = null;
    /**
     * Stays 0 until the first refresh sets it to 1. After that it holds the next page to ask for,
     * because it only moves on after a non-empty page arrives.
     */
    private int pageIndex = 0;

    private long previousClickTime = 0; // 上一次点击广告的时间
    private NewsAdapter adapter = null;

    private LinearLayout adBanner = null;
    private SimpleImageBanner newsBanner = null;
    private List<BannerItem> bannerList = new ArrayList<>();

    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    private int tagId = 0; // 标签ID

    /**
     * The tag travels in the arguments bundle so that onCreate can read it back, also when the
     * system recreates the fragment.
     */
    public static NewsChannelFragment newInstance(int tagId) {
        NewsChannelFragment fragment = new NewsChannelFragment();
        Bundle args = new Bundle();
        args.putInt("tagId", tagId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter calls this when it wants an ad at a position. The flag lets each position ask
     * only once, until a refresh clears the flags or onAdFailed resets one. loadAd(1) carries no
     * position, so the queued IFLYAd records where the next loaded ad belongs.
     */
    public void doLoadAd(int position) {
        if (!requested.get(position, false)) {
            requested.put(position, true);
            iflyAds.add(new IFLYAd(position));
            nativeAd.loadAd(1);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the channel uses tag 0, the same id that NewsFragment gives its
        // recommended tab.
        tagId = getArguments() != null ? getArguments().getInt("tagId", 0) : 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        rootView = inflater.inflate(R.layout.layout_article_channel, container, false);
        _init();
        return rootView;
    }


    public IFLYNativeAd nativeAd;
    /**
     * Ad slots that are still waiting, in the order they were requested. Both onLoadComplted and
     * onAdFailed take from the head, so replies are paired with requests in the order they were
     * sent.
     */
    private Queue<IFLYAd> iflyAds;

    /**
     * Uses only the first ad in the list and gives it to the oldest waiting slot, which the
     * adapter then receives at that slot's recorded position. An empty list is ignored. So is a
     * reply that arrives after a refresh has emptied the queue.
     */
    private void onLoadComplted(List<NativeADDataRef> list) {
        if (list.size() > 0 && iflyAds.size() > 0) {
            final IFLYAd iflyAd = iflyAds.remove();
            iflyAd.aditem = list.get(0);
            adapter.add(iflyAd.position, iflyAd);
            adapter.notifyDataSetChanged();
            // Exposure is rechecked on every later layout of the list. One listener is added per
            // loaded ad; it removes itself once the ad is reported or a refresh has dropped it.
            listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (!iflyAd.isExposured && iflyAd.position < adapter.size() && adapter.getItem(iflyAd.position) == iflyAd)
                        checkExposure(iflyAd.position);
                    else
                        v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private void _init() {

        // This fragment is the listener, so loaded ads arrive in onADLoaded and failures in
        // onAdFailed.
        nativeAd = new IFLYNativeAd(getContext(), "YOUR_IFLY_AD_UNIT_ID", this);

        // The banner layout is inflated once and kept, so initBanner can add and remove the same
        // view as the list header across refreshes.
        adBanner = (LinearLayout) View.inflate(getContext(), R.layout.layout_news_ad, null);
        newsBanner = ViewFindUtils.find(adBanner, R.id.bannerNews);
        newsBanner.setPercent(0.4375f);
        newsBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes into bannerList. This is the same list that
                // initBanner passes to setSource, so both stay in step.
                BannerItem item = bannerList.get(position);
                AdModelView model = (AdModelView) item.tag;
                Intent intent = new Intent(mContext, ArticleViewActivity.class);
                intent.putExtra("url", String.format(Constant.URL_NEWS, model.getLinkId()));
                intent.putExtra("share_content", model.getTitle());//分享内容
                intent.putExtra("share_title", model.getTitle());//分享标题
                intent.putExtra("share_image_url", model.getImageURL());
                intent.putExtra("id", model.getId());
                startActivity(intent);
            }
        });

        requested = new SparseBooleanArray();
        iflyAds = new LinkedList<>();

        adapter = new NewsAdapter(getContext());
        adapter.setOnAdClickListener(new NewsAdapter.onAdListener() {
            @Override
            public void onClick(String adId) {
                doAddAdvListClickAction(adId);
            }

            @Override
            public void loadAd(int position) {
                doLoadAd(position);
            }
        });

        listView = ViewFindUtils.find(rootView, R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the ListView, so the header's position is
                // counted. The header and ad rows are not ArticleModelView and are ignored.
                Object objModel = parent.getItemAtPosition(position);
                if (objModel instanceof ArticleModelView) {
                    ArticleModelView model = (ArticleModelView) objModel;
                    Intent intent = new Intent(mContext, ArticleViewActivity.class);
                    intent.putExtra("url", String.format(Constant.URL_NEWS, model.getArticleId()));
                    intent.putExtra("share_content", model.getArticleDigest());//分享内容
                    intent.putExtra("share_title", model.getArticleTitle());//分享标题
                    intent.putExtra("share_image_url", model.getArticleCoverURL());
                    intent.putExtra("id", model.getId());
                    startActivity(intent);
                }
            }
        });

        mPtrFrameLayout = ViewFindUtils.find(rootView, R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setViewPager(newsBanner.getViewPager());
        mPtrFrameLayout.setLoadingMinTime(0);


        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check uses listView rather than content, because the pull layout's direct
                // content is the load-more container.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always asks for page 1. onRecieveData sees page 1 and clears the list,
                // the ad state and the banner before adding the results.
                pageIndex = 1;
                requestData();
            }
        });

        mLoadMoreListViewContainer = ViewFindUtils.find(rootView, R.id.load_more_list_view_container);
        // use default footer
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        // Sends scroll events to this class's onScroll, which runs the exposure checks.
        mLoadMoreListViewContainer.setOnScrollListener(this);
        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Asks for the current pageIndex, which onRecieveData has already moved past the
                // last non-empty page.
                requestData();
            }
        });
        // Starts the first load 150 ms after setup through the pull handler, so onRefreshBegin
        // sets page 1 before the request goes out.
        mPtrFrameLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);

    }

    /**
     * 获取文章列表
     */
    private void requestData() {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("pageIndex", pageIndex);
        paramMap.put("tagId", tagId);
        super.excute("User", "GetNewsListByPage", paramMap);
    }

    private void doAddAdvListClickAction(String adId) {
        // Click reports are sent only for logged-in users and only after a 5000 ms gap.
        // previousClickTime is updated even when a click is dropped, so a steady run of clicks
        // under 5 s apart sends only the first one. For example, clicks at 0 s, 3 s and 7 s send
        // one report, because 7 s is only 4 s after 3 s.
        if (UserView.getInstance().getIsLogin()) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - previousClickTime < 5000L) {
                previousClickTime = currentTime;
            } else {
                previousClickTime = currentTime;
                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("adId", adId);
                super.excute("User", "AddAdvListClickAction", paramMap);
            }
        }
    }


    /**
     * Shows the header only while there are banner items. This class adds no other header, so the
     * header-count check is enough to keep the banner from being added twice across refreshes.
     */
    private void initBanner() {
        if (bannerList.size() > 0) {
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(adBanner);
            }
            // Scrolling is reset before the new source is set, so the banner restarts from the
            // rebuilt list.
            newsBanner.resetScroll();
            newsBanner.setIndicatorWidth(6).setIndicatorHeight(6).setIndicatorGap(6).setIndicatorCornerRadius(3).
                    setSelectAnimClass(ZoomInEnter.class).barPadding(0, 10, 10, 10).setSource(bannerList).startScroll();
        } else {
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(adBanner);
                newsBanner.resetScroll();
            }
        }
    }

    @Override
    protected void onRecieveData(String action, JsonResult jsonResult) {
        super.onRecieveData(action, jsonResult);
        // The result of a click report needs no handling beyond the base class.
        if (action.equalsIgnoreCase("AddAdvListClickAction")) {
            //点击广告监听处理
        } else if (action.equalsIgnoreCase("GetNewsListByPage")) { //获取
            // Ends the pull indicator for every list reply, whether it answers a refresh or a page
            // load.
            mPtrFrameLayout.refreshComplete();
            if (jsonResult.getIsSuccess()) {
                // Page 1 means a refresh. Old articles, ad slots, request flags and banner items
                // are dropped, so ad positions requested against the old list are not reused.
                if (pageIndex == 1) {
                    adapter.clear();
                    requested.clear();
                    iflyAds.clear();
                    bannerList.clear();
                    List<AdModelView> adList = jsonResult.toArray("ad", AdModelView.class);
                    for (AdModelView model : adList) {
                        bannerList.add(new BannerItem(model.getImageURL(), model.getTitle(), model));
                    }
                    initBanner();
                }
                List<ArticleModelView> dataList = jsonResult.toArray("data", ArticleModelView.class);
                for (ArticleModelView item : dataList) {
                    adapter.add(item);
                }

                // An empty page is taken as the end: the footer stops loading more and pageIndex
                // stays where it is. For example, after page 3 arrives with items pageIndex
                // becomes 4, and if page 4 comes back empty it stays 4.
                boolean hasMore = dataList.size() > 0;
                mLoadMoreListViewContainer.loadMoreFinish(false, hasMore);
                adapter.notifyDataSetChanged();
                if (hasMore) {
                    pageIndex++;
                }
            } else {
                // Ends the load so the next scroll to the bottom asks for the same page again.
                mLoadMoreListViewContainer.loadMoreFinish(false, true);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first and last visible rows are checked. An ad coming into view crosses one of
        // these edges.
        final int lastvisibleItem = firstVisibleItem + visibleItemCount - 1;
        if (adapter.isAdPosition(firstVisibleItem)) {
            checkExposure(firstVisibleItem);
        }
        if (adapter.isAdPosition(lastvisibleItem)) {
            checkExposure(lastvisibleItem);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 检查广告是否曝光
     */
    public void checkExposure(int position) {
        // The bounds and type checks let callers pass any position. The SDK's onExposured result
        // is stored in isExposured, so exposure keeps being reported until the SDK accepts it
        // once. An ad that has no container yet is skipped and tried again on the next scroll or
        // layout.
        if (position <= adapter.size() - 1 && position >= 0 && adapter.getItem(position) instanceof IFLYAd) {
            IFLYAd curAd = (IFLYAd) adapter.getItem(position);
            if (!curAd.isExposured && curAd != null && curAd.adContainer != null) {
                curAd.isExposured = curAd.aditem.onExposured(curAd.adContainer);
            }
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        // Clears the flag for the oldest pending request so that position can ask for an ad again.
        // A refresh may have emptied the queue while the request was out.
        if (iflyAds.size() > 0)
            requested.put(iflyAds.remove().position, false);
    }

    /**
     * Shows a toast when the SDK calls back with a confirm event.
     */
    @Override
    public void onConfirm() {
        Toast.makeText(getContext(), "confirm", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {

    }

    /**
     * Loaded ads from the SDK go straight to the slot-matching logic.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        onLoadComplted(list);
    }
}
