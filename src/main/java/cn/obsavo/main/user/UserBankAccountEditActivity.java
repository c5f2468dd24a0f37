/*
 * Creates or edits one withdrawal account and submits it to the User service. The intent's action
 * extra picks the mode: "add" starts from an empty model, and any other value parses the "data"
 * extra as JSON into the model and fills the form from it. The type and default flag go into the
 * shared model as soon as the user picks them, while the name and id are copied in only when save
 * passes validation. A successful create closes the screen with RESULT_OK. A successful update
 * only sets dataChanged, and beforeFinished turns that into RESULT_OK when the user leaves.
 */
package cn.obsavo.main.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.BankAccountModelView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现账户
 */
public class UserBankAccountEditActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Account being edited. It is sent whole as the "data" extra, so fields the form does not
     * touch are sent as they were parsed.
     */
    private BankAccountModelView model = null;

    /**
     * Mode from the intent. It is compared case-insensitively with "add" here and again in save,
     * where it chooses CreateBankAccount or UpdateBankAccount.
     */
    private String action = null;

    /**
     * Set after a successful update so that leaving the screen reports RESULT_OK.
     */
    private boolean dataChanged = false;

    private EditText etName = null;
    private EditText etAccount = null;
    private CheckBox cbDefault = null;
    private LinearLayout btnDefault = null;
    private TextView tvAccountTypeInfo = null;
    private TextView btnSave = null;
    private LinearLayout btnChooseAccountType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_bankaccount_edit);

        setTitle(getResources().getString(R.string.bank_title_create));

        _init();
    }

    private void _init() {
        etName = find(R.id.etName);
        etAccount = find(R.id.etAccount);
        tvAccountTypeInfo = find(R.id.tvAccountTypeInfo);
        cbDefault = find(R.id.cbIsDefault);
        btnDefault = find(R.id.btnSetDefault);
        btnSave = find(R.id.btnSave);
        btnChooseAccountType = find(R.id.btnChooseAccountType);

        btnSave.setOnClickListener(this);
        btnChooseAccountType.setOnClickListener(this);

        // This listener is registered before model is assigned. It runs only when the check
        // changes, and the first such change (setChecked in edit mode) happens after model is
        // parsed.
        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.setIsDefault(isChecked ? 1 : 0);
            }
        });

        action = getIntent().getStringExtra("action");
        if (action.equalsIgnoreCase("add")) {
            model = new BankAccountModelView();
            model.setIsDefault(0);
        }
        else {
            String modelStr = getIntent().getStringExtra("data");
            model = JSONObject.parseObject(modelStr, BankAccountModelView.class);
            etName.setText(model.getAccountName());
            etAccount.setText(model.getAccountId());
            tvAccountTypeInfo.setText(model.getAccountTypeInfo());
            cbDefault.setChecked(model.getIsDefault() == 1);
        }
    }

    private void save() {
        String name = etName.getText().toString();
        String accountId = etAccount.getText().toString();
        // Checks run in the order name, account id, type, and only the first failure is shown. An
        // account type of 0 counts as not chosen.
        if (TextUtils.isEmpty(name))
            showLoadingDialogDelayed(getString(R.string.bank_name_empty_tip));
        else if (TextUtils.isEmpty(accountId))
            showLoadingDialogDelayed(getString(R.string.bank_name_account_tip));
        else if (model.getAccountType() == 0) {
            showLoadingDialogDelayed(getString(R.string.bank_name_account_type_tip));
        }
        else {
            showLoadingDialog();
            // The text fields reach the model only here, so a rejected save leaves the model's
            // earlier name and id in place.
            model.setAccountName(name);
            model.setAccountId(accountId);
            Map<String, Object> extras = new HashMap<>();
            extras.put("data", model);
            excute("User", action.equalsIgnoreCase("add") ? "CreateBankAccount" : "UpdateBankAccount", extras);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        if (!result.getIsSuccess())
            showLoadingDialogDelayed(result.getRet_err_message());
        else if (method.equalsIgnoreCase("UpdateBankAccount")) {
            dataChanged = true;
        }
        else if (method.equalsIgnoreCase("CreateBankAccount")){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected boolean beforeFinished() {
        // setResult has to run before the activity finishes for the caller to receive RESULT_OK.
        if (dataChanged)
            setResult(RESULT_OK);

        return super.beforeFinished();
    }

    private void showTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.bank_account_type_alipay),
                getString(R.string.bank_account_type_wechat)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list position maps to a 1-based type code: position 0 gives 1 and position 1
                // gives 2. The withdrawal screen reads these codes the same way.
                model.setAccountType(which + 1);
                tvAccountTypeInfo.setText(model.getAccountTypeInfo());
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                save();
                break;

            case R.id.btnChooseAccountType:
                showTypeDialog();
                break;
        }
    }
}
