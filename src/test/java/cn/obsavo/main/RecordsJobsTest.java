/*
 * Robolectric tests cover the account record screens: addresses, payout accounts, withdrawals, the
 * money and points logs, and the text input screen. fresh puts a user straight into the stub
 * server's Store and logs the client in with that user's token; addAddr and addAccount seed
 * records through the same API calls the app makes, so tests can check the Store after UI actions.
 * Robolectric only records activities started for a result, so tests start the target with the
 * captured intent themselves and hand its result back with receiveResult. Paging is driven by
 * loadMore, which fires the list's idle-scroll callback by hand.
 */
package cn.obsavo.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import cn.obsavo.main.user.*;
import cn.obsavo.model.UserView;
import stubserver.Store;

public class RecordsJobsTest extends AppTestBase {

    /**
     * Builds a user with a new id, a mobile number made from that id and a token, then makes it
     * the logged-in client user.
     */
    private static Store.User fresh(float balance) {
        Store store = server.store();
        Store.User u = new Store.User();
        // The store is locked while the id is taken and the user is added, since the server thread
        // reads and writes the same maps.
        synchronized (store) {
            u.id = store.nextId++;
            // The id is zero-padded to eight digits, so id 7 gives "13900000007", unique to each
            // user.
            u.mobile = "139" + String.format("%08d", u.id);
            u.password = PASSWORD;
            u.balance = balance;
            u.token = "beef" + u.id;
            store.users.put(u.id, u);
        }
        // With the token and login flag set, every request the app makes from here on acts as this
        // user.
        UserView.getInstance().setToken(u.token);
        UserView.getInstance().setIsLogin(true);
        return u;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    private static int rows(ListView l) {
        // The adapter count includes header and footer views, so they are subtracted; 10 records
        // plus a load-more footer give 11 - 0 - 1 = 10.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    private static View row(Activity a, int i) {
        // getChildAt counts visible children, not adapter positions, so i matches a record only
        // while the list sits at its top.
        waitFor(() -> list(a).getChildCount() > i);
        return list(a).getChildAt(i);
    }

    /** Scrolls to the last row and lets the list come to rest there, which asks for the next page. */
    private static void loadMore(ListView l) {
        l.setSelection(l.getAdapter().getCount() - 1);
        // Idling lays out the new selection before the scroll callback runs.
        shadowOf(Looper.getMainLooper()).idle();
        // No real fling happens, so the listener's idle state is delivered directly; that is what
        // asks for the next page.
        shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A next page asked for without the network fails with the network tip. */
    private static void failedLoadMore(ListView l) {
        pointAt("http://127.0.0.1:1");
        loadMore(l);
        waitFor(() -> tip("网络连接失败，请检查网络"));
        // Two seconds let the failure tip leave, so a later tip check cannot match this one;
        // restoring the server afterwards lets the next loadMore retry the same page.
        idle(2000);
        pointAt(server.getBaseUrl());
    }

    private static void press(String text) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static JSONObject json(Object... kv) {
        // An ordered fastjson object keeps keys in insertion order; kv is read as key and value
        // pairs, so an odd count throws an out-of-bounds error and a non-String key fails the
        // cast.
        JSONObject o = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
        return o;
    }

    private static void addAddr(Store.User u, String name) throws Exception {
        call("User", "CreateAddr", Map.of("data", json("receiverName", name, "receiverMobilePhone", "13900000001",
                "provinceName", "北京市", "cityName", "北京市", "areaId", "110101", "areaName", "东城区", "streetAddr", name + "街")), u.token);
    }

    private static void addAccount(Store.User u, String id, int type) throws Exception {
        // The tests show type 1 displayed as 支付宝 and type 2 as 微信.
        call("User", "CreateBankAccount", Map.of("data", json("accountName", "李四", "accountId", id, "accountType", type)), u.token);
    }

    // add an address, picking province/city/area, and the list reloads with it
    @Test
    public void addAddressWithArea() {
        Store.User u = fresh(0);
        UserAddrActivity list = start(UserAddrActivity.class);
        list.findViewById(R.id.btnCreateAddr).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        UserAddrEditActivity edit = start(UserAddrEditActivity.class, add);
        edit.findViewById(R.id.btnChooseArea).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        AreaSelectedActivity area = start(AreaSelectedActivity.class, pick);
        ListView areas = (ListView) ((ViewGroup) area.findViewById(android.R.id.content)).getChildAt(0);
        // The first level lists 31 provinces.
        assertEquals(31, areas.getAdapter().getCount());
        // null stands for a back press in the middle of the walk, which must return to the
        // province level with its title before the province is picked again.
        for (String name : new String[]{"湖南省", null, "湖南省", "长沙市", "岳麓区"}) {
            if (name == null) {
                area.onBackPressed();
                assertEquals("选择省份", area.getTitle().toString());
                continue;
            }
            int pos = 0;
            while (!areas.getAdapter().getItem(pos).equals(name)) pos++;
            // No view is passed, so the picker's item click must rely on the position alone.
            areas.performItemClick(null, pos, pos);
        }
        assertTrue(area.isFinishing());
        // The picker's result intent is handed to the editor, which then shows the three names
        // joined by spaces.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        assertTrue(shows(edit, "湖南省 长沙市 岳麓区"));
        type(edit, R.id.etName, "张三");
        type(edit, R.id.etMobile, "13900000001");
        type(edit, R.id.etAddr, "麓山路1号");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        JSONObject saved = u.addresses.get(0);
        // The Store keeps the codes as well as the names of all three levels.
        assertEquals("430000/430100/430104 湖南省 长沙市 岳麓区", saved.getString("provinceId") + "/" + saved.getString("cityId") + "/"
                + saved.getString("areaId") + " " + saved.getString("provinceName") + " " + saved.getString("cityName") + " " + saved.getString("areaName"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list(list).getChildCount() == 1);
        assertTrue(shows(list, "麓山路1号"));
    }

    // field checks in order; a row opens the editor, an update is reported on leaving
    @Test
    public void addressEditorChecksAndUpdate() throws Exception {
        Store.User u = fresh(0);
        UserAddrEditActivity edit = start(UserAddrEditActivity.class, new Intent().putExtra("action", "add"));
        // Each save shows the tip for the first empty field in a fixed order; the view id is kept
        // as text so that one String array can hold it, and the last step, which has no field,
        // leaves the area unchosen, so nothing is ever saved.
        String[][] steps = {{"请填写收货人姓名", "" + R.id.etName, "王五"}, {"请填写联系电话", "" + R.id.etMobile, "13900000002"},
                {"请填写详细地址", "" + R.id.etAddr, "长安街"}, {"请选择所在地区", null, null}};
        for (String[] s : steps) {
            edit.findViewById(R.id.btnSave).performClick();
            waitFor(() -> tip(s[0]));
            // Waiting two seconds lets each tip leave before the next save is checked.
            idle(2000);
            if (s[1] != null) type(edit, Integer.parseInt(s[1]), s[2]);
        }
        assertTrue(u.addresses.isEmpty());
        addAddr(u, "赵六");
        UserAddrActivity list = start(UserAddrActivity.class);
        // Tapping a row opens the editor in update mode, prefilled with the area of the stored
        // address.
        list(list).performItemClick(row(list, 0), 0, 0);
        Intent upd = shadowOf(list).getNextStartedActivityForResult().intent;
        edit = start(UserAddrEditActivity.class, upd);
        assertTrue(shows(edit, "北京市 北京市 东城区"));
        type(edit, R.id.etAddr, "新街口");
        edit.findViewById(R.id.btnSave).performClick();
        // The wait also needs the loading tip gone, so the save round trip is complete before the
        // editor is checked.
        waitFor(() -> "新街口".equals(u.addresses.get(0).getString("streetAddr")) && !tip("加载中"));
        // After an update the editor stays open; the RESULT_OK is set only when leaving with back.
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    // set default and delete only after confirming
    @Test
    public void addressDefaultAndDeleteWithConfirm() throws Exception {
        Store.User u = fresh(0);
        addAddr(u, "甲");
        addAddr(u, "乙");
        UserAddrActivity list = start(UserAddrActivity.class);
        row(list, 1).findViewById(R.id.cbIsDefault).performClick();
        // Addresses store the default flag as "Y" or "N"; after the second row is made default,
        // the first row offers "设为默认" again.
        waitFor(() -> "Y".equals(u.addresses.get(1).getString("isDefault")) && shows(row(list, 0), "设为默认"));
        assertEquals("N", u.addresses.get(0).getString("isDefault"));
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        // Cancelling the confirm dialog keeps both addresses.
        press("取消");
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> true);
        assertEquals(2, u.addresses.size());
        // Confirming removes the first address, so only the second one's row is left.
        press("确定");
        waitFor(() -> list(list).getChildCount() == 1 && shows(list, "乙街"));
        assertEquals("乙", u.addresses.get(0).getString("receiverName"));
    }

    // add a payout account with the type dialog; the list shows it
    @Test
    public void addPayoutAccountWithType() {
        Store.User u = fresh(0);
        UserBankAccountActivity list = start(UserBankAccountActivity.class);
        list.findViewById(R.id.btnCreateBank).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        UserBankAccountEditActivity edit = start(UserBankAccountEditActivity.class, add);
        type(edit, R.id.etName, "李四");
        type(edit, R.id.etAccount, "wx_li4");
        edit.findViewById(R.id.btnChooseAccountType).performClick();
        // Item 1 of the type dialog gives accountType 2 and shows 微信.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shows(edit, "微信"));
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(2, u.bankAccounts.get(0).getIntValue("accountType"));
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        // A row shows the type name with the account id in full-width brackets.
        waitFor(() -> shows(list, "微信（wx_li4）"));
    }

    // field checks, default and delete
    @Test
    public void payoutAccountChecksDefaultAndDelete() throws Exception {
        Store.User u = fresh(0);
        UserBankAccountEditActivity edit = start(UserBankAccountEditActivity.class, new Intent().putExtra("action", "add"));
        // The same fixed-order checks as the address editor; the missing type is the last step, so
        // nothing is saved.
        String[][] steps = {{"请填写账户姓名", "" + R.id.etName, "李四"}, {"请填写账号", "" + R.id.etAccount, "a1"}, {"请选择账户类型", null, null}};
        for (String[] s : steps) {
            edit.findViewById(R.id.btnSave).performClick();
            waitFor(() -> tip(s[0]));
            idle(2000);
            if (s[1] != null) type(edit, Integer.parseInt(s[1]), s[2]);
        }
        assertTrue(u.bankAccounts.isEmpty());
        addAccount(u, "a1", 1);
        addAccount(u, "b2", 2);
        UserBankAccountActivity list = start(UserBankAccountActivity.class);
        // b2's row, its listener still set, is reused for the default a1 as a scroll would: nothing is sent
        View b2 = row(list, 1);
        list(list).getAdapter().getView(0, b2, list(list));
        assertFalse(tip(list.getString(R.string.loading)));
        // Binding position 1 back onto the same view restores b2's row before its checkbox is
        // clicked.
        list(list).getAdapter().getView(1, b2, list(list));
        row(list, 1).findViewById(R.id.cbIsDefault).performClick();
        // Payout accounts store the default flag as integer 1, unlike the "Y"/"N" of addresses.
        waitFor(() -> u.bankAccounts.get(1).getIntValue("isDefault") == 1 && shows(row(list, 0), "设为默认"));
        row(list, 0).findViewById(R.id.btnDelete).performClick();
        press("确定");
        waitFor(() -> list(list).getChildCount() == 1 && u.bankAccounts.size() == 1);
        // The confirmed delete removed a1, the first row, leaving b2.
        assertEquals("b2", u.bankAccounts.get(0).getString("accountId"));
    }

    // withdraw to an account picked through the chooser; the log shows it and pages on after a failed page
    @Test
    public void withdrawThroughChooser() throws Exception {
        Store.User u = fresh(80);
        addAccount(u, "zfb_1", 1);
        UserCreateWithDrawActivity w = start(UserCreateWithDrawActivity.class);
        waitFor(() -> shows(w, "￥80.00"));
        w.findViewById(R.id.btnChooseAccount).performClick();
        Intent choose = shadowOf(w).getNextStartedActivityForResult().intent;
        UserBankAccountActivity chooser = start(UserBankAccountActivity.class, choose);
        // With a calling activity set, tapping a row returns that account and finishes instead of
        // opening the editor.
        shadowOf(chooser).setCallingActivity(new ComponentName(w, UserCreateWithDrawActivity.class));
        list(chooser).performItemClick(row(chooser, 0), 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(w).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The chosen account shows as holder name, then type and id.
        assertTrue(shows(w, "李四（支付宝 - zfb_1）"));
        type(w, R.id.etCashValue, "30");
        w.findViewById(R.id.btnPost).performClick();
        waitFor(() -> tip("您的申请我们已经收到"));
        press("确定");
        assertTrue(w.isFinishing());
        // A 30 withdrawal takes the stored balance from 80 down to 50.
        assertEquals(50f, u.balance, 0.001);
        assertEquals("zfb_1", u.withdrawals.get(0).getString("AccountId"));
        UserWithDrawActivity log = start(UserWithDrawActivity.class);
        // The log's first load runs after a short delay, so the clock is moved 200 ms on first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> shows(log, "30.00") && shows(log, "支付宝（zfb_1）") && shows(log, "申请中"));
        // A failed page followed by a retry must still reach the end-of-data footer.
        failedLoadMore(list(log));
        loadMore(list(log));
        waitFor(() -> shows(log, "All the data has been loaded"));
    }

    // amount format, range, server refusal and the minimum balance block the post; nothing is posted before the balance loads
    @Test
    public void withdrawChecks() {
        Store.User u = fresh(20);
        pointAt("http://127.0.0.1:1");
        UserCreateWithDrawActivity offline = start(UserCreateWithDrawActivity.class);
        waitFor(() -> shows(offline, "网络连接失败，请检查网络"));
        // This post is made before any balance has loaded; the final empty-withdrawals check
        // covers it too.
        offline.findViewById(R.id.btnPost).performClick();
        pointAt(server.getBaseUrl());
        UserCreateWithDrawActivity w = start(UserCreateWithDrawActivity.class);
        waitFor(() -> shows(w, "￥20.00"));
        // "abc" is not a number, "20.5" is above the 20 balance, and "20" passes both checks but
        // stops because no account has been added.
        String[][] cases = {{"abc", "提现金额格式不正确"}, {"20.5", "提现金额超出了范围"}, {"20", "请先添加提现帐户"}};
        for (String[] c : cases) {
            type(w, R.id.etCashValue, c[0]);
            w.findViewById(R.id.btnPost).performClick();
            waitFor(() -> tip(c[1]));
            idle(2000);
        }
        // A balance of 9.99 is under the 10 minimum, so even 5, which is within the balance, is
        // refused.
        u.balance = 9.99f;
        UserCreateWithDrawActivity low = start(UserCreateWithDrawActivity.class);
        waitFor(() -> shows(low, "￥9.99"));
        type(low, R.id.etCashValue, "5");
        low.findViewById(R.id.btnPost).performClick();
        waitFor(() -> tip("账户余额大于10元才可提现哦"));
        assertTrue(u.withdrawals.isEmpty());
    }

    // money log (logType 2) pages until an empty page, again after a failed page; points log (logType 1) in whole numbers
    @Test
    public void accountAndPointsLogPaged() {
        Store.User u = fresh(0);
        // Twelve money entries and one points entry share the list; logType picks which of them
        // each screen shows.
        for (int i = 1; i <= 12; i++) {
            u.accountLogs.add(json("id", "m" + i, "logType", 2, "incValue", i, "accBalance", 100 + i, "incCategory", "收入" + i,
                    "createDate", "2024-01-01", "note", "n"));
        }
        u.accountLogs.add(json("id", "p1", "logType", 1, "incValue", 500, "accBalance", 500, "incCategory", "注册奖励",
                "createDate", "2024-01-01", "note", "n"));
        UserAccountLogActivity money = start(UserAccountLogActivity.class, new Intent().putExtra("logType", 2));
        assertEquals("余额明细", money.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView l = list(money);
        // The first page holds 10 rows.
        waitFor(() -> rows(l) == 10);
        // Money values show a plus sign and two decimals, so 1 gives "+1.00".
        assertEquals("+1.00", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tvIncValue)).getText().toString());
        failedLoadMore(l);
        // The first loadMore after the failure brings in the last 2 rows; the second gets an empty
        // page, the count stays at 12 and the end footer appears.
        for (int n : new int[]{12, 12}) {
            loadMore(l);
            waitFor(() -> rows(l) == n);
        }
        waitFor(() -> shows(money, "All the data has been loaded"));
        assertFalse(shows(money, "注册奖励"));
        UserAccountLogActivity points = start(UserAccountLogActivity.class, new Intent().putExtra("logType", 1));
        assertEquals("积分明细", points.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Points show as whole numbers, both the change and the balance.
        waitFor(() -> shows(points, "+500") && shows(points, "结余：500"));
        assertFalse(shows(points, "收入"));
    }

    // hint and default shown; OK returns the typed text as textValue
    @Test
    public void textInputReturnsValue() {
        TextInputActivity a = start(TextInputActivity.class, new Intent().putExtra("hintText", "请输入昵称").putExtra("defaultValue", "旧名"));
        TextView input = (TextView) a.findViewById(R.id.etInput);
        // The hint and default value extras fill the input before the user types.
        assertEquals("请输入昵称", input.getHint().toString());
        assertEquals("旧名", input.getText().toString());
        input.setText("新名");
        a.findViewById(R.id.btnOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("新名", shadowOf(a).getResultIntent().getStringExtra("textValue"));
        assertTrue(a.isFinishing());
    }

    // allowEmpty false refuses empty input with the caller's tip or the default one
    @Test
    public void textInputEmptyRefused() {
        // When emptyTipText is null, the default tip is used instead.
        for (String[] c : new String[][]{{"请填写昵称", "请填写昵称"}, {null, "请填写内容"}}) {
            TextInputActivity a = start(TextInputActivity.class, new Intent().putExtra("allowEmpty", false).putExtra("emptyTipText", c[0]));
            a.findViewById(R.id.btnOK).performClick();
            assertTrue(tip(c[1]));
            // A refused empty input sets no result, so the code stays RESULT_CANCELED and the
            // screen stays open.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }
}
