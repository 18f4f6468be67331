/*
 * Creates, edits and reviews a single report card, which is a named exam for one class with an
 * exam date, an issue time and a list of per-student details. onCreate builds the screen and the
 * right-hand class-picking menu, then passes the launch intent through onNewIntent, which either
 * loads an existing card from the server or enables the fields used to fill in a new one. The card
 * and both calendars are static so that PumpkinCardStudentEditActivity and the nested picker
 * dialogs can reach them. The header button validates the input, asks for confirmation, then posts
 * or approves the card.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PumpkinCardStudentListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCard;
import com.nordemex.mobile.isai.appbabyschool.vo.PumpkinCardDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PumpkinCardEditActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener,
        View.OnClickListener, PickMsgTargetListFragment.Callback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {


    public static final String PUMPKIN_CARD_SELECTION_NAME_0 = "Report Card 0";
    public static final String PUMPKIN_CARD_SELECTION_NAME_1 = "Report Card 1";
    public static final String PUMPKIN_CARD_SELECTION_NAME_2 = "Report Card 2";
    public static final String PUMPKIN_CARD_SELECTION_NAME_3 = "Report Card 3";
    public static final String PUMPKIN_CARD_SELECTION_NAME_4 = "Report Card 4";
    public static final String PUMPKIN_CARD_SELECTION_MIDTERM = "Midterm Test";
    public static final String PUMPKIN_CARD_SELECTION_NAME_5 = "Report Card 5";
    public static final String PUMPKIN_CARD_SELECTION_NAME_6 = "Report Card 6";
    public static final String PUMPKIN_CARD_SELECTION_NAME_7 = "Report Card 7";
    public static final String PUMPKIN_CARD_SELECTION_NAME_8 = "Report Card 8";
    public static final String PUMPKIN_CARD_SELECTION_FINAL = "Final Test";
    public static final String PUMPKIN_CARD_SELECTION_SPEECHES = "Speeches";
    public static final String PUMPKIN_CARD_SELECTION_PARTICIPATION = "Participation";
    public static final String PUMPKIN_CARD_SELECTION_GRADE = "Final Grade";
    /**
     * Names offered in the exam-name dialog; the index the user taps is read straight from this
     * array, so its order is the order shown.
     */
    public static final String[] REPORT_CARD_NAME_LIST = {PUMPKIN_CARD_SELECTION_NAME_0, PUMPKIN_CARD_SELECTION_NAME_1,
            PUMPKIN_CARD_SELECTION_NAME_2, PUMPKIN_CARD_SELECTION_NAME_3, PUMPKIN_CARD_SELECTION_NAME_4,
            PUMPKIN_CARD_SELECTION_MIDTERM, PUMPKIN_CARD_SELECTION_NAME_5, PUMPKIN_CARD_SELECTION_NAME_6,
            PUMPKIN_CARD_SELECTION_NAME_7, PUMPKIN_CARD_SELECTION_NAME_8, PUMPKIN_CARD_SELECTION_FINAL,
            PUMPKIN_CARD_SELECTION_SPEECHES, PUMPKIN_CARD_SELECTION_PARTICIPATION, PUMPKIN_CARD_SELECTION_GRADE};

    /**
     * Static so PumpkinCardStudentEditActivity and setPumpkinCard share one card with this screen;
     * null means no card exists yet, which the header button treats as add mode. Cleared in
     * onDestroy.
     */
    private static PumpkinCard mPumpkinCard;
    private PumpkinCardStudentListAdapter mPumpkinCardStudentListAdapter;
    /**
     * Current state of the select-all toggle, flipped on each tap of the check image.
     */
    private boolean mIsChecked;

    /**
     * Intent extra holding the server id of the card to load; when it is absent or 0 the id falls
     * back to the static card.
     */
    public static final String EXTRA_NAME_REPORT_CARD_ID = "EXTRA_NAME_REPORT_CARD_ID";
    /**
     * Intent extra that switches the screen into approve mode, where only checked detail ids are
     * sent and the fields are locked.
     */
    public static final String EXTRA_NAME_FOR_REVIEW = "EXTRA_NAME_FOR_REVIEW";

    /**
     * Owns the sliding-menu layout; every SlidingActivityBase method below delegates to it, so it
     * must exist before setContentView is called.
     */
    private SlidingActivityHelper mHelper;

    private boolean mForReview;

    private long mProgramId;


    private Button mHeaderRightBtn;
    private TextView mExamNameEt;
    private View mPickClassView;
    private TextView mClassNameTv;
    private ListView mList;
    /**
     * Class chosen in the sliding menu; needed only when a new card is created, since it supplies
     * schoolCourse_id.
     */
    private MsgTarget mMsgTarget;

    // sliding menu
    private SlidingMenu mSlidingMenu;

    /**
     * Class-picking list shown behind the content; it is created on first launch and found again
     * by container id after recreation.
     */
    private PickMsgTargetListFragment mMainmenuList;

    /**
     * Exam-date format, used both on screen and in the request body, so changing it changes what
     * the server receives.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Issue date and time format with two spaces between date and time; like sdf it is also sent
     * to the server.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
    private TextView mExamDateTv;
    private TextView mIssueTimeTv;
    private DecimalFormat df = new DecimalFormat("###.##");
    /**
     * Static so the nested DatePickerFragment can seed its dialog from it; null means no exam date
     * has been chosen, which blocks submission.
     */
    private static Calendar mExamCalendar;
    /**
     * Issue date and time, shared with both picker fragments; null blocks submission just as a
     * null exam calendar does.
     */
    private static Calendar mIssueCalendar;

    private ImageView mCheckIv;

    /**
     * Date dialog whose fragment tag selects which calendar seeds it and which field receives the
     * result.
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * Set to the activity in onCreate; every dialog this fragment builds reports to it.
         */
        public static DatePickerDialog.OnDateSetListener callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            Calendar usingCalendar;
            String tag = getTag();
            // The tag given to show() decides the starting date: the exam or issue calendar if
            // that one is already set, otherwise today.
            if ("examDatePicker".equals(tag) && mExamCalendar != null) {

                usingCalendar = mExamCalendar;
            } else if ("issueDatePicker".equals(tag) && mIssueCalendar != null) {

                usingCalendar = mIssueCalendar;
            } else {

                usingCalendar = Calendar.getInstance();
            }
            int year = usingCalendar.get(Calendar.YEAR);
            int month = usingCalendar.get(Calendar.MONTH);
            int day = usingCalendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), callback, year, month, day);
            // The fragment tag is copied onto the DatePicker because onDateSet receives only the
            // picker and reads the tag back to tell exam from issue dates.
            datePickerDialog.getDatePicker().setTag(tag);
            return datePickerDialog;
        }
    }

    /**
     * Time dialog opened right after an issue date is picked, completing the issue timestamp.
     */
    public static class TimePickerFragment extends DialogFragment {

        public static TimePickerDialog.OnTimeSetListener callback;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int hour;
            int minute;
            // Starts from the issue calendar's hour and minute when it exists, otherwise from
            // 9:00.
            if (mIssueCalendar != null) {

                hour = mIssueCalendar.get(Calendar.HOUR_OF_DAY);
                minute = mIssueCalendar.get(Calendar.MINUTE);
            } else {

                hour = 9;
                minute = 0;
            }

            // The 24-hour or 12-hour style follows the device setting.
            return new TimePickerDialog(getActivity(), callback, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }
    }


    /**
     * Helper setup comes before setContentView because the overridden setContentView registers the
     * view with the helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SlideingMenu
        this.mHelper = new SlidingActivityHelper(this);
        this.mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pumpkin_card_edit);
        setBehindContentView(R.layout.sliding_main_menu);

        // On recreation the fragment manager has already restored the menu fragment, so only a
        // lookup is done instead of adding a second one.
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
        // The menu opens from the right and cannot be dragged open; it appears only through
        // showMenu or toggle.
        this.mSlidingMenu.setMode(SlidingMenu.RIGHT);
        this.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // The static calendars may still hold values from an earlier instance, so they are reset
        // before the views are filled.
        mExamCalendar = null;
        mIssueCalendar = null;
        // Static callbacks point at this instance so dialogs recreated by the fragment manager
        // report to the live activity.
        DatePickerFragment.callback = this;
        TimePickerFragment.callback = this;

        initView();
        setHeaderTitle(getString(R.string.report_card_add));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));

        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mPickClassView.setOnClickListener(this);

        mPumpkinCardStudentListAdapter = new PumpkinCardStudentListAdapter(this);
        mList.setAdapter(mPumpkinCardStudentListAdapter);

        // Hands the shared card and the tapped row index to the student editor; the list in that
        // screen is assumed to follow the same order as detailList.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PumpkinCardStudentEditActivity.setPumpkinCard(mPumpkinCard);
                Intent intent = new Intent(PumpkinCardEditActivity.this, PumpkinCardStudentEditActivity.class);
                intent.putExtra("EXTRA_NAME_SELECTED_INDEX", position);
                intent.putExtra(EXTRA_NAME_FOR_REVIEW, mForReview);
                startActivity(intent);
            }
        });

        //初始化时主动执行onNewIntent(Intent intent)，其中包含后续内容需要
        onNewIntent(getIntent());
    }

    /**
     * Lets a caller supply the card before starting this activity; onNewIntent then uses its
     * reportCard_id when no id extra is given.
     */
    public static void setPumpkinCard(PumpkinCard card) {

        mPumpkinCard = card;
    }

    /**
     * Runs for the launch intent (called from onCreate) and for later intents; an id above 0 means
     * load and edit, anything else means add mode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        long reportCard_id = intent.getLongExtra(EXTRA_NAME_REPORT_CARD_ID, 0L);
        // Example: a card preset through setPumpkinCard with id 42 and no extra gives
        // reportCard_id 42, so the card is reloaded from the server.
        if (reportCard_id == 0L && mPumpkinCard != null) {

            reportCard_id = mPumpkinCard.reportCard_id;
        }

        mForReview = intent.getBooleanExtra(EXTRA_NAME_FOR_REVIEW, false);
        mCheckIv.setVisibility(mForReview ? View.VISIBLE : View.GONE);

        if (reportCard_id > 0) {

            mHeaderRightBtn.setText(mForReview ? R.string.approve : R.string.submit);
            showProgressDialog(R.string.loading);
            // The review flag goes to the server with the id; the result arrives on the main
            // thread so onNext can touch views.
            ApiHelper.getApiService().getPumpkinCardSingle(getUser_2().userId, reportCard_id, mForReview, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new BaseSubscriber<PumpkinCard>(getApplicationContext(), true) {

                                // Reuses an existing instance rather than replacing the static
                                // reference, then fills missing original exam values before the UI
                                // is redrawn.
                                @Override
                                public void onNext(PumpkinCard pumpkinCard) {

                                    // 已有卡片时填入新值，否则直接使用返回的卡片
                                    if (mPumpkinCard != null) {

                                        mPumpkinCard.fillValue(pumpkinCard);
                                    } else {

                                        mPumpkinCard = pumpkinCard;
                                    }

                                    mPumpkinCard.fillMissExamOriginalValue();
                                    refreshUI();
                                }
                            }
                    );
        } else {

            mHeaderRightBtn.setText(R.string.add);
            findViewById(R.id.pumpkin_card_exam_name_ll).setOnClickListener(this);
            mExamDateTv.setOnClickListener(this);
            mIssueTimeTv.setOnClickListener(this);
        }
    }

    /**
     * Redraws the list on return, since the shared card may have been changed while another screen
     * was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mPumpkinCardStudentListAdapter != null) {

            mPumpkinCardStudentListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the static card so the next launch does not start from this one's data.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPumpkinCard = null;
    }

    /**
     * Does nothing until a card is loaded or created. After that the class is fixed: the picker
     * listener is removed and its arrow hidden.
     */
    private void refreshUI() {

        if (mPumpkinCard == null) {

            return;
        }

        if (mForReview) {

            setHeaderTitle(getString(R.string.report_card_review));
        } else {

            setHeaderTitle(getString(R.string.report_card_edit));
        }

        mExamNameEt.setText(mPumpkinCard.name);
        mClassNameTv.setText(mPumpkinCard.courseName);
        mPickClassView.setOnClickListener(null);
        findViewById(R.id.pumpkin_card_pick_class_arrow_iv).setVisibility(View.INVISIBLE);

        // New calendar instances are built from the card's dates, replacing anything the pickers
        // set earlier; examDate and issueTime must both be non-null here.
        mExamCalendar = Calendar.getInstance();
        mIssueCalendar = Calendar.getInstance();
        mExamCalendar.setTime(mPumpkinCard.examDate);
        mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
        mIssueCalendar.setTime(mPumpkinCard.issueTime);
        mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));

        mPumpkinCardStudentListAdapter.setData(mPumpkinCard.detailList);

        // In review mode, or once the card is approved, the name and both dates are locked by
        // disabling the name field and removing the date listeners.
        if (mForReview || mPumpkinCard.isApproved()) {

            mExamNameEt.setEnabled(false);
            mExamDateTv.setOnClickListener(null);
            mIssueTimeTv.setOnClickListener(null);
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Header view
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        mExamNameEt = (TextView) findViewById(R.id.pumpkin_card_exam_name_tv);
        mPickClassView = findViewById(R.id.pumpkin_card_pick_class_ll);
        mClassNameTv = (TextView) findViewById(R.id.pumpkin_card_class_name_tv);
        mList = (ListView) findViewById(R.id.pumpkin_card_list);
        mExamDateTv = (TextView) findViewById(R.id.pumpkin_card_exam_date_tv);
        mIssueTimeTv = (TextView) findViewById(R.id.pumpkin_card_issue_time_tv);

        // Select-all image; onNewIntent shows it only in review mode.
        mCheckIv = (ImageView) findViewById(R.id.pumpkin_card_checke_all_img);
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

    /**
     * Views in the sliding menu are not part of the content hierarchy, so lookups that fail there
     * fall back to the helper.
     */
    public View findViewById(int id) {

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

    /**
     * All setContentView forms end in the three-argument version, which fills the window with
     * MATCH_PARENT (-1) in both directions and registers the view with the helper.
     */
    @Override
    public void setContentView(int id) {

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

    /**
     * The behind view goes only to the helper, which places it under the sliding menu rather than
     * in the activity window.
     */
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


    /**
     * Preselects the currently chosen class, if any, and limits the list to class targets before
     * sliding the menu in.
     */
    @Override
    public void showMenu() {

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

    /**
     * The helper handles the key first, for example closing an open menu; only unhandled keys
     * reach the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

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

    /**
     * Only the first selected target is kept; a null or empty list leaves the earlier choice and
     * its label unchanged.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> targetList) {

        this.mHelper.showContent();
        if (targetList != null && targetList.size() > 0) {

            mMsgTarget = targetList.get(0);
        }

        if (mMsgTarget != null) {

            mClassNameTv.setText(mMsgTarget.targetName);
        }
    }

    @Override
    public void onClick(View v) {
        // Implement the interface( View.OnClickListener)
        int viewId = v.getId();
        // Any click closes the soft keyboard before it is handled.
        Tool.hideKeyboard(this);
        switch (viewId) {

            case R.id.header_right_btn:

                // Checks run in this order and stop at the first failure: name, a class for new
                // cards, exam date, issue time.
                final String name = mExamNameEt.getText().toString();
                if (TextUtils.isEmpty(name)) {

                    Tool.toastMsg(this, R.string.report_card_name_hint);
                    mExamNameEt.requestFocus();
                    return;
                }

                // A class is required only when no card exists; a loaded card already carries its
                // course.
                if (mPumpkinCard == null && mMsgTarget == null) {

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

                // A new card is built here, so the add request takes its course from the picked
                // class.
                if (mPumpkinCard == null) {

                    mPumpkinCard = new PumpkinCard();
                    mPumpkinCard.schoolCourse_id = mMsgTarget.targetId;
                }

                mPumpkinCard.name = name;
                mPumpkinCard.examDate = mExamCalendar.getTime();
                mPumpkinCard.issueTime = mIssueCalendar.getTime();


                //  对于一个report card add/submit
                final BodyParam.PumpkinCardSchool param = new BodyParam.PumpkinCardSchool(getUser_2().userId, getUser_2().schoolId, name, mPumpkinCard.schoolCourse_id, sdf.format(mPumpkinCard.examDate), sdfTime.format(mPumpkinCard.issueTime), getUser_2().apiToken.token);
                //  对于一个report card approve
                final BodyParam.PumpkinCardSchoolReview reviewParam = new BodyParam.PumpkinCardSchoolReview(getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token);
                // For a saved card only checked rows are sent. Every checked row's id goes into
                // the review list, but only editable rows go into the submit list; for example 3
                // checked rows with 1 editable give 1 detail and 3 ids.
                if (mPumpkinCard.reportCard_id > 0L) {

                    List<PumpkinCardDetail> validList = new ArrayList<>();
                    for (PumpkinCardDetail detail : mPumpkinCardStudentListAdapter.getCheckedData()) {

                        if (detail.isEditable()) {
                            // 仅提交可编辑项
                            validList.add(detail);
                        }

                        reviewParam.detailIdList.add(detail.reportCardDetail_id);
                    }

                    // Stops with a prompt when no editable row is checked; in review mode it also
                    // stops when no row is checked at all.
                    if ((mForReview && reviewParam.detailIdList.size() == 0) || validList.size() == 0) {

                        Tool.toastMsg(this, mForReview ? R.string.please_select_approve_item : R.string.please_check_contact_book_student);
                        return;
                    }

                    param.detailList = validList;
                } else {

                    // A new card is sent with an empty detail list.
                    param.detailList = new ArrayList<>();
                }

                // Sets the user id and token again on top of what the constructor already
                // received.
                param.userId = getUser_2().userId;
                param.apiToken = getUser_2().apiToken.token;

                // The confirmation text depends on whether the card has a server id yet.
                String warning = mPumpkinCard.reportCard_id == 0L ? getString(R.string.report_card_sure_to_add) : getString(R.string.report_card_sure_to_submit);
                showAlertDialog(new AlertDialog.Builder(this)
                        .setMessage(warning)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Review mode sends only the checked detail ids to the approve
                                // call; otherwise the full card body goes to the post call.
                                if (mForReview) {

                                    ApiHelper.getApiService().approvePumpkinCard(reviewParam).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<PumpkinCard>(getApplicationContext(), true) {


                                        @Override
                                        public void onCompleted() {

                                            super.onCompleted();
                                            showHeaderRightBtn();
                                        }

                                        @Override
                                        public void onNext(PumpkinCard rPumpkinCard) {

                                            if (rPumpkinCard != null) {

                                                // A non-null reply marks success for the caller and
                                                // leaves the screen; a null reply shows an error
                                                // toast and keeps it open.
                                                setResult(RESULT_OK);
                                                onBackPressed();
                                            } else {

                                                Tool.toastMsg(PumpkinCardEditActivity.this, R.string.code_error);
                                            }
                                        }
                                    });
                                } else {

                                    ApiHelper.getApiService().postPumpkinCard(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<PumpkinCard>(getApplicationContext(), true) {


                                        @Override
                                        public void onCompleted() {

                                            super.onCompleted();
                                            // After any completed post the button reads submit,
                                            // because the card now exists on the server.
                                            mHeaderRightBtn.setText(R.string.submit);
                                            showHeaderRightBtn();
                                        }

                                        @Override
                                        public void onNext(PumpkinCard rPumpkinCard) {

                                            if (rPumpkinCard != null) {

                                                setResult(RESULT_OK);
                                                // When adding, the server may report the card as
                                                // already existing; that case only shows a toast and
                                                // does not touch the local card.
                                                if (rPumpkinCard.isExist == 1 && mPumpkinCard.reportCard_id == 0L) {
                                                    // 新增时若已存在则提醒
                                                    Tool.toastMsg(PumpkinCardEditActivity.this, R.string.report_card_err_item_created);
                                                } else {

                                                    // Otherwise the reply is merged into the local card,
                                                    // which gives a new card its server id so the next
                                                    // press submits instead of adding.
                                                    mPumpkinCard.fillValue(rPumpkinCard);
                                                    mPumpkinCard.fillMissExamOriginalValue();
                                                    Tool.toastMsg(PumpkinCardEditActivity.this, R.string.done);
                                                    refreshUI();
                                                }
                                            }
                                        }
                                    });
                                }
                                // These run as soon as the request is subscribed: the button stays
                                // hidden while the call runs and reappears in either onCompleted.
                                hiddenHeaderRightBtn();
                                showProgressDialog(R.string.processing);
                            }
                        })
                        .setNegativeButton(R.string.no, null));

                break;

            case R.id.pumpkin_card_checke_all_img:

                // Flips the toggle, swaps its icon and checks or unchecks every row in the
                // adapter.
                mIsChecked = !mIsChecked;
                mCheckIv.setImageResource(mIsChecked ? R.drawable.btn_check_hook_c : R.drawable.btn_check_hook_n);
                if (mPumpkinCardStudentListAdapter != null) {

                    mPumpkinCardStudentListAdapter.checkAll(mIsChecked);
                }

                break;

            case R.id.pumpkin_card_pick_class_ll:

                // Show menu
                showMenu();
                break;
            // Only clickable in add mode; the chosen list entry replaces whatever name the field
            // held.
            case R.id.pumpkin_card_exam_name_ll:

                showAlertDialog(new AlertDialog.Builder(this)
                        .setTitle(R.string.report_card_name_hint)
                        .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, REPORT_CARD_NAME_LIST), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mExamNameEt.setText(REPORT_CARD_NAME_LIST[which]);
                            }
                        }));
                break;
            case R.id.pumpkin_card_exam_date_tv:
                // Show date picker
                new DatePickerFragment().show(getSupportFragmentManager(), "examDatePicker");
                break;

            case R.id.pumpkin_card_issue_time_tv:
                // Opens the date step of the issue timestamp; onDateSet chains the time step after
                // it.
                new DatePickerFragment().show(getSupportFragmentManager(), "issueDatePicker");
                break;

        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Only pickers tagged by DatePickerFragment carry a tag; an untagged picker is ignored.
        String tag = (String) view.getTag();
        if (tag == null) {

            return;
        }

        if ("examDatePicker".equals(tag)) {

            if (mExamCalendar == null) {

                mExamCalendar = Calendar.getInstance();
            }

            // set(year, month, day) keeps the calendar's time of day, and month is zero-based as
            // both DatePicker and Calendar use it, so the formatted label shows it one higher.
            mExamCalendar.set(year, month, day);
            mExamDateTv.setText(sdf.format(mExamCalendar.getTime()));
        } else if ("issueDatePicker".equals(tag)) {

            if (mIssueCalendar == null) {

                mIssueCalendar = Calendar.getInstance();
            }

            // A new issue calendar starts at the current time, which shows in the label until the
            // time dialog replaces hour and minute.
            mIssueCalendar.set(year, month, day);
            mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
            // Picking an issue date always opens the time dialog next, and it starts from the
            // calendar just updated.
            new TimePickerFragment().show(getSupportFragmentManager(), "issueTimePicker");
        }
    }

    /**
     * Only issue times use this dialog, so the result always goes into the issue calendar; seconds
     * are left as they were.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        if (mIssueCalendar == null) {

            mIssueCalendar = Calendar.getInstance();
        }
        mIssueCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mIssueCalendar.set(Calendar.MINUTE, minute);
        mIssueTimeTv.setText(sdfTime.format(mIssueCalendar.getTime()));
    }
}
