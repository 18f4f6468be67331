/*
 * Lets a teacher record one exam for a class: pick a class and, when the user has score levels
 * enabled, an exam type, then enter a score or level and a comment for each student, and submit. A
 * single right-side sliding menu fragment serves both pickers. The `slidingMenuMode` field, set in
 * `onClick` before the menu opens, tells `onDone` which choice came back. Choosing a class loads
 * one row view per student into `mList`, each tagged with its `ExamScoreDetail`. Edits recompute
 * row percentages and class averages. Submitting collects the filled rows, asks for confirmation
 * and posts them to one of two endpoints, chosen by exam type.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.ExamScoreDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 新增考試成績
 */
public class AddExamScoreActivity extends BaseActivity implements SlidingActivityBase,
        BaseFragment.OnFragmentInteractionListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, PickMsgTargetListFragment.Callback {

    /**
     * Formats the exam date both for the on-screen label and for the `examDate` sent with the
     * submission, so the two always match in the `yyyy/MM/dd` pattern.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Prefills loaded scores with at most one fractional digit, so 87.0 shows as "87" and 90.5 as
     * "90.5".
     */
    private final DecimalFormat df = new DecimalFormat("0.#");
    /**
     * The two exam type ids also serve as `targetId` of the options offered in the type picker.
     * They decide which row fields are visible and which endpoint a submission goes to.
     */
    private final static int EXAM_TYPE_SCORE = 1;
    private final static int EXAM_TYPE_SCORE_LEVEL = 4;


    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;
    private SlidingActivityHelper mHelper;
    private TextView mClassNameTv;
    private TextView mProgramNameTv;
    private Button mHeaderRightBtn;
    private TextView mExamDateTv;
    private LinearLayout mList;
    /**
     * Selected class; null until the user picks one, and both loading rows and submitting need it.
     */
    private MsgTarget mMsgTarget;
    /**
     * Exam date; set to the current time in `onCreate` and changed only through `onDateSet`.
     */
    private Calendar mSpecDate;
    private EditText mExamNameEt;
    /**
     * Chosen program id; 0 means none, and it is only sent with the submission when greater than
     * 0.
     */
    private long mProgramId;
    private View mPickProgramView;
    private View mPickClassView;
    private TextView mClassAverageScoreTv;
    private TextView mClassAveragePercentTv;
    /**
     * Formats the class average score and percent with up to two decimals.
     */
    public DecimalFormat mDf = new DecimalFormat("##.##");
    private User mUser;
    private View mPickExamTypeView;
    /**
     * 0 while the sliding menu is picking a class, 1 while it is picking an exam type; `onDone`
     * branches on it.
     */
    private int slidingMenuMode;
    private TextView mExamTypeNameTv;
    /**
     * Current exam type; `onCreate` defaults it to `EXAM_TYPE_SCORE`, and `onDone` replaces it
     * only with a non-empty selection.
     */
    private MsgTarget mExamTypeMsgTarget;
    private EditText mTotalScoreEt;

    /**
     * One shared watcher instance, attached to the total-score field and to every row's score
     * field, so any edit to either recomputes all percentages and averages.
     */
    private TextWatcher scoreTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            refreshScorePercentage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper must exist and run its `onCreate` before `setContentView`, because the
        // overridden `setContentView` registers the view with it.
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exam_score);
        setBehindContentView(R.layout.sliding_main_menu);
        // On a fresh start the picker fragment is added here. After recreation the fragment
        // manager has already restored it, so it is looked up instead of being added a second
        // time.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.main_menu_content);
        }
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // The menu sits on the right, and touch opening is turned off, so it opens only from code
        // in `showMenu` or the exam-type click.
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        initView();

        setHeaderTitle(getString(R.string.title_activity_add_exam_score));

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);

        mPickClassView.setOnClickListener(this);

        mSpecDate = Calendar.getInstance();
        // The date dialog reports through a static listener, so this activity registers itself
        // before any dialog can be shown.
        DatePickerFragment.callback = this;
        mExamDateTv.setText(getString(R.string.label_score_activity_add_exam_date) + sdf.format(mSpecDate.getTime()));

        // Id 1 matches `EXAM_TYPE_SCORE` and is marked selected, so the scored layout is the
        // default even when the type picker stays hidden.
        mExamTypeMsgTarget = new MsgTarget(1, "課堂成績", true);

        mUser = getUser_2();
        // The type picker is made visible and clickable only for users with `enableExamScoreLevel`
        // equal to 1. For others the exam type stays at the default.
        if (mUser != null && mUser.enableExamScoreLevel == 1) { // 啟用成績等級時才顯示考試類型切換
            mPickExamTypeView.setVisibility(View.VISIBLE);
            mPickExamTypeView.setOnClickListener(this);
            mExamTypeNameTv.setText(mExamTypeMsgTarget.targetName);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        mExamNameEt = (EditText) findViewById(R.id.add_exam_score_exam_name_tv);

        mPickExamTypeView = findViewById(R.id.add_exam_score_pick_exam_type_ll);
        mExamTypeNameTv = (TextView) findViewById(R.id.add_exam_score_exam_type_name_tv);

        mPickClassView = findViewById(R.id.add_exam_score_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.add_exam_score_class_name_tv);
        mExamDateTv = (TextView) findViewById(R.id.add_exam_score_class_date_tv);
        // Tapping the date text opens the date dialog through `onClick`.
        mExamDateTv.setOnClickListener(this);
        mList = (LinearLayout) findViewById(R.id.add_exam_score_list);

        mProgramNameTv = (TextView) findViewById(R.id.add_exam_score_program_name_tv);
        mPickProgramView = findViewById(R.id.add_exam_score_pick_program_ll);
        mPickProgramView.setOnClickListener(this);
        // The program picker starts hidden; its click handling in `onClick` remains wired.
        mPickProgramView.setVisibility(View.GONE);


        mTotalScoreEt = (EditText) findViewById(R.id.add_exam_score_total_et);
        mClassAverageScoreTv = (TextView) findViewById(R.id.add_exam_score_average_score_tv);
        mClassAveragePercentTv = (TextView) findViewById(R.id.add_exam_score_average_percent_tv);


        // Changing the total score changes every row percentage and the average percent, so it
        // shares the row watcher.
        mTotalScoreEt.addTextChangedListener(scoreTextWatcher);

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Falls back to the sliding helper, so views that live in the menu layout rather than the main
     * content can also be found by id.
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
     * All three `setContentView` overloads funnel into the last one. A layout id is inflated,
     * given match-parent params, and then registered with the helper as the content above the
     * menu.
     */
    @Override
    public void setContentView(int id) {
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

    /**
     * Like `setContentView`, these overloads inflate, apply match-parent params and hand the view
     * to the helper as the menu content.
     */
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
     * Switches the fragment to class targets and preselects the current class. The list stays
     * empty when no class has been chosen yet.
     */
    public void showMenu() {
        ArrayList<Long> list = new ArrayList<>();
        if (mMsgTarget != null)
            list.add(mMsgTarget.targetId);
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, list);
        mHelper.showMenu();
    }

    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();

    }

    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    /**
     * Lets the sliding helper consume the key first; only keys it does not handle reach the
     * activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;
        return super.onKeyUp(keyCode, event);
    }

    public void onHeaderMenuClick() {
        mHelper.toggle();
    }

    /**
     * Called by the picker fragment when the user backs out; only the menu closes, and no choice
     * changes.
     */
    public void onCancel() {
        mHelper.showContent();
    }

    /**
     * Called by the picker fragment with the user's selection. Only the first selected item is
     * used; a null or empty selection keeps the previous choice.
     */
    public void onDone(ArrayList<MsgTarget> selectList) {
        mHelper.showContent();

        if (slidingMenuMode == 0) { //課程

            if (selectList != null && selectList.size() > 0) {
                mMsgTarget = selectList.get(0);
            }

            // Reloads the rows whenever a class is set, even if the same class was chosen again.
            if (mMsgTarget != null) {
                mClassNameTv.setText(mMsgTarget.targetName);
                refreshList();
            }
        } else { //考試類型
            if (selectList != null && selectList.size() > 0) {
                mExamTypeMsgTarget = selectList.get(0);
            }

            if (mExamTypeMsgTarget != null) {
                mExamTypeNameTv.setText(mExamTypeMsgTarget.targetName);

                // Score mode shows the class average area and the score and percentage headers.
                // Level mode hides them and shows the level header instead.
                if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE) {
                    findViewById(R.id.add_exam_score_class_score_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.label_score_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.label_percentage_tv).setVisibility(View.VISIBLE);
                    findViewById(R.id.label_score_level_tv).setVisibility(View.GONE);
                    changeListLayout();
                } else if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE_LEVEL) {
                    findViewById(R.id.add_exam_score_class_score_view).setVisibility(View.GONE);
                    findViewById(R.id.label_score_tv).setVisibility(View.GONE);
                    findViewById(R.id.label_percentage_tv).setVisibility(View.GONE);
                    findViewById(R.id.label_score_level_tv).setVisibility(View.VISIBLE);
                    changeListLayout();
                }
            }
        }
    }

    /**
     * Flips the score, percentage and level fields of the rows already loaded, without reloading.
     * Only visibility changes, so text typed into hidden fields is kept.
     */
    private void changeListLayout() {

        int count = mList.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            View v = mList.getChildAt(idx);
            ExamScoreDetail obj = (ExamScoreDetail) v.getTag();
            EditText scoreEt = (EditText) v.findViewById(R.id.add_exam_score_item_score_et);
            EditText scoreLevelEt = (EditText) v.findViewById(R.id.add_exam_score_item_score_level_et);
            TextView dpTv = (TextView) v.findViewById(R.id.add_exam_score_item_percentage_tv);

            if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE) {
                scoreEt.setVisibility(View.VISIBLE);
                dpTv.setVisibility(View.VISIBLE);
                scoreLevelEt.setVisibility(View.GONE);
            } else if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE_LEVEL) {
                scoreEt.setVisibility(View.GONE);
                dpTv.setVisibility(View.GONE);
                scoreLevelEt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only a picker tagged "datePicker", the tag `DatePickerFragment` copies from its fragment
     * tag, updates the exam date. The zero-based month goes straight into `Calendar.set`, which
     * expects it that way.
     */
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        String tag = (String) datePicker.getTag();
        if (tag == null) return;

        if ("datePicker".equals(tag)) {
            if (mSpecDate == null) {
                mSpecDate = Calendar.getInstance();
            }

            mSpecDate.set(year, month, day);
            mExamDateTv.setText(getString(R.string.label_score_activity_add_exam_date) + sdf.format(mSpecDate.getTime()));
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is hidden for every click, before any dialog or menu appears.
        Tool.hideKeyboard(this);
        switch (id) {
            case R.id.add_exam_score_class_date_tv: {
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getSupportFragmentManager(), "datePicker");
                break;
            }
            case R.id.add_exam_score_pick_class_ll: {
                // Mode 0 makes `onDone` treat the returned selection as a class.
                slidingMenuMode = 0;
                showMenu();
                break;
            }

            case R.id.add_exam_score_pick_exam_type_ll: {
                slidingMenuMode = 1;
                // Builds the two type options, marking whichever one is current as selected.
                List<MsgTarget> list = new ArrayList<MsgTarget>();
                list.add(new MsgTarget(EXAM_TYPE_SCORE, "課堂成績", mExamTypeMsgTarget != null && mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE));
                list.add(new MsgTarget(EXAM_TYPE_SCORE_LEVEL, "模擬考成績", mExamTypeMsgTarget != null && mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE_LEVEL));

                mMainmenuList.setOptions(list);
                // Calls the helper directly rather than `showMenu`, which would switch the
                // fragment back to class targets and overwrite these options.
                mHelper.showMenu();
                break;
            }
            case R.id.add_exam_score_pick_program_ll: {

                // A program can be picked only when the chosen class has sub-targets. Otherwise
                // the user gets a message and any earlier program choice is cleared.
                if (mMsgTarget == null ||
                        mMsgTarget.subTargets == null ||
                        mMsgTarget.subTargets.size() == 0) {
                    Tool.toastMsg(this, R.string.course_no_program);
                    mProgramId = 0;
                    mProgramNameTv.setText("");
                } else {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(R.string.label_choose_course_program)
                            .setAdapter(new ArrayAdapter<MsgTarget>(this, android.R.layout.select_dialog_item, mMsgTarget.subTargets)
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // `which` is the position in the same `subTargets`
                                            // list given to the adapter. Choosing a program stores
                                            // its id and reloads the rows.
                                            MsgTarget msgTarget = mMsgTarget.subTargets.get(which);
                                            mProgramId = msgTarget.targetId;
                                            mProgramNameTv.setText(msgTarget.targetName);
                                            refreshList();
                                        }
                                    });
                    showAlertDialog(dlg);
                }

                break;
            }
            // Submission checks run in order: exam name, then class, then at least one row with
            // input. Each failure shows a message and stops before any request.
            case R.id.header_right_btn: {

                if (mUser.enableExamScoreLevel == 1 && mExamTypeMsgTarget == null) { //有模組考選項
                    showToast(R.string.please_pick_exam_type);
                }

                // 檢查名稱
                String examName = mExamNameEt.getText().toString();
                mExamNameEt.requestFocus();
                if (TextUtils.isEmpty(examName)) {
                    Tool.toastMsg(this, R.string.input_exam_name_activity_add_exam_score);
                    mExamNameEt.requestFocus();
                    return;
                }

                if (mMsgTarget == null) {
                    Tool.toastMsg(this, R.string.no_class_selected_activity_add_exam_score);
                    return;
                }

                int childCount = mList.getChildCount();
                final List<ExamScoreDetail> list = new ArrayList<ExamScoreDetail>(childCount);
                for (int idx = 0; idx < childCount; idx++) {
                    View ll = mList.getChildAt(idx);
                    ExamScoreDetail obj = (ExamScoreDetail) ll.getTag();

                    EditText scoreTv = (EditText) ll.findViewById(R.id.add_exam_score_item_score_et);
                    EditText commentTv = (EditText) ll.findViewById(R.id.add_exam_score_item_comment_et);
                    EditText scoreLevelEt = (EditText) ll.findViewById(R.id.add_exam_score_item_score_level_et);
                    String score = scoreTv.getText().toString();
                    String comment = commentTv.getText().toString();
                    String scoreLevel = scoreLevelEt.getText().toString();

                    // Keeps a row when it has input for the current mode: a score or a comment for
                    // scores, a level or a comment for levels. For any other type id every row is
                    // kept.
                    if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE ? (!TextUtils.isEmpty(score) || !TextUtils.isEmpty(comment))
                            : (mExamTypeMsgTarget.targetId != EXAM_TYPE_SCORE_LEVEL || !TextUtils.isEmpty(scoreLevel) || !TextUtils.isEmpty(comment))) { //有成績或備註留言
                        float x;
                        try {
                            // An empty or unparseable score becomes -1. For example, "" or "abc"
                            // gives -1, while "72.5" gives 72.5.
                            x = Float.parseFloat(score);
                        } catch (Exception e) {
                            e.printStackTrace();
                            x = -1;
                        }
                        // The values are written back onto the tagged `ExamScoreDetail`, so the
                        // submitted list holds the same objects the rows were loaded from.
                        obj.score = x;
                        obj.comment = comment;
                        obj.scoreLevel = scoreLevel;
                        list.add(obj);
                    }
                }

                if (list.size() == 0) {
                    Tool.toastMsg(this, R.string.no_student_activity_add_exam_score);
                    return;
                }

                // The request is built only after the user confirms. Answering no just closes the
                // dialog.
                AlertDialog.Builder dlg = new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_submit_activity_add_exam_score))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BodyParam.ExamDetail obj = new BodyParam.ExamDetail();
                                obj.userId = getUser_2().userId;
                                obj.schoolId = getUser_2().schoolId;
                                obj.name = mExamNameEt.getText().toString();
                                obj.courseId = mMsgTarget.targetId;
                                try{
                                    // The total score is set only when the field is non-empty and
                                    // parses; otherwise the field keeps its default value.
                                    if (mTotalScoreEt.getText().length()>0){
                                        obj.totalScore = Float.parseFloat(mTotalScoreEt.getText().toString());
                                    }
                                }catch (Exception ex){}
                                // The program id is sent as a string, and only when one was
                                // chosen.
                                if (mProgramId > 0)
                                    obj.schoolProgram_id = String.valueOf(mProgramId);
                                obj.examScoreDetailList = list;
                                obj.apiToken = getUser_2().apiToken.token;
                                obj.examDate = sdf.format(mSpecDate.getTime());

                                Observable<RequestResult<String>> observable = null;
                                if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE) { //新增成績
                                    observable = ApiHelper.getApiService().postExamScoreDetail(obj);
                                } else if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE_LEVEL) {
                                    observable = ApiHelper.getApiService().postExamScoreLevel(obj);
                                }

                                // The request runs on an IO thread, and its results are delivered
                                // on the main thread, where views and toasts can be touched.
                                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                                AddExamScoreActivity.this.showHeaderRightBtn();
                                            }

                                            public void onNext(RequestResult<String> items) {
                                                // Every response shows the message mapped from its
                                                // code. Only a code above 0 counts as success: the
                                                // screen then returns `RESULT_OK` to its caller and
                                                // closes.
                                                int msgResId = ResultCodeTable.getMsgResId(items.code);
                                                Tool.toastMsg(AddExamScoreActivity.this, msgResId);
                                                if (items.code > 0) {
                                                    AddExamScoreActivity.this.showHeaderRightBtn();
                                                    AddExamScoreActivity.this.setResult(Activity.RESULT_OK);
                                                    AddExamScoreActivity.this.finish();
                                                }
                                            }
                                        });
                                // While the request runs, the submit button is hidden and a
                                // progress dialog shows. `onCompleted` brings the button back.
                                hiddenHeaderRightBtn();
                                showProgressDialog(R.string.processing);
                            }
                        }).setNegativeButton(R.string.no, null);
                showAlertDialog(dlg);
                break;
            }
        }
    }

    /**
     * Requests the selected class's score rows with the signed-in user's id, school id and token,
     * plus the fixed arguments 0 and 1. Any reply replaces all existing rows.
     */
    private void refreshList() {
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
        }
        if (mMsgTarget == null) { // 尚未選擇班級
            Tool.toastMsg(this, R.string.no_class_selected_activity_class_roll_call_log);
        } else { //有選擇班級後才載入該班成績
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().
                    getExamScoreDetail(getUser_2().userId, getUser_2().schoolId, 0, 1, mMsgTarget.targetId, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<ExamScoreDetail>>(getApplicationContext(), true) {
                        @Override
                        public void onNext(List<ExamScoreDetail> items) {
                            // Rows are cleared before the empty check, so a class with no data
                            // leaves an empty list rather than the previous class's rows.
                            mList.removeAllViews();
                            if (items.size() == 0) {
                                Tool.toastMsg(AddExamScoreActivity.this, R.string.no_score_detail_activity_exam_score_detail);
                            } else {
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (ExamScoreDetail obj : items) {
                                    View v = inflater.inflate(R.layout.list_item_add_exam_score_detail, mList, false);
                                    TextView nickNameTv = (TextView) v.findViewById(R.id.add_exam_score_item_name_tv);
                                    EditText scoreTv = (EditText) v.findViewById(R.id.add_exam_score_item_score_et);
                                    TextView dpTv = (TextView) v.findViewById(R.id.add_exam_score_item_percentage_tv);
                                    EditText commentTv = (EditText) v.findViewById(R.id.add_exam_score_item_comment_et);
                                    EditText scoreLevelEt = (EditText) v.findViewById(R.id.add_exam_score_item_score_level_et);

                                    // New rows get the same field visibility that
                                    // `changeListLayout` applies for the current exam type.
                                    if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE) {
                                        scoreTv.setVisibility(View.VISIBLE);
                                        dpTv.setVisibility(View.VISIBLE);
                                        scoreLevelEt.setVisibility(View.GONE);
                                    } else if (mExamTypeMsgTarget.targetId == EXAM_TYPE_SCORE_LEVEL) {
                                        scoreTv.setVisibility(View.GONE);
                                        dpTv.setVisibility(View.GONE);
                                        scoreLevelEt.setVisibility(View.VISIBLE);
                                    }
                                    // The tag links the row view to its data object; both
                                    // `changeListLayout` and submission read it back.
                                    v.setTag(obj);
                                    nickNameTv.setText(obj.nickname);

                                    // A stored score of -1 stands for no score and shows as an
                                    // empty field. Any other value is formatted with `df`.
                                    if (obj.score == -1) {
                                        scoreTv.setText("");
                                    } else {
                                        scoreTv.setText(df.format(obj.score));
                                    }
                                    commentTv.setText(obj.comment);
                                    scoreLevelEt.setText(obj.scoreLevel);
                                    mList.addView(v);
                                    // The watcher is attached after the text is prefilled, so
                                    // filling the rows fires no recomputation. One recomputation
                                    // then runs after the last row is added.
                                    scoreTv.addTextChangedListener(scoreTextWatcher);
                                }
                                refreshScorePercentage();
                            }
                        }
                    });
        }
    }

    /**
     * Recomputes each row's percentage of the total score, and the class average score and
     * percent, over rows with a valid score. An empty or unparseable total counts as 0, which
     * blanks every percentage but still shows the average score.
     */
    private void refreshScorePercentage() {
        float totalScore;
        try {
            if (mTotalScoreEt.getText().length() > 0) {
                totalScore = Float.parseFloat(mTotalScoreEt.getText().toString());
            } else {
                totalScore = 0;
            }
        } catch (Exception ex) {
            totalScore = 0;
        }

        int validCount = 0;
        int sum = 0;
        int count = mList.getChildCount();
        for (int idx = 0; idx < count; idx++) {
            ViewGroup ll = (ViewGroup) mList.getChildAt(idx);
            TextView scoreTv = (TextView) ll.findViewById(R.id.add_exam_score_item_score_et);
            TextView dpTv = (TextView) ll.findViewById(R.id.add_exam_score_item_percentage_tv);
            TextView commentTv = (TextView) ll.findViewById(R.id.add_exam_score_item_comment_et);

            String score = scoreTv.getText().toString();
            String comment = commentTv.getText().toString();
            // A row with neither score nor comment is blank and is left out of the averages. So is
            // a row whose score is unparseable or below 0, since it becomes -1 and fails the `x >
            // -1` check.
            if (TextUtils.isEmpty(score) && TextUtils.isEmpty(comment)) { // 成績與備註皆無就空白
                dpTv.setText("");
            } else { // 分數無法解析時視為-1
                float x;
                try {
                    x = Float.parseFloat(score);
                } catch (Exception e) {
                    e.printStackTrace();
                    x = -1;
                }
                if (x > -1) {
                    // The percentage is truncated to a whole number. For example, 45 of a total of
                    // 60 gives 75%, and 47 of 60 gives 78.33, shown as 78%.
                    dpTv.setText(totalScore == 0 ? "" : ((int) (x * 100f / totalScore) + "%"));
                    sum += x;
                    validCount++;
                } else { // 沒有有效分數就空白
                    dpTv.setText("");
                }
            }


        }

        // Averages run only over valid rows, and both show blank when there are none. For example,
        // scores 80 and 75 with a total of 100 give sum 155 and count 2, so an average of 77.5 and
        // a percent of 155 * 100 / (2 * 100), shown as 77.5%.
        mClassAverageScoreTv.setText(validCount == 0 ? "" : (mDf.format((float) sum / validCount)));
        mClassAveragePercentTv.setText(validCount == 0 ? "" : (totalScore == 0 ? "" : (mDf.format(sum * 100 / (validCount * totalScore)) + "%")));
    }

    /**
     * Date dialog shown from `onClick`. It opens on today's date each time, and reports through
     * the static `callback` that `onCreate` sets to the activity.
     */
    public static class DatePickerFragment extends DialogFragment {
        public static DatePickerDialog.OnDateSetListener callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), callback, year, month, day);
            // Copies the fragment tag given to `show`, "datePicker", onto the picker so
            // `onDateSet` can tell this dialog's results apart.
            dialog.getDatePicker().setTag(getTag());
            return dialog;
        }
    }
}
