/*
 * Lets a teacher fill in, view and save one student's daily contact-book record. The record has an
 * at-school tab and a learning tab, plus teacher and parent replies and file attachments. Start-up
 * reads the user and the intent (either a pushed detail id, or a student list with a selected
 * index), fetches the server config, and initContactBookConfig shows, labels and fills each
 * configured section. validView then resets the form and either loads the saved record or applies
 * defaults, and both paths end by storing the form as a JSON snapshot. Saving, replying and
 * prev/next navigation compare against that snapshot and upload local files through
 * QiniuUploadHelper before posting to the API.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.core.content.FileProvider;
import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookColumn;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookFile;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookReply;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the one click listener for the header save button, student navigation, the file buttons,
 * the reply button, the edit-history button and every add-row button. onClick dispatches by view
 * id, and the add-row buttons are also clicked from code while a saved record is being rebuilt.
 */
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. onNewIntent reads the extras through string literals with the same text
     * as these constants rather than through the constants themselves, so a changed value here
     * would stop matching unless those literals change with it.
     */
    public static final String EXTRA_NAME_CONTACT_BOOK = "EXTRA_NAME_CONTACT_BOOK";
    public static final String EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX = "EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX";
    public static final String EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST = "EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST";
    /**
     * Read only when EXTRA_NAME_FROM_PUSH is true; its value then takes the place of the selected
     * student's contactDetail_id as the id sent to the detail request.
     */
    public static final String EXTRA_NAME_CONTACT_BOOK_DETAIL_ID = "EXTRA_NAME_CONTACT_BOOK_DETAIL_ID";
    public static final String EXTRA_NAME_FROM_PUSH = "EXTRA_NAME_FROM_PUSH";
    public static final String EXTRA_NAME_IS_HISTORY_DATE = "EXTRA_NAME_IS_HISTORY_DATE";
    public static final String EXTRA_NAME_CLASS_NAME = "EXTRA_NAME_CLASS_NAME";
    /**
     * Expected to carry a java.util.Date as a Serializable. When it is absent, both date labels
     * stay empty and the prev/next buttons get no click listener.
     */
    public static final String EXTRA_NAME_CONTACT_BOOK_DATE = "EXTRA_NAME_CONTACT_BOOK_DATE";

    /**
     * Target file for the camera. It is created just before the capture intent starts, read back
     * when REQUEST_CODE_TAKE_PIC returns, and written into the saved-state bundle under
     * "STATE_TAKE_FILE".
     */
    private static File mTakeFile;
    /**
     * Two-digit pattern used by showTimePickerDialog. Hour 9 and minute 5 format as "09" and "05",
     * so the field reads "09:05".
     */
    private static final DecimalFormat df = new DecimalFormat("00");
    /**
     * Date-only pattern for the two contact-book date labels and the download-deadline lines,
     * giving year/month/day with zero padding.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Date-and-time pattern with a 24-hour HH field, used for the release time and the parent and
     * teacher reply times.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

    /**
     * Position of the current student in mStudentList. The prev/next handlers keep it inside
     * 0..size-1, and validView reads it to pick mStudent.
     */
    private int mSelIndex;
    /**
     * Set only by the list-mode branch of onNewIntent. It supplies contact_id for the save request
     * and issueDate for the download-deadline lines.
     */
    private EBabyContactBook mContactBook;
    /**
     * Row of the student being edited. Its contactDetail_id decides whether validView fetches a
     * saved record (greater than 0) or applies defaults. postBabyContactBookDetail writes the
     * serialized form into its schoolStatusData and learnStatusData, and a successful save stores
     * the server's new id back into it.
     */
    private EBabyContactBookStudent mStudent;
    /**
     * Saved record of the current student as returned by the detail request, or null for a student
     * with no record yet. checkContactBookEditable treats null as editable, and the add-row
     * handlers lock new rows only when it is non-null.
     */
    private EBabyContactBookStudentDetail mContactBookDetail;
    /**
     * Server config holding each column's label and hide flag plus every option list. It is null
     * until the config request succeeds, and almost every form method reads it, so nothing after
     * initContactBookConfig may run before it is set.
     */
    private EBabyContactBookConfig mContactBookConfig;

    /**
     * Snapshot of the form taken right after it was filled: teacher-note text here, then learning
     * JSON and school JSON. postBabyContactBookDetail(true, ...) writes all three, and a later
     * non-header save compares the fresh JSON and note against them so an unchanged record is not
     * sent.
     */
    private String mDefaultTeacherNote;
    private String mDefaultLearnData;
    private String mDefaultSchoolData;
    /**
     * Detail id taken from a push intent. When mFromPush is true it is used in the detail request
     * instead of mStudent.contactDetail_id.
     */
    private int mContactBookDtlIdFromPush;
    /**
     * True when the screen was opened for one pushed record. In that mode there is no student
     * list, the prev/next buttons are gone, and validView skips its student-list steps.
     */
    private boolean mFromPush;

    /**
     * Credentials copied from getUser_2 in onCreate and passed to every API request made here.
     */
    private long mUserId;
    private String mApiToken;
    private int mSchoolId;
    /**
     * Students of the contact book in list order. mSelIndex points into it, and edits written into
     * its elements stay in this list while the teacher moves between students.
     */
    private List<EBabyContactBookStudent> mStudentList;
    /**
     * Guards for the three today-activity spinners. The loader sets a flag right before it selects
     * a saved topic, and the spinner listener then swallows one callback instead of calling
     * setTodayActMultiOption with type 0, which would replace the loaded second-level choices with
     * defaults. validView clears all three flags.
     */
    private boolean mInitTodayActSpinner1;
    private boolean mInitTodayActSpinner2;
    private boolean mInitTodayActSpinner3;

    private boolean mIsHistoryDate;
    /**
     * Set when the teacher adds, records or deletes a file. It is sent as isUploadFile, it forces
     * a save on navigation even when the form JSON still matches the snapshot, and validView
     * clears it.
     */
    private boolean mIsUploadFile;

    /**
     * Overlay with a progress bar and status text, shown during a file upload and during the save
     * or reply that follows it.
     */
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private View mProgressBarLayout;

    /**
     * Upload run started by callQiniuUploadHelper; each call replaces it with a new helper.
     */
    private QiniuUploadHelper mQiniuUploadHelper;

    // View Begin
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private TextView mStudentNameTv;

    /**
     * Tab switch between mLearnView and mAtSchoolView. Both stay inflated and only their
     * visibility changes, so values typed in the hidden tab are still read when the form is saved.
     */
    private RadioGroup mTabRg;
    private ScrollView mLearnView;
    private ScrollView mAtSchoolView;

    /**
     * Multi-choice sections share one shape: a TextView shows the confirmed choices joined by
     * commas and opens a checkbox dialog, and an 'other' row with an EditText appears only while
     * one particular option is checked.
     */
    private LinearLayout mBringBackView;
    private TextView mBringBackMulTv;
    private EditText mBringBackOtherEt;
    private LinearLayout mBringBackOtherView;

    private LinearLayout mUnWellView;
    private TextView mUnWellMulTv;
    private EditText mUnWellFeverEt;
    private LinearLayout mUnWellFeverView;
    private EditText mUnWellDiarrhoeaEt;
    private LinearLayout mUnWellDiarrhoeaView;
    private EditText mUnWellVomitingEt;
    private LinearLayout mUnWellVomitingView;
    private TextView mUnWellErythemaMulTv;
    private LinearLayout mUnWellErythemaView;
    private TextView mUnWellAllergiesMulTv;
    private LinearLayout mUnWellAllergiesView;
    private EditText mUnWellOtherEt;
    private LinearLayout mUnWellOtherView;

    private LinearLayout mBodyStatusView;
    private Spinner mBodyStatusSp;
    private EditText mBodyStatusOtherEt;
    private LinearLayout mBodyStatusOtherView;

    private LinearLayout mMoodStatusView;
    private Spinner mMoodStatusSp;
    private EditText mMoodStatusOtherEt;
    private EditText mMoodStatusReasonEt;
    private EditText mMoodStatusHandleEt;

    private LinearLayout mFeedMedView;
    private Spinner mFeedMedSp;
    private LinearLayout mAccHandlingView;
    private EditText mAccHandlingEt;

    private LinearLayout mMilkStockView;
    private Spinner mMilkStockSp;
    private EditText mMilkStockEt;

    private LinearLayout mActivityPlanView;
    private TextView mActivityPlanMulTv;
    private LinearLayout mActivityDescView;
    private LinearLayout mActivityOtherView;
    private EditText mActivityOtherEt;
    private LinearLayout mActivityToiletView;
    private EditText mActivityToiletEt;

    /**
     * Each today-activity slot pairs a topic spinner with a second-level multi-choice. The
     * multi-choice's label and options are looked up from the chosen topic, and the slot also has
     * an 'other' text row.
     */
    private TextView mTodayActivitiesLv2MulTv1;
    private LinearLayout mTodayActivitiesView1;
    private Spinner mTodayActivitiesSp1;
    private LinearLayout mTodayActOtherView1;
    private EditText mTodayActOtherEt1;

    private TextView mTodayActivitiesLv2MulTv2;
    private LinearLayout mTodayActivitiesView2;
    private Spinner mTodayActivitiesSp2;
    private LinearLayout mTodayActOtherView2;
    private EditText mTodayActOtherEt2;

    private TextView mTodayActivitiesLv2MulTv3;
    private LinearLayout mTodayActivitiesView3;
    private Spinner mTodayActivitiesSp3;
    private LinearLayout mTodayActOtherView3;
    private EditText mTodayActOtherEt3;

    private LinearLayout mParticipateView1;
    private Spinner mParticipateSp1;
    private EditText mParticipateOtherEt1;

    private LinearLayout mParticipateView2;
    private Spinner mParticipateSp2;
    private EditText mParticipateOtherEt2;

    private LinearLayout mParticipateView3;
    private Spinner mParticipateSp3;
    private EditText mParticipateOtherEt3;

    private LinearLayout mOverallPerformView1;
    private Spinner mOverallPerformSp1;

    private LinearLayout mOverallPerformView2;
    private Spinner mOverallPerformSp2;

    private LinearLayout mOverallPerformView3;
    private Spinner mOverallPerformSp3;

    private LinearLayout mSupItemView;
    private EditText mSupItemOtherEt;
    private LinearLayout mSupItemOtherView;
    private TextView mSupItemMulTv;

    private LinearLayout mPostedTodayView;
    private EditText mPostedTodayOtherEt;
    private LinearLayout mPostedTodayOtherView;
    private TextView mPostedTodayMulTv;

    private EditText mTeacherNoteEt;
    /**
     * Grid showing the teacher's pending files from mUploadFile. The adapter is handed the same
     * list instance, so in-place removals need only notifyDataSetChanged.
     */
    private CustomGridView mUploadFileGrid;
    private UploadFileListAdapter mUploadFileListAdapter;
    /**
     * Connects the grid's preview and delete taps to mUploadFile. Preview opens a preview that
     * allows deletion, starting at the tapped index; delete removes that entry.
     */
    private final UploadFileListAdapter.Callback mUploadFileListAdapterCallback = new UploadFileListAdapter.Callback() {
        @Override
        public void onPreviewImgClick(PickPicListAdapter.Item item, int index) {
            previewUploadFile(mUploadFile, index, true);
        }

        @Override
        public void onDeleteBtnClick(PickPicListAdapter.Item item, int index) {
            // Counts a deletion as a file change even when the index turns out to be stale, so the
            // next navigation saves instead of taking the unchanged shortcut.
            mIsUploadFile = true;
            // The index comes from the adapter and can be past the end if the list changed after
            // the grid was drawn. Removing only when it is in range avoids an
            // IndexOutOfBoundsException.
            if (index < mUploadFile.imageList.size()) {
                mUploadFile.imageList.remove(index);
                mUploadFileListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Buttons and labels for files already attached to the saved record, the parent reply and the
     * teacher reply. validView hides them all, and getEBabyContactBookDetail shows and wires only
     * those whose file type is present.
     */
    private ImageButton teacherAttachBtn;
    private ImageButton personAttachBtn;
    private ImageButton personPicBtn;
    private ImageButton personVideoBtn;
    private ImageButton personAudioBtn;
    private TextView mTeacherReplyFileDeadlineTv;
    private TextView mPersonFileDeadlineTv;
    private TextView mParentReplyFileDeadLineTv;
    private TextView mParentNoteTv;
    private ImageButton mParentEditBtn;

    /**
     * Two labels for the same contact-book date, one per tab; they are always written together.
     */
    private TextView mDateTv1;
    private TextView mDateTv2;
    private TextView mContactBookTimeTv;

    private TextView mTeacherReplyTimeTv;
    private LinearLayout mTeacherReplyView;
    private EditText mTeacherReplyMsgEt;
    private ImageButton teacherReplyPicBtn;
    private ImageButton teacherReplyVideoBtn;
    private ImageButton teacherReplyAudioBtn;
    private Button mTeacherReplyBtn;

    private TextView mParentReplyTimeTv;
    private LinearLayout mParentReplyView;
    private ImageButton parentReplyPicBtn;
    private ImageButton parentReplyVideoBtn;
    private ImageButton parentReplyAudioBtn;

    private LinearLayout mKissMealView;

    private TextView mKissMealMorTimeTv;
    private EditText mKissMealMorQtyEt;
    private TextView mKissMealMorMulTv;
    private LinearLayout mKissMealMorView;
    private EditText mKissMealMorOtherEt;
    private LinearLayout mKissMealMorOtherView;

    private TextView mKissMealLunTimeTv;
    private EditText mKissMealLunQtyEt;
    private TextView mKissMealLunMulTv;
    private LinearLayout mKissMealLunView;
    private EditText mKissMealLunOtherEt;
    private LinearLayout mKissMealLunOtherView;

    private TextView mKissMealAftTimeTv;
    private EditText mKissMealAftQtyEt;
    private TextView mKissMealAftMulTv;
    private LinearLayout mKissMealAftView;
    private EditText mKissMealAftOtherEt;
    private LinearLayout mKissMealAftOtherView;

    /**
     * Each repeatable section pairs a count label, a list that receives inflated rows, and a
     * container whose visibility follows the config. The count is re-read from the list's child
     * count after every add or delete, so one row shows as a count of 1.
     */
    private TextView mKissDrinkCountTv;
    private LinearLayout mKissDrinkList;
    private LinearLayout mKissDrinkView;

    private TextView mKissShowerTimeTv;
    private LinearLayout mKissShowerView;
    private Spinner mKissShowerSp;

    private TextView mKissButtockTimeTv;
    private LinearLayout mKissButtockView;
    private Spinner mKissButtockSp;
    private Spinner mKissButtockSymSp;
    private EditText mKissButtockSymOtherEt;
    private LinearLayout mKissButtockSymOtherView;
    private EditText mKissButtockHandleEt;

    private TextView mDiaperCountTv;
    private LinearLayout mDiaperList;
    private LinearLayout mDiaperView;

    private TextView mExcretionCountTv;
    private LinearLayout mExcretionList;
    private LinearLayout mExcretionView;

    private TextView mDefecationCountTv;
    private LinearLayout mDefecationList;
    private LinearLayout mDefecationView;

    private TextView mEatFoodCountTv;
    private LinearLayout mEatFoodList;
    private LinearLayout mEatFoodView;

    private TextView mSleepCountTv;
    private LinearLayout mSleepList;
    private LinearLayout mSleepView;

    private TextView mHurtCountTv;
    private LinearLayout mHurtList;
    private LinearLayout mHurtView;

    private TextView mSchoolTempCountTv;
    private LinearLayout mSchoolTempList;
    private LinearLayout mSchoolTempView;

    /**
     * Add-row buttons. A user tap adds one blank row. During loading, the code stores the saved
     * rows in the button's tag and calls performClick, so the same handler rebuilds one row per
     * saved entry.
     */
    private Button mAddKissDrinkBtn;
    private Button mAddDiaperBtn;
    private Button mAddExcretionBtn;
    private Button mAddDefecationBtn;
    private Button mAddEatFoodBtn;
    private Button mAddSleepBtn;
    private Button mAddHurtBtn;
    private Button mAddSchoolTempBtn;
    // View End

    private LinearLayout mAddFileLl;
    private ImageButton mAddPicBtn;
    private ImageButton mAddAudioBtn;
    private ImageButton mAddVideoBtn;
    /**
     * Pending attachment set: one file type plus its items. Images can number up to ten, while
     * choosing a video or audio clears the list and keeps a single item.
     */
    static class UploadFile {
        /**
         * These values line up with the server fileType codes read in getEBabyContactBookDetail,
         * where 1, 2 and 3 map to the image, audio and video mime types.
         */
        static final int FILE_TYPE_IMAGE = 1;
        static final int FILE_TYPE_AUDIO = 2;
        static final int FILE_TYPE_VIDEO = 3;

        /**
         * Stays 0 until a file is added or loaded. previewUploadFile has no branch for 0 and opens
         * nothing for it.
         */
        int fileType;
        /**
         * Despite its name, this list holds audio and video items as well as images. An item with
         * imgPath is a local file awaiting upload; an item with only serverPic is already stored
         * remotely.
         */
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
    }
    /**
     * The teacher's pending files for the current student. validView replaces it with a new empty
     * instance, and the image picker, camera, video picker, trimmer and recorders add to it.
     */
    private UploadFile mUploadFile;

    /**
     * Copy of the image list taken before a video or audio replaces it, so going back to images
     * restores the earlier picks.
     */
    private ArrayList<PickPicListAdapter.Item> mTempPicList;
    /**
     * The open preview dialog, kept so that opening a second preview first dismisses this one.
     */
    private Dialog mPreviewDialog;

    /**
     * Binds every field to its view. It has to run after setContentView and before any listener,
     * adapter or visibility call in onNewIntent and later. Lists of repeatable rows start empty
     * and are filled in onClick.
     */
    @Override
    public void initView(){
        super.initView();

        // Student name and the previous/next buttons for moving between students.
        mStudentNameTv = (TextView) findViewById(R.id.contact_book_student_name_tv);
        mPrevBtn = (ImageButton) findViewById(R.id.prev_student_btn);
        mNextBtn = (ImageButton) findViewById(R.id.next_student_btn);

        mDateTv1 = (TextView) findViewById(R.id.contact_book_date_tv1);

        // Temperature section: container, add button, count label and the list that receives one
        // inflated row per reading.
        mSchoolTempView = (LinearLayout) findViewById(R.id.ebaby_school_status_temperature_view);
        mAddSchoolTempBtn = (Button) findViewById(R.id.add_temperature_item_btn);
        mSchoolTempCountTv =(TextView) findViewById(R.id.school_temperature_count_tv);
        mSchoolTempList = (LinearLayout) findViewById(R.id.ebaby_school_status_school_temperature_list);

        mEatFoodView = (LinearLayout) findViewById(R.id.ebaby_school_status_eat_food_view);
        mAddEatFoodBtn = (Button) findViewById(R.id.add_eat_food_btn);
        mEatFoodCountTv = (TextView) findViewById(R.id.eat_food_count_tv);
        mEatFoodList = (LinearLayout) findViewById(R.id.ebaby_school_status_eat_food_list);

        mDefecationView = (LinearLayout) findViewById(R.id.ebaby_school_status_defecation_view);
        mAddDefecationBtn = (Button) findViewById(R.id.add_defecation_item_btn);
        mDefecationCountTv = (TextView) findViewById(R.id.ebaby_school_status_defecation_count_tv);
        mDefecationList = (LinearLayout) findViewById(R.id.ebaby_school_status_defecation_list);

        mDiaperView = (LinearLayout) findViewById(R.id.ebaby_school_status_change_diaper_view);
        mAddDiaperBtn = (Button) findViewById(R.id.add_diapers_item_btn);
        mDiaperCountTv = (TextView) findViewById(R.id.ebaby_school_status_change_diaper_count_tv);
        mDiaperList = (LinearLayout) findViewById(R.id.ebaby_school_status_change_diaper_list);

        mExcretionView = (LinearLayout) findViewById(R.id.ebaby_school_status_excretion_view);
        mAddExcretionBtn = (Button) findViewById(R.id.add_excretion_item_btn);
        mExcretionCountTv = (TextView) findViewById(R.id.ebaby_school_status_excretion_count_tv);
        mExcretionList = (LinearLayout) findViewById(R.id.ebaby_school_status_excretion_list);

        mSleepView = (LinearLayout) findViewById(R.id.ebaby_school_status_sleep_view);
        mAddSleepBtn = (Button) findViewById(R.id.add_sleep_item_btn);
        mSleepCountTv = (TextView) findViewById(R.id.ebaby_school_status_sleep_count_tv);
        mSleepList = (LinearLayout) findViewById(R.id.ebaby_school_status_sleep_list);

        // Mood section: a status spinner with an 'other' text, plus reason and handling texts that
        // are saved under their own column keys.
        mMoodStatusView = (LinearLayout) findViewById(R.id.ebaby_school_status_mood_status_view);
        mMoodStatusOtherEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_remk_et);
        mMoodStatusReasonEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_reason_et);
        mMoodStatusHandleEt = (EditText) findViewById(R.id.ebaby_school_status_mood_status_handle_et);
        mMoodStatusSp = (Spinner) findViewById(R.id.ebaby_school_status_mood_status_sp);

        mBodyStatusView = (LinearLayout) findViewById(R.id.ebaby_school_status_body_status_view);
        mBodyStatusSp = (Spinner) findViewById(R.id.ebaby_school_status_body_status_sp);
        mBodyStatusOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_body_status_remark_view);
        mBodyStatusOtherEt = (EditText) findViewById(R.id.ebaby_school_status_body_status_remark_et);

        // Unwell section: the main multi-choice plus the vomiting, diarrhoea, erythema, allergies,
        // fever and other sub-rows, which setUnWellMultiOption shows according to the checked
        // options.
        mUnWellView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_view);
        mUnWellMulTv = (TextView) findViewById(R.id.ebaby_learn_status_un_well_multi_tv);
        mUnWellVomitingView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_vomiting_times_view);
        mUnWellVomitingEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_vomiting_times_et);
        mUnWellDiarrhoeaView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_diarrhoea_times_view);
        mUnWellDiarrhoeaEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_diarrhoea_times_et);
        mUnWellErythemaView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_erythema_part_view);
        mUnWellErythemaMulTv = (TextView) findViewById(R.id.ebaby_school_status_un_well_erythema_part_multi_tv);
        mUnWellAllergiesView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_allergies_part_view);
        mUnWellAllergiesMulTv = (TextView) findViewById(R.id.ebaby_school_status_un_well_allergies_part_multi_tv);
        mUnWellFeverView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_fever_view);
        mUnWellFeverEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_fever_et);
        mUnWellOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_un_well_remark_view);
        mUnWellOtherEt = (EditText) findViewById(R.id.ebaby_school_status_un_well_remark_et);

        mHurtView = (LinearLayout) findViewById(R.id.ebaby_school_status_hurt_view);
        mAddHurtBtn = (Button) findViewById(R.id.add_hurt_item_btn);
        mHurtCountTv = (TextView) findViewById(R.id.ebaby_school_status_hurt_count_tv);
        mHurtList  = (LinearLayout) findViewById(R.id.ebaby_school_status_hurt_list);

        mAccHandlingView = (LinearLayout) findViewById(R.id.ebaby_school_status_accident_handling_view);
        mAccHandlingEt = (EditText) findViewById(R.id.accident_handling_et);

        mFeedMedView = (LinearLayout) findViewById(R.id.ebaby_school_status_feed_medicine_view);
        mFeedMedSp = (Spinner) findViewById(R.id.ebaby_school_status_feed_medicine_sp);

        // Bring-back and supplement sections each have a multi-choice TextView and an 'other' text
        // row that one option index opens.
        mBringBackView = (LinearLayout) findViewById(R.id.ebaby_school_status_bring_back_view);
        mBringBackMulTv = (TextView) findViewById(R.id.ebaby_school_status_bring_back_multi_tv);
        mBringBackOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_bring_back_other_view);
        mBringBackOtherEt = (EditText) findViewById(R.id.ebaby_school_status_bring_back_remark_et);

        mSupItemView = (LinearLayout) findViewById(R.id.ebaby_school_status_supplement_item_view);
        mSupItemMulTv = (TextView) findViewById(R.id.ebaby_school_status_supplement_item_multi_tv);
        mSupItemOtherView = (LinearLayout) findViewById(R.id.ebaby_school_status_supplement_item_other_view);
        mSupItemOtherEt = (EditText) findViewById(R.id.ebaby_school_status_supplement_item_remark_et);

        mMilkStockView = (LinearLayout) findViewById(R.id.ebaby_school_status_breast_milk_stock_view);
        mMilkStockEt = (EditText) findViewById(R.id.breast_milk_stock_et);
        mMilkStockSp = (Spinner) findViewById(R.id.ebaby_school_status_breast_milk_stock_sp);

        //Kiss care
        mKissDrinkView = (LinearLayout) findViewById(R.id.kiss_drink_milk_view);
        // Drink rows reuse the same row ids as the eat-food rows (mother_milk_time_tv, milk_cc_et
        // and so on); postBabyContactBookDetail reads them back within each row.
        mKissDrinkCountTv = (TextView) findViewById(R.id.kiss_drink_milk_count_tv);
        mAddKissDrinkBtn = (Button) findViewById(R.id.add_kiss_drink_milk_btn);
        mKissDrinkList = (LinearLayout) findViewById(R.id.kiss_drink_milk_list);

        mKissMealView = (LinearLayout) findViewById(R.id.kiss_meal_view);
        // Three meal rows, each with a time TextView, a quantity, a multi-choice and an 'other'
        // row. The multi-choice stays hidden until a time is chosen.
        mKissMealMorView = (LinearLayout) findViewById(R.id.kiss_meal_morning_snack_view);
        mKissMealMorTimeTv = (TextView) findViewById(R.id.kiss_meal_morning_snack_time_tv);
        mKissMealMorQtyEt = (EditText) findViewById(R.id.kiss_meal_morning_snack_qty_et);
        mKissMealMorMulTv = (TextView) findViewById(R.id.kiss_meal_morning_snack_multi_option_tv);
        mKissMealMorOtherView = (LinearLayout) findViewById(R.id.kiss_meal_morning_snack_other_view);
        mKissMealMorOtherEt = (EditText) findViewById(R.id.kiss_meal_morning_snack_other_et);

        mKissMealLunView = (LinearLayout) findViewById(R.id.kiss_meal_lunch_view);
        mKissMealLunTimeTv = (TextView) findViewById(R.id.kiss_meal_lunch_time_tv);
        mKissMealLunQtyEt = (EditText) findViewById(R.id.kiss_meal_lunch_qty_et);
        mKissMealLunMulTv = (TextView) findViewById(R.id.kiss_meal_lunch_multi_option_tv);
        mKissMealLunOtherView = (LinearLayout) findViewById(R.id.kiss_meal_lunch_other_view);
        mKissMealLunOtherEt = (EditText) findViewById(R.id.kiss_meal_lunch_other_et);

        mKissMealAftView = (LinearLayout) findViewById(R.id.kiss_meal_afternoon_snack_view);
        mKissMealAftTimeTv = (TextView) findViewById(R.id.kiss_meal_afternoon_snack_time_tv);
        mKissMealAftQtyEt = (EditText) findViewById(R.id.kiss_meal_afternoon_snack_qty_et);
        mKissMealAftMulTv = (TextView) findViewById(R.id.kiss_meal_afternoon_snack_multi_option_tv);
        mKissMealAftOtherView = (LinearLayout) findViewById(R.id.kiss_meal_afternoon_snack_other_view);
        mKissMealAftOtherEt = (EditText) findViewById(R.id.kiss_meal_afternoon_snack_other_et);

        // Buttock section: a status spinner whose detail block (time, symptom spinner, other text
        // and handling text) appears only for one status value.
        mKissButtockView = (LinearLayout) findViewById(R.id.kiss_buttock_view);
        mKissButtockSp = (Spinner) findViewById(R.id.kiss_buttock_status_sp);
        mKissButtockTimeTv = (TextView) findViewById(R.id.kiss_buttock_time_tv);
        mKissButtockSymSp = (Spinner) findViewById(R.id.kiss_buttocks_symptom_sp);
        mKissButtockSymOtherView = (LinearLayout) findViewById(R.id.kiss_buttocks_symptom_other_view);
        mKissButtockSymOtherEt = (EditText) findViewById(R.id.kiss_buttocks_symptom_other_et);
        mKissButtockHandleEt = (EditText) findViewById(R.id.kiss_buttocks_symptom_handle_et);

        mKissShowerView = (LinearLayout) findViewById(R.id.kiss_shower_view);
        mKissShowerSp = (Spinner) findViewById(R.id.kiss_shower_sp);
        mKissShowerTimeTv = (TextView) findViewById(R.id.kiss_shower_time_tv);

        mDateTv2 = (TextView) findViewById(R.id.contact_book_date_tv2);

        // First of three learning slots. Each slot has a topic spinner, a second-level
        // multi-choice, an 'other' row, an overall-performance spinner, and a participation
        // spinner with its own 'other' text.
        mTodayActivitiesView1 = (LinearLayout) findViewById(R.id.today_act_view1);
        mTodayActivitiesSp1 = (Spinner) findViewById(R.id.today_act_sp1);
        mTodayActivitiesLv2MulTv1 = (TextView) findViewById(R.id.today_act_lv2_multi_tv1);
        mTodayActOtherView1 = (LinearLayout) findViewById(R.id.today_act_other_view1);
        mTodayActOtherEt1 = (EditText) findViewById(R.id.today_act_other_et1);
        mOverallPerformView1 = (LinearLayout) findViewById(R.id.overall_perf_view1);
        mOverallPerformSp1 = (Spinner) findViewById(R.id.overall_perf_sp1);
        mParticipateView1 = (LinearLayout) findViewById(R.id.participate_view1);
        mParticipateSp1 = (Spinner) findViewById(R.id.participate_sp1);
        mParticipateOtherEt1 = (EditText) findViewById(R.id.participate_other_et1);

        mTodayActivitiesView2 = (LinearLayout) findViewById(R.id.today_act_view2);
        mTodayActivitiesSp2 = (Spinner) findViewById(R.id.today_act_sp2);
        mTodayActivitiesLv2MulTv2 = (TextView) findViewById(R.id.today_act_lv2_multi_tv2);
        mTodayActOtherView2 = (LinearLayout) findViewById(R.id.today_act_other_view2);
        mTodayActOtherEt2 = (EditText) findViewById(R.id.today_act_other_et2);
        mOverallPerformView2 = (LinearLayout) findViewById(R.id.overall_perf_view2);
        mOverallPerformSp2 = (Spinner) findViewById(R.id.overall_perf_sp2);
        mParticipateView2 = (LinearLayout) findViewById(R.id.participate_view2);
        mParticipateSp2 = (Spinner) findViewById(R.id.participate_sp2);
        mParticipateOtherEt2 = (EditText) findViewById(R.id.participate_other_et2);

        mTodayActivitiesView3 = (LinearLayout) findViewById(R.id.today_act_view3);
        mTodayActivitiesSp3 = (Spinner) findViewById(R.id.today_act_sp3);
        mTodayActivitiesLv2MulTv3 = (TextView) findViewById(R.id.today_act_lv2_multi_tv3);
        mTodayActOtherView3 = (LinearLayout) findViewById(R.id.today_act_other_view3);
        mTodayActOtherEt3 = (EditText) findViewById(R.id.today_act_other_et3);
        mOverallPerformView3 = (LinearLayout) findViewById(R.id.overall_perf_view3);
        mOverallPerformSp3 = (Spinner) findViewById(R.id.overall_perf_sp3);
        mParticipateView3 = (LinearLayout) findViewById(R.id.participate_view3);
        mParticipateSp3 = (Spinner) findViewById(R.id.participate_sp3);
        mParticipateOtherEt3 = (EditText) findViewById(R.id.participate_other_et3);

        // Activity-planning multi-choice with toilet and other rows, which option indexes 8 and 9
        // open.
        mActivityDescView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_description_view);
        mActivityPlanView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_view);
        mActivityPlanMulTv = (TextView) findViewById(R.id.ebaby_learn_status_activity_planning_multi_tv);
        mActivityToiletView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_option_toilet_view);
        mActivityOtherView = (LinearLayout) findViewById(R.id.ebaby_learn_status_activity_planning_option_other_view);
        mActivityToiletEt = (EditText) findViewById(R.id.ebaby_learn_status_activity_planning_option_toilet_et);
        mActivityOtherEt = (EditText) findViewById(R.id.ebaby_learn_status_activity_planning_option_other_et);

        mPostedTodayView = (LinearLayout) findViewById(R.id.ebaby_learn_status_posted_today_view);
        mPostedTodayMulTv = (TextView) findViewById(R.id.ebaby_learn_status_post_today_multi_tv);
        mPostedTodayOtherView = (LinearLayout) findViewById(R.id.ebaby_learn_status_post_today_other_view);
        mPostedTodayOtherEt = (EditText) findViewById(R.id.ebaby_learn_status_post_today_multi_option_other_et);

        // Teacher note and release time.
        mTeacherNoteEt = (EditText) findViewById(R.id.teacher_note_et);
        mContactBookTimeTv = (TextView) findViewById(R.id.contact_release_time);
        mPersonFileDeadlineTv = (TextView) findViewById(R.id.person_file_deadline_tv);

        // Tab group and the two scroll views it toggles.
        mTabRg = (RadioGroup) findViewById(R.id.eBaby_contact_book_edit_rg);
        mAtSchoolView = (ScrollView) findViewById(R.id.ebaby_contact_book_edit_at_school_view);
        mLearnView = (ScrollView) findViewById(R.id.ebaby_contact_book_edit_learning_view);

        // Parent reply area: message, time, file deadline, and the edit-history button that
        // getParentReplyLog shows when a log exists.
        mParentReplyView = (LinearLayout) findViewById(R.id.parent_reply_view);
        mParentNoteTv = (TextView) findViewById(R.id.contact_book_parent_note_tv);
        mParentEditBtn = (ImageButton) findViewById(R.id.edit_history_btn);
        mParentReplyTimeTv = (TextView) findViewById(R.id.parent_reply_time_tv);
        mParentReplyFileDeadLineTv = (TextView) findViewById(R.id.parent_reply_file_deadline_tv);

        // Teacher reply area; it becomes editable only for the class teacher before any teacher
        // reply exists.
        mTeacherReplyView = (LinearLayout) findViewById(R.id.teacher_reply_view);
        mTeacherReplyMsgEt = (EditText) findViewById(R.id.teacher_reply_msg_et);
        mTeacherReplyTimeTv = (TextView) findViewById(R.id.teacher_reply_time_tv);
        mTeacherReplyFileDeadlineTv = (TextView) findViewById(R.id.teacher_reply_file_deadline_tv);
        mTeacherReplyBtn = (Button) findViewById(R.id.teacher_reply_btn);

        // Row with the add-picture, add-video and add-audio buttons; a read-only record hides it.
        mAddFileLl = (LinearLayout) findViewById(R.id.add_file_ll);
        mAddPicBtn = (ImageButton) findViewById(R.id.add_pic_btn);
        mAddVideoBtn = (ImageButton) findViewById(R.id.add_video_btn);
        mAddAudioBtn = (ImageButton) findViewById(R.id.add_audio_btn);
        mUploadFileGrid = (CustomGridView) findViewById(R.id.upload_file_gv);

        personPicBtn = (ImageButton) findViewById(R.id.person_pic_file_btn);
        personVideoBtn = (ImageButton) findViewById(R.id.person_video_file_btn);
        personAudioBtn = (ImageButton) findViewById(R.id.person_audio_file_btn);
        personAttachBtn = (ImageButton) findViewById(R.id.person_attachment_file_btn);

        parentReplyPicBtn = (ImageButton) findViewById(R.id.parent_reply_pic_file_btn);
        parentReplyVideoBtn = (ImageButton) findViewById(R.id.parent_reply_video_file_btn);
        parentReplyAudioBtn = (ImageButton) findViewById(R.id.parent_reply_audio_file_btn);


        teacherReplyPicBtn = (ImageButton) findViewById(R.id.teacher_reply_pic_file_btn);
        teacherReplyVideoBtn = (ImageButton) findViewById(R.id.teacher_reply_video_file_btn);
        teacherReplyAudioBtn = (ImageButton) findViewById(R.id.teacher_reply_audio_file_btn);
        teacherAttachBtn = (ImageButton) findViewById(R.id.teacher_reply_attachment_file_btn);

        // Upload and save progress overlay, its bar, and its status text.
        mProgressBarLayout = findViewById(R.id.add_contact_book_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.add_contact_book_pb);
        mProgressBarTv = (TextView) findViewById(R.id.add_contact_book_pb_tv);
    }

    /**
     * Restores the camera target, binds views, loads the signed-in user's credentials, wires the
     * file and reply buttons, then hands the launching intent to onNewIntent so that a first
     * launch and a re-delivered intent share one path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_contact_book_dtl_edit);
        // Keeps a path the static field still holds; the bundle value is used only when the field
        // is empty and a saved state exists.
        if (mTakeFile == null && savedInstanceState != null && savedInstanceState.getString("STATE_TAKE_FILE") != null) {
            mTakeFile = new File(savedInstanceState.getString("STATE_TAKE_FILE"));
        }

        // Views must exist before any code below touches them.
        initView();

        //預設隱藏鍵盤
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without a user nothing else is set up: no credentials, no listeners and no intent
        // handling, so the screen stays empty.
        User mUser = getUser_2();
        if (mUser == null)
            return;

        mUserId = mUser.userId;
        mSchoolId = mUser.schoolId;
        // apiToken is dereferenced directly, so the user object is expected to carry one.
        mApiToken = mUser.apiToken.token;

        // Only the file and reply buttons are wired here; onNewIntent wires the add-row and
        // navigation buttons.
        mAddPicBtn.setOnClickListener(this);
        mAddVideoBtn.setOnClickListener(this);
        mAddAudioBtn.setOnClickListener(this);
        mTeacherReplyBtn.setOnClickListener(this);

        // Passes the start intent through the same method that handles a re-delivered one.
        onNewIntent(getIntent());
    }

    /**
     * Keeps the camera target path across a restart, so a photo taken while the activity was gone
     * can still be attached when the result arrives.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString("STATE_TAKE_FILE", mTakeFile.getAbsolutePath());
        }
    }

    /**
     * Reads the intent into either push mode (one record by detail id) or list mode (a student
     * list and index). It then wires the add-row buttons and tabs, creates a fresh upload set and
     * grid adapter, and starts the config request that drives the rest of loading.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The header right button is the save action; onClick routes it by id to a confirmation
        // dialog.
        setHeaderRightBtnOnClickListener(this);
        setHeaderRightBtnTitle(R.string.save);

        // The keys are read through literals with the same text as the EXTRA_NAME_* constants.
        mFromPush = intent.getBooleanExtra("EXTRA_NAME_FROM_PUSH", false);
        if (mFromPush) {
            // Defaults to 0 when the extra is missing, and that 0 would then be the id sent to the
            // detail request.
            mContactBookDtlIdFromPush = intent.getIntExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", 0);

            //有推播進來，就不需上下聯絡簿切換
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        } else {
            // List mode: the class name for the header, the contact book, its date, the student
            // list and the starting index.
            String className = intent.getStringExtra("EXTRA_NAME_CLASS_NAME");
            mContactBook = (EBabyContactBook) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK");
            Date contactBookDate = (Date) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK_DATE");
            // Unchecked cast of the Serializable extra, so the caller must put a List of
            // EBabyContactBookStudent.
            mStudentList = (List<EBabyContactBookStudent>) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST");
            mSelIndex = intent.getIntExtra("EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX", 0);
            mIsHistoryDate = intent.getBooleanExtra("EXTRA_NAME_IS_HISTORY_DATE", false);

            setHeaderTitle(className);

            // Sets mStudent early so it exists before the config arrives; validView sets it again
            // from mSelIndex.
            mStudent = mStudentList.get(mSelIndex);

            // The date labels and the prev/next listeners are set only when a date came with the
            // intent.
            if (contactBookDate != null) {
                mDateTv1.setText(sdf.format(contactBookDate));
                mDateTv2.setText(sdf.format(contactBookDate));
                mPrevBtn.setOnClickListener(this);
                mNextBtn.setOnClickListener(this);
            }
        }

        // All add-row buttons share this activity's onClick. The same buttons are clicked from
        // code while saved rows are being loaded.
        mAddSchoolTempBtn.setOnClickListener(this);
        mAddEatFoodBtn.setOnClickListener(this);
        mAddDefecationBtn.setOnClickListener(this);
        mAddDiaperBtn.setOnClickListener(this);
        mAddExcretionBtn.setOnClickListener(this);
        mAddSleepBtn.setOnClickListener(this);
        mAddHurtBtn.setOnClickListener(this);
        mAddKissDrinkBtn.setOnClickListener(this);

        // Switching tabs only flips the visibility of the two scroll views.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Hides the keyboard first so it does not stay open over the tab being hidden.
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                switch (i) {
                    case R.id.eBaby_contact_book_learning_rb:
                        mAtSchoolView.setVisibility(View.GONE);
                        mLearnView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.eBaby_contact_book_school_rb:
                        mAtSchoolView.setVisibility(View.VISIBLE);
                        mLearnView.setVisibility(View.GONE);
                        break;
                }

            }
        });

        // A fresh upload set and an adapter that shows delete buttons. validView replaces
        // mUploadFile again and re-binds the adapter to the new list.
        mUploadFile = new UploadFile();
        mUploadFileListAdapter = new UploadFileListAdapter(this, mUploadFileListAdapterCallback);
        mUploadFileListAdapter.showDeleteBtn(true);
        mUploadFileGrid.setAdapter(mUploadFileListAdapter);

        //取得畫面 設定
        getEBabyContactBookConfig();
    }

    //取得聯絡簿 設定
    private void getEBabyContactBookConfig() {
        // Loads the column config and, on the main thread, stores it, applies it to the layout and
        // resets the form for the current student. A null result returns quietly and leaves the
        // form unconfigured.
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getEBabyContactBookConfig(mUserId, mSchoolId, mApiToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<EBabyContactBookConfig>(getApplicationContext(), true) {
                @Override
                public void onNext(EBabyContactBookConfig eBabyContactBookConfig) {
                    if (eBabyContactBookConfig == null)
                        return;

                    // Order matters: initContactBookConfig sets section visibility and spinner
                    // adapters, and validView and setDefaultValue then read those views and select
                    // into those spinners.
                    mContactBookConfig = eBabyContactBookConfig;
                    initContactBookConfig();
                    validView();
                }
            });

    }

    /**
     * Shows or hides a target view according to whether the watched text is empty. The meal rows
     * use it so each meal's multi-choice appears only after a time is picked.
     */
    private static class MyTextWatcher implements TextWatcher {
        private final View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A picked time such as "12:30" makes the target VISIBLE; clearing the time back to ""
            // makes it GONE again.
            String value = s.toString();
            this.view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Walks every column in the config and applies it to the layout: visibility from isHide, label
     * text, spinner options and selection listeners. Sections whose key is missing from the config
     * keep the visibility the layout gives them. Sub-keys such as meal parts or row fields are
     * matched below only to do nothing, because the add-row handlers and setDefaultValue read them
     * straight from col_key.
     */
    private void initContactBookConfig() {
        for (Map.Entry<String, EBabyContactBookColumn> entry : mContactBookConfig.col_key.entrySet()) {
            String column = entry.getKey();
            EBabyContactBookColumn info = entry.getValue();
            // The label text comes from the server and replaces the layout's own label for that
            // section.
            String label = info.label;
            boolean isHide = info.isHide;

            switch (column) {
                case "school_temperature":
                    mSchoolTempView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    // Label views have no fields and are looked up by id each time.
                    TextView label_school_temp_tv = (TextView) findViewById(R.id.school_temp_label_tv);
                    label_school_temp_tv.setText(label);
                    break;
                case "school_drink":
                    //吃东西
                    mEatFoodView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_eat_food_tv = (TextView) findViewById(R.id.eat_food_label_tv);
                    label_eat_food_tv.setText(label);

                    break;
                case "school_defecation":
                    //排便
                    mDefecationView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_defecation_tv = (TextView) findViewById(R.id.defecation_label_tv);
                    label_defecation_tv.setText(label);

                    break;
                case "school_change_diapers":
                    //更换尿布
                    mDiaperView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_change_diapers_tv = (TextView) findViewById(R.id.change_diaper_label_tv);
                    label_change_diapers_tv.setText(label);

                    break;
                case "school_excreted":
                    //排泄
                    mExcretionView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_excretion_tv = (TextView) findViewById(R.id.excretion_label_tv);
                    label_excretion_tv.setText(label);

                    break;
                case "school_sleep":
                    //睡眠
                    mSleepView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_sleep_tv = (TextView) findViewById(R.id.sleep_label_tv);
                    label_sleep_tv.setText(label);

                    break;
                case "school_mood":
                    //情绪状况
                    mMoodStatusView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_mood_status_tv = (TextView) findViewById(R.id.mood_status_label_tv);
                    label_mood_status_tv.setText(label);
                    // Options are installed before the listener, so the first selection callback
                    // already sees the server's list.
                    setSpinnerOption(mMoodStatusSp, mContactBookConfig.getMoodStatusOptions());
                    // Shows the mood 'other' row only while the selected text equals the escaped
                    // literal compared below. For any other value it clears the text, so a hidden
                    // value is never saved.
                    mMoodStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.ebaby_school_status_mood_status_remk_view).setVisibility(visibilityReason);
                            if (!name.equals("\u5176\u4ed6")) {
                                mMoodStatusOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    break;
                case "school_mood_status":
                    //情绪状态
                    LinearLayout moodStatus = (LinearLayout) findViewById(R.id.mood_status_view);
                    moodStatus.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_mood_reason":
                    //情绪原因
                    LinearLayout moodReason = (LinearLayout) findViewById(R.id.mood_reason_view);
                    moodReason.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_mood_handle":
                    //本园处理
                    LinearLayout moodHandle = (LinearLayout) findViewById(R.id.mood_handle_view);
                    moodHandle.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    break;
                case "school_body_status":
                    mBodyStatusView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_body_status_tv = (TextView) findViewById(R.id.body_status_label_tv);
                    label_body_status_tv.setText(label);
                    // Body status follows the same pattern as mood, with the 'other' row held in a
                    // field.
                    setSpinnerOption(mBodyStatusSp, mContactBookConfig.getBodyStatusOptions());
                    mBodyStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            mBodyStatusOtherView.setVisibility(visibilityReason);
                            if (!name.equals("\u5176\u4ed6")) {
                                mBodyStatusOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    break;
                case "school_unwell_status":
                    //身体不适
                    mUnWellView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_unwell_tv = (TextView) findViewById(R.id.un_well_label_tv);
                    label_unwell_tv.setText(label);

                    break;
                case "school_hurt":
                    //伤害情况
                    mHurtView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_hurt_tv = (TextView) findViewById(R.id.hurt_label_tv);
                    label_hurt_tv.setText(label);

                    break;
                case "school_accident_handling":
                    //意外处理
                    mAccHandlingView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_accident_handling_tv = (TextView) findViewById(R.id.accident_handling_label_tv);
                    label_accident_handling_tv.setText(label);

                    break;
                case "school_feed_medicine":
                    //喂药
                    mFeedMedView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_feed_medicine_tv = (TextView) findViewById(R.id.feed_medicine_label_tv);
                    label_feed_medicine_tv.setText(label);
                    // Feed-medicine options come from getKissFeedMedOptions. There is no listener,
                    // so no extra row depends on the choice.
                    setSpinnerOption(mFeedMedSp, mContactBookConfig.getKissFeedMedOptions());

                    break;
                case "school_bring_back_items_every_week":
                    //下次要带回的物品
                    mBringBackView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_bring_back_tv = (TextView) findViewById(R.id.bring_back_label_tv);
                    label_bring_back_tv.setText(label);

                    break;
                case "school_supplement_articles":
                    //补充的物品
                    mSupItemView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_supplement_item_tv = (TextView) findViewById(R.id.supplement_item_label_tv);
                    label_supplement_item_tv.setText(label);

                    break;
                case "school_breast_milk_stock":
                    mMilkStockView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_breast_milk_tv = (TextView) findViewById(R.id.breast_milk_label_tv);
                    label_breast_milk_tv.setText(label);
                    // Breast-milk stock pairs a free-text amount with this spinner; both are saved
                    // under school_breast_milk_stock, as keys 1 and 2.
                    setSpinnerOption(mMilkStockSp, mContactBookConfig.getKissMilkStockOptions());

                    break;
                case "school_drinking":
                    mKissDrinkView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_drink_milk_tv = (TextView) findViewById(R.id.kiss_drink_milk_label_tv);
                    label_kiss_drink_milk_tv.setText(label);

                    break;
                case "school_meal":
                    // Whole meal block. The visibility of the three meal rows comes from their own
                    // sub-keys in setDefaultValue.
                    mKissMealView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_meal_tv = (TextView) findViewById(R.id.kiss_meal_label_tv);
                    label_kiss_meal_tv.setText(label);
                    // Meal times are filled only through the time picker.
                    setTimeTextViewOnClick(mKissMealMorTimeTv);
                    setTimeTextViewOnClick(mKissMealLunTimeTv);
                    setTimeTextViewOnClick(mKissMealAftTimeTv);
                    // Each meal's multi-choice stays hidden until its time text is non-empty.
                    mKissMealMorTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealMorMulTv));
                    mKissMealLunTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealLunMulTv));
                    mKissMealAftTimeTv.addTextChangedListener(new MyTextWatcher(mKissMealAftMulTv));
                    break;
                case "school_buttocks":
                    mKissButtockView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_buttock_tv = (TextView) findViewById(R.id.kiss_buttock_label_tv);
                    label_kiss_buttock_tv.setText(label);
                    // Buttock status spinner. Its listener below shows the detail block only for
                    // one value and resets the detail fields for every other value.
                    setSpinnerOption(mKissButtockSp, mContactBookConfig.getRedButtockOptions());
                    mKissButtockSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u6709") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.kiss_buttock_detail_view).setVisibility(visibilityReason);
                            // Collapsing the detail resets the time, the symptom spinner and both
                            // texts, so a hidden detail is saved as empty defaults.
                            if (!name.equals("\u6709")) {
                                mKissButtockTimeTv.setText("");
                                mKissButtockSymSp.setSelection(0);
                                mKissButtockSymOtherEt.getText().clear();
                                mKissButtockHandleEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // The buttock time is chosen through the time picker.
                    setTimeTextViewOnClick(mKissButtockTimeTv);
                    // Symptom spinner with its own 'other' row, whose text is cleared when the row
                    // is left.
                    setSpinnerOption(mKissButtockSymSp, mContactBookConfig.getRedButtockSymptomOptions());
                    mKissButtockSymSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE;
                            mKissButtockSymOtherView.setVisibility(visibilityReason);
                            if (!name.equals("\u5176\u4ed6")) {
                                mKissButtockSymOtherEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "school_shower":
                    mKissShowerView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_kiss_shower_tv = (TextView) findViewById(R.id.kiss_shower_label_tv);
                    label_kiss_shower_tv.setText(label);
                    // Shower spinner: the time row opens for one value, and for any other value
                    // the time is cleared.
                    setSpinnerOption(mKissShowerSp, mContactBookConfig.getShowerOptions());
                    mKissShowerSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Object obj = parent.getSelectedItem();
                            String name = obj.toString();
                            int visibilityReason = name.equals("\u6709") ? View.VISIBLE : View.GONE;
                            findViewById(R.id.kiss_shower_time_view).setVisibility(visibilityReason);
                            if (!name.equals("\u6709")) {
                                mKissShowerTimeTv.setText("");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    setTimeTextViewOnClick(mKissShowerTimeTv);
                    break;

                case "learn_today_activities1":
                    mTodayActivitiesView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    // The second-level row of slot 1 is made visible whatever isHide says.
                    findViewById(R.id.today_act_lv2_view1).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv = (TextView) findViewById(R.id.today_activity_label_tv1);
                    label_today_activity_tv.setText(label);
                    // All three slots share the same topic list.
                    setSpinnerOption(mTodayActivitiesSp1, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Swallows the one callback caused by the loader selecting a saved
                            // topic, which would otherwise reset the second-level choices that
                            // were just loaded.
                            if (mInitTodayActSpinner1) {
                                mInitTodayActSpinner1 = false;
                                return;
                            }
                            // A real topic change rebuilds the second-level label and options for
                            // the new topic with type 0 defaults: first option checked and the
                            // other row hidden and cleared.
                            String value = parent.getItemAtPosition(position).toString();
                            setTodayActMultiOption1(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_today_activities2":
                    mTodayActivitiesView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    findViewById(R.id.today_act_lv2_view2).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv2 = (TextView) findViewById(R.id.today_activity_label_tv2);
                    label_today_activity_tv2.setText(label);
                    setSpinnerOption(mTodayActivitiesSp2, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (mInitTodayActSpinner2) {
                                mInitTodayActSpinner2 = false;
                                return;
                            }
                            String value = parent.getItemAtPosition(position).toString();
                            setTodayActMultiOption2(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_today_activities3":
                    mTodayActivitiesView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    findViewById(R.id.today_act_lv2_view3).setVisibility(View.VISIBLE);
                    TextView label_today_activity_tv3 = (TextView) findViewById(R.id.today_activity_label_tv3);
                    label_today_activity_tv3.setText(label);
                    setSpinnerOption(mTodayActivitiesSp3, mContactBookConfig.getTodayActivitiesOptions());
                    mTodayActivitiesSp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (mInitTodayActSpinner3) {
                                mInitTodayActSpinner3 = false;
                                return;
                            }
                            String value = parent.getItemAtPosition(position).toString();
                            setTodayActMultiOption3(0, value, null);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_overall_performance1":
                    mOverallPerformView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv1 = (TextView) findViewById(R.id.overall_performance_label_tv1);
                    label_overall_performance_tv1.setText(label);
                    setSpinnerOption(mOverallPerformSp1, mContactBookConfig.getOverallPerformanceOptions());

                    break;
                case "learn_overall_performance2":
                    mOverallPerformView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv2 = (TextView) findViewById(R.id.overall_performance_label_tv2);
                    label_overall_performance_tv2.setText(label);
                    setSpinnerOption(mOverallPerformSp2, mContactBookConfig.getOverallPerformanceOptions());
                    break;
                case "learn_overall_performance3":
                    mOverallPerformView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_overall_performance_tv3 = (TextView) findViewById(R.id.overall_performance_label_tv3);
                    label_overall_performance_tv3.setText(label);
                    setSpinnerOption(mOverallPerformSp3, mContactBookConfig.getOverallPerformanceOptions());
                    break;
                case "learn_activity_description":
                    mActivityDescView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_activity_desc_tv = (TextView) findViewById(R.id.activity_desc_label_tv);
                    label_activity_desc_tv.setText(label);

                    break;
                case "learn_participate1":
                    mParticipateView1.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv1 = (TextView) findViewById(R.id.participate_label_tv1);
                    label_participate_tv1.setText(label);

                    // Participation options depend on the school: id 1231 takes
                    // getEBabyParticipateOptions and any other id takes getKissParticipateOptions.
                    // Slots 2 and 3 repeat the same rule.
                    String[] partcipateOptions = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp1, partcipateOptions);
                    mParticipateSp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Shows the participation 'other' row only for the literal compared
                            // below, and clears its text for any other value.
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view1);
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt1.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_participate2":
                    mParticipateView2.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv2 = (TextView) findViewById(R.id.participate_label_tv2);
                    label_participate_tv2.setText(label);

                    String[] partcipateOptions2 = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp2, partcipateOptions2);
                    mParticipateSp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view2);
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt2.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_participate3":
                    mParticipateView3.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_participate_tv3 = (TextView) findViewById(R.id.participate_label_tv3);
                    label_participate_tv3.setText(label);

                    String[] partcipateOptions3 = mSchoolId == 1231 ? mContactBookConfig.getEBabyParticipateOptions() : mContactBookConfig.getKissParticipateOptions();
                    setSpinnerOption(mParticipateSp3, partcipateOptions3);
                    mParticipateSp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selValue = parent.getItemAtPosition(position).toString();
                            //显示参与程度其他输入框
                            LinearLayout partOtherView = (LinearLayout) findViewById(R.id.participate_other_view3);
                            partOtherView.setVisibility(selValue.equals("\u5176\u4ed6") ? View.VISIBLE : View.GONE);
                            //清空参与程度其他输入框的值
                            if (!selValue.equals("\u5176\u4ed6")) {
                                mParticipateOtherEt3.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    break;
                case "learn_activity_planning":
                    mActivityPlanView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_activity_plan_tv = (TextView) findViewById(R.id.activity_plan_label_tv);
                    label_activity_plan_tv.setText(label);

                    break;
                case "learn_posted_today":
                    mPostedTodayView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                    TextView label_posted_today_tv = (TextView) findViewById(R.id.posted_today_label_tv);
                    label_posted_today_tv.setText(label);

                    break;
                // Sub-keys of multi-field sections are used elsewhere: the add-row handlers read
                // their isHide row by row and setDefaultValue reads the meal ones, so here they
                // are matched only to do nothing.
                case "school_temperature_mode":
                    break;
                case "school_drink_mothers_milk":
                    break;
                case "school_drink_milk_powder":
                    break;
                case "school_drink_snack":
                    break;
                case "school_drink_lunch":
                    break;
                case "school_drink_fruit":
                    break;
                case "school_drink_other":
                    break;
                case "school_defecation_time":
                    break;
                case "school_defecation_status":
                    break;
                case "school_defecation_color":
                    break;
                case "school_change_diapers_time":
                    break;
                case "school_change_diapers_condition":
                    break;
                case "school_excreted_change_diapers":
                    break;
                case "school_excreted_buttocks":
                    break;
                case "school_excreted_shower":
                    break;
                case "school_hurt_part":
                    break;
                case "school_hurt_status":
                    break;
                case "school_hurt_reason":
                    break;
                case "school_hurt_handle":
                    break;
                case "school_drinking_mothers":
                    break;
                case "school_drinking_powder":
                    break;
                case "school_meal_morning_snack":
                    break;
                case "school_meal_lunch":
                    break;
                case "school_meal_afternoon_snack":
                    break;
            }
        }
    }

    /**
     * Resets the whole form for the student at mSelIndex, or for the pushed record. It clears
     * pending files, scroll positions, rows, counts, notes and reply areas, then either fetches
     * the saved record or, when there is no record id, makes the form editable and fills defaults.
     * It runs after the config loads, after a save during navigation, and when navigation finds
     * nothing to save.
     */
    private void validView() {
        Tool.hideKeyboard(this);

        // Pending files belong to one student, so they are dropped here and the grid is re-bound
        // to the new empty list.
        mIsUploadFile = false;
        mUploadFile = new UploadFile();
        mUploadFileListAdapter.setData(mUploadFile.imageList);

        // Cleared so a new student's spinner callbacks are not swallowed; the loader sets them
        // again when it restores saved topics.
        mInitTodayActSpinner1 = false;
        mInitTodayActSpinner2 = false;
        mInitTodayActSpinner3 = false;

        // Only the visible tab is scrolled back to the top.
        if (mAtSchoolView.getVisibility() == View.VISIBLE) {
            mAtSchoolView.scrollTo(0, 0);
        }
        if (mLearnView.getVisibility() == View.VISIBLE) {
            mLearnView.scrollTo(0, 0);
        }

        if (!mFromPush) {
            // List mode only: re-pick the student from the index the navigation handlers have just
            // changed.
            mStudent = mStudentList.get(mSelIndex);
            mStudentNameTv.setText(mStudent.user_nm);
            // INVISIBLE rather than GONE keeps the buttons' space in the layout. With three
            // students, index 0 hides prev, index 2 hides next, and index 1 shows both.
            mPrevBtn.setVisibility(mSelIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            mNextBtn.setVisibility((mSelIndex == (mStudentList.size() - 1)) ? View.INVISIBLE : View.VISIBLE);
            // to student note hint
            TextView toStudentNoteTv = (TextView) findViewById(R.id.label_to_student_parents_tv);
            // The hint above the teacher note includes the student's name through a format string.
            toStudentNoteTv.setText(getString(R.string.contact_book_teacher_note_to_parent_format, mStudent.user_nm));
        }

        // Rows from the previous student are removed and every count label is reset to 0 before
        // any rows are rebuilt.
        mSchoolTempList.removeAllViews();
        mEatFoodList.removeAllViews();
        mDefecationList.removeAllViews();
        mDiaperList.removeAllViews();
        mExcretionList.removeAllViews();
        mSleepList.removeAllViews();
        mHurtList.removeAllViews();
        mKissDrinkList.removeAllViews();
        mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, 0));
        mEatFoodCountTv.setText(getString(R.string.number_of_time_format, 0));
        mDefecationCountTv.setText(getString(R.string.number_of_time_format, 0));
        mDiaperCountTv.setText(getString(R.string.number_of_time_format, 0));
        mExcretionCountTv.setText(getString(R.string.number_of_time_format, 0));
        mSleepCountTv.setText(getString(R.string.number_of_time_format, 0));
        mHurtCountTv.setText(getString(R.string.number_of_time_format, 0));
        mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, 0));

        // bottom section view
        mTeacherNoteEt.getText().clear();

        // parents write view
        mContactBookTimeTv.setVisibility(View.GONE);
        // The release time stays hidden until a saved record supplies it.
        mContactBookTimeTv.setText("");
        // The deadline lines start hidden; the detail load shows each one only when its file list
        // is non-empty.
        setFileDeadlineTime(mPersonFileDeadlineTv, false);
        personPicBtn.setVisibility(View.GONE);
        personVideoBtn.setVisibility(View.GONE);
        personAudioBtn.setVisibility(View.GONE);
        personAttachBtn.setVisibility(View.GONE);

        // The parent reply area starts hidden and empty; the loader reveals it for status 7 and
        // above when there is a message or there are files.
        mParentReplyView.setVisibility(View.GONE);
        mParentNoteTv.setText("");
        mParentReplyTimeTv.setVisibility(View.GONE);
        mParentReplyTimeTv.setText("");
        setFileDeadlineTime(mParentReplyFileDeadLineTv, false);
        parentReplyPicBtn.setVisibility(View.GONE);
        parentReplyVideoBtn.setVisibility(View.GONE);
        parentReplyAudioBtn.setVisibility(View.GONE);
        mParentEditBtn.setVisibility(View.GONE);

        // The teacher reply area starts hidden and empty, and so does its reply button.
        mTeacherReplyView.setVisibility(View.GONE);
        mTeacherReplyMsgEt.getText().clear();
        mTeacherReplyTimeTv.setVisibility(View.GONE);
        mTeacherReplyTimeTv.setText("");
        setFileDeadlineTime(mTeacherReplyFileDeadlineTv, false);
        teacherReplyPicBtn.setVisibility(View.GONE);
        teacherReplyVideoBtn.setVisibility(View.GONE);
        teacherReplyAudioBtn.setVisibility(View.GONE);
        teacherAttachBtn.setVisibility(View.GONE);
        // Button
        mAddFileLl.setVisibility(View.VISIBLE);
        // The add-file row is shown by default; loading a read-only record hides it again.
        mTeacherReplyBtn.setVisibility(View.GONE);

        // A pushed record, or a student with a saved detail id, is fetched; a student whose id is
        // 0 or less gets a blank editable form instead.
        if (mFromPush || (mStudent.contactDetail_id > 0)) {
            getEBabyContactBookDetail();
        } else {
            // Clearing the detail makes checkContactBookEditable return true and keeps new rows
            // editable.
            mContactBookDetail = null;
            setViewEnable(mAtSchoolView, true);
            setViewEnable(mLearnView, true);
            showHeaderRightBtn();
            setDefaultValue();
        }
    }

    /**
     * Shows a download deadline one calendar month after mContactBook.issueDate, or hides and
     * empties the label. Calendar.add clamps the day, so an issue date on the 31st of a month
     * followed by a 30-day month gives the 30th.
     */
    private void setFileDeadlineTime(TextView tv, boolean isShow) {
        if (isShow) {
            Calendar dl = Calendar.getInstance();
            dl.setTime(mContactBook.issueDate);
            dl.add(Calendar.MONTH, 1);
            tv.setVisibility(View.VISIBLE);
            tv.setText(TextUtils.concat());
            tv.setText(TextUtils.concat("◎", getString(R.string.download_due_format, sdf.format(dl.getTime()))));
        } else {
            // Hidden labels are also emptied, so a later student never shows a stale deadline.
            tv.setVisibility(View.GONE);
            tv.setText("");
        }
    }

    /**
     * Fetches the saved record and fills the whole form from it: header, editability, teacher
     * note, release time, the three file areas, the parent and teacher replies, then the at-school
     * and learning JSON. It ends by snapshotting the filled form, so only later edits count as
     * changes.
     */
    private void getEBabyContactBookDetail() {

        showProgressDialog(R.string.loading);

        // Push mode sends the pushed id; list mode sends the current student's contactDetail_id.
        ApiHelper.getApiService()
                .getBabyContactBookStudentDetail(mUserId, mSchoolId,  mFromPush ? mContactBookDtlIdFromPush : mStudent.contactDetail_id, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookStudentDetail>(getApplicationContext(), true) {
                    @Override
                    public void onNext(EBabyContactBookStudentDetail ebabyContactBookStudentDetail) {

                        // A null body leaves the form in its reset state.
                        if(ebabyContactBookStudentDetail == null) {
                            return;
                        }

                        mContactBookDetail = ebabyContactBookStudentDetail;

                        // The course name from the record replaces the header title set from the
                        // intent.
                        setHeaderTitle(mContactBookDetail.schoolCourse_nm);

                        // Push mode has no list data, so the date and the student name come from
                        // the record.
                        if (mFromPush) {
                            mDateTv1.setText(sdf.format(mContactBookDetail.issueDate));
                            mDateTv2.setText(sdf.format(mContactBookDetail.issueDate));
                            mStudentNameTv.setText(mContactBookDetail.student_nm);
                        }

                        // Editable records get both tabs enabled, the save button, the add-row
                        // buttons and the add-file row; all other records are locked.
                        if (checkContactBookEditable()) {
                            setViewEnable(mAtSchoolView, true);
                            setViewEnable(mLearnView, true);
                            showHeaderRightBtn();
                            showAddOneItemButtons(true);
                            mAddFileLl.setVisibility(View.VISIBLE);
                        } else {
                            // Read-only: both tabs are passed to setViewEnable with false, then
                            // the three file-button rows are passed with true so attachments can
                            // still be opened.
                            setViewEnable(mAtSchoolView, false);
                            setViewEnable(mLearnView, false);
                            showAddOneItemButtons(false);
                            setViewEnable(findViewById(R.id.person_file_btn_ll), true);
                            setViewEnable(findViewById(R.id.parent_reply_file_ll), true);
                            setViewEnable(findViewById(R.id.teacher_reply_file_btn_ll), true);
                            // A locked record has no save button.
                            hiddenHeaderRightBtn();
                            mAddFileLl.setVisibility(View.GONE);
                        }

                        // The teacher note is filled from the record.
                        mTeacherNoteEt.setText(mContactBookDetail.teacherNote);

                        mContactBookTimeTv.setVisibility(View.VISIBLE);
                        // issueTime is shown with seconds.
                        mContactBookTimeTv.setText(sdf1.format(mContactBookDetail.issueTime));

                        //---------------------------------------- 教師附件/圖片/音檔/影片檔	----------------------------------------//
                        //Upload File Area
                        final UploadFile uploadFileArea1 = new UploadFile();
                        // Files the teacher attached to the record.
                        List<EBabyContactBookFile> contactBookPersonFiles = mContactBookDetail.babyContactBookPersonFileList;
                        if (contactBookPersonFiles != null && contactBookPersonFiles.size() > 0) {

                            // Any teacher file shows the deadline line for this area.
                            setFileDeadlineTime(mPersonFileDeadlineTv, true);

                            // While the record is still in status NEW, the teacher's files go into
                            // the editable mUploadFile list, so they appear in the grid and can be
                            // removed or added to. For any other status they go into a read-only
                            // area opened by per-type buttons.
                            if (mContactBookDetail.contactStatus_id == EBabyContactBookStudent.EBABY_CONTACT_BOOK_STATUS_NEW) {
                                for (EBabyContactBookFile file : contactBookPersonFiles) {
                                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                    // Loaded items carry only serverPic and no imgPath, so a later
                                    // save finds no local file and does not upload them again.
                                    item.serverPic = file.qiniuFileName;
                                    if(file.fileType == 1) {
                                        item.mimeType = "image/jpeg";
                                        // fileType is overwritten for each file, so the last
                                        // file's type decides how the grid's preview opens.
                                        mUploadFile.fileType = 1;
                                    } else if (file.fileType == 2) {
                                        item.mimeType = "audio/mpeg";
                                        mUploadFile.fileType = 2;
                                    } else if (file.fileType == 3) {
                                        item.mimeType = "video/mpeg";
                                        mUploadFile.fileType = 3;
                                    }
                                    mUploadFile.imageList.add(item);
                                }
                                // Re-binds the grid to the list that now holds the loaded files.
                                mUploadFileListAdapter.setData(mUploadFile.imageList);
                            } else {

                                // Read-only branch: each type that is present reveals its button,
                                // and every button previews the whole area starting at index 0.
                                for (EBabyContactBookFile file : contactBookPersonFiles) {
                                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                    item.serverPic = file.qiniuFileName;
                                    if(file.fileType == 1) {
                                        item.mimeType = "image/jpeg";
                                        uploadFileArea1.fileType = 1;
                                        personPicBtn.setVisibility(View.VISIBLE);
                                        personPicBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // canDel false gives a read-only preview, where
                                                // download is enabled only when the user level
                                                // equals User.LEVEL_DIRECTOR.
                                                previewUploadFile(uploadFileArea1, 0, false);
                                            }
                                        });
                                    } else if (file.fileType == 2) {
                                        item.mimeType = "audio/mpeg";
                                        uploadFileArea1.fileType = 2;
                                        personAudioBtn.setVisibility(View.VISIBLE);
                                        personAudioBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                previewUploadFile(uploadFileArea1, 0, false);
                                            }
                                        });
                                    } else if (file.fileType == 3) {
                                        item.mimeType = "video/mpeg";
                                        uploadFileArea1.fileType = 3;
                                        personVideoBtn.setVisibility(View.VISIBLE);
                                        personVideoBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                previewUploadFile(uploadFileArea1, 0, false);
                                            }
                                        });
                                    }
                                    uploadFileArea1.imageList.add(item);
                                }
                            }
                        }

                        // Only the first attachment is offered; tapping it hands the file URL to
                        // any app that handles ACTION_VIEW.
                        List<EBabyContactBookFile> personAttachFile = mContactBookDetail.babyContactBookPersonAttachList;
                        if (personAttachFile != null && personAttachFile.size() > 0) {
                            personAttachBtn.setVisibility(View.VISIBLE);
                            final String personAttachFileName = personAttachFile.get(0).qiniuFileName;
                            personAttachBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The URL is built from the stored file name by
                                    // ApiHelper.getImgUrl.
                                    Intent fileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHelper.getImgUrl(personAttachFileName)));
                                    startActivity(fileIntent);
                                }
                            });
                        }

                        //---------------------------------------- 家長回覆	----------------------------------------//
                        //問題反應 / 建議	-->	圖片/音檔/影片檔
                        final UploadFile uploadFileArea2 = new UploadFile();
                        // Parent reply files. The three buttons share one area and one preview,
                        // whose type is whichever file came last.
                        List<EBabyContactBookFile> parentFiles = ebabyContactBookStudentDetail.babyContactBookParentFileList;
                        if (parentFiles != null && parentFiles.size() > 0) {

                            // Deadline line for the parent reply files.
                            setFileDeadlineTime(mParentReplyFileDeadLineTv, true);

                            for (EBabyContactBookFile file : parentFiles) {
                                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                item.serverPic = file.qiniuFileName;
                                if(file.fileType == 1) {
                                    item.mimeType = "image/jpeg";
                                    uploadFileArea2.fileType = 1;
                                    parentReplyPicBtn.setVisibility(View.VISIBLE);
                                } else if (file.fileType == 2) {
                                    item.mimeType = "audio/mpeg";
                                    uploadFileArea2.fileType = 2;
                                    parentReplyAudioBtn.setVisibility(View.VISIBLE);
                                } else if (file.fileType == 3) {
                                    item.mimeType = "video/mpeg";
                                    uploadFileArea2.fileType = 3;
                                    parentReplyVideoBtn.setVisibility(View.VISIBLE);
                                }
                                uploadFileArea2.imageList.add(item);
                            }

                            // The listeners are set on all three buttons, including any button
                            // left hidden because no file of that type exists.
                            parentReplyPicBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    previewUploadFile(uploadFileArea2, 0, false);
                                }
                            });

                            parentReplyAudioBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    previewUploadFile(uploadFileArea2, 0, false);
                                }
                            });

                            parentReplyVideoBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    previewUploadFile(uploadFileArea2, 0, false);
                                }
                            });
                        }

                        // The parent reply is shown only for status 7 and above, and then only
                        // when there is a message or at least one file.
                        if (mContactBookDetail.contactStatus_id >= 7) {
                            if (!TextUtils.isEmpty(mContactBookDetail.parentReplyMsg) || (parentFiles != null && parentFiles.size() > 0)) {
                                mParentReplyView.setVisibility(View.VISIBLE);
                                // A missing message becomes an empty string, so setText never
                                // receives null.
                                mParentNoteTv.setText(TextUtils.isEmpty(mContactBookDetail.parentReplyMsg) ? "" : mContactBookDetail.parentReplyMsg);
                                // A reply time of 0 ms or earlier counts as unset: the line is
                                // hidden and left empty.
                                mParentReplyTimeTv.setVisibility(mContactBookDetail.parentReplyTime.getTime() > 0 ? View.VISIBLE : View.GONE);
                                mParentReplyTimeTv.setText(mContactBookDetail.parentReplyTime.getTime() > 0 ? sdf1.format(mContactBookDetail.parentReplyTime) : "");

                                // Asks the server for the edit log to decide whether the history
                                // button appears.
                                getParentReplyLog();

                            } else {
                                mParentReplyView.setVisibility(View.GONE);
                                mParentNoteTv.setText("");
                                mParentReplyTimeTv.setVisibility(View.GONE);
                                mParentReplyTimeTv.setText("");
                            }
                        } else {
                            // Below status 7 the parent reply area stays hidden and empty.
                            mParentReplyView.setVisibility(View.GONE);
                            mParentNoteTv.setText("");
                            mParentReplyTimeTv.setVisibility(View.GONE);
                            mParentReplyTimeTv.setText("");
                        }

                        //---------------------------------------- 老師回覆	----------------------------------------//
                        //問題反應 / 建議	-->	圖片/音檔/影片檔
                        final UploadFile uploadFileArea3 = new UploadFile();
                        // Teacher reply files; each type that is present reveals and wires its own
                        // button.
                        List<EBabyContactBookFile> teacherFiles = ebabyContactBookStudentDetail.babyContactBookTeacherFileList;
                        if (teacherFiles != null && teacherFiles.size() > 0) {

                            setFileDeadlineTime(mTeacherReplyFileDeadlineTv, true);

                            for (EBabyContactBookFile file : teacherFiles) {
                                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                item.serverPic = file.qiniuFileName;
                                if(file.fileType == 1) {
                                    item.mimeType = "image/jpeg";
                                    uploadFileArea3.fileType = 1;
                                    teacherReplyPicBtn.setVisibility(View.VISIBLE);
                                    teacherReplyPicBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            previewUploadFile(uploadFileArea3, 0, false);
                                        }
                                    });
                                } else if (file.fileType == 2) {
                                    item.mimeType = "audio/mpeg";
                                    uploadFileArea3.fileType = 2;
                                    teacherReplyAudioBtn.setVisibility(View.VISIBLE);
                                    teacherReplyAudioBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            previewUploadFile(uploadFileArea3, 0, false);
                                        }
                                    });
                                } else if (file.fileType == 3) {
                                    item.mimeType = "video/mpeg";
                                    uploadFileArea3.fileType = 3;
                                    teacherReplyVideoBtn.setVisibility(View.VISIBLE);
                                    teacherReplyVideoBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            previewUploadFile(uploadFileArea3, 0, false);
                                        }
                                    });
                                }
                                uploadFileArea3.imageList.add(item);
                            }
                        }

                        // Only the first teacher attachment is offered, opened by URL in the same
                        // way as the person attachment.
                        List<EBabyContactBookFile> teacherAttachFile = mContactBookDetail.babyContactBookTeacherAttachList;
                        if (teacherAttachFile != null && teacherAttachFile.size() > 0) {
                            teacherAttachBtn.setVisibility(View.VISIBLE);
                            final String teacherAttachFileName = teacherAttachFile.get(0).qiniuFileName;
                            teacherAttachBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent fileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHelper.getImgUrl(teacherAttachFileName)));
                                    startActivity(fileIntent);
                                }
                            });
                        }

                        // The teacher reply area needs status 7 or above and a non-empty parent
                        // message; parent files alone do not open it.
                        if (mContactBookDetail.contactStatus_id >= 7) {
                            if (!TextUtils.isEmpty(mContactBookDetail.parentReplyMsg)) {
                                mTeacherReplyView.setVisibility(View.VISIBLE);
                                mTeacherReplyMsgEt.setText(mContactBookDetail.teacherReplyMsg);

                                // The reply time is shown only when it is later than 0 ms.
                                if (mContactBookDetail.teacherReplyTime.getTime() > 0) {
                                    mTeacherReplyTimeTv.setVisibility(View.VISIBLE);
                                    mTeacherReplyTimeTv.setText(sdf1.format(mContactBookDetail.teacherReplyTime));
                                }


                                // The reply is editable only for the class teacher and only while
                                // no teacher reply exists. The reply button and the add-file row
                                // then reappear, even on an otherwise locked record.
                                if (mContactBookDetail.isClassTeacher && TextUtils.isEmpty(mContactBookDetail.teacherReplyMsg)) {
                                    setViewEnable(mTeacherReplyView, true);
                                    mTeacherReplyBtn.setVisibility(View.VISIBLE);
                                    mAddFileLl.setVisibility(View.VISIBLE);
                                    setViewEnable(mAddFileLl, true);
                                }

                            } else {
                                // With no parent message the teacher reply area is hidden and
                                // cleared.
                                mTeacherReplyView.setVisibility(View.GONE);
                                mTeacherReplyMsgEt.setText("");
                                mTeacherReplyTimeTv.setVisibility(View.GONE);
                                mTeacherReplyTimeTv.setText("");
                            }
                        } else {
                            mTeacherReplyView.setVisibility(View.GONE);
                            mTeacherReplyMsgEt.setText("");
                            mTeacherReplyTimeTv.setVisibility(View.GONE);
                            mTeacherReplyTimeTv.setText("");
                        }

                        //---------------------------------------- 在校狀況	----------------------------------------//
                        if (!TextUtils.isEmpty(ebabyContactBookStudentDetail.schoolStatusData)) {
                            // Deserialized into the same nested map shape that
                            // postBabyContactBookDetail writes.
                            HashMap<String, List<HashMap<String, String>>> map = GsonHelper.createGson().fromJson(ebabyContactBookStudentDetail.schoolStatusData, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                            }.getType());
                            // Per-section groups of row lists; each group collects all sub-keys of
                            // one repeatable section.
                            HashMap<String, List<HashMap<String, String>>> temp = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> eat = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> defecation = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> excretion = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> hurt = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> kissEat = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> diaper = new HashMap<>();


                            // Map order is not fixed, which is why repeatable sections are only
                            // collected here and replayed after the loop, once all their sub-keys
                            // are present.
                            for (Map.Entry<String, List<HashMap<String, String>>> entry : map.entrySet()) {

                                String key = entry.getKey();
                                List<HashMap<String, String>> data = entry.getValue();
                                HashMap<String, String> dataMap;
                                switch (key) {
                                    case "school_mood_status":
                                        // Single-value sections hold one map, taken from index 0.
                                        dataMap = data.get(0);
                                        // Key 1 is the spinner value and key 2 the 'other' text;
                                        // an empty value leaves the spinner where it is.
                                        setSpinnerByHashMapValue(mMoodStatusSp, getHashMapValueByKey(dataMap, "1"));
                                        mMoodStatusOtherEt.setText(getHashMapValueByKey(dataMap, "2"));
                                        break;
                                    case "school_mood_reason":
                                        dataMap = data.get(0);
                                        mMoodStatusReasonEt.setText(getHashMapValueByKey(dataMap, "1"));
                                        break;
                                    case "school_mood_handle":
                                        dataMap = data.get(0);
                                        mMoodStatusHandleEt.setText(getHashMapValueByKey(dataMap, "1"));
                                        break;
                                    case "school_body_status":
                                        dataMap = data.get(0);
                                        setSpinnerByHashMapValue(mBodyStatusSp, getHashMapValueByKey(dataMap, "1"));
                                        mBodyStatusOtherEt.setText(getHashMapValueByKey(dataMap, "2"));
                                        break;
                                    case "school_unwell_status":
                                        dataMap = data.get(0);
                                        // Keys 1, 4 and 5 are comma-joined multi-choice texts, and
                                        // keys 2, 3, 6 and 7 are free texts. setUnWellMultiOption
                                        // then rebuilds the checkbox state and sub-row visibility
                                        // from the three multi-choice texts.
                                        String unwellOption01 = getHashMapValueByKey(dataMap, "1");
                                        mUnWellMulTv.setText(unwellOption01);
                                        mUnWellVomitingEt.setText(getHashMapValueByKey(dataMap, "2"));
                                        mUnWellDiarrhoeaEt.setText(getHashMapValueByKey(dataMap, "3"));
                                        String unwellOption02 = getHashMapValueByKey(dataMap, "4");
                                        mUnWellErythemaMulTv.setText(unwellOption02);
                                        String unwellOption03 = getHashMapValueByKey(dataMap, "5");
                                        mUnWellAllergiesMulTv.setText(unwellOption03);
                                        mUnWellFeverEt.setText(getHashMapValueByKey(dataMap, "6"));
                                        mUnWellOtherEt.setText(getHashMapValueByKey(dataMap, "7"));
                                        setUnWellMultiOption(1, unwellOption01, unwellOption02, unwellOption03);
                                        break;
                                    case "school_accident_handling":
                                        dataMap = data.get(0);
                                        mAccHandlingEt.setText(getHashMapValueByKey(dataMap, "1"));
                                        break;
                                    case "school_feed_medicine":
                                        dataMap = data.get(0);
                                        setSpinnerByHashMapValue(mFeedMedSp, getHashMapValueByKey(dataMap, "1"));
                                        break;
                                    case "school_bring_back_items_every_week":
                                        dataMap = data.get(0);
                                        String bringBackOption01 = getHashMapValueByKey(dataMap, "1");
                                        mBringBackMulTv.setText(bringBackOption01);
                                        // The other row is visible when the saved choice text
                                        // contains "其他"; setBringBackMultiOption then re-checks
                                        // every option found in the text.
                                        mBringBackOtherView.setVisibility(bringBackOption01.contains("其他") ? View.VISIBLE : View.GONE);
                                        mBringBackOtherEt.setText(getHashMapValueByKey(dataMap, "2"));
                                        setBringBackMultiOption(1, bringBackOption01);
                                        break;
                                    case "school_supplement_articles":
                                        dataMap = data.get(0);
                                        String supItemOption01 = getHashMapValueByKey(dataMap, "1");
                                        mSupItemMulTv.setText(supItemOption01);
                                        mSupItemOtherView.setVisibility(supItemOption01.contains("其他") ? View.VISIBLE : View.GONE);
                                        mSupItemOtherEt.setText(getHashMapValueByKey(dataMap, "2"));
                                        setSupItemMultiOption(1, supItemOption01);
                                        break;
                                    case "school_breast_milk_stock":
                                        dataMap = data.get(0);
                                        mMilkStockEt.setText(getHashMapValueByKey(dataMap, "1"));
                                        // Key 1 is the amount text and key 2 the spinner value.
                                        setSpinnerByHashMapValue(mMilkStockSp, getHashMapValueByKey(dataMap, "2"));
                                        break;
                                    case "school_buttocks":
                                        dataMap = data.get(0);
                                        setSpinnerByHashMapValue(mKissButtockSp, getHashMapValueByKey(dataMap, "1"));
                                        mKissButtockTimeTv.setText(getHashMapValueByKey(dataMap, "2"));
                                        setSpinnerByHashMapValue(mKissButtockSymSp, getHashMapValueByKey(dataMap, "3"));
                                        mKissButtockSymOtherEt.setText(getHashMapValueByKey(dataMap, "4"));
                                        mKissButtockHandleEt.setText(getHashMapValueByKey(dataMap, "5"));
                                        break;
                                    case "school_shower":
                                        dataMap = data.get(0);
                                        setSpinnerByHashMapValue(mKissShowerSp, getHashMapValueByKey(dataMap, "1"));
                                        mKissShowerTimeTv.setText(getHashMapValueByKey(dataMap, "2"));
                                        break;
                                    case "school_meal_morning_snack":
                                        dataMap = data.get(0);
                                        mKissMealMorTimeTv.setText(getHashMapValueByKey(dataMap, "1"));
                                        String kissMealMorOption01 = getHashMapValueByKey(dataMap, "2");
                                        String kissMealMorOption02 = getHashMapValueByKey(dataMap, "3");
                                        String kissMealMorOption03 = getHashMapValueByKey(dataMap, "4");
                                        // Rebuilds the meal's checkbox state first, then writes
                                        // the saved texts over whatever it set; the 'other' row
                                        // follows checkbox index 1.
                                        setKissMealMultiOption(1, mKissMealMorMulTv, mKissMealMorOtherView, mKissMealMorOtherEt, kissMealMorOption01);
                                        mKissMealMorMulTv.setText(kissMealMorOption01);
                                        mKissMealMorOtherEt.setText(kissMealMorOption02);
                                        mKissMealMorQtyEt.setText(kissMealMorOption03);
                                        break;
                                    case "school_meal_lunch":
                                        dataMap = data.get(0);
                                        mKissMealLunTimeTv.setText(getHashMapValueByKey(dataMap, "1"));
                                        String kissMealLunOption01 = getHashMapValueByKey(dataMap, "2");
                                        String kissMealLunOption02 = getHashMapValueByKey(dataMap, "3");
                                        String kissMealLunOption03 = getHashMapValueByKey(dataMap, "4");
                                        setKissMealMultiOption(1, mKissMealLunMulTv, mKissMealLunOtherView, mKissMealLunOtherEt, kissMealLunOption01);
                                        mKissMealLunMulTv.setText(kissMealLunOption01);
                                        mKissMealLunOtherEt.setText(kissMealLunOption02);
                                        mKissMealLunQtyEt.setText(kissMealLunOption03);
                                        break;
                                    case "school_meal_afternoon_snack":
                                        dataMap = data.get(0);
                                        mKissMealAftTimeTv.setText(getHashMapValueByKey(dataMap, "1"));
                                        String kissMealAftOption01 = getHashMapValueByKey(dataMap, "2");
                                        String kissMealAftOption02 = getHashMapValueByKey(dataMap, "3");
                                        String kissMealAftOption03 = getHashMapValueByKey(dataMap, "4");
                                        setKissMealMultiOption(1, mKissMealAftMulTv, mKissMealAftOtherView, mKissMealAftOtherEt, kissMealAftOption01);
                                        mKissMealAftMulTv.setText(kissMealAftOption01);
                                        mKissMealAftOtherEt.setText(kissMealAftOption02);
                                        mKissMealAftQtyEt.setText(kissMealAftOption03);
                                        break;
                                    // Temperature and mode are saved as two parallel lists and
                                    // rebuilt together.
                                    case "school_temperature":
                                    case "school_temperature_mode":
                                        temp.put(key, data);
                                        break;
                                    case "school_drinking_mothers":
                                    case "school_drinking_powder":
                                        kissEat.put(key, data);
                                        break;
                                    case "school_drink_mothers_milk":
                                    case "school_drink_milk_powder":
                                    case "school_drink_snack":
                                    case "school_drink_lunch":
                                    case "school_drink_fruit":
                                    case "school_drink_other":
                                        eat.put(key, data);
                                        break;
                                    case "school_defecation_status":
                                    case "school_defecation_time":
                                    case "school_defecation_color":
                                        defecation.put(key, data);
                                        break;
                                    case "school_excreted_change_diapers":
                                    case "school_excreted_buttocks":
                                    case "school_excreted_shower":
                                        excretion.put(key, data);
                                        break;
                                    case "school_hurt_part":
                                    case "school_hurt_status":
                                    case "school_hurt_reason":
                                    case "school_hurt_handle":
                                        hurt.put(key, data);
                                        break;
                                    case "school_change_diapers_time":
                                    case "school_change_diapers_condition":
                                        diaper.put(key, data);
                                        break;
                                    // Sleep has one list, so the list itself becomes the tag and
                                    // the click happens at once inside the loop.
                                    case "school_sleep":
                                        mAddSleepBtn.setTag(data);
                                        // performClick runs onClick synchronously, so the rows
                                        // exist before the next key is handled; onClick clears the
                                        // tag afterwards.
                                        mAddSleepBtn.performClick();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Replays each gathered section through its add-row button. Rows are
                            // built read-only here when the record is locked, because
                            // mContactBookDetail is already set.
                            if (temp.size() > 0) {
                                mAddSchoolTempBtn.setTag(temp);
                                mAddSchoolTempBtn.performClick();
                            }
                            if (eat.size() > 0) {
                                mAddEatFoodBtn.setTag(eat);
                                mAddEatFoodBtn.performClick();
                            }
                            if (defecation.size() > 0) {
                                mAddDefecationBtn.setTag(defecation);
                                mAddDefecationBtn.performClick();
                            }
                            if (excretion.size() > 0) {
                                mAddExcretionBtn.setTag(excretion);
                                mAddExcretionBtn.performClick();
                            }
                            if (hurt.size() > 0) {
                                mAddHurtBtn.setTag(hurt);
                                mAddHurtBtn.performClick();
                            }
                            if (kissEat.size() > 0) {
                                mAddKissDrinkBtn.setTag(kissEat);
                                mAddKissDrinkBtn.performClick();
                            }
                            if (diaper.size() > 0) {
                                mAddDiaperBtn.setTag(diaper);
                                mAddDiaperBtn.performClick();
                            }

                        }

                        //----------------------------------------	今日學習	----------------------------------------//
                        if (!TextUtils.isEmpty(ebabyContactBookStudentDetail.learnStatusData)) {
                            HashMap<String, List<HashMap<String, String>>> learnMap = GsonHelper.createGson().fromJson(ebabyContactBookStudentDetail.learnStatusData, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                            }.getType());

                            for (Map.Entry<String, List<HashMap<String, String>>> entry : learnMap.entrySet()) {
                                String key = entry.getKey();
                                List<HashMap<String, String>> data = entry.getValue();
                                HashMap<String, String> dataMap;
                                switch (key) {
                                    case "learn_today_activities1":
                                        dataMap = data.get(0);

                                        // Set before the saved topic is selected, so the spinner's
                                        // next callback is swallowed and does not reset the
                                        // second-level choices rebuilt just below.
                                        mInitTodayActSpinner1 = true;

                                        // Spaces are stripped before matching, so a saved "A B"
                                        // selects an option spelled "AB".
                                        String todayActSpinnerOption01 = getHashMapValueByKey(dataMap, "1").replaceAll(" ", "");
                                        setSpinnerByHashMapValue(mTodayActivitiesSp1, todayActSpinnerOption01);

                                        String todayActMulOption01 = getHashMapValueByKey(dataMap, "2");
                                        mTodayActivitiesLv2MulTv1.setText(todayActMulOption01);
                                        // type 1 rebuilds the second-level label and options for
                                        // the saved topic and checks each option found in the
                                        // saved text.
                                        setTodayActMultiOption1(1, todayActSpinnerOption01, todayActMulOption01);
                                        mTodayActOtherEt1.setText(getHashMapValueByKey(dataMap, "3"));
                                        break;
                                    case "learn_today_activities2":
                                        dataMap = data.get(0);

                                        mInitTodayActSpinner2 = true;

                                        String todayActSpinnerOption02 = getHashMapValueByKey(dataMap, "1").replaceAll(" ", "");
                                        setSpinnerByHashMapValue(mTodayActivitiesSp2, todayActSpinnerOption02);

                                        String todayActMulOption02 = getHashMapValueByKey(dataMap, "2");
                                        mTodayActivitiesLv2MulTv2.setText(todayActMulOption02);
                                        setTodayActMultiOption2(1, todayActSpinnerOption02, todayActMulOption02);
                                        mTodayActOtherEt2.setText(getHashMapValueByKey(dataMap, "3"));
                                        break;
                                    case "learn_today_activities3":
                                        dataMap = data.get(0);

                                        mInitTodayActSpinner3 = true;

                                        String todayActSpinnerOption03 = getHashMapValueByKey(dataMap, "1").replaceAll(" ", "");
                                        setSpinnerByHashMapValue(mTodayActivitiesSp3, todayActSpinnerOption03);

                                        String todayActMulOption03 = getHashMapValueByKey(dataMap, "2");
                                        mTodayActivitiesLv2MulTv3.setText(todayActMulOption03);
                                        setTodayActMultiOption3(1, todayActSpinnerOption03, todayActMulOption03);
                                        mTodayActOtherEt3.setText(getHashMapValueByKey(dataMap, "3"));
                                        break;
                                    case "learn_overall_performance1":
                                        // Overall performance holds only a spinner value, under
                                        // key 1.
                                        setSpinnerByHashMapValue(mOverallPerformSp1, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_overall_performance2":
                                        setSpinnerByHashMapValue(mOverallPerformSp2, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_overall_performance3":
                                        setSpinnerByHashMapValue(mOverallPerformSp3, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_activity_description":
                                        // The description EditText has no field and is found by
                                        // id.
                                        EditText activityDescriptionEt = (EditText) findViewById(R.id.ebaby_learn_status_activity_description_et);
                                        activityDescriptionEt.setText(getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_participate1":
                                        setSpinnerByHashMapValue(mParticipateSp1, getHashMapValueByKey(data.get(0), "1"));
                                        mParticipateOtherEt1.setText(getHashMapValueByKey(data.get(0), "2"));
                                        break;
                                    case "learn_participate2":
                                        setSpinnerByHashMapValue(mParticipateSp2, getHashMapValueByKey(data.get(0), "1"));
                                        mParticipateOtherEt2.setText(getHashMapValueByKey(data.get(0), "2"));
                                        break;
                                    case "learn_participate3":
                                        setSpinnerByHashMapValue(mParticipateSp3, getHashMapValueByKey(data.get(0), "1"));
                                        mParticipateOtherEt3.setText(getHashMapValueByKey(data.get(0), "2"));
                                        break;
                                    case "learn_activity_planning":
                                        dataMap = data.get(0);
                                        String actPlanMulOption01 = getHashMapValueByKey(dataMap, "1");
                                        String actPlanMulOption02 = getHashMapValueByKey(dataMap, "2");
                                        String actPlanMulOption03 = getHashMapValueByKey(dataMap, "3");
                                        mActivityPlanMulTv.setText(actPlanMulOption01);
                                        // The toilet and other rows follow substrings of the saved
                                        // choice text.
                                        mActivityToiletView.setVisibility(actPlanMulOption01.contains("如廁練習") ? View.VISIBLE : View.GONE);
                                        mActivityToiletEt.setText(actPlanMulOption02);
                                        mActivityOtherView.setVisibility(actPlanMulOption01.contains("其他") ? View.VISIBLE : View.GONE);
                                        mActivityOtherEt.setText(actPlanMulOption03);
                                        setActPlanMultiOption(1, actPlanMulOption01);
                                        break;
                                    case "learn_posted_today":
                                        // Key 1 holds the posted-today choices and key 2 the
                                        // 'other' text.
                                        String postMulOption01 = getHashMapValueByKey(data.get(0), "1");
                                        String postMulOption02 = getHashMapValueByKey(data.get(0), "2");

                                        mPostedTodayMulTv.setText(postMulOption01);
                                        mPostedTodayOtherView.setVisibility(postMulOption01.contains("其他") ? View.VISIBLE : View.GONE);
                                        mPostedTodayOtherEt.setText(postMulOption02);
                                        setPostedTodayMultiOption(1, postMulOption01);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Snapshot of the filled form. isInitDefault true makes
                        // postBabyContactBookDetail store it and return without sending anything.
                        postBabyContactBookDetail(true, false);
                    }
                });
    }

    /**
     * Fills a blank record. It shows the add-row buttons, then for every section currently visible
     * sets spinners to position 0, clears texts and resets multi-choices to their first option,
     * and finally snapshots the result. Hidden sections are skipped because they are not saved
     * either.
     */
    private void setDefaultValue() {
        // The add-row buttons may have been hidden while a locked record was shown earlier.
        showAddOneItemButtons(true);
        // 心情狀況
        if (mMoodStatusView.getVisibility() == View.VISIBLE) {
            // Position 0 is the default for every spinner; the listeners then hide any 'other'
            // rows.
            mMoodStatusSp.setSelection(0);
            mMoodStatusOtherEt.getText().clear();
            mMoodStatusReasonEt.getText().clear();
            mMoodStatusHandleEt.getText().clear();
        }
        // 身體狀況
        if (mBodyStatusView.getVisibility() == View.VISIBLE) {
            mBodyStatusSp.setSelection(0);
            mBodyStatusOtherView.setVisibility(View.GONE);
            mBodyStatusOtherEt.getText().clear();
        }
        // 不適症狀
        if (mUnWellView.getVisibility() == View.VISIBLE) {
            mUnWellVomitingEt.getText().clear();
            mUnWellDiarrhoeaEt.getText().clear();
            mUnWellFeverEt.getText().clear();
            mUnWellOtherEt.getText().clear();
            // type 0 checks only the first option of each multi-choice.
            setUnWellMultiOption(0, null, null, null);
        }
        // 事故應處理情形
        if (mAccHandlingView.getVisibility() == View.VISIBLE)
            mAccHandlingEt.getText().clear();
        // 服用日常慢性病用藥
        if (mFeedMedView.getVisibility() == View.VISIBLE)
            mFeedMedSp.setSelection(0);
        // 每週帶回物品
        if (mBringBackView.getVisibility() == View.VISIBLE) {
            mBringBackOtherView.setVisibility(View.GONE);
            mBringBackOtherEt.getText().clear();
            setBringBackMultiOption(0, null);
        }
        // 需補充物品
        if (mSupItemView.getVisibility() == View.VISIBLE) {
            mSupItemOtherView.setVisibility(View.GONE);
            mSupItemOtherEt.getText().clear();
            setSupItemMultiOption(0, null);
        }
        // 母乳存量
        if (mMilkStockView.getVisibility() == View.VISIBLE) {
            mMilkStockEt.getText().clear();
            mMilkStockSp.setSelection(0);
        }
        // 園所供餐
        if (mKissMealView.getVisibility() == View.VISIBLE) {
            // 早上點心
            boolean isShow = !mContactBookConfig.col_key.get("school_meal_morning_snack").isHide;
            // Each meal row's visibility comes from its own sub-key in col_key.
            mKissMealMorView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mKissMealMorTimeTv.setText("");
            mKissMealMorOtherView.setVisibility(View.GONE);
            mKissMealMorOtherEt.getText().clear();
            mKissMealMorQtyEt.getText().clear();
            // 午餐
            isShow = !mContactBookConfig.col_key.get("school_meal_lunch").isHide;
            mKissMealLunView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mKissMealLunTimeTv.setText("");
            mKissMealLunOtherView.setVisibility(View.GONE);
            mKissMealLunOtherEt.getText().clear();
            mKissMealLunQtyEt.getText().clear();
            // 下午點心
            isShow = !mContactBookConfig.col_key.get("school_meal_afternoon_snack").isHide;
            mKissMealAftView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            mKissMealAftTimeTv.setText("");
            mKissMealAftOtherView.setVisibility(View.GONE);
            mKissMealAftOtherEt.getText().clear();
            mKissMealAftQtyEt.getText().clear();
            // The meal multi-choices go back to their first option, which leaves index 1 unchecked
            // and so hides each meal's 'other' row.
            setKissMealMultiOption(0, mKissMealMorMulTv, mKissMealMorOtherView, mKissMealMorOtherEt, null);
            setKissMealMultiOption(0, mKissMealLunMulTv, mKissMealLunOtherView, mKissMealLunOtherEt, null);
            setKissMealMultiOption(0, mKissMealAftMulTv, mKissMealAftOtherView, mKissMealAftOtherEt, null);
        }
        // 屁股尿便狀況
        if (mKissButtockView.getVisibility() == View.VISIBLE) {
            // Buttock status goes back to position 0, and its listener resets the detail block
            // unless position 0 is the value that opens it.
            mKissButtockSp.setSelection(0);
            mKissButtockTimeTv.setText("");
            mKissButtockSymSp.setSelection(0);
            mKissButtockSymOtherEt.getText().clear();
            mKissButtockHandleEt.getText().clear();
        }
        // 沖澡狀況
        if (mKissShowerView.getVisibility() == View.VISIBLE) {
            mKissShowerSp.setSelection(0);
            mKissShowerTimeTv.setText("");
        }
        // 今日活動狀況1
        if (mTodayActivitiesView1.getVisibility() == View.VISIBLE) {
            // Selects the first topic and rebuilds the second-level choices for that topic; the
            // text set just below is then replaced by the topic's first second-level option.
            mTodayActivitiesSp1.setSelection(0);
            mTodayActivitiesLv2MulTv1.setText("觸覺整合能力");
            mTodayActOtherView1.setVisibility(View.GONE);
            mTodayActOtherEt1.setText("");
            setTodayActMultiOption1(0, mTodayActivitiesSp1.getSelectedItem().toString(), null);
        }
        // 今日活動狀況2
        if (mTodayActivitiesView2.getVisibility() == View.VISIBLE) {
            mTodayActivitiesSp2.setSelection(0);
            mTodayActivitiesLv2MulTv2.setText("觸覺整合能力");
            mTodayActOtherView2.setVisibility(View.GONE);
            mTodayActOtherEt2.setText("");
            setTodayActMultiOption2(0, mTodayActivitiesSp2.getSelectedItem().toString(), null);
        }
        // 今日活動狀況3
        if (mTodayActivitiesView3.getVisibility() == View.VISIBLE) {
            mTodayActivitiesSp3.setSelection(0);
            mTodayActivitiesLv2MulTv3.setText("觸覺整合能力");
            mTodayActOtherView3.setVisibility(View.GONE);
            mTodayActOtherEt3.setText("");
            setTodayActMultiOption3(0, mTodayActivitiesSp3.getSelectedItem().toString(), null);
        }
        // 整體表現狀況1
        if (mOverallPerformView1.getVisibility() == View.VISIBLE)
            mOverallPerformSp1.setSelection(0);
        // 整體表現狀況2
        if (mOverallPerformView2.getVisibility() == View.VISIBLE)
            mOverallPerformSp2.setSelection(0);
        // 整體表現狀況3
        if (mOverallPerformView3.getVisibility() == View.VISIBLE)
            mOverallPerformSp3.setSelection(0);
        // 學習歷程描述
        if (mActivityDescView.getVisibility() == View.VISIBLE) {
            // The description EditText has no field and is looked up by id.
            EditText et = findViewById(R.id.ebaby_learn_status_activity_description_et);
            et.getText().clear();
        }
        // 學習表現狀況1
        if (mParticipateView1.getVisibility() == View.VISIBLE) {
            mParticipateSp1.setSelection(0);
            mParticipateOtherEt1.getText().clear();
        }
        // 學習表現狀況2
        if (mParticipateView2.getVisibility() == View.VISIBLE) {
            mParticipateSp2.setSelection(0);
            mParticipateOtherEt2.getText().clear();
        }
        // 學習表現狀況3
        if (mParticipateView3.getVisibility() == View.VISIBLE) {
            mParticipateSp3.setSelection(0);
            mParticipateOtherEt3.getText().clear();
        }
        // 明日活動
        if (mActivityPlanView.getVisibility() == View.VISIBLE) {
            mActivityToiletView.setVisibility(View.GONE);
            mActivityOtherView.setVisibility(View.GONE);
            mActivityToiletEt.getText().clear();
            mActivityOtherEt.getText().clear();
            // Activity planning goes back to its first option, with the toilet and other rows
            // hidden and empty.
            setActPlanMultiOption(0, null);
        }
        // 今日提醒留意
        if (mPostedTodayView.getVisibility() == View.VISIBLE) {
            mPostedTodayOtherView.setVisibility(View.GONE);
            mPostedTodayOtherEt.getText().clear();
            setPostedTodayMultiOption(0, null);
        }
        // Snapshot of the defaults, so moving on without edits skips the save.
        postBabyContactBookDetail(true, false);
    }


    /**
     * Makes a TextView open the time picker on tap and receive the picked time.
     */
    private void setTimeTextViewOnClick(final TextView timeTv) {
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(timeTv);
            }
        });
    }

    /**
     * Sets up the unwell multi-choice and its erythema and allergy sub-choices. type 0 checks only
     * the first option of each; type 1 restores the saved comma-joined texts by checking every
     * option they contain. The selection arrays are captured by the click listeners, so each
     * dialog opens with the last confirmed state, and a new call replaces both arrays and
     * listeners.
     */
    private void setUnWellMultiOption(int type, String unWell, String erythema, String allergies) {
        // 不適症狀
        final String[] options = mContactBookConfig.getUnWellOptions();
        // Checkbox state, parallel to options.
        final boolean[] selectionList = new boolean[options.length];
        // 红斑疹多选项目
        final String[] eryOptions = mContactBookConfig.getUnWellPartOptions();
        // Erythema sub-choice options and their own checkbox state.
        final boolean[] erySelectionList = new boolean[eryOptions.length];
        // 皮肤过敏多选项目
        final String[] allOptions = mContactBookConfig.getUnWellPartOptions();
        // Allergy sub-choice state, held separately from the erythema array.
        final boolean[] allSelectionList = new boolean[allOptions.length];
        // Default: the first option is shown and checked, and the sub-row visibility below then
        // hides every optional row.
        if (type == 0) {
            mUnWellMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            // Restore: the saved text is shown as it is, and each option found in it is checked.
            mUnWellMulTv.setText(unWell);
            for (int i = 0; i < options.length; i++) {
                if (unWell.contains(options[i]))
                    selectionList[i] = true;
            }
        }
        // 根據不適症狀多選項目顯示是否要輸入文字
        mUnWellVomitingView.setVisibility(selectionList[1] ? View.VISIBLE : View.GONE);
        // Fixed option positions drive the sub-rows: 1 vomiting, 5 diarrhoea, 6 erythema, 7
        // allergies, 8 fever and 9 other, so the option list must have at least ten entries.
        mUnWellDiarrhoeaView.setVisibility(selectionList[5] ? View.VISIBLE : View.GONE);
        mUnWellErythemaView.setVisibility(selectionList[6] ? View.VISIBLE : View.GONE);
        mUnWellAllergiesView.setVisibility(selectionList[7] ? View.VISIBLE : View.GONE);
        mUnWellFeverView.setVisibility(selectionList[8] ? View.VISIBLE : View.GONE);
        mUnWellOtherView.setVisibility(selectionList[9] ? View.VISIBLE : View.GONE);
        // Opens a checkbox dialog bound to the same arrays; confirming rewrites the text and the
        // sub-rows.
        mUnWellMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("不適症狀")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Each toggle updates the shared array straight away.
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Joins the checked options in list order with commas. Checking
                                // positions 0 and 2 gives options[0] + "," + options[2], and
                                // nothing checked gives an empty string.
                                String msg = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += options[i];
                                        else
                                            msg += "," + options[i];
                                    }
                                }
                                // Saved as key 1 of school_unwell_status.
                                mUnWellMulTv.setText(msg);
                                // 多選項目顯示是否要輸入文字
                                mUnWellVomitingView.setVisibility(selectionList[1] ? View.VISIBLE : View.GONE);
                                // Unchecked rows are hidden and their text cleared, so hidden
                                // values are not saved.
                                if (!selectionList[1])
                                    mUnWellVomitingEt.getText().clear();
                                mUnWellDiarrhoeaView.setVisibility(selectionList[5] ? View.VISIBLE : View.GONE);
                                if (!selectionList[5])
                                    mUnWellDiarrhoeaEt.getText().clear();
                                mUnWellErythemaView.setVisibility(selectionList[6] ? View.VISIBLE : View.GONE);
                                // Unchecking erythema resets its sub-choice to the first option in
                                // both the text and the array.
                                if (!selectionList[6]) {
                                    mUnWellErythemaMulTv.setText(eryOptions[0]);
                                    for (int i = 0; i < erySelectionList.length; i++)
                                        erySelectionList[i] = i == 0;
                                }
                                mUnWellAllergiesView.setVisibility(selectionList[7] ? View.VISIBLE : View.GONE);
                                if (!selectionList[7]) {
                                    mUnWellAllergiesMulTv.setText(allOptions[0]);
                                    for (int i = 0; i < allSelectionList.length; i++)
                                        allSelectionList[i] = i == 0;
                                }
                                mUnWellFeverView.setVisibility(selectionList[8] ? View.VISIBLE : View.GONE);
                                if (!selectionList[8])
                                    mUnWellFeverEt.getText().clear();
                                mUnWellOtherView.setVisibility(selectionList[9] ? View.VISIBLE : View.GONE);
                                if (!selectionList[9])
                                    mUnWellOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
        // 紅斑疹
        if (type == 0) {
            // The erythema sub-choice follows the same default and restore rules as the main list.
            mUnWellErythemaMulTv.setText(eryOptions[0]);
            erySelectionList[0] = true;
        } else {
            mUnWellErythemaMulTv.setText(erythema);
            for (int i = 0; i < eryOptions.length; i++) {
                if (erythema.contains(eryOptions[i]))
                    erySelectionList[i] = true;
            }
        }
        // The erythema dialog rewrites only its own text; no rows depend on it.
        mUnWellErythemaMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("紅斑疹")
                        .setMultiChoiceItems(eryOptions, erySelectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                erySelectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = "";
                                for (int i = 0; i < erySelectionList.length; i++) {
                                    if (erySelectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += eryOptions[i];
                                        else
                                            msg += "," + eryOptions[i];
                                    }
                                }
                                mUnWellErythemaMulTv.setText(msg);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
        // 皮肤过敏
        if (type == 0) {
            // The allergy sub-choice follows the same default and restore rules.
            mUnWellAllergiesMulTv.setText(allOptions[0]);
            allSelectionList[0] = true;
        } else {
            mUnWellAllergiesMulTv.setText(allergies);
            for (int i = 0; i < allOptions.length; i++) {
                if (allergies.contains(allOptions[i]))
                    allSelectionList[i] = true;
            }
        }
        mUnWellAllergiesMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("皮膚過敏")
                        .setMultiChoiceItems(allOptions, allSelectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                allSelectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = "";
                                for (int i = 0; i < allSelectionList.length; i++) {
                                    if (allSelectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += allOptions[i];
                                        else
                                            msg += "," + allOptions[i];
                                    }
                                }
                                mUnWellAllergiesMulTv.setText(msg);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
    }

    /**
     * Sets up the bring-back multi-choice. type 0 shows and checks the first option; type 1 checks
     * each option contained in the saved text, which the caller has already displayed. Option
     * index 4 controls the 'other' row.
     */
    private void setBringBackMultiOption(int type, String data) {
        // 每週帶回物品
        final String[] options = mContactBookConfig.getKissBringItemOptions();
        final boolean[] selectionList = new boolean[options.length];
        if (type == 0) {
            mBringBackMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            // Restore relies on the caller having written the saved text and set the other row's
            // visibility.
            for (int i = 0; i < options.length; i++) {
                if (data.contains(options[i]))
                    selectionList[i] = true;
            }
        }
        // The dialog reads and writes the captured selection array.
        mBringBackMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("每周帶回物品")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String msg = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(msg))
                                            msg += options[i];
                                        else
                                            msg += "," + options[i];
                                    }
                                }
                                // Saved as key 1 of school_bring_back_items_every_week.
                                mBringBackMulTv.setText(msg);
                                // 多選項目顯示是否要輸入文字
                                mBringBackOtherView.setVisibility(selectionList[4] ? View.VISIBLE : View.GONE);
                                // The other text is cleared when index 4 is unchecked, so nothing
                                // hidden is saved.
                                if (!selectionList[4])
                                    mBringBackOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                showAlertDialog(builder);
            }
        });
    }

    /**
     * Supplement multi-choice with the same default and restore rules as bring-back. Option index
     * 15 controls the 'other' row, so the list needs at least sixteen options.
     */
    private void setSupItemMultiOption(int type, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissSupplementOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            this.mSupItemMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mSupItemMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("待補充用品")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mSupItemMulTv.setText(selectedStr);

                                // Option 15 opens the other row; unchecking it hides the row and
                                // clears the text.
                                EBabyContactBookDtlEditActivity.this.mSupItemOtherView.setVisibility((selectionList[15]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[15]) EBabyContactBookDtlEditActivity.this.mSupItemOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);


                showAlertDialog(builder);

            }
        });

    }
    /**
     * Builds the second-level multi-choice for slot 1 from the chosen topic.
     * getTodayActLv2LabelAndOptions returns a map whose first key is the label and whose value is
     * the option list. type 0 shows the first option and hides and clears the other row. type 1
     * shows the saved text, checks the options found in it, and shows the other row when the text
     * contains "其他".
     */
    private void setTodayActMultiOption1(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        // Only the first key of the returned map is used, both as dialog title and as row label.
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        // Default for a new topic or a blank record.
        if (type == 0) {
            this.mTodayActivitiesLv2MulTv1.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView1.setVisibility(View.GONE);
            this.mTodayActOtherEt1.getText().clear();
        } else {
            // Restore from the saved second-level text.
            this.mTodayActivitiesLv2MulTv1.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            this.mTodayActOtherView1.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        // The row label follows the topic.
        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv1);
        mBindLabelTv.setText(lv2Label);

        // Replaces the previous listener, so the dialog uses this topic's options and selection
        // array.
        this.mTodayActivitiesLv2MulTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv1.setText(selectedStr);

                                // Here the other row follows the joined text rather than an option
                                // index, so any checked option whose text contains "其他" opens it.
                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView1.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt1.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }
    /**
     * Same as setTodayActMultiOption1, working on the second slot's views.
     */
    private void setTodayActMultiOption2(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        if (type == 0) {
            this.mTodayActivitiesLv2MulTv2.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView2.setVisibility(View.GONE);
            this.mTodayActOtherEt2.getText().clear();
        } else {
            this.mTodayActivitiesLv2MulTv2.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            this.mTodayActOtherView2.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv2);
        mBindLabelTv.setText(lv2Label);

        this.mTodayActivitiesLv2MulTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv2.setText(selectedStr);

                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView2.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt2.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }
    /**
     * Same as setTodayActMultiOption1, working on the third slot's views.
     */
    private void setTodayActMultiOption3(int type, String topic, String dbOptions) {
        HashMap<String, String[]> options = this.mContactBookConfig.getTodayActLv2LabelAndOptions(topic);
        Object[] keys = options.keySet().toArray();
        final String lv2Label = keys[0].toString();
        final String[] lv2Options = options.get(lv2Label);
        final boolean[] selectionList = new boolean[lv2Options.length];

        if (type == 0) {
            this.mTodayActivitiesLv2MulTv3.setText(lv2Options[0]);
            selectionList[0] = true;
            this.mTodayActOtherView3.setVisibility(View.GONE);
            this.mTodayActOtherEt3.getText().clear();
        } else {
            this.mTodayActivitiesLv2MulTv3.setText(dbOptions);
            for (int p = 0; p < lv2Options.length; p++) {
                if (dbOptions.contains(lv2Options[p])) selectionList[p] = true;
            }

            this.mTodayActOtherView3.setVisibility((dbOptions.contains("其他")) ? View.VISIBLE : View.GONE);

        }

        final TextView mBindLabelTv = (TextView) findViewById(R.id.today_act_lv2_label_tv3);
        mBindLabelTv.setText(lv2Label);

        this.mTodayActivitiesLv2MulTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle(lv2Label)
                        .setMultiChoiceItems(lv2Options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += lv2Options[i];
                                        else
                                            selectedStr += "," + lv2Options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mTodayActivitiesLv2MulTv3.setText(selectedStr);

                                EBabyContactBookDtlEditActivity.this.mTodayActOtherView3.setVisibility((selectedStr.contains("其他")) ? View.VISIBLE : View.GONE);
                                if (!selectedStr.contains("其他"))
                                    EBabyContactBookDtlEditActivity.this.mTodayActOtherEt3.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    /**
     * Activity-planning multi-choice with the same type 0 and type 1 rules. Option index 8
     * controls the toilet row and index 9 the other row, so the list needs at least ten options.
     */
    private void setActPlanMultiOption(int type, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissActivityPlanningOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            this.mActivityPlanMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mActivityPlanMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("活動安排")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mActivityPlanMulTv.setText(selectedStr);

                                // Unchecked rows are hidden and emptied.
                                EBabyContactBookDtlEditActivity.this.mActivityToiletView.setVisibility((selectionList[8]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[8]) EBabyContactBookDtlEditActivity.this.mActivityToiletEt.getText().clear();

                                EBabyContactBookDtlEditActivity.this.mActivityOtherView.setVisibility((selectionList[9]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[9]) EBabyContactBookDtlEditActivity.this.mActivityOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    //今日張貼
    private void setPostedTodayMultiOption(int type, String dbOptions) {
        // Posted-today multi-choice; option index 3 controls the other row.
        final String[] options = this.mContactBookConfig.getKissPostedTodayOptions();
        final boolean[] selectionList = new boolean[options.length];

        if (type == 0) {
            this.mPostedTodayMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }

        this.mPostedTodayMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("今日張貼")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                EBabyContactBookDtlEditActivity.this.mPostedTodayMulTv.setText(selectedStr);

                                // The other row is hidden and emptied when index 3 is unchecked.
                                EBabyContactBookDtlEditActivity.this.mPostedTodayOtherView.setVisibility((selectionList[3]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[3])
                                    EBabyContactBookDtlEditActivity.this.mPostedTodayOtherEt.getText().clear();


                            }
                        })
                        .setNegativeButton(R.string.cancel, null);

                showAlertDialog(builder);

            }
        });

    }

    /**
     * Shared setup for the three meal multi-choices. The caller passes the meal's TextView, other
     * row and other text, and each call gets its own selection array. Option index 1 controls the
     * other row, both right after setup and after each confirm.
     */
    private void setKissMealMultiOption(int type, final TextView mBindMulTv, final LinearLayout mOtherLayout, final EditText mOtherEt, String dbOptions) {
        final String[] options = this.mContactBookConfig.getKissMealOptions();
        final boolean[] selectionList = new boolean[options.length];

        // type 0 writes the first option; type 1 only checks the options found in the saved text,
        // which the caller writes afterwards.
        if (type == 0) {
            mBindMulTv.setText(options[0]);
            selectionList[0] = true;
        } else {
            for (int p = 0; p < options.length; p++) {
                if (dbOptions.contains(options[p])) selectionList[p] = true;
            }
        }
        // With type 0 only index 0 is checked, so the other row starts hidden.
        mOtherLayout.setVisibility((selectionList[1]) ? View.VISIBLE : View.GONE);

        mBindMulTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                AlertDialog.Builder builder = new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)
                        .setTitle("餐食")
                        .setMultiChoiceItems(options, selectionList, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                selectionList[which] = isChecked;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedStr = "";
                                for (int i = 0; i < selectionList.length; i++) {
                                    if (selectionList[i]) {
                                        if (TextUtils.isEmpty(selectedStr))
                                            selectedStr += options[i];
                                        else
                                            selectedStr += "," + options[i];
                                    }
                                }

                                mBindMulTv.setText(selectedStr);

                                // Unchecking index 1 hides the meal's other row and clears its
                                // text.
                                mOtherLayout.setVisibility((selectionList[1]) ? View.VISIBLE : View.GONE);
                                if (!selectionList[1]) mOtherEt.getText().clear();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);


                showAlertDialog(builder);

            }
        });

    }

    /**
     * Missing keys read as an empty string, so callers can pass the result to setText or contains
     * without a null check.
     */
    private String getHashMapValueByKey(HashMap<String, String> map, String key) {
        return (map.containsKey(key)) ? map.get(key) : "";
    }

    /**
     * True when the key is absent or its list is empty. The add-row handlers call it before
     * indexing into a list.
     */
    private boolean isListNullOrEmpty(HashMap<String, List<HashMap<String, String>>> map, String key) {
        List<HashMap<String, String>> list = map.get(key);
        return (list == null || list.size() == 0);
    }

    /**
     * Selects the adapter position whose item equals the saved text; an empty value leaves the
     * spinner unchanged.
     */
    private void setSpinnerByHashMapValue(Spinner mSpinner, String dbValue) {
        if (TextUtils.isEmpty(dbValue)) return;

        // Relies on setSpinnerOption having installed an ArrayAdapter; getPosition returns -1 for
        // a value that is not in the list.
        int index = ((ArrayAdapter<String>) mSpinner.getAdapter()).getPosition(dbValue);

        if (index == -1 && this.mSchoolId == 1231) { // school 1231 falls back to 『需要老師引導』 for unknown values
            index = ((ArrayAdapter<String>) mSpinner.getAdapter()).getPosition("需要老師引導");
        }

        mSpinner.setSelection(index);
    }

    /**
     * Decides whether the loaded record may be edited: no record, status 0 or 1, or status 5 when
     * approveLimit is false. For example, status 5 with approveLimit true is locked, and so is
     * status 7.
     */
    private boolean checkContactBookEditable() {
        if (this.mContactBookDetail == null) {
            return true;
        } else {
            int statusId = this.mContactBookDetail.contactStatus_id;
            if (statusId == 0 || statusId == 1 || (!this.mContactBookDetail.approveLimit && statusId == 5)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Requests the parent reply edit log and shows the history button only when the log has
     * entries.
     */
    private void getParentReplyLog() {
        showProgressDialog(R.string.loading);

        ApiHelper.getApiService().getEBabyContactBookReplyList(mUserId, mSchoolId, mContactBookDetail.contactDetail_id, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<EBabyContactBookReply>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<EBabyContactBookReply> replyList) {
                        // A null list leaves the button as validView left it, hidden.
                        if (replyList == null) return;
                        // The button's click goes to onClick's edit_history_btn case; with no
                        // entries the listener is removed as well.
                        mParentEditBtn.setOnClickListener(replyList.size() > 0 ? EBabyContactBookDtlEditActivity.this : null);
                        mParentEditBtn.setVisibility(replyList.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Opens a time picker starting at the current time and writes the pick into the given TextView
     * as zero-padded HH:mm.
     */
    private void showTimePickerDialog(final TextView mBindTv) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The last argument false asks for a 12-hour picker, but the stored text uses the 24-hour
        // hourOfDay, so 2:05 PM is saved as "14:05".
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                mBindTv.setText(new StringBuilder().append(df.format(hourOfDay)).append(":").append(df.format(minuteOfHour)));
            }
        }, hour, minute, false);

        dialog.show();
    }

    /**
     * Installs an ArrayAdapter with the app's spinner row layout; setSpinnerByHashMapValue depends
     * on the adapter being an ArrayAdapter.
     */
    private void setSpinnerOption(Spinner mBindSp, String[] options) {
        mBindSp.setAdapter(new ArrayAdapter<>(this, R.layout.ebaby_spinner_item, R.id.spinner_item_tv, options));
    }

    /**
     * Collects the visible entries. With isInitDefault the result is kept as the
     * unchanged state; otherwise it is stored in the student and sent on.
     */
    private void postBabyContactBookDetail(boolean isInitDefault, boolean fromHeaderRightBtn) {
        // Serializes the form into two maps keyed by column, one for school-status keys and one
        // for learning keys. Every value is a list of maps keyed "1", "2" and so on: repeatable
        // sections get one map per row and single sections get one map. Only visible sections are
        // written.
        HashMap<String, Object> schoolStatusMap = new HashMap<>();
        HashMap<String, Object> studyStatusMap = new HashMap<>();

        // Temperature rows produce two parallel lists: time and reading under school_temperature,
        // mode under school_temperature_mode, both indexed by row.
        if (mSchoolTempView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> schoolTempList = new ArrayList<>();
            List<Map<String, String>> modeList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> temperature;
            Map<String, String> mode;
            // Each child of the list is one inflated row, and its fields are found inside that row
            // by id.
            for (int i = 0, m = mSchoolTempList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mSchoolTempList.getChildAt(i);
                temperature = new HashMap<>();
                mode = new HashMap<>();
                temperature.put("1", ((TextView) childViewGroup.findViewById(R.id.school_temp_time_tv)).getText().toString());
                temperature.put("2", ((EditText) childViewGroup.findViewById(R.id.school_temp_et)).getText().toString());
                schoolTempList.add(temperature);
                // The mode spinner is read even when the mode is configured hidden.
                mode.put("1", ((Spinner) childViewGroup.findViewById(R.id.school_temp_mode_sp)).getSelectedItem().toString());
                modeList.add(mode);
            }
            schoolStatusMap.put("school_temperature", schoolTempList);
            schoolStatusMap.put("school_temperature_mode", modeList);
        }

        if (mEatFoodView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> motherMilkList = new ArrayList<>();
            List<Map<String, String>> milkList = new ArrayList<>();
            List<Map<String, String>> snackList = new ArrayList<>();
            List<Map<String, String>> lunchList = new ArrayList<>();
            List<Map<String, String>> fruitList = new ArrayList<>();
            List<Map<String, String>> otherList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> motherMilk;
            Map<String, String> milk;
            Map<String, String> snack;
            Map<String, String> lunch;
            Map<String, String> fruit;
            Map<String, String> other;
            // Each eat-food row adds one entry to each of six lists, kept parallel by row index;
            // parts of a row that are hidden still write their empty values.
            for (int i = 0, m = mEatFoodList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mEatFoodList.getChildAt(i);
                motherMilk = new HashMap<>();
                motherMilk.put("1", ((TextView) childViewGroup.findViewById(R.id.mother_milk_time_tv)).getText().toString());
                motherMilk.put("2", ((EditText) childViewGroup.findViewById(R.id.mother_milk_cc_et)).getText().toString());
                milk = new HashMap<>();
                milk.put("1", ((TextView) childViewGroup.findViewById(R.id.milk_time_tv)).getText().toString());
                milk.put("2", ((EditText) childViewGroup.findViewById(R.id.milk_cc_et)).getText().toString());
                snack = new HashMap<>();
                snack.put("1", ((TextView) childViewGroup.findViewById(R.id.snack_morning_time_tv)).getText().toString());
                snack.put("2", ((EditText) childViewGroup.findViewById(R.id.snack_morning_remark_et)).getText().toString());
                snack.put("3", ((TextView) childViewGroup.findViewById(R.id.snack_afternoon_time_tv)).getText().toString());
                // The afternoon remark is read through a TextView cast, which works because
                // EditText extends TextView.
                snack.put("4", ((TextView) childViewGroup.findViewById(R.id.snack_afternoon_remark_et)).getText().toString());
                lunch = new HashMap<>();
                lunch.put("1", ((TextView) childViewGroup.findViewById(R.id.lunch_time_tv)).getText().toString());
                lunch.put("2", ((EditText) childViewGroup.findViewById(R.id.lunch_remark_et)).getText().toString());
                fruit = new HashMap<>();
                fruit.put("1", ((TextView) childViewGroup.findViewById(R.id.fruit_morning_time_tv)).getText().toString());
                fruit.put("2", ((TextView) childViewGroup.findViewById(R.id.fruit_afternoon_time_tv)).getText().toString());
                other = new HashMap<>();
                other.put("1", ((EditText) childViewGroup.findViewById(R.id.eat_food_other_remark_et)).getText().toString());
                motherMilkList.add(motherMilk);
                milkList.add(milk);
                snackList.add(snack);
                lunchList.add(lunch);
                fruitList.add(fruit);
                otherList.add(other);
            }
            // Loading counts rows by the mothers-milk list, so all six lists must have the same
            // length.
            schoolStatusMap.put("school_drink_mothers_milk", motherMilkList);
            schoolStatusMap.put("school_drink_milk_powder", milkList);
            schoolStatusMap.put("school_drink_snack", snackList);
            schoolStatusMap.put("school_drink_lunch", lunchList);
            schoolStatusMap.put("school_drink_fruit", fruitList);
            schoolStatusMap.put("school_drink_other", otherList);
        }

        if (mDefecationView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> defecationTimeList = new ArrayList<>();
            List<Map<String, String>> defecationStatusList = new ArrayList<>();
            List<Map<String, String>> defecationColorList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> defecationTime;
            Map<String, String> defecationStatus;
            Map<String, String> defecationColor;
            // Defecation rows: time, status spinner with remark, and color spinner with remark, as
            // three parallel lists.
            for (int i = 0, m = mDefecationList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mDefecationList.getChildAt(i);
                defecationTime = new HashMap<>();
                defecationTime.put("1", ((TextView) childViewGroup.findViewById(R.id.defecation_time_tv)).getText().toString());
                defecationTimeList.add(defecationTime);
                defecationStatus = new HashMap<>();
                defecationStatus.put("1", ((Spinner) childViewGroup.findViewById(R.id.defecation_status_sp)).getSelectedItem().toString());
                defecationStatus.put("2", ((EditText) childViewGroup.findViewById(R.id.defecation_status_remark_et)).getText().toString());
                defecationStatusList.add(defecationStatus);
                defecationColor = new HashMap<>();
                defecationColor.put("1", ((Spinner) childViewGroup.findViewById(R.id.defecation_color_sp)).getSelectedItem().toString());
                defecationColor.put("2", ((EditText) childViewGroup.findViewById(R.id.defecation_color_remark_et)).getText().toString());
                defecationColorList.add(defecationColor);
            }
            schoolStatusMap.put("school_defecation_time", defecationTimeList);
            schoolStatusMap.put("school_defecation_status", defecationStatusList);
            schoolStatusMap.put("school_defecation_color", defecationColorList);
        }

        if (mDiaperView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> changeDiaperList = new ArrayList<>();
            List<Map<String, String>> changeDiaperConditionList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> changeDiaper;
            Map<String, String> changeDiaperCondition;
            String kindStr;
            // Diaper rows: the time under school_change_diapers_time, and the condition map with
            // the kind text and the pee and poo details.
            for (int i = 0, m = mDiaperList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mDiaperList.getChildAt(i);
                changeDiaper = new HashMap<>();
                changeDiaper.put("1", ((TextView) childViewGroup.findViewById(R.id.change_diaper_time_tv)).getText().toString());
                changeDiaperList.add(changeDiaper);
                changeDiaperCondition = new HashMap<>();
                // The kind text decides which details are written: poo fields (keys 3 to 6) only
                // if it contains "大便", and pee fields (keys 7 to 10) only if it contains "小便".
                // Everything else is saved as an empty string.
                kindStr = ((TextView) childViewGroup.findViewById(R.id.kiss_diaper_kind_multi_tv)).getText().toString();
                changeDiaperCondition.put("1", ((TextView) childViewGroup.findViewById(R.id.kiss_diaper_time_tv)).getText().toString());
                changeDiaperCondition.put("2", kindStr);
                changeDiaperCondition.put("3", kindStr.contains("大便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_poo_status_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("4", kindStr.contains("大便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_poo_status_other_et)).getText().toString() : "");
                changeDiaperCondition.put("5", kindStr.contains("大便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_poo_color_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("6", kindStr.contains("大便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_poo_color_other_et)).getText().toString() : "");
                changeDiaperCondition.put("7", kindStr.contains("小便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_pee_status_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("8", kindStr.contains("小便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_pee_status_other_et)).getText().toString() : "");
                changeDiaperCondition.put("9", kindStr.contains("小便") ? ((Spinner) childViewGroup.findViewById(R.id.kiss_diaper_pee_color_sp)).getSelectedItem().toString() : "");
                changeDiaperCondition.put("10", kindStr.contains("小便") ? ((EditText) childViewGroup.findViewById(R.id.kiss_diaper_pee_color_other_et)).getText().toString() : "");
                changeDiaperConditionList.add(changeDiaperCondition);
            }
            schoolStatusMap.put("school_change_diapers_time", changeDiaperList);
            schoolStatusMap.put("school_change_diapers_condition", changeDiaperConditionList);
        }

        if (mExcretionView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> changeDiaperList = new ArrayList<>();
            List<Map<String, String>> buttocksList = new ArrayList<>();
            List<Map<String, String>> showerList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> changeDiaper;
            Map<String, String> buttocks;
            Map<String, String> shower;
            // Excretion rows: pee and poo times with poo details, buttock details, and shower
            // details, as three parallel lists.
            for (int i = 0, m = mExcretionList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mExcretionList.getChildAt(i);
                changeDiaper = new HashMap<>();
                changeDiaper.put("1", ((TextView) childViewGroup.findViewById(R.id.excretion_pee_time_tv)).getText().toString());
                changeDiaper.put("2", ((TextView) childViewGroup.findViewById(R.id.excretion_poo_time_tv)).getText().toString());
                changeDiaper.put("3", ((Spinner) childViewGroup.findViewById(R.id.poo_status_sp)).getSelectedItem().toString());
                changeDiaper.put("4", ((EditText) childViewGroup.findViewById(R.id.poo_status_remark_et)).getText().toString());
                changeDiaper.put("5", ((Spinner) childViewGroup.findViewById(R.id.poo_color_sp)).getSelectedItem().toString());
                changeDiaper.put("6", ((EditText) childViewGroup.findViewById(R.id.poo_color_remark_et)).getText().toString());
                changeDiaperList.add(changeDiaper);
                buttocks = new HashMap<>();
                buttocks.put("1", ((Spinner) childViewGroup.findViewById(R.id.red_buttock_status_sp)).getSelectedItem().toString());
                buttocks.put("2", ((TextView) childViewGroup.findViewById(R.id.red_buttock_time_tv)).getText().toString());
                buttocks.put("3", ((Spinner) childViewGroup.findViewById(R.id.red_buttocks_symptom_sp)).getSelectedItem().toString());
                buttocks.put("4", ((EditText) childViewGroup.findViewById(R.id.red_buttocks_symptom_remark_et)).getText().toString());
                buttocks.put("5", ((EditText) childViewGroup.findViewById(R.id.red_buttocks_symptom_handle_et)).getText().toString());
                buttocksList.add(buttocks);
                shower = new HashMap<>();
                shower.put("1", ((Spinner) childViewGroup.findViewById(R.id.shower_status_sp)).getSelectedItem().toString());
                shower.put("2", ((TextView) childViewGroup.findViewById(R.id.shower_time_tv)).getText().toString());
                showerList.add(shower);
            }
            schoolStatusMap.put("school_excreted_change_diapers", changeDiaperList);
            schoolStatusMap.put("school_excreted_buttocks", buttocksList);
            schoolStatusMap.put("school_excreted_shower", showerList);
        }

        if (mSleepView.getVisibility() == View.VISIBLE) {
            List<Map<String, String>> sleepList = new ArrayList<>();
            ViewGroup childViewGroup;
            Map<String, String> sleep;
            // Sleep rows: a start time and an end time per row.
            for (int i = 0, m = mSleepList.getChildCount(); i < m; ++i) {
                childViewGroup = (ViewGroup) mSleepList.getChildAt(i);
                sleep = new HashMap<>();
                sleep.put("1", ((TextView) childViewGroup.findViewById(R.id.sleep_start_time_tv)).getText().toString());
                sleep.put("2", ((TextView) childViewGroup.findViewById(R.id.sleep_end_time_tv)).getText().toString());
                sleepList.add(sleep);
            }
            schoolStatusMap.put("school_sleep", sleepList);
        }

		// Mood writes three single-entry lists: status with its other text, reason, and handling.
		if (mMoodStatusView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> moodStatusList = new ArrayList<>();
			List<Map<String, String>> reasonList = new ArrayList<>();
			List<Map<String, String>> handleList = new ArrayList<>();
			Map<String, String> moodStatus = new HashMap<>();
			// The same spinner as mMoodStatusSp, looked up again by id.
			moodStatus.put("1", ((Spinner) findViewById(R.id.ebaby_school_status_mood_status_sp))
					.getSelectedItem().toString());
			moodStatus.put("2", mMoodStatusOtherEt.getText().toString());
			moodStatusList.add(moodStatus);
			schoolStatusMap.put("school_mood_status", moodStatusList);
			Map<String, String> reason = new HashMap<>();
			reason.put("1", mMoodStatusReasonEt.getText().toString());
			reasonList.add(reason);
			schoolStatusMap.put("school_mood_reason", reasonList);
			Map<String, String> handle = new HashMap<>();
			handle.put("1", mMoodStatusHandleEt.getText().toString());
			handleList.add(handle);
			schoolStatusMap.put("school_mood_handle", handleList);
		}
		if (mBodyStatusView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> bodyStatusList = new ArrayList<>();
			Map<String, String> bodyStatus = new HashMap<>();
			bodyStatus.put("1", ((Spinner) findViewById(R.id.ebaby_school_status_body_status_sp))
					.getSelectedItem().toString());
			bodyStatus.put("2", mBodyStatusOtherEt.getText().toString());
			bodyStatusList.add(bodyStatus);
			schoolStatusMap.put("school_body_status", bodyStatusList);
		}
		// Unwell writes one map. Keys 1, 4 and 5 hold the multi-choice texts and the rest hold
		// free texts; the loader reads back the same key layout.
		if (mUnWellView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> unwellDetailList = new ArrayList<>();
			Map<String, String> unwellDetailStatus = new HashMap<>();
			unwellDetailStatus.put("1", ((TextView) findViewById(R.id.ebaby_learn_status_un_well_multi_tv)).getText().toString());
			unwellDetailStatus.put("2", mUnWellVomitingEt.getText().toString());
			unwellDetailStatus.put("3", mUnWellDiarrhoeaEt.getText().toString());
			unwellDetailStatus.put("4", mUnWellErythemaMulTv.getText().toString());
			unwellDetailStatus.put("5", mUnWellAllergiesMulTv.getText().toString());
			unwellDetailStatus.put("6", mUnWellFeverEt.getText().toString());
			unwellDetailStatus.put("7", mUnWellOtherEt.getText().toString());
			unwellDetailList.add(unwellDetailStatus);
			schoolStatusMap.put("school_unwell_status", unwellDetailList);
		}
		if (mHurtView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> hurtPartList = new ArrayList<>();
			List<Map<String, String>> hurtStatusList = new ArrayList<>();
			List<Map<String, String>> hurtReasonList = new ArrayList<>();
			List <Map<String, String>> hurtHandleList = new ArrayList<>();
			ViewGroup childViewGroup;
			Map<String, String> hurtpart;
			Map<String, String> hurtStatus;
			Map<String, String> hurtReason;
			Map<String, String> hurtHandle;
			// Hurt rows: part, symptom text with remark, reason, and handling text with remark, as
			// four parallel lists.
			for (int i = 0, m = mHurtList.getChildCount(); i < m; ++i) {
				childViewGroup = (ViewGroup) mHurtList.getChildAt(i);
				hurtpart = new HashMap<>();
				hurtpart.put("1", ((EditText) childViewGroup.findViewById(R.id.hurt_part_et)).getText().toString());
				hurtPartList.add(hurtpart);
				hurtStatus = new HashMap<>();
				hurtStatus.put("1", ((TextView) childViewGroup.findViewById(R.id.hurt_symptom_multi_tv)).getText().toString());
				hurtStatus.put("2", ((EditText) childViewGroup.findViewById(R.id.hurt_symptom_remark_et)).getText().toString());
				hurtStatusList.add(hurtStatus);
				hurtReason = new HashMap<>();
				hurtReason.put("1", ((EditText) childViewGroup.findViewById(R.id.hurt_reason_et)).getText().toString());
				hurtReasonList.add(hurtReason);
				hurtHandle = new HashMap<>();
				hurtHandle.put("1", ((TextView) childViewGroup.findViewById(R.id.hurt_symptom_handle_multi_tv)).getText().toString());
				hurtHandle.put("2", ((EditText) childViewGroup.findViewById(R.id.hurt_symptom_handle_remark_et)).getText().toString());
				hurtHandleList.add(hurtHandle);
			}
			schoolStatusMap.put("school_hurt_part", hurtPartList);
			schoolStatusMap.put("school_hurt_status", hurtStatusList);
			schoolStatusMap.put("school_hurt_reason", hurtReasonList);
			schoolStatusMap.put("school_hurt_handle", hurtHandleList);
		}
		if (mAccHandlingView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> accHandlingList = new ArrayList<>();
			Map<String, String> accHandling = new HashMap<>();
			accHandling.put("1", mAccHandlingEt.getText().toString());
			accHandlingList.add(accHandling);
			schoolStatusMap.put("school_accident_handling", accHandlingList);
		}
		// getSelectedItem needs an adapter with at least one option; initContactBookConfig gave
		// one to every visible spinner.
		if (mFeedMedView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> feedMedicineList = new ArrayList<>();
			Map<String, String> feedMedicine = new HashMap<>();
			feedMedicine.put("1", mFeedMedSp.getSelectedItem().toString());
			feedMedicineList.add(feedMedicine);
			schoolStatusMap.put("school_feed_medicine", feedMedicineList);
		}
		if (mBringBackView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolBringBackItemsEveryWeekList = new ArrayList<>();
			Map<String, String> schoolBringBackItemsEveryWeek = new HashMap<>();
			schoolBringBackItemsEveryWeek.put("1", mBringBackMulTv.getText().toString());
			schoolBringBackItemsEveryWeek.put("2", mBringBackOtherEt.getText().toString());
			schoolBringBackItemsEveryWeekList.add(schoolBringBackItemsEveryWeek);
			schoolStatusMap.put("school_bring_back_items_every_week", schoolBringBackItemsEveryWeekList);
		}
		if (mSupItemView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolSupplementList = new ArrayList<>();
			Map<String, String> schoolSupplement = new HashMap<>();
			schoolSupplement.put("1", mSupItemMulTv.getText().toString());
			schoolSupplement.put("2", mSupItemOtherEt.getText().toString());
			schoolSupplementList.add(schoolSupplement);
			schoolStatusMap.put("school_supplement_articles", schoolSupplementList);
		}
		if (mMilkStockView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> schoolMilkStockList = new ArrayList<>();
			Map<String, String> schoolMilkStock = new HashMap<>();
			schoolMilkStock.put("1", mMilkStockEt.getText().toString());
			schoolMilkStock.put("2", mMilkStockSp.getSelectedItem().toString());
			schoolMilkStockList.add(schoolMilkStock);
			schoolStatusMap.put("school_breast_milk_stock", schoolMilkStockList);
		}
		// Drink rows: mothers' milk time and amount in one list, powder time and amount in
		// another, parallel by row.
		if (mKissDrinkView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			List<Map<String, String>> additiveList = new ArrayList<>();
			ViewGroup childViewGroup;
			Map<String, String> map1;
			Map<String, String> map2;
			for (int i = 0, m = mKissDrinkList.getChildCount(); i < m; ++i) {
				childViewGroup = (ViewGroup) mKissDrinkList.getChildAt(i);
				map1 = new HashMap<>();
				map1.put("1", ((TextView) childViewGroup.findViewById(R.id.mother_milk_time_tv)).getText()
						.toString());
				map1.put("2", ((EditText) childViewGroup.findViewById(R.id.mother_milk_cc_et)).getText()
						.toString());
				map2 = new HashMap<>();
				map2.put("1", ((TextView) childViewGroup.findViewById(R.id.milk_time_tv)).getText()
						.toString());
				map2.put("2", ((EditText) childViewGroup.findViewById(R.id.milk_cc_et)).getText()
						.toString());
				timeList.add(map1);
				additiveList.add(map2);
			}
			schoolStatusMap.put("school_drinking_mothers", timeList);
			schoolStatusMap.put("school_drinking_powder", additiveList);
		}
		// The three meal maps share one key layout: 1 time, 2 choices, 3 other text, 4 quantity.
		if (mKissMealView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeMap = new ArrayList<>();
			List<Map<String, String>> timeMap1 = new ArrayList<>();
			List<Map<String, String>> timeMap2 = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mKissMealMorTimeTv.getText().toString());
			map.put("2", mKissMealMorMulTv.getText().toString());
			map.put("3", mKissMealMorOtherEt.getText().toString());
			map.put("4", mKissMealMorQtyEt.getText().toString());
			timeMap.add(map);
			schoolStatusMap.put("school_meal_morning_snack", timeMap);
			Map<String, String> map1 = new HashMap<>();
			map1.put("1", mKissMealLunTimeTv.getText().toString());
			map1.put("2", mKissMealLunMulTv.getText().toString());
			map1.put("3", mKissMealLunOtherEt.getText().toString());
			map1.put("4", mKissMealLunQtyEt.getText().toString());
			timeMap1.add(map1);
			schoolStatusMap.put("school_meal_lunch", timeMap1);
			Map<String, String> map2 = new HashMap<>();
			map2.put("1", mKissMealAftTimeTv.getText().toString());
			map2.put("2", mKissMealAftMulTv.getText().toString());
			map2.put("3", mKissMealAftOtherEt.getText().toString());
			map2.put("4", mKissMealAftQtyEt.getText().toString());
			timeMap2.add(map2);
			schoolStatusMap.put("school_meal_afternoon_snack", timeMap2);
		}
		// Buttock map: 1 status, 2 time, 3 symptom, 4 other text, 5 handling.
		if (mKissButtockView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			Map<String, String> map1 = new HashMap<>();
			map1.put("1", mKissButtockSp.getSelectedItem().toString());
			map1.put("2", mKissButtockTimeTv.getText().toString());
			map1.put("3", mKissButtockSymSp.getSelectedItem().toString());
			map1.put("4", mKissButtockSymOtherEt.getText().toString());
			map1.put("5", mKissButtockHandleEt.getText().toString());
			timeList.add(map1);
			schoolStatusMap.put("school_buttocks", timeList);
		}
		if (mKissShowerView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> timeList = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mKissShowerSp.getSelectedItem().toString());
			map.put("2", mKissShowerTimeTv.getText().toString());
			timeList.add(map);
			schoolStatusMap.put("school_shower", timeList);
		}
		// Slot maps: 1 topic, 2 second-level choices, 3 other text.
		if (mTodayActivitiesView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp1.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv1.getText().toString());
			todayAct.put("3", mTodayActOtherEt1.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities1", todayActList);
		}
		if (mTodayActivitiesView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp2.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv2.getText().toString());
			todayAct.put("3", mTodayActOtherEt2.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities2", todayActList);
		}
		if (mTodayActivitiesView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> todayActList = new ArrayList<>();
			Map<String, String> todayAct = new HashMap<>();
			todayAct.put("1", mTodayActivitiesSp3.getSelectedItem().toString());
			todayAct.put("2", mTodayActivitiesLv2MulTv3.getText().toString());
			todayAct.put("3", mTodayActOtherEt3.getText().toString());
			todayActList.add(todayAct);
			studyStatusMap.put("learn_today_activities3", todayActList);
		}
		// Overall-performance slots hold only the spinner value.
		if (mOverallPerformView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp1.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance1", overallPerformList);
		}
		if (mOverallPerformView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp2.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance2", overallPerformList);
		}
		if (mOverallPerformView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> overallPerformList = new ArrayList<>();
			Map<String, String> overallPerform = new HashMap<>();
			overallPerform.put("1", mOverallPerformSp3.getSelectedItem().toString());
			overallPerformList.add(overallPerform);
			studyStatusMap.put("learn_overall_performance3", overallPerformList);
		}
		// The description is one free text.
		if (mActivityDescView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", ((EditText) findViewById(R.id.ebaby_learn_status_activity_description_et)).getText().toString());
			list.add(map);
			studyStatusMap.put("learn_activity_description", list);
		}
		// Participation slots: 1 spinner value, 2 other text.
		if (mParticipateView1.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp1.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt1.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate1", list);
		}
		if (mParticipateView2.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp2.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt2.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate2", list);
		}
		if (mParticipateView3.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mParticipateSp3.getSelectedItem().toString());
			map.put("2", mParticipateOtherEt3.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_participate3", list);
		}
		// Planning map: 1 choices, 2 toilet text, 3 other text.
		if (mActivityPlanView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mActivityPlanMulTv.getText().toString());
			map.put("2", mActivityToiletEt.getText().toString());
			map.put("3", mActivityOtherEt.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_activity_planning", list);
		}
		if (mPostedTodayView.getVisibility() == View.VISIBLE) {
			List<Map<String, String>> list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("1", mPostedTodayMulTv.getText().toString());
			map.put("2", mPostedTodayOtherEt.getText().toString());
			list.add(map);
			studyStatusMap.put("learn_posted_today", list);
		}
		// Snapshot mode: stores the JSON and the note as the unchanged state and returns without
		// touching mStudent or the network.
		if (isInitDefault) {
            // The same Gson and map type are used for the snapshot and for the real serialization,
            // so identical form contents give equal strings when compared later.
            mDefaultSchoolData = GsonHelper.createGson().toJson(schoolStatusMap, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            mDefaultLearnData = GsonHelper.createGson().toJson(studyStatusMap, new TypeToken<HashMap<String, Object>>() {
			}.getType());

            // An empty note is stored as "".
            mDefaultTeacherNote = TextUtils.isEmpty(mTeacherNoteEt.getText().toString()) ? "" :
                    mTeacherNoteEt.getText().toString();
            return;
		}
		// Writes the current form into mStudent. During navigation mSelIndex has already moved,
		// but mStudent still points at the student being left, because only validView re-picks it.
		mStudent.schoolStatusData = GsonHelper.createGson().toJson(schoolStatusMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		mStudent.learnStatusData = GsonHelper.createGson().toJson(studyStatusMap, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		// The note compared below is read the same way as the snapshot note, so an untouched empty
		// note matches "".
		String teacherNote = TextUtils.isEmpty(mTeacherNoteEt.getText().toString()) ? "" :
				mTeacherNoteEt.getText().toString();

        // True when any pending item has a local imgPath, meaning files must be uploaded before
        // the record is sent; loaded items that have only serverPic do not count.
        boolean haveImgPath = false;
        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
            for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                if (!TextUtils.isEmpty(item.imgPath)) {
                    haveImgPath = true;
                    break;
                }
            }
        }

		// A header save always sends: it uploads first when needed, otherwise posts directly, and
		// the form stays on the same student. Navigation compares with the snapshot instead. When
		// the JSON, the note and the file flag all match, validView runs at once for the new
		// student; otherwise it uploads or posts, and the post's completion then runs validView.
		if (fromHeaderRightBtn) {
            if (haveImgPath) {
                // uploadSingleFile true routes completion to postBabyContactDetailToServer rather
                // than to the reply path.
                callQiniuUploadHelper(true, true);
            } else {
				// isHeaderBtn true keeps the current student after the save.
				postBabyContactDetailToServer(true, false);
		    }
		} else if (mDefaultSchoolData.equals(mStudent.schoolStatusData)
				&& mDefaultLearnData.equals(mStudent.learnStatusData)
				&& teacherNote.equals(mDefaultTeacherNote)
				&& !mIsUploadFile) {
			// nothing changed since the defaults were taken
			validView();
		} else if (haveImgPath)
            callQiniuUploadHelper(true, false);
		else
			postBabyContactDetailToServer(false, false);
	}

    /**
     * Sends the serialized record for mStudent. On success it stores the returned id in mStudent,
     * shows a toast and hides the overlay; on a failure code it toasts the server's message. After
     * a navigation save, completion then reloads the form through validView.
     */
    private void postBabyContactDetailToServer(final boolean isHeaderBtn, boolean isAutoSave) {
        // After an upload the overlay stays up with a transfer message while the record is posted.
        if (isAutoSave) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.code_success);
        }

        // Reads mStudent, mContactBook and mUploadFile as they stand; for a navigation save
        // mStudent is still the student being left.
        BodyParam.EBabyContactBookDetail param = new BodyParam.EBabyContactBookDetail();
        // 0 for a record not yet saved; the server's newId then becomes the student's id.
        param.contactDetailId = mStudent.contactDetail_id;
        // contact_id comes from the list-mode contact book.
        param.contactId = mContactBook.contact_id;
        param.userId = (int)mUserId;
        param.schoolId = mSchoolId;
        param.studentId = mStudent.user_id;
        param.teacherNote = mTeacherNoteEt.getText().toString();
        param.schoolStatusData = mStudent.schoolStatusData;
        param.learnStatusData = mStudent.learnStatusData;
        param.isUploadFile = mIsUploadFile;
        param.qiniuFileNameList = new ArrayList<>();
        // Only items that carry a serverPic name are listed.
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (!TextUtils.isEmpty(item.serverPic)) {
                param.qiniuFileNameList.add(item.serverPic);
            }
        }
        param.apiToken = mApiToken;

        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // they touch views.
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .saveEBabyContactBookDetail(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(this, true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // A positive code means success.
                        if (result.code > 0) {
                            // Storing the new id makes the next visit to this student fetch the
                            // saved record instead of showing defaults.
                            mStudent.contactDetail_id = (int) result.newId;
                            Tool.toastMsg(getApplicationContext(), R.string.save_finish);
                            mProgressBarTv.setText(R.string.transfer_complete);
                            mProgressBarLayout.setVisibility(View.GONE);
                        } else {
                            // On a failure code the id is not updated, but onCompleted still runs
                            // afterwards and can move a navigation save on to the next student.
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }

                    // RxJava calls onCompleted only after success, not after onError, so a failed
                    // request leaves the form on the old student.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Navigation saves reload the form for the new index; header saves stay
                        // where they are.
                        if (!isHeaderBtn) {
                            validView();
                        }
                    }
                });
    }

    /**
     * Opens the in-app image picker with a limit of 10 and the current images preselected, after
     * restoring the cached images if the set held a video or audio.
     */
    private void pickImageFromLocal() {
        // Must run before the extra is built, so the preselected list is the image list.
        loadTempPicList();
        Intent intent = new Intent(this, PickPicActivity.class);
        // The picker is told that ten images is the ceiling, the same number the camera path
        // enforces.
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 10);
        // Current items are passed as the preselection.
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
    }

    // Switches the upload to images and restores the cached image list
    private void loadTempPicList() {
        // There is nothing to switch without an upload set.
        if (null == mUploadFile) {
            return;
        }

        // If the set already holds images, the current list is kept.
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            return;
        }

        // Marks the set as images before swapping the list in.
        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;

        if (null == mTempPicList) {
            mTempPicList = new ArrayList<>();
        }

        // The cached list object itself becomes the image list.
        mUploadFile.imageList = mTempPicList;
    }

    /**
     * Copies the current images into mTempPicList before a video or audio replaces them; does
     * nothing when the set does not hold images.
     */
    private void cacheTempPicList() {
        if (null == mUploadFile) {
            return;
        }

        // A set holding video or audio leaves the existing cache untouched, so images from before
        // both switches survive.
        if (mUploadFile.fileType != UploadFile.FILE_TYPE_IMAGE) {
            return;
        }

        // A new list, so later changes to the image list do not alter the cache.
        mTempPicList = new ArrayList<>();
        mTempPicList.addAll(mUploadFile.imageList);
    }

    /**
     * Asks a picker app for one video; the result comes back under REQUEST_CODE_PICK_VIDEO.
     */
    private void pickVideoFromLocal() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("video/*");
        startActivityForResult(it, REQUEST_CODE_PICK_VIDEO);
    }

    /**
     * Replaces every pending item with one local video, including a thumbnail frame, and refreshes
     * the grid.
     */
    private void attachVideo(Uri videoPath) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
        // A video set holds a single item, so earlier images or audio are dropped.
        mUploadFile.imageList.clear();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // setDataSource throws for a Uri it cannot read; onActivityResult catches that.
        retriever.setDataSource(this, videoPath);
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = videoPath.toString();
        item.mimeType = "video/mpeg";
        // getFrameAtTime takes microseconds, so the thumbnail is a frame near 100 microseconds
        // into the clip.
        item.videoFrame = retriever.getFrameAtTime(100);
        mUploadFile.imageList.add(item);

        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }

    /**
     * Replaces every pending item with one local audio file and uses an audio icon as its
     * thumbnail.
     */
    private void attachAudio(Uri audioPath) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
        mUploadFile.imageList.clear();

        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = audioPath.toString();
        item.mimeType = "audio/mpeg";
        // Audio has no picture of its own, so a drawable resource is decoded to fill the thumbnail
        // slot the grid shows.
        item.videoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);
        mUploadFile.imageList.add(item);

        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }

    /**
     * Opens a pending or saved file set. Images open in PreviewImageDialog starting at
     * selectedIndex; video or audio open by handing the first item's URI to an external player.
     * canDel allows removing images from inside the preview.
     */
    private void previewUploadFile(final UploadFile uploadFile, int selectedIndex, boolean canDel) {
        // Empty sets open nothing.
        if (null == uploadFile.imageList || uploadFile.imageList.size() <= 0) {
            return;
        }

        // At most one preview is open at a time.
        if (null != mPreviewDialog && mPreviewDialog.isShowing()) {
            mPreviewDialog.dismiss();
            mPreviewDialog = null;
        }

        if (uploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            PreviewImageDialog dialog;
            // A preview that allows deletion removes from the given set and refreshes the grid,
            // which shows mUploadFile.
            if (canDel) {
                dialog = new PreviewImageDialog(EBabyContactBookDtlEditActivity.this, new PreviewImageDialog.Callback() {
                    @Override
                    public void removeItem(int index) {
                        if (index < uploadFile.imageList.size()) {
                            uploadFile.imageList.remove(index);
                            mUploadFileListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                dialog = new PreviewImageDialog(EBabyContactBookDtlEditActivity.this, null);
                // The read-only preview enables download only for users at User.LEVEL_DIRECTOR.
                dialog.setEnableDownload(getUser_2().userLevel == User.LEVEL_DIRECTOR);
            }
            dialog.setSelectedIndex(selectedIndex);
            dialog.setItems(uploadFile.imageList);
            mPreviewDialog = dialog;
            mPreviewDialog.show();
        } else if (uploadFile.fileType == UploadFile.FILE_TYPE_VIDEO) {
            try {
                Uri uri;

                // No serverPic means a local file that has not been uploaded.
                if (TextUtils.isEmpty(uploadFile.imageList.get(0).serverPic)) {
                    // Strips the leading file:/ prefix to get a filesystem path for FileProvider.
                    File sourceFile = new File(uploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(EBabyContactBookDtlEditActivity.this, getPackageName()+".fileprovider", sourceFile);
                    } else {
                       uri = Uri.parse(uploadFile.imageList.get(0).imgPath);
                    }
                } else {
                    // Uploaded files are streamed from the URL that ApiHelper.getQiniuUrl builds
                    // from the stored name.
                    uri = Uri.parse(ApiHelper.getQiniuUrl(uploadFile.imageList.get(0).serverPic));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                // Lets the player read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uploadFile.fileType == UploadFile.FILE_TYPE_AUDIO) {
            try {
                Uri uri;

                if (TextUtils.isEmpty(uploadFile.imageList.get(0).serverPic)) {
                    File sourceFile = new File(uploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(EBabyContactBookDtlEditActivity.this, getPackageName()+".fileprovider", sourceFile);
                    } else {
                        uri = Uri.parse(uploadFile.imageList.get(0).imgPath);
                    }
                } else {
                    uri = Uri.parse(ApiHelper.getQiniuUrl(uploadFile.imageList.get(0).serverPic));
                }

                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles results from the camera, image picker, video picker, trimmer, video recorder and
     * audio recorder, each adding to mUploadFile when the result is RESULT_OK. The learning tab is
     * scrolled to the bottom after layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Posted, so the scroll happens after the new grid content has been laid out.
        mLearnView.post(new Runnable() {
            @Override
            public void run() {
                mLearnView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        switch (requestCode) {
            // Camera capture: the photo path is the file created before the intent started.
            case REQUEST_CODE_TAKE_PIC: // photo taken with the camera
                if (resultCode == RESULT_OK) {
                    // mTakeFile is static and kept in the saved state, so the camera's target
                    // path outlives a recreated activity and a restarted process.
                    String picFinalPath = mTakeFile.getAbsolutePath();
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.imgPath = picFinalPath;
                    item.mimeType = "image/jpeg";
                    try {
                        ExifInterface exif = new ExifInterface(picFinalPath);
                        // The EXIF orientation is mapped to degrees; other values and read errors
                        // leave the item's default orientation.
                        int oritention = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (oritention) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                item.orientation = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                item.orientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                item.orientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                item.orientation = 270;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mUploadFile.imageList.add(item);
                    // sort is the 1-based position, so the first photo added to an empty list gets
                    // 1.
                    item.sort = mUploadFile.imageList.size();
                    mUploadFileListAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: // images picked from the gallery
                if (resultCode == RESULT_OK) {
                    // The picker returns the full selection, which replaces the list; a null extra
                    // leaves the grid unchanged.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (null != mUploadFile.imageList) {
                        mUploadFileListAdapter.setData(mUploadFile.imageList);
                    }
                }
                break;
            // A picked video goes to the trimmer first, and only the trimmer's result is attached.
            case REQUEST_CODE_PICK_VIDEO: // video picked, send it to trimming
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, VideoTrimActivity.class);
                    String path = Tool.getRealPathFromURI(this, data.getData(), true);
                    // Without a real file path the trim step cannot start, so the user gets an
                    // error toast and nothing is attached.
                    if (TextUtils.isEmpty(path)) {
                        Tool.toastMsg(EBabyContactBookDtlEditActivity.this, R.string.code_error_upload_file_fail);
                        return;
                    }
                    intent.putExtra("VIDEO_FILE_PATH", path);
                    startActivityForResult(intent, REQUEST_CODE_TRIM_VIDEO);
                }
                break;
            // Recorded and trimmed videos both arrive as a Uri in data.
            case REQUEST_CODE_RECORD_VIDEO:
            case REQUEST_CODE_TRIM_VIDEO: // trimmed video
                if (resultCode == RESULT_OK) {
                    try {
                        attachVideo(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Recorded audio arrives as a Uri in data.
            case REQUEST_CODE_RECORD_AUDIO: // audio picked
                if (resultCode == RESULT_OK) {
                    try {
                        attachAudio(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Shows or hides all add-row buttons together.
     */
    private void showAddOneItemButtons(boolean isShow) {
        mAddSchoolTempBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddEatFoodBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddDefecationBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddDiaperBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddExcretionBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddSleepBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddHurtBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mAddKissDrinkBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Central click handler. The add-row cases inflate rows: with a tag holding saved data they
     * build one row per saved entry and fill it, and without one they build a single blank row;
     * then they clear the tag. The other cases handle the file buttons, history, reply, save and
     * student navigation.
     */
    @Override
    public void onClick(View view) {
        // Every click first hides the keyboard.
        Tool.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.add_sleep_item_btn:
                // Sleep's tag is the raw list, while the other sections use a map of lists.
                List<HashMap<String, String>> sleepData = (List<HashMap<String, String>>) view.getTag();
                // Two saved entries build two rows; no tag builds one blank row.
                int count = sleepData != null ? sleepData.size() : 1;

                for (int i = 0; i < count; i++) {
                    // Inflated with the application context and no parent; the row is then added
                    // to the list.
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_sleep, null);
                    TextView startTimeTv   = (TextView) item.findViewById(R.id.sleep_start_time_tv);
                    TextView endTimeTv     = (TextView) item.findViewById(R.id.sleep_end_time_tv);
                    ImageButton deleteBtn  = (ImageButton) item.findViewById(R.id.delete_sleep_item_btn);

                    setTimeTextViewOnClick(startTimeTv);
                    setTimeTextViewOnClick(endTimeTv);
                    // Delete removes this row and recounts.
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mSleepList.removeView(item);
                            mSleepCountTv.setText(getString(R.string.number_of_time_format, mSleepList.getChildCount()));
                        }
                    });

                    // Saved times fill the new row.
                    if (sleepData != null) {
                        HashMap<String, String> data = sleepData.get(i);
                        startTimeTv.setText(getHashMapValueByKey(data, "1"));
                        endTimeTv.setText(getHashMapValueByKey(data, "2"));
                    }
                    mSleepList.addView(item);
                    mSleepCountTv.setText(getString(R.string.number_of_time_format, mSleepList.getChildCount()));

                    // Rows of a locked record are passed to setViewEnable with false and lose
                    // their delete button; with no record they stay editable.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                // Clearing the tag makes the next user tap add one blank row.
                mAddSleepBtn.setTag(null);
                break;
            // Eat-food rows hold six parts. Each part is shown by its own sub-key and filled from
            // a parallel list at the same row index.
            case R.id.add_eat_food_btn:
                HashMap<String, List<HashMap<String, String>>> eatFoodData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();

                // size is shared by the later add-row cases of this switch.
                int size;
                if (eatFoodData != null) {
                    // The row count comes from the mothers-milk list, so the other lists must be
                    // at least that long.
                    size = eatFoodData.get("school_drink_mothers_milk").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_eat_food, null);

                    // 母奶
                    boolean isShowMothersMilk = !mContactBookConfig.col_key.get("school_drink_mothers_milk").isHide;
                    // Each part's visibility is read from col_key when the row is built, not when
                    // the config loads.
                    LinearLayout mothersMilkV = (LinearLayout) item.findViewById(R.id.eat_food_mother_milk_view);
                    mothersMilkV.setVisibility(isShowMothersMilk ? View.VISIBLE : View.GONE);
                    TextView mothersMilkTimeTv = (TextView) item.findViewById(R.id.mother_milk_time_tv);
                    EditText mothersMilkCcEt    = (EditText) item.findViewById(R.id.mother_milk_cc_et);

                    setTimeTextViewOnClick(mothersMilkTimeTv);

                    // 牛奶
                    boolean isShowMilk = !mContactBookConfig.col_key.get("school_drink_milk_powder").isHide;
                    LinearLayout milkV = (LinearLayout) item.findViewById(R.id.eat_food_milk_view);
                    milkV.setVisibility(isShowMilk ? View.VISIBLE : View.GONE);
                    TextView milkTimeTv = (TextView) item.findViewById(R.id.milk_time_tv);
                    EditText milkCcEt    = (EditText) item.findViewById(R.id.milk_cc_et);

                    setTimeTextViewOnClick(milkTimeTv);

                    // 點心
                    boolean isShowSnack = !mContactBookConfig.col_key.get("school_drink_snack").isHide;
                    LinearLayout snackV = (LinearLayout) item.findViewById(R.id.eat_food_snack_view);
                    snackV.setVisibility(isShowSnack ? View.VISIBLE : View.GONE);
                    TextView snackMorningTimeTv    = (TextView) item.findViewById(R.id.snack_morning_time_tv);
                    EditText snackMorningRemarkEt   = (EditText) item.findViewById(R.id.snack_morning_remark_et);
                    TextView snackAfternoonTimeTv = (TextView) item.findViewById(R.id.snack_afternoon_time_tv);
                    EditText snackAfternoonRemarkEt = (EditText) item.findViewById(R.id.snack_afternoon_remark_et);

                    setTimeTextViewOnClick(snackMorningTimeTv);
                    setTimeTextViewOnClick(snackAfternoonTimeTv);

                    // 午餐
                    boolean isShowLunch = !mContactBookConfig.col_key.get("school_drink_lunch").isHide;
                    LinearLayout lunchV = (LinearLayout) item.findViewById(R.id.eat_food_lunch_view);
                    lunchV.setVisibility(isShowLunch ? View.VISIBLE : View.GONE);
                    TextView lunchTimeTv = (TextView) item.findViewById(R.id.lunch_time_tv);
                    EditText lunchRemarkEt = (EditText) item.findViewById(R.id.lunch_remark_et);

                    setTimeTextViewOnClick(lunchTimeTv);

                    // 水果
                    boolean isShowFruit = !mContactBookConfig.col_key.get("school_drink_fruit").isHide;
                    LinearLayout fruitV = (LinearLayout) item.findViewById(R.id.eat_food_fruit_view);
                    fruitV.setVisibility(isShowFruit ? View.VISIBLE : View.GONE);
                    TextView fruitMorningTimeTv    = (TextView) item.findViewById(R.id.fruit_morning_time_tv);
                    TextView fruitAfternoonTimeTv = (TextView) item.findViewById(R.id.fruit_afternoon_time_tv);

                    setTimeTextViewOnClick(fruitMorningTimeTv);
                    setTimeTextViewOnClick(fruitAfternoonTimeTv);

                    // 其他
                    boolean isShowOther = !mContactBookConfig.col_key.get("school_drink_other").isHide;
                    LinearLayout otherV = (LinearLayout) item.findViewById(R.id.eat_food_other_view);
                    otherV.setVisibility(isShowOther ? View.VISIBLE : View.GONE);
                    EditText otherRemarkEt = (EditText) item.findViewById(R.id.eat_food_other_remark_et);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_eat_food_item_btn);

                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mEatFoodList.removeView(item);
                            mEatFoodCountTv.setText(getString(R.string.number_of_time_format, mEatFoodList.getChildCount()));
                        }
                    });

                    // Parts configured hidden are left blank even when saved data exists.
                    if (eatFoodData != null) {
                        if (isShowMothersMilk && !isListNullOrEmpty(eatFoodData, "school_drink_mothers_milk")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_mothers_milk").get(i);
                            mothersMilkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            mothersMilkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowMilk && !isListNullOrEmpty(eatFoodData, "school_drink_milk_powder")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_milk_powder").get(i);
                            milkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            milkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowSnack && !isListNullOrEmpty(eatFoodData, "school_drink_snack")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_snack").get(i);
                            snackMorningTimeTv.setText(getHashMapValueByKey(data, "1"));
                            snackMorningRemarkEt.setText(getHashMapValueByKey(data, "2"));
                            snackAfternoonTimeTv.setText(getHashMapValueByKey(data, "3"));
                            snackAfternoonRemarkEt.setText(getHashMapValueByKey(data, "4"));
                        }

                        if (isShowLunch && !isListNullOrEmpty(eatFoodData, "school_drink_lunch")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_lunch").get(i);
                            lunchTimeTv.setText(getHashMapValueByKey(data, "1"));
                            lunchRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowFruit && !isListNullOrEmpty(eatFoodData, "school_drink_fruit")) {
                            HashMap<String, String> data = eatFoodData.get("school_drink_fruit").get(i);
                            fruitMorningTimeTv.setText(getHashMapValueByKey(data, "1"));
                            fruitAfternoonTimeTv.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowOther && !isListNullOrEmpty(eatFoodData, "school_drink_other")) {
                            otherRemarkEt.setText(getHashMapValueByKey(eatFoodData.get("school_drink_other").get(i), "1"));
                        }
                    }

                    // The row is added first and the count is read from the list, so the label
                    // matches the rows present.
                    mEatFoodList.addView(item);
                    mEatFoodCountTv.setText(getString(R.string.number_of_time_format, mEatFoodList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                // Without this reset a later user tap would read the old tag and rebuild every
                // saved row again.
                mAddEatFoodBtn.setTag(null);
                break;
            // Diaper rows have a time block and a condition block with a kind multi-choice and pee
            // and poo details.
            case R.id.add_diapers_item_btn:
                HashMap<String, List<HashMap<String, String>>> diapersData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (diapersData != null) {
                    size = diapersData.get("school_change_diapers_time").size();
                } else {
                    size = 1;
                }
                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_change_diaper, null);

                    // The time block and the condition block each follow their own sub-key.
                    boolean isShowTime = !mContactBookConfig.col_key.get("school_change_diapers_time").isHide;
                    LinearLayout diaperView = (LinearLayout) item.findViewById(R.id.change_diaper_view);
                    diaperView.setVisibility(isShowTime ? View.VISIBLE : View.GONE);

                    TextView diaperTimeTv = (TextView) item.findViewById(R.id.change_diaper_time_tv);

                    setTimeTextViewOnClick(diaperTimeTv);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_diaper_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDiaperList.removeView(item);
                            mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));
                        }
                    });

                    // 嬰幼兒尿便
                    boolean isShowCondition = !mContactBookConfig.col_key.get("school_change_diapers_condition").isHide;
                    View diaperKissView = item.findViewById(R.id.kiss_diaper_condition_view);
                    diaperKissView.setVisibility(isShowCondition ? View.VISIBLE : View.GONE);

                    TextView condTimeTv               = (TextView) item.findViewById(R.id.kiss_diaper_time_tv);
                    TextView condKindMultiTv          = (TextView) item.findViewById(R.id.kiss_diaper_kind_multi_tv);
                    LinearLayout peeDetailView        = (LinearLayout) item.findViewById(R.id.kiss_diaper_pee_detail_view); // 小便樣式
                    Spinner peeStatusSp             = (Spinner) item.findViewById(R.id.kiss_diaper_pee_status_sp);
                    EditText peeStatusRemarkEt       = (EditText) item.findViewById(R.id.kiss_diaper_pee_status_other_et);
                    Spinner peeColorSp              = (Spinner) item.findViewById(R.id.kiss_diaper_pee_color_sp);
                    EditText peeColorRemarkEt        = (EditText) item.findViewById(R.id.kiss_diaper_pee_color_other_et);
                    LinearLayout pooDetailView        = (LinearLayout) item.findViewById(R.id.kiss_diaper_poo_detail_view);
                    Spinner pooStatusSp             = (Spinner) item.findViewById(R.id.kiss_diaper_poo_status_sp);
                    EditText pooStatusRemarkEt       = (EditText) item.findViewById(R.id.kiss_diaper_poo_status_other_et);
                    Spinner pooColorSp              = (Spinner) item.findViewById(R.id.kiss_diaper_poo_color_sp);
                    EditText pooColorRemarkEt        = (EditText) item.findViewById(R.id.kiss_diaper_poo_color_other_et);

                    setTimeTextViewOnClick(condTimeTv);

                    // The kind multi-choice appears once the condition time is set, and the pee
                    // details follow whether the kind text contains "小便".
                    condTimeTv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            condKindMultiTv.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
                            peeDetailView.setVisibility(!condKindMultiTv.getText().toString().contains("小便") ? View.GONE : View.VISIBLE);
                        }
                    });

                    setSpinnerOption(peeStatusSp, mContactBookConfig.getPeeStatusOptions());
                    setSpinnerOption(peeColorSp, mContactBookConfig.getPeeStatusOptions());
                    setSpinnerOption(pooStatusSp, mContactBookConfig.getPooStatusOptions());
                    setSpinnerOption(pooColorSp, mContactBookConfig.getPooStatusOptions());

                    // Saved kind text, empty for a blank row.
                    String kindStr = "";
                    if (diapersData != null) {
                        if (isShowTime && !isListNullOrEmpty(diapersData, "school_change_diapers_time")) {
                            HashMap<String, String> timeData = diapersData.get("school_change_diapers_time").get(i);
                            diaperTimeTv.setText(getHashMapValueByKey(timeData, "1"));
                        }

                        // Condition keys: 1 time, 2 kind, 3 to 6 poo details, 7 to 10 pee details,
                        // as written by postBabyContactBookDetail.
                        if (isShowCondition && !isListNullOrEmpty(diapersData, "school_change_diapers_condition")) {
                            HashMap<String, String> conData =  diapersData.get("school_change_diapers_condition").get(i);
                            condTimeTv.setText(getHashMapValueByKey(conData, "1"));
                            kindStr = getHashMapValueByKey(conData, "2");
                            condKindMultiTv.setText(kindStr);
                            setSpinnerByHashMapValue(pooStatusSp, getHashMapValueByKey(conData, "3"));
                            pooStatusRemarkEt.setText(getHashMapValueByKey(conData, "4"));
                            setSpinnerByHashMapValue(pooColorSp, getHashMapValueByKey(conData, "5"));
                            pooColorRemarkEt.setText(getHashMapValueByKey(conData, "6"));
                            setSpinnerByHashMapValue(peeStatusSp, getHashMapValueByKey(conData, "7"));
                            peeStatusRemarkEt.setText(getHashMapValueByKey(conData, "8"));
                            setSpinnerByHashMapValue(peeColorSp, getHashMapValueByKey(conData, "9"));
                            peeColorRemarkEt.setText(getHashMapValueByKey(conData, "10"));
                        }
                    }

                    // Each detail spinner shows its other row only for "其他" and clears the text
                    // for any other value.
                    peeStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_pee_status_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                peeStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    peeColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_pee_color_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                peeColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    pooStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_poo_status_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    pooColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.kiss_diaper_poo_color_other_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Kind checkbox state for this row: a saved row checks the options found in
                    // the kind text, and a blank row checks the first.
                    final String[] options = mContactBookConfig.getKissDiaperOptions();
                    final boolean[] selList = new boolean[options.length];
                    if (diapersData != null) {
                        for (int j = 0; j < options.length; j++) {
                            if (kindStr.contains(options[j])) {
                                selList[j] = true;
                            }
                        }
                    } else {
                        condKindMultiTv.setText(options[0]);
                        selList[0] = true;
                    }

                    // Index 0 opens the pee details and index 1 the poo details; the pee details
                    // also need the kind text to be visible.
                    peeDetailView.setVisibility(selList[0] && condKindMultiTv.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                    pooDetailView.setVisibility(selList[1] ? View.VISIBLE : View.GONE);

                    // The dialog rewrites the kind text and the detail blocks, and an unchecked
                    // kind resets its spinners and clears its texts.
                    condKindMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("換尿布").setMultiChoiceItems(options, selList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    selList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String str = "";

                                    for (int i = 0; i < selList.length; i++) {
                                        if (selList[i]) {
                                            if (TextUtils.isEmpty(str)) {
                                                str += options[i];
                                            } else {
                                                str = str + "," + options[i];
                                            }
                                        }
                                    }
                                    condKindMultiTv.setText(str);
                                    peeDetailView.setVisibility(selList[0] ? View.VISIBLE : View.GONE);
                                    pooDetailView.setVisibility(selList[1] ? View.VISIBLE : View.GONE);

                                    // Unchecked pee: both spinners go back to 0 and both texts are
                                    // cleared.
                                    if (!selList[0]) {
                                        peeStatusSp.setSelection(0);
                                        peeStatusRemarkEt.getText().clear();
                                        peeColorSp.setSelection(0);
                                        peeColorRemarkEt.getText().clear();
                                    }

                                    if (!selList[1]) {
                                        pooStatusSp.setSelection(0);
                                        pooStatusRemarkEt.getText().clear();
                                        pooColorSp.setSelection(0);
                                        pooColorRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    // A second delete button inside the condition block removes the same row.
                    ImageButton deleteCDBtn = (ImageButton)item.findViewById(R.id.delete_kiss_diaper_item_btn);
                    deleteCDBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDiaperList.removeView(item);
                            mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));
                        }
                    });

                    mDiaperList.addView(item);
                    mDiaperCountTv.setText(getString(R.string.number_of_time_format, mDiaperList.getChildCount()));

                    // Locked rows hide both delete buttons.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                        deleteCDBtn.setVisibility(View.GONE);
                    }
                }
                mAddDiaperBtn.setTag(null);
                break;
            // Hurt rows: part, symptom multi-choice with other text, reason, and handling
            // multi-choice with other text, each part shown by its own sub-key.
            case R.id.add_hurt_item_btn:
                HashMap<String, List<HashMap<String, String>>> hurtData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (hurtData != null) {
                    size = hurtData.get("school_hurt_part").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_kiss_hurt, null);
                    boolean isShowPart   = !mContactBookConfig.col_key.get("school_hurt_part").isHide;
                    LinearLayout partV = (LinearLayout) item.findViewById(R.id.hurt_part_view);
                    partV.setVisibility(isShowPart ? View.VISIBLE : View.GONE);
                    EditText hurtPartEt = (EditText) item.findViewById(R.id.hurt_part_et);

                    boolean isShowStatus = !mContactBookConfig.col_key.get("school_hurt_status").isHide;
                    LinearLayout statusV = (LinearLayout) item.findViewById(R.id.hurt_status_view);
                    statusV.setVisibility(isShowStatus ? View.VISIBLE : View.GONE);
                    TextView statusMultiTv        = (TextView) item.findViewById(R.id.hurt_symptom_multi_tv);    // 症狀
                    LinearLayout statusOtherView = (LinearLayout) item.findViewById(R.id.hurt_symptom_other_view);
                    EditText statusRemarkEt       = (EditText) item.findViewById(R.id.hurt_symptom_remark_et);

                    boolean isShowReason = !mContactBookConfig.col_key.get("school_hurt_reason").isHide;
                    LinearLayout reasonV = (LinearLayout) item.findViewById(R.id.hurt_reason_view);
                    reasonV.setVisibility(isShowReason ? View.VISIBLE : View.GONE);
                    EditText hurtReasionEt = (EditText) item.findViewById(R.id.hurt_reason_et);

                    boolean isShowHandle = !mContactBookConfig.col_key.get("school_hurt_handle").isHide;
                    LinearLayout hurtHandleView = (LinearLayout) item.findViewById(R.id.hurt_handle_view);
                    hurtHandleView.setVisibility(isShowHandle ? View.VISIBLE : View.GONE);
                    TextView handleMultiTv = (TextView) item.findViewById(R.id.hurt_symptom_handle_multi_tv);    // 症狀處理
                    LinearLayout handleOtherView = (LinearLayout) item.findViewById(R.id.symptom_handle_other_view);
                    EditText handleRemarkEt = (EditText) item.findViewById(R.id.hurt_symptom_handle_remark_et);

                    // Saved texts from which the checkbox states are rebuilt; empty for a blank
                    // row.
                    String statusStr = "";
                    String handleStr = "";

                    if (hurtData != null) {
                        if (isShowPart && !isListNullOrEmpty(hurtData, "school_hurt_part")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_part").get(i);
                            hurtPartEt.setText(getHashMapValueByKey(data, "1"));
                        }

                        if (isShowStatus && !isListNullOrEmpty(hurtData, "school_hurt_status")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_status").get(i);
                            statusStr = getHashMapValueByKey(data, "1");
                            statusMultiTv.setText(statusStr);
                            statusRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowReason && !isListNullOrEmpty(hurtData, "school_hurt_reason")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_reason").get(i);
                            hurtReasionEt.setText(getHashMapValueByKey(data, "1"));
                        }

                        if (isShowHandle && !isListNullOrEmpty(hurtData, "school_hurt_handle")) {
                            HashMap<String, String> data = hurtData.get("school_hurt_handle").get(i);
                            handleStr = getHashMapValueByKey(data, "1");
                            handleMultiTv.setText(handleStr);
                            handleRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    // 症狀
                    final String[] options = mContactBookConfig.getSymptomOptions();
                    // Symptom options; index 5 controls the other row.
                    final boolean[] selList = new boolean[options.length];
                    if (hurtData != null) {
                        for (int j = 0; j < options.length; j++) {
                            if (statusStr.contains(options[j])) {
                                selList[j] = true;
                            }
                        }
                    } else {
                        statusMultiTv.setText(options[0]);
                        selList[0] = true;
                    }
                    // A blank row checks only index 0, so its other row starts hidden.
                    statusOtherView.setVisibility(selList[5] ? View.VISIBLE : View.GONE);

                    statusMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("症狀").setMultiChoiceItems(options, selList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    selList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String selStr = "";

                                    for (int i = 0; i < selList.length; i++) {
                                        if (selList[i]) {
                                            if (TextUtils.isEmpty(selStr)) {
                                                selStr += options[i];
                                            } else {
                                                selStr = selStr + "," + options[i];
                                            }
                                        }
                                    }
                                    // Confirm rewrites the symptom text, and hides the other row
                                    // and clears it when index 5 is unchecked.
                                    statusMultiTv.setText(selStr);
                                    statusOtherView.setVisibility(selList[5] ? View.VISIBLE : View.GONE);
                                    if (!selList[5]) {
                                        statusRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    // 症狀處理
                    final String[] handleOptions = mContactBookConfig.getHandleOptions();
                    // Handling options; index 2 controls the handling other row.
                    final boolean[] handleSelList = new boolean[handleOptions.length];
                    if (hurtData != null) {
                        for (int j = 0; j < handleOptions.length; j++) {
                            if (handleStr.contains(handleOptions[j])) {
                                handleSelList[j] = true;
                            }
                        }
                    } else {
                        handleMultiTv.setText(handleOptions[0]);
                        handleSelList[0] = true;
                    }

                    // Saved handling text that contains option 2 keeps the handling other row open
                    // on load.
                    handleOtherView.setVisibility(handleSelList[2] ? View.VISIBLE : View.GONE);

                    handleMultiTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);

                            AlertDialog.Builder builder = (new AlertDialog.Builder(EBabyContactBookDtlEditActivity.this)).setTitle("症狀").setMultiChoiceItems(handleOptions, handleSelList, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                                    handleSelList[i] = b;
                                }
                            }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    String selStr = "";

                                    for (int i = 0; i < handleSelList.length; i++) {
                                        if (handleSelList[i]) {
                                            if (TextUtils.isEmpty(selStr)) {
                                                selStr += handleOptions[i];
                                            } else {
                                                selStr = selStr + "," + handleOptions[i];
                                            }
                                        }
                                    }
                                    handleMultiTv.setText(selStr);
                                    handleOtherView.setVisibility(handleSelList[2] ? View.VISIBLE : View.GONE);
                                    if (!handleSelList[2]) {
                                        handleRemarkEt.getText().clear();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null);
                            showAlertDialog(builder);
                        }
                    });

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_hurt_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mHurtList.removeView(item);
                            mHurtCountTv.setText(getString(R.string.number_of_time_format, mHurtList.getChildCount()));
                        }
                    });

                    mHurtList.addView(item);
                    mHurtCountTv.setText(getString(R.string.number_of_time_format, mHurtList.getChildCount()));

                    // Locked rows are passed to setViewEnable with false and lose their delete
                    // button.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddHurtBtn.setTag(null);
                break;
            // Temperature rows: time, reading, and a mode spinner shown by the
            // school_temperature_mode sub-key.
            case R.id.add_temperature_item_btn:
                HashMap<String, List<HashMap<String, String>>> tempData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (tempData != null) {
                    size = tempData.get("school_temperature").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_school_temp, null);
                    boolean isShowItem = !mContactBookConfig.col_key.get("school_temperature_mode").isHide;
                    Spinner modeSp     = (Spinner) item.findViewById(R.id.school_temp_mode_sp);
                    // Only the spinner hides; postBabyContactBookDetail still reads its selection.
                    modeSp.setVisibility(isShowItem ? View.VISIBLE : View.GONE);
                    TextView schoolTempTimeTv = (TextView) item.findViewById(R.id.school_temp_time_tv);
                    EditText schoolTempEt      = (EditText) item.findViewById(R.id.school_temp_et);
                    ImageButton deleteBtn      = (ImageButton) item.findViewById(R.id.delete_school_temp_item_btn);
                    setSpinnerOption(modeSp, mContactBookConfig.getTempModeOptions());
                    setTimeTextViewOnClick(schoolTempTimeTv);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mSchoolTempList.removeView(item);
                            mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, mSchoolTempList.getChildCount()));
                        }
                    });

                    if (tempData != null) {
                        // Mode and reading come from two parallel lists at the same index.
                        if (isShowItem && !isListNullOrEmpty(tempData, "school_temperature_mode")) {
                            setSpinnerByHashMapValue(modeSp, getHashMapValueByKey(tempData.get("school_temperature_mode").get(i), "1"));
                        }

                        // The reading list has no sub-key check of its own, because the section's
                        // own key decides whether these rows exist at all.
                        if (!isListNullOrEmpty(tempData, "school_temperature")) {
                            HashMap<String, String> data = tempData.get("school_temperature").get(i);
                            schoolTempTimeTv.setText(getHashMapValueByKey(data, "1"));
                            schoolTempEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mSchoolTempList.addView(item);
                    mSchoolTempCountTv.setText(getString(R.string.number_of_time_format, mSchoolTempList.getChildCount()));
                    // Unlike the other sections, temperature rows are also passed to setViewEnable
                    // with true and given their delete button when editable.
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    } else {
                        setViewEnable(item, true);
                        deleteBtn.setVisibility(View.VISIBLE);
                    }
                }
                mAddSchoolTempBtn.setTag(null);
                break;
            // Excretion rows: pee and poo times with poo details, a buttock block and a shower
            // block, each with its own sub-key.
            case R.id.add_excretion_item_btn:
                HashMap<String, List<HashMap<String, String>>> excretionData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (excretionData != null) {
                    size = excretionData.get("school_excreted_change_diapers").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_excretion, null);

                    // 排泄
                    boolean isShowDiaper = !mContactBookConfig.col_key.get("school_excreted_change_diapers").isHide;
                    LinearLayout diaperV = (LinearLayout) item.findViewById(R.id.excretion_change_diaper_view);
                    diaperV.setVisibility(isShowDiaper ? View.VISIBLE : View.GONE);
                    TextView peeTimeTv                = (TextView) item.findViewById(R.id.excretion_pee_time_tv);
                    TextView pooTimeTv                = (TextView) item.findViewById(R.id.excretion_poo_time_tv);
                    Spinner pooStatusSp             = (Spinner) item.findViewById(R.id.poo_status_sp);
                    EditText pooStatusRemarkEt       = (EditText) item.findViewById(R.id.poo_status_remark_et);
                    Spinner pooColorSp              = (Spinner) item.findViewById(R.id.poo_color_sp);
                    EditText pooColorRemarkEt        = (EditText) item.findViewById(R.id.poo_color_remark_et);

                    setTimeTextViewOnClick(peeTimeTv);
                    setTimeTextViewOnClick(pooTimeTv);

                    setSpinnerOption(pooStatusSp, mContactBookConfig.getPooStatusOptions());
                    // The poo spinners show their remark rows only for "其他".
                    pooStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.poo_status_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    setSpinnerOption(pooColorSp, mContactBookConfig.getPooStatusOptions());
                    pooColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.poo_color_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                pooColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // 紅屁股
                    boolean isShowRedButtock = !mContactBookConfig.col_key.get("school_excreted_buttocks").isHide;
                    LinearLayout redButtockView = (LinearLayout) item.findViewById(R.id.red_buttock_view);
                    redButtockView.setVisibility(isShowRedButtock ? View.VISIBLE : View.GONE);
                    Spinner redButtockStatusSp     = (Spinner) item.findViewById(R.id.red_buttock_status_sp);
                    TextView redButtockTimeTv       = (TextView) item.findViewById(R.id.red_buttock_time_tv);
                    Spinner redButtockSymptomSp    = (Spinner) item.findViewById(R.id.red_buttocks_symptom_sp);
                    EditText redButtockRemarkEt     = (EditText) item.findViewById(R.id.red_buttocks_symptom_remark_et);
                    EditText redButtockHandleEt     = (EditText) item.findViewById(R.id.red_buttocks_symptom_handle_et);

                    setSpinnerOption(redButtockStatusSp, mContactBookConfig.getRedButtockOptions());
                    // The detail block opens only for "有", and any other status resets the time,
                    // the symptom and both texts. The time picker is attached on every callback.
                    redButtockStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.red_buttock_status_detail_view).setVisibility(str.equals("有") ? View.VISIBLE : View.GONE);
                            setTimeTextViewOnClick(redButtockTimeTv);
                            if (!str.equals("有")) {
                                redButtockTimeTv.setText("");
                                redButtockSymptomSp.setSelection(0);
                                redButtockRemarkEt.getText().clear();
                                redButtockHandleEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    setSpinnerOption(redButtockSymptomSp, mContactBookConfig.getRedButtockSymptomOptions());
                    redButtockSymptomSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();

                            item.findViewById(R.id.red_buttocks_symptom_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);
                            if (!str.equals("其他")) {
                                redButtockRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // 洗澡
                    boolean isShowShower = !mContactBookConfig.col_key.get("school_excreted_shower").isHide;
                    LinearLayout showerView = (LinearLayout) item.findViewById(R.id.shower_view);
                    showerView.setVisibility(isShowShower ? View.VISIBLE : View.GONE);
                    Spinner showerStatusSp = (Spinner) item.findViewById(R.id.shower_status_sp);
                    TextView showerTimeTv   = (TextView) item.findViewById(R.id.shower_time_tv);
                    setTimeTextViewOnClick(showerTimeTv);
                    setSpinnerOption(showerStatusSp, mContactBookConfig.getShowerOptions());
                    // The shower time row opens only for "有", and its time is cleared otherwise.
                    showerStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.shower_time_view).setVisibility(str.equals("有") ? View.VISIBLE : View.GONE);

                            if (!str.equals("有")) {
                                showerTimeTv.setText("");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    ImageButton deleteBtn = (ImageButton)item.findViewById(R.id.delete_kiss_defecation_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mExcretionList.removeView(item);
                            mExcretionCountTv.setText(getString(R.string.number_of_time_format, mExcretionList.getChildCount()));
                        }
                    });

                    // Keys match the excretion maps written by postBabyContactBookDetail.
                    if (excretionData != null) {
                        if (isShowDiaper && !isListNullOrEmpty(excretionData, "school_excreted_change_diapers")) {
                            HashMap<String, String> data = excretionData.get("school_excreted_change_diapers").get(i);
                            peeTimeTv.setText(getHashMapValueByKey(data, "1"));
                            pooTimeTv.setText(getHashMapValueByKey(data, "2"));
                            setSpinnerByHashMapValue(pooStatusSp, getHashMapValueByKey(data, "3"));
                            pooStatusRemarkEt.setText(getHashMapValueByKey(data, "4"));
                            setSpinnerByHashMapValue(pooColorSp, getHashMapValueByKey(data, "5"));
                            pooColorRemarkEt.setText(getHashMapValueByKey(data, "6"));
                        }

                        if (isShowRedButtock && !isListNullOrEmpty(excretionData, "school_excreted_buttocks")) {
                            HashMap<String, String> data = excretionData.get("school_excreted_buttocks").get(i);
                            setSpinnerByHashMapValue(redButtockStatusSp, getHashMapValueByKey(data, "1"));
                            redButtockTimeTv.setText(getHashMapValueByKey(data, "2"));
                            setSpinnerByHashMapValue(redButtockSymptomSp, getHashMapValueByKey(data, "3"));
                            redButtockRemarkEt.setText(getHashMapValueByKey(data, "4"));
                            redButtockHandleEt.setText(getHashMapValueByKey(data, "5"));
                        }

                        if (isShowShower && !isListNullOrEmpty(excretionData, "school_excreted_shower")) {
                            HashMap<String, String> data = excretionData.get("school_excreted_shower").get(i);
                            setSpinnerByHashMapValue(showerStatusSp, getHashMapValueByKey(data, "1"));
                            showerTimeTv.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mExcretionList.addView(item);
                    mExcretionCountTv.setText(getString(R.string.number_of_time_format, mExcretionList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddExcretionBtn.setTag(null);
                break;
            // 嬰幼兒飲食
            case R.id.add_kiss_drink_milk_btn:
                // Drink rows: a mothers' milk part and a powder part, each with time and amount,
                // shown by sub-keys.
                HashMap<String, List<HashMap<String, String>>> eatData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (eatData != null) {
                    size = eatData.get("school_drinking_mothers").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_kiss_drink_milk, null);

                    boolean isShowMothers = !mContactBookConfig.col_key.get("school_drinking_mothers").isHide;
                    LinearLayout mothersV = (LinearLayout) item.findViewById(R.id.kiss_drink_mother_milk_view);
                    mothersV.setVisibility(isShowMothers ? View.VISIBLE : View.GONE);

                    TextView mothersMilkTimeTv = (TextView) item.findViewById(R.id.mother_milk_time_tv);
                    EditText mothersMilkCcEt    = (EditText) item.findViewById(R.id.mother_milk_cc_et);

                    setTimeTextViewOnClick(mothersMilkTimeTv);

                    boolean isShowPowder = !mContactBookConfig.col_key.get("school_drinking_powder").isHide;
                    LinearLayout milkV = (LinearLayout) item.findViewById(R.id.kiss_drink_milk_view);
                    milkV.setVisibility(isShowPowder ? View.VISIBLE : View.GONE);

                    TextView milkTimeTv = (TextView) item.findViewById(R.id.milk_time_tv);
                    EditText milkCcEt = (EditText) item.findViewById(R.id.milk_cc_et);

                    setTimeTextViewOnClick(milkTimeTv);

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_kiss_drink_milk_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mKissDrinkList.removeView(item);
                            mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, mKissDrinkList.getChildCount()));
                        }
                    });

                    if (eatData != null) {
                        if (isShowMothers && !isListNullOrEmpty(eatData, "school_drinking_mothers")) {
                            HashMap<String, String> data = eatData.get("school_drinking_mothers").get(i);
                            mothersMilkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            mothersMilkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowPowder && !isListNullOrEmpty(eatData, "school_drinking_powder")) {
                            HashMap<String, String> data = eatData.get("school_drinking_powder").get(i);
                            milkTimeTv.setText(getHashMapValueByKey(data, "1"));
                            milkCcEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mKissDrinkList.addView(item);
                    mKissDrinkCountTv.setText(getString(R.string.number_of_time_format, mKissDrinkList.getChildCount()));

                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
                mAddKissDrinkBtn.setTag(null);
                break;
            // Defecation rows: time, status with remark, and color with remark, each shown by its
            // own sub-key.
            case R.id.add_defecation_item_btn:
                HashMap<String, List<HashMap<String, String>>> defecationData = (HashMap<String, List<HashMap<String, String>>>) view.getTag();
                if (defecationData != null) {
                    size = defecationData.get("school_defecation_time").size();
                } else {
                    size = 1;
                }

                for (int i = 0; i < size; i++) {
                    View item = View.inflate(getApplicationContext(), R.layout.list_item_ebaby_school_status_defecation, null);

                    boolean isShowTime = !mContactBookConfig.col_key.get("school_defecation_time").isHide;
                    LinearLayout defecationView = (LinearLayout) item.findViewById(R.id.defecation_time_view);
                    defecationView.setVisibility(isShowTime ? View.VISIBLE : View.GONE);
                    TextView defecationTimeTv = (TextView) item.findViewById(R.id.defecation_time_tv);

                    setTimeTextViewOnClick(defecationTimeTv);

                    boolean isShowStatus = !mContactBookConfig.col_key.get("school_defecation_status").isHide;
                    LinearLayout defecationStatusView = (LinearLayout) item.findViewById(R.id.defecation_status_view);
                    defecationStatusView.setVisibility(isShowStatus ? View.VISIBLE : View.GONE);
                    Spinner defecationStatusSp = (Spinner) item.findViewById(R.id.defecation_status_sp);
                    EditText defecationStatusRemarkEt = (EditText) item.findViewById(R.id.defecation_status_remark_et);

                    setSpinnerOption(defecationStatusSp, mContactBookConfig.getDefecationStatusOptions());
                    defecationStatusSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.defecation_status_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);

                            if (!str.equals("其他")) {
                                defecationStatusRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    boolean isShowColor = !mContactBookConfig.col_key.get("school_defecation_color").isHide;
                    LinearLayout defecationColorView = (LinearLayout) item.findViewById(R.id.defecation_color_view);
                    defecationColorView.setVisibility(isShowColor ? View.VISIBLE : View.GONE);
                    Spinner defecationColorSp = (Spinner) item.findViewById(R.id.defecation_color_sp);
                    EditText defecationColorRemarkEt = (EditText) item.findViewById(R.id.defecation_color_remark_et);

                    setSpinnerOption(defecationColorSp, mContactBookConfig.getDefecationColorOptions());
                    defecationColorSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                            String str = adapterView.getSelectedItem().toString();
                            item.findViewById(R.id.defecation_color_remark_view).setVisibility(str.equals("其他") ? View.VISIBLE : View.GONE);

                            if (!str.equals("其他")) {
                                defecationColorRemarkEt.getText().clear();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    ImageButton deleteBtn = (ImageButton) item.findViewById(R.id.delete_defecation_item_btn);
                    deleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tool.hideKeyboard(EBabyContactBookDtlEditActivity.this);
                            mDefecationList.removeView(item);
                            mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                        }
                    });

                    // Each part is filled from its own list at this row's index, so a saved row
                    // with three parts uses element i of three lists.
                    if (defecationData != null) {
                        if (isShowTime && !isListNullOrEmpty(defecationData, "school_defecation_time")) {
                            defecationTimeTv.setText(getHashMapValueByKey(defecationData.get("school_defecation_time").get(i), "1"));
                        }

                        if (isShowStatus && !isListNullOrEmpty(defecationData, "school_defecation_status")) {
                            HashMap<String, String> data = defecationData.get("school_defecation_status").get(i);
                            setSpinnerByHashMapValue(defecationStatusSp, getHashMapValueByKey(data, "1"));
                            defecationStatusRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }

                        if (isShowColor && !isListNullOrEmpty(defecationData, "school_defecation_color")) {
                            HashMap<String, String> data = defecationData.get("school_defecation_color").get(i);
                            setSpinnerByHashMapValue(defecationColorSp, getHashMapValueByKey(data, "1"));
                            defecationColorRemarkEt.setText(getHashMapValueByKey(data, "2"));
                        }
                    }

                    mDefecationList.addView(item);
                    if (mContactBookDetail != null && !checkContactBookEditable()) {
                        setViewEnable(item, false);
                        deleteBtn.setVisibility(View.GONE);
                    }
                    mDefecationCountTv.setText(getString(R.string.number_of_time_format, mDefecationList.getChildCount()));
                }
                mAddDefecationBtn.setTag(null);
                break;
            // Adding images counts as a file change. With a camera the user chooses gallery or
            // capture; without one the gallery opens directly.
            case R.id.add_pic_btn:
                mIsUploadFile = true;
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(
                                    new ArrayAdapter<String>(
                                            this,
                                            android.R.layout.select_dialog_item,
                                            new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 從相簿選擇
                                                    pickImageFromLocal();
                                                    break;
                                                case 1: // 使用相機
                                                    // Switches back to images before counting, so the
                                                    // limit applies to images only.
                                                    loadTempPicList();
                                                    // Ten images at most; an eleventh capture is refused
                                                    // with a toast.
                                                    if (mUploadFile.imageList.size() >= 10){
                                                        Tool.toastMsg(getApplicationContext(), getString(R.string.over_select_limit, 10));
                                                    } else {
                                                        // A new file in the app cache dir named tmp_ plus
                                                        // the current milliseconds, so each capture gets its
                                                        // own path.
                                                        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(getApplicationContext()).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());

                                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                        // The camera app writes through a FileProvider
                                                        // content URI for this file.
                                                        Uri mPhotoUri = FileProvider.getUriForFile(
                                                                getApplicationContext(),
                                                                getPackageName() + ".fileprovider",
                                                                mTakeFile);
                                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                                                        startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PIC);
                                                    }
                                                    break;
                                            }
                                        }
                                    }).show();
                } else {
                    pickImageFromLocal();
                }
                break;
            // Video: images are cached first, then, only on devices reporting a camera, the user
            // chooses a gallery pick or in-app recording.
            case R.id.add_video_btn:
                mIsUploadFile = true;
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) { // 選擇影片來源
                    new AlertDialog.Builder(this).setTitle(R.string.select_get_file_way)
                            .setAdapter(
                                    new ArrayAdapter<String>(
                                            this,
                                            android.R.layout.select_dialog_item,
                                            new String[]{getString(R.string.pick_video), getString(R.string.record_video)}),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: // 從相簿選擇
                                                    pickVideoFromLocal();
                                                    break;
                                                case 1: // 使用相機拍攝
                                                    Intent intent = new Intent(getApplicationContext(), VideoRecordingActivity.class);
                                                    VIDEO_MAX_DURATION = 180; // 最大錄影時間限制在3分鐘
                                                    startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                                                    break;
                                            }
                                        }
                                    }).show();
                }
                break;
            // Audio: images are cached first, then in-app recording starts only when the device
            // reports a microphone.
            case R.id.add_audio_btn:
                mIsUploadFile = true;
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) { // 檢查當前裝置是否有麥克風
                    Intent intent = new Intent(getApplicationContext(), AudioRecordingActivity.class);
                    AUDIO_MAX_DURATION = 180;    // 最大錄音時間限制在3分鐘
                    startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
                }
                break;
            // Opens the reply log for the loaded record.
            case R.id.edit_history_btn:
                Intent intent = new Intent(this, EBabyContactBookReplyLogActivity.class);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL", mContactBookDetail);
                startActivity(intent);
                break;
            // Teacher reply after confirmation: pending files are uploaded first and the reply is
            // sent when the upload completes; with no files the reply is sent straight away.
            case R.id.teacher_reply_btn:
                showAlertDialog(
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.sure_to_reply_contact_book)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) { // 有檔案要上傳，先上傳檔案
                                            callQiniuUploadHelper(false, false);
                                        } else {
                                            replyContactBook(false);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null));
                break;
            // Header save after confirmation; it sends even when nothing changed.
            case R.id.header_right_btn:
                showAlertDialog(
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.dialog_save_ebaby_contact_book)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // fromHeaderRightBtn true skips the snapshot comparison
                                        // and keeps the current student after the save.
                                        postBabyContactBookDetail(false, true);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                );
                break;
            // Previous student: the index moves down unless it is already 0. An editable record is
            // saved first and the save's completion reloads the form; a locked one just reloads.
            case R.id.prev_student_btn:
                if (mSelIndex > 0) {
                    mSelIndex--;
                }

                // Editability is judged on the record being left, because mContactBookDetail still
                // belongs to it.
                if (checkContactBookEditable()) {
                    postBabyContactBookDetail(false, false);
                } else {
                    validView();
                }
                break;
            // Next student: the same as previous, moving up unless already at the last index.
            case R.id.next_student_btn:
                if (mSelIndex < mStudentList.size() - 1) {
                    mSelIndex++;
                }

                if (checkContactBookEditable()) {
                    postBabyContactBookDetail(false, false);
                } else {
                    validView();
                }
                break;
        }
    }

    /**
     * Shows the overlay and uploads mUploadFile.imageList through QiniuUploadHelper with the
     * user's credentials. On completion it either posts the record (uploadSingleFile true, passing
     * fromHeaderRightBtn on) or sends the teacher reply.
     */
    private void callQiniuUploadHelper(final boolean uploadSingleFile, final boolean fromHeaderRightBtn) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBarTv.setText(R.string.preparing_upload);

        // The helper receives the live image list, the same instance the grid and the later
        // request body read.
        mQiniuUploadHelper = new QiniuUploadHelper(getApplicationContext(), true, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token,
                mUploadFile.imageList,
                new QiniuUploadHelper.Callback() {
                    @Override
                    public void progress(int progress) {
                        // Progress only moves forward: after 30, a report of 25 is ignored and a
                        // report of 40 is shown. The first report also switches the bar from
                        // indeterminate to a 0 to 100 scale.
                        if (progress > mProgressBar.getProgress()) {
                            mProgressBar.setIndeterminate(false);
                            mProgressBar.setMax(100);
                            mProgressBar.setProgress(progress);
                            mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                        }
                    }

                    @Override
                    public void complete() {
                        // isAutoSave true keeps the overlay up with a transfer message during the
                        // post.
                        if (uploadSingleFile) {
                            postBabyContactDetailToServer(fromHeaderRightBtn, true);
                        } else {
                            replyContactBook(true);
                        }
                    }

                    // Cancel leaves the overlay as it is.
                    @Override
                    public void cancel() {
                    }
                });
        mQiniuUploadHelper.start();
    }

    /**
     * Sends the teacher's reply text and the stored file names for the loaded record, and closes
     * the screen on success; a failure code only toasts the message.
     */
    private void replyContactBook(final boolean showUploadProgress) {
        // After an upload the overlay stays up with a transfer message.
        if (showUploadProgress) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.code_success);
        }

        // The request runs on the io scheduler and its callbacks run on the main thread.
        showProgressDialog(R.string.loading);
        BodyParam.EBabyContactBookReply body = new BodyParam.EBabyContactBookReply();
        // The ids come from the loaded record, so a fetched detail is required here.
        body.contactId = mContactBookDetail.contact_id;
        body.contactDetailId = mContactBookDetail.contactDetail_id;
        body.userId = (int) mUserId;
        body.schoolId = mSchoolId;
        body.replyMsg = mTeacherReplyMsgEt.getText().toString();
        body.isUploadFile = mIsUploadFile;
        // Only items with a serverPic name are listed.
        body.qiniuFileNameList = new ArrayList<>();
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (!TextUtils.isEmpty(item.serverPic)) {
                body.qiniuFileNameList.add(item.serverPic);
            }
        }
        body.apiToken = mApiToken;

        ApiHelper.getApiService().addBabyContactBookReply(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // A null result ends quietly.
                        if (result == null) {
                            return;
                        }

                        // A positive code means the reply was stored.
                        if (result.code > 0) {      // 回覆成功
                            Tool.toastMsg(getApplicationContext(), R.string.save);

                            mProgressBarTv.setText(R.string.transfer_complete);
                            mProgressBarLayout.setVisibility(View.GONE);

                            // The screen closes after a successful reply.
                            finish();
                        } else {        // 回覆失敗
                            // On failure the screen stays open, so the teacher can retry.
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }
}
