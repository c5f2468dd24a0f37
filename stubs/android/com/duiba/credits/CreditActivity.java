// Stand-in for the Duiba points-mall CreditActivity (com.duiba.credits), a service this app can't
// use here: shows the "url" extra in a WebView. The page reaches creditsListener through the
// JavaScript object "duiba": duiba.share(url, thumbnail, title, subtitle), duiba.login(),
// duiba.copyCode(code), duiba.localRefresh(credits).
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
        mWebView.addJavascriptInterface(new Bridge(), "duiba");
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** Page calls, passed on to creditsListener on the main thread. */
    private class Bridge {
        private void run(final Runnable call) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (creditsListener != null) call.run();
                }
            });
        }

        @JavascriptInterface
        public void share(final String url, final String thumbnail, final String title, final String subtitle) {
            run(new Runnable() {
                public void run() {
                    creditsListener.onShareClick(mWebView, url, thumbnail, title, subtitle);
                }
            });
        }

        @JavascriptInterface
        public void login() {
            run(new Runnable() {
                public void run() {
                    creditsListener.onLoginClick(mWebView, mWebView.getUrl());
                }
            });
        }

        @JavascriptInterface
        public void copyCode(final String code) {
            run(new Runnable() {
                public void run() {
                    creditsListener.onCopyCode(mWebView, code);
                }
            });
        }

        @JavascriptInterface
        public void localRefresh(final String credits) {
            run(new Runnable() {
                public void run() {
                    creditsListener.onLocalRefresh(mWebView, credits);
                }
            });
        }
    }
}
