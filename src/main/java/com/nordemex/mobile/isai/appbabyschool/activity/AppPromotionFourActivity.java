/*
 * Shows a promotion screen built from three independent server requests: an auto-rotating ad
 * banner, a horizontal course strip and a column of branch-system banners. loadData fires all
 * three requests, and each response is handled on the main thread and replaces its own section.
 * The banner rotates through a Timer whose task posts to mAdHandler every 3 s, so the page change
 * itself runs on the main thread. The timer is stopped in onPause and in loadData, and restarted
 * in onResume or when ads arrive while resumed. Taps on ads, courses or single-branch banners lead
 * to gotoDetailActivity, while multi-branch banners open the school list screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionAdListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionCourseListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranchSys;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionCourse;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppPromotionFourActivity extends BaseActivity {
    /**
     * Active rotation timer or null. startAdTimer and stopAdTimer keep at most one alive, and a
     * cancelled Timer cannot be rescheduled, so each start creates a new one.
     */
    private Timer mAdTimer;
    private DotIndicator mAdListDot;
    private Button mRightTopBtn;
    private ViewPager mAdViewPager;
    private LinearLayout mBranchSysLayout;
    private PromotionCourseListAdapter mCourseListAdapter;
    /**
     * Created on the main thread, so messages sent from the timer's background thread are handled
     * there and may safely touch the ViewPager.
     */
    private Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages can arrive before ads have loaded; without an adapter there is nothing to
            // advance.
            if (mAdViewPager == null || mAdViewPager.getAdapter() == null) {
                return;
            }
            int pageMax = mAdViewPager.getAdapter().getCount();
            // Advances one page and wraps to the first. With 3 ads and page 2 showing, nextIndex
            // is 3, which reaches pageMax, so it becomes 0.
            int nextIndex = mAdViewPager.getCurrentItem() + 1;
            if (nextIndex >= pageMax) {
                nextIndex = 0;
            }
            mAdViewPager.setCurrentItem(nextIndex, true);
        }
    };
    /**
     * Static, so shared by every instance of this activity. onResume reads and clears it to choose
     * between a full reload and only restarting the timer.
     */
    private static boolean needReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion_four);
        // Views must exist before loadData, because its responses write into the ViewPager,
        // adapter and layout found here.
        InitView();
        loadData();
    }

    @SuppressWarnings("deprecation")
    private void InitView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        mAdViewPager = (ViewPager) findViewById(R.id.promotion_ad_list);
        // Banner height is five twelfths of the screen width, with the integer division done
        // first. A 1080 px wide screen gives 90 * 5 = 450 px, and a 1000 px screen gives 83 * 5 =
        // 415 px.
        mAdViewPager.getLayoutParams().height = (width / 12) * 5;
        mAdListDot = (DotIndicator) findViewById(R.id.promotion_ad_list_dot);
        mAdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot indicator in step with both manual swipes and timer-driven page
                // changes.
                mAdListDot.setSelectedItem(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        UltimateRecyclerView moviesList = (UltimateRecyclerView) findViewById(R.id.promotion_course_list);
        moviesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts empty; the course response fills it later.
        mCourseListAdapter = new PromotionCourseListAdapter(new OnListItemClickListener<AppPromotionCourse>() {
            @Override
            public void onItemClick(AppPromotionCourse data) {
                gotoDetailActivity(data);
            }
        });
        moviesList.setAdapter(mCourseListAdapter);
        mBranchSysLayout = (LinearLayout) findViewById(R.id.promotion_branchsys_layout);

        // Always opens the login screen; only its label changes with login state, in onPostResume.
        mRightTopBtn = (Button) findViewById(R.id.promotion_login_btn);
        mRightTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppPromotionFourActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Re-read on every resume so the label reflects a login made in another screen. No saved
        // user shows the login text; otherwise the home text is shown.
        List<User> users = ZyoSharePrefence.getUserInfo(getApplicationContext());
        if (users == null || users.size() == 0) {
            mRightTopBtn.setText(R.string.promotion_login);
        } else {
            mRightTopBtn.setText(R.string.promtion_home_btn_name);
        }

    }

    /**
     * Stops rotation first so the old timer does not advance pages while the ad adapter is being
     * replaced. The three requests are independent and may complete in any order, and each passes
     * the same package string together with its Tool.md5ValidCode value.
     */
    private void loadData() {
        // 关闭定时器
        stopAdTimer();
        // 广告列表
        ApiHelper.getApiService().getAppAd("com.nordemex.mobile.isai.kcyingge",
                Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionAD>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionAD> list) {
                        // A new adapter per response resets the banner. The dots are reset to the
                        // first page and resized to the list length.
                        mAdViewPager.setAdapter(new PromotionAdListAdapter(AppPromotionFourActivity.this, list,
                                new OnListItemClickListener<AppPromotionAD>() {
                                    @Override
                                    public void onItemClick(AppPromotionAD data) {
                                        gotoDetailActivity(data);
                                    }
                                }));
                        mAdListDot.setSelectedItem(0, false);
                        mAdListDot.setNumberOfItems(list.size());
                        // 启动定时器
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            // Starts only when resumed. Otherwise a response that lands while
                            // paused would leave a timer rotating the hidden banner until the next
                            // resume replaced it; onResume's own start covers that case.
                            startAdTimer();
                        }
                    }
                });

        // 课程列表
        ApiHelper.getApiService().getAppPromotionCourse("com.nordemex.mobile.isai.kcyingge",
                Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionCourse>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionCourse> list) {
                        // Clears before inserting so a reload replaces the courses instead of
                        // appending to them.
                        mCourseListAdapter.removeAll();
                        mCourseListAdapter.insert(list);
                    }
                });

        // 分校列表
        ApiHelper.getApiService().getAppBranchSys("com.nordemex.mobile.isai.kcyingge",
                Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionBranchSys>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionBranchSys> list) {
                        // Rows are rebuilt from scratch on each response, so a reload does not
                        // stack duplicates.
                        mBranchSysLayout.removeAllViews();
                        View childView;
                        for (final AppPromotionBranchSys item : list) {
                            // Inflated without a parent and then added, giving one row per branch
                            // system in list order.
                            childView = View.inflate(AppPromotionFourActivity.this,
                                    R.layout.list_item_promotion_branchsys, null);
                            mBranchSysLayout.addView(childView);
                            final ImageView branchsysPic = (ImageView) childView
                                    .findViewById(R.id.list_item_promotion_branchsys_img);
                            // Each listener captures its own item, so each banner acts on its own
                            // entry.
                            branchsysPic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The branch count picks the target. Zero shows a toast, more
                                    // than one opens the school list with the whole item, and
                                    // exactly one goes straight to that branch's detail.
                                    int branchNum = item.branchList.size();
                                    if (branchNum == 0) {
                                        Toast.makeText(AppPromotionFourActivity.this, "分校數為0", Toast.LENGTH_LONG)
                                                .show();
                                    } else if (branchNum > 1) {
                                        goPromotionSchoolList(item);
                                    } else {
                                        gotoDetailActivity(item.branchList.get(0));
                                    }
                                }
                            });

                            // A null or empty banner path leaves the image blank instead of
                            // requesting it. Otherwise Glide loads the URL built by
                            // ApiHelper.getImgUrl, sized to 300 by 300.
                            if (TextUtils.isEmpty(item.bannerPic)) {
                                branchsysPic.setImageBitmap(null);
                            } else {
                                Glide.with(AppPromotionFourActivity.this)
                                        .load(ApiHelper.getImgUrl(item.bannerPic))
                                        .override(300, 300)
                                        .into(branchsysPic);
                            }
                        }
                    }
                });
    }

    /**
     * Stops rotation before the base pause so no page change is posted while the screen is not in
     * front.
     */
    @Override
    public void onPause() {
        // 关闭定时器
        stopAdTimer();
        super.onPause();
    }

    private void startAdTimer() {
        // Stops any running timer first, so repeated calls from onResume and the ad response never
        // leave two timers.
        stopAdTimer();
        // Without an adapter (ads not loaded yet) no timer is made; the ad response starts it
        // later.
        if (mAdViewPager == null || mAdViewPager.getAdapter() == null) {
            return;
        }

        mAdTimer = new Timer();
        // The first advance comes 3000 ms after start, then every 3000 ms. The task only posts a
        // message, because TimerTask runs off the main thread.
        mAdTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                mAdHandler.sendEmptyMessage(0);
            }
        }, 3000, 3000);
    }

    private void stopAdTimer() {
        if (mAdTimer != null) {
            // Nulled after cancel so the next start builds a fresh Timer.
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // When this is the last activity in its task, back asks for confirmation before finishing:
        // Yes finishes, and No just closes the dialog. Elsewhere back behaves normally.
        if (isTaskRoot()) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_quit_activity_base))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loadData so one set triggers one reload; loadData stops the
        // timer and the ad response restarts it. Otherwise only the timer restarts, which does
        // nothing if ads have not arrived.
        if (needReload) {
            needReload = false;
            loadData();
        } else {
            startAdTimer();
        }
    }


    /**
     * 前往分校列表
     */
    private void goPromotionSchoolList(AppPromotionBranchSys target) {
        // Hands over the banner path and the whole branch-system object; the school list reads the
        // object back with getSerializableExtra under the same key.
        Intent intent = new Intent(this, AppPromotionSchoolListActivity.class);
        intent.putExtra(AppPromotionSchoolListActivity.EXTRA_PROMOTION_BRANCHSYS_PIC, target.bannerPic);
        intent.putExtra(AppPromotionSchoolListActivity.EXTRA_PROMOTION_BRANCHSYS, target);
        startActivity(intent);
    }

    /**
     * 前往推广详情
     */
    private void gotoDetailActivity(AppPromotion target) {
        // Passes the promotion type and the object itself under fixed string keys. Ads, courses
        // and single-branch banners all reach the detail screen through here.
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", target.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", target);
        startActivity(intent);
    }

}
