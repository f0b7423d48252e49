/*
 * Hosts an in-app browser. onCreate binds the WebView and progress bar, installs
 * ProgressChromeClient and LinkWebViewClient, enables JavaScript and plugins, blocks file access
 * and loads the page URL from resources. Back presses step through the WebView's history before
 * leaving the screen, and onDestroy blanks and destroys the view.
 */
package com.pelvivel.tpms;

import android.os.Bundle;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.miri.android.comm.view.ViewInject;
import com.miri.android.comm.view.annotation.LayoutId;
import com.miri.android.comm.view.annotation.ViewId;

/**
 * 嵌入式浏览器，用于显示官方网页
 * 
 */
@LayoutId(R.layout.web_page)
public class WebActivity extends BaseActivity {

    @ViewId(R.id.web_view)
    WebView webView;

    @ViewId(R.id.pb_progress)
    ProgressBar progressBar;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.menu_web);
        ViewInject.inject(this);
        // Both clients are set before loadUrl, so the first load already drives the progress bar
        // and the link handling.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(new LinkWebViewClient(this));
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(PluginState.ON);
        webView.loadUrl(getString(R.string.web_page_url));
    }

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.loadUrl("");
		webView.destroy();
	}
    
    
}
