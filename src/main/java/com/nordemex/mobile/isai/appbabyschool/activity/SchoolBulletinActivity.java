/*
 * Shows one school bulletin: its name, its date, its HTML body in a web view and, when the
 * bulletin has an attached file, a download button in the header. The first launch and any later
 * intent both go through onNewIntent, which picks the school, shows a progress dialog and requests
 * the bulletin on an IO thread, with the result delivered on the main thread. That result sets
 * mFileUrl, and getFileUrl turns it into a full address for the inherited download flow.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolBulletin;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SchoolBulletinActivity extends DownloadActivity {
    /**
     * Intent extra key for the bulletin id, read as a long; a missing extra gives 0.
     */
    public static final String EXTRA_NAME_BULLETIN_ID = "EXTRA_NAME_BULLETIN_ID";

    private long mBulletinId;

    private TextView mNameTv;
    private TextView mDateTv;
    private TextView mDownloadTv;
    private WebView mContentWv;

    private String mFileUrl;

    @Override
    protected String getFileUrl() {
        // Hook declared by DownloadActivity; resolves the path kept from the latest bulletin
        // response through ApiHelper.getImgUrl.
        return ApiHelper.getImgUrl(mFileUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bulletin);

        // setContentView must come first so findViewById in initView finds the views, and initView
        // must precede onNewIntent so onNext has views to fill.
        initView();

        setHeaderTitle(this.getString(R.string.title_fragment_site_notify));
        hiddenHeaderRightBtn();

        // Sends the launching intent down the same path as later ones, so a bulletin also loads on
        // first start.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mBulletinId = intent.getLongExtra(EXTRA_NAME_BULLETIN_ID, 0);

        // A positive school id in the intent is passed to changeUserSchool and used for the
        // request; zero or a missing extra falls back to the schoolId of getUser_2().
        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        if (schoolId > 0) {
            changeUserSchool(schoolId, 0);
        } else {
            schoolId = getUser_2().schoolId;
        }

        showProgressDialog(R.string.loading);
        // subscribeOn(Schedulers.io()) keeps the call off the main thread, and
        // observeOn(mainThread) lets onNext update views directly.
        ApiHelper.getApiService().getBulletin(getUser_2().userId, schoolId, mBulletinId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<SchoolBulletin>(getApplicationContext(), true) {
            @Override
            public void onNext(SchoolBulletin schoolBulletin) {
                // A null response leaves whatever is on screen unchanged.
                if (schoolBulletin == null) return;
                mNameTv.setText(schoolBulletin.name);
                mDateTv.setText(schoolBulletin.date);
                // The web view stays in its layout state; without HTML content, earlier content is cleared.
                if (!TextUtils.isEmpty(schoolBulletin.content)) {
                    mContentWv.setVisibility(View.VISIBLE);
                    // The web_host base URL lets relative links and images in the HTML resolve
                    // against that host.
                    mContentWv.loadDataWithBaseURL(getString(R.string.web_host), schoolBulletin.content, "text/html; charset=utf-8", "utf-8", "");
                } else {
                    mContentWv.loadDataWithBaseURL(getString(R.string.web_host), "", "text/html; charset=utf-8", "utf-8", "");
                }
                if (!TextUtils.isEmpty(schoolBulletin.filePath)) {
                    // mFileUrl is set here or cleared below on every non-null response, so the
                    // button always downloads the latest bulletin's file.
                    mFileUrl = schoolBulletin.filePath;
                    setHeaderRightBtnTitle(R.string.download);
                    setHeaderRightBtnOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            downloadFile();
                        }
                    });
                    showHeaderRightBtn();
                } else {
                    mFileUrl = null;
                    hiddenHeaderRightBtn();
                }
            }
        });
    }

    @Override
    public void initView() {
        super.initView();

        mNameTv = (TextView) findViewById(R.id.school_bulletin_name_tv);
        mDateTv = (TextView) findViewById(R.id.school_bulletin_date_tv);
        mDownloadTv = (TextView) findViewById(R.id.school_bulletin_download_tv);
        mContentWv = (WebView) findViewById(R.id.school_bulletin_content_wv);
        // JavaScript is enabled once during view setup, before any content is loaded, so scripts
        // in the bulletin HTML run.
        mContentWv.getSettings().setJavaScriptEnabled(true);
    }

}
