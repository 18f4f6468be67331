/*
 * Shows a promotion screen with an ad pager that pages itself, a dot indicator, a horizontal
 * course list and a horizontal branch grid. Three separate background requests fill these, and
 * their results are applied on the main thread. initView must run before loadData, because the
 * request callbacks write into the views and adapters it creates. While the screen is resumed and
 * ads are loaded, a Timer posts a message every three seconds to mAdHandler, which advances the
 * pager. The top-right button opens the login or main screen, depending on stored users, and marks
 * the lists for reloading on return.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionAdListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionBranchListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionCourseListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionCourse;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppPromotionActivity extends BaseActivity {

    /**
     * Static, so every instance of this activity shares it. The top-right button sets it before
     * leaving, and onResume clears it and refetches all three lists instead of only restarting the
     * timer.
     */
    private static boolean needReload = false;
    private UltimateRecyclerView mCourseListView;
    private GridLayoutManager mBranchListLayoutManager;
    private UltimateRecyclerView mBranchListView;
    private Button mRightTopBtn;
    private ViewPager mAdViewPager;
    private DotIndicator mAdListDot;

    /**
     * Non-null only between startAdTimer and stopAdTimer, and each start cancels the previous
     * timer first, so at most one timer sends ticks.
     */
    private Timer mAdTimer;

    private PromotionCourseListAdapter mCourseListAdapter;
    private PromotionBranchListAdapter mBranchListAdapter;

    /**
     * Receives the timer's ticks on the thread that created this handler, so the pager is not
     * touched from the Timer thread. The pager wraps to the first page after the last: with 4 ads
     * and page 3 showing, the next index 4 is >= 4 and becomes 0.
     */
    private Handler mAdHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if( mAdViewPager != null && mAdViewPager.getAdapter() != null ) {
                int totalCount = mAdViewPager.getAdapter().getCount();
                int currentItem = mAdViewPager.getCurrentItem() + 1;
                if( currentItem >= totalCount ) {
                    currentItem = 0;
                }
                mAdViewPager.setCurrentItem(currentItem, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already true while the base class's onCreate
        // runs.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion);

        initView();

        loadData();
    }

    @Override
    public void initView() {
        super.initView();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        mAdViewPager = (ViewPager) findViewById(R.id.promotion_ad_list);
        // Gives the pager a 5:12 height-to-width ratio, dividing first. On a 1080 px wide screen,
        // 1080 / 12 = 90, and 90 * 5 = 450 px.
        mAdViewPager.getLayoutParams().height  = width / 12 * 5;
        mAdListDot = (DotIndicator) findViewById(R.id.promotion_ad_list_dot);

        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mAdListDot.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll-state change restarts the timer, including one from a user's swipe,
                // so the next automatic advance comes a full interval after the last movement.
                startAdTimer();
            }
        });

        mCourseListView = (UltimateRecyclerView) findViewById(R.id.promotion_course_list);
        mCourseListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mCourseListAdapter = new PromotionCourseListAdapter(new OnListItemClickListener<AppPromotionCourse>() {
            @Override
            public void onItemClick(AppPromotionCourse data) {
                gotoDetailActivity(data);
            }
        });
        mCourseListView.setAdapter(mCourseListAdapter);

        mBranchListView = (UltimateRecyclerView) findViewById(R.id.promotion_branch_list);
        // The span count comes from a string resource parsed as an int, and a non-numeric value
        // throws NumberFormatException at startup. With HORIZONTAL orientation the span count is
        // the number of rows, and items fill columns from left to right.
        mBranchListLayoutManager = new GridLayoutManager(this, Integer.parseInt(getString(R.string.promotion_branch_row)), LinearLayoutManager.HORIZONTAL, false);
        mBranchListView.setLayoutManager(mBranchListLayoutManager);

        // The screen width minus 30 dp is split evenly across the configured column count. For
        // example, if 30 dp converts to 90 px, a 1080 px screen with 3 columns gives (1080 - 90) /
        // 3 = 330 px per cell.
        final int branchItemWidth = (width - Tool.transDP2PX(this, 30.0F)) / Integer.parseInt(getString(R.string.promotion_branch_column));
        // An optional header image, as wide as one branch cell, placed ahead of the items only
        // when the flag string is exactly "1".
        if( getString(R.string.promotion_branch_header_enabled).equals("1") ) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(branchItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.promotion_branch_header));

            mBranchListView.setNormalHeader(imageView);
        }
        mBranchListAdapter = new PromotionBranchListAdapter(branchItemWidth, new OnListItemClickListener<AppPromotionBranch>() {
            @Override
            public void onItemClick(AppPromotionBranch data) {
                gotoDetailActivity(data);
            }
        });
        mBranchListView.setAdapter(mBranchListAdapter);

        mRightTopBtn = (Button) findViewById(R.id.promotion_login_btn);
        mRightTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needReload = true;

                // A null or empty stored user list opens LoginActivity; any stored user opens
                // MainActivity directly.
                List<User> info = ZyoSharePrefence.getUserInfo(getApplicationContext());
                if( info == null || info.size() == 0 ) {
                    Intent intent = new Intent(AppPromotionActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AppPromotionActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void loadData() {
        // Stops the timer while the ad adapter is replaced; the ad callback restarts it once new
        // ads arrive.
        stopAdTimer();
        // The three requests run in parallel on the io scheduler, and each callback updates only
        // its own view, so they may complete in any order.
        ApiHelper.getApiService()
                .getAppAd("com.nordemex.mobile.isai.kcyingge", Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionAD>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionAD> data) {
                        mAdViewPager.setAdapter(new PromotionAdListAdapter(AppPromotionActivity.this, data, new OnListItemClickListener<AppPromotionAD>() {
                            @Override
                            public void onItemClick(AppPromotionAD data) {
                                gotoDetailActivity(data);
                            }
                        }));
                        // The new adapter starts at index 0, so the dot is reset to the first
                        // position before its count is set to the new list size.
                        mAdListDot.setSelectedItem(0, false);
                        mAdListDot.setNumberOfItems(data.size());

                        // Restarts paging only if the screen is resumed. A response that arrives
                        // after onPause leaves the timer stopped, and onResume starts it later.
                        if( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {
                            startAdTimer();
                        }
                    }
                });
        ApiHelper.getApiService()
                .getAppPromotionCourse("com.nordemex.mobile.isai.kcyingge", Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionCourse>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionCourse> data) {
                        // Clears the old items before inserting, so a reload replaces the list
                        // instead of appending duplicates.
                        mCourseListAdapter.removeAll();
                        mCourseListAdapter.insert(data);
                    }
                });
        ApiHelper.getApiService()
                .getAppBranchIntro("com.nordemex.mobile.isai.kcyingge", Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionBranch>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionBranch> data) {
                        // Same replace-on-reload step for the branch grid.
                        mBranchListAdapter.removeAll();
                        mBranchListAdapter.insert(data);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When this activity is the task's only one, Back asks for confirmation before finishing;
        // the negative button only dismisses the dialog.
        if( isTaskRoot() ) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_quit_activity_base))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a reload, the ad callback restarts the timer; otherwise only the timer is
        // restarted here.
        if( needReload ) {
            needReload = false;
            loadData();
        } else {
            startAdTimer();
        }
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause, so no tick is scheduled once the screen leaves the
        // foreground.
        stopAdTimer();
        super.onPause();
    }

    final private void startAdTimer() {
        stopAdTimer();

        // Returns without scheduling while no ads are loaded; the ad callback in loadData calls
        // this again once the adapter exists.
        if( mAdViewPager == null || mAdViewPager.getAdapter() == null ) {
            return;
        }

        // Advance the ad pager every 3 seconds.
        mAdTimer = new Timer();
        // Fixed rate with a 3000 ms initial delay, so the first advance comes one interval after
        // starting. The task only posts message 0 and leaves all view work to mAdHandler.
        mAdTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mAdHandler.sendEmptyMessage(0);
            }
        }, 3000L, 3000L);
    }

    final private void stopAdTimer() {
        if( mAdTimer != null ) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    /**
     * Shared by the ad, course and branch click listeners, which all pass an AppPromotion subtype.
     * Passing the object as an extra requires AppPromotion to be a type putExtra accepts,
     * Serializable or Parcelable.
     */
    private void gotoDetailActivity(AppPromotion data){
        Intent intent = new Intent(AppPromotionActivity.this, AppPromotionDetailActivity.class);

        // Pass the type and the promotion the user clicked to the detail screen.
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", data.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", data);

        startActivity(intent);
    }

}
