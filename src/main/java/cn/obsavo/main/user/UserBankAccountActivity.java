/*
 * Lists the user's bank accounts with pull to refresh and lets the user add, edit, delete or set
 * the default account. When another screen started it for a result, a row tap picks an account and
 * returns it instead. Requests go through excute with the "User" group and a method name, and
 * onRecieveData branches on that name: the list reply refills the adapter, and delete and
 * set-default replies start a pull refresh. Add and edit open UserBankAccountEditActivity with
 * REQUEST_UPDATE and reload on an OK result. Each row's checkbox and delete button find their
 * account through view tags set in convert.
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
import cn.obsavo.model.BankAccountModelView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

public class UserBankAccountActivity extends BaseNetWorkActivity {
    /**
     * Shared by the add and edit launches; an OK result under this code reloads the list.
     */
    private final int REQUEST_UPDATE = 1000;

    private ListView listView = null;
    private PtrFrameLayout mPtrFrameLayout = null;
    private TextView btnCreateBank = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_bankaccount);
        setTitle(getResources().getString(R.string.bank_title));

        _init();
        // Called after _init because the reply handler uses the refresh layout that _init looks
        // up.
        onRefreshData();
    }


    private void _init() {

        listView = find(R.id.listView);
        btnCreateBank = find(R.id.btnCreateBank);

        btnCreateBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode passes only the action; no account JSON is sent, unlike the edit path.
                openActivity(UserBankAccountEditActivity.class, "action", "add", REQUEST_UPDATE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BankAccountModelView item = (BankAccountModelView) parent.getItemAtPosition(position);
                // Opened for a result (the withdrawal screen's chooser): return the tapped account.
                if (getCallingActivity() != null) {
                    // Returns acc_id, acc_name and acc_type; acc_id comes from getAccountId, while
                    // delete and set-default use getId.
                    setResult(RESULT_OK, new Intent().putExtra("acc_id", item.getAccountId())
                            .putExtra("acc_name", item.getAccountName()).putExtra("acc_type", item.getAccountType()));
                    finish();
                    // Returning here skips the edit launch, so in picker mode a row tap never
                    // opens the edit screen.
                    return;
                }
                Bundle data = new Bundle();
                data.putString("action", "update");
                // Edit mode sends the tapped account as JSON under "data" with action "update".
                data.putString("data", item.toJson());
                openActivity(UserBankAccountEditActivity.class, data, REQUEST_UPDATE);
            }
        });

        listView.setAdapter(adapter);


        mPtrFrameLayout = find(R.id.load_more_list_view_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only from the top of the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Manual pulls and autoRefresh calls both end here and fetch the full account
                // list.
                requestData();
            }
        });
    }

    @Override
    protected void refreshData() {
        requestData();
    }


    private void requestData() {
        excute("User", "GetBankAccountList", null);
    }


    @Override
    protected void onRecieveData(String method, JsonResult result) {

        // Closes the refresh header on every reply, including errors.
        mPtrFrameLayout.refreshComplete();
        if (!result.getIsSuccess()) {
            // A failed call of any method only shows the server's message and leaves the list
            // unchanged.
            showLoadingDialogDelayed(result.getRet_err_message());
        } else if (method.equalsIgnoreCase("GetBankAccountList")) {

            // Clearing first makes the adapter hold exactly the server's list, with no stale rows.
            adapter.clear();
            adapter.addAll(result.toArray(BankAccountModelView.class));
            adapter.notifyDataSetChanged();

        } else if (method.equalsIgnoreCase("DeleteBankAccount")) {

            // The list is reloaded after a delete instead of removing the row locally.
            mPtrFrameLayout.autoRefresh(false);

        } else if (method.equalsIgnoreCase("SetBankAccountDefault")) {
            // Setting a default changes the flag on two accounts, so the whole list is fetched.
            mPtrFrameLayout.autoRefresh(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads; any other result code leaves the list as it was.
        if (requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            mPtrFrameLayout.autoRefresh(false);
        }
    }

    private void setDefaultAccount(String Id) {
        doSetDefault(Id);
    }

    private void deleteRow(final String Id) {

        // The request is sent only from the dialog's confirm button; Id is final so the listener
        // can capture it.
        showQuestionDialog(getString(R.string.text_delete_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteRow(Id);
                    }
                });
    }


    private void doSetDefault(String Id) {
        showLoadingDialog();
        Map<String, Object> extras = new HashMap<String, Object>();
        // Account ids are strings here and go under the key "Id", unlike the address screen's
        // integer addrId.
        extras.put("Id", Id);
        excute("User", "SetBankAccountDefault", extras);
    }

    private void doDeleteRow(String Id) {
        showLoadingDialog();
        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("Id", Id);
        excute("User", "DeleteBankAccount", extras);
    }


    //adapter
    QuickAdapter<BankAccountModelView> adapter = new QuickAdapter<BankAccountModelView>(this, R.layout.layout_user_bankaccount_item) {
        @Override
        protected void convert(final AdapterHelper helper, final BankAccountModelView item) {

            helper.setText(R.id.tvName, item.getAccountName());
            helper.setText(R.id.tvAccount, item.getAccountInfo());

            // The tags let the listeners find the account that the recycled row currently shows.
            helper.setTag(R.id.cbIsDefault, item);
            helper.setTag(R.id.btnDelete, item);

            // The old listener goes before the box is set, so rebinding a recycled row sends nothing.
            helper.setOnCheckedChangeListener(R.id.cbIsDefault, null);
            // The default flag is an int here; only the value 1 counts as default, and any other
            // value shows the row as settable.
            if (item.getIsDefault() == 1) {
                // The default row is disabled and keeps no listener, so it cannot be unchecked or
                // set again.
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
                        // Worked case: checking the box on an account whose id is "42" sends
                        // SetBankAccountDefault with Id "42"; on success the reload brings that
                        // account back with flag 1, shown checked and disabled.
                        BankAccountModelView model = (BankAccountModelView) buttonView.getTag();
                        setDefaultAccount(model.getId());
                    }
                });
            }

            helper.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the account from the tag and asks for confirmation before anything is
                    // deleted.
                    BankAccountModelView model = (BankAccountModelView) v.getTag();
                    deleteRow(model.getId());
                }
            });
        }
    };
}
