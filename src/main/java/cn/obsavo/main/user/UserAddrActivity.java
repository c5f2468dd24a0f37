/*
 * Shows the user's saved addresses in a pull-to-refresh list and lets the user add, edit, delete
 * or pick the default one. Every server call goes through excute with the "User" group and a
 * method name, and onRecieveData branches on that name. The list reply refills the adapter, while
 * delete and set-default replies start a pull refresh that asks for the list again. Add and edit
 * open UserAddrEditActivity with REQUEST_UPDATE, and an OK result from there also starts a
 * refresh. The adapter binds each row's default checkbox and delete button to that row's
 * UserAddrView through view tags.
 */
package cn.obsavo.main.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserAddrView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class UserAddrActivity extends BaseNetWorkActivity {
    /**
     * Request code shared by the add and the edit launches; onActivityResult checks only this
     * code, so both paths reload the list the same way.
     */
    private final int REQUEST_UPDATE = 1000;

    private ListView listView = null;
    private PtrFrameLayout mPtrFrameLayout = null;
    private TextView btnCreateAddr = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_addr);
        setTitle(getResources().getString(R.string.useraddr_pagetitle));

        // _init must run before the first load: it attaches the adapter and looks up the refresh
        // layout, and onRecieveData uses both.
        _init();
        onRefreshData();
    }


    private void _init() {

        listView = find(R.id.listView);
        btnCreateAddr = find(R.id.btnCreateAddr);

        btnCreateAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new address sends only action "add"; the edit screen then builds an empty
                // model whose isDefault is "N".
                openActivity(UserAddrEditActivity.class, "action", "add", REQUEST_UPDATE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's model goes over as JSON under "data" with action "update", and
                // the edit screen parses it back to prefill its fields.
                UserAddrView item = (UserAddrView) parent.getItemAtPosition(position);
                Bundle data = new Bundle();
                data.putString("action", "update");
                data.putString("data", item.toJson());
                openActivity(UserAddrEditActivity.class, data, REQUEST_UPDATE);
            }
        });

        listView.setAdapter(adapter);


        //下拉刷新
        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        // A zero minimum loading time lets refreshComplete close the header as soon as a reply
        // arrives.
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top; otherwise the
                // gesture scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, pulled by hand or started by autoRefresh, ends here and asks the
                // server for the full list.
                requestData();
            }
        });
    }

    @Override
    protected void refreshData() {
        // Reloads through the same list request that a pull uses.
        requestData();
    }


    private void requestData() {
        excute("User", "GetUserAddr", null);
    }


    @Override
    protected void onRecieveData(String method, JsonResult result) {

        // Runs for every reply, success or failure, so a running pull header does not stay open
        // after an error.
        mPtrFrameLayout.refreshComplete();
        if (!result.getIsSuccess()) {
            // A failed call of any method only shows the server's message and leaves the list as
            // it was.
            showLoadingDialogDelayed(result.getRet_err_message());
        } else if (method.equalsIgnoreCase("GetUserAddr")) {

            // The list is replaced, not merged: clear then addAll, so rows deleted on the server
            // disappear.
            adapter.clear();
            adapter.addAll(result.toArray(UserAddrView.class));
            adapter.notifyDataSetChanged();

        } else if (method.equalsIgnoreCase("DeleteAddr")) {

            // After a delete the list is fetched again rather than edited locally, so the rows and
            // the default flag match the server.
            mPtrFrameLayout.autoRefresh(false);

        } else if (method.equalsIgnoreCase("UpdateAddrDefault")) {
            // A new default changes two rows, the old default and the new one, so the whole list
            // is reloaded.
            mPtrFrameLayout.autoRefresh(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads; any other result code leaves the list alone.
        if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            mPtrFrameLayout.autoRefresh(false);
        }
    }

    private void setDefaultAddr(int addrId) {
        doSetDefault(addrId);
    }

    private void deleteAddr(final int addrId) {

        // Nothing is sent until the user confirms; addrId is final so the dialog listener can
        // capture it.
        showQuestionDialog(getString(R.string.text_delete_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteAddr(addrId);
                    }
                });
    }


    private void doSetDefault(int addrId) {
        showLoadingDialog();
        Map<String, Object> extras = new HashMap<String, Object>();
        // The id goes under "addrId"; the reply arrives as UpdateAddrDefault and starts the reload
        // in onRecieveData.
        extras.put("addrId", addrId);
        excute("User", "UpdateAddrDefault", extras);
    }

    private void doDeleteAddr(int addrId) {
        showLoadingDialog();
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("addrId", addrId);
        excute("User", "DeleteAddr", extras);
    }


    //adapter
    QuickAdapter<UserAddrView> adapter = new QuickAdapter<UserAddrView>(this, R.layout.layout_user_addr_item) {
        @Override
        protected void convert(final AdapterHelper helper, final UserAddrView item) {

            helper.setText(R.id.tvName, item.getReceiverName());
            helper.setText(R.id.tvMobile, item.getReceiverMobilePhone());
            helper.setText(R.id.tvAddrInfo, item.getStreetAddr());

            // The tags hold the row's current item, so the listeners below read the model of
            // whichever address the recycled view now shows.
            helper.setTag(R.id.cbIsDefault, item);
            helper.setTag(R.id.btnDelete, item);

            // The old listener goes before the box is set, so rebinding a recycled row sends nothing.
            helper.setOnCheckedChangeListener(R.id.cbIsDefault, null);
            if (item.getIsDefault().equalsIgnoreCase("Y")) {
                // The default row is disabled and keeps no listener, so it cannot be unchecked or
                // sent as default again.
                helper.setChecked(R.id.cbIsDefault, true);
                helper.setText(R.id.cbIsDefault, "默认地址");
                ((CheckBox) helper.getView(R.id.cbIsDefault)).setEnabled(false);
                helper.setTextColor(R.id.cbIsDefault, getResources().getColor(R.color.colorPrimary));
            } else {
                ((CheckBox) helper.getView(R.id.cbIsDefault)).setEnabled(true);
                helper.setText(R.id.cbIsDefault, "设为默认");
                helper.setChecked(R.id.cbIsDefault, false);
                helper.setTextColor(R.id.cbIsDefault, getResources().getColor(R.color.textColorDefault));
                helper.setOnCheckedChangeListener(R.id.cbIsDefault, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Worked case: checking the box on a row with id 7 sends UpdateAddrDefault
                        // with addrId 7; on success the reload returns that row with "Y", and
                        // convert then shows it checked and disabled.
                        UserAddrView model = (UserAddrView) buttonView.getTag();
                        setDefaultAddr(model.getId());
                    }
                });
            }

            helper.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping delete only opens the confirmation; the request is sent from the
                    // dialog's confirm button.
                    UserAddrView model = (UserAddrView) v.getTag();
                    deleteAddr(model.getId());
                }
            });
        }
    };
}
