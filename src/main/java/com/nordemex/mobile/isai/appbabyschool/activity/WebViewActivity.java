/*
 * Shows a page whose title and content come from intent extras: a value beginning with "http" is
 * loaded as a URL, and anything else is rendered as an HTML string. MyWebViewClient keeps link
 * navigation inside the WebView and shows a loading dialog for each page. Subclasses can override
 * onPageFinished(String) to act when a page ends.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordemex.mobile.isai.appbabyschool.R;

public class WebViewActivity extends BaseActivity {
    protected WebView mWebView;
    /**
     * Holds the raw extra, which may be HTML markup rather than a URL.
     */
    public String url;
    public static final String EXTRA_NAME_TITLE = "EXTRA_NAME_TITLE";
    public static final String EXTRA_NAME_URL = "EXTRA_NAME_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();

        String title = getIntent().getStringExtra(EXTRA_NAME_TITLE);
        url = getIntent().getStringExtra(EXTRA_NAME_URL);
        hiddenHeaderRightBtn();
        setHeaderTitle(title);
        // A missing or empty value leaves a blank view under the title.
        if(TextUtils.isEmpty(url)) return;
        // "https" also begins with "http", so both schemes take this branch.
        if(url.startsWith("http")) {
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.loadUrl(url);
            mWebView.getSettings().setJavaScriptEnabled(true);//启用JS
            mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        }else{
            // HTML strings get no custom client, so no loading dialog appears and
            // onPageFinished(String) is not called for them.
            mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mWebView = (WebView)findViewById(R.id.web_view_webview);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every link in this same view and returning true keeps navigation inside the
            // activity.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Closes the dialog opened in onPageStarted, then hands the URL to the subclass hook.
            dismissDialog();
            WebViewActivity.this.onPageFinished(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog(R.string.loading);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Empty hook that subclasses override to react to a finished page.
     */
    public void onPageFinished(String url) {
    }
}
