// Stand-in for the Duiba points-mall CreditActivity (com.duiba.credits), a service this app can't
// use here: a plain screen showing the "url" extra in a WebView, whose page can ask, through the
// JavaScript object "app", for what creditsListener handles: share, login, copyCode, localRefresh.
package com.duiba.credits;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CreditActivity extends Activity {

    /** What the mall page asks of the app. */
    public interface CreditsListener {
        void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

        void onLoginClick(WebView webView, String currentUrl);

        void onCopyCode(WebView webView, String code);

        void onLocalRefresh(WebView mWebView, String credits);
    }

    /** Set by the screen that opens the mall; null when none listens. */
    public static CreditsListener creditsListener;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new PageBridge(), "app");
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Called by the page off the main thread; each request reaches the listener, if any, on the main thread. */
    private class PageBridge {
        @JavascriptInterface
        public void share(final String url, final String thumbnail, final String title, final String subtitle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) creditsListener.onShareClick(mWebView, url, thumbnail, title, subtitle);
                }
            });
        }

        @JavascriptInterface
        public void login() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) creditsListener.onLoginClick(mWebView, mWebView.getUrl());
                }
            });
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) creditsListener.onCopyCode(mWebView, code);
                }
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) creditsListener.onLocalRefresh(mWebView, credits);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
