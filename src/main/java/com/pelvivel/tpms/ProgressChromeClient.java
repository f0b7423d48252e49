/*
 * Mirrors the page-load progress of WebActivity's WebView on its progress bar, showing the bar
 * while loading is below 100 and hiding it at 100.
 */
package com.pelvivel.tpms;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 浏览器进度监听器，用于监听浏览器加载网页的进度
 * 
 */
class ProgressChromeClient extends WebChromeClient {

    ProgressChromeClient(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    final WebActivity webActivity;
    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        webActivity.progressBar.setProgress(newProgress);
        // Progress runs from 0 to 100: a value of 42 leaves the bar visible, and 100 sets it to
        // GONE, which also frees its layout space.
        if (newProgress != 100) {
            webActivity.progressBar.setVisibility(View.VISIBLE);
        } else {
            webActivity.progressBar.setVisibility(View.GONE);
        }
    }
}
