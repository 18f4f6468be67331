package com.nordemex.mobile.isai.appbabyschool.activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    private boolean mFromPush;
    private int mContactBookDtlIdFromPush;

    private List<EBabyContactBookStudent> mStudentList;
    private int mSelIndex;
    private boolean mIsHistoryDate;
    private RadioGroup mTabRg;                  //tab
    private ScrollView mAtSchoolView;           //在校狀態
    private ScrollView mLearnView;              //在學習狀態
    /**
     * SimpleDateFormat is not thread-safe; this shared static copy is only safe while format() is
     * called on the main thread, as it is here. Example: a Date of 5 March 2021 shows as
     * "2021/03/05".
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    private TextView mDateTv1;                  //日期
    private TextView mDateTv2;                  //日期
    private ImageButton mPrevBtn;               //前一個聯絡簿
    private ImageButton mNextBtn;               //下一個聯絡簿

    private Button mAddSchoolTempBtn;           //新增 溫度紀錄
    private Button mAddEatFoodBtn;              //新增 飲食紀錄
    private Button mAddDefecationBtn;           //新增 排便紀錄
    private Button mAddDiaperBtn;               //新增 更換尿布
    private Button mAddExcretionBtn;            //新增 便便丘疹
    private Button mAddSleepBtn;                //新增 入睡紀錄
    private Button mAddHurtBtn;                 //新增 受傷紀錄
    private Button mAddKissDrinkBtn;            //新增 親餵與飲水
    private ImageButton mAddAudioBtn;           //新增 學習語音
    private ImageButton mAddPicBtn;             //新增 學習照片
    private ImageButton mAddVideoBtn;           //新增 學習影片
    private CustomGridView mUploadFileGrid;     //學習影片、語音、照片
    private UploadFileListAdapter mUploadFileListAdapter;
    private UploadFile mUploadFile;             //需要上傳的 學習影片、語音、照片

    private Button mTeacherReplyBtn;            //老師回應

    private EBabyContactBookConfig mContactBookConfig;
    private EBabyContactBookStudent mStudent;
    private EBabyContactBook mContactBook;

    private long mUserId;
    private int mSchoolId;
    private String mApiToken;


    /**
     * Holds the files picked for the learning section; fileType tells which of the three kinds the
     * list holds.
     */
    static class UploadFile {
        final static int FILE_TYPE_IMAGE = 1;
        final static int FILE_TYPE_AUDIO = 2;
        final static int FILE_TYPE_VIDEO = 3;

        int fileType;                           //影片、語音 或 照片
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>(); //Image path
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebaby_contact_book_dtl_edit);

        initView();

        //預設隱藏鍵盤
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With no logged-in user the setup stops here: the id, school and token stay at 0/null,
        // the add and reply buttons get no listener, and onNewIntent is never reached, so no
        // config request is sent.
        User mUser = getUser_2();
        if (mUser == null)
            return;

        mUserId = mUser.userId;
        mSchoolId = mUser.schoolId;
        mApiToken = mUser.apiToken.token;

        mAddPicBtn.setOnClickListener(this);
        mAddVideoBtn.setOnClickListener(this);
        mAddAudioBtn.setOnClickListener(this);
        mTeacherReplyBtn.setOnClickListener(this);

        // The launch intent goes through the same path as a later re-delivered intent, so the
        // header, extras and listeners are set in one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setHeaderRightBtnOnClickListener(this);
        setHeaderRightBtnTitle(R.string.save);

        // Push and list entry are exclusive: a push launch sets only the detail id and hides
        // prev/next, so mStudentList, mStudent and mContactBook stay unset on this path.
        mFromPush = intent.getBooleanExtra("EXTRA_NAME_FROM_PUSH", false);
        if (mFromPush) {
            mContactBookDtlIdFromPush = intent.getIntExtra("EXTRA_NAME_CONTACT_BOOK_DETAIL_ID", 0);

            //有推播進來，就不需上下聯絡簿切換
            mPrevBtn.setVisibility(View.GONE);
            mNextBtn.setVisibility(View.GONE);
        } else {
            String className = intent.getStringExtra("EXTRA_NAME_CLASS_NAME");
            mContactBook = (EBabyContactBook) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK");
            Date contactBookDate = (Date) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK_DATE");
            mStudentList = (List<EBabyContactBookStudent>) intent.getSerializableExtra("EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST");
            mSelIndex = intent.getIntExtra("EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX", 0);
            mIsHistoryDate = intent.getBooleanExtra("EXTRA_NAME_IS_HISTORY_DATE", false);

            setHeaderTitle(className);

            // Both the list extra and the selected index must be present and in range; a null list
            // or an index past its end throws here and ends the activity.
            mStudent = mStudentList.get(mSelIndex);

            // Prev/next listeners are attached only when a date was passed; without one the arrows
            // stay visible but do nothing and both date labels stay empty.
            if (contactBookDate != null) {
                mDateTv1.setText(sdf.format(contactBookDate));
                mDateTv2.setText(sdf.format(contactBookDate));
                mPrevBtn.setOnClickListener(this);
                mNextBtn.setOnClickListener(this);
            }
        }

        mAddSchoolTempBtn.setOnClickListener(this);
        mAddEatFoodBtn.setOnClickListener(this);
        mAddDefecationBtn.setOnClickListener(this);
        mAddDiaperBtn.setOnClickListener(this);
        mAddExcretionBtn.setOnClickListener(this);
        mAddSleepBtn.setOnClickListener(this);
        mAddHurtBtn.setOnClickListener(this);
        mAddKissDrinkBtn.setOnClickListener(this);

        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The keyboard is hidden on each tab switch so it does not stay up over the
                // section being hidden.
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

        // Every intent starts with a fresh UploadFile and adapter, so picked files from an earlier
        // intent are dropped instead of carried over.
        mUploadFile = new UploadFile();
        mUploadFileListAdapter = new UploadFileListAdapter(this, mUploadFileListAdapterCallback);
        mUploadFileListAdapter.showDeleteBtn(true);
        mUploadFileGrid.setAdapter(mUploadFileListAdapter);

        //取得畫面 設定
        getEBabyContactBookConfig();
    }

    //取得聯絡簿 設定
    private void getEBabyContactBookConfig() {
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getEBabyContactBookConfig(mUserId, mSchoolId, mApiToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<EBabyContactBookConfig>(getApplicationContext(), true) {
                @Override
                public void onNext(EBabyContactBookConfig eBabyContactBookConfig) {
                    // A null reply leaves mContactBookConfig unset and skips both
                    // initContactBookConfig() and validView(), so the form keeps its layout
                    // defaults.
                    if (eBabyContactBookConfig == null)
                        return;

                    mContactBookConfig = eBabyContactBookConfig;
                    initContactBookConfig();
                    validView();
                }
            });

    }

}
