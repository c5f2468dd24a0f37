/*
 * Shows the user's account page: a header with avatar, nickname, account id, points, balance and a
 * check-in label, followed by a menu list broken up by separator rows. The view tree is inflated
 * once and cached, and _init wires the views, fills the menu and sets up pull-to-refresh. On each
 * resume the account is reloaded: onResume calls doRefresh, which either starts the
 * pull-to-refresh header (whose handler calls refreshData) or calls refreshData directly, and that
 * issues the GetUserAccount request. Responses to account, check-in and order requests all come
 * back through onRecieveData, which dispatches on the method name and stores the account in model.
 * Most buttons and menu rows run their action only from an onLoginCheck success callback.
 */
package cn.obsavo.main.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rendanix.framework.Adapter.AdapterHelper;
import cn.rendanix.framework.Adapter.MultiItemTypeSupport;
import cn.rendanix.framework.Adapter.QuickAdapter;
import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.widget.CircleImageView;
import cn.rendanix.framework.widget.NoScrollListView;
import cn.obsavo.main.R;
import cn.obsavo.main.SettingsActivity;
import cn.obsavo.main.user.FeedBackActivity;
import cn.obsavo.main.user.UserAccountLogActivity;
import cn.obsavo.main.user.UserBankAccountActivity;
import cn.obsavo.main.user.UserCollectionTabActivity;
import cn.obsavo.main.user.UserCreateWithDrawActivity;
import cn.obsavo.main.user.UserInfoActivity;
import cn.obsavo.main.user.UserTaskActivity;
import cn.obsavo.main.user.UserWithDrawActivity;
import cn.obsavo.model.MenuItem;
import cn.obsavo.model.UserAccountView;
import cn.obsavo.model.UserView;

import com.bumptech.glide.Glide;
import com.duiba.credits.CreditActivity;
import com.flyco.bannersamples.utils.ViewFindUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DecimalFormat;

public class UserFragment extends BaseLoginFragment implements View.OnClickListener {
    /**
     * Cached across onCreateView calls, so views, adapter and listeners survive when the
     * fragment's view is recreated.
     */
    private View rootView = null;
    private NoScrollListView listView;
    private QuickAdapter<Object> adapter = null;
    private PtrFrameLayout mPtrFrameLayout;
    private TextView tvUserNick = null;
    private TextView tvAccountId = null;
    private TextView tvPoint = null;
    private TextView tvAccountMoney = null;
    private CircleImageView ivAvatar = null;
    /**
     * False until the first onResume, which uses the animated header refresh; later resumes reload
     * without it.
     */
    private boolean isRefreshed=false;
    /**
     * Stays null until a GetUserAccount response succeeds; the withdraw button checks for null
     * before reading the balance.
     */
    private UserAccountView model = null;
    private TextView btnWithDraw;
    private TextView btnExchangePoint;
    private TextView tvCheckIN;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and _init run only the first time, so the menu is not added to the adapter
        // again on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_user_home, container, false);
            listView = rootView.findViewById(R.id.listView);
            _init();
        }
        // The cached view may still be attached to the container from the previous creation, and
        // Android throws IllegalStateException when a view that already has a parent is added to
        // another, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void refreshData() {
        // When logged out no request is sent, so no response arrives to call refreshComplete; the
        // pull handler and doRefresh both check login first, so the header is not started in that
        // case.
        if (UserView.getInstance().getIsLogin()) {
            excute("User", "GetUserAccount", null);
        }
    }

    private void doCheckIN() {
        // Skipped while the pull-to-refresh header is running, so a check-in request is not
        // started during an account reload.
        if (!mPtrFrameLayout.isRefreshing()) {
            showLoadingDialog();
            excute("User", "UserCheckIN", null);
        }
    }

    private void doQueryOrder() {
        // Same guard as doCheckIN; the "url" in the response is opened in onRecieveData.
        if (!mPtrFrameLayout.isRefreshing()) {
            showLoadingDialog();
            excute("Credit", "Order", null);
        }
    }

    @Override
    protected void onRecieveData(String method, JsonResult result) {
        super.onRecieveData(method, result);
        // Called for every response, including check-in and order replies, so the header is
        // collapsed whatever request finished.
        mPtrFrameLayout.refreshComplete();
        // Any failed request, whatever its method, only shows the server's error message, and the
        // header keeps its previous values.
        if (!result.getIsSuccess()) {
            showLoadingDialogDelayed(result.getRet_err_message());
        } else if (method.equalsIgnoreCase("GetUserAccount")) {
            model = result.toObject(UserAccountView.class);
            btnWithDraw.setVisibility(View.VISIBLE);
            btnExchangePoint.setVisibility(View.VISIBLE);
            tvPoint.setText(String.valueOf(model.getPoint()));
            // "#0.00" always gives two decimals and at least one integer digit, e.g. 5.5 becomes
            // "5.50" and 0.5 becomes "0.50", shown as "￥0.50".
            DecimalFormat format = new DecimalFormat("#0.00");
            tvAccountMoney.setText(String.format("￥%s", format.format(model.getAccountMoney())));
            // An empty avatar URL falls back to the bundled default head image instead of asking
            // Glide to load it.
            if (TextUtils.isEmpty(model.getAvatarURL())) {
                ivAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.uc_user_head));
            } else {
                Glide.with(getContext()).load(model.getAvatarURL()).into(ivAvatar);
            }
            tvUserNick.setText(model.getUserNick());
            tvAccountId.setText(String.format("帐号：%s", model.getAccountId()));
            // A positive check-in value marks today as done: the icon and click listener are
            // removed so no second request can be sent; otherwise the icon is shown and a click
            // calls doCheckIN.
            if (model.getCheckIN() > 0) {
                tvCheckIN.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tvCheckIN.setText("已签到");
                tvCheckIN.setOnClickListener(null);
            } else {
                Drawable drawable_checkin = getContext().getResources().getDrawable(R.mipmap.icon_checkin);
                tvCheckIN.setCompoundDrawablesWithIntrinsicBounds(drawable_checkin, null, null, null);
                tvCheckIN.setText("签到");
                tvCheckIN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCheckIN();
                    }
                });
            }

        } else if (method.equalsIgnoreCase("UserCheckIN")) {
            // After a successful check-in the label is set to the same done state as above,
            // without reloading the whole account.
            tvCheckIN.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvCheckIN.setText("已签到");
            tvCheckIN.setOnClickListener(null);
        } else if (method.equalsIgnoreCase("Order")) {
            // The order request returns a "url" string, passed under the same key to
            // CreditActivity.
            String url = result.getString("url");
            openActivity(CreditActivity.class,"url",url);
        }
    }

    private void doRefresh(boolean header) {
        if (UserView.getInstance().getIsLogin()) {
            // With header true, autoRefresh shows the header and the PtrHandler's onRefreshBegin
            // calls refreshData, so the same request is made either way; the post runs it 200 ms
            // later on the view's message queue.
            if (header) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrameLayout.autoRefresh(false);
                    }
                }, 200);
            } else {
                refreshData();
            }
        } else {
            // Logged out: the header is reset to placeholder values, check-in is cleared with no
            // listener, and the withdraw and exchange buttons are hidden.
            tvPoint.setText("0");
            tvAccountMoney.setText("￥0");
            tvAccountMoney.setGravity(Gravity.CENTER);
            ivAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.uc_user_head));
            tvUserNick.setText("未登录");
            tvAccountId.setText("");
            tvCheckIN.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvCheckIN.setText("");
            tvCheckIN.setOnClickListener(null);
            btnWithDraw.setVisibility(View.GONE);
            btnExchangePoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // First resume: isRefreshed false, so it is set true and the header animation is used;
        // every later resume calls doRefresh(false), reloading silently.
        if (isRefreshed) {
            doRefresh(false);
        } else {
            isRefreshed=true;
            doRefresh(true);
        }
    }

    private void _init() {
        tvCheckIN = ViewFindUtils.find(rootView, R.id.tvCheckIn);
        tvAccountId = ViewFindUtils.find(rootView, R.id.tv_user_account);
        tvUserNick = ViewFindUtils.find(rootView, R.id.tv_user_nick);
        tvAccountMoney = ViewFindUtils.find(rootView, R.id.tvAccountMoney);
        tvPoint = ViewFindUtils.find(rootView, R.id.tvPoint);
        ivAvatar = ViewFindUtils.find(rootView, R.id.ivAvatar);
        // btnUserInfo is a field declared after this method, next to onClick.
        btnUserInfo = ViewFindUtils.find(rootView, R.id.btnUserInfo);

        btnWithDraw = ViewFindUtils.find(rootView, R.id.btnWithDraw);
        btnWithDraw.setOnClickListener(this);
        btnExchangePoint = ViewFindUtils.find(rootView, R.id.btnExchangePoint);
        btnExchangePoint.setOnClickListener(this);
        ViewFindUtils.find(rootView, R.id.btnAccount).setOnClickListener(this);
        ViewFindUtils.find(rootView, R.id.btnPoint).setOnClickListener(this);
        btnUserInfo.setOnClickListener(this);
        // Items are either String separators or MenuItem rows; both callbacks map by type, String
        // to the split layout and view type 1, anything else to the menu row and type 0, and
        // getViewTypeCount must stay 2 to cover both types.
        adapter = new QuickAdapter<Object>(getContext(), new MultiItemTypeSupport<Object>() {
            @Override
            public int getLayoutId(int position, Object model) {
                return model instanceof String ? R.layout.layout_listview_split : R.layout.list_menu_item;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, Object model) {
                return model instanceof String ? 1 : 0;
            }
        }) {
            @Override
            protected void convert(AdapterHelper helper, Object data) {
                // Binding keys on the layout chosen for the row; separator rows need no data, so
                // only menu rows set their icon and text.
                switch (helper.layoutRes) {
                    case R.layout.list_menu_item: {
                        MenuItem model = (MenuItem) data;
                        helper.setImageResource(R.id.ivMenuIcon, model.getResId());
                        helper.setText(R.id.tvMenuText, model.getText());
                    }
                    default:
                        break;
                }

            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read back from the adapter through the parent, so the position matches
                // the list built at the end of _init.
                Object listItem = parent.getItemAtPosition(position);
                // String items are only separators
                if (listItem instanceof String) {

                } else {
                    MenuItem model = (MenuItem) listItem;
                    // Rows are identified by comparing their displayed text with the same string
                    // resources used to build them, case-insensitively; changing a label resource
                    // keeps the match because both sides read it. Only the settings and feedback
                    // rows open without a login check; failed login checks do nothing.
                    if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_task))) {
                        onLoginCheck(new ICheckLoginStatusCallBack() {
                            @Override
                            public void onSuccess(boolean reLogin) {
                                Intent intent = new Intent(getContext(), UserTaskActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void onFaild() {

                            }
                        });

                    } else if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_settings))) {

                        Intent intent = new Intent(getContext(), SettingsActivity.class);
                        startActivity(intent);
                    } else
                        if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_feedback))) {
                            Intent intent = new Intent(getContext(), FeedBackActivity.class);
                            startActivity(intent);
                        } else if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_withdraw))) {
                            onLoginCheck(new ICheckLoginStatusCallBack() {
                                @Override
                                public void onSuccess(boolean reLogin) {
                                    Intent intent = new Intent(getContext(), UserWithDrawActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFaild() {

                                }
                            });
                        } else if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_bank_account))) {
                            onLoginCheck(new ICheckLoginStatusCallBack() {
                                @Override
                                public void onSuccess(boolean reLogin) {
                                    Intent intent = new Intent(getContext(), UserBankAccountActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFaild() {

                                }
                            });
                        } else if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_collection))) {
                            onLoginCheck(new ICheckLoginStatusCallBack() {
                                @Override
                                public void onSuccess(boolean reLogin) {
                                    Intent intent = new Intent(getContext(), UserCollectionTabActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFaild() {

                                }
                            });
                        } else if (model.getText().equalsIgnoreCase(getResources().getString(R.string.user_menu_info))) {
                            onLoginCheck(new ICheckLoginStatusCallBack() {
                                @Override
                                public void onSuccess(boolean reLogin) {
                                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFaild() {

                                }
                            });
                        } else if (model.getText().equalsIgnoreCase(getString(R.string.user_menu_order))) {
                            onLoginCheck(new ICheckLoginStatusCallBack() {
                                @Override
                                public void onSuccess(boolean reLogin) {
                                    // The order row does not open a screen itself; it sends the
                                    // Order request, and the response opens CreditActivity.
                                    doQueryOrder();
                                }

                                @Override
                                public void onFaild() {

                                }
                            });
                        }

                }
            }


        });

        // Empty strings are separator rows; the add order is the display order: 13 entries, 7 menu
        // rows in groups split by 6 separators.
        adapter.add("");
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_bank_account), R.mipmap.icon_menu_take_money));
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_withdraw), R.mipmap.icon_menu_withdraw_log));
        adapter.add("");
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_task), R.mipmap.icon_menu_task));
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_collection), R.mipmap.icon_menu_collection));
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_order), R.mipmap.icon_menu_order));
        adapter.add("");
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_info), R.mipmap.icon_menu_userinfo));
        adapter.add("");
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_settings), R.mipmap.icon_menu_setting));
        adapter.add("");
        adapter.add(new MenuItem(getResources().getString(R.string.user_menu_feedback), R.mipmap.icon_menu_feedback));
        // Rows are added to the adapter before this notify call refreshes the list.
        adapter.notifyDataSetChanged();

        // mPtrFrameLayout is only set here, so doCheckIN, doQueryOrder, doRefresh and
        // onRecieveData all require _init to have run first.
        mPtrFrameLayout = ViewFindUtils.find(rootView, R.id.load_more_list_view_ptr_frame);
        // A zero minimum loading time lets the header close as soon as refreshComplete is called,
        // with no forced display time.
        mPtrFrameLayout.setLoadingMinTime(0);
        mPtrFrameLayout.setPinContent(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when logged in and the library's default check finds the
                // content scrolled to the top.
                return UserView.getInstance().getIsLogin() && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });

        // Before any network response, the header is filled from the cached UserView login data;
        // points and balance keep their layout values, and the check-in label stays blank with no
        // listener until GetUserAccount decides its state.
        if (UserView.getInstance().getIsLogin()) {
            if (TextUtils.isEmpty(UserView.getInstance().getAvatarURL())) {
                ivAvatar.setImageDrawable(getResources().getDrawable(R.mipmap.uc_user_head));

            } else {
                Glide.with(getContext()).load(UserView.getInstance().getAvatarURL()).into(ivAvatar);
            }
            tvUserNick.setText(UserView.getInstance().getUserNick());
            tvAccountId.setText(String.format("帐号：%s", UserView.getInstance().getAccountId()));
            tvCheckIN.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            tvCheckIN.setText("");

            tvAccountMoney.setGravity(Gravity.CENTER);
            tvCheckIN.setOnClickListener(null);
            btnWithDraw.setVisibility(View.VISIBLE);
            btnExchangePoint.setVisibility(View.VISIBLE);
        } else {
            btnWithDraw.setVisibility(View.GONE);
            btnExchangePoint.setVisibility(View.GONE);
        }

    }

    private LinearLayout btnUserInfo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The points and balance tiles both open UserAccountLogActivity and differ only in the
            // "logType" extra: 1 for points, 2 for balance.
            case R.id.btnPoint: {
                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        Intent intent = new Intent(getContext(), UserAccountLogActivity.class);
                        intent.putExtra("logType", 1);
                        startActivity(intent);
                    }

                    @Override
                    public void onFaild() {

                    }
                });

            }
            break;
            case R.id.btnUserInfo: {
                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFaild() {

                    }
                });


            }
            break;
            case R.id.btnAccount: {

                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        Intent intent = new Intent(getContext(), UserAccountLogActivity.class);
                        intent.putExtra("logType", 2);
                        startActivity(intent);
                    }

                    @Override
                    public void onFaild() {

                    }
                });


            }
            break;
            case R.id.btnWithDraw: {

                // When the login check reports a new login, the account is reloaded instead of
                // opening a screen.
                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        // account data not loaded yet: reload instead of checking the balance
                        if (reLogin || model == null) {
                            refreshData();
                        } else {
                            // The withdraw threshold is 50 in the account's money units: 49.99
                            // shows the minimum-balance message, 50.00 opens
                            // UserCreateWithDrawActivity.
                            if (model.getAccountMoney() < 50f) {
                                showLoadingDialogDelayed("账户余额满50元才可以提现哦");
                            } else {
                                openActivity(UserCreateWithDrawActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onFaild() {

                    }
                });

            }
            break;
            case R.id.btnExchangePoint: {

                onLoginCheck(new ICheckLoginStatusCallBack() {
                    @Override
                    public void onSuccess(boolean reLogin) {
                        // After a new login the account is reloaded first; otherwise the exchange
                        // button opens the task screen.
                        if (reLogin) {
                            refreshData();
                        } else {
                            openActivity(UserTaskActivity.class);
                        }
                    }

                    @Override
                    public void onFaild() {

                    }
                });
            }
            break;
            default:
                break;
        }
    }
}
