/*
 * Lets a teacher enter and submit one class's exam scores across several subjects. The class is
 * picked in a sliding side menu hosted by PickMsgTargetListFragment. The class's subjects, each
 * with its per-student score list, are then loaded from the API into a subject grid. Picking a
 * subject rebuilds one editable row per student, and each edit to a score or to the total runs
 * refreshData, which writes percentages, count and average back into the selected ExamSubject.
 * postExamScore checks the whole subject list and sends it, either as a draft that keeps the
 * returned id or as a final submit that closes the screen. Views must be bound by initView before
 * onNewIntent wires listeners and fills the form.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.ExamSubjectListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamComment;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScore;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.MultiSubjectScore;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddMultiExamScoreActivity extends BaseActivity implements View.OnClickListener,
    SlidingActivityBase, PickMsgTargetListFragment.Callback,
    BaseFragment.OnFragmentInteractionListener {

    /**
     * Intent extra holding a Serializable ExamScore. When present, onNewIntent fills the form from
     * it and loads its saved subject scores; when absent, the form starts blank with examScoreId
     * 0.
     */
    public static final String EXTRA_NAME_EXAM_SCORE = "EXTRA_NAME_EXAM_SCORE";
    private MsgTarget mMsgTarget;
    private LinearLayout mPickDateLl;
    private TextView mExamDateTv;
    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private LinearLayout mShowAvgCb;
    private ImageView mShowAvgIv;
    private LinearLayout mShowPrCb;
    private ImageView mShowPrIv;
    private LinearLayout mShowPercentageCb;
    private ImageView mShowPercentageIv;
    private LinearLayout mPickClassLl;
    private EditText mTotalScoreEt;
    private TextView mPercentageTv;
    private TextView mCountTv;
    private LinearLayout mList;
    private EditText mClassCommentEt;
    private Button mSaveBtn;
    private EditText mExamNameEt;
    private Calendar mCalendar;
    /**
     * Used both for the date label and for param.examDate, so what the user sees is exactly the
     * string that is posted.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Formats percentages and averages with at most two decimals, e.g. 66.6667 becomes "66.67" and
     * 85.0 becomes "85".
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");
    /**
     * Formats a stored score for its edit box with at most one decimal, e.g. 85.0 shows as "85"
     * and 72.5 as "72.5".
     */
    private DecimalFormat df = new DecimalFormat("0.#");
    private PickMsgTargetListFragment mMsgTargetList;
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private TextView mClassNameTv;
    private List<ExamComment> mCommentList;
    /**
     * Record id sent with every post: 0 for a new exam, the ExamScore's id when editing, or
     * result.newId after a draft save, so a later post refers to the same record. Being static, it
     * is shared by every instance of this activity.
     */
    private static int examScoreId;
    /**
     * These three flags mirror the checkbox images, are flipped in onClick or loaded from the
     * ExamScore, and are posted as showAverage, showPr and showPercentage.
     */
    private boolean mShowAvg;
    private boolean mShowPr;
    private boolean mShowPercentage;
    /**
     * Replaced by each getExamSubjectList response. Its ExamSubject objects are changed in place
     * by refreshData and the row listeners, and the same list is posted as param.subjectList.
     */
    private List<ExamSubject> mSubjectList;
    private CustomGridView mSubjectGridView;
    private ExamScore mExamScore;
    private ExamSubjectListAdapter mExamSubjectListAdapter;
    private LinearLayout mExamDetailView;
    private TextView mAvgScoreTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is created and given onCreate before setContentView, because the overridden
        // setContentView calls mHelper.registerAboveContentView and would otherwise hit a null
        // helper.
        super.onCreate(savedInstanceState);

        // custom sliding menu
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_multi_exam_score);

        setBehindContentView(R.layout.sliding_main_menu);
        // On first creation the target-list fragment is added. After recreation the fragment
        // manager restores it, so it is looked up by container id instead of being added a second
        // time.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMsgTargetList = PickMsgTargetListFragment.newInstance(true);
            // A static call on the fragment class, made before the fragment is committed.
            PickMsgTargetListFragment.setEnableSelAllClass(false);
            t.replace(R.id.main_menu_content, mMsgTargetList);
            t.commit();
        } else {
            mMsgTargetList = (PickMsgTargetListFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.main_menu_content);
        }

        // 客制化滑動選單設定
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setMode(1);
        mSlidingMenu.setTouchModeAbove(2);

        initView();
        setHeaderTitle(getString(R.string.title_activity_add_multi_exam_score));
        setHeaderRightBtnOnClickListener(this);
        // The user id, school id and token are read here, before getExamCommentList and
        // onNewIntent, because both pass them to API calls.
        mUserId = getUser_2().userId;
        mSchoolId = getUser_2().schoolId;
        mApiToken = getUser_2().apiToken.token;
        getExamCommentList();
        // Routes the launching intent through the same setup used for later intents. It relies on
        // initView having bound every view it touches.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mExamNameEt = (EditText) findViewById(R.id.exam_name_et);
        mPickDateLl = (LinearLayout) findViewById(R.id.pick_date_ll);
        mExamDateTv = (TextView) findViewById(R.id.exam_date_tv);
        mShowAvgCb = (LinearLayout) findViewById(R.id.show_class_average_cb);
        mShowAvgIv = (ImageView) findViewById(R.id.show_class_average_iv);
        mShowPrCb = (LinearLayout) findViewById(R.id.show_pr_value_cb);
        mShowPrIv = (ImageView) findViewById(R.id.show_pr_value_iv);
        mShowPercentageCb = (LinearLayout) findViewById(R.id.show_percentage_cb);
        mShowPercentageIv = (ImageView) findViewById(R.id.show_percentage_iv);
        mPickClassLl = (LinearLayout) findViewById(R.id.pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.add_exam_score_class_name_tv);
        mClassCommentEt = (EditText) findViewById(R.id.add_exam_class_comment_et);
        mExamDetailView = (LinearLayout) findViewById(R.id.exam_score_detail_view);
        mSubjectGridView = (CustomGridView) findViewById(R.id.exam_subject_list);
        mTotalScoreEt = (EditText) findViewById(R.id.total_score_et);
        mPercentageTv = (TextView) findViewById(R.id.average_percentage_tv);
        mCountTv = (TextView) findViewById(R.id.total_count_tv);
        mAvgScoreTv = (TextView) findViewById(R.id.average_score_tv);
        mList = (LinearLayout) findViewById(R.id.add_exam_score_list);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Per-intent state is rebuilt: the exam being edited, a fresh calendar, an empty target,
        // and empty comment and subject lists.
        mExamScore = (ExamScore) intent.getSerializableExtra(EXTRA_NAME_EXAM_SCORE);
        mCalendar = Calendar.getInstance();
        mMsgTarget = new MsgTarget();
        mCommentList = new ArrayList<ExamComment>();
        mSubjectList = new ArrayList<ExamSubject>();
        mPickDateLl.setOnClickListener(this);
        mPickClassLl.setOnClickListener(this);
        mShowAvgCb.setOnClickListener(this);
        mShowPrCb.setOnClickListener(this);
        mShowPercentageCb.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        // Any edit to the total score recomputes the selected subject's figures through
        // refreshData.
        mTotalScoreEt.addTextChangedListener(scoreTextWatcher);

        mSubjectGridView.setNumColumns(5);
        mExamSubjectListAdapter = new ExamSubjectListAdapter(this);
        mSubjectGridView.setNumColumns(5);
        mSubjectGridView.setAdapter(mExamSubjectListAdapter);
        // A grid tap marks that subject as checked in the adapter and rebuilds the student rows
        // for it. refreshData later reads the selection back through getSelectedSubject.
        mSubjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tool.hideKeyboard(AddMultiExamScoreActivity.this);
                ExamSubject item = (ExamSubject) parent.getItemAtPosition(position);
                mExamSubjectListAdapter.setCheckedSubject(item.examSubjectId);
                mExamSubjectListAdapter.notifyDataSetChanged();
                refreshScoreList(item);
            }
        });

        if (mExamScore != null) {
            // The id is narrowed from long to int for the static examScoreId that later posts
            // send.
            examScoreId = (int) mExamScore.examScoreId;
            mMsgTarget.targetId = mExamScore.courseId;
            mMsgTarget.targetName = mExamScore.courseName;
            mExamNameEt.setText(mExamScore.examName);
            mCalendar.setTime(mExamScore.examDate);
            mExamDateTv.setText(mSdf.format(mCalendar.getTime()));
            mShowAvg = mExamScore.showAverage;
            mShowAvgIv.setImageResource(mExamScore.showAverage ? R.drawable.common_cb_c
                : R.drawable.common_cb_n);
            mShowPr = mExamScore.showPr;
            mShowPrIv.setImageResource(mExamScore.showPr ? R.drawable.common_cb_c
                : R.drawable.common_cb_n);
            mShowPercentage = mExamScore.showPercentage;
            mShowPercentageIv.setImageResource(mExamScore.showPercentage ? R.drawable.common_cb_c
                : R.drawable.common_cb_n);
            mClassNameTv.setText(mMsgTarget.targetName);
            mClassCommentEt.setText(mExamScore.generalComment);
            // Loads the course's subjects with this exam's id, so the returned score lists carry
            // the saved scores.
            getExamSubjectList();
        } else {
            // New exam: no record id yet, and the summary labels get blank or zero placeholders
            // until a subject is loaded.
            examScoreId = 0;
            mExamDateTv.setText(mSdf.format(mCalendar.getTime()));
            mPercentageTv.setText(getString(R.string.label_average_percentage_format, ""));
            mCountTv.setText(getString(R.string.label_number_of_people_format, "0"));
            mAvgScoreTv.setText(getString(R.string.label_average_score_format, ""));
        }
    }

    /**
     * Fetches the comment templates shown in every row's spinner. On a non-null list a sentinel
     * with examCommentId -1 and the default-option text is put at index 0. On null the list is
     * left as it was.
     */
    private void getExamCommentList() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getExamComment(mUserId, mSchoolId, mApiToken)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<List<ExamComment>>(getApplicationContext(), true) {
                @Override
                public void onNext(List<ExamComment> list) {
                    if (list == null) {
                        return;
                    }
                    mCommentList = list;
                    ExamComment defaultComment = new ExamComment();
                    defaultComment.examCommentId = -1;
                    defaultComment
                        .comment = AddMultiExamScoreActivity.this
                        .getString(R.string.comment_spinner_default_option);
                    mCommentList.add(0, defaultComment);
                }
            });
    }

    /**
     * Recomputes the selected subject's stats from the row views, found by position. Child 0 of a
     * row is a LinearLayout whose child 1 is the score box and child 3 the percentage label, and
     * child 1 of the row is the comment view. Changing list_item_add_multi_exam_score's structure
     * breaks these casts. Example with total 100 and rows "80", "90" and one holding only a
     * comment: two scores count, scoreSum is 170, percentage is 170*100/(100*2) = 85, and the
     * average is 85.
     */
    private void refreshData() {
        ExamSubject item = mExamSubjectListAdapter.getSelectedSubject();
        float score;
        float totalScore = 0;
        if (mTotalScoreEt.getText().length() > 0) {
            // A blank total leaves totalScore and the subject's subjectTotalScore at 0; every
            // percentage below then falls back to 0 or an empty label instead of dividing by zero.
            totalScore = Float
                .parseFloat(mTotalScoreEt.getText().toString());
        }
        // The total is stored on the subject, so postExamScore's check that counted subjects have
        // a positive total sees the current value.
        item.subjectTotalScore = totalScore;
        int percentageCount = 0;
        float scoreSum = 0;
        int count = mList.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup v = (ViewGroup) mList.getChildAt(i);
            EditText et = (EditText) ((LinearLayout) v.getChildAt(0)).getChildAt(1);
            // 成绩后面的占比
            TextView per = (TextView) ((LinearLayout) v.getChildAt(0)).getChildAt(3);
            // 评语
            TextView tv = (TextView) v.getChildAt(1);
            String s = et.getText().toString();
            String comment = tv.getText().toString();
            // A row with neither score nor comment is left out entirely: only its percentage label
            // is cleared, and its ExamScoreDetail keeps its old values.
            if (!TextUtils.isEmpty(s) || !TextUtils.isEmpty(comment)) {
                ExamScoreDetail obj = (ExamScoreDetail) et.getTag();
                try {
                    // An empty score in a comment-only row fails to parse and falls to -1, marking
                    // it as having no score.
                    score = Float.parseFloat(s);
                } catch (Exception e) {
                    e.printStackTrace();
                    score = -1;
                }
                // Any parsed value above -1 counts, including 0. Such a score adds to the people
                // count and to the sum used for the average.
                if (score > -1) {
                    per.setText(totalScore == 0 ? "" : mDf.format(100 * score / totalScore) + "%");
                    percentageCount++; // 计算平均分时不计空格数
                    scoreSum += score; // 成绩总和
                    obj.score = score; // 更新对象中的score
                    // With a blank or zero total the row's percentage is stored as 0 rather than
                    // dividing by zero.
                    obj.percentage = totalScore > 0 ? (100 * score / totalScore) : 0d;
                } else {
                    per.setText("");
                    obj.score = -1;
                    obj.percentage = 0;
                }
                // Every row that has a score or a comment carries the subject total, even when its
                // own score is -1.
                obj.subjectTotalScore = totalScore;
            } else {
                per.setText("");
            }
        }
        // 平均值是考试总成绩平均值，即(当前考试的总得分) / (考试总分 * 参加考试人数)
        item.percentage = percentageCount == 0 || totalScore == 0 ? 0f
            : scoreSum * 100 / (totalScore * percentageCount);
        // The count is the number of rows with a parsed score, not the number of students.
        // postExamScore adds these counts across subjects.
        item.count = percentageCount;
        // 班级平均分
        item.averageScore = percentageCount == 0 ? 0 : scoreSum / percentageCount;
        // The percentage label always gets a "%" suffix here, even when the value is 0.
        mPercentageTv
            .setText(
                getString(R.string.label_average_percentage_format, mDf.format(item.percentage)) +
                    "%");
        mCountTv.setText(getString(R.string.label_number_of_people_format,
            String.valueOf(item.count)));
        mAvgScoreTv.setText(getString(R.string.label_average_score_format,
            mDf.format(item.averageScore)));
    }

    /**
     * Listens to the total-score box only; the per-row score boxes get their own watchers in
     * refreshScoreList.
     */
    private TextWatcher scoreTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshData();
        }
    };

    /**
     * Checkbox rows flip their flag and swap the image. The header button posts with status 1 and
     * the save button with status 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.show_class_average_cb:
            mShowAvg = !mShowAvg;
            if (mShowAvg) {
                mShowAvgIv.setImageResource(R.drawable.common_cb_c);
            } else {
                mShowAvgIv.setImageResource(R.drawable.common_cb_n);
            }
            break;
        case R.id.show_pr_value_cb:
            mShowPr = !mShowPr;
            if (mShowPr) {
                mShowPrIv.setImageResource(R.drawable.common_cb_c);
            } else {
                mShowPrIv.setImageResource(R.drawable.common_cb_n);
            }
            break;
        case R.id.show_percentage_cb:
            mShowPercentage = !mShowPercentage;
            if (mShowPercentage) {
                mShowPercentageIv.setImageResource(R.drawable.common_cb_c);
            } else {
                mShowPercentageIv.setImageResource(R.drawable.common_cb_n);
            }
            break;
        case R.id.pick_date_ll:
            // The picker opens on mCalendar's current day. Only year, month and day are set back,
            // so the time fields of the calendar stay as they were.
            new DatePickerDialog(AddMultiExamScoreActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    mExamDateTv.setText(mSdf.format(mCalendar.getTime()));
                }
            }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH)).show();
            break;
        case R.id.pick_class_ll:
            showMenu();
            break;
        case R.id.header_right_btn:
            // Status 1: on success the server message is shown and the activity finishes.
            postExamScore(1);
            break;
        case R.id.save_btn:
            // Status 0: on success the activity stays open and keeps the returned id for later
            // posts.
            postExamScore(0);
            break;
        default:
            break;
        }
    }

    /**
     * Validates before asking for confirmation: a non-empty exam name, a target, a positive total
     * for every subject that has counted scores, and at least one score in all. For example,
     * subject A with count 3 and total 100 plus subject B with count 0 and total 0 passes. If B
     * had count 2 and total 0, it would be rejected. The request is built only when the user
     * confirms.
     */
    private void postExamScore(final int status) {
        final String examName = mExamNameEt.getText().toString();
        if (TextUtils.isEmpty(examName)) {
            Tool.toastMsg(this, R.string.input_exam_name_activity_add_exam_score);
            return;
        }
        if (mMsgTarget == null) {
            Tool.toastMsg(this, R.string.no_class_selected_activity_add_exam_score);
            return;
        }

        int count = 0;
        // Counts of subjects other than the selected one come from the server data or from earlier
        // edits, because refreshData only updates the selected subject.
        for (ExamSubject subject : mSubjectList) {
            count += subject.count;
            if (subject.count > 0 && subject.subjectTotalScore <= 0) {
                Tool.toastMsg(this, R.string.please_input_exam_total_score);
                return;
            }
        }

        if (count <= 0) {
            Tool.toastMsg(this, R.string.please_input_exam_score);
            return;
        }

        showCommonAlertDialog(0, R.string.sure_to_submit_exam_score, R.string.cancel, null,
            R.string.confirm,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is assembled at confirm time, so it reflects any edits made
                    // while the dialog was open.
                    BodyParam.LeaderExamDetail param = new BodyParam.LeaderExamDetail();
                    param.userId = mUserId;
                    param.schoolId = mSchoolId;
                    param.examScoreId = examScoreId;
                    param.name = examName;
                    param.courseId = mMsgTarget.targetId;
                    param.examDate = mSdf.format(mCalendar.getTime());
                    param.subjectList = mSubjectList;
                    param.showAverage = mShowAvg;
                    param.showPr = mShowPr;
                    param.showPercentage = mShowPercentage;
                    param.generalComment = mClassCommentEt.getText().toString();
                    param.status = status;
                    param.apiToken = mApiToken;
                    ApiHelper.getApiService().postExamScore(param)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            new BaseSubscriber<RequestResult<String>>(getApplicationContext(),
                                true) {
                                @Override
                                public void onNext(RequestResult<String> result) {
                                    // A negative code is treated as failure and the server's
                                    // message is shown. Any other code is success.
                                    if (result.code < 0) {
                                        Tool.toastMsg(AddMultiExamScoreActivity.this,
                                            result.message);
                                    } else {
                                        if (status == 1) {
                                            Tool.toastMsg(AddMultiExamScoreActivity.this,
                                                result.message);
                                            finish();
                                        } else {
                                            Tool.toastMsg(AddMultiExamScoreActivity.this,
                                                R.string.save);
                                            // Keeping the new id makes a following save or submit
                                            // use this record.
                                            examScoreId = (int) result.newId;
                                        }
                                    }
                                }
                            });
                }
            });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Lifecycle calls are forwarded to the helper, as SlidingActivityBase delegation needs.
        mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The activity's own content is searched first. The helper is asked only when that finds
        // nothing.
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // Every content overload ends in the three-argument form, which also registers the view
        // with the helper. Inflating with a null parent means the layout's root params are
        // replaced by the MATCH_PARENT params below.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        // Behind-content overloads likewise end in the three-argument form, which hands the view
        // only to the helper and not to the activity's window.
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        // This and the following menu methods delegate directly to the helper, which owns the
        // SlidingMenu.
        return mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    public void showContent() {
        mHelper.showContent();
    }

    @Override
    public void showMenu() {
        // The current class id is passed as the pre-selection before the menu opens, so the list
        // shows the class already chosen.
        ArrayList<Long> selected = new ArrayList<Long>();
        if (mMsgTarget != null) {
            selected.add(mMsgTarget.targetId);
        }
        mMsgTargetList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_MULTI_EXAM_SCORE, selected);
        mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If the helper reports the key as handled, its result is returned and the default
        // handling is skipped.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) {
            return b;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        // The header menu button toggles the side menu open or closed.
        mHelper.toggle();
    }

    /**
     * Closes the menu and takes the first selected target. An empty or null selection keeps the
     * previous target, and that target's subjects are still reloaded.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> selectedTargetList) {
        mHelper.showContent();
        if (selectedTargetList != null && selectedTargetList.size() > 0) {
            mMsgTarget = selectedTargetList.get(0);
        }
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
            getExamSubjectList();
        }
    }

    @Override
    public void onCancel() {
        // Cancelling only closes the menu; the chosen class stays as it was.
        mHelper.showContent();
    }

    /**
     * Requests the target's subjects with the edited exam's id, or 0 for a new exam. Both
     * scheduler calls are subscribeOn, so onNext is not moved to the main thread, and the view
     * work is therefore posted with runOnUiThread.
     */
    private void getExamSubjectList() {
        ApiHelper.getApiService()
            .getExamSubjectList(mUserId, mSchoolId, (int) mMsgTarget.targetId,
                mExamScore == null ? 0 : (int) mExamScore.examScoreId, 1, mApiToken)
            .subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new BaseSubscriber<MultiSubjectScore>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onNext(MultiSubjectScore detail) {
                        if (detail == null)
                            return;
                        // The whole subject list is replaced, dropping any unsent edits made to
                        // the previous list.
                        mSubjectList = detail.examSubjectList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With subjects present, the submit button and detail area appear
                                // and the first subject is checked. With none, both are hidden,
                                // the form is reset and a toast is shown.
                                if (mSubjectList != null && mSubjectList.size() > 0) {
                                    mHeaderRightBtn.setVisibility(View.VISIBLE);
                                    mExamDetailView.setVisibility(View.VISIBLE);
                                    mExamSubjectListAdapter.setCheckedSubject(mSubjectList
                                        .get(0).examSubjectId);
                                } else {
                                    mHeaderRightBtn.setVisibility(View.INVISIBLE);
                                    mExamDetailView.setVisibility(View.GONE);
                                    init();
                                    Tool.toastMsg(AddMultiExamScoreActivity.this,
                                        R.string.no_class_subject_list);
                                }
                                // setData runs in both cases. With an empty list the adapter has
                                // no selection, so refreshScoreList gets null and only clears the
                                // rows.
                                mExamSubjectListAdapter.setData(mSubjectList);
                                ExamSubject item = mExamSubjectListAdapter.getSelectedSubject();
                                refreshScoreList(item);
                            }
                        });
                    }
                });
    }

    /**
     * Resets the form fields and display flags. It leaves mMsgTarget, examScoreId, the total box
     * and the summary labels unchanged.
     */
    private void init() {
        mExamNameEt.getText().clear();
        mCalendar = Calendar.getInstance();
        mExamDateTv.setText(mSdf.format(mCalendar.getTime()));
        mShowPr = false;
        mShowPrIv.setImageResource(R.drawable.common_cb_n);
        mShowAvg = false;
        mShowAvgIv.setImageResource(R.drawable.common_cb_n);
        mShowPercentage = false;
        mShowPercentageIv.setImageResource(R.drawable.common_cb_n);
        mClassCommentEt.getText().clear();
    }

    private void refreshScoreList(final ExamSubject item) {
        // Old rows are removed first, so switching subjects never stacks rows. On a null subject
        // or empty score list the method returns here, leaving the total box and labels as they
        // were.
        mList.removeAllViews();
        if (item == null)
            return;
        final List<ExamScoreDetail> list = item.scoreList;
        if (list == null || list.size() == 0)
            return;
        if (list.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (final ExamScoreDetail detail : list) {
                View v = layoutInflater
                    .inflate(R.layout.list_item_add_multi_exam_score, mList, false);
                TextView nameTv = (TextView) v.findViewById(R.id.add_exam_score_student_name_tv);
                final EditText scoreEt = (EditText) v.findViewById(R.id.add_exam_score_et);
                final TextView percentageTv = (TextView) v
                    .findViewById(R.id.add_exam_score_percentage_tv);
                final Spinner spinner = (Spinner) v.findViewById(R.id.add_exam_score_comment_sp);
                final EditText commentEt = (EditText) v.findViewById(R.id.add_exam_comment_et);

                // 为每项列表添加自定义对象
                v.setTag(detail);
                // refreshData reads this tag to find which ExamScoreDetail a score box belongs to.
                scoreEt.setTag(detail);
                nameTv.setText(detail.nickname);
                commentEt.setText(detail.comment);
                // A score of -1 means no score, so the row shows blank boxes instead of "-1".
                if (detail.score == -1) {
                    scoreEt.setText("");
                    percentageTv.setText("");
                } else {
                    // The text is set before the watcher is added, so filling a row does not
                    // trigger refreshData.
                    scoreEt.setText(df.format(detail.score));
                    percentageTv.setText(TextUtils.concat(mDf.format(detail.percentage), "%"));
                }
                // Each edit writes the parsed score into this row's detail, with -1 for empty
                // input, and then recomputes the subject stats.
                scoreEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String numberStr = s.toString();
                        if (TextUtils.isEmpty(numberStr)) {
                            detail.score = -1;
                        } else {
                            // Float.valueOf throws on input such as a lone "." or "-"; such
                            // input falls back to -1, as in refreshData's own parse.
                            try {
                                detail.score = Float.valueOf(numberStr);
                            } catch (NumberFormatException e) {
                                detail.score = -1;
                            }
                        }
                        refreshData();
                    }
                });
                // Typed comments, as well as text set by the spinner, are copied into the row's
                // detail.
                commentEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        detail.comment = s.toString();
                    }
                });
                // All rows share mCommentList. ArrayAdapter labels each entry with its toString.
                ArrayAdapter<ExamComment> adapter = new ArrayAdapter<ExamComment>(
                    AddMultiExamScoreActivity.this,
                    android.R.layout.simple_spinner_item,
                    mCommentList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Looks for the template matching the detail's stored examCommentId. If none
                // matches, index 0 is used, which is the -1 default entry once the comment list
                // has loaded.
                int index = 0;
                for (int i = 0; i < mCommentList.size(); i++) {
                    ExamComment c = mCommentList.get(i);
                    if (c.examCommentId == detail.examCommentId) {
                        index = i;
                        break;
                    }
                }
                // The selection is set before the listener is attached.
                spinner.setSelection(index, false);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        // Choosing the default entry clears the comment text, and the comment
                        // watcher then empties detail.comment, while detail.examCommentId keeps
                        // its old value. Choosing a template copies both its text and its id.
                        ExamComment comment = (ExamComment) parent.getItemAtPosition(position);
                        if (comment.examCommentId == -1) {  // 选择默认的空评语
                            commentEt.setText("");
                        } else {
                            commentEt.setText(comment.comment);
                            detail.examCommentId = comment.examCommentId;
                            detail.comment = comment.comment;
                        }
                        // A comment-only row, with no score, takes the subject's current total so
                        // the posted detail carries it.
                        if (detail.score == -1 && !TextUtils
                            .isEmpty(commentEt.getText().toString())) {
                            detail.subjectTotalScore = item.subjectTotalScore;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Rows are added in score-list order; refreshData reads them back by child index
                // in that same order.
                mList.addView(v);
            }
        }

        // A total of 0 shows as blank. Whole totals show without decimals; a fractional total
        // like 62.5 displays in full.
        if (item.subjectTotalScore == 0)
            mTotalScoreEt.setText("");
        else if (item.subjectTotalScore == (int) item.subjectTotalScore)
            mTotalScoreEt.setText(String.valueOf((int) item.subjectTotalScore));
        else
            mTotalScoreEt.setText(String.valueOf(item.subjectTotalScore));
        // Setting the total box above fires scoreTextWatcher, so refreshData has already
        // recomputed the new subject's percentage, count and average from these rows. These lines
        // then rewrite the labels, showing a blank instead of 0 for the percentage and the
        // average.
        mPercentageTv.setText(getString(R.string.label_average_percentage_format,
            item.percentage == 0 ? "" : mDf.format(item.percentage) + "%"));
        mCountTv.setText(getString(R.string.label_number_of_people_format,
            item.count == 0 ? "0" : item.count));
        mAvgScoreTv.setText(getString(R.string.label_average_score_format,
            item.averageScore == 0 ? "" : mDf.format(item.averageScore)));
    }
}
