/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and automatic
 * load-more. The shared pageIndex decides which page excute("User", "GetWithdrawLog") fetches. A
 * pull sets it to 1, and the reply then clears the adapter before adding rows. Load-more sends the
 * current value, which each non-empty reply has already moved one page ahead.
 */
package cn.obsavo.main.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.WithdrawLogModelView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserWithDrawActivity extends BaseNetWorkActivity {

    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private PtrFrameLayout mPtrFrameLayout;
    private ListView listView = null;
    /**
     * The next page to request, starting at 1.
     */
    private int pageIndex = 1;
    QuickAdapter<WithdrawLogModelView> adapter = new QuickAdapter<WithdrawLogModelView>(this, R.layout.layout_user_withdraw_item) {
        @Override
        protected void convert(AdapterHelper helper, WithdrawLogModelView item) {
            helper.setText(R.id.tvAccount, item.getAccountInfo());
            // Two decimal places, e.g. a value of 3.5 shows as "3.50" and 12 as "12.00".
            DecimalFormat df = new DecimalFormat("#0.00");
            helper.setText(R.id.tvValue, df.format(item.getCashValue()));
            helper.setText(R.id.tvDate, item.getStatusInfo());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_withdraw);
        _init();
    }

    private void _init() {
        setTitle(getResources().getString(R.string.user_menu_withdraw));
        listView = find(R.id.listView);
        listView.setAdapter(adapter);

        //region 刷新
        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView itself, not the content argument, to decide whether a pull may
                // start.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to page 1 before the request makes its reply replace the list rather
                // than add to it.
                pageIndex = 1;
                requestData();
            }
        });
        //endregion

        // region 更多
        mLoadMoreListViewContainer = find(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer)
                findViewById(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Fetches the page that the last non-empty reply moved pageIndex to.
                requestData();
            }
        });
        //endregion

        // region 直接刷新
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);


        //endregion
    }

    @Override
    protected void refreshData() {
        requestData();
    }

    private void requestData() {

        Map<String, Object> extras = new HashMap<>();
        extras.put("pageIndex", pageIndex);

        excute("User", "GetWithdrawLog", extras);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        mPtrFrameLayout.refreshComplete();
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
            // On failure pageIndex stays the same and load-more is told more data remains, so the
            // same page is asked for again next time.
            mLoadMoreListViewContainer.loadMoreFinish(false, true);
        } else {
            // Only a page-1 reply clears the old rows.
            if (pageIndex == 1)
                adapter.clear();

            List<WithdrawLogModelView> data = result.toArray(WithdrawLogModelView.class);
            adapter.addAll(data);
            // Any non-empty page counts as having more; e.g. page 2 with 10 rows moves pageIndex
            // to 3, and an empty page 3 leaves it at 3 and stops load-more.
            boolean hasMore = data.size() > 0;
            mLoadMoreListViewContainer.loadMoreFinish(false, hasMore);
            adapter.notifyDataSetChanged();
            if (hasMore)
                pageIndex++;
        }
    }
}
