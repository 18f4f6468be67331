/*
 * Shows one medication-request note to a teacher, lets them tick newly given doses, add per-row
 * remarks and a handwritten signature, and submits the result back to the server. Loading is a
 * two-step chain: onNewIntent first fetches the school's extra remark list, and only then fetches
 * the note itself. validView then rebuilds every view from that note. The note shown and edited is
 * held in mDrugsNote, and mDrugsNoteIdList with mCurrentIndex drive the previous/next buttons. The
 * doses form a fixed grid of fifteen rows: six IntMed, three Oin and six EyeDrops. On confirm,
 * saveInput copies the widgets back into mDrugsNote before it is uploaded, and a successful reply
 * reloads the note through the same getSingleDrugsNote path.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNoteTeacherSign;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All clicks from the header confirm button, the navigation buttons, the leave checkbox, the
 * signature area and the medicine thumbnail go to the single onClick switch below. The switch
 * picks the action by view id.
 */
public class DrugsNoteTeacherEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DrugsSignatureActivity. onActivityResult only accepts a signature when the
     * returned request code equals this value.
     */
    private  final static int TEACHER_SIGNATURE = 1;

    /**
     * Intent extra holding a serialized List<Long> of note ids. When present, it enables
     * previous/next browsing. When absent, the list field stays null and validView hides both
     * navigation buttons.
     */
    public static final String EXTRA_NAME_DRUGS_NOTE_ID_LIST = "EXTRA_NAME_DRUGS_NOTE_ID_LIST";
    /**
     * Position in the id list of the note to open first. It defaults to 0 and is clamped into
     * range by validView after each load.
     */
    public static final String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
    /**
     * Id of a single note to open. Any value above 0 takes priority over the list position; a
     * missing extra reads as 0, which falls back to the list.
     */
    public static final String EXTRA_NAME_DRUGS_NOTE_ID = "EXTRA_NAME_DRUGS_NOTE_ID";

    /**
     * Formats the note date shown in the header as year/month/day followed by the weekday in
     * parentheses. With five pattern letters and the default locale, the weekday is the full
     * localized name.
     */
    private final SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd (EEEEE)", Locale.getDefault());
    private TextView mStudentNameTv;
    private TextView mClassNameTv;
    private Button mPrevBtn;
    private Button mNextBtn;

    // 圖
    private TextView mTeacherSignTv;
    /**
     * Tappable area that launches the signature capture screen. validView shows it only for
     * editable notes.
     */
    private RelativeLayout mAddSignBtn;
    /**
     * Preview of the signature the teacher just drew. initTeacherSignView blanks it on every load,
     * so a signature never carries over to another note.
     */
    private ImageView mTeacherSignIv;
    /**
     * Shows the parent's signature, decoded from the Base64 text in the note. It is cleared when
     * the note has none.
     */
    private ImageView mParentSignIv;

    /**
     * One signature image per dose row, in IntMed, Oin, EyeDrops order. They are filled only from
     * the note's saved teacher signatures, through fillTeacherSignImage.
     */
    private ImageView mCheckIntMed01SignIv;
    private ImageView mCheckIntMed02SignIv;
    private ImageView mCheckIntMed03SignIv;
    private ImageView mCheckIntMed04SignIv;
    private ImageView mCheckIntMed05SignIv;
    private ImageView mCheckIntMed06SignIv;
    private ImageView mCheckOin01SignIv;
    private ImageView mCheckOin02SignIv;
    private ImageView mCheckOin03SignIv;
    private ImageView mCheckEyeDrops01SignIv;
    private ImageView mCheckEyeDrops02SignIv;
    private ImageView mCheckEyeDrops03SignIv;
    private ImageView mCheckEyeDrops04SignIv;
    private ImageView mCheckEyeDrops05SignIv;
    private ImageView mCheckEyeDrops06SignIv;

    /**
     * One sign-time label per dose row, showing the saved signing time as hours and minutes. They
     * are emptied on each load by initTeacherSignView.
     */
    private TextView mCheckIntMed01SignTimeTv;
    private TextView mCheckIntMed02SignTimeTv;
    private TextView mCheckIntMed03SignTimeTv;
    private TextView mCheckIntMed04SignTimeTv;
    private TextView mCheckIntMed05SignTimeTv;
    private TextView mCheckIntMed06SignTimeTv;
    private TextView mCheckOin01SignTimeTv;
    private TextView mCheckOin02SignTimeTv;
    private TextView mCheckOin03SignTimeTv;
    private TextView mCheckEyeDrops01SignTimeTv;
    private TextView mCheckEyeDrops02SignTimeTv;
    private TextView mCheckEyeDrops03SignTimeTv;
    private TextView mCheckEyeDrops04SignTimeTv;
    private TextView mCheckEyeDrops05SignTimeTv;
    private TextView mCheckEyeDrops06SignTimeTv;

    // 用藥總開關
    private CheckBox mIsLeaveCb;

    /**
     * Output pattern for the per-row signing time. The parsed timestamp is shown as HH:mm, so only
     * the time of day appears.
     */
    private final SimpleDateFormat mTeacherTimeSdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Dose checkboxes. A box starts checked when its drugCheck field on the note is non-null. In
     * editable mode, a box that arrives checked is locked, so only newly ticked boxes can change.
     */
    private CheckBox mCheckIntMed01Cb;
    private CheckBox mCheckIntMed02Cb;
    private CheckBox mCheckIntMed03Cb;
    private CheckBox mCheckIntMed04Cb;
    private CheckBox mCheckIntMed05Cb;
    private CheckBox mCheckIntMed06Cb;
    private CheckBox mCheckOin01Cb;
    private CheckBox mCheckOin02Cb;
    private CheckBox mCheckOin03Cb;
    private CheckBox mCheckEyeDrops01Cb;
    private CheckBox mCheckEyeDrops02Cb;
    private CheckBox mCheckEyeDrops03Cb;
    private CheckBox mCheckEyeDrops04Cb;
    private CheckBox mCheckEyeDrops05Cb;
    private CheckBox mCheckEyeDrops06Cb;

    /**
     * Labels next to each dose checkbox. Each shows the parent's remark for that row in
     * parentheses, or nothing when the remark is empty.
     */
    private TextView mCheckIntMed01Tv;
    private TextView mCheckIntMed02Tv;
    private TextView mCheckIntMed03Tv;
    private TextView mCheckIntMed04Tv;
    private TextView mCheckIntMed05Tv;
    private TextView mCheckIntMed06Tv;
    private TextView mCheckOin01Tv;
    private TextView mCheckOin02Tv;
    private TextView mCheckOin03Tv;
    private TextView mCheckEyeDrops01Tv;
    private TextView mCheckEyeDrops02Tv;
    private TextView mCheckEyeDrops03Tv;
    private TextView mCheckEyeDrops04Tv;
    private TextView mCheckEyeDrops05Tv;
    private TextView mCheckEyeDrops06Tv;

    /**
     * Teacher remark fields, one per dose row. They are locked once they hold text, and hidden
     * when empty on a read-only note.
     */
    private EditText mCheckIntMed01Et;
    private EditText mCheckIntMed02Et;
    private EditText mCheckIntMed03Et;
    private EditText mCheckIntMed04Et;
    private EditText mCheckIntMed05Et;
    private EditText mCheckIntMed06Et;
    private EditText mCheckOin01Et;
    private EditText mCheckOin02Et;
    private EditText mCheckOin03Et;
    private EditText mCheckEyeDrops01Et;
    private EditText mCheckEyeDrops02Et;
    private EditText mCheckEyeDrops03Et;
    private EditText mCheckEyeDrops04Et;
    private EditText mCheckEyeDrops05Et;
    private EditText mCheckEyeDrops06Et;

    /**
     * Extra remark lines from the server, appended after the note's own fixed remarks. They are
     * fetched before any note, so validView can number them.
     */
    private List<String> mDrugsRemarkList;
    /**
     * Index into mDrugsNoteIdList of the note on screen. The prev/next handlers move it by one,
     * and validView clamps it to the list bounds.
     */
    private int mCurrentIndex;
    /**
     * Ids available for browsing. This is null when the intent carried no list, which keeps the
     * navigation buttons hidden.
     */
    private List<Long> mDrugsNoteIdList;
    private List<DrugsNote> mDrugsNoteList;
    /**
     * The note currently displayed. It is replaced by each fetch and by a successful submit reply.
     * saveInput writes the form into this same object before it is uploaded.
     */
    private DrugsNote mDrugsNote;

    /**
     * Static weak reference to a note list. This class only clears its referent, in onDestroy.
     */
    public static WeakReference<List<DrugsNote>> mDrugsNoteRef;
    /**
     * Container for the medicine photo. It is visible only when the note carries a medicineImage
     * key.
     */
    private LinearLayout mMedicineImgLl;
    private ImageView mMedicineImgIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_note_teacher_edit);
        initView();
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDrugsNoteIdList = (List<Long>) intent.getSerializableExtra(EXTRA_NAME_DRUGS_NOTE_ID_LIST);
        mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);
        final long drugsNoteId = intent.getLongExtra(EXTRA_NAME_DRUGS_NOTE_ID, 0);

        // The note fetch is nested inside this callback, so mDrugsRemarkList is already set when
        // validView lists the remarks.
        ApiHelper.getApiService()
                .getDrugsNoteRemarkList(
                        getUser_2().userId,
                        getUser_2().schoolId,
                        getUser_2().apiToken.token
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<String>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<String> remarkList) {
                        // A null remark list ends the chain here, and no note is fetched for this
                        // intent.
                        if (remarkList == null) {
                            return;
                        }
                        mDrugsRemarkList = remarkList;

                        // An explicit id wins. For example, id 57 loads note 57 even if a list was
                        // also passed. With id 0, the note at mCurrentIndex in the list is loaded.
                        if (drugsNoteId > 0) {
                            getSingleDrugsNote(drugsNoteId);
                        } else {
                            getSingleDrugsNote(mDrugsNoteIdList.get(mCurrentIndex));
                        }
                    }
                });
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.drugs_note_detail));
        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.confirm);
        mHeaderRightBtn.setTextColor(getResources().getColor(
                R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setOnClickListener(this);

        mPrevBtn = (Button) this.findViewById(R.id.drugs_note_prev_btn);
        mNextBtn = (Button) this.findViewById(R.id.drugs_note_next_btn);
        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        mStudentNameTv = (TextView) this.findViewById(R.id.drugs_note_student_name);
        mClassNameTv = (TextView) this.findViewById(R.id.drugs_note_drug_class_tv);

        // Clicks on this checkbox reach onClick, which shows or hides the whole form. The checked
        // value itself is read later by saveInput and by the confirm check.
        mIsLeaveCb = (CheckBox) this.findViewById(R.id.drugs_note_is_leave_cb);
        mIsLeaveCb.setOnClickListener(this);

        mCheckIntMed01Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_01_cb);
        mCheckIntMed02Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_02_cb);
        mCheckIntMed03Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_03_cb);
        mCheckIntMed04Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_04_cb);
        mCheckIntMed05Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_05_cb);
        mCheckIntMed06Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_int_med_06_cb);

        mCheckIntMed01Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_01_tv);
        mCheckIntMed02Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_02_tv);
        mCheckIntMed03Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_03_tv);
        mCheckIntMed04Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_04_tv);
        mCheckIntMed05Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_05_tv);
        mCheckIntMed06Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_06_tv);

        mCheckOin01Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_oin_01_cb);
        mCheckOin02Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_oin_02_cb);
        mCheckOin03Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_oin_03_cb);

        mCheckOin01Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_01_tv);
        mCheckOin02Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_02_tv);
        mCheckOin03Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_03_tv);

        mCheckEyeDrops01Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_01_cb);
        mCheckEyeDrops02Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_02_cb);
        mCheckEyeDrops03Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_03_cb);
        mCheckEyeDrops04Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_04_cb);
        mCheckEyeDrops05Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_05_cb);
        mCheckEyeDrops06Cb = (CheckBox) this.findViewById(R.id.drugs_note_drug_time_eye_drops_06_cb);

        mCheckEyeDrops01Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_01_tv);
        mCheckEyeDrops02Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_02_tv);
        mCheckEyeDrops03Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_03_tv);
        mCheckEyeDrops04Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_04_tv);
        mCheckEyeDrops05Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_05_tv);
        mCheckEyeDrops06Tv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_06_tv);

        mCheckIntMed01Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_01_et);
        mCheckIntMed02Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_02_et);
        mCheckIntMed03Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_03_et);
        mCheckIntMed04Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_04_et);
        mCheckIntMed05Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_05_et);
        mCheckIntMed06Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_int_med_06_et);

        mCheckOin01Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_oin_01_et);
        mCheckOin02Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_oin_02_et);
        mCheckOin03Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_oin_03_et);

        mCheckEyeDrops01Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_01_et);
        mCheckEyeDrops02Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_02_et);
        mCheckEyeDrops03Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_03_et);
        mCheckEyeDrops04Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_04_et);
        mCheckEyeDrops05Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_05_et);
        mCheckEyeDrops06Et = (EditText) this.findViewById(R.id.drugs_note_drug_time_eye_drops_06_et);

        // This label is emptied and hidden in validView, whatever the note's isTeacherChecked
        // value.
        mTeacherSignTv = (TextView) this.findViewById(R.id.drugs_note_teacher_sign_tv);
        mParentSignIv = (ImageView) this.findViewById(R.id.drugs_note_parent_sign_iv);
        mAddSignBtn = (RelativeLayout) this.findViewById(R.id.drugs_note_add_signature_btn);
        mAddSignBtn.setOnClickListener(this);
        mTeacherSignIv = (ImageView) this.findViewById(R.id.drugs_note_teacher_signature_iv);

        mCheckIntMed01SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_01_teacher_sign_iv);
        mCheckIntMed02SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_02_teacher_sign_iv);
        mCheckIntMed03SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_iv);
        mCheckIntMed04SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_04_teacher_sign_iv);
        mCheckIntMed05SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_05_teacher_sign_iv);
        mCheckIntMed06SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_int_med_06_teacher_sign_iv);

        mCheckIntMed01SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_01_teacher_sign_time_tv);
        mCheckIntMed02SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_02_teacher_sign_time_tv);
        mCheckIntMed03SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_time_tv);
        mCheckIntMed04SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_04_teacher_sign_time_tv);
        mCheckIntMed05SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_05_teacher_sign_time_tv);
        mCheckIntMed06SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_int_med_06_teacher_sign_time_tv);

        mCheckOin01SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_oin_01_teacher_sign_iv);
        mCheckOin02SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_oin_02_teacher_sign_iv);
        mCheckOin03SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_oin_03_teacher_sign_iv);

        mCheckOin01SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_01_teacher_sign_time_tv);
        mCheckOin02SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_02_teacher_sign_time_tv);
        mCheckOin03SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_oin_03_teacher_sign_time_tv);

        mCheckEyeDrops01SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_01_teacher_sign_iv);
        mCheckEyeDrops02SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_02_teacher_sign_iv);
        mCheckEyeDrops03SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_03_teacher_sign_iv);
        mCheckEyeDrops04SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_04_teacher_sign_iv);
        mCheckEyeDrops05SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_05_teacher_sign_iv);
        mCheckEyeDrops06SignIv = (ImageView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_06_teacher_sign_iv);

        mCheckEyeDrops01SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_01_teacher_sign_time_tv);
        mCheckEyeDrops02SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_02_teacher_sign_time_tv);
        mCheckEyeDrops03SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_03_teacher_sign_time_tv);
        mCheckEyeDrops04SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_04_teacher_sign_time_tv);
        mCheckEyeDrops05SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_05_teacher_sign_time_tv);
        mCheckEyeDrops06SignTimeTv = (TextView) this.findViewById(R.id.drugs_note_drug_time_eye_drops_06_teacher_sign_time_tv);

        mMedicineImgLl = (LinearLayout) this.findViewById(R.id.drugs_note_medicine_img_ll);
        mMedicineImgIv = (ImageView) this.findViewById(R.id.drugs_note_medicine_img_iv);

    }

    /**
     * Shows a loading dialog, fetches one note by id for the current user and school, and hands it
     * to validView on the main thread. Navigation, first load and post-submit reload all go
     * through this method.
     */
    private void getSingleDrugsNote(long drugsId) {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getTeacherDrugsNote(
                getUser_2().userId,
                getUser_2().schoolId,
                drugsId,
                getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DrugsNote>(getApplicationContext(), true) {
                    @Override
                    public void onNext(DrugsNote drugsNote) {
                        // A null note makes the server's answer a message dialog. Pressing OK
                        // finishes the activity instead of leaving an empty form.
                        if (drugsNote == null) {
                            new AlertDialog.Builder(DrugsNoteTeacherEditActivity.this)
                                    .setMessage(getString(R.string.drugs_note_canceled))
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .show();
                            return;
                        }
                        // The field must be set before validView runs, because validView reads
                        // everything from mDrugsNote.
                        mDrugsNote = drugsNote;
                        validView();
                    }
                });
    }

    /**
     * Rebuilds the whole screen from mDrugsNote. It clears old signatures, updates navigation,
     * fills the header, the dose grid, the remark list and the signatures, and decides whether the
     * form is editable. Because it runs on every load, each part either resets or overwrites the
     * previous note's state.
     */
    public void validView() {
        initTeacherSignView();

        // Navigation is updated before the null-note guard, so the buttons reflect the current
        // index even when no note is loaded.
        if (mDrugsNoteIdList == null) {
            mPrevBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            // Clamping keeps the index in range. For example, with three ids: index 0 hides
            // Previous, index 2 hides Next, and a passed index of 5 becomes 2. With one id, both
            // buttons are hidden.
            if (mCurrentIndex <= 0) {
                mCurrentIndex = 0;
                mPrevBtn.setVisibility(View.INVISIBLE);
            } else {
                mPrevBtn.setVisibility(View.VISIBLE);
            }
            int lastIndex = mDrugsNoteIdList.size() - 1;
            if (mCurrentIndex >= lastIndex) {
                mCurrentIndex = lastIndex;
                mNextBtn.setVisibility(View.INVISIBLE);
            } else {
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }
        if (mDrugsNote == null) {
            return;
        }
        if (mDrugsNote.isTeacherChecked) {
            mTeacherSignTv.setText("");
            mTeacherSignTv.setVisibility(View.GONE);
        } else {
            mTeacherSignTv.setText("");
            mTeacherSignTv.setVisibility(View.GONE);
        }
        mStudentNameTv.setText(mDrugsNote.studentName);

        // Main switch
        mIsLeaveCb.setChecked(mDrugsNote.isLeave != 0);
        // A non-zero isLeave hides the entire dose form. The leave checkbox's click handler makes
        // the same choice from the live checked state.
        ScrollView contactBookSv = (ScrollView) findViewById(R.id.contact_book_edit_sv);
        contactBookSv.setVisibility(mDrugsNote.isLeave != 0 ? View.GONE : View.VISIBLE);

        TextView dateTv = (TextView) this.findViewById(R.id.drugs_note_date_tv);
        dateTv.setText(mSdf.format(mDrugsNote.noteDate));

        TextView drugTypeTv = (TextView) this.findViewById(R.id.drugs_note_drug_type_tv);
        drugTypeTv.setText(mDrugsNote.getDrugType(this));

        // Show Class name
        final List<Long> selectedCourseIdList = new ArrayList<>();
        // studentCourseId is a comma-separated id list. For example, "12, 15,x" gives [12, 15].
        // Each piece is trimmed, and a part that fails to parse is logged and skipped.
        if (mDrugsNote.studentCourseId != null) {
            String[] studentCourseIdArr = mDrugsNote.studentCourseId.split(",");
            for (String s : studentCourseIdArr) {
                try {
                    selectedCourseIdList.add(Long.parseLong(s.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With at least one course id, the student's message targets are fetched (type 1, by
        // student id). The class row shows the names of the targets whose targetId is among the
        // parsed ids. With no ids, the whole row is hidden.
        if (selectedCourseIdList.size() > 0) {
            mClassNameTv.setText("");
            ApiHelper.getApiService()
                    .getMsgTarget(
                            getUser_2().userId,
                            getUser_2().schoolId,
                            1,
                            "",
                            "",
                            String.valueOf(mDrugsNote.studentId),
                            getUser_2().apiToken.token
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(this, false) {
                        @Override
                        public void onNext(List<MsgTarget> targetList) {
                            if (targetList == null) {
                                return;
                            }
                            ((View) mClassNameTv.getParent()).setVisibility(View.VISIBLE);
                            mClassNameTv.setText(""); // reset
                            for (MsgTarget target : targetList) {
                                if (selectedCourseIdList.contains(target.targetId)) {
                                    // A comma is added only between names. For example, matching
                                    // targets named A and B give "A,B", never a leading comma.
                                    if (mClassNameTv.length() > 0) {
                                        mClassNameTv.append(",");
                                    }
                                    mClassNameTv.append(target.targetName);
                                }
                            }
                        }
                    });
        } else {
            ((View) mClassNameTv.getParent()).setVisibility(View.GONE); // hide if no course
        }

        TextView drugReasonTv = (TextView) this.findViewById(R.id.drugs_note_drug_reason_tv);
        drugReasonTv.setText(mDrugsNote.getDrugReason(this));

        TextView drugContentTv = (TextView) this.findViewById(R.id.drugs_note_drug_content_tv);
        drugContentTv.setText(mDrugsNote.getDrugContent(this));

        View intMedLl = this.findViewById(R.id.drugs_note_drug_time_int_med_ll);
        // Each dose group is hidden as a whole when the note's noIntMed, noOin or noEyeDrops check
        // says so. Within a group, a row's checkbox, label and remark field appear only when that
        // row's drugTime field is non-null.
        intMedLl.setVisibility(mDrugsNote.noIntMed() ? View.GONE : View.VISIBLE);
        mCheckIntMed01Cb.setVisibility(mDrugsNote.drugTimeIntMed01 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed02Cb.setVisibility(mDrugsNote.drugTimeIntMed02 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed03Cb.setVisibility(mDrugsNote.drugTimeIntMed03 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed04Cb.setVisibility(mDrugsNote.drugTimeIntMed04 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed05Cb.setVisibility(mDrugsNote.drugTimeIntMed05 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed06Cb.setVisibility(mDrugsNote.drugTimeIntMed06 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed01Tv.setVisibility(mDrugsNote.drugTimeIntMed01 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed02Tv.setVisibility(mDrugsNote.drugTimeIntMed02 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed03Tv.setVisibility(mDrugsNote.drugTimeIntMed03 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed04Tv.setVisibility(mDrugsNote.drugTimeIntMed04 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed05Tv.setVisibility(mDrugsNote.drugTimeIntMed05 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed06Tv.setVisibility(mDrugsNote.drugTimeIntMed06 == null ? View.GONE : View.VISIBLE);
        // A non-empty parent remark is wrapped in parentheses, so "after meal" displays as "(after
        // meal)". An empty or null remark leaves the label blank.
        mCheckIntMed01Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark01) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark01, ")"));
        mCheckIntMed02Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark02) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark02, ")"));
        mCheckIntMed03Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark03) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark03, ")"));
        mCheckIntMed04Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark04) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark04, ")"));
        mCheckIntMed05Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark05) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark05, ")"));
        mCheckIntMed06Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeIntMedRemark06) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeIntMedRemark06, ")"));
        mCheckIntMed01Et.setVisibility(mDrugsNote.drugTimeIntMed01 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed02Et.setVisibility(mDrugsNote.drugTimeIntMed02 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed03Et.setVisibility(mDrugsNote.drugTimeIntMed03 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed04Et.setVisibility(mDrugsNote.drugTimeIntMed04 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed05Et.setVisibility(mDrugsNote.drugTimeIntMed05 == null ? View.GONE : View.VISIBLE);
        mCheckIntMed06Et.setVisibility(mDrugsNote.drugTimeIntMed06 == null ? View.GONE : View.VISIBLE);

        View oinLl = this.findViewById(R.id.drugs_note_drug_time_oin_ll);
        oinLl.setVisibility(mDrugsNote.noOin() ? View.GONE : View.VISIBLE);
        mCheckOin01Cb.setVisibility(mDrugsNote.drugTimeOin01 == null ? View.GONE : View.VISIBLE);
        mCheckOin02Cb.setVisibility(mDrugsNote.drugTimeOin02 == null ? View.GONE : View.VISIBLE);
        mCheckOin03Cb.setVisibility(mDrugsNote.drugTimeOin03 == null ? View.GONE : View.VISIBLE);
        mCheckOin01Tv.setVisibility(mDrugsNote.drugTimeOin01 == null ? View.GONE : View.VISIBLE);
        mCheckOin02Tv.setVisibility(mDrugsNote.drugTimeOin02 == null ? View.GONE : View.VISIBLE);
        mCheckOin03Tv.setVisibility(mDrugsNote.drugTimeOin03 == null ? View.GONE : View.VISIBLE);
        mCheckOin01Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeOinRemark01) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeOinRemark01, ")"));
        mCheckOin02Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeOinRemark02) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeOinRemark02, ")"));
        mCheckOin03Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeOinRemark03) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeOinRemark03, ")"));
        mCheckOin01Et.setVisibility(mDrugsNote.drugTimeOin01 == null ? View.GONE : View.VISIBLE);
        mCheckOin02Et.setVisibility(mDrugsNote.drugTimeOin02 == null ? View.GONE : View.VISIBLE);
        mCheckOin03Et.setVisibility(mDrugsNote.drugTimeOin03 == null ? View.GONE : View.VISIBLE);

        View eyeDropsLl = this.findViewById(R.id.drugs_note_drug_time_eye_drops_ll);
        eyeDropsLl.setVisibility(mDrugsNote.noEyeDrops() ? View.GONE : View.VISIBLE);
        mCheckEyeDrops01Cb.setVisibility(mDrugsNote.drugTimeEyeDrops01 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops02Cb.setVisibility(mDrugsNote.drugTimeEyeDrops02 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops03Cb.setVisibility(mDrugsNote.drugTimeEyeDrops03 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops04Cb.setVisibility(mDrugsNote.drugTimeEyeDrops04 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops05Cb.setVisibility(mDrugsNote.drugTimeEyeDrops05 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops06Cb.setVisibility(mDrugsNote.drugTimeEyeDrops06 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops01Tv.setVisibility(mDrugsNote.drugTimeEyeDrops01 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops02Tv.setVisibility(mDrugsNote.drugTimeEyeDrops02 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops03Tv.setVisibility(mDrugsNote.drugTimeEyeDrops03 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops04Tv.setVisibility(mDrugsNote.drugTimeEyeDrops04 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops05Tv.setVisibility(mDrugsNote.drugTimeEyeDrops05 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops06Tv.setVisibility(mDrugsNote.drugTimeEyeDrops06 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops01Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark01) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark01, ")"));
        mCheckEyeDrops02Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark02) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark02, ")"));
        mCheckEyeDrops03Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark03) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark03, ")"));
        mCheckEyeDrops04Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark04) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark04, ")"));
        mCheckEyeDrops05Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark05) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark05, ")"));
        mCheckEyeDrops06Tv.setText(TextUtils.isEmpty(mDrugsNote.drugTimeEyeDropsRemark06) ? "" : TextUtils.concat("(", mDrugsNote.drugTimeEyeDropsRemark06, ")"));
        mCheckEyeDrops01Et.setVisibility(mDrugsNote.drugTimeEyeDrops01 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops02Et.setVisibility(mDrugsNote.drugTimeEyeDrops02 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops03Et.setVisibility(mDrugsNote.drugTimeEyeDrops03 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops04Et.setVisibility(mDrugsNote.drugTimeEyeDrops04 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops05Et.setVisibility(mDrugsNote.drugTimeEyeDrops05 == null ? View.GONE : View.VISIBLE);
        mCheckEyeDrops06Et.setVisibility(mDrugsNote.drugTimeEyeDrops06 == null ? View.GONE : View.VISIBLE);

        // ---------------------Drugs request form values -------------------------------
        mCheckIntMed01Cb.setChecked(mDrugsNote.drugCheckIntMed01 != null);
        // Any non-null drugCheck value, including the empty string that saveInput writes, counts
        // as already given and starts the box checked.
        mCheckIntMed02Cb.setChecked(mDrugsNote.drugCheckIntMed02 != null);
        mCheckIntMed03Cb.setChecked(mDrugsNote.drugCheckIntMed03 != null);
        mCheckIntMed04Cb.setChecked(mDrugsNote.drugCheckIntMed04 != null);
        mCheckIntMed05Cb.setChecked(mDrugsNote.drugCheckIntMed05 != null);
        mCheckIntMed06Cb.setChecked(mDrugsNote.drugCheckIntMed06 != null);
        // Remark fields show the teacher's saved remarks. The editable block below then locks
        // every field that already holds text.
        mCheckIntMed01Et.setText(mDrugsNote.drugCheckIntMedRemark01);
        mCheckIntMed02Et.setText(mDrugsNote.drugCheckIntMedRemark02);
        mCheckIntMed03Et.setText(mDrugsNote.drugCheckIntMedRemark03);
        mCheckIntMed04Et.setText(mDrugsNote.drugCheckIntMedRemark04);
        mCheckIntMed05Et.setText(mDrugsNote.drugCheckIntMedRemark05);
        mCheckIntMed06Et.setText(mDrugsNote.drugCheckIntMedRemark06);

        mCheckOin01Cb.setChecked(mDrugsNote.drugCheckOin01 != null);
        mCheckOin02Cb.setChecked(mDrugsNote.drugCheckOin02 != null);
        mCheckOin03Cb.setChecked(mDrugsNote.drugCheckOin03 != null);
        mCheckOin01Et.setText(mDrugsNote.drugCheckOinRemark01);
        mCheckOin02Et.setText(mDrugsNote.drugCheckOinRemark02);
        mCheckOin03Et.setText(mDrugsNote.drugCheckOinRemark03);

        mCheckEyeDrops01Cb.setChecked(mDrugsNote.drugCheckEyeDrops01 != null);
        mCheckEyeDrops02Cb.setChecked(mDrugsNote.drugCheckEyeDrops02 != null);
        mCheckEyeDrops03Cb.setChecked(mDrugsNote.drugCheckEyeDrops03 != null);
        mCheckEyeDrops04Cb.setChecked(mDrugsNote.drugCheckEyeDrops04 != null);
        mCheckEyeDrops05Cb.setChecked(mDrugsNote.drugCheckEyeDrops05 != null);
        mCheckEyeDrops06Cb.setChecked(mDrugsNote.drugCheckEyeDrops06 != null);
        mCheckEyeDrops01Et.setText(mDrugsNote.drugCheckEyeDropsRemark01);
        mCheckEyeDrops02Et.setText(mDrugsNote.drugCheckEyeDropsRemark02);
        mCheckEyeDrops03Et.setText(mDrugsNote.drugCheckEyeDropsRemark03);
        mCheckEyeDrops04Et.setText(mDrugsNote.drugCheckEyeDropsRemark04);
        mCheckEyeDrops05Et.setText(mDrugsNote.drugCheckEyeDropsRemark05);
        mCheckEyeDrops06Et.setText(mDrugsNote.drugCheckEyeDropsRemark06);

        // 用藥說明
        LayoutInflater layoutInflater = getLayoutInflater();
        // The remark container is emptied first. Otherwise every reload or navigation would append
        // another copy of the rows.
        LinearLayout remarkLl = (LinearLayout) this.findViewById(R.id.drugs_note_drug_remark_ll);
        remarkLl.removeAllViews();
        // 01
        int i = 1;
        // The counter numbers only the remarks actually shown. For example, if remark01 is null,
        // remark02 is set and remark03 is empty, the rows are "1." with label 02 and "2." with the
        // plain label 03. Server remarks then continue from "3.".
        if (mDrugsNote.drugRemark01 != null) {
            View view = layoutInflater.inflate(R.layout.inc_drugs_note_remark, null, false);
            TextView noTv = (TextView) view.findViewById(R.id.no_tv);
            TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            noTv.setText((i++) + ".");
            remarkTv.setText(getString(R.string.drugs_note_label_remark_01));
            remarkLl.addView(view);
        }
        // 02
        if (mDrugsNote.drugRemark02 != null) {
            View view = layoutInflater.inflate(R.layout.inc_drugs_note_remark, null, false);
            TextView noTv = (TextView) view.findViewById(R.id.no_tv);
            TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            noTv.setText((i++) + ".");
            remarkTv.setText(getString(R.string.drugs_note_label_remark_02));
            remarkLl.addView(view);
        }
        // 03
        if (mDrugsNote.drugRemark03 != null) {
            View view = layoutInflater.inflate(R.layout.inc_drugs_note_remark, null, false);
            TextView noTv = (TextView) view.findViewById(R.id.no_tv);
            TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            noTv.setText((i++) + ".");
            // A non-empty remark03 value is inserted into a format string. An empty one falls back
            // to the plain label, so no blank argument is shown.
            if (mDrugsNote.drugRemark03.length() > 0) {
                remarkTv.setText(getString(R.string.drugs_note_label_remark_03_format, mDrugsNote.drugRemark03));
            } else {
                remarkTv.setText(getString(R.string.drugs_note_label_remark_03));
            }
            remarkLl.addView(view);
        }
        // 04
        if (mDrugsNote.drugRemark04 != null) {
            View view = layoutInflater.inflate(R.layout.inc_drugs_note_remark, null, false);
            TextView noTv = (TextView) view.findViewById(R.id.no_tv);
            TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            noTv.setText((i++) + ".");
            // Unlike remark03, remark04 is always shown through its format string, even when its
            // value is empty.
            remarkTv.setText(getString(R.string.drugs_note_label_remark_04_format, mDrugsNote.drugRemark04));
            remarkLl.addView(view);
        }
        // The school-wide remarks fetched in onNewIntent follow the note's own remarks and keep
        // the same running numbering.
        if (mDrugsRemarkList != null) {
            for (String remark : mDrugsRemarkList) {
                View view = layoutInflater.inflate(R.layout.inc_drugs_note_remark, null, false);
                TextView noTv = (TextView) view.findViewById(R.id.no_tv);
                TextView remarkTv = (TextView) view.findViewById(R.id.remark_tv);
                noTv.setText((i++) + ".");
                remarkTv.setText(remark);
                remarkLl.addView(view);
            }
        }

        // Both lists follow the same IntMed, Oin, EyeDrops row order. noCheckItem builds its own
        // list in that order too.
        List<CheckBox> checkBoxList = new ArrayList<>();
        checkBoxList.add(mCheckIntMed01Cb);
        checkBoxList.add(mCheckIntMed02Cb);
        checkBoxList.add(mCheckIntMed03Cb);
        checkBoxList.add(mCheckIntMed04Cb);
        checkBoxList.add(mCheckIntMed05Cb);
        checkBoxList.add(mCheckIntMed06Cb);
        checkBoxList.add(mCheckOin01Cb);
        checkBoxList.add(mCheckOin02Cb);
        checkBoxList.add(mCheckOin03Cb);
        checkBoxList.add(mCheckEyeDrops01Cb);
        checkBoxList.add(mCheckEyeDrops02Cb);
        checkBoxList.add(mCheckEyeDrops03Cb);
        checkBoxList.add(mCheckEyeDrops04Cb);
        checkBoxList.add(mCheckEyeDrops05Cb);
        checkBoxList.add(mCheckEyeDrops06Cb);

        List<EditText> editTextList = new ArrayList<>();
        editTextList.add(mCheckIntMed01Et);
        editTextList.add(mCheckIntMed02Et);
        editTextList.add(mCheckIntMed03Et);
        editTextList.add(mCheckIntMed04Et);
        editTextList.add(mCheckIntMed05Et);
        editTextList.add(mCheckIntMed06Et);
        editTextList.add(mCheckOin01Et);
        editTextList.add(mCheckOin02Et);
        editTextList.add(mCheckOin03Et);
        editTextList.add(mCheckEyeDrops01Et);
        editTextList.add(mCheckEyeDrops02Et);
        editTextList.add(mCheckEyeDrops03Et);
        editTextList.add(mCheckEyeDrops04Et);
        editTextList.add(mCheckEyeDrops05Et);
        editTextList.add(mCheckEyeDrops06Et);

        // Editing needs both the note's isTeacherEditable flag and a user level other than parent.
        // In that case, already ticked boxes and already filled remarks are locked, while unticked
        // boxes and empty fields stay open. For example, a row saved as given shows checked and
        // disabled.
        if (mDrugsNote.isTeacherEditable && getUser_2().userLevel != User.LEVEL_PARENT) {
            mHeaderRightBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.drugs_note_add_signature_btn).setVisibility(View.VISIBLE);
            mIsLeaveCb.setEnabled(true);

            for (CheckBox checkBox : checkBoxList) {
                if (checkBox.isChecked()) {
                    checkBox.setEnabled(false);
                } else {
                    checkBox.setEnabled(true);
                }
            }
            for (EditText editText : editTextList) {
                if (TextUtils.isEmpty(editText.getText())) {
                    editText.setEnabled(true);
                } else {
                    editText.setEnabled(false);
                }
            }
        } else { // not editable
            // In read-only mode, every checkbox and remark field is disabled, the confirm button
            // is made invisible and the signature area is removed. Empty remark fields are also
            // hidden.
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
            findViewById(R.id.drugs_note_add_signature_btn).setVisibility(View.GONE);
            for (CheckBox checkBox : checkBoxList) {
                checkBox.setEnabled(false);
            }
            for (EditText editText : editTextList) {
                editText.setEnabled(false);
                hideEmptyEditText(editText);
            }
            mIsLeaveCb.setEnabled(false);

        }
        // --------------------- Drugs request signature -------------------------------

        if (!TextUtils.isEmpty(mDrugsNote.parentSignImage)) {
            // The parent's signature arrives as Base64 text and is decoded into a bitmap in
            // memory.
            byte[] decodedString = Base64.decode(mDrugsNote.parentSignImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // A failed decode returns from validView here. The per-row teacher signatures and the
            // medicine image below are then not filled for this note.
            if (decodedByte == null) {
                return;
            }
            mParentSignIv.setImageBitmap(decodedByte);
        } else {
            // Clears the previous note's parent signature when this note has none.
            mParentSignIv.setImageBitmap(null);
        }

        // Each saved signature names, in a comma-separated colNameList, the rows it covers. For
        // example, "drugCheckIntMed_01,drugCheckOin_02" reveals both rows' signature views and
        // shows the same image and time in each. The names match those that saveInput puts in
        // teacherSignColName, and names not listed in the switch are ignored.
        if (mDrugsNote.drugsNoteSignList != null && mDrugsNote.drugsNoteSignList.size() > 0) {
            for (DrugsNoteTeacherSign sign : mDrugsNote.drugsNoteSignList) {
                String[] colNameArr = sign.colNameList.split(",");
                for (String colName : colNameArr) {
                    switch (colName) {
                        case "drugCheckIntMed_01":
                            findViewById(R.id.drugs_note_drug_time_int_med_01_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed01SignIv, mCheckIntMed01SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckIntMed_02":
                            findViewById(R.id.drugs_note_drug_time_int_med_02_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed02SignIv, mCheckIntMed02SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckIntMed_03":
                            findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed03SignIv, mCheckIntMed03SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckIntMed_04":
                            findViewById(R.id.drugs_note_drug_time_int_med_04_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed04SignIv, mCheckIntMed04SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckIntMed_05":
                            findViewById(R.id.drugs_note_drug_time_int_med_05_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed05SignIv, mCheckIntMed05SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckIntMed_06":
                            findViewById(R.id.drugs_note_drug_time_int_med_06_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckIntMed06SignIv, mCheckIntMed06SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckOin_01":
                            findViewById(R.id.drugs_note_drug_time_oin_01_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckOin01SignIv, mCheckOin01SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckOin_02":
                            findViewById(R.id.drugs_note_drug_time_oin_02_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckOin02SignIv, mCheckOin02SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckOin_03":
                            findViewById(R.id.drugs_note_drug_time_oin_03_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckOin03SignIv, mCheckOin03SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_01":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_01_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops01SignIv, mCheckEyeDrops01SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_02":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_02_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops02SignIv, mCheckEyeDrops02SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_03":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_03_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops03SignIv, mCheckEyeDrops03SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_04":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_04_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops04SignIv, mCheckEyeDrops04SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_05":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_05_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops05SignIv, mCheckEyeDrops05SignTimeTv, sign.signImage, sign.signTime);
                            break;
                        case "drugCheckEyeDrops_06":
                            findViewById(R.id.drugs_note_drug_time_eye_drops_06_teacher_sign_view).setVisibility(View.VISIBLE);
                            fillTeacherSignImage(mCheckEyeDrops06SignIv, mCheckEyeDrops06SignTimeTv, sign.signImage, sign.signTime);
                            break;
                    }
                }
            }
        }
        // The medicine photo is loaded by Glide from the URL that ApiHelper builds from the stored
        // key, at a 500×500 override size. Only then is the thumbnail made clickable to open the
        // gallery.
        if (!TextUtils.isEmpty(mDrugsNote.medicineImage)) {
            mMedicineImgLl.setVisibility(View.VISIBLE);
            mMedicineImgIv.setOnClickListener(this);
            Glide.with(this)
                    .load(ApiHelper.getQiniuUrl(mDrugsNote.medicineImage))
                    .override(500, 500)
                    .into(mMedicineImgIv);
        } else {
            mMedicineImgLl.setVisibility(View.GONE);
            mMedicineImgIv.setOnClickListener(null);
        }
    }

    /**
     * Resets all signature displays before a note is rendered. The teacher preview is blanked and
     * its hint shown, and every per-row signature view is hidden with its image and time cleared.
     * validView then reveals only the rows listed in the current note's signatures.
     */
    private void initTeacherSignView() {
        mTeacherSignIv.setImageBitmap(null);
        findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.VISIBLE);

        findViewById(R.id.drugs_note_drug_time_int_med_01_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_int_med_02_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_int_med_04_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_int_med_05_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_int_med_06_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_oin_01_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_oin_02_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_oin_03_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_01_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_02_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_03_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_04_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_05_teacher_sign_view).setVisibility(View.GONE);
        findViewById(R.id.drugs_note_drug_time_eye_drops_06_teacher_sign_view).setVisibility(View.GONE);

        mCheckIntMed01SignIv.setImageBitmap(null);
        mCheckIntMed02SignIv.setImageBitmap(null);
        mCheckIntMed03SignIv.setImageBitmap(null);
        mCheckIntMed04SignIv.setImageBitmap(null);
        mCheckIntMed05SignIv.setImageBitmap(null);
        mCheckIntMed06SignIv.setImageBitmap(null);
        mCheckOin01SignIv.setImageBitmap(null);
        mCheckOin02SignIv.setImageBitmap(null);
        mCheckOin03SignIv.setImageBitmap(null);
        mCheckEyeDrops01SignIv.setImageBitmap(null);
        mCheckEyeDrops02SignIv.setImageBitmap(null);
        mCheckEyeDrops03SignIv.setImageBitmap(null);
        mCheckEyeDrops04SignIv.setImageBitmap(null);
        mCheckEyeDrops05SignIv.setImageBitmap(null);
        mCheckEyeDrops06SignIv.setImageBitmap(null);

        mCheckIntMed01SignTimeTv.setText("");
        mCheckIntMed02SignTimeTv.setText("");
        mCheckIntMed03SignTimeTv.setText("");
        mCheckIntMed04SignTimeTv.setText("");
        mCheckIntMed05SignTimeTv.setText("");
        mCheckIntMed06SignTimeTv.setText("");
        mCheckOin01SignTimeTv.setText("");
        mCheckOin02SignTimeTv.setText("");
        mCheckOin03SignTimeTv.setText("");
        mCheckEyeDrops01SignTimeTv.setText("");
        mCheckEyeDrops02SignTimeTv.setText("");
        mCheckEyeDrops03SignTimeTv.setText("");
        mCheckEyeDrops04SignTimeTv.setText("");
        mCheckEyeDrops05SignTimeTv.setText("");
        mCheckEyeDrops06SignTimeTv.setText("");
    }

    /**
     * Hides a remark field only when it holds no text; a null view is ignored. Fields hidden this
     * way come back on the next load, because validView sets each field's visibility from its
     * drugTime value before reaching this call.
     */
    private void hideEmptyEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        if (editText.length() == 0) {
            editText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the form into mDrugsNote just before upload. teacherSignColName must be built first,
     * while the drugCheck fields still hold the loaded values. That way it lists only rows ticked
     * in this session, meaning checked now and null before. For example, a row saved earlier and
     * still checked is left out, while a newly ticked IntMed row 02 adds "drugCheckIntMed_02".
     */
    private void saveInput() {
        if (mDrugsNote == null) {
            return;
        }

        mDrugsNote.isLeave = mIsLeaveCb.isChecked() ? 1 : 0;
        // When not on leave, the list starts empty and each row that is ticked now but was
        // unticked when loaded is added.
        if (mDrugsNote.isLeave == 0) {
            mDrugsNote.teacherSignColName = new ArrayList<>();

            if (mCheckIntMed01Cb.isChecked() && mDrugsNote.drugCheckIntMed01 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_01");
            }
            if (mCheckIntMed02Cb.isChecked() && mDrugsNote.drugCheckIntMed02 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_02");
            }
            if (mCheckIntMed03Cb.isChecked() && mDrugsNote.drugCheckIntMed03 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_03");
            }
            if (mCheckIntMed04Cb.isChecked() && mDrugsNote.drugCheckIntMed04 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_04");
            }
            if (mCheckIntMed05Cb.isChecked() && mDrugsNote.drugCheckIntMed05 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_05");
            }
            if (mCheckIntMed06Cb.isChecked() && mDrugsNote.drugCheckIntMed06 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckIntMed_06");
            }
            if (mCheckOin01Cb.isChecked() && mDrugsNote.drugCheckOin01 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckOin_01");
            }
            if (mCheckOin02Cb.isChecked() && mDrugsNote.drugCheckOin02 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckOin_02");
            }
            if (mCheckOin03Cb.isChecked() && mDrugsNote.drugCheckOin03 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckOin_03");
            }
            if (mCheckEyeDrops01Cb.isChecked() && mDrugsNote.drugCheckEyeDrops01 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_01");
            }
            if (mCheckEyeDrops02Cb.isChecked() && mDrugsNote.drugCheckEyeDrops02 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_02");
            }
            if (mCheckEyeDrops03Cb.isChecked() && mDrugsNote.drugCheckEyeDrops03 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_03");
            }
            if (mCheckEyeDrops04Cb.isChecked() && mDrugsNote.drugCheckEyeDrops04 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_04");
            }
            if (mCheckEyeDrops05Cb.isChecked() && mDrugsNote.drugCheckEyeDrops05 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_05");
            }
            if (mCheckEyeDrops06Cb.isChecked() && mDrugsNote.drugCheckEyeDrops06 == null) {
                mDrugsNote.teacherSignColName.add("drugCheckEyeDrops_06");
            }
        } else {
            // On leave, no rows are listed and any captured teacher signature is dropped, so none
            // is sent with the note.
            mDrugsNote.teacherSignColName = new ArrayList<>();
            mDrugsNote.teacherSignImage = null;
        }

        // A checked box is stored as an empty string and an unchecked one as null. This matches
        // validView, which treats any non-null value as checked.
        mDrugsNote.drugCheckIntMed01 = mCheckIntMed01Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckIntMed02 = mCheckIntMed02Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckIntMed03 = mCheckIntMed03Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckIntMed04 = mCheckIntMed04Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckIntMed05 = mCheckIntMed05Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckIntMed06 = mCheckIntMed06Cb.isChecked() ? "" : null;

        // Remark text is copied for every row, including hidden ones, so an untouched field is
        // sent as an empty string.
        mDrugsNote.drugCheckIntMedRemark01 = mCheckIntMed01Et.getText().toString();
        mDrugsNote.drugCheckIntMedRemark02 = mCheckIntMed02Et.getText().toString();
        mDrugsNote.drugCheckIntMedRemark03 = mCheckIntMed03Et.getText().toString();
        mDrugsNote.drugCheckIntMedRemark04 = mCheckIntMed04Et.getText().toString();
        mDrugsNote.drugCheckIntMedRemark05 = mCheckIntMed05Et.getText().toString();
        mDrugsNote.drugCheckIntMedRemark06 = mCheckIntMed06Et.getText().toString();

        mDrugsNote.drugCheckOin01 = mCheckOin01Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckOin02 = mCheckOin02Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckOin03 = mCheckOin03Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckOinRemark01 = mCheckOin01Et.getText().toString();
        mDrugsNote.drugCheckOinRemark02 = mCheckOin02Et.getText().toString();
        mDrugsNote.drugCheckOinRemark03 = mCheckOin03Et.getText().toString();

        mDrugsNote.drugCheckEyeDrops01 = mCheckEyeDrops01Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckEyeDrops02 = mCheckEyeDrops02Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckEyeDrops03 = mCheckEyeDrops03Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckEyeDrops04 = mCheckEyeDrops04Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckEyeDrops05 = mCheckEyeDrops05Cb.isChecked() ? "" : null;
        mDrugsNote.drugCheckEyeDrops06 = mCheckEyeDrops06Cb.isChecked() ? "" : null;

        mDrugsNote.drugCheckEyeDropsRemark01 = mCheckEyeDrops01Et.getText().toString();
        mDrugsNote.drugCheckEyeDropsRemark02 = mCheckEyeDrops02Et.getText().toString();
        mDrugsNote.drugCheckEyeDropsRemark03 = mCheckEyeDrops03Et.getText().toString();
        mDrugsNote.drugCheckEyeDropsRemark04 = mCheckEyeDrops04Et.getText().toString();
        mDrugsNote.drugCheckEyeDropsRemark05 = mCheckEyeDrops05Et.getText().toString();
        mDrugsNote.drugCheckEyeDropsRemark06 = mCheckEyeDrops06Et.getText().toString();
    }

    @Override
    public void onClick(View view) {
        Tool.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.header_right_btn:
                // Without a loaded note there is nothing to submit, so the click is ignored.
                if (mDrugsNote == null) {
                    break;
                }
                // Outside leave mode, a submit needs at least one newly ticked dose and a captured
                // signature. Each missing item shows its own toast and stops. In leave mode, both
                // checks are skipped.
                if (!mIsLeaveCb.isChecked()) {
                    if (noCheckItem()) {
                        Tool.toastMsg(this, R.string.drugs_note_check_drugs_item_pls);
                        break;
                    }
                    if (mDrugsNote.teacherSignImage == null) {
                        Tool.toastMsg(this, R.string.drugs_note_please_signature);
                        break;
                    }
                }

                // The user, school and token are attached to the note itself, because
                // updateTeacherDrugsNote receives only the note object.
                mDrugsNote.userId = getUser_2().userId;
                mDrugsNote.schoolId = getUser_2().schoolId;
                mDrugsNote.apiToken = getUser_2().apiToken.token;

                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.drugs_note_sure_to_submit))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // saveInput runs only after the teacher confirms. Choosing No
                                // leaves the note's form fields as they were loaded.
                                saveInput();
                                showProgressDialog(R.string.processing);
                                ApiHelper.getApiService().updateTeacherDrugsNote(mDrugsNote)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<DrugsNote>>(getApplicationContext(), true) {
                                            @Override
                                            public void onNext(RequestResult<DrugsNote> result) {
                                                // The server message is shown on every reply. The
                                                // note is replaced and reloaded only when the code
                                                // is positive and a value is returned.
                                                Tool.toastMsg(DrugsNoteTeacherEditActivity.this, result.message);
                                                if (result.code > 0 && result.value != null) {
                                                    mDrugsNote = result.value;
                                                    // The reload uses the returned note's id, so it
                                                    // also works when the screen came from a push
                                                    // without an id list.
                                                    getSingleDrugsNote(mDrugsNote.drugsNoteId);
                                                }
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
            case R.id.drugs_note_medicine_img_iv:
                // Opens the gallery with this note's single medicine image at index 0, with
                // downloading enabled. The titles array has one element for the one image, and its
                // entry is null.
                String[] imageArr = new String[]{mDrugsNote.medicineImage};
                Intent intent1 = new Intent(DrugsNoteTeacherEditActivity.this,
                        ImageGalleryActivity.class);
                intent1.putExtra("EXTRA_NAME_TITLES",
                        new String[imageArr.length]);
                intent1.putExtra("EXTRA_NAME_IMAGE_INDEX", 0);
                intent1.putExtra("EXTRA_NAME_IMAGES", imageArr);
                intent1.putExtra("EXTRA_NAME_ENABLE_DOWNLOAD", true);
                startActivity(intent1);
                break;
            case R.id.drugs_note_prev_btn:
                // The index moves before the fetch. validView hides Previous at index 0 and Next
                // at the last index, which keeps these taps within the list.
                mCurrentIndex--;
                getSingleDrugsNote(mDrugsNoteIdList.get(mCurrentIndex));
                break;
            case R.id.drugs_note_next_btn:
                mCurrentIndex++;
                getSingleDrugsNote(mDrugsNoteIdList.get(mCurrentIndex));
                break;
            case R.id.drugs_note_is_leave_cb:
                // Only the form's visibility changes here. The leave state is saved into the note
                // by saveInput at submit time.
                boolean isLeaveCb = mIsLeaveCb.isChecked();
                ScrollView contactBookSv = (ScrollView) this.findViewById(R.id.contact_book_edit_sv);
                contactBookSv.setVisibility(isLeaveCb ? View.GONE : View.VISIBLE);
                break;
            case R.id.drugs_note_add_signature_btn: // 加入老師簽名
                // The drawn signature comes back through onActivityResult under the
                // TEACHER_SIGNATURE request code.
                Intent intent = new Intent(this, DrugsSignatureActivity.class);
                startActivityForResult(intent, TEACHER_SIGNATURE);
                break;
        }
    }

    /**
     * Returns true when no checkbox is both enabled and checked. Boxes locked by validView hold
     * earlier saved doses, so only new ticks count. For example, one locked, checked IntMed row 01
     * with nothing else ticked returns true, and the submit is refused.
     */
    private boolean noCheckItem() {
        List<CheckBox> checkBoxList = new ArrayList<>();
        checkBoxList.add(mCheckIntMed01Cb);
        checkBoxList.add(mCheckIntMed02Cb);
        checkBoxList.add(mCheckIntMed03Cb);
        checkBoxList.add(mCheckIntMed04Cb);
        checkBoxList.add(mCheckIntMed05Cb);
        checkBoxList.add(mCheckIntMed06Cb);
        checkBoxList.add(mCheckOin01Cb);
        checkBoxList.add(mCheckOin02Cb);
        checkBoxList.add(mCheckOin03Cb);
        checkBoxList.add(mCheckEyeDrops01Cb);
        checkBoxList.add(mCheckEyeDrops02Cb);
        checkBoxList.add(mCheckEyeDrops03Cb);
        checkBoxList.add(mCheckEyeDrops04Cb);
        checkBoxList.add(mCheckEyeDrops05Cb);
        checkBoxList.add(mCheckEyeDrops06Cb);

        for (CheckBox checkBox : checkBoxList) {
            if (checkBox.isEnabled() && checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TEACHER_SIGNATURE && resultCode == RESULT_OK) {
            mDrugsNote.teacherSignImage = data.getStringExtra("HAND_WRITTEN_SIGNATURE");
            // The preview is shown and the hint hidden only when the text decodes to a bitmap.
            // Otherwise the stored text stays on the note, but the preview is unchanged.
            if (!TextUtils.isEmpty(mDrugsNote.teacherSignImage)) {
                byte[] decodedString = Base64.decode(mDrugsNote.teacherSignImage, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                if (decodedByte == null) {
                    return;
                }
                mTeacherSignIv.setImageBitmap(decodedByte);
                findViewById(R.id.add_handwritten_signature_hint_tv).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes one saved signature into the given row's image and shows its time as HH:mm. For
     * example, a parsed time of 14:05:09 displays as "14:05". Any exception, such as invalid
     * Base64, a null time or text that does not match the parse pattern, is caught and logged. The
     * image may then show without a time.
     */
    private void fillTeacherSignImage(ImageView signIv,
                                      TextView signTimeTv,
                                      String signImage,
                                      String signTime) {
        try {
            byte[] decodedString = Base64.decode(signImage, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // A payload that is not an image returns before the time is read, so that row's time
            // label stays empty.
            if (decodedByte == null) {
                return;
            }
            signIv.setImageBitmap(decodedByte);

            // The parse format is created on each call, and the shared mTeacherTimeSdf is used
            // only for output.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss", Locale.getDefault());
            Date date = sdf.parse(signTime);
            signTimeTv.setText(mTeacherTimeSdf.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Clears what the static weak reference points to when this screen is destroyed, before
        // the superclass teardown runs.
        if (mDrugsNoteRef != null) {
            mDrugsNoteRef.clear();
        }
        super.onDestroy();
    }
}
