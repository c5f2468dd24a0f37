/*
 * Lists the user's account log page by page, in one of two modes picked by the logType intent
 * extra. With 2 the screen is titled with the account label and shows two decimals. Any other
 * value titles it with the points label and shows whole numbers. Pull-to-refresh resets pageIndex
 * to 1 and load-more reuses it, and both call requestData. onRecieveData appends the page,
 * advances pageIndex when the page had rows, and tells the load-more container whether more may
 * follow.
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
import cn.obsavo.model.UserAccountLogView;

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

public class UserAccountLogActivity extends BaseNetWorkActivity {
    private ListView listView = null;
    private PtrFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Read from the intent in _init; it picks both the logType sent in the request and the number
     * format used in convert.
     */
    private int logType=1;
    /**
     * The one-based page that the next request asks for; a pull resets it and each page with rows
     * advances it.
     */
    private int pageIndex=1;

    /**
     * Built when the activity is constructed. convert reads logType each time a row is drawn, and
     * rows are drawn only after data arrives, by which time _init has set it.
     */
    QuickAdapter<UserAccountLogView> adapter=new QuickAdapter<UserAccountLogView>(this,R.layout.layout_user_account_item) {
        @Override
        protected void convert(AdapterHelper helper, UserAccountLogView item) {
            helper.setText(R.id.tvIncCategory,item.getIncCategory());
            helper.setText(R.id.tvIncDate,item.getCreateDate());
            helper.setText(R.id.tvNote,String.format("备注：%s",item.getNote()));
            // logType 1 uses "#0", so 12.5 becomes "12" under DecimalFormat's round-half-even; any
            // other value uses "#0.00", so 12.5 becomes "12.50".
            if(logType==1){
                DecimalFormat f = new DecimalFormat("#0");
                helper.setText(R.id.tvValue, String.format("结余：%s",f.format(item.getAccBalance())));
                // Only positive amounts get an explicit "+". Negatives already carry
                // DecimalFormat's "-" and zero shows unsigned, giving for example "+12.50",
                // "-3.00" and "0.00".
                if(item.getIncValue()>0) {
                    helper.setText(R.id.tvIncValue, String.format("+%s", f.format(item.getIncValue())));
                }else{
                    helper.setText(R.id.tvIncValue,f.format(item.getIncValue()));
                }
            }
            else{
                DecimalFormat f = new DecimalFormat("#0.00");
                helper.setText(R.id.tvValue,String.format("结余：%s",f.format(item.getAccBalance())));
                if(item.getIncValue()>0) {
                    helper.setText(R.id.tvIncValue, String.format("+%s", f.format(item.getIncValue())));
                }else{
                    helper.setText(R.id.tvIncValue,f.format(item.getIncValue()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_account);
        _init();
    }

    private void _init(){
        // Defaults to 1 when the extra is absent.
        logType=getIntent().getIntExtra("logType",1);
        if(logType==2){
            setTitle(getResources().getString(R.string.userinfo_text_account_label));
        }else {
            setTitle(getResources().getString(R.string.userinfo_text_point_label));
        }
        listView=find(R.id.listView);
        listView.setAdapter(adapter);

        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull always starts over at page 1, and the reply for page 1 clears the old
                // rows.
                pageIndex=1;
                requestData();
            }
        });

        mLoadMoreListViewContainer = find(R.id.load_more_list_view_container);
        mLoadMoreListViewContainer = (LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);
        // With auto load-more on, reaching the end of the list calls onLoadMore, which requests
        // the current pageIndex.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        mLoadMoreListViewContainer.useDefaultHeader();
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                requestData();
            }
        });

        // autoRefresh runs onRefreshBegin, so the first page is loaded without a user pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 150);
    }

    @Override
    protected void refreshData() {
        requestData();
    }

    private void requestData(){
        Map<String, Object> extras=new HashMap<String, Object>();
        extras.put("pageIndex",pageIndex);
        extras.put("logType",logType);
        excute("User","GetAccountLog",extras);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        // Stops the pull indicator first so that it ends on success and failure alike.
        mPtrFrameLayout.refreshComplete();
        if(!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
            // Ends the load so the next scroll to the bottom asks for the same page again.
            mLoadMoreListViewContainer.loadMoreFinish(false,true);
        }
        else{
            // Page 1 replaces the list; later pages are appended.
            if(pageIndex==1)
                adapter.clear();

            List<UserAccountLogView> data= result.toArray(UserAccountLogView.class);
            adapter.addAll(data);
            // An empty page is taken as the end: hasMore is false, further load-more stops and
            // pageIndex stays where it was. For example, after pages 1 and 2 return rows pageIndex
            // is 3, and if page 3 comes back empty it stays 3.
            boolean hasMore=data.size()>0?true:false;
            mLoadMoreListViewContainer.loadMoreFinish(false,hasMore);
            adapter.notifyDataSetChanged();
            if(hasMore){
                pageIndex++;
            }
        }
    }
}
