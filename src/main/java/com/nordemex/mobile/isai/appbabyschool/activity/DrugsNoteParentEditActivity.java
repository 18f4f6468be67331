/*
 * An Android screen where a parent creates or edits a medication note for a child. The parent
 * picks the child and classes from a right-side sliding menu, then sets a date, a number of days,
 * drug type, reason, content and timing options with remarks, a medicine photo and a handwritten
 * signature, and submits. onNewIntent chooses create or edit mode from the intent and loads the
 * note into the widgets. validView derives visibility and text from shared state: the option flag
 * arrays, the remark arrays and mDrugsNote. fillData copies the widgets back before submit
 * validates, uploads any new photo and calls submitDrugsNote; the sliding-menu methods forward to
 * SlidingActivityHelper.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UploadFile;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the sliding-menu base by forwarding to mHelper, gets picker results through
 * PickMsgTargetListFragment.Callback (onDone and onCancel), and routes every registered control
 * click to the single onClick method.
 */
public class DrugsNoteParentEditActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, PickMsgTargetListFragment.Callback, View.OnClickListener {

    /**
     * Request code for DrugsSignatureActivity. It differs from PICK_FROM_LOCAL and TAKE_PICTURE so
     * that onActivityResult can tell the three returns apart.
     */
    private static final int PARENT_SIGNATURE = 1;
    /**
     * Intent extra key holding a serialized DrugsNote. When the extra is present the screen edits
     * that note; when it is absent the screen starts a new one.
     */
    public static final String EXTRA_NAME_DRUGS_NOTE = "EXTRA_NAME_DRUGS_NOTE";

    /**
     * True when the intent carried no note. Submit reads it to decide whether a first signature is
     * required or a changed one.
     */
    private boolean mCreatedMode;
    /**
     * Formats the chosen note date with the day name in parentheses, using the device locale.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd (EEEEE)", Locale.getDefault());
    /**
     * Working date for the note. onNewIntent copies it from mDrugsNote.noteDate, the date picker
     * changes its year, month and day, and fillData writes it back to the note.
     */
    private Calendar mNoteDate;
    /**
     * Labels for the note-days chooser, longest first, so that a picked index maps to a day count
     * as length minus index.
     */
    private String[] mNoteDaysOptions;
    private DrugsNote mDrugsNote;
    /**
     * Labels for the three timing groups. Index i of an options array, its flag array, its remark
     * array and its view-group array all refer to the same timing option.
     */
    private String[] mIntMedOptions;
    private String[] mOinOptions;
    private String[] mEyeDropsOptions;
    /**
     * Row groups for each timing option, filled by initView in the same order as the option
     * labels.
     */
    private ViewGroup[] mIntMedViewGroups;
    private ViewGroup[] mOinViewGroups;
    private ViewGroup[] mEyeDropsViewGroups;
    /**
     * Must be ticked before a submit is accepted.
     */
    private CheckBox mAgreeCb;
    /**
     * Shows the medicine photo. Tapping it previews the current photo or offers a new one.
     */
    private ImageView mMedicineImgIv;

    /**
     * Remark text for each timing option, kept at the same index as the option flags. These arrays
     * are read only when validView is called with nedFill true, to fill the row EditTexts.
     */
    private String[] mIntMedOptionRemarkVals;
    private String[] mOinOptionRemarkVals;
    private String[] mEyeDropsOptionRemarkVals;

    /**
     * The medicine photo now shown. It is either a local image with imgPath (picked or taken) or,
     * in edit mode, a stored image with only serverPic set. It is null when there is no photo.
     */
    private PickPicListAdapter.Item mTempPic;

    /**
     * Selection flags for each timing option. The multi-choice dialogs write into these arrays in
     * place, and validView shows a row only when its flag and its group checkbox are both set.
     */
    private boolean[] mIntMedOptionVals;
    private boolean[] mOinOptionVals;
    private boolean[] mEyeDropsOptionVals;
    /**
     * Holds the local images to upload. Its imageList is passed to the picker as the current
     * selection and read at submit time to decide whether an upload runs.
     */
    private UploadFile mUploadFile;
    private ImageView mSignatureIv;
    private RelativeLayout mAddSignBtn;
    /**
     * The signature the note had when it was opened for editing. Submit rejects an edit whose
     * signature still equals it.
     */
    private String mOriParentSign;

    /**
     * Sets up the sliding helper before the first setContentView call, because the overridden
     * setContentView methods register views with mHelper. It then builds the option arrays, runs
     * initView and onNewIntent with the launch intent, and loads extra remark lines from the
     * server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drugs_note_parent_edit);
        setBehindContentView(R.layout.sliding_main_menu);
        // On a fresh start the picker fragment is created and placed in the menu. After recreation
        // the fragment manager has already restored it, so it is looked up instead, and the
        // pending camera file path is restored from the bundle.
        if(savedInstanceState==null){
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(true);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment)getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
            String takePath = savedInstanceState.getString(STATE_TAKE_FILE);
            if (takePath != null) {
                mTakeFile = new File(takePath);
            }
        }

        // customize the SlidingMenu
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);

        // The menu slides in from the right and cannot be opened by swiping over the content. It
        // opens only through showMenu or toggle.
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);


        // Starts at the current time. onNewIntent overwrites it from the note.
        mNoteDate = Calendar.getInstance();
        // Index 0 reads 5 days and index 4 reads 1 day. The note-days handler turns index which
        // into length minus which, so the first entry gives 5.
        mNoteDaysOptions = new String[5];
        mNoteDaysOptions[0] = getString(R.string.day_format, 5);
        mNoteDaysOptions[1] = getString(R.string.day_format, 4);
        mNoteDaysOptions[2] = getString(R.string.day_format, 3);
        mNoteDaysOptions[3] = getString(R.string.day_format, 2);
        mNoteDaysOptions[4] = getString(R.string.day_format, 1);

        // Six internal-medicine timing labels. The flag and remark arrays are sized from this
        // array here, but onNewIntent later replaces them with the note's own arrays.
        mIntMedOptions = new String[6];
        mIntMedOptions[0] = getString(R.string.drugs_note_label_drug_time_int_med_01);
        mIntMedOptions[1] = getString(R.string.drugs_note_label_drug_time_int_med_02);
        mIntMedOptions[2] = getString(R.string.drugs_note_label_drug_time_int_med_03);
        mIntMedOptions[3] = getString(R.string.drugs_note_label_drug_time_int_med_04);
        mIntMedOptions[4] = getString(R.string.drugs_note_label_drug_time_int_med_05);
        mIntMedOptions[5] = getString(R.string.drugs_note_label_drug_time_int_med_06);
        mIntMedOptionVals = new boolean[mIntMedOptions.length];
        mIntMedOptionRemarkVals = new String[mIntMedOptions.length];

        // Created before onNewIntent and the camera dialog, both of which read its imageList.
        mUploadFile = new UploadFile();

        mOinOptions = new String[3];
        mOinOptions[0] = getString(R.string.drugs_note_label_drug_time_oin_01);
        mOinOptions[1] = getString(R.string.drugs_note_label_drug_time_oin_02);
        mOinOptions[2] = getString(R.string.drugs_note_label_drug_time_oin_03);
        mOinOptionVals = new boolean[mOinOptions.length];
        mOinOptionRemarkVals = new String[mOinOptions.length];

        mEyeDropsOptions = new String[6];
        mEyeDropsOptions[0] = getString(R.string.drugs_note_label_drug_time_eye_drops_01);
        mEyeDropsOptions[1] = getString(R.string.drugs_note_label_drug_time_eye_drops_02);
        mEyeDropsOptions[2] = getString(R.string.drugs_note_label_drug_time_eye_drops_03);
        mEyeDropsOptions[3] = getString(R.string.drugs_note_label_drug_time_eye_drops_04);
        mEyeDropsOptions[4] = getString(R.string.drugs_note_label_drug_time_eye_drops_05);
        mEyeDropsOptions[5] = getString(R.string.drugs_note_label_drug_time_eye_drops_06);
        mEyeDropsOptionVals = new boolean[mEyeDropsOptions.length];
        mEyeDropsOptionRemarkVals = new String[mEyeDropsOptions.length];

        // initView must run before onNewIntent, because onNewIntent and the validView call it
        // makes use the view-group arrays and photo view that initView caches.
        initView();
        onNewIntent(getIntent());

        // Fetches remark strings for the remark section. Each string is inflated as a numbered row
        // and appended to the remark container; a null list adds nothing.
        ApiHelper.getApiService().getDrugsNoteRemarkList(getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<String> remarkList) {
                        if (remarkList == null) {
                            return;
                        }

                        // Numbering continues from 5, so three remarks appear as 5., 6. and 7.
                        int label = 5;
                        LayoutInflater inflater = getLayoutInflater();
                        LinearLayout rl = (LinearLayout) findViewById(R.id.drugs_note_drug_remark_ll);
                        for (String remark : remarkList) {
                            View view = inflater.inflate(R.layout.inc_drugs_note_remark, null, false);
                            TextView noTv = (TextView) view.findViewById(R.id.no_tv);
                            TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
                            noTv.setText(label + ".");
                            remarkTv.setText(remark);
                            rl.addView(view);
                            label++;
                        }
                    }
                });
    }

    /**
     * Chooses create or edit mode from the extra and sets which fields may be changed. It then
     * copies every note field into the widgets and option arrays, and finishes with
     * validView(true) so that the remark EditTexts are filled.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDrugsNote = (DrugsNote) intent.getSerializableExtra(EXTRA_NAME_DRUGS_NOTE);
        // With no extra, a fresh DrugsNote is edited. Student, class, date and days can all be
        // chosen, and the delete button is hidden.
        if (mDrugsNote == null) {
            mCreatedMode = true;
            mDrugsNote = new DrugsNote();
            mHeaderRightBtn.setText(R.string.submit);

            findViewById(R.id.drugs_note_pick_student_ll).setClickable(true);
            findViewById(R.id.drugs_note_student_name_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_pick_class_ll).setClickable(true);
            findViewById(R.id.drugs_note_class_name_iv).setVisibility(View.VISIBLE);

            findViewById(R.id.drugs_note_date_tv).setClickable(true);
            findViewById(R.id.drugs_note_note_days_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_note_days_tv).setClickable(true);
            findViewById(R.id.drugs_note_del_btn).setVisibility(View.GONE);
        } else {
            // For an existing note, student, date and note days are locked, classes stay editable,
            // and deleting is offered.
            mCreatedMode = false;
            mHeaderRightBtn.setText(R.string.modify);
            findViewById(R.id.drugs_note_pick_student_ll).setClickable(false);
            findViewById(R.id.drugs_note_student_name_iv).setVisibility(View.INVISIBLE);

            findViewById(R.id.drugs_note_pick_class_ll).setClickable(true);
            findViewById(R.id.drugs_note_class_name_iv).setVisibility(View.VISIBLE);

            findViewById(R.id.drugs_note_date_tv).setClickable(false);
            findViewById(R.id.drugs_note_note_days_ll).setVisibility(View.GONE);
            findViewById(R.id.drugs_note_note_days_tv).setClickable(false);
            findViewById(R.id.drugs_note_del_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_del_btn).setOnClickListener(this);


            // Remembered so that submit can require a new signature.
            mOriParentSign = mDrugsNote.parentSignImage;
            final List<Long> selectedCourseIdList = new ArrayList<>();
            // studentCourseId is a comma-separated id list, the same form submit writes. For "12,
            // 15,x" the trimmed 12 and 15 are kept, and the bad token is logged and skipped.
            if (mDrugsNote.studentCourseId != null) {
                String[] ss = mDrugsNote.studentCourseId.split(",");
                for (String idStr : ss) {
                    try {
                        long id = Long.parseLong(idStr.trim());
                        selectedCourseIdList.add(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Ids alone cannot show class names, so the student's targets are fetched. Only
            // targets whose targetId is in the list become mClasses, and then the names are shown.
            // With no valid ids no request is made.
            if (selectedCourseIdList.size() > 0) {
                ApiHelper.getApiService().getMsgTarget(getUser_2().userId, getUser_2().schoolId,
                        1, "", "", String.valueOf(mDrugsNote.studentId), getUser_2().apiToken.token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<List<MsgTarget>>(this, false) {
                            @Override
                            public void onNext(List<MsgTarget> msgTargets) {
                                if (msgTargets == null) {
                                    return;
                                }

                                // Replaced as a whole, so any earlier class choice is dropped once
                                // the response arrives.
                                mClasses = new ArrayList<>();
                                for (MsgTarget course : msgTargets) {
                                    if (selectedCourseIdList.contains(course.targetId)) {
                                        mClasses.add(course);
                                    }
                                }

                                fillClassName();
                            }
                        });
            }
        }

        // From here each note field drives a widget. A checkbox is ticked when its field is
        // non-null, and text-backed fields also fill their EditText. fillData writes the reverse
        // mapping, with "" marking a ticked box that has no text.
        mNoteDate.setTime(mDrugsNote.noteDate);

        ((CheckBox) findViewById(R.id.drugs_note_drug_type_01_cb)).setChecked(mDrugsNote.drugType01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_type_02_cb)).setChecked(mDrugsNote.drugType02 != null);

        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_01_cb)).setChecked(mDrugsNote.drugReason01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_02_cb)).setChecked(mDrugsNote.drugReason02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_03_cb)).setChecked(mDrugsNote.drugReason03 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_04_cb)).setChecked(mDrugsNote.drugReason04 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_05_cb)).setChecked(mDrugsNote.drugReason05 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_06_cb)).setChecked(mDrugsNote.drugReason06 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_07_cb)).setChecked(mDrugsNote.drugReason07 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_08_cb)).setChecked(mDrugsNote.drugReason08 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).setChecked(mDrugsNote.drugReason09 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).setChecked(mDrugsNote.drugReason10 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_reason_09_et)).setText(mDrugsNote.drugReason09);
        ((EditText) findViewById(R.id.drugs_note_drug_reason_10_et)).setText(mDrugsNote.drugReason10);

        ((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).setChecked(mDrugsNote.drugContent01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).setChecked(mDrugsNote.drugContent02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).setChecked(mDrugsNote.drugContent03 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).setChecked(mDrugsNote.drugContent04 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).setChecked(mDrugsNote.drugContent05 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_content_01_et)).setText(mDrugsNote.drugContent01);
        ((EditText) findViewById(R.id.drugs_note_drug_content_02_et)).setText(mDrugsNote.drugContent02);
        ((EditText) findViewById(R.id.drugs_note_drug_content_03_et)).setText(mDrugsNote.drugContent03);
        ((EditText) findViewById(R.id.drugs_note_drug_content_04_et)).setText(mDrugsNote.drugContent04);
        ((EditText) findViewById(R.id.drugs_note_drug_content_05_et)).setText(mDrugsNote.drugContent05);

        ((CheckBox) findViewById(R.id.drugs_note_drug_time_int_med_cb)).setChecked(!mDrugsNote.noIntMed());
        // The arrays are replaced with the note's own, so their lengths come from DrugsNote.
        // validView and fillData index the view-group arrays with those lengths, so the arrays
        // must not be longer than 6, 3 and 6.
        mIntMedOptionVals = mDrugsNote.getIntMedOptVals();
        mIntMedOptionRemarkVals = mDrugsNote.getIntMedOptRemarkVals();

        ((CheckBox) findViewById(R.id.drugs_note_drug_time_oin_cb)).setChecked(!mDrugsNote.noOin());
        mOinOptionVals = mDrugsNote.getOinOptVals();
        mOinOptionRemarkVals = mDrugsNote.getOinOptRemarkVals();

        ((CheckBox) findViewById(R.id.drugs_note_drug_time_eye_drops_cb)).setChecked(!mDrugsNote.noEyeDrops());
        mEyeDropsOptionVals = mDrugsNote.getEyeDropsOptVals();
        mEyeDropsOptionRemarkVals = mDrugsNote.getEyeDropsOptRemarkVals();

        // A stored server image is wrapped as mTempPic with only serverPic set. submit uploads
        // only when mUploadFile.imageList holds a picked image, so this existing image is kept
        // as is.
        if (!TextUtils.isEmpty(mDrugsNote.medicineImage)) {
            mTempPic = new PickPicListAdapter.Item();
            mTempPic.serverPic = mDrugsNote.medicineImage;
            // Loads the stored image by its server URL, requested at 500 by 500.
            Glide.with(DrugsNoteParentEditActivity.this).load(ApiHelper.getQiniuUrl(mDrugsNote.medicineImage)).override(500, 500).into(mMedicineImgIv);
        }

        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_01_cb)).setChecked(mDrugsNote.drugRemark01 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_02_cb)).setChecked(mDrugsNote.drugRemark02 != null);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).setChecked(mDrugsNote.drugRemark03 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_remark_03_et)).setText(mDrugsNote.drugRemark03);
        ((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).setChecked(mDrugsNote.drugRemark04 != null);
        ((EditText) findViewById(R.id.drugs_note_drug_remark_04_et)).setText(mDrugsNote.drugRemark04);

        // true copies the remark arrays into the row EditTexts. Later calls pass false so that
        // remarks the user has typed are not overwritten.
        validView(true);
    }

    /**
     * Registers this activity as the click listener for each interactive control. It also caches
     * the timing-option row groups, the agree box, the signature views and the photo view for
     * validView, fillData and onClick.
     */
    @Override
    public void initView() {
        super.initView();
        this.setHeaderTitle(getString(R.string.drugs_note_detail));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));

        findViewById(R.id.header_right_btn).setOnClickListener(this);
        findViewById(R.id.drugs_note_pick_student_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_pick_class_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_date_tv).setOnClickListener(this);
        findViewById(R.id.drugs_note_note_days_tv).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_reason_09_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_reason_10_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_01_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_02_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_03_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_04_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_content_05_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_int_med_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_oin_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_eye_drops_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_int_med_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_oin_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_time_eye_drops_ll).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_remark_03_cb).setOnClickListener(this);
        findViewById(R.id.drugs_note_drug_remark_04_cb).setOnClickListener(this);


        // The order matches mIntMedOptions, so group i belongs to option i. The child at index 1
        // of each group is the remark EditText that validView and fillData read and write.
        mIntMedViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_03),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_04),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_05),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_int_med_06)
        };
        // Three ointment rows, in the order of mOinOptions.
        mOinViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_oin_03)
        };
        // Six eye-drop rows, in the order of mEyeDropsOptions.
        mEyeDropsViewGroups = new ViewGroup[]{
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_01),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_02),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_03),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_04),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_05),
                (ViewGroup) findViewById(R.id.drugs_note_label_drug_time_eye_drops_06)
        };

        mAgreeCb = (CheckBox) findViewById(R.id.drugs_note_agree_medicine_detail_cb);

        mAddSignBtn = (RelativeLayout) findViewById(R.id.drugs_note_add_signature_btn);
        mSignatureIv = (ImageView) findViewById(R.id.drugs_note_parent_sign_iv);
        // The signature row opens DrugsSignatureActivity from onClick.
        mAddSignBtn.setOnClickListener(this);

        mMedicineImgIv = (ImageView) findViewById(R.id.drugs_note_medicine_img_iv);
        mMedicineImgIv.setOnClickListener(this);
    }

    /**
     * Derives what is shown from the current state without any server call. Text fields show only
     * when their checkbox is ticked, and timing rows only when both the group checkbox and the
     * option flag are set. With nedFill true it also writes the stored remarks into the row
     * EditTexts.
     */
    public void validView(boolean nedFill) {
        // A positive studentId means a child is known. It is shown and wrapped as mChild, so the
        // class picker, which needs mChild, can open.
        if (mDrugsNote.studentId > 0) {
            ((TextView) findViewById(R.id.drugs_note_student_name_tv)).setText(mDrugsNote.studentName);
            mChild = new MsgTarget();
            mChild.targetId = mDrugsNote.studentId;
            mChild.targetName = mDrugsNote.studentName;
        }

        boolean intMedChecked = ((CheckBox) findViewById(R.id.drugs_note_drug_time_int_med_cb)).isChecked();
        boolean oinChecked = ((CheckBox) findViewById(R.id.drugs_note_drug_time_oin_cb)).isChecked();
        boolean eyeDropsChecked = ((CheckBox) findViewById(R.id.drugs_note_drug_time_eye_drops_cb)).isChecked();

        // Until a date has been chosen, a hint is shown instead of a formatted date.
        String dateStr = isNoteDateChanged() ? mSdf.format(mNoteDate.getTime()) : getString(R.string.drugs_note_btn_drug_date_tip);
        ((TextView) findViewById(R.id.drugs_note_date_tv)).setText(dateStr);
        ((TextView) findViewById(R.id.drugs_note_note_days_tv)).setText(String.valueOf(mDrugsNote.noteDays));

        findViewById(R.id.drugs_note_drug_reason_09_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_reason_10_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).isChecked() ? View.VISIBLE : View.GONE);

        findViewById(R.id.drugs_note_drug_content_01_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_02_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_03_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_04_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).isChecked() ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_content_05_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).isChecked() ? View.VISIBLE : View.GONE);

        findViewById(R.id.drugs_note_drug_time_int_med_ll).setVisibility(intMedChecked ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_time_oin_ll).setVisibility(oinChecked ? View.VISIBLE : View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_ll).setVisibility(eyeDropsChecked ? View.VISIBLE : View.GONE);

        findViewById(R.id.drugs_note_drug_remark_03_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).isChecked()?View.VISIBLE:View.GONE);
        findViewById(R.id.drugs_note_drug_remark_04_et).setVisibility(((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).isChecked()?View.VISIBLE:View.GONE);

        // Rows keep their remark text while hidden, and fillData reads the text from every row
        // whether it is visible or not.
        for (int i = 0; i < mIntMedOptionVals.length; i++) {
            mIntMedViewGroups[i].setVisibility(intMedChecked && mIntMedOptionVals[i] ? View.VISIBLE : View.GONE);
            if (nedFill) {
                String remark = mIntMedOptionRemarkVals[i];
                ((EditText) (mIntMedViewGroups[i].getChildAt(1))).setText(remark);
            }
        }

        for (int i = 0; i < mOinOptionVals.length; i++) {
            mOinViewGroups[i].setVisibility(oinChecked && mOinOptionVals[i] ? View.VISIBLE : View.GONE);
            if (nedFill) {
                String remark = mOinOptionRemarkVals[i];
                ((EditText) (mOinViewGroups[i].getChildAt(1))).setText(remark);
            }
        }

        for (int i = 0; i < mEyeDropsOptionVals.length; i++) {
            mEyeDropsViewGroups[i].setVisibility(eyeDropsChecked && mEyeDropsOptionVals[i] ? View.VISIBLE : View.GONE);
            if (nedFill) {
                String remark = mEyeDropsOptionRemarkVals[i];
                ((EditText) (mEyeDropsViewGroups[i].getChildAt(1))).setText(remark);
            }
        }
        // The signature is stored as Base64 image bytes, and the hint disappears once a signature
        // exists. An image that fails to decode leaves the view unchanged; because this is the
        // last step, the early return skips nothing.
        if (!TextUtils.isEmpty(mDrugsNote.parentSignImage)) {
            findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.GONE);
            try {
                byte[] bitmapArray = Base64.decode(mDrugsNote.parentSignImage, 0);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                if (bitmap == null) {
                    return;
                }
                mSignatureIv.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the form back into mDrugsNote before validation. Ticked boxes without text become ""
     * and unticked ones become null, so the note's no...() checks test for null. Text-backed boxes
     * carry their EditText content, which may itself be empty.
     */
    private void fillData() {
        if (mDrugsNote == null) {
            return;
        }

        // Saves the picker date even when no date was chosen; submit checks isNoteDateChanged
        // separately.
        mDrugsNote.noteDate = mNoteDate.getTime();
        mDrugsNote.drugType01 = ((CheckBox) findViewById(R.id.drugs_note_drug_type_01_cb)).isChecked() ? "" : null;
        mDrugsNote.drugType02 = ((CheckBox) findViewById(R.id.drugs_note_drug_type_02_cb)).isChecked() ? "" : null;

        mDrugsNote.drugReason01 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_01_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason02 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_02_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason03 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_03_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason04 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_04_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason05 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_05_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason06 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_06_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason07 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_07_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason08 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_08_cb)).isChecked() ? "" : null;
        mDrugsNote.drugReason09 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_09_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_reason_09_et)).getText().toString() : null;
        mDrugsNote.drugReason10 = ((CheckBox) findViewById(R.id.drugs_note_drug_reason_10_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_reason_10_et)).getText().toString() : null;

        mDrugsNote.drugContent01 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_01_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_01_et)).getText().toString() : null;
        mDrugsNote.drugContent02 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_02_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_02_et)).getText().toString() : null;
        mDrugsNote.drugContent03 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_03_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_03_et)).getText().toString() : null;
        mDrugsNote.drugContent04 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_04_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_04_et)).getText().toString() : null;
        mDrugsNote.drugContent05 = ((CheckBox) findViewById(R.id.drugs_note_drug_content_05_cb)).isChecked() ? ((EditText) findViewById(R.id.drugs_note_drug_content_05_et)).getText().toString() : null;

        // Index i maps to the numbered field i+1. Each flag is stored as "" or null, and each
        // remark is always stored, even for an unselected option. For example, a true flag at
        // index 2 with the remark "after lunch" sets drugTimeIntMed03 to "" and
        // drugTimeIntMedRemark03 to "after lunch".
        for (int i = 0; i < mIntMedOptionVals.length; i++) {
            boolean sel = mIntMedOptionVals[i];
            String remark = ((EditText) (mIntMedViewGroups[i].getChildAt(1))).getText().toString();
            switch (i) {
                case 0:
                    mDrugsNote.drugTimeIntMed01 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeIntMed02 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeIntMed03 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark03 = remark;
                    break;
                case 3:
                    mDrugsNote.drugTimeIntMed04 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark04 = remark;
                    break;
                case 4:
                    mDrugsNote.drugTimeIntMed05 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark05 = remark;
                    break;
                case 5:
                    mDrugsNote.drugTimeIntMed06 = sel ? "" : null;
                    mDrugsNote.drugTimeIntMedRemark06 = remark;
                    break;
            }
        }

        // The same index-to-field mapping, for the three ointment options.
        for (int i = 0; i < mOinOptionVals.length; i++) {
            boolean sel = mOinOptionVals[i];
            String remark = ((EditText) (mOinViewGroups[i].getChildAt(1))).getText().toString();
            switch (i) {
                case 0:
                    mDrugsNote.drugTimeOin01 = sel ? "" : null;
                    mDrugsNote.drugTimeOinRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeOin02 = sel ? "" : null;
                    mDrugsNote.drugTimeOinRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeOin03 = sel ? "" : null;
                    mDrugsNote.drugTimeOinRemark03 = remark;
                    break;
            }
        }

        // The same index-to-field mapping, for the six eye-drop options.
        for (int i = 0; i < mEyeDropsOptionVals.length; i++) {
            boolean sel = mEyeDropsOptionVals[i];
            String remark = ((EditText) (mEyeDropsViewGroups[i].getChildAt(1))).getText().toString();
            switch (i) {
                case 0:
                    mDrugsNote.drugTimeEyeDrops01 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark01 = remark;
                    break;
                case 1:
                    mDrugsNote.drugTimeEyeDrops02 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark02 = remark;
                    break;
                case 2:
                    mDrugsNote.drugTimeEyeDrops03 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark03 = remark;
                    break;
                case 3:
                    mDrugsNote.drugTimeEyeDrops04 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark04 = remark;
                    break;
                case 4:
                    mDrugsNote.drugTimeEyeDrops05 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark05 = remark;
                    break;
                case 5:
                    mDrugsNote.drugTimeEyeDrops06 = sel ? "" : null;
                    mDrugsNote.drugTimeEyeDropsRemark06 = remark;
                    break;
            }
        }

        // Remarks 01 and 02 are plain choices; 03 and 04 carry their typed text when ticked.
        mDrugsNote.drugRemark01 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_01_cb)).isChecked()?"":null;
        mDrugsNote.drugRemark02 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_02_cb)).isChecked()?"":null;
        mDrugsNote.drugRemark03 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_03_cb)).isChecked()?((EditText) findViewById(R.id.drugs_note_drug_remark_03_et)).getText().toString():null;
        mDrugsNote.drugRemark04 = ((CheckBox) findViewById(R.id.drugs_note_drug_remark_04_cb)).isChecked()?((EditText) findViewById(R.id.drugs_note_drug_remark_04_et)).getText().toString():null;
    }

    /**
     * Request codes for the gallery picker and the camera. Together with PARENT_SIGNATURE they
     * select the branch taken in onActivityResult.
     */
    private static final int PICK_FROM_LOCAL = 1005;
    private static final int TAKE_PICTURE = 1012;
    /**
     * Bundle key for the pending camera file path, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String STATE_TAKE_FILE = "STATE_TAKE_FILE";

    /**
     * The single dispatcher for every control registered in initView and onNewIntent. The keyboard
     * is hidden first for every click, before any dialog or menu opens.
     */
    @Override
    public void onClick(View v) {
        Tool.hideKeyboard(this);

        switch (v.getId()) {
            case R.id.drugs_note_del_btn:
                // Only a saved note, with a non-zero id, can be deleted.
                if (mDrugsNote == null || mDrugsNote.drugsNoteId == 0) {
                    return;
                }

                new AlertDialog.Builder(this).setMessage(getString(R.string.drugs_note_sure_to_cancel))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs after the user confirms. The server message is always
                                // shown, and the screen closes with RESULT_OK only when code is
                                // positive.
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService().delDrugsNote(getUser_2().userId, mDrugsNote.drugsNoteId, getUser_2().apiToken.token)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<String> requestResult) {
                                                Tool.toastMsg(DrugsNoteParentEditActivity.this, requestResult.message);
                                                if (requestResult.code > 0) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }).setNegativeButton(R.string.no, null).show();
                break;
            case R.id.drugs_note_add_signature_btn:
                // The result comes back in onActivityResult under PARENT_SIGNATURE.
                Intent intent1 = new Intent(this, DrugsSignatureActivity.class);
                startActivityForResult(intent1, PARENT_SIGNATURE);
                break;
            case R.id.drugs_note_medicine_img_iv:
                // When a photo is present, a tap previews it and offers removal instead of picking
                // a new one. Removal clears mTempPic, empties medicineImage and restores the
                // upload placeholder.
                if (mTempPic != null) {
                    PreviewImageDialog dialog = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                        @Override
                        public void removeItem(int position) {
                            mTempPic = null;
                            mDrugsNote.medicineImage="";
                            mMedicineImgIv.setImageResource(R.drawable.bg_upload_img);
                        }
                    });
                    dialog.setImageFile(mTempPic);
                    dialog.show();
                    return;
                }

                // Devices without a camera go straight to the gallery picker. Others choose
                // between the gallery (item 0) and the camera (item 1).
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(new ArrayAdapter<>(this
                                    , android.R.layout.select_dialog_item
                                    , new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)})
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    pickImageFromLocal();
                                                    break;
                                                case 1:
                                                    if (mUploadFile.imageList.size() > 1) {
                                                        Tool.toastMsg(DrugsNoteParentEditActivity.this, getString(R.string.over_select_limit, 1));
                                                        return;
                                                    }

                                                    // The camera writes into a new cache file named
                                                    // after the current millisecond. The file is exposed
                                                    // through the FileProvider authority formed from the
                                                    // package name plus ".fileprovider", and its path is
                                                    // read back under TAKE_PICTURE.
                                                    mTakeFile = new File(Tool.getCacheDir(DrugsNoteParentEditActivity.this).
                                                            getAbsolutePath() + "/tmp_" + System.currentTimeMillis());
                                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(DrugsNoteParentEditActivity.this, getPackageName() + ".fileprovider", mTakeFile));
                                                    startActivityForResult(intent, TAKE_PICTURE);
                                                    break;
                                            }
                                        }
                                    }).show();
                } else {
                    pickImageFromLocal();
                }

                break;
            case R.id.drugs_note_pick_student_ll:
                // student targets
                mTargetType = MsgTarget.MSG_TARGET_TYPE_CHILDREN;
                showMenu();
                break;
            case R.id.drugs_note_pick_class_ll:
                // course targets
                mTargetType = MsgTarget.MSG_TARGET_TYPE_STUDENT_CLASS;
                // The class list depends on the child, so a child must be chosen first. showMenu
                // also reads mChild.targetId in this mode.
                if (mChild == null) {
                    Tool.toastMsg(this, R.string.drugs_note_select_child_pls);
                    return;
                }

                showMenu();
                break;

            case R.id.drugs_note_date_tv:
                Calendar defCal = isNoteDateChanged() ? Calendar.getInstance() : mNoteDate;
                // The picker opens at the current note date. Picking a date writes year, month and
                // day into mNoteDate, keeps its time of day, and refreshes the date label through
                // validView.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        mNoteDate.set(Calendar.YEAR, year);
                        mNoteDate.set(Calendar.MONTH, month);
                        mNoteDate.set(Calendar.DAY_OF_MONTH, day);
                        validView(false);
                    }
                }, mNoteDate.get(Calendar.YEAR), mNoteDate.get(Calendar.MONTH), mNoteDate.get(Calendar.DATE));
                // Dates before now cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.drugs_note_note_days_tv:
                showAlertDialog(new AlertDialog.Builder(this).setTitle(R.string.drugs_note_title_choose_note_days)
                        .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, mNoteDaysOptions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Options run from 5 days down to 1, so which 0 gives 5 - 0 = 5
                                // and which 4 gives 5 - 4 = 1.
                                mDrugsNote.noteDays = mNoteDaysOptions.length - which;
                                validView(false);
                            }
                        }));
                break;
            case R.id.drugs_note_drug_reason_09_cb:
            case R.id.drugs_note_drug_reason_10_cb:

            case R.id.drugs_note_drug_content_01_cb:
            case R.id.drugs_note_drug_content_02_cb:
            case R.id.drugs_note_drug_content_03_cb:
            case R.id.drugs_note_drug_content_04_cb:
            case R.id.drugs_note_drug_content_05_cb:
            case R.id.drugs_note_drug_time_int_med_cb:
            case R.id.drugs_note_drug_time_oin_cb:
            case R.id.drugs_note_drug_time_eye_drops_cb:

            case R.id.drugs_note_drug_remark_03_cb:
            case R.id.drugs_note_drug_remark_04_cb:
                // These checkboxes only toggle whether their text fields or timing rows are
                // visible. Their ticked state is read later by fillData.
                validView(false);
                break;
            case R.id.drugs_note_drug_time_int_med_ll:
                showAlertDialog(new AlertDialog.Builder(this).setTitle(R.string.drugs_note_label_internal_med)
                        .setMultiChoiceItems(mIntMedOptions, mIntMedOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mIntMedOptionVals[which] = isChecked;
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        }).setNegativeButton(R.string.cancel, null));

                break;
            case R.id.drugs_note_drug_time_oin_ll:
                showAlertDialog(new AlertDialog.Builder(this).setTitle(R.string.drugs_note_label_ointment)
                        .setMultiChoiceItems(mOinOptions, mOinOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mOinOptionVals[which] = isChecked;
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        }).setNegativeButton(R.string.cancel, null));
                break;
            case R.id.drugs_note_drug_time_eye_drops_ll:
                showAlertDialog(new AlertDialog.Builder(this).setTitle(R.string.drugs_note_label_eye_drops)
                        .setMultiChoiceItems(mEyeDropsOptions, mEyeDropsOptionVals, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                mEyeDropsOptionVals[which] = isChecked;
                            }
                        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                validView(false);
                            }
                        }).setNegativeButton(R.string.cancel, null));
                break;
            case R.id.header_right_btn:
                if (mDrugsNote == null) {
                    return;
                }

                // Submit path. fillData runs first; then child, classes, chosen date, drug type,
                // reason, content, time, agreement and signature are checked in that order, and
                // the first failure shows a message and stops.
                fillData();

                if (mDrugsNote.studentId == 0) {
                    Tool.toastMsg(this, R.string.drugs_note_select_child_pls);
                    return;
                }
                if (mClasses == null || mClasses.size() == 0) {
                    Tool.toastMsg(this, R.string.drugs_note_select_class_pls);
                    return;
                }

                if (!isNoteDateChanged()) {
                    Tool.toastMsg(this, R.string.drugs_note_msg_check_drug_date);
                    return;
                }

                if (mDrugsNote.noDrugType()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_type_pls);
                    return;
                }
                if (mDrugsNote.noDrugReason()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_reason_pls);
                    return;
                }
                if (mDrugsNote.noDrugContent()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_content_pls);
                    return;
                }
                if (mDrugsNote.noDrugTime()) {
                    Tool.toastMsg(this, R.string.drugs_note_fill_time_pls);
                    return;
                }
                if (!mAgreeCb.isChecked()) {
                    Tool.toastMsg(this, R.string.drugs_note_agree_drugs_detail);
                    return;
                }

                // A new note needs a signature. An edited note needs a signature that differs from
                // the one it was opened with.
                if ((mCreatedMode && TextUtils.isEmpty(mDrugsNote.parentSignImage))) {
                    Tool.toastMsg(this, R.string.drugs_note_please_signature);
                    return;
                }

                if ((!mCreatedMode && mOriParentSign.equals(mDrugsNote.parentSignImage))) {
                    Tool.toastMsg(this, R.string.drugs_note_please_sign_again);
                    return;
                }


                // The chosen class ids are joined with commas, so ids 3 and 7 give "3,7", the
                // format onNewIntent splits.
                StringBuilder sb = new StringBuilder();
                if (mClasses != null) {
                    for (MsgTarget course : mClasses) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(course.targetId);
                    }
                }
                mDrugsNote.studentCourseId = sb.toString();

                final User u = getUser_2();

                Calendar now = Calendar.getInstance();

                // Same-day cutoff: a note dated today is refused with the user's
                // drugsOverTimeAlert once the time passes
                // parentDrugsStartHour:parentDrugsStartMin. With a 9:30 limit, 9:30 passes while
                // 9:31 and 10:05 are refused. Notes for other dates skip this check.
                if (mNoteDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        mNoteDate.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                        (now.get(Calendar.HOUR_OF_DAY)>u.parentDrugsStartHour ||
                                (now.get(Calendar.HOUR_OF_DAY)==u.parentDrugsStartHour && now.get(Calendar.MINUTE)>u.parentDrugsStartMin))) {
                    Toast.makeText(this, u.drugsOverTimeAlert, Toast.LENGTH_LONG).show();
                    return;
                }

                new AlertDialog.Builder(this).setMessage(getString(R.string.drugs_note_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a picked or taken local image sits in imageList. When one
                                // is there, it is uploaded first and its serverPic becomes
                                // medicineImage before the note is sent. Otherwise medicineImage
                                // keeps its current value: a stored name, "" after removal, or
                                // whatever the note held.
                                if (mTempPic != null && mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
                                    mQiniuUploadHelper = new QiniuUploadHelper(
                                            DrugsNoteParentEditActivity.this
                                            , true
                                            , getUser_2().userId
                                            , getUser_2().schoolId
                                            , getUser_2().apiToken.token
                                            , mUploadFile.imageList
                                            , new QiniuUploadHelper.Callback() {
                                        @Override
                                        public void progress(int file_number) {

                                        }

                                        @Override
                                        public void cancel() {

                                        }

                                        @Override
                                        public void complete() {
                                            // Takes the uploaded name from the first image, where
                                            // both the camera and the picker put the shown photo.
                                            mDrugsNote.medicineImage = mUploadFile.imageList.get(0).serverPic;
                                            submitDrugsNote();
                                        }
                                    });
                                    mQiniuUploadHelper.start();
                                } else {
                                    submitDrugsNote();
                                }
                            }
                        }).setNegativeButton(R.string.no, null).show();


                // show() returns at once, so these lines run before any Yes tap. submitDrugsNote
                // therefore sends a note that already carries the user id, school id and token.
                mDrugsNote.userId = u.userId;
                mDrugsNote.schoolId = u.schoolId;
                mDrugsNote.apiToken = u.apiToken.token;
                break;
        }
    }

    /**
     * A note with a positive id is updated; otherwise it is created. The server message is always
     * shown, and RESULT_OK with finish follows only a positive code.
     */
    private void submitDrugsNote() {
        showProgressDialog(R.string.processing);
        (mDrugsNote.drugsNoteId > 0
                ? ApiHelper.getApiService().updateParentDrugsNote(mDrugsNote)
                : ApiHelper.getApiService().createDrugsNote(mDrugsNote))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<DrugsNote>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<DrugsNote> requestResult) {
                        Tool.toastMsg(DrugsNoteParentEditActivity.this, requestResult.message);
                        if (requestResult.code > 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    /**
     * Opens the app's picker limited to one image and passes the current imageList as the selected
     * images. The new list returns under PICK_FROM_LOCAL.
     */
    private void pickImageFromLocal() {
        Intent intent = new Intent(this, PickPicActivity.class);
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 1);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        this.startActivityForResult(intent, PICK_FROM_LOCAL);
    }

    /**
     * Handles the three kinds of return, then redraws the photo view from mTempPic's local path
     * and stored orientation, using the 300 by 300 arguments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PARENT_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    // The signature arrives as a Base64 string. It is stored on the note first,
                    // then decoded to show it and hide the hint.
                    String signImage = data.getStringExtra("HAND_WRITTEN_SIGNATURE");
                    if (!TextUtils.isEmpty(signImage)) {
                        mDrugsNote.parentSignImage = signImage;
                        byte[] bitmapArray = Base64.decode(signImage, 0);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                        if (bitmap == null) {
                            return;
                        }
                        mSignatureIv.setImageBitmap(bitmap);
                        findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.GONE);
                    }
                }
                break;
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // mTakeFile is saved in the instance state, so it survives if the activity is
                    // recreated while the camera is open.
                    String picPath = mTakeFile.getAbsolutePath();
                    // The new photo goes to the front of imageList, which is where submit takes
                    // its uploaded name from.
                    mTempPic = new PickPicListAdapter.Item();
                    mTempPic.imgPath = picPath;
                    mTempPic.orientation = Tool.getPictureOrientation(mTempPic.imgPath);

                    mUploadFile.imageList.add(0, mTempPic);
                }
                break;
            case PICK_FROM_LOCAL:
                if (resultCode == RESULT_OK) {
                    // The picker's list replaces imageList entirely, and its first entry becomes
                    // the shown photo.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
                        mTempPic = mUploadFile.imageList.get(0);
                    }
                }
                break;
        }
        if (mTempPic != null) {
            mMedicineImgIv.setImageBitmap(Tool.decodeImage(mTempPic.imgPath, 300, 300, mTempPic.orientation));
        }
    }

    /*
    Sliding menu functions
     */
    private SlidingMenu mSlidingMenu;
    /**
     * Does the sliding-menu work. Each SlidingActivityBase method here forwards to it.
     */
    private SlidingActivityHelper mHelper;
    /**
     * The right-side picker for children or classes. Its choice arrives in onDone.
     */
    private PickMsgTargetListFragment mMainmenuList;
    /**
     * Upload helper for the medicine photo, created anew for each confirmed submit that has a
     * local image.
     */
    private QiniuUploadHelper mQiniuUploadHelper;
    /**
     * Target file for the camera. It is saved and restored across recreation so that TAKE_PICTURE
     * can still read it.
     */
    private File mTakeFile;

    /**
     * Forwarded so the helper can finish its setup after onCreate.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate(savedInstanceState);
    }

    /**
     * Looks in the activity's own views first and then in the helper's views, so widgets inside
     * the menu layout are found as well.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    /**
     * Besides the helper's state, stores the camera file path under STATE_TAKE_FILE, which
     * onCreate restores.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString(STATE_TAKE_FILE, mTakeFile.getAbsolutePath());
        }
    }

    /**
     * Each setContentView form ends in the three-argument version, which registers the view with
     * the helper as the content view. mHelper must therefore exist before the first call.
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

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The behind view goes only to the helper and never becomes the activity's own content.
     */
    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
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

    /**
     * Which picker mode is open. onClick sets it before showMenu, and onDone reads it.
     */
    private int mTargetType;
    /**
     * The chosen classes. It is null until classes are picked or loaded, and submit requires it to
     * be non-empty.
     */
    private List<MsgTarget> mClasses;
    /**
     * The chosen child, set by validView from the note or by onDone.
     */
    private MsgTarget mChild;

    /**
     * Loads the targets for the current target type into the menu, then opens it.
     */
    @Override
    public void showMenu() {
        ArrayList<Long> targetIdList = new ArrayList<>();
        // Child mode: single selection, with the current child preselected when there is one.
        if (mTargetType == MsgTarget.MSG_TARGET_TYPE_CHILDREN) {
            if (mChild != null) {
                targetIdList.add(mChild.targetId);
            }

            mMainmenuList.setIsSingleChecked(true);
            mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_CHILDREN, targetIdList);
        } else if (mTargetType == MsgTarget.MSG_TARGET_TYPE_STUDENT_CLASS) {
            // Class mode: multiple selection, with the current classes preselected, or a null list
            // when none are chosen. The child's id goes along as an extra argument.
            if (mClasses != null) {
                for(MsgTarget target:mClasses) {
                    targetIdList.add(target.targetId);
                }
            } else {
                targetIdList = null;
            }

            mMainmenuList.setIsSingleChecked(false);
            mMainmenuList.changeTargetType(MsgTarget.MSG_TARGET_TYPE_STUDENT_CLASS, targetIdList, new String[]{String.valueOf(mChild.targetId)});
        }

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

    /**
     * The helper gets the key first. Only when it does not consume the key does the activity
     * handle it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b)
            return b;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onHeaderMenuClick() {
        // The header menu button opens or closes the sliding menu.
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        // Cancelling the picker only closes the menu and changes no selection.
        mHelper.showContent();
    }

    /**
     * Closes the menu, then applies the picker result for the mode set in onClick. In child mode
     * the first target (single-check) becomes the note's student; otherwise the whole list becomes
     * mClasses.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> targetList) {
        mHelper.showContent();
        if (mTargetType == MsgTarget.MSG_TARGET_TYPE_CHILDREN) {
            mChild = targetList.get(0);
            mDrugsNote.studentId = mChild.targetId;
            mDrugsNote.studentName = mChild.targetName;
            fillStudentName();
        } else {
            mClasses = targetList;
            fillClassName();
        }
    }

    /**
     * Clears the label before the null check, so a missing note leaves the label blank.
     */
    private void fillStudentName() {
        TextView tv = (TextView) findViewById(R.id.drugs_note_student_name_tv);
        tv.setText("");
        if (mDrugsNote == null) {
            return;
        }

        tv.setText(mDrugsNote.studentName);
    }

    /**
     * Joins class names with commas, so "A" and "B" give "A,B". With no classes the label stays
     * empty.
     */
    private void fillClassName() {
        TextView tv = (TextView) findViewById(R.id.drugs_note_class_name_tv);
        tv.setText("");
        if (mClasses == null) {
            return;
        }

        for (MsgTarget course : mClasses) {
            if (tv.length() > 0) {
                tv.append(",");
            }
            tv.append(course.targetName);
        }
    }

    /**
     * Compares mNoteDate with a Calendar moved to year 1 (month index 1, day 1, current time of
     * day), and counts any later date as chosen. While it returns false, validView shows the date
     * hint and submit refuses to continue.
     */
    private boolean isNoteDateChanged() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 1);
        cal.set(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return mNoteDate.compareTo(cal) > 0;
    }
}
