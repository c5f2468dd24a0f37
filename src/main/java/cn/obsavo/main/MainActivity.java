package cn.obsavo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.rendanix.framework.Activity.BaseActivity;
import cn.obsavo.main.fragment.MoneyFragment;
import cn.obsavo.main.fragment.NewsFragment;
import cn.obsavo.main.fragment.UniversityFragment;
import cn.obsavo.main.fragment.UserFragment;
import cn.obsavo.utils.Constant;

/**
 * Main screen: the news, university, money and user tabs under a bottom tab bar. Tab fragments
 * are added on first show and then only hidden and shown, so each keeps its state.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab to show (0 news, 1 university, 2 money, 3 user). Other screens set it before starting
     * this activity with CLEAR_TOP|SINGLE_TOP; it is read in onCreate and onNewIntent.
     */
    public static int selectedTab = 0;

    private final int[] tabIds = {R.id.tabNews, R.id.tabUniversity, R.id.tabMoney, R.id.tabUser};
    private final Fragment[] fragments = new Fragment[4];

    /**
     * MoneyFragment's "view ads" action broadcasts NOTIFY_TO_READER to switch to the news tab.
     */
    private final BroadcastReceiver readerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTab(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        // After a re-creation the fragment manager has restored the tabs already shown.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < 4; i++) {
            fragments[i] = fm.findFragmentByTag("tab" + i);
            find(tabIds[i]).setOnClickListener(this);
        }
        if (fragments[0] == null) fragments[0] = new NewsFragment();
        if (fragments[1] == null) fragments[1] = new UniversityFragment();
        if (fragments[2] == null) fragments[2] = new MoneyFragment();
        if (fragments[3] == null) fragments[3] = new UserFragment();

        IntentFilter filter = new IntentFilter(Constant.NOTIFY_TO_READER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(readerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(readerReceiver, filter);
        }

        showTab(selectedTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(selectedTab);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(readerReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < 4; i++) {
            if (tabIds[i] == v.getId()) showTab(i);
        }
    }

    private void showTab(int index) {
        selectedTab = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 4; i++) {
            ((TextView) find(tabIds[i])).setTextColor(i == index ? 0xFFD93A3A : 0xFF666666);
            if (i != index) {
                if (fragments[i].isAdded()) ft.hide(fragments[i]);
            } else if (fragments[i].isAdded()) {
                ft.show(fragments[i]);
            } else {
                ft.add(R.id.mainContent, fragments[i], "tab" + i);
            }
        }
        // Run at once, so isAdded() is current when the next switch comes.
        ft.commitNow();
    }
}
