/*
 * Gathers the card's name, class, program, exam date and issue time, or loads an existing card and
 * lists its students. onCreate builds the right-hand sliding class picker and the student list,
 * then passes the launching intent to onNewIntent. onNewIntent chooses add mode (no id) or loads
 * the card from the server into the static mReportCard, which refreshUI draws. submit checks the
 * input, writes it into mReportCard, builds a copy to send and, after a yes, calls approve or
 * save. mReportCard is shared by reference with the student screen and outlives a rotation, but is
 * dropped on any other destroy.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.ReportCardStudentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCard;
import com.nordemex.mobile.isai.appbabyschool.vo.ReportCardDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 成績單: adds a report card for a class (and program), edits its students' cards through
 * ReportCardStudentEditActivity and submits the checked ones, or, for review, approves them. The
 * sibling of PumpkinCardEditActivity.
 */
public class ReportCardEditActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener,
        View.OnClickListener, PickMsgTargetListFragment.Callback {

    /**
     * Long extra with the card id. When it is 0 or missing, the id of the card handed over through
     * setReportCard is used; with no card either, the screen adds a new card.
     */
    public static final String EXTRA_NAME_REPORT_CARD_ID = "EXTRA_NAME_REPORT_CARD_ID";
    /**
     * Boolean extra. True turns the header button into approve, shows the check-all image and
     * makes the name and dates read-only.
     */
    public static final String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";

    /**
     * Static so it can be handed over between screens. It is loaded or filled in onNewIntent,
     * created in submit for a new card, and cleared in onDestroy.
     */
    private static ReportCard mReportCard;
    private ReportCardStudentListAdapter mReportCardStudentListAdapter;
    /**
     * State of the check-all image. It starts false, and each tap flips it and passes it to the
     * adapter's checkAll.
     */
    private boolean mIsChecked;

    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;
    private PickMsgTargetListFragment mMainmenuList;

    private boolean mForReview;
    /**
     * Class picked in the side menu in add mode. Its targetId becomes schoolCourseId and its
     * subTargets are the program choices; it stays null until onDone gets a non-empty list.
     */
    private MsgTarget mMsgTarget;
    /**
     * Program of a new card, with 0 meaning none. It is reset to 0 when another class is chosen or
     * the class has no programs.
     */
    private long mProgramId;

    private EditText mExamNameEt;
    private View mPickClassView;
    private TextView mClassNameTv;
    private View mPickProgramView;
    private TextView mProgramNameTv;
    private TextView mExamDateTv;
    private TextView mIssueTimeTv;
    private ImageView mCheckIv;
    private ListView mList;

    /**
     * Exam dates are shown to the day; sdfTime adds a 24-hour hour and minute after two spaces for
     * the issue time. Both use the default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
    /**
     * Both stay null in add mode until a date is picked, and submit refuses while either is null.
     * refreshUI sets them from a loaded card.
     */
    private Calendar mExamCalendar;
    private Calendar mIssueCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SlideingMenu
        this.mHelper = new SlidingActivityHelper(this);
        // The helper must exist before setContentView, because the overrides below hand every
        // content view to it.
        this.mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_card_edit);
        // The menu layout goes behind the content, and its main_menu_content container holds the
        // class picker fragment.
        setBehindContentView(R.layout.sliding_main_menu);

        // On a fresh start a new picker is added. After recreation the fragment manager has
        // already restored it, so it is looked up instead of adding a second one.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            this.mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            ft.replace(R.id.main_menu_content, this.mMainmenuList);
            ft.commit();
        } else {
            this.mMainmenuList = ((PickMsgTargetListFragment) getSupportFragmentManager().findFragmentById(R.id.main_menu_content));
        }

        this.mSlidingMenu = getSlidingMenu();
        this.mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        this.mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        this.mSlidingMenu.setFadeDegree(0.35f);
        // The menu slides in from the right. Swiping over the content does not open it, so it
        // opens through showMenu, the class row, or the header menu button.
        this.mSlidingMenu.setMode(SlidingMenu.RIGHT);
        this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        initView();
        // The title starts as add; refreshUI replaces it once a card is loaded or saved.
        setHeaderTitle(getString(R.string.report_card_add));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);
        mPickProgramView.setOnClickListener(this);

        mReportCardStudentListAdapter = new ReportCardStudentListAdapter(this);
        mList.setAdapter(mReportCardStudentListAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The student screen edits the same card object, so the list only needs a redraw
                // on return.
                ReportCardStudentEditActivity.setReportCard(mReportCard);
                Intent intent = new Intent(ReportCardEditActivity.this, ReportCardStudentEditActivity.class);
                intent.putExtra(ReportCardStudentEditActivity.EXTRA_NAME_SELECTED_INDEX, position);
                intent.putExtra(ReportCardStudentEditActivity.EXTRA_NAME_FOR_REVIEW, mForReview);
                startActivity(intent);
            }
        });

        // The first intent goes through the same path as any later one, so loading and add-mode
        // setup live in one place.
        onNewIntent(getIntent());
    }

    /**
     * Hands over the card to edit or review; the editor changes this same object. Without one the
     * screen adds a new card.
     */
    public static void setReportCard(ReportCard reportCard) {
        mReportCard = reportCard;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A push brings only the id; otherwise it comes from the card handed over.
        long reportCardId = intent.getLongExtra(EXTRA_NAME_REPORT_CARD_ID, 0L);
        // An id from the intent, such as one from a push, wins over the id of the card handed
        // over.
        if (reportCardId == 0L && mReportCard != null) {
            reportCardId = mReportCard.examReportCardId;
        }

        mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
        mCheckIv.setVisibility(mForReview ? View.VISIBLE : View.GONE);

        // Only a positive id loads from the server. The header button then reads approve or
        // submit, even before the answer arrives.
        if (reportCardId > 0) {
            mHeaderRightBtn.setText(mForReview ? R.string.approve : R.string.submit);
            showProgressDialog(R.string.loading);
            ApiHelper.getApiService().getReportCard(getUser_2().userId, reportCardId, mForReview, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<ReportCard>(getApplicationContext(), true) {
                        @Override
                        public void onNext(ReportCard reportCard) {
                            if (reportCard == null) {
                                return;
                            }
                            // fillValue copies the answer into the card already handed over, so
                            // the holder of that object sees the loaded data. With no card handed
                            // over, the answer itself becomes the shared card.
                            if (mReportCard != null) {
                                mReportCard.fillValue(reportCard);
                            } else {
                                mReportCard = reportCard;
                            }
                            refreshUI();
                        }
                    });
        } else {
            // In add mode the date rows become tappable here; the class and program rows already
            // got listeners in onCreate.
            mHeaderRightBtn.setText(R.string.add);
            mExamDateTv.setOnClickListener(this);
            mIssueTimeTv.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list on return from the student screen, whose edits went straight into the
        // shared card's detail list.
        if (mReportCardStudentListAdapter != null) {
            mReportCardStudentListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation keeps the card for the recreated screen; any other destroy clears it so that
        // a later opening starts empty.
        if (!isChangingConfigurations()) {
            mReportCard = null;
        }
    }

    /**
     * Runs after a load or a save. It does nothing until a card exists.
     */
    private void refreshUI() {
        if (mReportCard == null) {
            return;
        }

        setHeaderTitle(getString(mForReview ? R.string.report_card_review : R.string.report_card_edit));

        mExamNameEt.setText(mReportCard.name);
        // Class and program are fixed once the card exists.
        mClassNameTv.setText(mReportCard.courseName);
        mProgramNameTv.setText(mReportCard.programName);
        // An existing card keeps the class and program it was made with, so those rows stop
        // reacting to taps.
        mPickClassView.setOnClickListener(null);
        mPickProgramView.setOnClickListener(null);

        mExamCalendar = Calendar.getInstance();
        mIssueCalendar = Calendar.getInstance();
        // These calendars also seed the date pickers and are what submit sends. An opened card can
        // therefore be submitted without picking its dates again.
        mExamCalendar.setTime(mReportCard.examDate);
        mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
        mIssueCalendar.setTime(mReportCard.issueTime);
        mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));

        mReportCardStudentListAdapter.setData(mReportCard.isFinal, mReportCard.detailList);

        // In review, or once the card is approved, the name and dates cannot be changed. Otherwise
        // the date rows stay tappable, so a saved new card remains editable.
        if (mForReview || mReportCard.isApproved()) {
            mExamNameEt.setEnabled(false);
            mExamDateTv.setOnClickListener(null);
            mIssueTimeTv.setOnClickListener(null);
        } else {
            mExamDateTv.setOnClickListener(this);
            mIssueTimeTv.setOnClickListener(this);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mExamNameEt = (EditText) findViewById(R.id.report_card_exam_name_et);
        mPickClassView = findViewById(R.id.report_card_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.report_card_class_name_tv);
        mPickProgramView = findViewById(R.id.report_card_pick_program_ll);
        mProgramNameTv = (TextView) findViewById(R.id.report_card_program_name_tv);
        mExamDateTv = (TextView) findViewById(R.id.report_card_exam_date_tv);
        mIssueTimeTv = (TextView) findViewById(R.id.report_card_issue_time_tv);
        mList = (ListView) findViewById(R.id.report_card_student_list);

        // The check-all image always has a listener, but onNewIntent makes it visible only in
        // review.
        mCheckIv = (ImageView) findViewById(R.id.report_card_check_all_img);
        mCheckIv.setOnClickListener(this);
    }

    /**
     * Slide Menu Behavior
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // Views of the behind layout live with the helper rather than in the activity's own
        // content. Lookups fall back to it so that menu ids are found too.
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        return this.mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int id) {
        // The int form and the single-view form both funnel into the three-argument form, so every
        // content view reaches registerAboveContentView. The -1 values are MATCH_PARENT for width
        // and height.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        this.mHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // The menu view goes only to the helper and never into the activity's own content.
        this.mHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return this.mHelper.getSlidingMenu();
    }

    @Override
    public void toggle() {
        this.mHelper.toggle();
    }

    @Override
    public void showContent() {
        this.mHelper.showContent();
    }

    @Override
    public void showMenu() {
        // The picker opens on class targets with the class chosen earlier preselected, or with
        // none.
        ArrayList<Long> targetId = new ArrayList<>();
        if (mMsgTarget != null) {
            targetId.add(mMsgTarget.targetId);
        }
        mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CLASS, targetId);
        this.mHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        this.mHelper.showSecondaryMenu();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        this.mHelper.setSlidingActionBarEnabled(enabled);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first; the activity handles it only when the helper does not
        // consume it.
        boolean b = this.mHelper.onKeyUp(keyCode, event);
        if (b) {
            return b;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        this.mHelper.toggle();
    }

    @Override
    public void onCancel() {
        this.mHelper.showContent();
    }

    @Override
    public void onDone(ArrayList<MsgTarget> targetList) {
        // Only the first returned target is used. A null or empty list keeps the earlier class,
        // and with no class at all nothing changes.
        this.mHelper.showContent();
        if (targetList != null && targetList.size() > 0) {
            mMsgTarget = targetList.get(0);
        }
        if (mMsgTarget != null) {
            mClassNameTv.setText(mMsgTarget.targetName);
            // A program belongs to the class, so a new class drops it.
            mProgramId = 0;
            mProgramNameTv.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap closes the keyboard first, since the name field may have opened it.
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.header_right_btn:
                submit();
                break;

            case R.id.report_card_check_all_img:
                mIsChecked = !mIsChecked;
                mCheckIv.setImageResource(mIsChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                mReportCardStudentListAdapter.checkAll(mIsChecked);
                break;

            case R.id.report_card_pick_class_ll:
                showMenu();
                break;

            case R.id.report_card_pick_program_ll:
                // With no class picked, or a class without programs, the program is cleared and a
                // toast explains why.
                if (mMsgTarget == null || mMsgTarget.subTargets == null || mMsgTarget.subTargets.size() == 0) {
                    Tool.toastMsg(this, R.string.course_no_program);
                    mProgramId = 0;
                    mProgramNameTv.setText("");
                } else {
                    showAlertDialog(new AlertDialog.Builder(this)
                            .setTitle(R.string.label_choose_course_program)
                            .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, mMsgTarget.subTargets), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog adapter lists subTargets in order, using each
                                    // one's toString, so which indexes that same list.
                                    MsgTarget program = mMsgTarget.subTargets.get(which);
                                    mProgramId = program.targetId;
                                    mProgramNameTv.setText(program.targetName);
                                }
                            }));
                }
                break;

            case R.id.report_card_exam_date_tv: {
                // The picker starts from the date already picked or loaded, else today. That same
                // Calendar object is then changed and kept, so a loaded date keeps its time-of-day
                // fields.
                final Calendar calendar = mExamCalendar != null ? mExamCalendar : Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        calendar.set(year, month, day);
                        mExamCalendar = calendar;
                        mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }

            case R.id.report_card_issue_time_tv: {
                // The date first, then the time of day.
                final Calendar calendar = mIssueCalendar != null ? mIssueCalendar : Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The date is stored and shown at once with the old hour and minute. If
                        // the following time picker is cancelled, the new date stays with the old
                        // time.
                        calendar.set(year, month, day);
                        mIssueCalendar = calendar;
                        mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
                        new TimePickerDialog(ReportCardEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                // mIssueCalendar is the same object as calendar here, so only the
                                // hour and minute change.
                                mIssueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                mIssueCalendar.set(Calendar.MINUTE, minute);
                                mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(ReportCardEditActivity.this)).show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            }
        }
    }

    private void submit() {
        String name = mExamNameEt.getText().toString();
        // The checks run in this order, and each one stops at the first missing field with its own
        // toast.
        if (TextUtils.isEmpty(name)) {
            Tool.toastMsg(this, R.string.report_card_name_hint);
            mExamNameEt.requestFocus();
            return;
        }
        // A class is required only for a new card, because an existing card already has one.
        if (mReportCard == null && mMsgTarget == null) {
            Tool.toastMsg(this, R.string.no_class_selected_activity_add_exam_score);
            return;
        }
        if (mExamCalendar == null) {
            Tool.toastMsg(this, R.string.report_card_exam_date_hint);
            return;
        }
        if (mIssueCalendar == null) {
            Tool.toastMsg(this, R.string.report_card_issue_time_hint);
            return;
        }

        // Only a new card takes a class and program, and a program id of 0 means none.
        if (mReportCard == null) {
            mReportCard = new ReportCard();
            mReportCard.schoolCourseId = mMsgTarget.targetId;
            mReportCard.schoolProgramId = mProgramId;
        }
        // The name and dates go into the shared card before the confirm dialog, so they stay even
        // if the user answers no or the request fails.
        mReportCard.name = name;
        mReportCard.examDate = mExamCalendar.getTime();
        mReportCard.issueTime = mIssueCalendar.getTime();

        // The card is sent as a copy that carries only the checked, still editable students, so
        // the shown list keeps all of them.
        final ReportCard param = new ReportCard();
        param.fillValue(mReportCard);
        param.userId = getUser_2().userId;
        param.apiToken = getUser_2().apiToken.token;
        final BodyParam.ApproveParam reviewParam = new BodyParam.ApproveParam(getUser_2().userId, getUser_2().apiToken.token);
        // An id of 0 marks a card that is not on the server yet; such a card is created rather
        // than updated.
        final boolean isNew = mReportCard.examReportCardId == 0L;
        if (!isNew) {
            List<ReportCardDetail> validList = new ArrayList<>();
            // Each checked student's id goes into the approve list, but only editable ones go into
            // the sent details. For example, with 3 checked and 1 editable, approve sends 3 ids
            // and submit sends 1 detail.
            for (ReportCardDetail detail : mReportCardStudentListAdapter.getCheckedData()) {
                if (detail.isEditable()) {
                    validList.add(detail);
                }
                reviewParam.idList.add(detail.examReportCardDetailId);
            }
            // In either mode, at least one checked student must be editable. In review, at least
            // one must also be checked.
            if ((mForReview && reviewParam.idList.size() == 0) || validList.size() == 0) {
                Tool.toastMsg(this, mForReview ? R.string.please_select_approve_item : R.string.please_check_contact_book_student);
                return;
            }
            param.detailList = validList;
        } else {
            // A new card is created with no students. They appear after the server's answer is
            // drawn by refreshUI.
            param.detailList = new ArrayList<>();
        }

        showAlertDialog(new AlertDialog.Builder(this)
                .setMessage(isNew ? R.string.report_card_sure_to_add : R.string.report_card_sure_to_submit)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mForReview) {
                            approve(reviewParam);
                        } else {
                            save(param, isNew);
                        }
                        // The button stays hidden while the request runs, so it cannot be sent
                        // twice. The request's onCompleted shows it again.
                        hiddenHeaderRightBtn();
                        showProgressDialog(R.string.processing);
                    }
                })
                .setNegativeButton(R.string.no, null));
    }

    private void approve(BodyParam.ApproveParam reviewParam) {
        ApiHelper.getApiService().approveReportCard(reviewParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        showHeaderRightBtn();
                    }

                    @Override
                    public void onNext(RequestResult<String> rr) {
                        // A positive code means success: the caller gets RESULT_OK and the screen
                        // closes like a back press. Any other code shows the message mapped from
                        // it.
                        if (rr.code > 0) {
                            setResult(RESULT_OK);
                            onBackPressed();
                        } else {
                            Tool.toastMsg(ReportCardEditActivity.this, ResultCodeTable.getMsgResId(rr.code));
                        }
                    }
                });
    }

    private void save(ReportCard param, boolean isNew) {
        (isNew ? ApiHelper.getApiService().createReportCard(param) : ApiHelper.getApiService().updateReportCard(param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<ReportCard>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // From then on the button reads submit, as it does for an opened card.
                        mHeaderRightBtn.setText(R.string.submit);
                        showHeaderRightBtn();
                    }

                    @Override
                    public void onNext(ReportCard reportCard) {
                        // A null answer changes nothing. Otherwise the answer is copied into the
                        // shared card and refreshUI redraws the screen as an edit screen, which
                        // locks class and program.
                        if (reportCard != null) {
                            setResult(RESULT_OK);
                            mReportCard.fillValue(reportCard);
                            Tool.toastMsg(ReportCardEditActivity.this, R.string.done);
                            refreshUI();
                        }
                    }
                });
    }
}
