package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookFile;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared static formatters are not thread-safe. Here they are only used inside onNext, which
     * observeOn(AndroidSchedulers.mainThread()) keeps on the main thread; keep any new use on that
     * thread too.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);

    private EditText mAccHandlingEt;
    private EditText mActivityOtherEt;
    private LinearLayout mActivityOtherView;
    private TextView mActivityPlanMulTv;
    private EditText mActivityToiletEt;
    private LinearLayout mActivityToiletView;
    private Button mAddDefecationBtn;
    private Button mAddDiaperBtn;
    private Button mAddEatFoodBtn;
    private Button mAddExcretionBtn;
    private LinearLayout mAddFileLl;
    private Button mAddHurtBtn;
    private Button mAddKissDrinkBtn;
    private Button mAddSchoolTempBtn;
    private Button mAddSleepBtn;
    private String mApiToken;
    private ScrollView mAtSchoolView;
    private EditText mBodyStatusOtherEt;
    private Spinner mBodyStatusSp;
    private TextView mBringBackMulTv;
    private EditText mBringBackOtherEt;
    private LinearLayout mBringBackOtherView;
    private EBabyContactBookStudentDetail mContactBookDetail;
    private int mContactBookDtlIdFromPush;
    private TextView mContactBookTimeTv;
    private TextView mDateTv1;
    private TextView mDateTv2;
    private Spinner mFeedMedSp;
    private boolean mFromPush;
    private boolean mInitTodayActSpinner1;
    private boolean mInitTodayActSpinner2;
    private boolean mInitTodayActSpinner3;
    private EditText mKissButtockHandleEt;
    private Spinner mKissButtockSp;
    private EditText mKissButtockSymOtherEt;
    private Spinner mKissButtockSymSp;
    private TextView mKissButtockTimeTv;
    private TextView mKissMealAftMulTv;
    private EditText mKissMealAftOtherEt;
    private LinearLayout mKissMealAftOtherView;
    private EditText mKissMealAftQtyEt;
    private TextView mKissMealAftTimeTv;
    private TextView mKissMealLunMulTv;
    private EditText mKissMealLunOtherEt;
    private LinearLayout mKissMealLunOtherView;
    private EditText mKissMealLunQtyEt;
    private TextView mKissMealLunTimeTv;
    private TextView mKissMealMorMulTv;
    private EditText mKissMealMorOtherEt;
    private LinearLayout mKissMealMorOtherView;
    private EditText mKissMealMorQtyEt;
    private TextView mKissMealMorTimeTv;
    private Spinner mKissShowerSp;
    private TextView mKissShowerTimeTv;
    private ScrollView mLearnView;
    private EditText mMilkStockEt;
    private Spinner mMilkStockSp;
    private EditText mMoodStatusHandleEt;
    private EditText mMoodStatusOtherEt;
    private EditText mMoodStatusReasonEt;
    private Spinner mMoodStatusSp;
    private Spinner mOverallPerformSp1;
    private Spinner mOverallPerformSp2;
    private Spinner mOverallPerformSp3;
    private TextView mParentNoteTv;
    private TextView mParentReplyFileDeadLineTv;
    private TextView mParentReplyTimeTv;
    private LinearLayout mParentReplyView;
    private EditText mParticipateOtherEt1;
    private EditText mParticipateOtherEt2;
    private EditText mParticipateOtherEt3;
    private Spinner mParticipateSp1;
    private Spinner mParticipateSp2;
    private Spinner mParticipateSp3;
    private TextView mPersonFileDeadlineTv;
    private TextView mPostedTodayMulTv;
    private EditText mPostedTodayOtherEt;
    private LinearLayout mPostedTodayOtherView;
    private int mSchoolId;
    private EBabyContactBookStudent mStudent;
    private TextView mStudentNameTv;
    private TextView mSupItemMulTv;
    private EditText mSupItemOtherEt;
    private LinearLayout mSupItemOtherView;
    private EditText mTeacherNoteEt;
    private Button mTeacherReplyBtn;
    private TextView mTeacherReplyFileDeadlineTv;
    private EditText mTeacherReplyMsgEt;
    private TextView mTeacherReplyTimeTv;
    private LinearLayout mTeacherReplyView;
    private EditText mTodayActOtherEt1;
    private EditText mTodayActOtherEt2;
    private EditText mTodayActOtherEt3;
    private TextView mTodayActivitiesLv2MulTv1;
    private TextView mTodayActivitiesLv2MulTv2;
    private TextView mTodayActivitiesLv2MulTv3;
    private Spinner mTodayActivitiesSp1;
    private Spinner mTodayActivitiesSp2;
    private Spinner mTodayActivitiesSp3;
    private TextView mUnWellAllergiesMulTv;
    private EditText mUnWellDiarrhoeaEt;
    private TextView mUnWellErythemaMulTv;
    private EditText mUnWellFeverEt;
    private TextView mUnWellMulTv;

    /**
     * Loads one contact book entry for a student and fills every section of the screen from the
     * response. The sections are the header, edit state, teacher files, parent reply, teacher
     * reply, at-school status JSON and learning status JSON. It then calls
     * postBabyContactBookDetail.
     */
    private void getEBabyContactBookDetail() {

        showProgressDialog(R.string.loading);

        // When opened from a push, the detail id comes from mContactBookDtlIdFromPush; otherwise
        // it comes from mStudent.contactDetail_id.
        ApiHelper.getApiService()
                .getBabyContactBookStudentDetail(mUserId, mSchoolId,  mFromPush ? mContactBookDtlIdFromPush : mStudent.contactDetail_id, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<EBabyContactBookStudentDetail>(getApplicationContext(), true) {
                    @Override
                    public void onNext(EBabyContactBookStudentDetail ebabyContactBookStudentDetail) {

                        // A null body leaves the screen as it is and skips everything below,
                        // including the final postBabyContactBookDetail call.
                        if(ebabyContactBookStudentDetail == null) {
                            return;
                        }

                        mContactBookDetail = ebabyContactBookStudentDetail;

                        setHeaderTitle(mContactBookDetail.schoolCourse_nm);

                        // Date and student name are filled from the response only on the push
                        // path; the non-push path does not set them here.
                        if (mFromPush) {
                            mDateTv1.setText(sdf.format(mContactBookDetail.issueDate));
                            mDateTv2.setText(sdf.format(mContactBookDetail.issueDate));
                            mStudentNameTv.setText(mContactBookDetail.student_nm);
                        }

                        // Editable mode enables both content panes, the header right button, the
                        // add-item buttons and the add-file row. Read-only mode disables them and
                        // hides the add-file row.
                        if (checkContactBookEditable()) {
                            setViewEnable(mAtSchoolView, true);
                            setViewEnable(mLearnView, true);
                            showHeaderRightBtn();
                            showAddOneItemButtons(true);
                            mAddFileLl.setVisibility(View.VISIBLE);
                        } else {
                            setViewEnable(mAtSchoolView, false);
                            setViewEnable(mLearnView, false);
                            showAddOneItemButtons(false);
                            // The whole pane was just disabled, so these file button rows are
                            // re-enabled one by one. This keeps existing attachments openable in
                            // read-only mode.
                            setViewEnable(findViewById(R.id.person_file_btn_ll), true);
                            setViewEnable(findViewById(R.id.parent_reply_file_ll), true);
                            setViewEnable(findViewById(R.id.teacher_reply_file_btn_ll), true);
                            hiddenHeaderRightBtn();
                            mAddFileLl.setVisibility(View.GONE);
                        }

                        mTeacherNoteEt.setText(mContactBookDetail.teacherNote);

                        mContactBookTimeTv.setVisibility(View.VISIBLE);
                        mContactBookTimeTv.setText(sdf1.format(mContactBookDetail.issueTime));

                        //---------------------------------------- 教師附件/圖片/音檔/影片檔	----------------------------------------//
                        //Upload File Area
                        final UploadFile uploadFileArea1 = new UploadFile();
                        List<EBabyContactBookFile> contactBookPersonFiles = mContactBookDetail.babyContactBookPersonFileList;
                        if (contactBookPersonFiles != null && contactBookPersonFiles.size() > 0) {

                            setFileDeadlineTime(mPersonFileDeadlineTv, true);

                            // With status 1, teacher files go into the shared mUploadFile and its
                            // list adapter, so they appear in the editable upload list. With any
                            // other status they go into a local UploadFile with preview buttons
                            // only.
                            if (mContactBookDetail.contactStatus_id == 1) {
                                for (EBabyContactBookFile file : contactBookPersonFiles) {
                                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                    item.serverPic = file.qiniuFileName;
                                    // fileType is overwritten on every pass, so after the loop the
                                    // upload's fileType is that of the last file with type 1, 2 or
                                    // 3. Any other type adds an item with no mimeType and leaves
                                    // fileType unchanged.
                                    if(file.fileType == 1) {
                                        item.mimeType = "image/jpeg";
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
                                mUploadFileListAdapter.setData(mUploadFile.imageList);
                            } else {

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
                                                // Every preview button opens the same UploadFile
                                                // from index 0, whichever media type the button
                                                // shows.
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

                        List<EBabyContactBookFile> personAttachFile = mContactBookDetail.babyContactBookPersonAttachList;
                        if (personAttachFile != null && personAttachFile.size() > 0) {
                            // Only the first attachment in the list is reachable from the button;
                            // any further entries are ignored.
                            personAttachBtn.setVisibility(View.VISIBLE);
                            final String personAttachFileName = personAttachFile.get(0).qiniuFileName;
                            personAttachBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The stored file name is turned into a full URL by
                                    // ApiHelper.getImgUrl and handed to whatever app handles
                                    // ACTION_VIEW for it.
                                    Intent fileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiHelper.getImgUrl(personAttachFileName)));
                                    startActivity(fileIntent);
                                }
                            });
                        }

                        //---------------------------------------- 家長回覆	----------------------------------------//
                        //問題反應 / 建議	-->	圖片/音檔/影片檔
                        final UploadFile uploadFileArea2 = new UploadFile();
                        List<EBabyContactBookFile> parentFiles = ebabyContactBookStudentDetail.babyContactBookParentFileList;
                        if (parentFiles != null && parentFiles.size() > 0) {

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

                            // These listeners are set even on buttons left hidden; a button only
                            // becomes visible when a file of its type was found above.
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

                        // The parent reply block shows only when contactStatus_id is 7 or more and
                        // there is a reply message or at least one parent file. In every other
                        // case it is hidden and cleared, so stale text from an earlier load does
                        // not remain.
                        if (mContactBookDetail.contactStatus_id >= 7) {
                            if (!TextUtils.isEmpty(mContactBookDetail.parentReplyMsg) || (parentFiles != null && parentFiles.size() > 0)) {
                                mParentReplyView.setVisibility(View.VISIBLE);
                                mParentNoteTv.setText(TextUtils.isEmpty(mContactBookDetail.parentReplyMsg) ? "" : mContactBookDetail.parentReplyMsg);
                                // A reply time of 0 ms or less counts as "no time": the label is
                                // hidden and left empty.
                                mParentReplyTimeTv.setVisibility(mContactBookDetail.parentReplyTime.getTime() > 0 ? View.VISIBLE : View.GONE);
                                mParentReplyTimeTv.setText(mContactBookDetail.parentReplyTime.getTime() > 0 ? sdf1.format(mContactBookDetail.parentReplyTime) : "");

                                // The parent reply log is fetched only when the parent reply block
                                // is actually shown.
                                getParentReplyLog();

                            } else {
                                mParentReplyView.setVisibility(View.GONE);
                                mParentNoteTv.setText("");
                                mParentReplyTimeTv.setVisibility(View.GONE);
                                mParentReplyTimeTv.setText("");
                            }
                        } else {
                            mParentReplyView.setVisibility(View.GONE);
                            mParentNoteTv.setText("");
                            mParentReplyTimeTv.setVisibility(View.GONE);
                            mParentReplyTimeTv.setText("");
                        }

                        //---------------------------------------- 老師回覆	----------------------------------------//
                        //問題反應 / 建議	-->	圖片/音檔/影片檔
                        final UploadFile uploadFileArea3 = new UploadFile();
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

                        // The teacher reply block depends on the parent having written a message.
                        // Parent files alone, without a message, keep it hidden.
                        if (mContactBookDetail.contactStatus_id >= 7) {
                            if (!TextUtils.isEmpty(mContactBookDetail.parentReplyMsg)) {
                                mTeacherReplyView.setVisibility(View.VISIBLE);
                                mTeacherReplyMsgEt.setText(mContactBookDetail.teacherReplyMsg);

                                // Unlike the parent time, a missing teacher time leaves the
                                // label's visibility and text as they were before.
                                if (mContactBookDetail.teacherReplyTime.getTime() > 0) {
                                    mTeacherReplyTimeTv.setVisibility(View.VISIBLE);
                                    mTeacherReplyTimeTv.setText(sdf1.format(mContactBookDetail.teacherReplyTime));
                                }


                                // Only the class teacher may answer, and only once. The reply
                                // area, send button and add-file row open only while
                                // teacherReplyMsg is still empty.
                                if (mContactBookDetail.isClassTeacher && TextUtils.isEmpty(mContactBookDetail.teacherReplyMsg)) {
                                    setViewEnable(mTeacherReplyView, true);
                                    mTeacherReplyBtn.setVisibility(View.VISIBLE);
                                    mAddFileLl.setVisibility(View.VISIBLE);
                                    setViewEnable(mAddFileLl, true);
                                }

                            } else {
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
                            // schoolStatusData is JSON of the form {key: [ {"1": value, "2":
                            // value, ...}, ... ]}. The numbered inner keys are field positions
                            // within that section.
                            HashMap<String, List<HashMap<String, String>>> map = GsonHelper.createGson().fromJson(ebabyContactBookStudentDetail.schoolStatusData, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                            }.getType());
                            // These groups collect keys that belong to one repeatable row. Each
                            // group is handed over in a single click after the loop, so its
                            // builder receives all of the group's keys together.
                            HashMap<String, List<HashMap<String, String>>> temp = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> eat = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> defecation = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> excretion = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> hurt = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> kissEat = new HashMap<>();
                            HashMap<String, List<HashMap<String, String>>> diaper = new HashMap<>();


                            for (Map.Entry<String, List<HashMap<String, String>>> entry : map.entrySet()) {

                                String key = entry.getKey();
                                List<HashMap<String, String>> data = entry.getValue();
                                HashMap<String, String> dataMap;
                                switch (key) {
                                    case "school_mood_status":
                                        // Single-value sections read only the first row; extra
                                        // rows are ignored. An empty list would throw here.
                                        dataMap = data.get(0);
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
                                        // setUnWellMultiOption gets the three multi-choice strings
                                        // after the texts are set, so the selection state matches
                                        // the displayed values.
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
                                        // The "other" input shows only when the selected text
                                        // contains "其他". Its text is still filled either way, so
                                        // it keeps the saved value if it is shown later.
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
                                        // The multi-option state is set from the saved choice
                                        // first. The text fields are then written explicitly, so
                                        // the displayed values are exactly what the server stored.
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
                                    // Group keys are only collected here. HashMap iteration order
                                    // is unspecified, so the rows cannot be built until every key
                                    // of the group has been seen.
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
                                    case "school_sleep":
                                        // The data travels to the click handler through the view
                                        // tag. performClick runs the handler at once, so the tag
                                        // must be set before the click.
                                        mAddSleepBtn.setTag(data);
                                        mAddSleepBtn.performClick();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // A group button is clicked only when at least one of its keys was
                            // present; otherwise no row is added.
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
                            // learnStatusData uses the same JSON shape as schoolStatusData.
                            HashMap<String, List<HashMap<String, String>>> learnMap = GsonHelper.createGson().fromJson(ebabyContactBookStudentDetail.learnStatusData, new TypeToken<HashMap<String, List<HashMap<String, String>>>>() {
                            }.getType());

                            for (Map.Entry<String, List<HashMap<String, String>>> entry : learnMap.entrySet()) {
                                String key = entry.getKey();
                                List<HashMap<String, String>> data = entry.getValue();
                                HashMap<String, String> dataMap;
                                switch (key) {
                                    case "learn_today_activities1":
                                        dataMap = data.get(0);

                                        // The init flag is set before the spinner selection is
                                        // applied below, so it is already true when that selection
                                        // happens.
                                        mInitTodayActSpinner1 = true;

                                        // Spaces are removed before the value is matched to a
                                        // spinner item and passed on as the first-level choice.
                                        String todayActSpinnerOption01 = getHashMapValueByKey(dataMap, "1").replaceAll(" ", "");
                                        setSpinnerByHashMapValue(mTodayActivitiesSp1, todayActSpinnerOption01);

                                        String todayActMulOption01 = getHashMapValueByKey(dataMap, "2");
                                        mTodayActivitiesLv2MulTv1.setText(todayActMulOption01);
                                        // The second-level multi-choice is restored from the saved
                                        // first-level choice and the saved multi text.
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
                                        setSpinnerByHashMapValue(mOverallPerformSp1, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_overall_performance2":
                                        setSpinnerByHashMapValue(mOverallPerformSp2, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_overall_performance3":
                                        setSpinnerByHashMapValue(mOverallPerformSp3, getHashMapValueByKey(data.get(0), "1"));
                                        break;
                                    case "learn_activity_description":
                                        // This field is looked up by id each time instead of being
                                        // held in a member field.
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
                                        // The toilet and other inputs are shown by substring
                                        // checks on the saved multi-choice text, "如廁練習" and "其他".
                                        // The inputs are filled whether shown or not.
                                        mActivityToiletView.setVisibility(actPlanMulOption01.contains("如廁練習") ? View.VISIBLE : View.GONE);
                                        mActivityToiletEt.setText(actPlanMulOption02);
                                        mActivityOtherView.setVisibility(actPlanMulOption01.contains("其他") ? View.VISIBLE : View.GONE);
                                        mActivityOtherEt.setText(actPlanMulOption03);
                                        setActPlanMultiOption(1, actPlanMulOption01);
                                        break;
                                    case "learn_posted_today":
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
                        // This runs only after every section has been filled from the response, so
                        // it sees the restored form state.
                        postBabyContactBookDetail(true, false);
                    }
                });
    }
}
