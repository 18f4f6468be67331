/*
 * Shared base for the digital teaching screens. onCreate calls createContentView. On API 21 and
 * above that lays the window out under a transparent status bar. It then sets the paging defaults
 * and runs initView, which pads the header by the status bar height, tints the refresh spinner if
 * a subclass assigned one, and replays the launch intent through onNewIntent. This class never
 * calls setContentView, so a layout with the header must already be in place when initView runs.
 * The class also offers a fire-and-forget "mark as read" call and chooses which voice screen to
 * open for a model.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.mobile.isai.appbabyschool.Application;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentVoiceModel;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DigitalBaseActivity extends BaseActivity {
    protected static final String VideoType = "V";
    protected static final String AudioType = "A";

    protected RelativeLayout mHeaderLayout;
    /**
     * Page size for list requests, fixed at 10 in createContentView.
     */
    protected int pageItemCount;
    protected boolean isNotCheckNavigationBar = true;
    protected int mListStartIndex;
    /**
     * Filled from getListMaxCount during createContentView, before initView and onNewIntent run.
     */
    protected int maxItemCount;

    /**
     * Optional: it stays null unless a subclass assigns it during initView, which is why it is
     * tinted only after initView and behind a null check.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createContentView();
    }

    public void createContentView(){
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // Lets content draw behind the status bar; the header padding added in initView keeps
            // the title clear of it.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        pageItemCount = 10;
        maxItemCount = this.getListMaxCount();
        initView();
        // Checked after initView because that is where a subclass would assign the layout.
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        }
        // 初始化数据
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mHeaderLayout = (RelativeLayout) this.findViewById(R.id.inc_header_relativelayout);
        mHeaderLayout.setPadding(0, Tool.getStatusBarHeight(this), 0, 0);

        setHeaderLeftBtnBgResId(R.drawable.btn_voice_back);

        mHeaderLayout.setBackgroundColor(getResources().getColor(R.color.voice_header_bg_color));
        mHeaderTitleTv.setTextColor(Color.WHITE);
    }
    protected void marktContentRead(String teachingId) {

        // Besides the login data, it sends the child, class and grade-day ids currently held in
        // Application's static fields; the Boolean reply is ignored.
        ApiHelper.getApiService().postSetContentRead(getUser_2().userId, Application.currentSelectUserId,
                getUser_2().schoolId, Application.currentSelectClassId, Application.currentSelectGradeDayId,
                teachingId, getUser_2().apiToken.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>(this.getBaseContext(), true) {
                    @Override
                    public void onNext(Boolean bool) {

                    }
                });
    }
    /**
     * Chooses the target screen. A non-parent user with is_dub content gets the work screen.
     * Otherwise is_dub content not yet dubbed (ishavedub false) gets the dubbing screen, and
     * everything else gets the preview. E.g. a parent with is_dub true and ishavedub true lands on
     * preview. The model travels as a Parcelable under the key "model".
     */
    protected void openActivityInfo(StudentVoiceModel mStudentVoiceModel) {
        Intent intent;
        if (getUser_2().userLevel != User.LEVEL_PARENT && mStudentVoiceModel.is_dub) {
            intent = new Intent(this, DigitalVoiceWorkActivity.class);
        } else if (!mStudentVoiceModel.ishavedub && mStudentVoiceModel.is_dub) {
            intent = new Intent(this, DigitalVoiceVideoDubActivity.class);
        } else {
            intent = new Intent(this, DigitalVoicePreviewActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", mStudentVoiceModel);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
