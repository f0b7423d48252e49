package com.pelvivel.tpms;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页跳转监听器，让网页中的http链接在当前浏览器中加载
 * 
 */
class LinkWebViewClient extends WebViewClient {

    LinkWebViewClient(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    final WebActivity webActivity;
    /*
     * (non-Javadoc)
     * 
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http links are loaded in this WebView and consumed. For any other URL, returning false
        // lets the WebView load it itself.
        if (url != null && url.startsWith("http://")) {
            webActivity.webView.loadUrl(url);
            return true;
        } else {
            return false;
        }
    }
}
