/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list. The layout is inflated
 * and wired once in _init, and later onCreateView calls hand back the same root view. Each refresh
 * asks User/GetUserCollectionListByPage for the list with no paging values and replaces the
 * adapter contents with the reply. Tapping a row opens ArticleViewActivity with the article URL
 * and the sharing texts.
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
import cn.obsavo.main.ArticleViewActivity;
import cn.obsavo.main.BaseNetWorkFragment;
import cn.obsavo.main.R;
import cn.obsavo.model.ArticleModelView;
import cn.obsavo.utils.Constant;

import com.bumptech.glide.Glide;
import com.flyco.bannersamples.utils.ViewFindUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

@SuppressLint("ValidFragment")
public class NewsLikeFragment extends BaseNetWorkFragment {
    private PtrFrameLayout mPtrFrameLayout;

    /**
     * Returns a new fragment on each call, with no arguments set.
     */
    public static NewsLikeFragment getInstance() {
        NewsLikeFragment fragment = new NewsLikeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView mListView = null;
    private View rootView = null;
    QuickAdapter<ArticleModelView> adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating and _init run only on the first call, and later calls reuse the same views,
        // adapter and rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_user_collection_page, null);
            _init();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the cached root is detached from its old container
        // before it is returned to be added again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void requestData() {
        // No extras are sent, so the whole collection comes back in one reply.
        excute("User", "GetUserCollectionListByPage", null);
    }

    @Override
    protected void onRecieveData(String request, JsonResult ret) {
        // Closes the pull header on every reply, success or failure.
        mPtrFrameLayout.refreshComplete();
        if (!ret.getIsSuccess()) {
            showLoadingDialogDelayed(ret.getRet_err_message());
        } else {
            // Clearing first makes a refresh replace the list rather than add to it. On failure
            // the old rows stay.
            adapter.clear();
            adapter.addAll(ret.toArray(ArticleModelView.class));
            adapter.notifyDataSetChanged();
        }
    }

    private void _init() {
        // Built here, once the fragment has a Context. onRecieveData relies on this having run,
        // which holds because requests start only from the refresh handler set up below.
        adapter = new QuickAdapter<ArticleModelView>(getContext(), R.layout.layout_article_item) {
            @Override
            protected void convert(AdapterHelper helper, ArticleModelView item) {
                helper.setText(R.id.tvArticleTitle, item.getArticleTitle());
                helper.setText(R.id.tvArticleDigest, item.getArticleDigest());
                // The source line shows account name and article tag joined by " | ".
                helper.setText(R.id.tvAccountName, item.getWechatAccountName() + " | " + item.getArticleTag());
                Glide.with(NewsLikeFragment.this.getContext()).load(item.getAccountIconURL()).into((ImageView) helper.getView(R.id.ivAccountIcon));
            }
        };
        mListView = ViewFindUtils.find(rootView, R.id.listView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleModelView selectNews = (ArticleModelView) parent.getItemAtPosition(position);
                Intent intent = new Intent(getContext(), ArticleViewActivity.class);
                // The article id fills the Constant.URL_NEWS format string. The "id" extra carries
                // getId(), which is a separate value.
                intent.putExtra("url", String.format(Constant.URL_NEWS, selectNews.getArticleId()));
                intent.putExtra("share_content", selectNews.getArticleDigest());
                intent.putExtra("share_title", selectNews.getArticleTitle());
                intent.putExtra("share_image_url", selectNews.getArticleCoverURL());
                intent.putExtra("id", selectNews.getId());
                startActivity(intent);
            }
        });
        mPtrFrameLayout = ViewFindUtils.find(rootView, R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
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
}
