/*
 * Shows a school's fan page as HTML inside a WebView. When the activity is created, it fetches the
 * HTML for the current user and school and loads it with its base URL. A main-thread Handler
 * closes the progress dialog when a page finishes and carries out back navigation inside the
 * WebView. A link is handed to another app when one can open it; otherwise it loads in the
 * WebView. mBaseActivity is set in onAttach and is used by onActivityCreated.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.HtmlContent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FbFansPageFragment extends BaseFragment {

    private Button mHeaderRightBtn;
    private WebView mWebView;

    private BaseActivity mBaseActivity;

    /**
     * Message 0 (sent from onPageFinished) dismisses the dialog, and message 1 (sent from the
     * back-key listener) steps back in the WebView. Case 1 falls into default, which only breaks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BaseActivity.dismissDialog();
                    break;
                case 1:
                    webViewGoBack();
                default:
                    break;
            }
        }
    };

    public FbFansPageFragment() {
    }

    public static FbFansPageFragment newInstance() {
        FbFansPageFragment fragment = new FbFansPageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fb_fans_page,
                container, false);

        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mWebView = (WebView) view.findViewById(R.id.fb_webview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_fb_fans_page));
        mHeaderRightBtn.setVisibility(View.INVISIBLE);

        mWebView.setWebViewClient(new MyWebViewClient());
        // Acting only on key release handles each press once; with history available it consumes
        // the key, otherwise it returns false so the activity handles back.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mWebView.canGoBack()) {
                        handler.sendEmptyMessage(1);
                        return true;
                    }
                }
                return false;
            }
        });
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);

        // The dialog opened here is closed from onPageFinished through the handler, not when the
        // request returns.
        mBaseActivity.showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getSchoolFB(mBaseActivity.getUser_2().userId, mBaseActivity.getUser_2().schoolId, mBaseActivity.getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<HtmlContent>(getContext(), false) {
                    @Override
                    public void onNext(HtmlContent htmlContent) {
                        if (htmlContent == null) {
                            return;
                        }
                        // The base URL lets relative links and resources in the content resolve;
                        // the empty final argument is the history URL.
                        mWebView.loadDataWithBaseURL(htmlContent.baseUrl, htmlContent.content, "text/html; charset=utf-8", "utf-8", "");

                    }
                });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mBaseActivity stays null if the host is not a BaseActivity.
        if (activity instanceof BaseActivity){
            mBaseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Checked because the message may be handled after the view has been torn down.
     */
    private void webViewGoBack() {
        if (mWebView != null){
            mWebView.goBack();
        }
    }

    // 链接若有可处理的应用则交由其打开
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty URL is left to the WebView to handle.
            if (TextUtils.isEmpty(url))
                return false;

            // Looks for any activity that can view the URL. If at least one exists, that activity
            // is started and true stops the WebView from loading the link; for example, an http
            // link with a browser installed leaves the page. With no match, false lets the WebView
            // load it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            List<ResolveInfo> resolveInfo = getContext().getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfo.size() > 0) {
                    startActivity(intent);
                return true;
            }else {
                return false;
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Sends message 0 so the progress dialog is dismissed on the main thread once each
            // page finishes.
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }
}
