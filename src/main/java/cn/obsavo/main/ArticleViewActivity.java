package cn.obsavo.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import cn.rendanix.framework.Activity.BaseActivity;
import cn.obsavo.model.UserView;
import cn.obsavo.utils.ShareHelper;

/**
 * Shows the page in the "url" extra. When "share_title" is given the title shows it and the action
 * bar offers sharing the page with share_title, share_content and share_image_url.
 */
public class ArticleViewActivity extends BaseActivity {
    private static final int MENU_SHARE = Menu.FIRST;

    private String url;
    private String shareTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        shareTitle = getIntent().getStringExtra("share_title");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (!TextUtils.isEmpty(shareTitle)) {
            setTitle(shareTitle);
        }
        // Logged in, the page is asked for with the user's token, as the request layer sends it.
        Map<String, String> headers = new HashMap<>();
        if (UserView.getInstance().getIsLogin()) {
            try {
                headers.put("Token", URLEncoder.encode(UserView.getInstance().getToken(), "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webView.loadUrl(url, headers);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(shareTitle)) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            ShareHelper.showShare(this, shareTitle, getIntent().getStringExtra("share_content"),
                    getIntent().getStringExtra("share_image_url"), url);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
