/*
 * Shows a promotion list screen: an auto-rotating ad banner above a list of branches, both filled
 * by server requests in loadData whose responses are handled on the main thread. Banner rotation
 * uses a Timer that posts to mAdHandler every 3 s. The timer is stopped in onPause and restarted
 * on resume, on every banner scroll state change, and when ads arrive while resumed. The top
 * button opens login or the main screen depending on saved users, and it sets the static
 * needReload flag so that returning here refetches both lists. Ad taps and branch taps open the
 * promotion detail screen, with branch taps adding the branch's school_id.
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
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionAdListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionBranchListViewAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionBranch;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppPromotionListActivity extends BaseActivity {
    private Timer mAdTimer;
    private DotIndicator mAdListDot;
    private ViewPager mAdViewPager;
    /**
     * Holds the branch rows, which are replaced wholesale by each branch response.
     */
    private PromotionBranchListViewAdapter mPromotionBranchListViewAdapter;
    /**
     * Bound to the main thread where the activity is created, so the timer's background posts
     * advance the banner on the UI thread.
     */
    private Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdViewPager == null || mAdViewPager.getAdapter() == null) {
                return;
            }
            int pageMax = mAdViewPager.getAdapter().getCount();
            // Wraps to the first page. With 4 ads on page 3, nextIndex is 4, which reaches pageMax
            // and resets to 0.
            int nextIndex = mAdViewPager.getCurrentItem() + 1;
            if (nextIndex >= pageMax) {
                nextIndex = 0;
            }
            mAdViewPager.setCurrentItem(nextIndex, true);
        }
    };
    /**
     * Static and shared across instances. The top button sets it, and onResume clears it and acts
     * on it.
     */
    private static boolean needReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is in place during the base onCreate.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_promotion_list);

        initView();
        loadData();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        // Base view setup runs first, then this screen's own views.
        super.initView();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        mAdViewPager = (ViewPager) findViewById(R.id.promotion_ad_list);
        // The banner is 5/12 of the screen width after integer division: a 720 px wide screen
        // gives 60 * 5 = 300 px.
        mAdViewPager.getLayoutParams().height = (width / 12) * 5;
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
                // Restarts the countdown on each scroll state change. After a manual swipe or an
                // automatic move, the next advance comes a full 3 s later rather than on the old
                // schedule.
                startAdTimer();
            }
        });
        ListView list = (ListView) findViewById(R.id.promotion_branch_listview);
        mPromotionBranchListViewAdapter = new PromotionBranchListViewAdapter(this);
        list.setAdapter(mPromotionBranchListViewAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the list's own adapter by position, and its school_id
                // goes to the detail screen as an extra.
                AppPromotionBranch target =
                        ((PromotionBranchListViewAdapter) parent.getAdapter()).getItem(position);
                gotoDetailActivity(target, target.school_id);
            }
        });

        findViewById(R.id.promotion_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so the next onResume reloads ads and branches, for example
                // after a login. Absent or empty saved users open login; otherwise the main screen
                // opens.
                needReload = true;
                List<User> users = ZyoSharePrefence.getUserInfo(getApplicationContext());
                if (users == null || users.size() == 0) {
                    Intent intent = new Intent(AppPromotionListActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(AppPromotionListActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Stops rotation while the ad adapter is replaced. The ad and branch requests are independent
     * and can finish in either order.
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
                        // A new adapter per response resets the banner; the dots go to page 0 and
                        // match the list size.
                        mAdViewPager.setAdapter(new PromotionAdListAdapter(AppPromotionListActivity.this, list,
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
                            // Starts only when resumed, so a response arriving while paused does
                            // not leave a timer running after onPause has already stopped it.
                            startAdTimer();
                        }
                    }
                });

        // 分校列表
        ApiHelper.getApiService().getAppBranchIntro("com.nordemex.mobile.isai.kcyingge",
                Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"), "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionBranch>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionBranch> list) {
                        mPromotionBranchListViewAdapter.setData(list);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // When this is the last activity in its task, back asks before finishing; otherwise it
        // uses the default back.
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
        // Clears the flag before reloading so only one reload happens per set; the ad response
        // from loadData restarts the timer.
        if (needReload) {
            needReload = false;
            loadData();
        } else {
            startAdTimer();
        }
    }

    @Override
    public void onPause() {
        // 关闭定时器
        stopAdTimer();
        super.onPause();
    }


    private void startAdTimer() {
        // Cancels any previous timer so only one rotates. If there is no ad adapter yet, no timer
        // is started.
        stopAdTimer();
        if (mAdViewPager == null || mAdViewPager.getAdapter() == null) {
            return;
        }

        mAdTimer = new Timer();
        // The first advance comes after 3000 ms, then every 3000 ms. The task only posts a
        // message, since TimerTask runs off the main thread.
        mAdTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                mAdHandler.sendEmptyMessage(0);
            }
        }, 3000, 3000);
    }

    private void stopAdTimer() {
        if (mAdTimer != null) {
            // A cancelled Timer cannot be reused, so the field is cleared and the next start
            // creates a new one.
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    /**
     * 前往推广详情
     */
    private void gotoDetailActivity(AppPromotion target) {
        // Passes the type and object under fixed keys; ad taps use this form.
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", target.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", target);
        startActivity(intent);
    }

    /**
     * 前往推广详情，并附带额外的 id
     */
    private void gotoDetailActivity(AppPromotion target, String extraId) {
        // Same extras as the single-argument form, plus extraId under the key "0"; branch taps
        // pass school_id here.
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", target.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", target);
        intent.putExtra("0", extraId);
        startActivity(intent);
    }

}
