/*
 * Displays a single school bulletin. The intent supplies a bulletin id, either directly or through
 * a serialized MsgSubject, and may name a school to switch to first. The detail is then fetched
 * from the server and rendered by init. init logs a read record without waiting for it and sets
 * the header from the type. For news, course, activity and system bulletins it also fills in the
 * title, date, images, content and weekly course rows. Activity content is shown as HTML in a
 * TextView; other types use a WebView created once and resized to its content by MyWebViewClient
 * after every page load.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.SlientSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolCourseItem;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventDetailActivity extends BaseActivity {
    /**
     * Extra key for a serialized MsgSubject; only its bulletinId is read here.
     */
    public static final String EXTRA_NAME_READ_BULLETIN_MSG = "EXTRA_NAME_READ_BULLETIN_MSG";
    /**
     * Extra key for a bare bulletin id, given as a long.
     */
    public static final String EXTRA_NAME_READ_BULLETIN_MSG_ID = "EXTRA_NAME_READ_BULLETIN_MSG_ID";

    private ScrollView mEventDetailScrollView;
    private LinearLayout mEventDetailLayout;
    private WebView mWebView;

    /**
     * Id of the bulletin being shown; 0 means there is nothing to load.
     */
    private long mBulletinId;

    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mDateTv;

    private FrameLayout mImgFl;
    private ImageView mSingleImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        initView();
        hiddenHeaderRightBtn();

        // The launch intent goes through the same path as later intents, so both load and render
        // the same way.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final MsgSubject msgSubject = (MsgSubject) intent.getSerializableExtra(EXTRA_NAME_READ_BULLETIN_MSG);
        // 切換學校
        int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
        if (schoolId > 0) {
            // Runs before getUser_2 is read below, so the request uses the user state as it stands
            // after this call.
            changeUserSchool(schoolId, 0);
        }
        mBulletinId = intent.getLongExtra(EXTRA_NAME_READ_BULLETIN_MSG_ID, 0);
        if (msgSubject != null) {
            mBulletinId = msgSubject.bulletinId;
        }

        if (mBulletinId > 0) {
            User user = getUser_2();
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService()
                    .getMsgDetail(user.userId, user.schoolId, mBulletinId, 1, user.apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<MsgSubject>(getApplicationContext(), true) {
                        @Override
                        public void onNext(final MsgSubject msgSubject) {
                            // A null detail leaves the screen as laid out, with nothing filled in.
                            if (msgSubject == null) return;

                            init(msgSubject);
                        }
                    });
        }
    }

    /**
     * Renders a fetched bulletin. The read log call is posted on the io thread, and its result is
     * ignored by SlientSubscriber. The body is filled only for four types: weather and other types
     * get only the header label.
     */
    private void init(final MsgSubject msgSubject) {
        ApiHelper.getApiService().postBulletinReadLog(
                new BodyParam.BulletinReadLog(
                        getUser_2().userId,
                        getUser_2().schoolId,
                        msgSubject.bulletinId,
                        getUser_2().apiToken.token)).subscribeOn(Schedulers.io()).subscribe(new SlientSubscriber());
        // Every switch branch, default included, replaces this title, so the header always ends up
        // showing the type label.
        setHeaderTitle(msgSubject.title);
        switch (msgSubject.bulletinType) {
            case MsgSubject.BULLETIN_TYPE_WEATHER:
                setHeaderTitle(getString(R.string.bulletin_type_weather));
                break;
            case MsgSubject.BULLETIN_TYPE_ACTIVITY:
                setHeaderTitle(getString(R.string.bulletin_type_activity));
                break;
            case MsgSubject.BULLETIN_TYPE_COURSE:
                setHeaderTitle(getString(R.string.bulletin_type_course));
                break;
            case MsgSubject.BULLETIN_TYPE_NEWS:
                setHeaderTitle(getString(R.string.bulletin_type_news));
                break;
            default:
                setHeaderTitle(getString(R.string.bulletin_type_default));
                break;
        }

        if (msgSubject.bulletinType == MsgSubject.BULLETIN_TYPE_NEWS || msgSubject
                .bulletinType == MsgSubject.BULLETIN_TYPE_COURSE || msgSubject
                .bulletinType == MsgSubject.BULLETIN_TYPE_ACTIVITY || msgSubject
                .bulletinType == MsgSubject.BULLETIN_TYPE_SYSTEM) {
            mEventDetailScrollView.setVisibility(View.VISIBLE);
            mTitleTv.setText(msgSubject.title);
            mDateTv.setText(Tool.formatIssueTime(msgSubject.issueTime));
            // A lone picture is shown large and opens the gallery when tapped. The frame helper is
            // then called with a null picture list, while the descriptions and title are still
            // passed. With any other count the frame helper receives the full list.
            if (msgSubject.msgPicList.size() == 1) {
                Glide.with(this)
                        .load(ApiHelper.getImgUrl(msgSubject.msgPicList.get(0)))
                        .override(800, 800)
                        .into(mSingleImg);
                mSingleImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EventDetailActivity.this, ImageGalleryActivity.class);
                        // The gallery gets one title, start index 0, and the picture list as an
                        // array.
                        intent.putExtra("EXTRA_NAME_TITLES", new String[]{msgSubject.title});
                        intent.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                        intent.putExtra(
                                "EXTRA_NAME_IMAGES", msgSubject.msgPicList.toArray(
                                        new String[msgSubject.msgPicList.size()]));
                        startActivity(intent);
                    }
                });
                mImgFl.setVisibility(View.GONE);
                mSingleImg.setVisibility(View.VISIBLE);
                MsgViewHelper.layoutImageFrame(this, mImgFl, null, msgSubject.msgPicDescList, msgSubject.title, false, true);
            } else {
                MsgViewHelper.layoutImageFrame(this, mImgFl, msgSubject.msgPicList, msgSubject.msgPicDescList, msgSubject.title, false, true);
            }

            // 活動消息以文字顯示，其他類型以 WebView 顯示
            if (msgSubject.bulletinType == MsgSubject.BULLETIN_TYPE_ACTIVITY) {
                // Activity content keeps only the formatting that Html.fromHtml supports, and no
                // WebView is created for it.
                mContentTv.setText(Html.fromHtml(msgSubject.content));
            } else {
                mContentTv.setVisibility(View.GONE);
                // Created on the first non-activity bulletin and reused afterwards. The
                // getContentHeight override returns the vertical scroll range, which is the value
                // onPageFinished later uses as the view height.
                if (mWebView == null) {
                    mWebView = new WebView(this) {
                        @Override
                        public int getContentHeight() {
                            computeScroll();
                            return computeVerticalScrollRange();
                        }
                    };
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    // Starts at zero height; MyWebViewClient gives it a real height after each
                    // load.
                    mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.getSettings().setDisplayZoomControls(false);
                    mWebView.getSettings().setUseWideViewPort(true);
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setWebViewClient(new MyWebViewClient());
                    // Added at the end of the detail layout, after the views present when it is
                    // created.
                    mEventDetailLayout.addView(mWebView);
                }
                // The viewport width is set to the screen width in pixels, so a 1080-pixel-wide
                // screen yields width=1080 at scale 1 with zooming allowed.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                String data = "<html><head><meta name=\"viewport\" content=\"width=" + metrics
                        .widthPixels + ",initial-scale=1,user-scalable=yes\" /></head><body>" + msgSubject
                        .content + "</body></html>";
                // Loading from a string still triggers onPageStarted and onPageFinished, which
                // resize the view.
                mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            }

            // 本週課程
            if (msgSubject.bulletinType == MsgSubject.BULLETIN_TYPE_COURSE
                    && msgSubject.courseList != null
                    && msgSubject.courseList.size() > 0) {
                // For course bulletins with a non-empty course list, adds a header row and then
                // one row per course to the end of the detail layout.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflating against the scroll view gives the row its layout params without
                // attaching it; addView attaches it to the inner layout.
                View header = layoutInflater.inflate(R.layout.list_item_school_course_header, mEventDetailScrollView, false);
                mEventDetailLayout.addView(header);
                for (SchoolCourseItem courseItem : msgSubject.courseList) {
                    View item = layoutInflater.inflate(R.layout.list_item_school_course_item, mEventDetailScrollView, false);
                    TextView courseNameTv = (TextView) item.findViewById(R.id.school_course_item_course_tv);
                    TextView subjectNameTv = (TextView) item.findViewById(R.id.school_course_item_subject_tv);
                    TextView teacherNameTv = (TextView) item.findViewById(R.id.school_course_item_teacher_tv);
                    TextView enrollDateTv = (TextView) item.findViewById(R.id.school_course_item_enroll_date_tv);
                    TextView durationTv = (TextView) item.findViewById(R.id.school_course_item_duration_tv);
                    courseNameTv.setText(courseItem.courseName);
                    subjectNameTv.setText(courseItem.subjectName);
                    teacherNameTv.setText(courseItem.teacherName);
                    enrollDateTv.setText(courseItem.enrollDate);
                    durationTv.setText(courseItem.duration);
                    mEventDetailLayout.addView(item);
                }
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        mEventDetailScrollView = (ScrollView) findViewById(R.id.event_detail_scroll_view);
        mEventDetailLayout = (LinearLayout) findViewById(R.id.event_detail_layout);
        mTitleTv = (TextView) findViewById(R.id.event_detail_title_tv);
        mContentTv = (TextView) findViewById(R.id.event_detail_content_tv);
        mDateTv = (TextView) findViewById(R.id.event_detail_issue_date_tv);
        mImgFl = (FrameLayout) findViewById(R.id.event_detail_imgs_fl);
        mSingleImg = (ImageView) findViewById(R.id.event_detail_single_img);
    }

    /**
     * Keeps the WebView at zero height while a page loads and sets its height to the content
     * height afterwards. It also shows the loading dialog and dismisses it.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog(R.string.loading);
            super.onPageStarted(view, url, favicon);
            // Collapsing to zero first means the earlier page's height does not carry over to the
            // next one.
            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
            lp.height = 0;
            mWebView.setLayoutParams(lp);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissDialog();
            super.onPageFinished(view, url);
            // grow the WebView to its content height once layout has settled
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
                    // Uses the overridden getContentHeight, which returns the scroll range in
                    // pixels.
                    lp.height = mWebView.getContentHeight();
                    mWebView.setLayoutParams(lp);
                }
            }, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null) {
            mWebView.destroy();
            Tool.changeLang(this, ZyoSharePrefence.getStringValue(this, "SP_KEY_LANGUAGE"));
        }
    }
}
