/*
 * Builds a withdrawal request. It loads the balance with GetUserAccount, and the user picks a
 * payout account on the bank-account list screen. The amount and memo are then posted as
 * CreateWithdrawLog. The chosen account arrives through onActivityResult and is held in accountId,
 * accountName and accountType until the post. Both replies come back through onRecieveData, which
 * either stores the balance model or, after a successful post, shows a confirmation whose button
 * closes the screen.
 */
package cn.obsavo.main.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.model.JsonResult;
import cn.obsavo.main.BaseNetWorkActivity;
import cn.obsavo.main.R;
import cn.obsavo.model.UserAccountView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建提现申请
 */
public class UserCreateWithDrawActivity extends BaseNetWorkActivity {

    private TextView tvAccountMoney = null;
    private LinearLayout btnChooseAccount = null;
    private TextView tvAccountInfo = null;
    private EditText etCashValue = null;
    private EditText etMemo = null;
    private TextView btnPost = null;

    /**
     * Request code that ties the bank-account list's result to onActivityResult.
     */
    private final int BANK_REQUEST = 1001;

    /**
     * Payout account chosen in the list. These stay null and 0 until a RESULT_OK comes back, and
     * they are sent as they are with the withdrawal.
     */
    private String accountId = null;
    private String accountName = null;
    private int accountType = 0;

    /**
     * Stays null until GetUserAccount succeeds; doPost does nothing until then.
     */
    UserAccountView model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_user_withdraw_create);

        _init();
    }

    private void _init() {

        setTitle(getResources().getString(R.string.create_withdraw_title));

        tvAccountMoney = find(R.id.tvAccountMoney);
        btnChooseAccount = find(R.id.btnChooseAccount);
        tvAccountInfo = find(R.id.tvAccountInfo);
        etCashValue = find(R.id.etCashValue);
        etMemo = find(R.id.etMemo);
        btnPost = find(R.id.btnPost);

        btnChooseAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(UserBankAccountActivity.class, BANK_REQUEST);
            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPost();
            }
        });

        onRefreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the account list changes the choice, so cancelling keeps the
        // previous account.
        if (requestCode == BANK_REQUEST && resultCode == RESULT_OK) {
            accountId = data.getStringExtra("acc_id");
            accountName = data.getStringExtra("acc_name");
            accountType = data.getIntExtra("acc_type", 0);
            // Type 1 gets the first payment label and every other value gets the second, matching
            // the 1 and 2 codes that the account edit screen assigns.
            tvAccountInfo.setText(String.format("%s（%s - %s）", accountName, accountType == 1 ? "支付宝" : "微信", accountId));
        }
    }

    private void doPost() {

        // The balance has not loaded (the overlay shows the load or its retry).
        if (model == null)
            return;
        // Minimum balance check. A balance of 9.99 is refused, but exactly 10 passes because only
        // values below 10 are rejected.
        if (model.getAccountMoney() < 10f) {
            showLoadingDialogDelayed("账户余额大于10元才可提现哦");
        }
        else {
            Float cashValue = 0f;

            // An empty or non-numeric field such as "" or "12a" makes parseFloat throw, and the
            // post is abandoned with a format tip.
            try {
                cashValue = Float.parseFloat(etCashValue.getText().toString());
            }
            catch (Exception ex) {
                showLoadingDialogDelayed("提现金额格式不正确");
                return;
            }

            // An amount equal to the whole balance is allowed; zero or less is not.
            if (cashValue <= 0 || cashValue > model.getAccountMoney()) {
                showLoadingDialogDelayed("提现金额超出了范围");
            }
            else {
                showLoadingDialog();

                Map<String, Object> extras = new HashMap<>();
                extras.put("accountId", accountId);
                extras.put("name", accountName);
                extras.put("acctype", accountType);
                extras.put("cashValue", cashValue);
                extras.put("memo", etMemo.getText().toString());

                excute("User", "CreateWithdrawLog", extras);
            }
        }
    }

    @Override
    protected void refreshData() {
        // A reload replaces model only when the reply succeeds, so doPost keeps checking against
        // the previous balance until then.
        requestData();
    }

    private void requestData() {
        excute("User", "GetUserAccount", null);
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {

        if (!result.getIsSuccess())
            showLoadingDialogDelayed(result.getRet_err_message());
        else {
            if (method.equalsIgnoreCase("GetUserAccount")) {
                model = result.toObject(UserAccountView.class);
                // Always shows two decimals: 12.5 becomes ￥12.50 and 0.5 becomes ￥0.50.
                DecimalFormat format = new DecimalFormat("#0.00");
                tvAccountMoney.setText(String.format("￥%s", format.format(model.getAccountMoney())));
            }
            else if (method.equalsIgnoreCase("CreateWithdrawLog")) {
                // The screen closes only when the user presses the confirmation's button.
                showQuestionDialog("您的申请我们已经收到，请耐心等待", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }
}
