/*
 * Runs a screen that creates or edits a class contact book entry and lists the class's students
 * for the chosen date. The shared fields are the issue date, release time, parent reply days,
 * course content, items to bring, a note and one set of attachments. onCreate reads the user's
 * credentials and asks the server for a column config, which hides or relabels the course content
 * and bring-item sections. onNewIntent then fills the form from the passed EBabyContactBook and
 * applies the edit permission flag. Saving first uploads any attachment that still has only a
 * local path through QiniuUploadHelper. It then posts a BodyParam, and on success either finishes
 * or switches to the student tab and reloads the list. Attachments live in mUploadFile, which
 * holds images, or a single video, or a single audio item, and onActivityResult feeds picker,
 * camera, recorder and trim results into it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.text.TextUtils;
import android.view.MotionEvent;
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
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.EBabyContactBookStudListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.CustomGridView;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookColumn;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookConfig;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookFile;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookSubMenu;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 聯絡簿 新增/編輯
 */
public class EBabyContactBookEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The class or course this entry belongs to. subName becomes the header title and the detail
     * screen's class name, and subId is sent as the course id when loading students and when
     * saving.
     */
    private EBabyContactBookSubMenu mClass;
    /**
     * The entry being edited, taken from the intent. A contact_id of 0 marks a new entry. A
     * successful save writes the server's newId back into it, so later saves send that id and
     * student rows become clickable.
     */
    private EBabyContactBook mContactBook;
    /**
     * Replaced by the server's student list on each successful refreshList, then handed to the
     * detail screen as a Serializable extra.
     */
    private List<EBabyContactBookStudent> mStudentList;
    /**
     * Choices for the parent reply day spinner, kept as strings. Both the edit-mode lookup and the
     * save request parse them back to int.
     */
    private String[] mReplyDayList;
    /**
     * Static, so its value is shared by every instance of this activity in the process. onResume
     * reads it to decide whether to reload students, then sets it to true.
     */
    private static boolean mNeedInit = false;
    private EBabyContactBookStudListAdapter mEBabyContactBookStudListAdapter;

    /**
     * Formats the issue date for the date label, the deadline label and the date parameter of the
     * student list request, as year/month/day with slashes.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    /**
     * Holds the chosen issue date. It is created in onNewIntent, moved by the date picker, and its
     * time is sent as issueDate and used to pick which day's students to load.
     */
    private Calendar mCalendar;
    /**
     * Stays 0 until the first pull refresh. The list's touch listener compares it with the current
     * time to choose the header's refresh text.
     */
    private long mLastRefreshTime;
    /**
     * Pads numbers to two digits, so hour 9 and minute 5 format as 09 and 05, giving 09:05 in the
     * time label.
     */
    private static final DecimalFormat df = new DecimalFormat("00");

    /**
     * mUserId, mSchoolId and mApiToken are copied from the user in onCreate and passed with every
     * request this screen makes.
     */
    private long mUserId;
    private int mSchoolId;
    private String mApiToken;

    private RadioGroup mTabRg;
    private Spinner mReplyDaySp;
    private LinearLayout mPickTimeLl;
    private TextView mTimeTv;
    private TextView mDateTv;
    private LinearLayout mPickDateLl;
    private LinearLayout mCourseContentView;
    private EditText mCourseContentEt;
    private LinearLayout mBringItemView;
    private Button mAddItemBtn;
    private LinearLayout mBringItemList;
    private ImageButton mAddPicBtn;
    private ImageButton mAddVideoBtn;
    private ImageButton mAddAudioBtn;
    private CustomGridView mUploadFileGrid;
    private UploadFileListAdapter mUploadFileListAdapter;
    private TextView mFileDeadlineTv;
    private NestedScrollView mCommonView;
    private LinearLayout mStudentView;
    private XListView mList;
    private EditText mCommonNoteEt;
    private LinearLayout mAddFileLl;

    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private View mProgressBarLayout;
    /**
     * A new helper is built on each save that has local files to upload, and it is started right
     * away.
     */
    private QiniuUploadHelper mQiniuUploadHelper;

    /**
     * Read from the intent with a default of true. When false, onNewIntent disables the save
     * button, pickers, text fields, add buttons and delete buttons.
     */
    private boolean mEnableEditCommon;   // 是否有編輯權限
    /**
     * Becomes true as soon as any add-file button is tapped or a grid item is deleted. It is sent
     * unchanged as bodyParam.isUploadFile.
     */
    private boolean mIsUploadFile;
    private UploadFile mUploadFile;
    /**
     * The attachment set shown in the upload grid. fileType is one of the three constants, or 0
     * before anything is loaded. imageList holds up to 10 picked or taken images, or exactly one
     * video or audio item, because attaching a video or audio clears the list first.
     */
    static class UploadFile {
        static final int FILE_TYPE_IMAGE = 1;
        static final int FILE_TYPE_AUDIO = 2;
        static final int FILE_TYPE_VIDEO = 3;
        int fileType;
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
    }
    /**
     * Kept so that an open preview is dismissed before a new one is shown.
     */
    private Dialog mPreviewDialog;

    /**
     * Intent keys for the class, the entry and the edit permission flag, all read in onNewIntent.
     */
    public static final String EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS = "EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS";
    public static final String EXTRA_NAME_EBABY_CONTACT_BOOK = "EXTRA_NAME_EBABY_CONTACT_BOOK";
    public static final String EXTRA_NAME_ENABLE_EDIT_COMMON = "EXTRA_NAME_ENABLE_EDIT_COMMON";

    /**
     * Static and also written to the saved state bundle. This lets the camera's output path
     * survive the activity being recreated while the camera app is in front.
     */
    private static File mTakeFile;
    /**
     * A copy of the image list saved before switching to video or audio. loadTempPicList brings it
     * back when the user returns to images, so the picks are not lost.
     */
    private ArrayList<PickPicListAdapter.Item> mTempPicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera path only when the static field was lost, which means the process
        // was recreated, not just the activity.
        if (savedInstanceState != null && mTakeFile == null) {
            String takePath = savedInstanceState.getString("take_file_path");
            if (takePath != null) {
                mTakeFile = new File(takePath);
            }
        }
        setContentView(R.layout.activity_ebaby_contact_book_edit);
        initView();
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        User user = getUser_2();
        // Without a user, the method stops before credentials, config loading and intent handling.
        // The form then stays unfilled and has no listeners.
        if (user == null) return;
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        mApiToken = user.apiToken.token;

        //noinspection SpellCheckingInspection
        mReplyDayList = new String[]{"1", "2", "3", "4", "5"};

        // The config request is asynchronous, so its response can arrive after onNewIntent has
        // filled the form. Because saving includes only visible sections in commonData, a section
        // the config hides is left out of the saved data.
        setBabyContactBookConfig();
        onNewIntent(getIntent());
    }

    /**
     * Saves the pending camera file path so onCreate can rebuild mTakeFile if the activity is
     * destroyed while the camera is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString("take_file_path", mTakeFile.getAbsolutePath());
        }
    }

    /**
     * 取得橫向設定
     */
    private void setBabyContactBookConfig() {
        showProgressDialog(R.string.loading);
        // Loads the per-school column config under a loading dialog. The network call runs on the
        // io scheduler and the result is handled on the main thread.
        ApiHelper.getApiService()
                .getEBabyContactBookConfig(mUserId, mSchoolId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookConfig>(getApplicationContext(), true) {
                    @Override
                    public void onNext(EBabyContactBookConfig eBabyContactBookConfig) {
                        // A null config leaves both sections at their layout defaults.
                        if (eBabyContactBookConfig == null) {
                            return;
                        }
                        // Only the keys common_bring_remk and common_course_content are acted on.
                        // Any other column key is ignored. Each handled key sets its section's
                        // visibility and replaces its label text.
                        for (Map.Entry<String, EBabyContactBookColumn> entry : eBabyContactBookConfig.col_key.entrySet()) {
                            String columnKeyName = entry.getKey();
                            EBabyContactBookColumn value = entry.getValue();
                            String columnLabelTxt = value.label;
                            boolean isHide = value.isHide; // True:隱藏 False:顯示
                            switch (columnKeyName) {
                                case "common_bring_remk":
                                    mBringItemView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                                    ((TextView) findViewById(R.id.bring_back_item_label_tv)).setText(columnLabelTxt);
                                    break;
                                case "common_course_content":
                                    mCourseContentView.setVisibility(isHide ? View.GONE : View.VISIBLE);
                                    ((TextView) findViewById(R.id.common_course_content_label_tv)).setText(columnLabelTxt);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Reads the entry, class and permission flag from the intent, then sets up the tabs, the
     * attachment grid, the reply day spinner, the date and time labels and the student list. It is
     * called directly from onCreate with the launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mContactBook = (EBabyContactBook) intent.getSerializableExtra(EXTRA_NAME_EBABY_CONTACT_BOOK);
        mClass = (EBabyContactBookSubMenu) intent.getSerializableExtra(EXTRA_NAME_EBABY_CONTACT_BOOK_CLASS);
        // A missing permission extra counts as editable.
        mEnableEditCommon = intent.getBooleanExtra(EXTRA_NAME_ENABLE_EDIT_COMMON, true);
        // With no entry, the rest of the setup is skipped. mCalendar then stays null and no click
        // listeners are attached.
        if (mContactBook == null) return;

        // Expects the class extra to be present whenever an entry is.
        setHeaderTitle(mClass.subName);
        setHeaderRightBtnTitle(R.string.save);

        setHeaderRightBtnOnClickListener(this);

        // Tab切換監聽
        mTabRg.check(R.id.eBaby_contact_book_common_rb);
        // Switching to the student tab does not show it right away. It calls
        // saveContactBook(true), and the views swap to the student list only after the server
        // accepts the save. Switching back just shows the common form and the save button again.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                Tool.hideKeyboard(EBabyContactBookEditActivity.this);
                switch (id) {
                    case R.id.eBaby_contact_book_common_rb:    //聯絡簿單
                        mHeaderRightBtn.setVisibility(View.VISIBLE);
                        mCommonView.setVisibility(View.VISIBLE);
                        mStudentView.setVisibility(View.GONE);
                        break;
                    case R.id.eBaby_contact_book_student_rb:   //學生聯絡簿列表
                        saveContactBook(true);
                        break;
                }
            }
        });

        // A fresh Calendar starts at the current date and time. For existing entries it is
        // overwritten below with the stored issue date.
        mCalendar = Calendar.getInstance();
        mPickTimeLl.setOnClickListener(this);

        mAddItemBtn.setOnClickListener(this);
        mAddPicBtn.setOnClickListener(this);
        mAddVideoBtn.setOnClickListener(this);
        mAddAudioBtn.setOnClickListener(this);

        // Each intent starts from an empty attachment set, which is then filled from the entry's
        // existing server files.
        mUploadFile = new UploadFile();
        mUploadFileListAdapter = new UploadFileListAdapter(this, new UploadFileListAdapter.Callback() {
            @Override
            public void onPreviewImgClick(PickPicListAdapter.Item item, int position) {
                previewUploadFile(position);
            }

            @Override
            public void onDeleteBtnClick(PickPicListAdapter.Item item, int position) {
                // Deleting marks attachments as changed. The bounds check ignores a stale position
                // beyond the list's end.
                mIsUploadFile = true;
                if (position < mUploadFile.imageList.size()) {
                    mUploadFile.imageList.remove(position);
                    mUploadFileListAdapter.notifyDataSetChanged();
                }
            }
        });
        mUploadFileGrid.setAdapter(mUploadFileListAdapter);


        //設定已上傳檔案
        if (mContactBook.babyContactBookFileList != null && mContactBook.babyContactBookFileList.size() > 0) {
            for (EBabyContactBookFile eBabyContactBookFile : mContactBook.babyContactBookFileList) {
                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                item.serverPic = eBabyContactBookFile.qiniuFileName;   // 放入七牛檔名
                // Server type 1 maps to image, 2 to audio and 3 to video. fileType is overwritten
                // on each file, so the last file's type decides the mode. A file with any other
                // type code is still added, but with no mimeType and with fileType unchanged.
                if (eBabyContactBookFile.fileType == 1) {
                    item.mimeType = "image/jpeg";
                    mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;
                } else if (eBabyContactBookFile.fileType == 2) {
                    item.mimeType = "audio/mpeg";
                    mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
                } else if (eBabyContactBookFile.fileType == 3) {
                    item.mimeType = "video/mpeg";
                    mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
                }
                mUploadFile.imageList.add(item);
            }
            if (mUploadFile.imageList.size() > 0) {
                // Shows a download deadline line for the existing attachments. The deadline is
                // computed from the entry's issue date.
                setCommonBookIssueTime(mFileDeadlineTv, true);
            } else {
                setCommonBookIssueTime(mFileDeadlineTv, false);
            }
            mUploadFileListAdapter.setData(mUploadFile.imageList);
        }

        //設定回覆天數選項
        ArrayAdapter<String> replyDayListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mReplyDayList);
        replyDayListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReplyDaySp.setAdapter(replyDayListAdapter);

        // 判斷是否編輯日期
        if (mContactBook.contact_id != 0) {   // 編輯 (日期無法編輯)
            // An existing entry keeps its stored date. The date label is set from it, and the date
            // picker is not made clickable in this branch.
            mCalendar.setTime(mContactBook.issueDate);
            mDateTv.setText(sdf.format(mCalendar.getTime()));
            mTimeTv.setText(mContactBook.issueTime);   //時間格式 hh:mm

            //設定回覆天數
            for (int i = 0; i < mReplyDayList.length; i++) {
                if (Integer.parseInt(mReplyDayList[i]) == mContactBook.parentReplyDay) {
                    mReplyDaySp.setSelection(i, false);
                    break;
                }
            }
            mCommonNoteEt.setText(mContactBook.commonNote);  //備註
            // 處理聯絡簿共同填寫欄位
            if (!TextUtils.isEmpty(mContactBook.commonData)) {
                HashMap<String, List<HashMap<String, String>>> commonDataMap = GsonHelper.createGson().fromJson(mContactBook.commonData, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                }.getType());
                for (Map.Entry entry : commonDataMap.entrySet()) {
                    String columnKeyName = (String) entry.getKey();
                    List<HashMap<String, String>> value = (List<HashMap<String, String>>) entry.getValue();
                    switch (columnKeyName) {
                        case "common_bring_remk":
                            if (value != null && value.size() > 0) {
                                for (HashMap<String, String> item : value) {
                                    // Entries with an empty value are skipped, so no blank rows
                                    // are recreated.
                                    String itemVal = item.get("1");
                                    if (!TextUtils.isEmpty(itemVal)) {
                                        addBringItemView(itemVal);
                                    }
                                }
                            }
                            break;
                        case "common_course_content":
                            // Only the first entry's "1" value is used for the course content
                            // text.
                            mCourseContentEt.setText(value.get(0).get("1"));
                            break;
                    }
                }
            }
        } else {
            // A new entry can pick its date. It starts at today, and the time label defaults to
            // 17:00, built from the padded hour 17 and minute 0.
            mPickDateLl.setOnClickListener(this);
            mDateTv.setText(sdf.format(mCalendar.getTime()));
            mTimeTv.setText(TextUtils.concat(df.format(17), ":", df.format(0)));  //時間格式 hh:mm
        }

        mStudentList = new ArrayList<>();
        // The adapter starts with no data and the collapse button hidden. Students arrive later
        // through refreshList.
        mEBabyContactBookStudListAdapter = new EBabyContactBookStudListAdapter(this, null);
        mEBabyContactBookStudListAdapter.hideSlidingBtn(true);   // 隱藏收合按鈕
        mList.setAdapter(mEBabyContactBookStudListAdapter);
        // Pull-to-load-more and pull-to-refresh are both turned off. The list is reloaded only by
        // saving, changing the date or resuming.
        mList.setPullLoadEnable(false);
        mList.setPullRefreshEnable(false);
        // On each finger down, the refresh header text is updated. If the last refresh was 150000
        // ms ago, it shows 150000 / 60000 = 2 minutes. Under 60000 ms, or before any refresh, it
        // shows the just-now text. Returning false lets the list still handle the touch.
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currentTime = System.currentTimeMillis();
                    if (mLastRefreshTime != 0 && (currentTime - mLastRefreshTime >= 60000)) {
                        mList.setRefreshTime(getString(R.string.xlistview_header_before_minutes_ago_format, (currentTime - mLastRefreshTime) / 60000));
                    } else {
                        mList.setRefreshTime(getString(R.string.xlistview_header_just_now));
                    }
                }
                return false;
            }
        });
        mList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The timestamp is taken right after the request starts, not when it finishes.
                refreshList();  // 取得資料
                mLastRefreshTime = System.currentTimeMillis();
            }

            @Override
            public void onLoadMore() {
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView1, View view, int position, long adapterViewId) {
                // Rows do nothing until the entry has a server id. That id is set by a successful
                // save.
                if (mContactBook.contact_id <= 0) return;
                Intent intent = new Intent(EBabyContactBookEditActivity.this, EBabyContactBookDtlEditActivity.class);
                intent.putExtra("EXTRA_NAME_CLASS_NAME", mClass.subName);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK", mContactBook);
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_DATE", mCalendar.getTime());
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_STUDENT_LIST", (Serializable) mStudentList);
                // The detail screen gets the index position minus one, so the row reported at
                // position 1 opens the first student in mStudentList. It also gets the full list
                // so it can move between students.
                intent.putExtra("EXTRA_NAME_CONTACT_BOOK_SELECTED_INDEX", position - 1);
                intent.putExtra("EXTRA_NAME_IS_HISTORY_DATE", false);
                startActivity(intent);
            }
        });

        // 控制是否有編輯權限(日期時間、右上角儲存按鈕、每項功能)
        if (mEnableEditCommon) {
            showHeaderRightBtn();
            // Even with edit permission, the date can be changed only while the entry has no
            // server id.
            mPickDateLl.setOnClickListener(mContactBook.contact_id <= 0 ? this : null);
            mPickTimeLl.setOnClickListener(this);
            // Returning false leaves the spinner's normal touch handling in place, so the
            // selection can change.
            mReplyDaySp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            mAddItemBtn.setVisibility(View.VISIBLE);
            mCommonNoteEt.setEnabled(true);
            mCourseContentEt.setEnabled(true);
            findViewById(R.id.add_file_label).setVisibility(View.VISIBLE);
            mAddFileLl.setVisibility(View.VISIBLE);

            // The grid's delete buttons follow the edit permission, and so does the
            // onDeleteBtnClick path that removes items.
            mUploadFileListAdapter.showDeleteBtn(true);
        } else {
            hiddenHeaderRightBtn();   // 隱藏右上角儲存按鈕
            mPickDateLl.setOnClickListener(null);
            mPickTimeLl.setOnClickListener(null);
            // Returning true consumes every touch on the spinner, so its selection cannot be
            // changed by touch in read-only mode.
            mReplyDaySp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });  //只可下拉選單 無法改選項
            mAddItemBtn.setVisibility(View.GONE);
            mCommonNoteEt.setEnabled(false);
            mCourseContentEt.setEnabled(false);
            findViewById(R.id.add_file_label).setVisibility(View.GONE);
            mAddFileLl.setVisibility(View.GONE);

            mUploadFileListAdapter.showDeleteBtn(false);
        }
    }

    /**
     * Shows or hides the attachment deadline line. When shown, the text is the entry's issue date
     * plus one calendar month, formatted with sdf. Calendar.add keeps the same day of month and
     * clamps it to the last day when the next month is shorter.
     */
    private void setCommonBookIssueTime(TextView fileDeadlineTv, boolean isVisible) {
        if (isVisible) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mContactBook.issueDate);
            calendar.add(Calendar.MONTH, 1);
            fileDeadlineTv.setVisibility(View.VISIBLE);
            fileDeadlineTv.setText(TextUtils.concat());
            fileDeadlineTv.setText(TextUtils.concat("◎", getString(R.string.download_due_format, sdf.format(calendar.getTime()))));
        } else {
            fileDeadlineTv.setVisibility(View.GONE);
            fileDeadlineTv.setText("");
        }
    }

    @Override
    public void initView() {
        // Binds every view field used elsewhere. It runs in onCreate before onNewIntent, which
        // attaches listeners and adapters to these views.
        super.initView();
        mCommonView = findViewById(R.id.eBaby_contact_book_common_view);
        mStudentView = findViewById(R.id.eBaby_contact_book_student_view);
        mTabRg = findViewById(R.id.add_eBaby_contact_book_rg);
        mPickDateLl = findViewById(R.id.pick_date_ll);
        mDateTv = findViewById(R.id.contact_book_date_tv);

        mPickTimeLl = findViewById(R.id.pick_release_time_ll);
        mTimeTv = findViewById(R.id.pick_release_time_tv);

        mReplyDaySp = findViewById(R.id.contact_book_parent_reply_day_sp);

        mCourseContentView = findViewById(R.id.common_course_content_view);
        mCourseContentEt = findViewById(R.id.common_course_content_et);

        mBringItemView = findViewById(R.id.bring_item_view);
        mAddItemBtn = findViewById(R.id.add_bring_item_btn);
        mBringItemList = findViewById(R.id.bring_item_list);

        mCommonNoteEt = findViewById(R.id.ebaby_contact_book_common_note);

        mAddFileLl = findViewById(R.id.add_file_ll);
        mAddPicBtn = findViewById(R.id.add_pic_btn);
        mAddVideoBtn = findViewById(R.id.add_video_btn);
        mAddAudioBtn = findViewById(R.id.add_audio_btn);
        mUploadFileGrid = findViewById(R.id.upload_file_gv);
        mFileDeadlineTv = findViewById(R.id.file_deadline_tv);

        mList = findViewById(R.id.eBaby_contact_book_list);
        mProgressBarLayout = findViewById(R.id.add_contact_book_pg_layout);
        mProgressBar = findViewById(R.id.add_contact_book_pb);
        mProgressBarTv = findViewById(R.id.add_contact_book_pb_tv);
    }

    /**
     * 取得學生
     */
    private void refreshList() {
        // Requests the students of this class for the date in mCalendar, formatted with sdf. It
        // needs mClass and mCalendar, which onNewIntent sets.
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .getBabyContactBookStudentList(mUserId, mSchoolId, mClass.subId, sdf.format(mCalendar.getTime()), mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBook>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        // Completion stops the list's refresh and load-more indicators.
                        super.onCompleted();
                        onLoad();
                    }

                    @Override
                    public void onNext(EBabyContactBook eBabyContactBook) {
                        // A null response keeps the current list. Otherwise the list is replaced
                        // by the response's student list and pushed to the adapter.
                        if (eBabyContactBook == null) return;
                        mStudentList = eBabyContactBook.babyContactBookStudentList;
                        mEBabyContactBookStudListAdapter.setData(mStudentList);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedInit) {
            refreshList();
        }
        mNeedInit = true;
    }

    /**
     * Ends the list's refresh and load-more states after a request completes.
     */
    private void onLoad() {
        mList.stopRefresh();
        mList.stopLoadMore();
    }


    /**
     * 從本機選圖
     */
    private void pickImageFromLocal() {
        // Switches back to image mode first, so the picker starts from the current or cached
        // images and their items are passed in as the preselection. The picker allows at most 10.
        loadTempPicList();
        Intent intent = new Intent(this, PickPicActivity.class);
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 10);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
    }


    private void pickVideoFromLocal() {
        // Opens the system picker filtered to video types. The result goes through
        // onActivityResult to the trim screen before it is attached.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
    }

    /**
     * Does nothing if already in image mode. Otherwise it switches to images and restores the
     * cached list, or an empty one. The cached list object itself becomes imageList, so later
     * edits change it too.
     */
    private void loadTempPicList() {
        if (mUploadFile == null) return;
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) return;
        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;
        if (mTempPicList == null) {
            mTempPicList = new ArrayList<>();
        }
        mUploadFile.imageList = mTempPicList;
    }

    /**
     * Copies the current images into a new list before a switch to video or audio. For example,
     * with 3 images, tapping add video stores a 3-item copy. attachVideo then clears the original
     * list, and a later add picture restores those 3 from the copy.
     */
    private void cacheTempPicList() {
        if (mUploadFile == null) return;
        if (mUploadFile.fileType != UploadFile.FILE_TYPE_IMAGE) return;
        mTempPicList = new ArrayList<>();
        mTempPicList.addAll(mUploadFile.imageList);
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before any click is handled, including the save button, pickers and
        // add buttons.
        Tool.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.header_right_btn:
                showSaveContactBookDialog();
                break;
            // Month values are zero-based in both Calendar and DatePicker, so they pass through
            // unchanged. Picking a date updates the label and at once reloads the students for
            // that date.
            case R.id.pick_date_ll:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                mCalendar.set(Calendar.YEAR, year);
                                mCalendar.set(Calendar.MONTH, month);
                                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                mDateTv.setText(sdf.format(mCalendar.getTime()));
                                refreshList();
                            }
                        },
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            // The picker starts from the entry's stored issueTime, not from the label. For
            // example, 08:30 splits into hour 8 and minute 30, and an empty value falls back to
            // 17:00. The false argument gives a 12-hour picker. The label is always written as
            // two-digit 24-hour text.
            case R.id.pick_release_time_ll:
                int hour = 17;  //預設17:00
                int min = 0;
                if (!TextUtils.isEmpty(mContactBook.issueTime)) {
                    String[] temp = TextUtils.split(mContactBook.issueTime, ":");
                    hour = Integer.parseInt(temp[0]);
                    min = Integer.parseInt(temp[1]);
                }
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        mTimeTv.setText(TextUtils.concat(df.format(hourOfDay), ":", df.format(minute)));
                    }
                }, hour, min, false);
                timePickerDialog.show();
                break;
            case R.id.add_pic_btn:
                mIsUploadFile = true;
                // On devices without a camera, the gallery opens directly with no choice dialog.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    pickImageFromLocal();
                    return;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.select_get_file_way)
                        .setAdapter(
                                new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                                        new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0: // pick pic
                                                pickImageFromLocal();
                                                break;
                                            // Taking a photo first switches to image mode. It then
                                            // refuses when 10 images are already attached.
                                            case 1: { // take new pic
                                                loadTempPicList();
                                                if (mUploadFile.imageList.size() >= 10) {
                                                    Tool.toastMsg(EBabyContactBookEditActivity.this, getString(R.string.over_select_limit, 10));
                                                    return;
                                                }
                                                //----------------------
                                                //------- 照相 -------
                                                //----------------------
                                                mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(EBabyContactBookEditActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                                                // The output file path is stored in the static
                                                // mTakeFile before the camera starts, because the
                                                // result handler reads the photo back from that
                                                // path. The file is shared through the FileProvider
                                                // authority named after the package plus
                                                // .fileprovider.
                                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                Uri photoURI = FileProvider.getUriForFile(EBabyContactBookEditActivity.this, getPackageName() + ".fileprovider", mTakeFile);
                                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                                startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PIC);
                                            }
                                        }
                                    }
                                }
                        ).show();
                break;
            case R.id.add_video_btn:
                mIsUploadFile = true;
                // Copies the current images before any video choice, so attachVideo's clear does
                // not lose them.
                cacheTempPicList();
                // Without a camera feature the method returns here, so neither the pick option nor
                // the record option is offered.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    return;
                }
                new AlertDialog.Builder(this)
                        .setTitle(R.string.select_get_file_way)
                        .setAdapter(
                                new ArrayAdapter<>(this, android.R.layout.select_dialog_item,
                                        new String[]{getString(R.string.pick_video), getString(R.string.record_video)}),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0: // pick video
                                                pickVideoFromLocal();
                                                break;
                                            case 1: { // take video
                                                //----------------------
                                                //------- 錄影 -------
                                                //----------------------
                                                Intent intent = new Intent(EBabyContactBookEditActivity.this, VideoRecordingActivity.class);
                                                // The limit is a static field on BaseActivity, set
                                                // to 180 seconds just before the recorder starts.
                                                BaseActivity.VIDEO_MAX_DURATION = 180;  // 最多只允許拍 3 分鐘
                                                startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                                                break;
                                            }
                                        }
                                    }
                                }
                        ).show();
                break;
            case R.id.add_audio_btn:
                mIsUploadFile = true;
                // Images are cached before recording audio for the same reason as for video. A
                // device with no microphone gets no response to the tap.
                cacheTempPicList();
                if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE))) return;

                //----------------------
                //------- 錄音 -------
                //----------------------
                Intent intent = new Intent(this, AudioRecordingActivity.class);
                // Audio recording uses the same static-limit approach, capped at 180 seconds.
                BaseActivity.AUDIO_MAX_DURATION = 180;  // 最多只允許錄 3 分鐘
                startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
                break;
            case R.id.add_bring_item_btn:
                if (mBringItemList == null) return;
                // Adds an empty editable row to the bring-item list.
                addBringItemView(null);
                break;
        }
    }

    private void showSaveContactBookDialog() {
        // Asks for confirmation first. Confirming saves with isAttachStudentList false, so a
        // successful save closes the screen.
        showAlertDialog(new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_save_ebaby_contact_book)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveContactBook(false);
                    }
                })
                .setNegativeButton(R.string.cancel, null));
    }

    /**
     * 先判斷有無新增檔案，如有則需與七牛同步後，再與server同步。
     * 其餘則直接與server同步
     */
    private void saveContactBook(boolean isAttachStudentList) {
        // 判斷上傳檔案類型 新增(有本機檔案路徑) 不更動 刪除
        boolean hasNewFile = false;
        // An item with a local imgPath is new and still needs uploading. Items loaded from the
        // server carry only serverPic. One new item is enough to take the upload path.
        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
            for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                if (!TextUtils.isEmpty(item.imgPath)) {
                    hasNewFile = true;
                    break;
                }
            }
        }

        // New files are uploaded first under the inline progress layout, and the server save runs
        // only from the helper's complete callback.
        if (hasNewFile) {   // 有新增檔案則先上傳至七牛
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.preparing_upload);
            // The helper receives the whole attachment list, along with credentials read again
            // from getUser_2.
            mQiniuUploadHelper = new QiniuUploadHelper(EBabyContactBookEditActivity.this, true, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token, mUploadFile.imageList, new QiniuUploadHelper.Callback() {
                @Override
                public void progress(int progress) {
                    // Progress only moves forward. The first value above the current one switches
                    // the bar from indeterminate to a 0 to 100 scale, and the label shows the
                    // percentage.
                    if (progress > mProgressBar.getProgress()) {
                        mProgressBar.setIndeterminate(false);
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(progress);
                        mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                    }
                }

                // After the uploads finish, the server save runs with its progress display on and
                // passes the caller's student-list flag through.
                @Override
                public void complete() {
                    // 七牛處理完成，進行與server同步作業
                    saveContactBookCommonToServer(true, isAttachStudentList);
                }

                @Override
                public void cancel() {
                }

            });
            mQiniuUploadHelper.start();
        } else {
            //直接更新server
            saveContactBookCommonToServer(false, isAttachStudentList);
        }
    }

    /**
     * 儲存聯絡簿(共同)
     */
    private void saveContactBookCommonToServer(boolean showProgressBar, final boolean loadStudentList) {
        // Shows the progress layout again when this save follows an upload.
        if (showProgressBar) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.code_success);
        }
        // commonData includes only the sections that are currently visible, so a section hidden by
        // the config is left out entirely rather than saved empty.
        HashMap<String, List<HashMap<String, String>>> commonDataMap = new HashMap<>();
        List<String> bringItemList = new ArrayList<>();  //攜帶物品

        if (mBringItemView.getVisibility() == View.VISIBLE) {
            // 處理聯絡簿共同填寫欄位
            int itemCount = mBringItemList.getChildCount();
            List<HashMap<String, String>> bringItemList2 = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                ViewGroup layout = (ViewGroup) (mBringItemList.getChildAt(i));
                HashMap<String, String> map = new HashMap<>();
                // Each row's first child is its EditText. Text is trimmed and empty rows are
                // dropped. For example, rows "Towel", "  " and "Cup " give bringRemk [Towel, Cup]
                // and the common_bring_remk list [{"1":"Towel"},{"1":"Cup"}].
                String bringItem = ((EditText) (layout.getChildAt(0))).getText().toString().trim();   // 需攜帶物品名稱(須於顯示上排除空格)
                if (!TextUtils.isEmpty(bringItem)) {
                    bringItemList.add(bringItem);
                    map.put("1", bringItem);
                    bringItemList2.add(map);
                }
            }
            commonDataMap.put("common_bring_remk", bringItemList2);
        }

        if (mCourseContentView.getVisibility() == View.VISIBLE) {
            List<HashMap<String, String>> courseContentDataMap = new ArrayList<>();
            HashMap<String, String> serverCourseContentList = new HashMap<>();
            // Course content is saved untrimmed, as one entry under key "1", even when it is
            // empty.
            serverCourseContentList.put("1", mCourseContentEt.getText().toString());
            courseContentDataMap.add(serverCourseContentList);
            commonDataMap.put("common_course_content", courseContentDataMap);
        }

        BodyParam.EBabyContactBook bodyParam = new BodyParam.EBabyContactBook();
        // A contact id of 0 sends a new entry. A non-zero id refers to the existing one.
        bodyParam.contactId = mContactBook.contact_id;
        // The long user id is narrowed to int for the request body.
        bodyParam.userId = (int) mUserId;
        bodyParam.schoolId = mSchoolId;
        bodyParam.issueDate = mCalendar.getTime();
        // The release time is sent as the label's text, for example 17:00, whether it came from
        // the default, the stored value or the picker.
        bodyParam.issueTime = mTimeTv.getText().toString().trim();
        bodyParam.schoolCourseId = mClass.subId;
        bodyParam.commonNote = mCommonNoteEt.getText().toString().trim();
        bodyParam.bringRemk = bringItemList;
        bodyParam.commonData = GsonHelper.createGson().toJson(commonDataMap, new TypeToken<HashMap>() {
        }.getType());
        // The selected spinner text, one of 1 to 5, is parsed back to the reply day count.
        bodyParam.parentReplyDay = Integer.parseInt(mReplyDaySp.getSelectedItem().toString());
        bodyParam.isUploadFile = mIsUploadFile;
        bodyParam.qiniuFileNameList = new ArrayList<>();
        // Only items with a serverPic name are listed. An item that has only a local imgPath
        // contributes nothing to this list.
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (!TextUtils.isEmpty(item.serverPic)) {   // 沒有路徑則為本機圖片非server圖片
                bodyParam.qiniuFileNameList.add(item.serverPic);
            }
        }
        bodyParam.apiToken = mApiToken;

        ApiHelper.getApiService()
                .saveEBabyContactBook(bodyParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        if (result == null) return;
                        // A positive code counts as success. The returned newId is stored so later
                        // saves send it and student rows open details.
                        if (result.code > 0) {
                            mContactBook.contact_id = (int) result.newId;
                            Tool.toastMsg(getApplicationContext(), R.string.save);
                            mProgressBarTv.setText(R.string.transfer_complete);
                            mProgressBarLayout.setVisibility(View.GONE);
                            // When saving was triggered by the student tab, the save button is
                            // hidden and the student list is shown and reloaded. A save from the
                            // confirm dialog closes the screen instead.
                            if (loadStudentList) {
                                mHeaderRightBtn.setVisibility(View.INVISIBLE);
                                mCommonView.setVisibility(View.GONE);
                                mStudentView.setVisibility(View.VISIBLE);
                                refreshList();
                            } else {
                                finish();
                            }
                        } else {
                            // On failure, the server's message is shown and the form stays open
                            // for another try.
                            Tool.toastMsg(getApplicationContext(), result.message);
                            mProgressBarLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 需攜帶物品 itemView
     */
    private void addBringItemView(String bringItem) {
        // Builds one bring-item row from its layout. Null or empty text gives a blank row for new
        // input.
        final View itemView = View.inflate(this, R.layout.list_item_ebaby_bring_item, null);
        EditText bringItemTv = (EditText) itemView.findViewById(R.id.bring_item_name_et);
        ImageButton deleteItemBtn = (ImageButton) itemView.findViewById(R.id.delete_bring_item_btn);
        if (TextUtils.isEmpty(bringItem)) {   // 新增項目
            bringItem = "";
        }
        bringItemTv.setText(bringItem);

        deleteItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button removes only its own row. Saving reads whatever rows remain in
                // mBringItemList.
                Tool.hideKeyboard(EBabyContactBookEditActivity.this);
                mBringItemList.removeView(itemView);
            }
        });

        // In read-only mode, the delete button is hidden and the row and all its children are
        // disabled.
        if (!mEnableEditCommon) {   // 無編輯權限則隱藏
            deleteItemBtn.setVisibility(View.GONE);
            enableDisableView(itemView, false);

        }

        mBringItemList.addView(itemView);
    }

    /**
     * 是否控制父view的子view(enabled)
     */
    public static void enableDisableView(View view, boolean enabled) {
        // Sets enabled on the view, then recurses into every child when it is a ViewGroup, so
        // nested fields change too.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    private void previewUploadFile(int selectedIndex) {
        // Does nothing with an empty list. Any preview already showing is dismissed first.
        if (mUploadFile.imageList == null || mUploadFile.imageList.size() <= 0) return;
        if (mPreviewDialog != null && mPreviewDialog.isShowing()) {
            mPreviewDialog.dismiss();
            mPreviewDialog = null;
        }

        // Images open in the preview dialog at the tapped index. With edit permission, the dialog
        // can remove items from the shared list and refresh the grid. Without it, download is
        // allowed only for director-level users.
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            PreviewImageDialog previewImageDialog;
            if (mEnableEditCommon) {    // 編輯狀態下可刪除預覽區檔案
                previewImageDialog = new PreviewImageDialog(EBabyContactBookEditActivity.this, new PreviewImageDialog.Callback() {
                    @Override
                    public void removeItem(int selectedIndex) {
                        if (selectedIndex < mUploadFile.imageList.size()) {
                            mUploadFile.imageList.remove(selectedIndex);
                            mUploadFileListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                previewImageDialog = new PreviewImageDialog(EBabyContactBookEditActivity.this, null);
                boolean enableDownload = getUser_2().userLevel == User.LEVEL_DIRECTOR;
                previewImageDialog.setEnableDownload(enableDownload);
            }
            previewImageDialog.setSelectedIndex(selectedIndex);
            previewImageDialog.setItems(mUploadFile.imageList);
            mPreviewDialog = previewImageDialog;
            mPreviewDialog.show();
        } else if (mUploadFile.fileType == UploadFile.FILE_TYPE_VIDEO) {
            try {
                Uri file;
                if (TextUtils.isEmpty(mUploadFile.imageList.get(0).serverPic)) {
                    File selectedFile = new File(mUploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        file = FileProvider.getUriForFile(EBabyContactBookEditActivity.this, getPackageName() + ".fileprovider", selectedFile);
                    } else {
                        file = Uri.parse(mUploadFile.imageList.get(0).imgPath);
                    }
                } else {
                    file = Uri.parse(ApiHelper.getQiniuUrl(mUploadFile.imageList.get(0).serverPic));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(file, "video/*");
                // Grants read access so the receiving app can open a FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mUploadFile.fileType == UploadFile.FILE_TYPE_AUDIO) {
            try {
                Uri file;
                if (TextUtils.isEmpty(mUploadFile.imageList.get(0).serverPic)) {
                    File selectedFile = new File(mUploadFile.imageList.get(0).imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        file = FileProvider.getUriForFile(EBabyContactBookEditActivity.this, getPackageName() + ".fileprovider", selectedFile);
                    } else {
                        file = Uri.parse(mUploadFile.imageList.get(0).imgPath);
                    }
                } else {
                    file = Uri.parse(ApiHelper.getQiniuUrl(mUploadFile.imageList.get(0).serverPic));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(file, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: // pick pic result
                if (resultCode == RESULT_OK) {
                    // The picker returns the full selection, which replaces the list. It starts
                    // from the ids passed in with EXTRA_NAME_SELECTED_IMAGE_IDS. The grid only
                    // refreshes when the result is not null.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");

                    // A null selection leaves the grid untouched.
                    if (mUploadFile.imageList != null) {
                        mUploadFileListAdapter.setData(mUploadFile.imageList);
                    }
                }
                break;
            // Reads the photo from mTakeFile, which onCreate restores if the activity was
            // recreated meanwhile.
            case REQUEST_CODE_TAKE_PIC: // camera result
                if (resultCode == RESULT_OK) {
                    String mTakeFilePath = mTakeFile.getAbsolutePath();
                    PickPicListAdapter.Item newPic = new PickPicListAdapter.Item();
                    newPic.imgPath = mTakeFilePath;
                    newPic.mimeType = "image/jpeg";
                    // 修正照片旋轉角度
                    try {
                        // Reads the EXIF orientation tag into degrees for the item. Tag values
                        // other than the four handled here leave the item's orientation as it was.
                        ExifInterface exif = new ExifInterface(mTakeFilePath);
                        int orientation = // 取得圖片旋轉角度
                                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                newPic.orientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                newPic.orientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                newPic.orientation = 270;
                                break;
                            case ExifInterface.ORIENTATION_NORMAL:
                                newPic.orientation = 0;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // sort is the item's 1-based position after it is added. With 3 images already
                    // attached, the new photo gets sort 4.
                    mUploadFile.imageList.add(newPic);
                    newPic.sort = mUploadFile.imageList.size();
                    mUploadFileListAdapter.setData(mUploadFile.imageList);
                }
                break;
            case REQUEST_CODE_PICK_VIDEO: // pick video result, trim before attaching
                if (resultCode == RESULT_OK) {
                    Intent trimIntent = new Intent(this, VideoTrimActivity.class);
                    // The picked URI is turned into a file path for the trim screen. If no path
                    // can be found, an upload-failure toast is shown and nothing is attached.
                    String realPath = Tool.getRealPathFromURI(this, data.getData(), true);
                    if (TextUtils.isEmpty(realPath)) {
                        Tool.toastMsg(this, R.string.code_error_upload_file_fail);
                        return;
                    }
                    trimIntent.putExtra("VIDEO_FILE_PATH", realPath);
                    startActivityForResult(trimIntent, REQUEST_CODE_TRIM_VIDEO);
                }
                break;
            case REQUEST_CODE_RECORD_VIDEO: // record result
            // Both the recorder and the trim screen return the video as the result intent's data
            // URI.
            case REQUEST_CODE_TRIM_VIDEO: { // trim result
                if (resultCode != RESULT_OK) break;
                try {
                    attachVideo(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case REQUEST_CODE_RECORD_AUDIO: { // record result
                // A cancelled audio recording changes nothing.
                if (resultCode != RESULT_OK) return;
                try {
                    attachAudio(data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Switches to video mode and replaces the list contents with a single item. The clear acts on
     * the current list object, which is why the click handlers cache images into a separate copy
     * beforehand.
     */
    private void attachVideo(Uri fileUri) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
        mUploadFile.imageList.clear();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(this, fileUri);
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = fileUri.toString();
        item.mimeType = "video/mpeg";
        // The thumbnail is a frame taken 100 microseconds into the video.
        item.videoFrame = media.getFrameAtTime(100);
        mUploadFile.imageList.add(item);
        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }

    /**
     * Switches to audio mode with a single item, using a fixed audio-file icon as its grid
     * thumbnail.
     */
    private void attachAudio(Uri fileUri) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
        mUploadFile.imageList.clear();
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = fileUri.toString();
        item.mimeType = "audio/mpeg";
        item.videoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);
        mUploadFile.imageList.add(item);
        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }
}
