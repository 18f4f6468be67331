/*
 * Shows and submits a daily form about a child's time at home: wake-up and meal times, meals,
 * defecation entries, body status, symptoms, medicine and vaccination, plus a parent note and a
 * teacher reply. onCreate reads the user and passes the launch intent to onNewIntent, which
 * fetches the form config. initContactBookConfig shows or hides each section from the config's
 * col_key entries and, for an existing matter id, then loads that matter into the visible widgets.
 * onClick adds defecation rows, opens time and date pickers, and confirms submissions.
 * postParentMatters rebuilds a key-to-list-of-maps structure from the visible sections and sends
 * it as JSON, while saveParentMatters sends only a teacher reply; section visibility set from the
 * config decides both what is filled from a loaded matter and what is sent.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookColumn;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One screen serves two roles: parents write a new matter or edit one before its deadline, and
 * staff read a parent's matter and add a reply. mForParent picks which role drives the header
 * button, editability and the save path.
 */
public class EBabyParentMattersEditActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Intent extra holding the id of an existing matter; when it is absent, 0 is used and the
     * screen writes a new matter.
     */
    public static final String EXTRA_NAME_PARENT_MATTERS_ID = "EXTRA_NAME_PARENT_MATTERS_ID";
    /**
     * Intent extra carrying the serializable child; it is required unless the launch comes from a
     * push, and the same key passes the child on to the log screen.
     */
    public static final String EXTRA_NAME_PARENT_MATTERS_CHILD = "EXTRA_NAME_PARENT_MATTERS_CHILD";
    /**
     * Intent extra flag; when true the child extra is not read, and the child is built later from
     * the loaded matter.
     */
    public static final String EXTRA_NAME_FROM_PUSH = "EXTRA_NAME_FROM_PUSH";
    /**
     * Formats the issue date shown in the date label as year/month/day. The detail callback, the
     * config callback and the date picker all write through it, and each of them runs on the main
     * thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Parses the server's editableTime deadline as a date followed by 24-hour hours and minutes;
     * text whose start does not fit this pattern makes checkEditableTime return false.
     */
    private static final SimpleDateFormat sdf1 =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.TAIWAN);
    /**
     * Pads hours and minutes to two digits, so hour 9 and minute 5 become 09 and 05 in the picked
     * time text.
     */
    private static final DecimalFormat df = new DecimalFormat("00");
    /**
     * True when the user's level is at most User.LEVEL_PARENT. It selects the header button's
     * title and action, and checkEditableTime returns false whenever it is false, so staff can
     * never edit the parent's fields.
     */
    private boolean mForParent;
    /**
     * The user id, school id and token are copied from the logged-in user and sent with every
     * request this screen makes.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;
    private LinearLayout mPickDateLl;
    private TextView mDateTv;
    /**
     * The matter's issue date. It starts at the current time, is replaced by a loaded matter's
     * issueDate and by the date picker, and is sent as issueDate by both save paths.
     */
    private Calendar mCalendar;
    private LinearLayout mWakeUpView;
    private TextView mWakeUpTimeTv;
    private LinearLayout mMealTimeView;
    private TextView mMealTimeTimeTv;
    private LinearLayout mMealView;
    private EditText mMealMotherMilkEt;
    private EditText mMealMilkEt;
    private Spinner mMealSp;
    private EditText mMealMilkCCEt;
    private LinearLayout mDefecationView;
    private TextView mDefecationCountTv;
    private Button mAddDefecationBtn;
    private LinearLayout mDefecationList;
    /**
     * These three config switches govern the parts of each defecation row. They are only read when
     * a row is inflated, and both places that inflate rows run after initContactBookConfig has
     * gone through every col_key entry.
     */
    private boolean mShowDefecationTimeView;
    private boolean mShowDefecationStatusView;
    private boolean mShowDefecationColorView;
    private LinearLayout mBodyStatusView;
    private Spinner mBodyStatusSp;
    private EditText mBodyStatusOtherEt;
    private LinearLayout mUnWellView;
    private TextView mUnWellMulTv;
    private LinearLayout mUnWellVomitingView;
    private LinearLayout mUnWellDiarrhoeaView;
    private LinearLayout mUnWellErythemaView;
    private LinearLayout mUnWellAllergiesView;
    private LinearLayout mUnWellFeverView;
    private LinearLayout mUnWellOtherView;
    private LinearLayout mFeedMedView;
    private Spinner mFeedMedSp;
    private LinearLayout mVaccinationView;
    private Spinner mVaccinationSp;
    private EditText mVaccinationNameEt;
    private EditText mParentNoteEt;
    private LinearLayout mTeacherReplyLl;
    private EditText mTeacherReplyEt;
    private Button mSubmitBtn;
    /**
     * Id of the matter on screen. It is 0 for a new matter, and postParentMatters sends it
     * unchanged as matterId.
     */
    private int mMatterId;
    private boolean mFromPush;
    /**
     * The child the matter belongs to. It comes from the intent, or from the detail callback after
     * a push. Its subId becomes studentId on save, and it is forwarded to the log screen.
     */
    private EBabyContactBookSubMenu mChild;
    /**
     * The server's form config. It holds col_key plus the option arrays for every spinner and
     * multi-choice dialog, and both building rows and filling spinners read it.
     */
    private EBabyContactBookConfig mContactBookConfig;
    /**
     * The loaded matter; set only by the detail callback. saveParentMatters takes the matter id
     * from it, so a staff reply needs a loaded matter.
     */
    private EBabyContactBookParentMatter mParentMatters;
    /**
     * The server's editing deadline as text, taken from the loaded matter and compared with the
     * current time in checkEditableTime.
     */
    private String mEditableTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_parent_matters_edit);
        // Views are bound first so that onNewIntent and the network callbacks can use the fields.
        initView();
        // Keeps the soft keyboard closed when the screen opens, even though the form starts with
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        User user = getUser_2();
        // Without a stored user the screen stays blank: no listeners are set and no config is
        // requested.
        if (user == null) return;
        mForParent = user.userLevel <= User.LEVEL_PARENT;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;
        mCalendar = Calendar.getInstance();
        setHeaderRightBtnOnClickListener(this);
        // Parents get a button that opens the log of other records; staff get a submit button that
        // sends a teacher reply through onClick.
        setHeaderRightBtnTitle(mForParent ? R.string.other_record_btn : R.string.submit);
        mPickDateLl.setOnClickListener(EBabyParentMattersEditActivity.this);
        // The launch intent goes through the same path as an intent delivered later to a running
        // instance, so both re-read the extras and reload the config.
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        // Looks up each widget once. The sections keep the visibility the layout gives them until
        // the config callback sets it.
        super.initView();
        mPickDateLl = (LinearLayout) findViewById(R.id.pick_date_ll);
        mDateTv = (TextView) findViewById(R.id.contact_book_date_tv);
        mWakeUpView = (LinearLayout) findViewById(R.id.ebaby_parent_status_wake_up_view);
        mWakeUpTimeTv = (TextView) findViewById(R.id.wake_up_time_tv);
        mMealTimeView = (LinearLayout) findViewById(R.id.ebaby_parent_status_meal_time_view);
        mMealTimeTimeTv = (TextView) findViewById(R.id.meal_time_tv);
        mMealView = (LinearLayout) findViewById(R.id.ebaby_parent_status_meal_view);
        mMealMotherMilkEt = (EditText) findViewById(R.id.mother_milk_et);
        mMealMilkEt = (EditText) findViewById(R.id.milk_et);
        mMealSp = (Spinner) findViewById(R.id.meal_status_sp);
        mMealMilkCCEt = (EditText) findViewById(R.id.milk_cc_et);
        mDefecationView = (LinearLayout) findViewById(R.id.ebaby_parent_status_defecation_view);
        mDefecationCountTv = (TextView) findViewById(R.id.defecation_count_tv);
        mAddDefecationBtn = (Button) findViewById(R.id.add_defecation_item_btn);
        mDefecationList = (LinearLayout) findViewById(R.id.defecation_list);
        mBodyStatusView = (LinearLayout) findViewById(R.id.ebaby_parent_status_body_status_view);
        mBodyStatusSp = (Spinner) findViewById(R.id.body_status_sp);
        mBodyStatusOtherEt = (EditText) findViewById(R.id.body_status_other_et);
        mUnWellView = (LinearLayout) findViewById(R.id.ebaby_parent_status_un_well_view);
        mUnWellMulTv = (TextView) findViewById(R.id.un_well_multi_tv);
        mUnWellVomitingView = (LinearLayout) findViewById(R.id.un_well_vomiting_times_view);
        mUnWellDiarrhoeaView = (LinearLayout) findViewById(R.id.un_well_diarrhoea_times_view);
        mUnWellErythemaView = (LinearLayout) findViewById(R.id.un_well_erythema_part_view);
        mUnWellAllergiesView = (LinearLayout) findViewById(R.id.un_well_allergies_part_view);
        mUnWellFeverView = (LinearLayout) findViewById(R.id.un_well_fever_view);
        mUnWellOtherView = (LinearLayout) findViewById(R.id.un_well_other_view);
        mFeedMedView = (LinearLayout) findViewById(R.id.ebaby_parent_status_feed_medicine_view);
        mFeedMedSp = (Spinner) findViewById(R.id.feed_medicine_sp);
        mVaccinationView = (LinearLayout) findViewById(R.id.ebaby_parent_status_vaccination_view);
        mVaccinationSp = (Spinner) findViewById(R.id.vaccination_sp);
        mVaccinationNameEt = (EditText) findViewById(R.id.vaccination_name_et);
        mParentNoteEt = (EditText) findViewById(R.id.parent_note_et);
        mTeacherReplyLl = (LinearLayout) findViewById(R.id.teacher_reply_ll);
        mTeacherReplyEt = (EditText) findViewById(R.id.teacher_note_et);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both extras are read again on each new intent, so a push for another matter replaces the
        // one on screen.
        mFromPush = intent.getBooleanExtra(EXTRA_NAME_FROM_PUSH, false);
        mMatterId = intent.getIntExtra(EXTRA_NAME_PARENT_MATTERS_ID, 0);
        // Outside a push, the child extra is required; when it is missing the method returns
        // before any request is made.
        if (!mFromPush) {
            mChild =
                    (EBabyContactBookSubMenu) intent.getSerializableExtra(EXTRA_NAME_PARENT_MATTERS_CHILD);
            if (mChild == null) return;
        }
        // For a new matter the submit button is shown and the title comes from the child. For an
        // existing one the detail callback sets the title and the button state.
        if (mMatterId == 0) {
            mSubmitBtn.setVisibility(View.VISIBLE);
            setHeaderTitle(mChild.subName);
        }
        getBabyContactBookConfig();
    }

    /**
     * Requests the form config on an IO thread and handles the answer on the main thread, where
     * views can be touched. A null config leaves the form unconfigured and the rest of the flow
     * does not start.
     */
    private void getBabyContactBookConfig() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getEBabyContactBookConfig(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookConfig>(getApplicationContext(),
                        true) {
                    @Override
                    public void onNext(EBabyContactBookConfig babyContactBookConfig) {
                        if (babyContactBookConfig == null) return;
                        mContactBookConfig = babyContactBookConfig;
                        initContactBookConfig();
                    }
                });
    }

    /**
     * Applies the config to the form: each col_key entry either labels and shows its section or
     * hides it, while the three defecation sub-keys only store flags. Keys without a case are
     * ignored. After the loop, an existing matter is loaded, because filling depends on which
     * sections are visible and on the spinner adapters set here.
     */
    private void initContactBookConfig() {
        // The date label starts from mCalendar, which is the current date for a new matter; the
        // detail callback overwrites it later.
        mDateTv.setText(sdf.format(mCalendar.getTime()));
        for (Map.Entry<String, EBabyContactBookColumn> entry : mContactBookConfig.col_key.entrySet()) {
            String key = entry.getKey();
            EBabyContactBookColumn column = entry.getValue();
            boolean isHide = column.isHide;
            String label = column.label;
            switch (key) {
                case "parent_wake_up_time":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.wake_up_time_label_tv)).setText(label);
                        mWakeUpView.setVisibility(View.VISIBLE);
                        // The wake-up and meal time texts become clickable only when their
                        // sections are shown; onClick routes both ids to the time picker.
                        mWakeUpTimeTv.setOnClickListener(EBabyParentMattersEditActivity.this);
                    } else mWakeUpView.setVisibility(View.GONE);
                    break;
                case "parent_meal_time":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.meal_time_label_tv)).setText(label);
                        mMealTimeView.setVisibility(View.VISIBLE);
                        mMealTimeTimeTv.setOnClickListener(EBabyParentMattersEditActivity.this);
                    } else mMealTimeView.setVisibility(View.GONE);
                    break;
                // parent_meal controls the whole meal block, and the four meal sub-keys below only
                // toggle rows inside it. Loading and saving test only this block's visibility for
                // all four values.
                case "parent_meal":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.meal_label_tv)).setText(label);
                        mMealView.setVisibility(View.VISIBLE);
                    } else mMealView.setVisibility(View.GONE);
                    break;
                case "parent_meal_mothers_milk":
                    LinearLayout mealMotherMilkView =
                            (LinearLayout) findViewById(R.id.meal_mother_milk_view);
                    TextView mealMotherMilkLabelTv =
                            (TextView) findViewById(R.id.meal_mother_milk_label_tv);
                    if (!isHide) {
                        mealMotherMilkLabelTv.setText(label);
                        mealMotherMilkView.setVisibility(View.VISIBLE);
                    } else mealMotherMilkView.setVisibility(View.GONE);
                    break;
                case "parent_meal_milk_powder":
                    LinearLayout mealMilkView = (LinearLayout) findViewById(R.id.meal_milk_view);
                    TextView mealMilkLabelTv = (TextView) findViewById(R.id.meal_milk_label_tv);
                    if (!isHide) {
                        mealMilkLabelTv.setText(label);
                        mealMilkView.setVisibility(View.VISIBLE);
                    } else mealMilkView.setVisibility(View.GONE);
                    break;
                case "parent_meal_drink_status":
                    if (!isHide) {
                        mMealSp.setVisibility(View.VISIBLE);
                        // The drink-status spinner gets its options from getMealAtHomeOptions only
                        // when its key is not hidden.
                        setSpinnerOptions(mMealSp, mContactBookConfig.getMealAtHomeOptions());
                    } else mMealSp.setVisibility(View.GONE);
                    break;
                case "parent_meal_drink_cc":
                    LinearLayout mealMilkCcView = (LinearLayout) findViewById(R.id.meal_milk_cc_view);
                    TextView mealMilkCcLabelTv = (TextView) findViewById(R.id.meal_milk_cc_label_tv);
                    if (!isHide) {
                        mealMilkCcLabelTv.setText(label);
                        mealMilkCcView.setVisibility(View.VISIBLE);
                    } else mealMilkCcView.setVisibility(View.GONE);
                    break;
                // Showing the block also wires the add button, so rows can be added by hand only
                // when the config shows defecation.
                case "parent_defecation":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.defecation_label_tv)).setText(label);
                        mDefecationView.setVisibility(View.VISIBLE);
                        mAddDefecationBtn.setOnClickListener(EBabyParentMattersEditActivity.this);
                    } else mDefecationView.setVisibility(View.GONE);
                    break;
                // These keys draw nothing themselves; each sets a flag that is applied to every
                // defecation row built from then on.
                case "parent_defecation_time":
                    mShowDefecationTimeView = !isHide;
                    break;
                case "parent_defecation_status":
                    mShowDefecationStatusView = !isHide;
                    break;
                case "parent_defecation_color":
                    mShowDefecationColorView = !isHide;
                    break;
                case "parent_body":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.body_status_label_tv)).setText(label);
                        mBodyStatusView.setVisibility(View.VISIBLE);
                        final LinearLayout otherView = (LinearLayout) findViewById(R.id
                                .body_status_other_view);
                        // The listener shows the free-text row only when the selected text equals
                        // the literal option compared here, so the config's wording for that
                        // option must match it exactly.
                        setSpinnerOptions(mBodyStatusSp, mContactBookConfig.getBodyStatusOptions());
                        mBodyStatusSp.setOnItemSelectedListener(new AdapterView
                                .OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int
                                    position, long id) {
                                String selectedItem = parent.getSelectedItem().toString();
                                otherView.setVisibility(selectedItem.equals("其他") ? View
                                        .VISIBLE :
                                        View.GONE);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else mBodyStatusView.setVisibility(View.GONE);
                    break;
                case "parent_unwell":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.un_well_label_tv)).setText(label);
                        mUnWellView.setVisibility(View.VISIBLE);
                        // The selection array is created once per config load and shared by every
                        // opening of the dialog. Each opening refreshes it from the shown text.
                        // The first option starts checked. This assumes the config returns at
                        // least one option.
                        final String[] options = mContactBookConfig.getUnWellOptions();
                        // One check per option, indexed like options.
                        final boolean[] selectionList = new boolean[options.length];
                        mUnWellMulTv.setText(options[0]);
                        selectionList[0] = true;
                        mUnWellMulTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                                // Example: shown text "A,C" with options A, B, C checks indexes 0
                                // and 2 and unchecks 1. Matching is by whole option text, so an
                                // option that contains a comma never matches.
                                List<String> shown = Arrays.asList(mUnWellMulTv.getText().toString().split(","));
                                for (int j = 0; j < options.length; j++) {
                                    selectionList[j] = shown.contains(options[j]);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder
                                        (EBabyParentMattersEditActivity.this)
                                        .setTitle("不適症狀")
                                        .setMultiChoiceItems(options, selectionList,
                                                new DialogInterface.OnMultiChoiceClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                                        // Toggles go straight into the shared array. A
                                                        // cancelled dialog leaves them changed, but the next
                                                        // opening rebuilds them from the text.
                                                        selectionList[i] = b;
                                                    }
                                                })
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Joins the checked options in option order with
                                                // commas and no spaces. Checks at 0 and 2 of A, B, C
                                                // give "A,C"; no checks give an empty string.
                                                String str = "";
                                                for (int j = 0; j < selectionList.length; j++) {
                                                    if (selectionList[j]) {
                                                        if (TextUtils.isEmpty(str)) {
                                                            str += options[j];
                                                        } else {
                                                            str += "," + options[j];
                                                        }
                                                    }
                                                }
                                                mUnWellMulTv.setText(str);
                                                // Detail rows follow fixed option positions: 1 shows
                                                // the vomiting count, 5 the diarrhoea count, 6 the
                                                // erythema parts, 7 the allergy parts, 8 fever and 9
                                                // the other text. Reordering the config's options
                                                // changes which row appears.
                                                mUnWellVomitingView.setVisibility(selectionList[1] ? View.VISIBLE : View.GONE);
                                                mUnWellDiarrhoeaView.setVisibility(selectionList[5] ? View.VISIBLE : View.GONE);
                                                mUnWellErythemaView.setVisibility(selectionList[6] ? View.VISIBLE : View.GONE);
                                                // Each OK rebuilds the erythema part picker: its
                                                // text resets to the first part option with only
                                                // that one checked, and a new click listener
                                                // replaces the earlier one, so earlier part choices
                                                // are dropped.
                                                final TextView erythemaMulTv = (TextView) findViewById(R.id.un_well_erythema_part_multi_tv);
                                                final String[] partOptions = mContactBookConfig.getUnWellPartOptions();
                                                final boolean[] partSelectionList = new boolean[partOptions.length];
                                                erythemaMulTv.setText(partOptions[0]);
                                                partSelectionList[0] = true;
                                                // The part dialog keeps its checks in
                                                // partSelectionList between openings, unlike the
                                                // symptom dialog, which rebuilds its checks from the
                                                // text each time.
                                                erythemaMulTv.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(EBabyParentMattersEditActivity.this)
                                                                .setTitle("紅斑疹")
                                                                .setMultiChoiceItems(partOptions, partSelectionList, new DialogInterface.OnMultiChoiceClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                                        partSelectionList[which] = isChecked;
                                                                    }
                                                                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Same comma join as for the symptoms, over the part
                                                                        // options.
                                                                        String str = "";
                                                                        for (int j = 0; j < partSelectionList.length; j++) {
                                                                            if (partSelectionList[j]) {
                                                                                if (TextUtils.isEmpty(str)) {
                                                                                    str += partOptions[j];
                                                                                } else {
                                                                                    str += "," + partOptions[j];
                                                                                }
                                                                            }
                                                                        }
                                                                        erythemaMulTv.setText(str);
                                                                    }
                                                                }).setNegativeButton(R.string.cancel, null);
                                                        showAlertDialog(builder);
                                                    }
                                                });
                                                mUnWellAllergiesView.setVisibility(selectionList[7] ? View.VISIBLE : View.GONE);
                                                final TextView allergiesMulTv = (TextView) findViewById(R.id.un_well_allergies_part_multi_tv);
                                                // The allergy picker uses the same part options and
                                                // the same reset as the erythema picker, but keeps
                                                // its own selection array, so choices in one do not
                                                // change the other.
                                                final String[] allOptions = mContactBookConfig.getUnWellPartOptions();
                                                final boolean[] allSelectionList = new boolean[allOptions.length];
                                                allergiesMulTv.setText(allOptions[0]);
                                                allSelectionList[0] = true;
                                                allergiesMulTv.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(EBabyParentMattersEditActivity.this)
                                                                .setTitle("皮膚過敏")
                                                                .setMultiChoiceItems(allOptions, allSelectionList, new DialogInterface.OnMultiChoiceClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                                                        allSelectionList[which] = isChecked;
                                                                    }
                                                                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        String str = "";
                                                                        for (int j = 0; j < allSelectionList.length; j++) {
                                                                            if (allSelectionList[j]) {
                                                                                if (TextUtils.isEmpty(str)) {
                                                                                    str += allOptions[j];
                                                                                } else {
                                                                                    str += "," + allOptions[j];
                                                                                }
                                                                            }
                                                                        }
                                                                        allergiesMulTv.setText(str);
                                                                    }
                                                                }).setNegativeButton(R.string.cancel, null);
                                                        showAlertDialog(builder);
                                                    }
                                                });
                                                // Fever and other rows use indexes 8 and 9, so these
                                                // lines read past the array unless the config gives
                                                // at least ten symptom options.
                                                mUnWellFeverView.setVisibility(selectionList[8] ? View.VISIBLE : View.GONE);
                                                mUnWellOtherView.setVisibility(selectionList[9] ? View.VISIBLE : View.GONE);
                                            }
                                        }).setNegativeButton(R.string.cancel, null);
                                showAlertDialog(builder);
                            }
                        });
                    } else mUnWellView.setVisibility(View.GONE);
                    break;
                // Medicine has no dependent rows; the spinner just gets its options.
                case "parent_feed_medicine":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.feed_medicine_label_tv)).setText(label);
                        mFeedMedView.setVisibility(View.VISIBLE);
                        setSpinnerOptions(mFeedMedSp, mContactBookConfig.getFeedMedOptions());
                    } else mFeedMedView.setVisibility(View.GONE);
                    break;
                case "parent_vaccination":
                    if (!isHide) {
                        ((TextView) findViewById(R.id.vaccination_label_tv)).setText(label);
                        mVaccinationView.setVisibility(View.VISIBLE);
                        final LinearLayout vaccinationNameView =
                                (LinearLayout) findViewById(R.id.vaccination_name_view);
                        setSpinnerOptions(mVaccinationSp, mContactBookConfig.getVaccinationOptions());
                        mVaccinationSp.setOnItemSelectedListener(new AdapterView
                                .OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int
                                    position, long id) {
                                // The vaccine name row shows only when the selected text equals
                                // the literal compared here.
                                String selectedItem = parent.getSelectedItem().toString();
                                vaccinationNameView.setVisibility(selectedItem.equals("有") ? View
                                        .VISIBLE :
                                        View.GONE);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else mVaccinationView.setVisibility(View.GONE);
                    break;
            }
        }
        // The count label starts at zero. Adding and deleting rows then rewrite it from the child
        // count of mDefecationList.
        mDefecationCountTv.setText(getString(R.string.number_of_time_format, 0));
        mSubmitBtn.setOnClickListener(EBabyParentMattersEditActivity.this);
        // Only an existing matter loads its detail. A new matter hides the header button, so only
        // the bottom submit button is left.
        if (mMatterId > 0) {
            getParentMattersDetail();
        } else {
            hiddenHeaderRightBtn();
        }
    }

    private void getParentMattersDetail() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getEBabyContactBookParentMatterDetail(mUserId, mSchoolId, mMatterId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookParentMatter>(getApplicationContext
                        (), true) {
                    @Override
                    public void onNext(EBabyContactBookParentMatter parentMatters) {
                        // A null answer leaves the form as the config set it, with nothing filled
                        // in.
                        if (parentMatters == null) return;
                        mParentMatters = parentMatters;
                        // A push brings only the matter id, so the child is taken from the matter,
                        // as the list screen does.
                        if (mChild == null) {
                            mChild = new EBabyContactBookSubMenu();
                            mChild.subName = parentMatters.student_nm;
                            mChild.subId = parentMatters.student_id;
                        }
                        // The deadline and the issue date are taken from the matter, so a later
                        // save keeps the original date unless the picker changes it.
                        mEditableTime = parentMatters.editableTime;
                        mCalendar.setTime(parentMatters.issueDate);
                        setHeaderTitle(mParentMatters.student_nm);
                        // Editable only for a parent before the server deadline; otherwise the
                        // submit button is hidden and the flag is passed to setViewEnable for the
                        // whole status area.
                        boolean editable = checkEditableTime(mEditableTime);
                        mSubmitBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
                        setViewEnable(findViewById(R.id.parent_status_view), editable);
                        mDateTv.setText(sdf.format(mParentMatters.issueDate));
                        mParentNoteEt.setText(mParentMatters.parentMsg);
                        // An existing teacher reply is shown to everyone; without one, the reply
                        // area stays as the layout left it until the role check below.
                        if (!TextUtils.isEmpty(mParentMatters.teacherMsg)) {
                            mTeacherReplyLl.setVisibility(View.VISIBLE);
                            mTeacherReplyEt.setText(mParentMatters.teacherMsg);
                        }
                        // parentStatusData is JSON that maps each section key to a list of string
                        // maps keyed "1", "2" and so on, the shape postParentMatters writes. An
                        // empty string skips all filling and leaves the defecation add button as
                        // the config set it.
                        if (!TextUtils.isEmpty(mParentMatters.parentStatusData)) {
                            HashMap<String, List<HashMap<String, String>>> parentStatusDataMap =
                                    GsonHelper.createGson().fromJson(mParentMatters.parentStatusData,
                                            new TypeToken<HashMap<String, List<HashMap<String,
                                                    String>>>>() {
                                            }.getType());
                            // parent_defecation
                            final HashMap<String, List<HashMap<String, String>>> defecationsMap =
                                    new HashMap<>();
                            for (Map.Entry<String, List<HashMap<String, String>>> entry :
                                    parentStatusDataMap.entrySet()) {
                                String key = entry.getKey();
                                List<HashMap<String, String>> mapValue = entry.getValue();
                                switch (key) {
                                    case "parent_wake_up_time":
                                        // A section hidden by the config is not filled, even when
                                        // the stored data contains it.
                                        if (mWakeUpView.getVisibility() == View.VISIBLE) {
                                            // Sections with a single value keep it in the first
                                            // list entry under key "1".
                                            setTextViewValue(mWakeUpTimeTv, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_meal_time":
                                        if (mMealTimeView.getVisibility() == View.VISIBLE) {
                                            setTextViewValue(mMealTimeTimeTv, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_meal_mothers_milk":
                                        if (mMealView.getVisibility() == View.VISIBLE) {
                                            setTextViewValue(mMealMotherMilkEt, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_meal_milk_powder":
                                        if (mMealView.getVisibility() == View.VISIBLE) {
                                            setTextViewValue(mMealMilkEt, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_meal_drink_status":
                                        if (mMealView.getVisibility() == View.VISIBLE) {
                                            setSpinnerValue(mMealSp, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_meal_drink_cc":
                                        if (mMealView.getVisibility() == View.VISIBLE) {
                                            setTextViewValue(mMealMilkCCEt, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_defecation_time":
                                    case "parent_defecation_status":
                                    case "parent_defecation_color":
                                        defecationsMap.put(key, mapValue);
                                        break;
                                    // For body status, key "1" holds the spinner text and key "2"
                                    // the free-text other value.
                                    case "parent_body":
                                        if (mBodyStatusView.getVisibility() == View.VISIBLE) {
                                            setSpinnerValue(
                                                    mBodyStatusSp, mapValue.get(0), "1");
                                            setTextViewValue(
                                                    mBodyStatusOtherEt, mapValue.get(0), "2");
                                        }
                                        break;
                                    case "parent_unwell":
                                        if (mUnWellView.getVisibility() == View.VISIBLE) {
                                            // The symptom text is set first and then searched for
                                            // six literal symptom names to decide which detail
                                            // rows show. Keys "2" to "7" fill the detail fields in
                                            // the same order postParentMatters writes them.
                                            setTextViewValue(mUnWellMulTv, mapValue.get(0), "1");
                                            String values = mUnWellMulTv.getText().toString();
                                            final boolean hasVomiting = values.contains("嘔吐");
                                            final boolean hasDiarrhoea = values.contains("腹瀉");
                                            final boolean hasErythema = values.contains("紅斑疹");
                                            final boolean hasAllergies = values.contains("皮膚過敏");
                                            final boolean hasFever = values.contains("發燒");
                                            final boolean hasOther = values.contains("其他");
                                            mUnWellVomitingView.setVisibility(hasVomiting ? View.VISIBLE : View.GONE);
                                            mUnWellDiarrhoeaView.setVisibility(hasDiarrhoea ? View.VISIBLE : View.GONE);
                                            mUnWellErythemaView.setVisibility(hasErythema ? View.VISIBLE : View.GONE);
                                            mUnWellAllergiesView.setVisibility(hasAllergies ? View.VISIBLE : View.GONE);
                                            mUnWellFeverView.setVisibility(hasFever ? View.VISIBLE : View.GONE);
                                            mUnWellOtherView.setVisibility(hasOther ? View.VISIBLE : View.GONE);
                                            // Detail fields are filled even when their rows stay
                                            // hidden, so hidden values from the stored data
                                            // survive into a later save.
                                            setTextViewValue(
                                                    ((EditText) findViewById(R.id.un_well_vomiting_times_et)), mapValue.get(0), "2");
                                            setTextViewValue(
                                                    ((EditText) findViewById(R.id.un_well_diarrhoea_times_et)), mapValue.get(0), "3");
                                            setTextViewValue(
                                                    ((TextView) findViewById(R.id.un_well_erythema_part_multi_tv)), mapValue.get(0), "4");
                                            setTextViewValue(
                                                    ((TextView) findViewById(R.id.un_well_allergies_part_multi_tv)), mapValue.get(0), "5");
                                            setTextViewValue(
                                                    ((EditText) findViewById(R.id.un_well_fever_et)), mapValue.get(0), "6");
                                            setTextViewValue(
                                                    ((EditText) findViewById(R.id.un_well_other_et)), mapValue.get(0), "7");
                                        }
                                        break;
                                    case "parent_feed_medicine":
                                        if (mFeedMedView.getVisibility() == View.VISIBLE) {
                                            setSpinnerValue(mFeedMedSp, mapValue.get(0), "1");
                                        }
                                        break;
                                    case "parent_vaccination":
                                        if (mVaccinationView.getVisibility() == View.VISIBLE) {
                                            setSpinnerValue(mVaccinationSp, mapValue.get(0), "1");
                                            setTextViewValue(
                                                    mVaccinationNameEt, mapValue.get(0), "2");
                                        }
                                        break;
                                }
                            }
                            // Editability also decides whether new rows can be added to a loaded
                            // matter.
                            mAddDefecationBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
                            // Rows are rebuilt only when defecation data arrived and the block is
                            // shown. The list is cleared first so that a repeated load does not
                            // duplicate rows.
                            if (defecationsMap.size() > 0 && mDefecationView.getVisibility() == View.VISIBLE) {
                                mDefecationList.removeAllViews();
                                // The row count comes from the time list, and entry i of the
                                // status and color lists fills the same row. Time, status and
                                // color lists of two entries each give two rows, reading index 0
                                // and then 1 from all three lists.
                                int childDefecationCount =
                                        defecationsMap.get("parent_defecation_time").size();
                                // With no rows the loop never updates the label, so zero is
                                // written here.
                                if (childDefecationCount == 0) {
                                    mDefecationCountTv.setText(getString(R.string.number_of_time_format, 0));
                                }
                                for (int i = 0; i < childDefecationCount; i++) {
                                    // Each row is built as a row from the add button would be,
                                    // then filled from the stored entry and locked or unlocked by
                                    // editability.
                                    final View itemView = View.inflate(EBabyParentMattersEditActivity.this, R.layout.list_item_ebaby_parent_status_defecation, null);
                                    LinearLayout defecationTimeView = (LinearLayout) itemView.findViewById(R.id.defecation_time_view);
                                    defecationTimeView.setVisibility(mShowDefecationTimeView ? View.VISIBLE : View.GONE);
                                    final TextView timeTv = (TextView) itemView.findViewById(R.id.defecation_time_tv);
                                    timeTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showTimePickerDialog(timeTv);
                                        }
                                    });
                                    if (defecationsMap.containsKey("parent_defecation_time")) {
                                        setTextViewValue(timeTv, defecationsMap.get("parent_defecation_time").get(i), "1");
                                    }
                                    LinearLayout statusView = (LinearLayout) itemView.findViewById(R.id.defecation_status_view);
                                    statusView.setVisibility(mShowDefecationStatusView ? View.VISIBLE : View.GONE);
                                    final Spinner statusSp = (Spinner) itemView.findViewById(R.id.defecation_status_sp);
                                    final LinearLayout statusOtherView = (LinearLayout) itemView.findViewById(R.id.defecation_status_other_view);
                                    final EditText statusOtherEt = (EditText) itemView.findViewById(R.id.defecation_status_other_et);
                                    setSpinnerOptions(statusSp, mContactBookConfig.getDefecationStatusOptions());
                                    // The stored status text decides whether the other row starts
                                    // visible; the item listener is attached only after the stored
                                    // selection and other text are applied.
                                    String status_value = defecationsMap.get("parent_defecation_status").get(i).get("1");
                                    setSpinnerValue(statusSp, defecationsMap.get("parent_defecation_status").get(i), "1");
                                    statusOtherView.setVisibility(status_value.contains("其他") ? View.VISIBLE : View.GONE);
                                    setTextViewValue(statusOtherEt, defecationsMap.get("parent_defecation_status").get(i), "2");
                                    // After the first fill, the listener decides: picking the
                                    // literal other option reveals the text row, and any other
                                    // choice hides it and clears its text, so stale text is not
                                    // saved.
                                    statusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            String selectedItem = parent.getSelectedItem().toString();
                                            if (selectedItem.equals("其他")) {
                                                statusOtherView.setVisibility(View.VISIBLE);
                                            } else {
                                                statusOtherView.setVisibility(View.GONE);
                                                statusOtherEt.getText().clear();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    LinearLayout colorView = (LinearLayout) itemView.findViewById(R.id.defecation_color_view);
                                    colorView.setVisibility(mShowDefecationColorView ? View.VISIBLE : View.GONE);
                                    final Spinner colorSp = (Spinner) itemView.findViewById(R.id.defecation_color_sp);
                                    final LinearLayout colorOtherView = (LinearLayout) itemView.findViewById(R.id.defecation_color_other_view);
                                    final EditText colorOtherEt = (EditText) itemView.findViewById(R.id.defecation_color_other_et);
                                    setSpinnerOptions(colorSp, mContactBookConfig.getDefecationColorOptions());
                                    String color_value = defecationsMap.get("parent_defecation_color").get(i).get("1");
                                    setSpinnerValue(colorSp, defecationsMap.get("parent_defecation_color").get(i), "1");
                                    colorOtherView.setVisibility(color_value.contains("其他") ? View.VISIBLE : View.GONE);
                                    setTextViewValue(colorOtherEt, defecationsMap.get("parent_defecation_color").get(i), "2");
                                    colorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            String selectedItem = parent.getSelectedItem().toString();
                                            if (selectedItem.equals("其他")) {
                                                colorOtherView.setVisibility(View.VISIBLE);
                                            } else {
                                                colorOtherView.setVisibility(View.GONE);
                                                colorOtherEt.getText().clear();
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });
                                    // Delete is shown and wired only for an editable matter;
                                    // otherwise it gets no listener.
                                    ImageButton deleteDefecationBtn =
                                            (ImageButton) itemView.findViewById(R.id.delete_defecation_item_btn);
                                    deleteDefecationBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
                                    deleteDefecationBtn.setOnClickListener(editable ?
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                                                    mDefecationList.removeView(itemView);
                                                    mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                                                }
                                            } : null);
                                    // The label is rewritten after each added row, so it ends
                                    // equal to the number of rows built.
                                    mDefecationList.addView(itemView);
                                    mDefecationCountTv.setText(getString(R.string.number_of_time_format,
                                            mDefecationList.getChildCount()));
                                    // Editability is applied to the row's own widgets after it
                                    // joins the list.
                                    setViewEnable(itemView, editable);
                                }
                            }
                        }
                        // Staff (level above parent) always see the reply area. They can type only
                        // when no reply exists; otherwise the reply is shown and the header submit
                        // button is hidden, so this screen sends at most one reply per matter.
                        // Parents lose the header button when viewing an existing matter.
                        if (getUser_2().userLevel> User.LEVEL_PARENT) {
                            mTeacherReplyLl.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(mParentMatters.teacherMsg)) {
                                setViewEnable(mTeacherReplyLl, true);
                            } else {
                                hiddenHeaderRightBtn();
                                mTeacherReplyEt.setText(mParentMatters.teacherMsg);
                            }
                        } else {
                            hiddenHeaderRightBtn();
                        }
                    }
                });
    }

    /**
     * Decides whether a loaded matter can be changed.
     */
    private boolean checkEditableTime(String editableTime) {
        // Staff are never allowed to edit the parent's fields, whatever the deadline.
        if (!mForParent) return false;
        Date now = new Date();
        Date editableDate = null;
        try {
            // A parse failure logs the stack trace and leaves editableDate null, which the return
            // treats as not editable.
            editableDate = sdf1.parse(editableTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Strictly before: at the exact deadline minute, or later, editing is closed.
        return editableDate != null && now.before(editableDate);
    }

    /**
     * Fills a view from one field of a stored entry. A missing key clears the view, so text from
     * an earlier load or a default does not remain.
     */
    private void setTextViewValue(TextView textView, HashMap<String, String> data, String key) {
        if (data.containsKey(key)) textView.setText(data.get(key));
        else textView.setText("");
    }

    /**
     * Selects the stored text in the spinner; a missing key selects the first option.
     */
    private void setSpinnerValue(Spinner spinner, HashMap<String, String> data, String key) {
        if (data.containsKey(key)) {
            String value = data.get(key);
            // The cast needs the ArrayAdapter that setSpinnerOptions installs; getPosition finds
            // the option by equal text.
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value));
        } else spinner.setSelection(0);
    }

    /**
     * The picker opens at the current time, not at the text already shown, and uses a 12-hour
     * display. The callback still receives 0 to 23, so 2:05 PM is written as "14:05".
     */
    private void showTimePickerDialog(final TextView textView) {
        Calendar c = Calendar.getInstance();
        TimePickerDialog picker = new TimePickerDialog(EBabyParentMattersEditActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
                        textView.setText(TextUtils.concat(df.format(hour), ":", df.format
                                (minutes)));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        picker.show();
    }

    /**
     * Creates a new adapter on each call, so the spinner restarts at the first option, and any
     * selection made before is lost.
     */
    private void setSpinnerOptions(Spinner spinner, String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(EBabyParentMattersEditActivity.this,
                R.layout.ebaby_spinner_item, R.id.spinner_item_tv, options);
        spinner.setAdapter(adapter);
    }

    /**
     * Click handler for the header button, the add button, the two time texts, the date row and
     * the submit button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Builds a blank defecation row. The config flags decide which parts show, both
            // spinners start at their first config option, and each other field appears or is
            // cleared with the spinner choice.
            case R.id.add_defecation_item_btn:
                final View itemView = View.inflate(EBabyParentMattersEditActivity.this, R.layout
                        .list_item_ebaby_parent_status_defecation, null);
                LinearLayout defecationTimeView =
                        (LinearLayout) itemView.findViewById(R.id.defecation_time_view);
                defecationTimeView.setVisibility(mShowDefecationTimeView ? View.VISIBLE : View.GONE);
                final TextView timeTv = (TextView) itemView.findViewById(R.id.defecation_time_tv);
                timeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTimePickerDialog(timeTv);
                    }
                });
                LinearLayout statusView =
                        (LinearLayout) itemView.findViewById(R.id.defecation_status_view);
                statusView.setVisibility(mShowDefecationStatusView ? View.VISIBLE : View.GONE);
                final Spinner statusSp =
                        (Spinner) itemView.findViewById(R.id.defecation_status_sp);
                final LinearLayout statusOtherView =
                        (LinearLayout) itemView.findViewById(R.id.defecation_status_other_view);
                final EditText statusOtherEt =
                        (EditText) itemView.findViewById(R.id.defecation_status_other_et);
                // This needs the loaded config; the add button only gets this listener inside
                // initContactBookConfig, after the config has arrived.
                setSpinnerOptions(statusSp, mContactBookConfig.getDefecationStatusOptions());
                statusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        String selectedItem = parent.getSelectedItem().toString();
                        if (selectedItem.equals("其他")) {
                            statusOtherView.setVisibility(View.VISIBLE);
                        } else {
                            statusOtherView.setVisibility(View.GONE);
                            statusOtherEt.getText().clear();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                LinearLayout colorView =
                        (LinearLayout) itemView.findViewById(R.id.defecation_color_view);
                colorView.setVisibility(mShowDefecationColorView ? View.VISIBLE : View.GONE);
                final Spinner colorSp = (Spinner) itemView.findViewById(R.id.defecation_color_sp);
                final LinearLayout colorOtherView =
                        (LinearLayout) itemView.findViewById(R.id.defecation_color_other_view);
                final EditText colorOtherEt =
                        (EditText) itemView.findViewById(R.id.defecation_color_other_et);
                setSpinnerOptions(colorSp, mContactBookConfig.getDefecationColorOptions());
                colorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        String selectedItem = parent.getSelectedItem().toString();
                        if (selectedItem.equals("其他")) {
                            colorOtherView.setVisibility(View.VISIBLE);
                        } else {
                            colorOtherView.setVisibility(View.GONE);
                            colorOtherEt.getText().clear();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                ImageButton deleteDefecationBtn =
                        (ImageButton) itemView.findViewById(R.id.delete_defecation_item_btn);
                // Delete removes only this row and recounts from the list, so the label keeps
                // matching the rows left.
                deleteDefecationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                        mDefecationList.removeView(itemView);
                        mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                    }
                });
                // New rows go to the end, so row order in the list is the order sent in the three
                // defecation lists.
                mDefecationList.addView(itemView);
                mDefecationCountTv.setText(getString(R.string.number_of_time_format,
                        mDefecationList.getChildCount()));
                break;
            case R.id.header_right_btn:
                // Parents open the log screen for the same child; CLEAR_TOP brings an existing log
                // instance forward and closes the screens above it.
                if (mForParent) {
                    Intent intent = new Intent(EBabyParentMattersEditActivity.this,
                            EBabyParentMattersLogActivity.class);
                    intent.putExtra(EXTRA_NAME_PARENT_MATTERS_CHILD, mChild);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Staff confirm in a dialog before saveParentMatters sends the reply.
                    Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder
                            (EBabyParentMattersEditActivity.this)
                            .setMessage(R.string.sure_to_reply_parent_matters)
                            .setPositiveButton(R.string.confirm, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                    saveParentMatters();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null);
                    showAlertDialog(builder);
                }
                break;
            // Both time texts share one picker, which writes into whichever view was clicked.
            case R.id.meal_time_tv:
            case R.id.wake_up_time_tv:
                showTimePickerDialog((TextView) view);
                break;
            // The date picker starts from mCalendar. DatePicker months are zero-based like
            // Calendar.MONTH, so the values pass straight through without adding one.
            case R.id.pick_date_ll:
                DatePickerDialog pickDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        // Only the date fields change; the time of day already held in mCalendar
                        // stays and is sent with the issue date.
                        mCalendar.set(Calendar.YEAR, year);
                        mCalendar.set(Calendar.MONTH, month);
                        mCalendar.set(Calendar.DAY_OF_MONTH, day);
                        mDateTv.setText(sdf.format(mCalendar.getTime()));
                    }
                }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get
                        (Calendar.DAY_OF_MONTH));
                pickDate.show();
                break;
            // The bottom submit button saves the parent's form after a confirmation dialog.
            case R.id.submit_btn:
                Tool.hideKeyboard(EBabyParentMattersEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyParentMattersEditActivity
                        .this)
                        .setMessage(R.string.sure_to_submit_parent_matters)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                postParentMatters();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
                break;
        }
    }

    /**
     * Collects every section the config left visible into the key-to-list shape that the detail
     * loader reads, then saves it with the parent note. Hidden sections are left out of the map,
     * not sent empty.
     */
    private void postParentMatters() {
        HashMap<String, List<HashMap<String, String>>> parentStatusMap = new HashMap<>();
        // Single-value sections become a one-entry list whose map holds the value under key "1".
        if (mWakeUpView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_wake_up_time = new ArrayList<>();
            HashMap<String, String> parent_wake_up_time_value = new HashMap<>();
            parent_wake_up_time_value.put("1", mWakeUpTimeTv.getText().toString());
            parent_wake_up_time.add(parent_wake_up_time_value);
            parentStatusMap.put("parent_wake_up_time", parent_wake_up_time);
        }
        if (mMealTimeView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_meal_time = new ArrayList<>();
            HashMap<String, String> parent_meal_time_value = new HashMap<>();
            parent_meal_time_value.put("1", mMealTimeTimeTv.getText().toString());
            parent_meal_time.add(parent_meal_time_value);
            parentStatusMap.put("parent_meal_time", parent_meal_time);
        }
        // All four meal entries are sent whenever the meal block is visible, even if a sub-row was
        // hidden by its own key.
        if (mMealView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_meal_mothers_milk = new ArrayList<>();
            List<HashMap<String, String>> parent_meal_milk_powder = new ArrayList<>();
            List<HashMap<String, String>> parent_meal_drink_status = new ArrayList<>();
            List<HashMap<String, String>> parent_meal_drink_cc = new ArrayList<>();
            HashMap<String, String> parent_meal_mothers_milk_value = new HashMap<>();
            parent_meal_mothers_milk_value.put("1", mMealMotherMilkEt.getText().toString());
            parent_meal_mothers_milk.add(parent_meal_mothers_milk_value);
            parentStatusMap.put("parent_meal_mothers_milk", parent_meal_mothers_milk);
            HashMap<String, String> parent_meal_milk_powder_value = new HashMap<>();
            parent_meal_milk_powder_value.put("1", mMealMilkEt.getText().toString());
            parent_meal_milk_powder.add(parent_meal_milk_powder_value);
            parentStatusMap.put("parent_meal_milk_powder", parent_meal_milk_powder);
            HashMap<String, String> parent_meal_drink_status_value = new HashMap<>();
            parent_meal_drink_status_value.put("1", mMealSp.getSelectedItem().toString());
            parent_meal_drink_status.add(parent_meal_drink_status_value);
            parentStatusMap.put("parent_meal_drink_status", parent_meal_drink_status);
            HashMap<String, String> parent_meal_drink_cc_value = new HashMap<>();
            parent_meal_drink_cc_value.put("1", mMealMilkCCEt.getText().toString());
            parent_meal_drink_cc.add(parent_meal_drink_cc_value);
            parentStatusMap.put("parent_meal_drink_cc", parent_meal_drink_cc);
        }
        // One entry per row, in row order, so index i in the three lists describes the same row,
        // which is how the loader pairs them. With no rows, three empty lists are sent.
        if (mDefecationView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_defecation_time = new ArrayList<>();
            List<HashMap<String, String>> parent_defecation_status = new ArrayList<>();
            List<HashMap<String, String>> parent_defecation_color = new ArrayList<>();
            int childCount = mDefecationList.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup viewGroup = (ViewGroup) mDefecationList.getChildAt(i);
                HashMap<String, String> defecation_time_value = new HashMap<>();
                defecation_time_value.put("1", ((TextView) viewGroup.findViewById(R.id.defecation_time_tv)).getText().toString());
                parent_defecation_time.add(defecation_time_value);
                HashMap<String, String> defecation_status_value = new HashMap<>();
                // The spinner text is stored as shown, so the loader can find it again with
                // getPosition as long as the options keep the same wording.
                defecation_status_value.put("1", ((Spinner) viewGroup.findViewById(R.id.defecation_status_sp)).getSelectedItem().toString());
                // The other text is sent even when its row is hidden; the spinner listener clears
                // it when a non-other option is picked.
                defecation_status_value.put("2", ((EditText) viewGroup.findViewById(R.id.defecation_status_other_et)).getText().toString());
                parent_defecation_status.add(defecation_status_value);
                HashMap<String, String> defecation_color_value = new HashMap<>();
                defecation_color_value.put("1", ((Spinner) viewGroup.findViewById(R.id.defecation_color_sp)).getSelectedItem().toString());
                defecation_color_value.put("2", ((EditText) viewGroup.findViewById(R.id.defecation_color_other_et)).getText().toString());
                parent_defecation_color.add(defecation_color_value);
            }
            parentStatusMap.put("parent_defecation_time", parent_defecation_time);
            parentStatusMap.put("parent_defecation_status", parent_defecation_status);
            parentStatusMap.put("parent_defecation_color", parent_defecation_color);
        }
        if (mBodyStatusView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_body = new ArrayList<>();
            HashMap<String, String> parent_body_value = new HashMap<>();
            parent_body_value.put("1", mBodyStatusSp.getSelectedItem().toString());
            parent_body_value.put("2", mBodyStatusOtherEt.getText().toString());
            parent_body.add(parent_body_value);
            parentStatusMap.put("parent_body", parent_body);
        }
        // The symptom fields are looked up by id again here; keys "1" to "7" match the ones the
        // loader reads back, and hidden detail rows still send their current text.
        if (mUnWellView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_unwell = new ArrayList<>();
            HashMap<String, String> parent_unwell_value = new HashMap<>();
            parent_unwell_value.put("1", ((TextView) findViewById(R.id.un_well_multi_tv)).getText().toString());
            parent_unwell_value.put("2", ((EditText) findViewById(R.id.un_well_vomiting_times_et)).getText().toString());
            parent_unwell_value.put("3", ((EditText) findViewById(R.id.un_well_diarrhoea_times_et)).getText().toString());
            parent_unwell_value.put("4", ((TextView) findViewById(R.id.un_well_erythema_part_multi_tv)).getText().toString());
            parent_unwell_value.put("5", ((TextView) findViewById(R.id.un_well_allergies_part_multi_tv)).getText().toString());
            parent_unwell_value.put("6", ((EditText) findViewById(R.id.un_well_fever_et)).getText().toString());
            parent_unwell_value.put("7", ((EditText) findViewById(R.id.un_well_other_et)).getText().toString());
            parent_unwell.add(parent_unwell_value);
            parentStatusMap.put("parent_unwell", parent_unwell);
        }
        if (mFeedMedView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_feed_medicine = new ArrayList<>();
            HashMap<String, String> parent_feed_medicine_value = new HashMap<>();
            parent_feed_medicine_value.put("1", mFeedMedSp.getSelectedItem().toString());
            parent_feed_medicine.add(parent_feed_medicine_value);
            parentStatusMap.put("parent_feed_medicine", parent_feed_medicine);
        }
        if (mVaccinationView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> parent_vaccination = new ArrayList<>();
            HashMap<String, String> parent_vaccination_value = new HashMap<>();
            parent_vaccination_value.put("1", mVaccinationSp.getSelectedItem().toString());
            parent_vaccination_value.put("2", mVaccinationNameEt.getText().toString());
            parent_vaccination.add(parent_vaccination_value);
            parentStatusMap.put("parent_vaccination", parent_vaccination);
        }
        // The progress dialog opens only after all values have been read from the views.
        showProgressDialog(R.string.loading);
        BodyParam.EBabyContactBookParentMatter matter = new BodyParam.EBabyContactBookParentMatter();
        matter.apiToken = mApiToken;
        // 0 for a new matter, or the id of the opened one.
        matter.matterId = mMatterId;
        // The long user id is narrowed to int for the request body.
        matter.userId = (int) mUserId;
        matter.schoolId = mSchoolId;
        // studentId comes from mChild, whether it came from the intent or was built from a loaded
        // matter.
        matter.studentId = mChild.subId;
        // The date held in mCalendar, including its time of day, is sent as issueDate.
        matter.issueDate = mCalendar.getTime();
        // The map is turned into a JSON string by the app's Gson and sent as text inside the body,
        // for example {"parent_meal_time":[{"1":"12:30"}]}.
        matter.parentStatusData = GsonHelper.createGson().toJson(parentStatusMap, new TypeToken<HashMap>() {
        }.getType());
        matter.parentMsg = mParentNoteEt.getText().toString();
        // A parent submission always sends an empty teacher message.
        matter.teacherMsg = "";
        ApiHelper.getApiService()
                .saveBabyContactBookParentMatter(matter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(),
                        false) {
                    @Override
                    public void onNext(RequestResult<String> requestResult) {
                        // A null result leaves the form open with nothing shown.
                        if (requestResult == null) return;
                        // A positive code counts as success: the log screen for the child opens
                        // with CLEAR_TOP and SINGLE_TOP, so an existing instance is reused, and
                        // this screen closes. Otherwise the server message is shown in a dialog
                        // and the form stays open for another try.
                        if (requestResult.code > 0) {
                            showToast(R.string.code_success);
                            Intent intent = new Intent(getApplicationContext(),
                                    EBabyParentMattersLogActivity.class);
                            intent.putExtra(EXTRA_NAME_PARENT_MATTERS_CHILD, mChild);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder
                                    (EBabyParentMattersEditActivity.this)
                                    .setMessage(requestResult.message)
                                    .setPositiveButton(R.string.confirm, null);
                            showAlertDialog(builder);
                        }
                    }
                });
    }

    /**
     * Staff reply path. The matter id comes from mParentMatters, and the status data and parent
     * message are sent empty, so only the teacher message has content.
     */
    private void saveParentMatters() {
        String reply_msg = mTeacherReplyEt.getText().toString();
        // Empty reply text stops here with a toast, before any request is made.
        if (TextUtils.isEmpty(reply_msg)) {
            showToast(R.string.please_input_msg_activity_reply_msg);
            return;
        }
        showProgressDialog(R.string.loading);
        BodyParam.EBabyContactBookParentMatter matter = new BodyParam.EBabyContactBookParentMatter();
        matter.apiToken = mApiToken;
        // Unlike postParentMatters, the id comes from the loaded matter, not from the intent.
        matter.matterId = mParentMatters.matter_id;
        matter.userId = (int) mUserId;
        matter.schoolId = mSchoolId;
        matter.studentId = mChild.subId;
        // mCalendar holds the loaded matter's issue date at this point, because staff have no date
        // change wired after the load.
        matter.issueDate = mCalendar.getTime();
        // Empty status data and parent message are sent on purpose, because this path only carries
        // the reply.
        matter.parentStatusData = "";
        matter.parentMsg = "";
        matter.teacherMsg = reply_msg;
        ApiHelper.getApiService()
                .saveBabyContactBookParentMatter(matter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(),
                        true) {
                    @Override
                    public void onNext(RequestResult<String> requestResult) {
                        if (requestResult == null) return;
                        // On success the screen just closes; on failure the server message is
                        // shown as a toast and the reply text stays for another try.
                        if (requestResult.code > 0) {
                            showToast(R.string.code_success);
                            finish();
                        } else {
                            showToast(requestResult.message);
                        }
                    }
                });
    }
}
