package com.nordemex.mobile.isai.appbabyschool.activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys; the activity that starts this screen must use these same strings.
     */
    public static final String EXTRA_NAME_CONTACT_BOOK = "EXTRA_NAME_CONTACT_BOOK";
    public static final String EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX = "EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX";
    public static final String EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST = "EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST";
    public static final String EXTRA_NAME_CONTACT_BOOK_DETAIL_ID = "EXTRA_NAME_CONTACT_BOOK_DETAIL_ID";
    public static final String EXTRA_NAME_FROM_PUSH = "EXTRA_NAME_FROM_PUSH";
    public static final String EXTRA_NAME_IS_HISTORY_DATE = "EXTRA_NAME_IS_HISTORY_DATE";
    public static final String EXTRA_NAME_CLASS_NAME = "EXTRA_NAME_CLASS_NAME";
    public static final String EXTRA_NAME_CONTACT_BOOK_DATE = "EXTRA_NAME_CONTACT_BOOK_DATE";

    /**
     * Static, so it outlives any single instance of this activity; it is shared by every instance
     * in the process.
     */
    private static File mTakeFile;
    /**
     * Pads a number to at least two digits, for example 5 becomes "05" and 12 stays "12".
     */
    private static final DecimalFormat df = new DecimalFormat("00");
    /**
     * Shared static formatter; SimpleDateFormat keeps mutable parse state, so it must only be used
     * from one thread at a time, such as the UI thread.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Same thread rule as sdf; this pattern adds seconds, while sdf gives the date alone.
     */
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

    /**
     * Index of the shown student in mStudentList; the previous and next buttons move it, so it
     * must stay within that list's size.
     */
    private int mSelIndex;
    private EBabyContactBook mContactBook;
    private EBabyContactBookStudent mStudent;
    private EBabyContactBookStudentDetail mContactBookDetail;
    private EBabyContactBookConfig mContactBookConfig;

    /**
     * Starting text of the teacher note, learning and school fields, kept so later values can be
     * compared with what was loaded.
     */
    private String mDefaultTeacherNote;
    private String mDefaultLearnData;
    private String mDefaultSchoolData;
    /**
     * Detail id carried in by a push message; it only has meaning when mFromPush is true.
     */
    private int mContactBookDtlIdFromPush;
    private boolean mFromPush;

    private long mUserId;
    private String mApiToken;
    private int mSchoolId;
    private List<EBabyContactBookStudent> mStudentList;
    /**
     * One flag per today-activities spinner, marking whether that spinner has been set up yet.
     */
    private boolean mInitTodayActSpinner1;
    private boolean mInitTodayActSpinner2;
    private boolean mInitTodayActSpinner3;

    private boolean mIsHistoryDate;
    /**
     * Set when the attachment list changes, such as on a delete in the upload grid.
     */
    private boolean mIsUploadFile;

    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private View mProgressBarLayout;

    private QiniuUploadHelper mQiniuUploadHelper;

    // View Begin
    private ImageButton mPrevBtn;
    private ImageButton mNextBtn;
    private TextView mStudentNameTv;

    private RadioGroup mTabRg;
    private ScrollView mLearnView;
    private ScrollView mAtSchoolView;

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
    private CustomGridView mUploadFileGrid;
    private UploadFileListAdapter mUploadFileListAdapter;
    /**
     * Keeps the grid's preview and delete actions pointed at mUploadFile, which must be set before
     * the grid raises either callback.
     */
    private final UploadFileListAdapter.Callback mUploadFileListAdapterCallback = new UploadFileListAdapter.Callback() {
        @Override
        public void onPreviewImgClick(PickPicListAdapter.Item item, int index) {
            // The shared list and the tapped index are passed so preview opens at that item.
            previewUploadFile(mUploadFile, index, true);
        }

        @Override
        public void onDeleteBtnClick(PickPicListAdapter.Item item, int index) {
            // Marks the attachments as changed even when the index is out of range and nothing
            // gets removed.
            mIsUploadFile = true;
            // Guards against a stale index from the adapter; an index at or past the list size is
            // ignored.
            if (index < mUploadFile.imageList.size()) {
                mUploadFile.imageList.remove(index);
                // Refreshes the grid only after an item is actually removed, so the grid and
                // imageList stay in step.
                mUploadFileListAdapter.notifyDataSetChanged();
            }
        }
    };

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
     * Holds the files picked for upload; fileType should be one of the FILE_TYPE_* values.
     */
    static class UploadFile {
        /**
         * Values 1 to 3 tell image, audio and video apart; any other value matches none of them.
         */
        static final int FILE_TYPE_IMAGE = 1;
        static final int FILE_TYPE_AUDIO = 2;
        static final int FILE_TYPE_VIDEO = 3;

        int fileType;
        /**
         * Starts empty rather than null, so size and remove calls need no null check.
         */
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
    }
    private UploadFile mUploadFile;

    private ArrayList<PickPicListAdapter.Item> mTempPicList;
    private Dialog mPreviewDialog;

}
