/*
 * Shows one student's monthly learning assessment and, for some users, lets them enter and publish
 * it. The assessment is six scores from 1 to 15, typed into text fields and drawn as a radar chart
 * on a second tab. onNewIntent picks the mode. With a test id, the activity loads that assessment
 * and the student's list of assessed months, and the month buttons page through that list. Without
 * one, create mode has the user pick a child from a right-hand sliding menu and browse months by
 * calendar. Lifecycle, content-view and key events are forwarded to a SlidingActivityHelper, and
 * mYear, mMonth, mLearnTestId and mStudentId tie the network callbacks to the month navigation.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessment;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyLearningAssessmentMonth;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyLearningAssessmentDtlActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, PickMsgTargetListFragment.Callback, View.OnClickListener {
    /**
     * Intent extra keys read in onNewIntent. A missing test id, or a test id of 0, switches the
     * screen into create mode.
     */
    public static final String EXTRA_NAME_STUDENT_ID = "EXTRA_NAME_STUDENT_ID";
    public static final String EXTRA_NAME_STUDENT_NAME = "EXTRA_NAME_STUDENT_NAME";
    public static final String EXTRA_NAME_LEARN_TEST_YEAR = "EXTRA_NAME_LEARN_TEST_YEAR";
    public static final String EXTRA_NAME_LEARN_TEST_MONTH = "EXTRA_NAME_LEARN_TEST_MONTH";
    public static final String EXTRA_NAME_LEARN_TEST_ID = "EXTRA_NAME_LEARN_TEST_ID";
    public static final String EXTRA_NAME_LEARN_CLASS_ID = "EXTRA_NAME_LEARN_CLASS_ID";

    /**
     * mSlidingMenu is the menu built by mHelper, and mHelper receives the lifecycle, content-view
     * and key calls forwarded below.
     */
    private SlidingMenu mSlidingMenu;
    private SlidingActivityHelper mHelper;

    /**
     * Set to the current time in onCreate. In create mode it is also the month being browsed,
     * moved one month at a time by the previous and next buttons.
     */
    private Calendar mCalendar;

    /**
     * Chooses the pink or the blue theme resources throughout initView.
     */
    private boolean mForParent;

    /**
     * Set only in onNewIntent when no test id arrives. Nothing in this class sets it back to
     * false.
     */
    private boolean mIsCreateMode;
    private long mStudentId;
    private String mStudentName;
    /**
     * mMonth is zero-based like Calendar.MONTH, and labels add 1 when showing it. refreshData
     * compares mYear and mMonth with the real date to decide whether the form is editable.
     */
    private int mYear;
    private int mMonth;
    private long mLearnTestId;
    private long mClassId;

    private TextView mStudentNameTv;
    private TextView mChildNameTv;
    private TextView mStudentAgeTv;
    private ImageView mStudentPicIv;
    private Button mPrevMonthBtn;
    private Button mNextMonthBtn;
    private TextView mSelectedMonth;

    private EditText mSenseEt;
    private EditText mMathEt;
    private EditText mMemoryEt;
    private EditText mIntellectEt;
    private EditText mIntegrationEt;
    private EditText mSpaceEt;

    /**
     * mPickChildView opens the child picker. mMainmenuList is the picker fragment shown in the
     * sliding menu. mSelTarget is the last child chosen, kept across picker openings.
     */
    private View mPickChildView;
    private PickMsgTargetListFragment mMainmenuList;
    private MsgTarget mSelTarget;

    private RadarChart mRadarChart;

    /**
     * Assessed months returned for the student. mCurYearMonthListIdx points into this list and is
     * -1 when mLearnTestId is not found in it.
     */
    private List<BabyLearningAssessmentMonth> mYearMonthList;
    private int mCurYearMonthListIdx;
    private RadarDataSet mDataAvgSet;

    /**
     * The order here matters. mHelper must exist before setContentView, because the overloads
     * below register views with it. initView must run before onNewIntent, because onNewIntent sets
     * visibility and text on the views bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though it holds editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        // user level 2: parent
        mForParent = getUser_2().userLevel == User.LEVEL_PARENT;

        setContentView(R.layout.activity_baby_learning_assessment_dtl);

        // The behind view is handed to mHelper instead of the activity. On a fresh start a new
        // picker fragment is placed in it. After a restore, the fragment manager has already
        // recreated the fragment, so it is looked up by id instead of being added twice.
        setBehindContentView(R.layout.sliding_main_menu);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // On a fresh start, a new picker fragment is created and placed in the behind view.
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            ft.replace(R.id.main_menu_content, mMainmenuList);
            ft.commit();
        } else
            mMainmenuList = (PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // The menu slides in from the right. TOUCHMODE_NONE stops swipes over the content from
        // opening it, so it opens only through showMenu or toggle.
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // mCalendar must be set before onNewIntent, which reads it in create mode.
        mCalendar = Calendar.getInstance();

        initView();

        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        // The header layout comes from a stub and is themed by mForParent. It is inflated before
        // super.initView, and mHeaderRightBtn is only used after that call.
        ViewStub stub = (ViewStub) findViewById(R.id.header_layout_stub);
        stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        stub.inflate();

        mStudentPicIv = (ImageView) findViewById(R.id.baby_learning_assessment_student_pic_img);
        mStudentNameTv = (TextView) findViewById(R.id.baby_learning_assessment_student_name_txt);
        mStudentAgeTv = (TextView) findViewById(R.id.baby_learning_assessment_student_age_txt);
        mPrevMonthBtn = (Button) findViewById(R.id.baby_learning_assessment_previous_month_btn);
        mNextMonthBtn = (Button) findViewById(R.id.baby_learning_assessment_next_month_btn);
        mSelectedMonth = (TextView) findViewById(R.id.baby_learning_assessment_sel_month_tv);

        mSenseEt = (EditText) findViewById(R.id.baby_learning_assessment_item_sense_et);
        mMathEt = (EditText) findViewById(R.id.baby_learning_assessment_item_math_et);
        mMemoryEt = (EditText) findViewById(R.id.baby_learning_assessment_item_memory_et);
        mIntellectEt = (EditText) findViewById(R.id.baby_learning_assessment_item_intellect_et);
        mIntegrationEt = (EditText) findViewById(R.id.baby_learning_assessment_item_integration_et);
        mSpaceEt = (EditText) findViewById(R.id.baby_learning_assessment_item_space_et);

        mRadarChart = (RadarChart) findViewById(R.id.baby_learning_assessment_chart);
        mChildNameTv = (TextView) findViewById(R.id.baby_learning_assessment_child_name_tv);
        mPickChildView = findViewById(R.id.baby_learning_assessment_pick_child_view);

        super.initView();
        // The header's right button is the publish button. Its visibility is managed later by
        // refreshData and refreshMonthView.
        mHeaderRightBtn.setOnClickListener(this);
        setHeaderRightBtnTitle(R.string.publish);
        // Both tab buttons route to onClick, where rb1 shows the score fields and rb2 draws the
        // radar chart.
        findViewById(R.id.baby_learning_assessment_tab_rb1).setOnClickListener(this);
        findViewById(R.id.baby_learning_assessment_tab_rb1).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
        findViewById(R.id.baby_learning_assessment_tab_rb2).setOnClickListener(this);
        findViewById(R.id.baby_learning_assessment_tab_rb2).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);

        findViewById(R.id.baby_learning_assessment_border_color).setBackgroundResource(mForParent ? R.drawable.bg_baby_inner_content_pink_bg : R.drawable.bg_baby_inner_content_blue_bg);
        mPrevMonthBtn.setBackgroundResource(mForParent ? R.drawable.btn_previous_month_baby_bg : R.drawable.btn_previous_month_baby_blue_bg);
        mNextMonthBtn.setBackgroundResource(mForParent ? R.drawable.btn_next_month_baby_bg : R.drawable.btn_next_month_baby_blue_bg);

        mPrevMonthBtn.setOnClickListener(this);
        mNextMonthBtn.setOnClickListener(this);

        mPickChildView.setOnClickListener(this);
        mPickChildView.setBackgroundResource(mForParent ? R.drawable.bg_baby_dev_select_class_dropdown_pink : R.drawable.bg_baby_dev_select_class_dropdown_blue);

        setHeaderTitle(getString(R.string.baby_learning_assessment));
    }

    /**
     * Reads the extras and sets up one of the two modes. It is also called directly from onCreate
     * with the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Missing extras fall back to defaults: 0 for the ids and year, and a null name.
        mStudentId = intent.getLongExtra(EXTRA_NAME_STUDENT_ID, 0);
        mStudentName = intent.getStringExtra(EXTRA_NAME_STUDENT_NAME);
        mYear = intent.getIntExtra(EXTRA_NAME_LEARN_TEST_YEAR, 0);
        // The extra carries a 1-based month and is stored zero-based. For example, an extra of 12
        // gives mMonth 11, and a missing extra gives 1 - 1 = 0.
        mMonth = intent.getIntExtra(EXTRA_NAME_LEARN_TEST_MONTH, 1) - 1;
        mLearnTestId = intent.getLongExtra(EXTRA_NAME_LEARN_TEST_ID, 0);
        mClassId = intent.getLongExtra(EXTRA_NAME_LEARN_CLASS_ID, 0);

        // With no test id, the year and month extras are replaced by mCalendar's current year and
        // month.
        if (mLearnTestId == 0) {
            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mIsCreateMode = true;
        }

        // Create mode shows the child picker and hides the student header and the tabs. The form
        // border gets explicit dp margins, and every score field is outlined with one blue stroke
        // drawable.
        if (mIsCreateMode) {
            mPickChildView.setVisibility(View.VISIBLE);
            findViewById(R.id.baby_learning_assessment_student_view).setVisibility(View.GONE);
            findViewById(R.id.baby_learning_assessment_tab_rg).setVisibility(View.GONE);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The margins are 16dp left and right, 0 at the top and 10dp at the bottom, each
            // converted to pixels by Tool.transDP2PX.
            flp.setMargins(Tool.transDP2PX(getApplicationContext(), 16),
                    Tool.transDP2PX(getApplicationContext(), 0),
                    Tool.transDP2PX(getApplicationContext(), 16),
                    Tool.transDP2PX(getApplicationContext(), 10));
            findViewById(R.id.baby_learning_assessment_border_color).setLayoutParams(flp);

            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            drawable.getPaint().setColor(Color.argb(255, 40, 187, 237));
            drawable.getPaint().setStyle(Paint.Style.STROKE);
            drawable.getPaint().setStrokeWidth(3f);
            mSenseEt.setBackground(drawable);
            mMathEt.setBackground(drawable);
            mMemoryEt.setBackground(drawable);
            mIntellectEt.setBackground(drawable);
            mIntegrationEt.setBackground(drawable);
            mSpaceEt.setBackground(drawable);
        } else {
            // View mode starts two requests: the assessment itself, and the month list that drives
            // the previous and next buttons. When the list arrives, refreshMonthView fetches again
            // only if the matched entry has a different id.
            mPickChildView.setVisibility(View.GONE);
            findViewById(R.id.baby_learning_assessment_student_view).setVisibility(View.VISIBLE);
            findViewById(R.id.baby_learning_assessment_tab_rg).setVisibility(View.VISIBLE);
            refreshData(mLearnTestId);
            loadYearMonthList();
        }
        mStudentNameTv.setText(mStudentName);
        // Shows the month 1-based, so mMonth 0 shows as "/ 1".
        mSelectedMonth.setText(mYear + " / " + (mMonth + 1));
    }

    /**
     * Decides editability, clears the form, then fetches the assessment with the given id. The
     * score fields are filled on the main thread when the response arrives.
     */
    private void refreshData(long learnTestId) {
        Calendar cal = Calendar.getInstance();
        int userLevel = getUser_2().userLevel;
        // user levels 3 and 4 may edit the current month's assessment
        if ((userLevel == User.LEVEL_TEACHER || userLevel == User.LEVEL_DIRECTOR)
                && cal.get(Calendar.YEAR) == mYear && cal.get(Calendar.MONTH) == mMonth) {
            mHeaderRightBtn.setVisibility(View.VISIBLE);

            mSenseEt.setEnabled(true);
            mMathEt.setEnabled(true);
            mMemoryEt.setEnabled(true);
            mIntellectEt.setEnabled(true);
            mIntegrationEt.setEnabled(true);
            mSpaceEt.setEnabled(true);
        } else {
            mHeaderRightBtn.setVisibility(View.INVISIBLE);

            mSenseEt.setEnabled(false);
            mMathEt.setEnabled(false);
            mMemoryEt.setEnabled(false);
            mIntellectEt.setEnabled(false);
            mIntegrationEt.setEnabled(false);
            mSpaceEt.setEnabled(false);
        }

        // Clears the form first, so a failed or empty response does not leave the previous
        // student's or month's values showing.
        resetUI();
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getBabyLearningAssessment(getUser_2().userId, getUser_2().schoolId, learnTestId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyLearningAssessment>(this, true) {
                    @Override
                    public void onNext(BabyLearningAssessment data) {
                        if (data == null)
                            return;
                        // With an empty photo field the image is cleared. Otherwise the photo is
                        // loaded from its server path and resized to 500 by 500.
                        if (TextUtils.isEmpty(data.photo))
                            mStudentPicIv.setImageDrawable(null);
                        else
                            Glide.with(BabyLearningAssessmentDtlActivity.this)
                                    .load(ApiHelper.getImgUrl(data.photo))
                                    .override(500, 500)
                                    .into(mStudentPicIv);
                        mStudentAgeTv.setText(data.strBirthday);

                        // Only show the scores when they belong to the current student
                        if (data.student_id == mStudentId) {
                            mSenseEt.setText(String.valueOf(data.senseScore));
                            mMathEt.setText(String.valueOf(data.mathScore));
                            mMemoryEt.setText(String.valueOf(data.memoryScore));
                            mIntellectEt.setText(String.valueOf(data.intellectScore));
                            mIntegrationEt.setText(String.valueOf(data.integrationScore));
                            mSpaceEt.setText(String.valueOf(data.spaceScore));

                            // Chart visible?
                            if (findViewById(R.id.baby_learning_assessment_tab_rb2_content).getVisibility() == View.VISIBLE)
                                drawRadarChart();
                        }
                    }
                });
    }

    /**
     * Fetches the student's list of assessed months. Without a selected student it only shows a
     * toast and leaves the list and the buttons as they were.
     */
    private void loadYearMonthList() {
        if (mStudentId == 0) {
            Tool.toastMsg(this, getString(R.string.select_child_first));
            return;
        }
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getBabyLearningAssessmentMonthList(getUser_2().schoolId, mStudentId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<BabyLearningAssessmentMonth>>(this, true) {
                    @Override
                    public void onNext(List<BabyLearningAssessmentMonth> data) {
                        // Finds the position of mLearnTestId in the new list. The index stays -1
                        // when the list is null or has no matching id, which is always the case in
                        // create mode because mLearnTestId is 0 there.
                        mYearMonthList = data;
                        mCurYearMonthListIdx = -1;
                        if (mYearMonthList != null) {
                            int i = 0;
                            for (BabyLearningAssessmentMonth month : mYearMonthList) {
                                if (mLearnTestId == month.learnTest_id) {
                                    mCurYearMonthListIdx = i;
                                    break;
                                }
                                i++;
                            }
                        }
                        refreshMonthView();
                    }
                });
    }

    /**
     * Clears the photo, the age and all six scores. It does not touch the month label or the
     * enabled state of the fields.
     */
    private void resetUI() {
        mStudentPicIv.setImageDrawable(null);
        mStudentAgeTv.setText("");
        mSenseEt.setText("");
        mMathEt.setText("");
        mMemoryEt.setText("");
        mIntellectEt.setText("");
        mIntegrationEt.setText("");
        mSpaceEt.setText("");
    }

    /**
     * Updates the month label, the navigation buttons and, when needed, the loaded assessment.
     * Create mode works from mCalendar, and view mode works from mCurYearMonthListIdx.
     */
    private void refreshMonthView() {
        if (mIsCreateMode) {
            int curYear = mCalendar.get(Calendar.YEAR);
            int curMonth = mCalendar.get(Calendar.MONTH);
            if (mYearMonthList != null) {
                // Looks for a saved assessment in the browsed month. List months are 1-based, so
                // month 4 in the list matches Calendar month 3.
                for (BabyLearningAssessmentMonth d : mYearMonthList) {
                    int year = d.year;
                    int month = d.month - 1;
                    if (curYear == year && curMonth == month) {
                        // mYear and mMonth are assigned before refreshData, because refreshData
                        // compares them with today's date to decide whether the form can be
                        // edited.
                        mYear = year;
                        mMonth = month;
                        mSelectedMonth.setText(mYear + " / " + (mMonth + 1));
                        refreshData(d.learnTest_id);
                        return;
                    }
                }
            }

            // No saved assessment exists for this month, so a blank form is shown. As in
            // refreshData, only levels 3 and 4 may fill it in, and only for the real current
            // month, since the submit carries no month. Only the label shows curYear/curMonth;
            // mYear and mMonth are left unchanged here.
            Calendar cal = Calendar.getInstance();
            int userLevel = getUser_2().userLevel;
            boolean editable = (userLevel == User.LEVEL_TEACHER || userLevel == User.LEVEL_DIRECTOR)
                    && cal.get(Calendar.YEAR) == curYear && cal.get(Calendar.MONTH) == curMonth;
            mSelectedMonth.setText(curYear + " / " + (curMonth + 1));
            resetUI();
            mHeaderRightBtn.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            mSenseEt.setEnabled(editable);
            mMathEt.setEnabled(editable);
            mMemoryEt.setEnabled(editable);
            mIntellectEt.setEnabled(editable);
            mIntegrationEt.setEnabled(editable);
            mSpaceEt.setEnabled(editable);
        } else {
            // Both buttons start visible, and then only the ends of the list hide them. For
            // example, with 3 entries, index 0 hides previous, index 2 hides next, and index 1
            // keeps both. With no list or no match, both are hidden.
            mPrevMonthBtn.setVisibility(View.VISIBLE);
            mNextMonthBtn.setVisibility(View.VISIBLE);
            if (mYearMonthList != null && mCurYearMonthListIdx >= 0) {
                if (mCurYearMonthListIdx == 0) {
                    mPrevMonthBtn.setVisibility(View.INVISIBLE);
                }
                if (mCurYearMonthListIdx >= mYearMonthList.size() - 1) {
                    mNextMonthBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                mPrevMonthBtn.setVisibility(View.INVISIBLE);
                mNextMonthBtn.setVisibility(View.INVISIBLE);
            }
            // The index is bounds-checked before get because the buttons change it blindly. The
            // label shows the entry's 1-based month, while mMonth stores it zero-based.
            if (mYearMonthList != null && mCurYearMonthListIdx >= 0 && mCurYearMonthListIdx < mYearMonthList.size()) {
                BabyLearningAssessmentMonth d = mYearMonthList.get(mCurYearMonthListIdx);
                mSelectedMonth.setText(d.year + " / " + d.month);
                // Data is fetched only when the entry differs from what is already loaded. This
                // avoids a second request right after the fetch that onNewIntent started for the
                // same id.
                if (d.learnTest_id != mLearnTestId) {
                    mLearnTestId = d.learnTest_id;
                    mYear = d.year;
                    mMonth = d.month - 1;
                    refreshData(mLearnTestId);
                }
            }
        }
    }

    /**
     * Builds a single-series radar chart from the six text fields. The entries follow the same
     * order as the axis labels below: sense, math, memory, intellect, integration, space.
     */
    private void drawRadarChart() {
        ArrayList<RadarEntry> entries = new ArrayList<>();
        try {
            // Each field that is empty or not an integer is plotted as 0 instead of stopping the
            // chart. For example, a blank math field gives a math point of 0.
            entries.add(new RadarEntry(Integer.parseInt(mSenseEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }
        try {
            entries.add(new RadarEntry(Integer.parseInt(mMathEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }
        try {
            entries.add(new RadarEntry(Integer.parseInt(mMemoryEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }
        try {
            entries.add(new RadarEntry(Integer.parseInt(mIntellectEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }
        try {
            entries.add(new RadarEntry(Integer.parseInt(mIntegrationEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }
        try {
            entries.add(new RadarEntry(Integer.parseInt(mSpaceEt.getText().toString())));
        } catch (NumberFormatException e) {
            entries.add(new RadarEntry(0));
        }

        // The series is labelled with mStudentName, which the legend displays.
        RadarDataSet set1 = new RadarDataSet(entries, mStudentName);
        set1.setDrawFilled(false);
        set1.setColor(Color.rgb(102, 102, 255));
        set1.setLineWidth(2f);
        set1.setDrawValues(true);
        set1.setDrawHighlightCircleEnabled(false);
        set1.setDrawHighlightIndicators(false);
        // Values are drawn as whole numbers by truncating the float, so 12.0 is shown as "12".
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "" + (int) value;
            }
        });

        RadarData data = new RadarData(set1);
        data.setValueTextSize(14);

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(14);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        // Maps each axis index to its item label. The modulo keeps any index in range of the six
        // labels, so index 7 would show the math label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            private final String[] mActivities = new String[]{
                    getString(R.string.baby_learning_assessment_item_sense),
                    getString(R.string.baby_learning_assessment_item_math),
                    getString(R.string.baby_learning_assessment_item_memory),
                    getString(R.string.baby_learning_assessment_item_intellect),
                    getString(R.string.baby_learning_assessment_item_integration),
                    getString(R.string.baby_learning_assessment_item_space),
            };

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mActivities[(int) value % mActivities.length];
            }
        });
        xAxis.setTextColor(Color.BLACK);

        // The scale is fixed from 0 to 15 with 6 forced labels, matching the 1 to 15 range that
        // publishing enforces. The y axis itself is disabled, so no scale labels are drawn.
        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setDrawTopYLabelEntry(false);
        yAxis.setAxisMinimum(0f);
        yAxis.setMaxWidth(15f);
        yAxis.setLabelCount(6, true);
        yAxis.setAxisMaximum(15);
        yAxis.setEnabled(false);

        Legend l = mRadarChart.getLegend();
        l.setEnabled(true);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setXEntrySpace(7f);
        l.setTextSize(14);

        Description d = mRadarChart.getDescription();
        d.setEnabled(false);

        // Rotation is disabled, so the six axis labels stay in fixed positions.
        mRadarChart.setRotationEnabled(false);

        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.header_right_btn: {//發佈
                // A student id of 0 means no child is known yet, whether in create mode before a
                // choice or after the choice is cleared.
                if (mStudentId <= 0) {
                    Tool.toastMsg(this, getString(R.string.select_child_first));
                    return;
                }
                BodyParam.BabyLearningAssessment bodyParam = new BodyParam.BabyLearningAssessment();
                bodyParam.school_id = getUser_2().schoolId;
                bodyParam.student_id = mStudentId;
                bodyParam.userId = getUser_2().userId;
                bodyParam.apiToken = getUser_2().apiToken.token;

                // The six fields are checked in form order, and the first bad one stops the
                // publish and takes focus. Text that is not an integer, such as blank or "abc",
                // gets the input-not-correct message. A number outside 1 to 15, such as 0 or 16,
                // gets the range message.
                try {
                    int score = Integer.parseInt(mSenseEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_sense) + getString(R.string.baby_learning_assessment_item_score_range));
                        mSenseEt.requestFocus();
                        return;
                    }
                    bodyParam.senseScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_sense) + getString(R.string.input_not_corrent));
                    mSenseEt.requestFocus();
                    return;
                }
                try {
                    int score = Integer.parseInt(mMathEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_math) + getString(R.string.baby_learning_assessment_item_score_range));
                        mMathEt.requestFocus();
                        return;
                    }
                    bodyParam.mathScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_math) + getString(R.string.input_not_corrent));
                    mMathEt.requestFocus();
                    return;
                }
                try {
                    int score = Integer.parseInt(mMemoryEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_memory) + getString(R.string.baby_learning_assessment_item_score_range));
                        mMemoryEt.requestFocus();
                        return;
                    }
                    bodyParam.memoryScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_memory) + getString(R.string.input_not_corrent));
                    mMemoryEt.requestFocus();
                    return;
                }
                try {
                    int score = Integer.parseInt(mIntellectEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_intellect) + getString(R.string.baby_learning_assessment_item_score_range));
                        mIntellectEt.requestFocus();
                        return;
                    }
                    bodyParam.intellectScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_intellect) + getString(R.string.input_not_corrent));
                    mIntellectEt.requestFocus();
                    return;
                }
                try {
                    int score = Integer.parseInt(mIntegrationEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_integration) + getString(R.string.baby_learning_assessment_item_score_range));
                        mIntegrationEt.requestFocus();
                        return;
                    }
                    bodyParam.integrationScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_integration) + getString(R.string.input_not_corrent));
                    mIntegrationEt.requestFocus();
                    return;
                }
                try {
                    int score = Integer.parseInt(mSpaceEt.getText().toString());
                    if (score < 1 || score > 15) {
                        Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_space) + getString(R.string.baby_learning_assessment_item_score_range));
                        mSpaceEt.requestFocus();
                        return;
                    }
                    bodyParam.spaceScore = score;
                } catch (NumberFormatException e) {
                    Tool.toastMsg(this, getString(R.string.baby_learning_assessment_item_space) + getString(R.string.input_not_corrent));
                    mSpaceEt.requestFocus();
                    return;
                }
                // Nothing is sent until the confirm dialog's yes button is pressed. The request
                // body carries the school, student, user, token and the six scores, but no month
                // or test id.
                showAlertDialog(new AlertDialog.Builder(BabyLearningAssessmentDtlActivity.this).setMessage(getString(R.string.sure_to_submit_baby_learning_assessment))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService().postBabyLearningAssessment(bodyParam)
                                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<BabyLearningAssessment>(BabyLearningAssessmentDtlActivity.this, true) {
                                            @Override
                                            public void onNext(BabyLearningAssessment ret) {
                                                // A positive learnTest_id in the reply counts as
                                                // success and closes the screen. Any other value
                                                // keeps the form open with its values, so it can be
                                                // submitted again.
                                                if (ret.learnTest_id > 0) {
                                                    Tool.toastMsg(BabyLearningAssessmentDtlActivity.this, R.string.submit_done);
                                                    finish();
                                                } else
                                                    Tool.toastMsg(BabyLearningAssessmentDtlActivity.this, R.string.submit_fail);
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.no, null));
            }
            break;
            case R.id.baby_learning_assessment_tab_rb1: {//基本資料
                findViewById(R.id.baby_learning_assessment_tab_rb1_content).setVisibility(View.VISIBLE);
                findViewById(R.id.baby_learning_assessment_tab_rb2_content).setVisibility(View.GONE);
            }
            break;
            // The chart is drawn from the current field text, so it also shows edits that have not
            // been published.
            case R.id.baby_learning_assessment_tab_rb2: {//成長報表
                Tool.hideKeyboard(this);
                drawRadarChart();
                findViewById(R.id.baby_learning_assessment_tab_rb1_content).setVisibility(View.GONE);
                findViewById(R.id.baby_learning_assessment_tab_rb2_content).setVisibility(View.VISIBLE);
            }
            break;
            case R.id.baby_learning_assessment_previous_month_btn: {//上一月
                // In create mode the calendar itself moves. Calendar.add rolls the year, so going
                // back one month from January gives December of the year before.
                if (mIsCreateMode) {
                    mCalendar.add(Calendar.MONTH, -1);
                } else {
                    // In view mode only the list index moves. refreshMonthView checks the new
                    // index against the list bounds before using it.
                    mCurYearMonthListIdx--;
                }
                refreshMonthView();
            }
            break;
            case R.id.baby_learning_assessment_next_month_btn: {//下一月
                if (mIsCreateMode) {
                    mCalendar.add(Calendar.MONTH, 1);
                } else {
                    mCurYearMonthListIdx++;
                }
                refreshMonthView();
            }
            break;
            case R.id.baby_learning_assessment_pick_child_view: {//選擇小孩
                showMenu();
            }
            break;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Falls back to the helper when the activity's own views have no view with this id.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    /**
     * The three setContentView overloads end in a version that both sets the content and registers
     * the view with mHelper as the view above the menu. This is why mHelper must be created before
     * the first setContentView call in onCreate.
     */
    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    /**
     * Behind views never become the activity content. They go only to mHelper, which places them
     * in the sliding menu.
     */
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    public void toggle() {
        mHelper.toggle();
    }

    public void showContent() {
        mHelper.showContent();
    }

    /**
     * Lists the students of mClassId (target type 181222 reads the class from the first id of
     * the list), with the current choice, if any, preselected.
     */
    public void showMenu() {
        ArrayList<Long> classIds = new ArrayList<>();
        classIds.add(mClassId);
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS_STUDENT_WITH_AGE,
                classIds, mSelTarget == null ? 0L : mSelTarget.targetId);
        mHelper.showMenu();
    }

    /**
     * Forwards to the helper, and like toggle and showContent here, these methods rely on mHelper
     * being set up in onCreate.
     */
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first, and the activity's own handling runs only if the helper
        // does not consume it.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The header menu button opens or closes the sliding menu.
     */
    @Override
    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> targets) {
        // The menu is closed before the result is handled. An empty or null list keeps the
        // previous choice, and only a null choice clears the student and restores the prompt text.
        mHelper.showContent();

        if (targets != null && targets.size() > 0) {
            mSelTarget = targets.get(0);
        }
        if (mSelTarget == null) {
            mStudentName = "";
            mStudentId = 0;
            mChildNameTv.setText(R.string.label_choose_child);
        } else {
            mStudentName = mSelTarget.targetName;
            mStudentId = mSelTarget.targetId;
            mChildNameTv.setText(mSelTarget.targetName);

            // Loads the chosen child's months. In create mode this leads through refreshMonthView
            // to the current month's saved assessment, if there is one.
            loadYearMonthList();
        }
    }
}
