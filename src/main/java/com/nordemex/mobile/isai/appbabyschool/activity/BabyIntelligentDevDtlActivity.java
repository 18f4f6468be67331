/*
 * Shows one child's intelligence-development results and lets the user step through either a list
 * of students or a list of past quiz dates with the previous and next buttons. onCreate reads the
 * signed-in user and builds the views, then passes the launch intent to onNewIntent, which resets
 * the per-screen state. onResume calls initData, which picks the current student and date, then
 * either asks for a missing birthday or calls refreshList to load results into the analysis and
 * chart tabs; updateTabPosition decides which panels are visible. For teachers the header button
 * submits a finished quiz, and for parents it opens the other records screen.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.BabyIntelligentDevCategoryAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.IntelligentDevTableAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentAge;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentAnalysis;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentChart;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyIntelligentDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BabyStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BabyIntelligentDevDtlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mForParent is fixed in onCreate and drives both theming and behaviour. mQuizFinished is
     * recomputed on every initData call. mRecordMode chooses whether the arrows walk
     * mBabyStudentList or mRecordList.
     */
    private boolean mForParent, mQuizFinished, mRecordMode;
    private long mUserId;
    /**
     * mCurIndex indexes mBabyStudentList in normal mode, and mRecordIndex indexes mRecordList in
     * record mode. Only the index for the active mode is ever moved.
     */
    private int mSchoolId, mCurIndex, mRecordIndex;
    /**
     * mQuestDate is the quiz date sent with the result request. It is filled only while null, so
     * in normal mode it stays set to the first date used for as long as the activity lives.
     */
    private String mApiToken, mQuestDate;
    private BabyStudent mBabyStudent;
    private List<BabyStudent> mBabyStudentList;
    /**
     * Quiz dates passed in by the caller, read only in record mode; each entry becomes mQuestDate
     * in turn.
     */
    private List<String> mRecordList;
    /**
     * Produces slash-separated year/month/day strings, used both as the default quiz date in
     * requests and in the quiz-date label.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd");
    private Date mCurDate;
    private Calendar mCalendar;
    private Button mPrevBtn, mNextBtn;
    private ImageView mBabyImg;
    private TextView mBabyNameTv, mBabyAgeTv, mQuizDateTv;
    private LinearLayout mAssessmentLl, mAnalysisLl, mChartLl, mTableHeader, mInstructionLl, mAnalysisList;
    private FrameLayout mInCompletedFrame;
    private CustomGridView mGridView;
    private RecyclerView mTable;
    private RadioGroup mTabRg;
    private BabyIntelligentDevCategoryAdapter mBabyIntelligentDevCategoryAdapter;
    private IntelligentDevTableAdapter mIntelligentDevTableAdapter;
    private List<BabyIntelligentAnalysis> mAnalysisResultList;
    private List<BabyIntelligentAge> mAgeResultList;
    private List<BabyIntelligentChart> mChartResultList;
    /**
     * Intent keys that a caller uses to launch this screen. The student list is always read; the
     * record list and its index are read only when the record-mode flag is true.
     */
    public static final String EXTRA_NAME_BABY_STUDENT_LIST = "EXTRA_NAME_BABY_STUDENT_LIST";
    public static final String EXTRA_NAME_BABY_STUDENT_LIST_INDEX = "EXTRA_NAME_BABY_STUDENT_LIST_INDEX";
    public static final String EXTRA_NAME_QUEST_RECORD_LIST = "EXTRA_NAME_QUEST_RECORD_LIST";
    public static final String EXTRA_NAME_QUEST_RECORD_LIST_INDEX = "EXTRA_NAME_QUEST_RECORD_LIST_INDEX";
    public static final String EXTRA_NAME_BABY_INTELLIGENT_RECORD_MODE = "EXTRA_NAME_BABY_INTELLIGENT_RECORD_MODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getUser_2() is read four times here. mForParent must be set before initView, because
        // initView uses it to pick the pink or blue header and backgrounds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_intelligent_dev_dtl);
        mForParent = (getUser_2().userLevel == User.LEVEL_PARENT);
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;
        initView();
        // The launch intent goes through the same path as later intents, so all per-intent state
        // is set up in one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setHeaderTitle(getString(R.string.btn_baby_intelligent_development));
        // The same header button serves both roles: parents get the other-records action and
        // everyone else gets submit. onClick branches on mForParent to match.
        setHeaderRightBtnTitle(mForParent ? R.string.other_record_btn : R.string.submit);
        setHeaderRightBtnOnClickListener(this);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
        mCurDate = new Date();
        // These start as empty lists so that updateTabPosition can call size() safely before the
        // first result arrives.
        mAgeResultList = new ArrayList<>();
        mAnalysisResultList = new ArrayList<>();
        mChartResultList = new ArrayList<>();
        // The student list is required in both modes. Record mode reads element 0 and normal mode
        // reads mCurIndex, so a missing or empty list fails in initData.
        mBabyStudentList = (List<BabyStudent>) intent.getSerializableExtra(EXTRA_NAME_BABY_STUDENT_LIST);
        mCurIndex = intent.getIntExtra(EXTRA_NAME_BABY_STUDENT_LIST_INDEX, 0);
        mRecordMode = intent.getBooleanExtra(EXTRA_NAME_BABY_INTELLIGENT_RECORD_MODE, false);
        if (mRecordMode) {
            mRecordList = intent.getStringArrayListExtra(EXTRA_NAME_QUEST_RECORD_LIST);
            mRecordIndex = intent.getIntExtra(EXTRA_NAME_QUEST_RECORD_LIST_INDEX, 0);
        }
        mCalendar = Calendar.getInstance();
        // The check is cleared before the listener is attached, so this reset does not trigger
        // updateTabPosition. The first real tab switch comes from the check call in initData.
        mTabRg.clearCheck();
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any change to the checked tab, including the programmatic check in initData,
                // re-runs the visibility rules.
                updateTabPosition();
            }
        });
        if (mForParent) {//移除考核tab
            // This removes the first child of the radio group by position, so it relies on the
            // assessment button being first in the layout.
            mTabRg.removeViewAt(0);
        }
        mBabyIntelligentDevCategoryAdapter = new BabyIntelligentDevCategoryAdapter(this, mForParent);
        mGridView.setAdapter(mBabyIntelligentDevCategoryAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the quiz for the tapped category. The adapter holds the merged server and
                // local data set by searchLocalBabyIntelligent.
                BabyIntelligentCategory selected = mBabyIntelligentDevCategoryAdapter.getItem(position);
                Intent i = new Intent(BabyIntelligentDevDtlActivity.this, BabyIntelligentDevQuizActivity.class);
                i.putExtra("EXTRA_NAME_BABY_STUDENT", mBabyStudent);
                i.putExtra("BABY_INTELLIGENT_DEV_QUIZ_CATEGORY", selected);
                startActivity(i);
            }
        });

        mIntelligentDevTableAdapter = new IntelligentDevTableAdapter(this);
        mTable.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size is declared because the table's size does not depend on its adapter's
        // contents; rows are replaced only through setData in initTab3Content.
        mTable.setHasFixedSize(true);
        mTable.setAdapter(mIntelligentDevTableAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data reloads on every resume, so returning from the quiz screen picks up answers that
        // were saved locally in the meantime.
        initData(mRecordMode);
    }

    private void initData(boolean recordMode) {
        if (!recordMode) {
            // The arrows hide at the ends of the list. For example, with three students, index 0
            // hides previous, index 2 hides next, and index 1 shows both.
            mPrevBtn.setVisibility(mCurIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            mNextBtn.setVisibility(mCurIndex == mBabyStudentList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            mBabyStudent = mBabyStudentList.get(mCurIndex);
            // Parents always count as finished, so they never see the assessment flow. A teacher's
            // quiz counts as finished once isAnswerFinish is positive.
            mQuizFinished = mForParent || mBabyStudent.isAnswerFinish > 0;
        } else {
            mPrevBtn.setVisibility(mRecordIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            mNextBtn.setVisibility(mRecordIndex == mRecordList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            // In record mode the screen always shows the first student in the list and moves only
            // through dates; every record counts as finished.
            mBabyStudent = mBabyStudentList.get(0);
            mQuizFinished = true;
            mQuestDate = mRecordList.get(mRecordIndex);
        }
        // The header button is hidden in record mode and for a teacher whose quiz is finished. It
        // stays visible for parents (other records) and for a teacher with an unfinished quiz
        // (submit).
        mHeaderRightBtn.setVisibility((mQuizFinished && !mForParent) || mRecordMode ? View.GONE : View.VISIBLE);// 是否已鉴定
        if (!mForParent) {
            // A teacher cannot go back to the assessment tab after the quiz is finished.
            findViewById(R.id.baby_intelligent_dev_assessment_rb).setEnabled(!mQuizFinished);
        }
        // Parents and finished quizzes land on the analysis tab, and unfinished teacher quizzes
        // land on assessment. This check fires the listener, which calls updateTabPosition.
        mTabRg.check(mForParent || (mQuizFinished) ? R.id.baby_intelligent_dev_analysis_rb : R.id.baby_intelligent_dev_assessment_rb);
        mBabyNameTv.setText(mBabyStudent.studentName);
        mBabyAgeTv.setText(TextUtils.isEmpty(mBabyStudent.age) ? getResources().getString(R.string.baby_age_no_data) : getResources().getString(R.string.baby_age, mBabyStudent.age));
        Glide.with(this).load(ApiHelper.getImgUrl(mBabyStudent.imgUrl)).override(600, 600).into(mBabyImg);
        // Without both birthday and age, no results are loaded. The dialog collects a birthday
        // instead, and both of its buttons end the activity.
        if (TextUtils.isEmpty(mBabyStudent.birthday) || TextUtils.isEmpty(mBabyStudent.age)) {
            showDialog();
        } else {
            refreshList();
        }
    }

    private void refreshList() {
        // The category request runs only for an unfinished quiz and a user level at or above
        // teacher. The result request below always runs, so both can be in flight at once.
        if (!mQuizFinished && getUser_2().userLevel >= User.LEVEL_TEACHER) {
            // Submit stays off until this student's categories have been loaded and merged.
            mHeaderRightBtn.setEnabled(false);
            // Each request shows the progress dialog. BaseSubscriber is built with a context and
            // true, and how it closes the dialog is not shown here.
            showProgressDialog(R.string.loading);

            ApiHelper.getApiService().getBabyIntelligentCategory(mUserId, mSchoolId, mApiToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<BabyIntelligentCategory>>(getApplicationContext(), true) {
                        @Override
                        public void onNext(List<BabyIntelligentCategory> result) {
                            // A null list leaves the grid and the disabled submit button
                            // unchanged.
                            if (result == null) {
                                return;
                            }
                            if (result.size() > 0) {
                                searchLocalBabyIntelligent(result);
                            } else {
                                Tool.toastMsg(BabyIntelligentDevDtlActivity.this, R.string.no_data);
                            }
                        }
                    });
        }

        // The first call without a record date uses today's date formatted by mSdf. Because the
        // field is then set, later students in normal mode are queried with that same date.
        if (mQuestDate == null) {
            mQuestDate = mSdf.format(mCurDate);
        }
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getBabyIntelligentDevResult(mSchoolId, mUserId, mBabyStudent.studentId, mQuestDate, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyIntelligentDevResult>(getApplicationContext(), true) {
                    @Override
                    public void onNext(BabyIntelligentDevResult result) {
                        if (result == null) {
                            return;
                        }
                        // The three lists are replaced with the server's lists, and
                        // updateTabPosition and initTab3Content call size() on them.
                        mAgeResultList = result.studentAgeList;
                        mAnalysisResultList = result.analysisDataList;
                        mChartResultList = result.chartDataList;
                        // If either the analysis or the chart list is empty, the quiz date falls
                        // back to today's date for teachers and is hidden for parents; analysis
                        // rows are still rebuilt when that list has entries.
                        if (mAnalysisResultList.size() == 0 || mChartResultList.size() == 0) {
                            mQuizDateTv.setVisibility(mForParent ? View.GONE : View.VISIBLE);
                            mQuizDateTv.setText(mForParent ? "" : getResources().getString(R.string.baby_intelligent_dev_quiz_date, mSdf.format(mCurDate)));
                            if (mAnalysisResultList.size() > 0) {
                                initTab2Content(mAnalysisResultList);
                            }
                        } else {
                            mQuizDateTv.setVisibility(View.VISIBLE);
                            mQuizDateTv.setText(getResources().getString(R.string.baby_intelligent_dev_quiz_date, result.questDate));
                            initTab2Content(mAnalysisResultList);
                            // The table is built only when both analysis and chart lists have
                            // entries.
                            initTab3Content(mAgeResultList, mAnalysisResultList, mChartResultList);
                        }
                        // Visibility is recalculated from the new list sizes, since the tab check
                        // in initData ran before this response arrived.
                        updateTabPosition();
                    }
                });
    }

    /**
     * Merges locally saved quiz progress into the server's category list and decides whether
     * submit is allowed. If no local copy exists, the server list is saved as the starting point
     * and submit stays disabled.
     */
    private void searchLocalBabyIntelligent(List<BabyIntelligentCategory> serverData) {
        int size = 0;
        List<BabyIntelligentCategory> localData = ZyoSharePrefence.getBabyIntelligentDev(this, mUserId, mBabyStudent.studentId);
        if (localData != null) {
            for (int i = 0; i < serverData.size(); i++) {
                BabyIntelligentCategory serverCategory = serverData.get(i);
                // Local entries are read at the same index as server entries, so the local list
                // must hold at least as many categories as the server list. Entries are paired by
                // position, not by code.
                BabyIntelligentCategory localCategory = localData.get(i);

                serverCategory.intelligentCategoryCode = localCategory.intelligentCategoryCode;
                serverCategory.intelligentCategoryName = localCategory.intelligentCategoryName;
                serverCategory.intelligentCategorySort = localCategory.intelligentCategorySort;
                serverCategory.isAllQuestDone = localCategory.isAllQuestDone;
                // The locally saved name, order, completion flag and question list overwrite the
                // server's values for each category.
                serverCategory.questList = localCategory.questList;

                if (!serverCategory.isAllQuestDone) {
                    // size counts categories whose questions are not all done. For example, with
                    // seven categories and two incomplete, size is 2 and submit stays disabled.
                    size++;
                }
            }
        } else {
            ZyoSharePrefence.saveBabyIntelligent(this, mUserId, mBabyStudent.studentId, serverData);
        }
        // Submit is enabled only when stored answers exist and every category is complete.
        mHeaderRightBtn.setEnabled(localData != null && size == 0);// 測驗全做完才能送出
        mBabyIntelligentDevCategoryAdapter.setData(serverData);
    }

    private void initTab2Content(List<BabyIntelligentAnalysis> result) {
        // Scrolling to the top first keeps the view from staying partway down after the old rows
        // are removed.
        findViewById(R.id.nested_scroll_view).scrollTo(0, 0);
        // Old rows are cleared so that switching student or date replaces the rows instead of
        // adding to them.
        mAnalysisList.removeAllViews();
        for (BabyIntelligentAnalysis data : result) {
            // Each analysis entry becomes one row showing its name, description and item name.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_baby_intelligent_dev_analysis, null);
            TextView title = (TextView) v.findViewById(R.id.baby_intelligent_dev_analysis_title_tv);
            TextView description = (TextView) v.findViewById(R.id.baby_intelligent_dev_result_description_tv);
            TextView index = (TextView) v.findViewById(R.id.baby_intelligent_dev_result_tv);
            title.setText(data.intelligentCategoryName);
            description.setText(data.intelligentCategoryDescription);
            index.setText(data.intelligentCategoryItemName);
            mAnalysisList.addView(v);
        }
    }

    /**
     * Builds two header rows whose seven columns come from the first seven analysis entries, so
     * the analysis list must hold at least seven items. The age and chart lists then go to the
     * table adapter for the body rows.
     */
    private void initTab3Content(List<BabyIntelligentAge> ages, List<BabyIntelligentAnalysis> analysises, List<BabyIntelligentChart> charts) {
        // The header is emptied first so that repeated loads do not stack extra header rows.
        mTableHeader.removeAllViews();
        for (int i = 0; i < 2; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.list_item_baby_intelligent_table_row, null);
            TextView monthAge = (TextView) v.findViewById(R.id.column_name_month_age);
            TextView column1 = (TextView) v.findViewById(R.id.column_name_column1);
            TextView column2 = (TextView) v.findViewById(R.id.column_name_column2);
            TextView column3 = (TextView) v.findViewById(R.id.column_name_column3);
            TextView column4 = (TextView) v.findViewById(R.id.column_name_column4);
            TextView column5 = (TextView) v.findViewById(R.id.column_name_column5);
            TextView column6 = (TextView) v.findViewById(R.id.column_name_column6);
            TextView column7 = (TextView) v.findViewById(R.id.column_name_column7);
            if (i == 0) {
                // Row 0 is labelled with the score string and shows each category's item value.
                monthAge.setText(getResources().getString(R.string.baby_intelligent_develop_score));
                column1.setText((analysises.get(0).intelligentCategoryItem));
                column2.setText((analysises.get(1).intelligentCategoryItem));
                column3.setText((analysises.get(2).intelligentCategoryItem));
                column4.setText((analysises.get(3).intelligentCategoryItem));
                column5.setText((analysises.get(4).intelligentCategoryItem));
                column6.setText((analysises.get(5).intelligentCategoryItem));
                column7.setText((analysises.get(6).intelligentCategoryItem));
            } else if (i == 1) {
                // Row 1 is labelled with the month string and shows each category's name.
                monthAge.setText(getResources().getString(R.string.baby_intelligent_develop_month));
                column1.setText((analysises.get(0).intelligentCategoryName));
                column2.setText((analysises.get(1).intelligentCategoryName));
                column3.setText((analysises.get(2).intelligentCategoryName));
                column4.setText((analysises.get(3).intelligentCategoryName));
                column5.setText((analysises.get(4).intelligentCategoryName));
                column6.setText((analysises.get(5).intelligentCategoryName));
                column7.setText((analysises.get(6).intelligentCategoryName));
            }
            mTableHeader.addView(v);
        }
        mIntelligentDevTableAdapter.setData(ages, charts);
    }

    /**
     * Asks for a birthday and gender when the student record lacks birthday or age. The only ways
     * out are a successful save or cancel, and both finish the activity, so results load on the
     * next visit.
     */
    private void showDialog() {
        RelativeLayout editView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_baby_dev_input_baby_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle).create();
        dialog.show();
        // Clearing these window flags lets the dialog's custom view take focus and show the soft
        // keyboard; by default an AlertDialog window sets them.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Touching outside does not close the dialog, so the user must use one of its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setContentView(editView);
        final TextView birthday = (TextView) dialog.findViewById(R.id.baby_birthday_tv);
        final Spinner gender = (Spinner) dialog.findViewById(R.id.baby_gender_spinner);
        Button confirmBtn = (Button) dialog.findViewById(R.id.confirm_btn);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(BabyIntelligentDevDtlActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker v, int year, int month, int day) {
                        // The chosen date is stored in the shared mCalendar, which later supplies
                        // the birthday sent to the server. The picker opens on whatever date
                        // mCalendar already holds, which is the current time until a date is
                        // chosen.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, day);
                        birthday.setText(Tool.formatDate(mCalendar.getTime()));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The entry order sets the value sent as sex: position 0 is the female label and position
        // 1 is the male label.
        String[] arr = {getResources().getString(R.string.baby_gender_female), getResources().getString(R.string.baby_gender_male)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gender.setAdapter(adapter);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means no date was ever picked, so the request is not sent and the
                // dialog stays open.
                if (TextUtils.isEmpty(birthday.getText().toString())) {
                    Tool.toastMsg(BabyIntelligentDevDtlActivity.this, getResources().getString(R.string.birthday_can_not_be_empty));
                } else {
                    dialog.dismiss();
                    showProgressDialog(R.string.loading);
                    BodyParam.BabyStudent param = new BodyParam.BabyStudent();
                    param.schoolId = mSchoolId;
                    param.studentId = mBabyStudent.studentId;
                    param.userId = mUserId;
                    // The gender is sent as the spinner position rather than as its text.
                    param.sex = gender.getSelectedItemPosition();
                    param.birthday = mCalendar.getTime();
                    param.apiToken = mApiToken;
                    ApiHelper.getApiService().updateBabyStudent(param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                @Override
                                public void onNext(RequestResult<String> result) {
                                    if (result == null) {
                                        return;
                                    }
                                    Tool.toastMsg(getApplicationContext(), R.string.save);
                                    dialog.dismiss();
                                    // After a successful save the activity closes instead of
                                    // loading results.
                                    BabyIntelligentDevDtlActivity.this.finish();
                                }
                            });
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BabyIntelligentDevDtlActivity.this.finish();
            }
        });
    }

    /**
     * Shows the panel for the checked tab. For the analysis and chart tabs, an empty result list
     * shows the incomplete-quiz frame instead of the content, and any rows built earlier are
     * removed. No case matches when nothing is checked, so the panels stay as they are.
     */
    private void updateTabPosition() {
        switch (mTabRg.getCheckedRadioButtonId()) {
            case R.id.baby_intelligent_dev_assessment_rb:
                mAssessmentLl.setVisibility(View.VISIBLE);
                mAnalysisLl.setVisibility(View.GONE);
                mTableHeader.setVisibility(View.GONE);
                mChartLl.setVisibility(View.GONE);
                mInstructionLl.setVisibility(View.GONE);
                mInCompletedFrame.setVisibility(View.GONE);
                break;
            case R.id.baby_intelligent_dev_analysis_rb:
                mAssessmentLl.setVisibility(View.GONE);
                // The analysis content and instructions appear only when there are analysis
                // entries; otherwise the incomplete frame takes their place.
                mAnalysisLl.setVisibility(mAnalysisResultList.size() > 0 ? View.VISIBLE : View.GONE);
                mTableHeader.setVisibility(View.GONE);
                mChartLl.setVisibility(View.GONE);
                mInstructionLl.setVisibility(mAnalysisResultList.size() > 0 ? View.VISIBLE : View.GONE);
                mInCompletedFrame.setVisibility(mAnalysisResultList.size() > 0 ? View.GONE : View.VISIBLE);
                if (mAnalysisResultList.size() == 0) {
                    // Stale rows from an earlier student or date are removed when the new analysis
                    // list is empty.
                    mAnalysisList.removeAllViews();
                }
                break;
            case R.id.baby_intelligent_dev_chart_rb:
                mAssessmentLl.setVisibility(View.GONE);
                mAnalysisLl.setVisibility(View.GONE);
                // The chart tab depends only on the chart list. Its header rows are cleared when
                // that list is empty, so leftovers from an earlier load are not shown.
                mTableHeader.setVisibility(mChartResultList.size() > 0 ? View.VISIBLE : View.GONE);
                mChartLl.setVisibility(mChartResultList.size() > 0 ? View.VISIBLE : View.GONE);
                mInstructionLl.setVisibility(mChartResultList.size() > 0 ? View.VISIBLE : View.GONE);
                mInCompletedFrame.setVisibility(mChartResultList.size() > 0 ? View.GONE : View.VISIBLE);
                if (mChartResultList.size() == 0) {
                    mTableHeader.removeAllViews();
                }
                break;
        }
    }

    @Override
    public void initView() {
        ViewStub stub = (ViewStub) findViewById(R.id.header_layout_stub);
        // The header layout must be chosen before inflate(), because a ViewStub can be inflated
        // only once. It depends on mForParent, which onCreate sets before this method runs.
        stub.setLayoutResource(mForParent ? R.layout.inc_header_baby_pink : R.layout.inc_header_baby_blue);
        stub.inflate();
        mPrevBtn = (Button) findViewById(R.id.prev_baby_btn);
        mBabyImg = (ImageView) findViewById(R.id.baby_img);
        mBabyNameTv = (TextView) findViewById(R.id.baby_intelligent_dev_baby_name_tv);
        mBabyAgeTv = (TextView) findViewById(R.id.baby_age_tv);
        mNextBtn = (Button) findViewById(R.id.next_baby_btn);
        mQuizDateTv = (TextView) findViewById(R.id.baby_intelligent_dev_quiz_date_tv);
        mTabRg = (RadioGroup) findViewById(R.id.baby_intelligent_dev_rg);
        mAssessmentLl = (LinearLayout) findViewById(R.id.baby_intelligent_dev_tab_assessment_ll);
        mAnalysisLl = (LinearLayout) findViewById(R.id.baby_intelligent_dev_tab_analysis_ll);
        mChartLl = (LinearLayout) findViewById(R.id.baby_intelligent_dev_tab_chart_ll);
        mInstructionLl = (LinearLayout) findViewById(R.id.instructions_ll);
        mInCompletedFrame = (FrameLayout) findViewById(R.id.in_completed_frame);
        mGridView = (CustomGridView) findViewById(R.id.baby_intelligent_dev_category_grid_view);
        mAnalysisList = (LinearLayout) findViewById(R.id.baby_intelligent_dev_analysis_list);
        mTableHeader = (LinearLayout) findViewById(R.id.baby_intelligent_dev_table_header);
        mTable = (RecyclerView) findViewById(R.id.baby_intelligent_dev_table);

        // Parents get the pink drawables and other users get the blue ones.
        mPrevBtn.setBackgroundResource(mForParent ? R.drawable.btn_previous_baby_bg : R.drawable.btn_blue_previous_baby_bg);
        mNextBtn.setBackgroundResource(mForParent ? R.drawable.btn_next_baby_bg : R.drawable.btn_blue_next_baby_bg);
        findViewById(R.id.border_bg).setBackgroundResource(mForParent ? R.drawable.baby_pink_round_border : R.drawable.baby_blue_round_border);
        findViewById(R.id.baby_intelligent_dev_assessment_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
        findViewById(R.id.baby_intelligent_dev_analysis_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);
        findViewById(R.id.baby_intelligent_dev_chart_rb).setBackgroundResource(mForParent ? R.drawable.baby_dev_pink_tab : R.drawable.baby_dev_blue_tab);

        // The superclass initView runs after the header stub has been inflated and the views in
        // this layout have been found.
        super.initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_baby_btn:
                // In each mode only that mode's index moves, and it stops at 0. initData then
                // reloads the screen for the new position.
                if (!mRecordMode && mCurIndex > 0) {
                    mCurIndex--;
                } else if (mRecordMode && mRecordIndex > 0) {
                    mRecordIndex--;
                }
                initData(mRecordMode);
                break;
            case R.id.header_right_btn:
                // Opens the records screen for the student currently shown.
                if (mForParent) {
                    Intent i = new Intent(this, BabyIntelligentDevRecordActivity.class);
                    i.putExtra("EXTRA_NAME_BABY_STUDENT", mBabyStudent);
                    startActivity(i);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.sure_to_submit_baby_intelligent_dev_quiz)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BodyParam.BabyIntelligentDevelop param = new BodyParam.BabyIntelligentDevelop();
                                    param.schoolId = mSchoolId;
                                    param.studentId = mBabyStudent.studentId;
                                    param.userId = mUserId;
                                    // The answers sent are the merged categories held by the grid
                                    // adapter, which searchLocalBabyIntelligent fills.
                                    param.answerList = mBabyIntelligentDevCategoryAdapter.getData();
                                    param.apiToken = mApiToken;

                                    showProgressDialog(R.string.loading);
                                    ApiHelper.getApiService().postBabyIntelligentDevelop(param)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                                @Override
                                                public void onCompleted() {
                                                    super.onCompleted();
                                                    // Giving this student a positive isAnswerFinish
                                                    // marks the quiz as finished, so the initData call
                                                    // that follows hides submit and switches to the
                                                    // analysis tab. onCompleted is not called when the
                                                    // request errors.
                                                    mBabyStudentList.get(mCurIndex).isAnswerFinish = 129;
                                                    initData(mRecordMode);
                                                }

                                                @Override
                                                public void onNext(RequestResult<String> result) {
                                                    if (result == null) {
                                                        return;
                                                    }
                                                    Tool.toastMsg(getApplicationContext(), R.string.save);
                                                    // After a successful submit the locally saved
                                                    // answers for this student are removed, so a later
                                                    // quiz starts from the server list again.
                                                    ZyoSharePrefence.clearLocalBabyIntelligentByStudentId(getApplicationContext(), mUserId, mBabyStudent.studentId);
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            case R.id.next_baby_btn:
                // The index stops at the last item; for example, with three records, index 2 stays
                // at 2. The screen still reloads.
                if (!mRecordMode && mCurIndex < mBabyStudentList.size() - 1) {
                    mCurIndex++;
                } else if (mRecordMode && mRecordIndex < mRecordList.size() - 1) {
                    mRecordIndex++;
                }
                initData(mRecordMode);
                break;
        }
    }
}
