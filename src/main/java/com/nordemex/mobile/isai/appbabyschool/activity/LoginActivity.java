/*
 * Runs the login screen, with an optional promotion carousel above the form when the
 * show_promotion string resource equals "2". The login button has two paths. With mLoginChecked
 * set, it continues with the school and user ids saved earlier. Otherwise doLogin checks the
 * fields, calls the login API and saves the user info, account and password; it asks the user to
 * pick a school when several entries come back, then calls gotoNextActivity. In the carousel,
 * loadData fills the pager and starts mAdTimer, whose ticks go through mAdHandler to advance the
 * page. startAdTimer, stopAdTimer and onDestroy make sure only one timer runs and none outlives
 * the screen.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.OnListItemClickListener;
import com.nordemex.mobile.isai.appbabyschool.adapter.PromotionAdListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotion;
import com.nordemex.mobile.isai.appbabyschool.vo.AppPromotionAD;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    /**
     * LOGIN_CHECKED is read from the starting intent in onCreate; ACCOUNT and PASSWORD are read
     * from the result intent that onActivityResult receives for request 1001.
     */
    public static final String EXTRA_NAME_LOGIN_CHECKED = "EXTRA_NAME_LOGIN_CHECKED";
    public static final String EXTRA_NAME_ACCOUNT = "EXTRA_NAME_ACCOUNT";
    public static final String EXTRA_NAME_PASSWORD = "EXTRA_NAME_PASSWORD";

    /**
     * Set from EXTRA_NAME_LEARNING_APP_AUTO_LOGIN; when true, onCreate fills both fields from the
     * ACC and PWD extras and presses the login button itself.
     */
    private boolean mAutoLogin;
    public static final String EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_ACC = "EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_ACC";
    public static final String EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_PWD = "EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_PWD";
    public static final String EXTRA_NAME_LEARNING_APP_AUTO_LOGIN = "EXTRA_NAME_LEARNING_APP_AUTO_LOGIN";


    /**
     * The typed account and password, kept as plain text before doLogin encrypts the outgoing
     * copy, so the success handler can save them in shared preferences.
     */
    private String mRequestAccount;
    private String mRequestPassword;
    /**
     * When true, the button skips the API call and reuses the saved selection; in promotion mode
     * it also relabels the button and locks both fields.
     */
    private boolean mLoginChecked;
    private View mForgetV;

    private EditText mAccountEt;
    private EditText mPasswordEt;
    private Button mLoginBtn;

    private ViewPager mAdViewPager;
    private DotIndicator mAdListDot;

    /**
     * At most one timer is live, because startAdTimer always cancels the previous one before
     * creating another.
     */
    private Timer mAdTimer;

    /**
     * Timer ticks arrive on the timer's background thread; this Handler is created with the
     * activity, so the page change it makes runs on the main thread that owns the ViewPager.
     */
    private Handler mAdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mAdViewPager != null && mAdViewPager.getAdapter() != null) {
                int count = mAdViewPager.getAdapter().getCount();
                // Wraps to the first page, e.g. count 3 and current item 2 gives position 3, which
                // is >= 3, so it becomes 0.
                int position = mAdViewPager.getCurrentItem() + 1;
                if (position >= count) {
                    position = 0;
                }
                mAdViewPager.setCurrentItem(position, true);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        checkAppVersion();

        // Read before initView, because initView uses this flag to set the button label and lock
        // the fields.
        mLoginChecked = getIntent().getBooleanExtra(EXTRA_NAME_LOGIN_CHECKED, false);

        mAutoLogin = getIntent().getBooleanExtra(EXTRA_NAME_LEARNING_APP_AUTO_LOGIN, false);

        // Must run before the auto-login block, since it binds the EditTexts and the button's
        // click listener that performClick triggers.
        initView();

        if (mAutoLogin) {
            // 進行自動登入步驟
            final String mAutoLoginInAccount = getIntent().getStringExtra(EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_ACC);
            final String mAutoLoginInPass = getIntent().getStringExtra(EXTRA_NAME_LEARNING_APP_AUTO_LOGIN_PWD);

            // performClick sends the auto-login through the same listener as a manual tap, so if
            // mLoginChecked is also true the saved-selection path runs instead of doLogin.
            mAccountEt.setText(mAutoLoginInAccount);
            mPasswordEt.setText(mAutoLoginInPass);
            mLoginBtn.performClick();

        }
    }

    @Override
    public void initView() {
        super.initView();
        // Outside promotion mode mAdViewPager stays null, so startAdTimer returns early and no
        // ticks are ever scheduled.
        if (getString(R.string.show_promotion).equals("2")) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            mAdViewPager = findViewById(R.id.promotion_ad_list);
            // Makes the pager half the screen width, with integer division first: a width of 1080
            // gives 1080 / 12 = 90, times 6 = 540; a width of 1085 also gives 540.
            mAdViewPager.getLayoutParams().height = width / 12 * 6;

            mAdListDot = findViewById(R.id.promotion_ad_list_dot);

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
                    // Any state change, including a user's swipe, restarts the timer, so the next
                    // automatic advance comes a full 3 seconds after the interaction.
                    startAdTimer();
                }
            });
            // The request is asynchronous, so the adapter is set later, in onNext, after the rest
            // of initView has finished.
            loadData();
        }

        mAccountEt = findViewById(R.id.login_account_et);
        mPasswordEt = findViewById(R.id.login_password_et);
        mLoginBtn = findViewById(R.id.login_login_btn);
        mForgetV = findViewById(R.id.login_forget_fl);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoginChecked) {
                    // As the task root there is no screen beneath to return to, so it moves
                    // forward using the ids stored by gotoNextActivity; otherwise it just finishes
                    // back to the caller.
                    if (isTaskRoot()) {
                        int schoolId = ZyoSharePrefence.getIntValue(LoginActivity.this, "USER_SELECTED_SCHOOL_ID");
                        long userId = ZyoSharePrefence.getLongValue(LoginActivity.this, "SP_KEY_USER_SELECTED_USER_ID");
                        gotoNextActivity(schoolId, userId);
                    } else {
                        finish();
                    }
                } else {
                    doLogin();
                }
            }
        });

        mForgetV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ForgetPwdActivity.class);
                startActivityForResult(i, 1001);
            }
        });

        // The password is prefilled only when a saved account exists.
        String account = ZyoSharePrefence.getStringValue(this, "USER_ACCOUNT");
        if (!TextUtils.isEmpty(account)) {
            mAccountEt.setText(account);
            String password = ZyoSharePrefence.getUserPassword(this);
            mPasswordEt.setText(password);
        }

        if (getString(R.string.show_promotion).equals("2")) {
            if (mLoginChecked) {
                mLoginBtn.setText(getString(R.string.title_activity_login_promotion));
                mForgetV.setVisibility(View.GONE);
                mAccountEt.setEnabled(false);
                mPasswordEt.setEnabled(false);
            }
            // This usually returns early, because the adapter is not set until loadData's result
            // arrives; the timer is then started from onNext.
            startAdTimer();
        }
    }

    private void loadData() {
        // Stops the old timer while the list reloads, so no tick moves the pager during the swap.
        stopAdTimer();
        ApiHelper.getApiService()
                .getAppAd("com.nordemex.mobile.isai.kcyingge",
                        Tool.md5ValidCode("com.nordemex.mobile.isai.kcyingge"),
                        "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<AppPromotionAD>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<AppPromotionAD> result) {
                        mAdViewPager.setAdapter(new PromotionAdListAdapter(LoginActivity.this, result, new OnListItemClickListener<AppPromotionAD>() {
                            @Override
                            public void onItemClick(AppPromotionAD item) {
                                gotoDetailActivity(item);
                            }
                        }));

                        // Selects the first dot before setting the count, matching the new
                        // adapter, which starts at page 0.
                        mAdListDot.setSelectedItem(0, false);
                        mAdListDot.setNumberOfItems(result.size());
                        // Dots are hidden only when the resource is "0" and exactly one ad came
                        // back; otherwise they are shown.
                        if (getString(R.string.login_promotion_ad_list_dot_enable).equals("0") && result.size() == 1) {
                            mAdListDot.setVisibility(View.INVISIBLE);
                        } else {
                            mAdListDot.setVisibility(View.VISIBLE);
                        }

                        // The result can arrive after onDestroy has cancelled the timer; starting
                        // one then would leave it running for a dead screen.
                        if (!isDestroyed()) {
                            startAdTimer();
                        }
                    }
                });
    }

    /**
     * Schedules a tick every 3000 ms, the first one 3000 ms after the call; it does nothing until
     * the pager has an adapter.
     */
    private void startAdTimer () {
        stopAdTimer();

        if (mAdViewPager == null || mAdViewPager.getAdapter() == null) {
            return;
        }

        mAdTimer = new Timer();
        mAdTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mAdHandler.sendEmptyMessage(0);
            }
        }, 3000, 3000);
    }

    private void stopAdTimer() {
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer first, then drops any ticks already queued, so nothing moves the pager
        // after the screen is gone.
        stopAdTimer();
        mAdHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Receives AppPromotionAD items from the carousel adapter's click listener and passes the item
     * and its promoteType as extras.
     */
    private void gotoDetailActivity(AppPromotion item) {
        Intent intent = new Intent(this, AppPromotionDetailActivity.class);
        intent.putExtra("EXTRA_NAME_PROMOTION_TYPE", item.promoteType);
        intent.putExtra("EXTRA_NAME_PROMOTION_OBJ", item);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code used when the forget-password screen is opened, and the
        // fields are refilled only on RESULT_OK.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                mAccountEt.setText(data.getStringExtra(EXTRA_NAME_ACCOUNT));
                mPasswordEt.setText(data.getStringExtra(EXTRA_NAME_PASSWORD));
            }
        }
    }

    /**
     * Empty fields stop the call with a toast and focus on the missing field; the API is called
     * only when both fields are non-empty.
     */
    private void doLogin() {
        String account = mAccountEt.getText().toString();
        String password = mPasswordEt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Tool.toastMsg(this, R.string.input_account_miss_activity_login);
            mAccountEt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Tool.toastMsg(this, R.string.input_password_miss_activity_login);
            mPasswordEt.requestFocus();
            return;
        }
        showProgressDialog(R.string.logining);
        mRequestAccount = account;
        mRequestPassword = password;

        // Only the outgoing copy is encrypted, and mRequestPassword keeps the text as typed.
        password = Crpto.encryptAES(password, this);
        String accountValidCode = Tool.md5ValidCode(account);
        ApiHelper.getApiService()
                .getUserLogin(account, password, "com.nordemex.mobile.isai.kcyingge", accountValidCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<User>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(final List<User> result) {
                        // A null list is ignored silently, while an empty list reaches the
                        // login-failed toast below.
                        if (result == null) return;
                        try {
                            if (result.size() > 0) {
                                // Only the first entry is checked: a userId of -1 there means the
                                // account is locked, and nothing is saved.
                                if (result.get(0).userId == -1L) {
                                    Tool.toastMsg(LoginActivity.this, R.string.account_lock_activity_login);
                                    return;
                                } else if (result.get(0).userLevel == User.LEVEL_STUDENT) {
                                    // app店家login帳號不可為student帳號(userLevel=1)
                                    Tool.toastMsg(LoginActivity.this, R.string.student_ban_activity_login);
                                    return;
                                } else {
                                    Tool.toastMsg(LoginActivity.this, R.string.login_success_activity_login);
                                }
                                // Saved before any school is chosen, so the account and password
                                // persist even if the chooser dialog is never answered.
                                ZyoSharePrefence.saveUserInfo(LoginActivity.this, result);
                                ZyoSharePrefence.setValue(LoginActivity.this, "USER_ACCOUNT", mRequestAccount);
                                ZyoSharePrefence.saveUserPassword(LoginActivity.this, mRequestPassword);

                                // With several entries, the dialog lists one schoolName per entry
                                // and cannot be cancelled, so one must be picked; with exactly one
                                // entry it goes straight on.
                                if (result.size() > 1) {
                                    new AlertDialog.Builder(LoginActivity.this)
                                            .setTitle(R.string.select_school_activity_login)
                                            .setAdapter(new ArrayAdapter<User>(LoginActivity.this, android.R.layout.select_dialog_item, result) {
                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    TextView textView = (TextView) super.getView(position, convertView, parent);
                                                    textView.setText(getItem(position).schoolName);
                                                    return textView;
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    User user = result.get(which);
                                                    gotoNextActivity(user.schoolId, user.userId);
                                                }
                                            }).setCancelable(false).show();
                                } else {
                                    gotoNextActivity(result.get(0).schoolId, result.get(0).userId);
                                }
                            } else {
                                Tool.toastMsg(LoginActivity.this, R.string.login_fail_activity_login);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores the selection under the same two keys that the checked-login path reads, then leaves
     * this screen.
     */
    private void gotoNextActivity(int selectedSchoolId, long selectedUserId) {
        Log.d(LoginActivity.class.getSimpleName(), "selectedSchoolId:" + selectedSchoolId);
        ZyoSharePrefence.setValue(this, "USER_SELECTED_SCHOOL_ID", selectedSchoolId);
        ZyoSharePrefence.setValue(this, "SP_KEY_USER_SELECTED_USER_ID", selectedUserId);
        // Falls back to MainActivity when getNextIntent returns null.
        Intent intent = getNextIntent();
        if (intent == null) {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }
}
