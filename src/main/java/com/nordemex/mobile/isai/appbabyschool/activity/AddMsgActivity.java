/*
 * Lets the user compose a new message, edit an existing one, or reply to one. The message has a
 * title, a body, an optional sticker and one kind of attachment: up to MAX_UPLOAD_COUNT pictures,
 * or a single video, or a single audio clip. Receivers are picked from a right-hand sliding menu,
 * and sending can be scheduled. onCreate wires the views and the SlidingActivityHelper, then
 * passes the launch Intent to onNewIntent, which sets up reply mode, edit mode or a new draft
 * restored through ZyoSharePrefence. Receiver buttons in onClick point mReceiveList at one of
 * several per-type lists and open PickMsgTargetListFragment, whose onDone callback fills that
 * list. Submitting first runs QiniuUploadHelper when any attachment lacks a serverPic, then
 * submitMsg posts or puts a BodyParam.MsgDetail, with mProcessing guarding the back button
 * meanwhile.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.fragment.BaseFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PickMsgTargetListFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.UploadFileTask;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Besides the screen logic, implements SlidingActivityBase by forwarding every menu call to
 * mHelper, and receives the picker fragment's results through PickMsgTargetListFragment.Callback.
 */
public class AddMsgActivity extends BaseActivity implements SlidingActivityBase, BaseFragment.OnFragmentInteractionListener, View.OnClickListener, PickMsgTargetListFragment.Callback {

    /** 公告通知id */
    public long mStayNotifyId;
    /** 考试id */
    public long mExamId;
    /** 考试类型 */
    public int mExamType;
    /** 考试成绩id（主任） */
    public long mExamReviewIdDirector;
    /** 校园记录id */
    public long mSchoolRecordId;
    /** 报告单明细id（主任） */
    public long mReportCardDetailIdDirector;
    /** 报告单明细id（家长） */
    public long mReportCardDetailIdParent;
    /** 私信老师id */
    public long mMsgToTeacherId;
    /** 信息标题 */
    public String mTitle;


    /**
     * Draft storage keys: onPause writes the unsent title and body under these, onNewIntent
     * restores them for a new message, and a successful post of a new message sets both to an
     * empty string.
     */
    private static final String SP_KEY_NEW_MSG_LAST_TITLE = "SP_KEY_NEW_MSG_LAST_TITLE";
    private static final String SP_KEY_NEW_MSG_LAST_CONTENT = "SP_KEY_NEW_MSG_LAST_CONTENT";

    /**
     * Intent extra keys read in onNewIntent; every numeric id defaults to 0 there, and 0 is
     * treated throughout as "not given".
     */
    public static final String EXTRA_NAME_TITLE = "EXTRA_NAME_TITLE";
    public static final String EXTRA_NAME_EXAM_ID = "EXTRA_NAME_EXAM_ID";
    public static final String EXTRA_NAME_EXAM_TYPE = "EXTRA_NAME_EXAM_TYPE";
    public static final String EXTRA_NAME_STAY_NOTIFY_ID = "EXTRA_NAME_STAY_NOTIFY_ID";
    public static final String EXTRA_NAME_SCHOOL_RECORD_ID = "EXTRA_NAME_SCHOOL_RECORD_ID";
    public static final String EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR = "EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR";
    public static final String EXTRA_NAME_REPORT_CARD_DETAIL_ID_PARENT = "EXTRA_NAME_REPORT_CARD_DETAIL_ID_PARENT";
    public static final String EXTRA_NAME_EXAM_SCORE_ID_DIRECTOR = "EXTRA_NAME_EXAM_SCORE_ID_DIRECTOR";
    public static final String EXTRA_NAME_MSG_TO_TEACHER_ID = "EXTRA_NAME_MSG_TO_TEACHER_ID";
    public static final String EXTRA_NAME_MSG_TO_TEACHER_NAME = "EXTRA_NAME_MSG_TO_TEACHER_NAME";
    public static final String EXTRA_NAME_MSG = "EXTRA_NAME_MSG";
    public static final String EXTRA_NAME_SUBJECT_TYPE = "EXTRA_NAME_SUBJECT_TYPE";
    public static final String EXTRA_NAME_REPLY_MSG_ITEM = "EXTRA_NAME_REPLY_MSG_ITEM";

    /**
     * Cap on attached pictures, sent to PickPicActivity and checked before starting the camera;
     * video and audio never hold more than one item because attachVideo and attachAudio clear the
     * list first.
     */
    private static final int MAX_UPLOAD_COUNT = 30;

    /**
     * Subject type values come in through EXTRA_NAME_SUBJECT_TYPE and are passed unchanged to the
     * server as detail.subjectType; a missing extra yields 0, the same as SUBJECT_TYPE_DEFAULT.
     */
    public static final int SUBJECT_TYPE_DEFAULT = 0;
    public static final int SUBJECT_TYPE_EXAMSCORE = 1;
    public static final int SUBJECT_TYPE_STAYNOTI = 2;
    public static final int SUBJECT_TYPE_REPORTCARD = 3;

    /**
     * Must exist before setContentView runs, because the overridden setContentView registers the
     * inflated view with it.
     */
    private SlidingActivityHelper mHelper;
    /**
     * Receiver picker fragment shown in the sliding menu; onClick tells it which target type and
     * current selection to display.
     */
    private PickMsgTargetListFragment mMainmenuList;
    private SlidingMenu mSlidingMenu;
    private Button mDelReservedMsgBtn;
    private TextView mReceiverNameTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached user used by the reserve, draft and ldClassGetMsgTarget paths; other code reads
        // getUser_2() afresh.
        mUser = getUser_2();
        mUploadFile = new UploadFile();
        mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

        // Default schedule time is ten minutes ahead, the same lead that checkReserveTime
        // enforces.
        mReservedTime = Calendar.getInstance();
        mReservedTime.add(Calendar.MINUTE, 10);

        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);
        // Restores the camera output path after recreation so the REQUEST_CODE_TAKE_PIC result can
        // still find the photo; the key matches onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("STATE_TAKE_FILE_PATH") != null) {
            mTakeFile = new File(savedInstanceState.getString("STATE_TAKE_FILE_PATH"));
        }
        // Sticker container heights: 40 dp while showing the empty sticker button, 60 dp once a
        // sticker image is shown.
        mDp40 = Tool.transDP2PX(this, 40);
        mDp60 = Tool.transDP2PX(this, 60);

        // One remembered selection per receiver type, so switching radio buttons back and forth
        // restores earlier picks; mReceiveList is later made to refer to one of these lists.
        mClassReceiveList = new ArrayList<>();
        mParentReceiveList = new ArrayList<>();
        mParentTeacherReceiveList = new ArrayList<>();
        mSchoolReceiveList = new ArrayList<>();
        mBranchParentReceiveList = new ArrayList<>();
        mBranchTeacherReceiveList = new ArrayList<>();

        // SlidingMenu
        setContentView(R.layout.activity_add_msg);
        // The behind view holds R.id.main_menu_content, the container for the picker fragment
        // added below.
        setBehindContentView(R.layout.sliding_main_menu);

        // customize the SlidingMenu
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mMainmenuList = PickMsgTargetListFragment.newInstance(false);
            t.replace(R.id.main_menu_content, mMainmenuList);
            t.commit();
        } else {
            mMainmenuList = (PickMsgTargetListFragment)this.getSupportFragmentManager().findFragmentById(R.id.main_menu_content);
        }
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // The menu opens from the right, and with TOUCHMODE_NONE it opens only through showMenu or
        // toggle calls, never by swiping.
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Binds all view fields; the listener setup below depends on them being non-null.
        initView();
        setHeaderTitle(getString(R.string.title_activity_add_msg));
        setHeaderRightBtnTitle(R.string.submit);
        setHeaderRightBtnOnClickListener(this);

        mMsgStickerPicBtn.setOnClickListener(this);
        mUploadPreviewBtn.setOnClickListener(this);
        mUploadImgBtn.setOnClickListener(this);
        mUploadSoundBtn.setOnClickListener(this);
        mUploadVideoBtn.setOnClickListener(this);
        mMsgOnlyIssuerViewLl.setOnClickListener(this);

        int userLevel = getUser_2().userLevel;
        // Teachers and directors may address classes, parents or school staff; every other level
        // keeps only the school option, and the scheduling row and the separators between options
        // are hidden.
        if (userLevel == User.LEVEL_TEACHER || userLevel == User.LEVEL_DIRECTOR) {
            mReceiveTypeClassRb.setOnClickListener(this);
            mReceiveTypeParentRb.setOnClickListener(this);
            mReceiveTypeSchoolRb.setOnClickListener(this);
        } else {
            findViewById(R.id.add_msg_reserve_layout).setVisibility(View.GONE);
            mReceiveTypeClassRb.setVisibility(View.GONE);
            mReceiveTypeParentRb.setVisibility(View.GONE);

            findViewById(R.id.add_msg_receiver_note_tv).setVisibility(View.GONE);

            findViewById(R.id.add_msg_receiver_rg_or1).setVisibility(View.GONE);
            findViewById(R.id.add_msg_receiver_rg_or2).setVisibility(View.GONE);
            mReceiveTypeSchoolRb.setOnClickListener(this);
        }

        boolean isHQ = (getUser_2().isHQ == 1);
        // The branch receiver group appears only for a director whose account has isHQ set to 1.
        if (isHQ && userLevel== User.LEVEL_DIRECTOR) {
            mReceiveTypeBranchRg.setVisibility(View.VISIBLE);
            mReceiveTypeBranchParentRb.setOnClickListener(this);
            mReceiveTypeBranchTeacherRb.setOnClickListener(this);
        }

        mSetReserveTimeBtn.setOnClickListener(this);

        // Decides whether users below teacher level get their receivers loaded automatically
        // instead of choosing them.
        mIsLdClassMsg = (mUser.enableSchoolMsgRole == 1);

        // In that automatic case the picker row stays in the layout but invisible, the type is
        // fixed to school, and ldClassGetMsgTarget runs with an empty id list; its result reaches
        // onDone as if chosen in the menu.
        if (mUser.userLevel < User.LEVEL_TEACHER && mIsLdClassMsg) {
            mSelectTargetLl.setVisibility(View.INVISIBLE);
            mReceiverType=MsgTarget.MSG_TARGET_TYPE_SCHOOL;
            mReceiveList = new ArrayList<>();
            ldClassGetMsgTarget(mReceiverType);
        } else {
            mSelectTargetLl.setVisibility(View.VISIBLE);
        }

        // Launch extras go through the same path as later intents, so all mode setup lives in
        // onNewIntent.
        onNewIntent(getIntent());
    }

    private boolean mIsLdClassMsg;

    private User mUser;
    private SimpleDateFormat mSdf;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // Every call re-reads all extras, so an intent without an id resets that id to 0.
        mTitle = intent.getStringExtra(EXTRA_NAME_TITLE);
        mExamId = intent.getLongExtra(EXTRA_NAME_EXAM_ID, 0);
        mExamType = intent.getIntExtra(EXTRA_NAME_EXAM_TYPE, 0);
        mStayNotifyId = intent.getLongExtra(EXTRA_NAME_STAY_NOTIFY_ID, 0);
        mSchoolRecordId = intent.getLongExtra(EXTRA_NAME_SCHOOL_RECORD_ID, 0);
        mReportCardDetailIdDirector = intent.getLongExtra(EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR, 0);
        mReportCardDetailIdParent = intent.getLongExtra(EXTRA_NAME_REPORT_CARD_DETAIL_ID_PARENT, 0);
        mExamReviewIdDirector = intent.getLongExtra(EXTRA_NAME_EXAM_SCORE_ID_DIRECTOR, 0);
        mMsgToTeacherId = intent.getLongExtra(EXTRA_NAME_MSG_TO_TEACHER_ID, 0);

        mSubjectType = intent.getIntExtra(EXTRA_NAME_SUBJECT_TYPE, 0);
        mMsgSubject = (MsgSubject) intent.getSerializableExtra(EXTRA_NAME_MSG);
        mMsgReplyItem = (MsgReplyItem) intent.getSerializableExtra(EXTRA_NAME_REPLY_MSG_ITEM);

        // Reply mode: the only receiver is the author of the replied item, and the receiver choice
        // controls are hidden. The early return below skips the title, draft, edit and scheduling
        // setup further down.
        mIsReply = false;
        if (mMsgReplyItem != null) {
            mIsReply = true;

            mReceiverType = MsgTarget.MSG_TARGET_TYPE_REPLY;
            mMsgTitleEt.setText(mTitle);
            // Quotes the replied text under a blank first line; replying to "See you" starts the
            // body as an empty line followed by ">>See you".
            mMsgContentEt.setText(TextUtils.concat("\n", ">>", mMsgReplyItem.content));
            mReceiveList = new ArrayList<>();
            // A dedicated list not shared with the per-type lists; onDone resets it to this single
            // issuer before adding more receivers.
            mReceiveList.add(mMsgReplyItem.issueUserId);
            mReceiveTypeRg.setVisibility(View.GONE);
            mReceiverNameTv.setVisibility(View.GONE);

            TextView tv = (TextView) findViewById(R.id.add_msg_receiver_note_tv);
            tv.setText(mMsgReplyItem.issuerName);

            findViewById(R.id.add_msg_receiver_note_tv).setVisibility(View.VISIBLE);

            // Lets the replier add parents or teachers on top of the issuer; for
            // automatic-receiver users above parent level the button is hidden and the targets are
            // fetched at once as the parent-teacher type.
            mParentTeacherBtn.setVisibility(View.VISIBLE);
            mParentTeacherBtn.setOnClickListener(this);
            if (mIsLdClassMsg && mUser.userLevel>User.LEVEL_PARENT) {
                mParentTeacherBtn.setVisibility(View.GONE);
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER;
                ldClassGetMsgTarget(mReceiverType);
            }
            // Reply-only restriction is turned off and its row hidden, so a reply never carries
            // it.
            mMsgOnlyIssuerViewCb.setChecked(false);
            mMsgOnlyIssuerViewLl.setVisibility(View.GONE);

            // The body field gets focus through a Runnable posted 100 ms later rather than
            // immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMsgContentEt.requestFocus();
                }
            }, 100);
            return;
        }

        if (mTitle != null) {
            mMsgTitleEt.setText(mTitle);
        }

        // 由记录或报告单发起时，隐藏班级、家长及分校选项
        if (mSchoolRecordId > 0 || mReportCardDetailIdDirector > 0 || mReportCardDetailIdParent > 0 || mExamReviewIdDirector > 0) {
            // Only directors lose the class, parent and branch options here; other levels keep the
            // choices set up in onCreate.
            if (getUser_2().userLevel == User.LEVEL_DIRECTOR) {
                mReceiveTypeClassRb.setVisibility(View.GONE);
                mReceiveTypeParentRb.setVisibility(View.GONE);

                findViewById(R.id.add_msg_receiver_note_tv).setVisibility(View.GONE);

                findViewById(R.id.add_msg_receiver_rg_or1).setVisibility(View.GONE);
                findViewById(R.id.add_msg_receiver_rg_or2).setVisibility(View.GONE);
                mReceiveTypeBranchRg.setVisibility(View.GONE);
            }
        }

        // Messaging one teacher preselects the school type with that single id; mSchoolReceiveList
        // refers to the same list, so clicking the school radio later keeps it.
        if (mMsgToTeacherId > 0) {
            mReceiverType = MsgTarget.MSG_TARGET_TYPE_SCHOOL;
            mReceiveList = new ArrayList<>();
            mReceiveList.add(mMsgToTeacherId);
            mReceiveTypeSchoolRb.setChecked(true);
            mSchoolReceiveList = mReceiveList;
            mReceiverNameTv.setText(intent.getStringExtra(EXTRA_NAME_MSG_TO_TEACHER_NAME));
        }

        // 新发信息才设置
        if (mExamId == 0 && mStayNotifyId == 0 && mSchoolRecordId == 0 && mReportCardDetailIdDirector == 0 && mReportCardDetailIdParent == 0 && mExamReviewIdDirector == 0) {
            String msgTitle = ZyoSharePrefence.getStringValue(this, SP_KEY_NEW_MSG_LAST_TITLE);
            if (!TextUtils.isEmpty(msgTitle)) {
                mMsgTitleEt.setText(msgTitle);
                mMsgTitleEt.setSelection(msgTitle.length());
            }

            String msgContent = ZyoSharePrefence.getStringValue(this, SP_KEY_NEW_MSG_LAST_CONTENT);
            if (!TextUtils.isEmpty(msgContent)) {
                mMsgContentEt.setText(msgContent);
                mMsgContentEt.setSelection(msgContent.length());
            }
        }

        // Users below teacher level can never restrict replies to the issuer.
        if (getUser_2().userLevel < User.LEVEL_TEACHER) {
            mMsgOnlyIssuerViewLl.setVisibility(View.GONE);
        }

        // Edit mode: a director editing a message someone else issued loses the submit button;
        // INVISIBLE keeps its space in the header.
        if (mMsgSubject != null) {
            setHeaderTitle(getString(R.string.edit_msg));
            if (getUser_2().userLevel==User.LEVEL_DIRECTOR && mMsgSubject.issueUserId!=getUser_2().userId) {
                mHeaderRightBtn.setVisibility(View.INVISIBLE);
            }

            mMsgTitleEt.setText(mMsgSubject.title);
            mMsgContentEt.setText(mMsgSubject.content);

            // The view tag carries the emoji id that submit reads back; Glide loads a 100x100
            // bitmap and the container grows to 60 dp once it arrives.
            if (mMsgSubject.emojiId > 0) {
                mMsgStickerPicIv.setTag(mMsgSubject.emojiId);
                Glide.with(this).load(ApiHelper.getImgUrl(mMsgSubject.emojiPic)).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mMsgStickerPicIv.setImageBitmap(resource);
                        ((ViewGroup)mMsgStickerPicIv.getParent()).getLayoutParams().height = mDp60;
                    }
                });
            }

            // Parses the comma-separated id list, for example "12,34" into [12, 34]. A non-numeric
            // entry throws inside the try, leaving the list filled only up to that entry and no
            // radio button checked.
            if (!TextUtils.isEmpty(mMsgSubject.receiverIdList)) {
                mReceiverType = mMsgSubject.receiverType;
                try {
                    String[] idlist = mMsgSubject.receiverIdList.split(",");
                    mReceiveList = new ArrayList<>();
                    for (String id : idlist) {
                        mReceiveList.add(Long.parseLong(id));
                    }

                    // Types 1 to 3 check a radio in the main group and clear the branch group; 4
                    // and 5 do the reverse. Each aliases the matching per-type list to
                    // mReceiveList. Type 6 hides the main group and lists the receiver names
                    // joined by commas. Any other value keeps the list but checks nothing.
                    switch (mMsgSubject.receiverType) {
                        case 1:
                            mReceiveTypeBranchRg.clearCheck();
                            mReceiveTypeClassRb.setChecked(true);
                            mClassReceiveList = mReceiveList;
                            break;
                        case 2:
                            mReceiveTypeBranchRg.clearCheck();
                            mReceiveTypeParentRb.setChecked(true);
                            mParentReceiveList = mReceiveList;
                            break;
                        case 3:
                            mReceiveTypeBranchRg.clearCheck();
                            mReceiveTypeSchoolRb.setChecked(true);
                            mSchoolReceiveList = mReceiveList;
                            break;
                        case 4:
                            mReceiveTypeRg.clearCheck();
                            mReceiveTypeBranchParentRb.setChecked(true);
                            mBranchParentReceiveList = mReceiveList;
                            break;
                        case 5:
                            mReceiveTypeRg.clearCheck();
                            mReceiveTypeBranchTeacherRb.setChecked(true);
                            mBranchTeacherReceiveList = mReceiveList;
                            break;
                        case 6:
                            mReceiveTypeRg.setVisibility(View.GONE);
                            TextView tv = (TextView) findViewById(R.id.add_msg_receiver_note_tv);
                            tv.setText("");
                            for (String receiverName : mMsgSubject.receiveNameList) {
                                if (tv.length() > 0) {
                                    tv.append(",");
                                }

                                tv.append(receiverName);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mMsgOnlyIssuerViewCb.setChecked(mMsgSubject.restrictReply);
            // A positive reserve time fills the working calendar, and mFinalReservedTime then
            // refers to that same Calendar object, so later picker changes move both.
            if (mMsgSubject.reserveTime != null && mMsgSubject.reserveTime.getTime() > 0) {
                mReservedTime.setTime(mMsgSubject.reserveTime);
                mFinalReservedTime = mReservedTime;

            }

            // Rebuilds the attachment list from server names: an "audio_" prefix marks audio,
            // "video_" marks video, and anything else is an image. fileType ends up as the type of
            // the last name. The preview is refreshed for each name, always showing the first
            // item.
            if (mMsgSubject.msgPicList != null && mMsgSubject.msgPicList.size() > 0) {
                for (String pic : mMsgSubject.msgPicList) {
                    boolean refreshPreview = false;
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.serverPic = pic;
                    if (pic.startsWith("audio_")) {
                        refreshPreview = false;
                        item.mimeType = "audio/mpeg";
                        mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
                    } else if (pic.startsWith("video_")) {
                        refreshPreview = false;
                        item.mimeType = "video/mpeg";
                        mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
                    } else {
                        refreshPreview = true;
                        item.mimeType = "image/jpeg";
                        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;
                    }

                    mUploadFile.imageList.add(item);
                    refreshPreviewBtn(refreshPreview);
                }
            }
        }

        // Scheduling controls depend on enableReserveSchoolMsg being 1; the delete-scheduled
        // button appears only when editing an existing message.
        boolean isHQ = (getUser_2().enableReserveSchoolMsg == 1);
        if (isHQ) {
            mAddMsgReserveTv.setVisibility(View.VISIBLE);
            mReserveMsgToggleBtn.setVisibility(View.VISIBLE);
            mDelReservedMsgBtn.setVisibility(mMsgSubject == null? View.GONE: View.VISIBLE);
            mDelReservedMsgBtn.setOnClickListener(this);
            // Three cases: an already scheduled message shows its time with the toggle locked on;
            // an edited message that was never scheduled hides all scheduling controls; a new
            // message gets a toggle that shows or hides the time button.
            if (mMsgSubject != null && mMsgSubject.reserveTime != null && mMsgSubject.reserveTime.getTime() > 0 && mMsgSubject.isReserved == 1) {
                mAddMsgReserveTv.setVisibility(View.VISIBLE);
                mReserveMsgToggleBtn.setVisibility(View.VISIBLE);
                mReserveMsgToggleBtn.setEnabled(false); // 预约中的不能取消
                mReserveMsgToggleBtn.setChecked(true);
                mSetReserveTimeBtn.setVisibility(View.VISIBLE);
                mSetReserveTimeBtn.setText(mSdf.format(mMsgSubject.reserveTime));
                mSetReserveTimeBtn.requestFocus();
                mSetReserveTimeBtn.setFocusableInTouchMode(false);
            } else if (mMsgSubject != null && mMsgSubject.isReserved == 0) {
                mAddMsgReserveTv.setVisibility(View.GONE);
                mReserveMsgToggleBtn.setVisibility(View.GONE);
                mSetReserveTimeBtn.setVisibility(View.GONE);
            } else {

                mReserveMsgToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        mSetReserveTimeBtn.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        if (isChecked) {
                            mSetReserveTimeBtn.requestFocus();
                        }
                    }
                });
            }


            // Picking a date stores year, month and day, corrects the time with checkReserveTime,
            // then opens a 24-hour time picker preset to the calendar's current hour and minute.
            mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mReservedTime.set(Calendar.YEAR, year);
                    mReservedTime.set(Calendar.MONTH, monthOfYear);
                    mReservedTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    checkReserveTime();

                    TimePickerDialog timePickerDialog = new TimePickerDialog(AddMsgActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mReservedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mReservedTime.set(Calendar.MINUTE, minute);

                            // A time earlier than ten minutes from now on that day is moved
                            // forward with a warning; the button text and mFinalReservedTime are
                            // updated in either case.
                            boolean needFix = checkReserveTime();
                            if (needFix) {
                                Tool.toastMsg(AddMsgActivity.this, R.string.must_after_time_activity_add_msg);
                            }

                            mSetReserveTimeBtn.setText(mSdf.format(mReservedTime.getTime()));
                            mFinalReservedTime = mReservedTime;
                        }
                    }, mReservedTime.get(Calendar.HOUR_OF_DAY), mReservedTime.get(Calendar.MINUTE), true);

                    timePickerDialog.show();
                }
            }, mReservedTime.get(Calendar.YEAR), mReservedTime.get(Calendar.MONTH), mReservedTime.get(Calendar.DAY_OF_MONTH));
            // The earliest selectable date is ten seconds before the dialog is built, so today can
            // still be picked but earlier days cannot.
            mDatePickerDialog.getDatePicker().setMinDate(new Date().getTime()-10000);
        }
    }

    /**
     * Moves the working time forward to ten minutes from now and returns true when that changed
     * anything. Only the calendar day of now-plus-ten is checked: at 14:05, picking 14:00 today
     * becomes 14:15 and returns true, while any other day passes unchanged and returns false.
     * Seconds are not compared.
     */
    private boolean checkReserveTime() {
        int year = mReservedTime.get(Calendar.YEAR);
        int month = mReservedTime.get(Calendar.MONTH);
        int day = mReservedTime.get(Calendar.DAY_OF_MONTH);
        int hour = mReservedTime.get(Calendar.HOUR_OF_DAY);
        int minute = mReservedTime.get(Calendar.MINUTE);

        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 10);
        if (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) == day) {
            if (now.after(mReservedTime)) {
                int hour1 = now.get(Calendar.HOUR_OF_DAY);
                int minute1 = now.get(Calendar.MINUTE);
                if (hour1 != hour || minute1 != minute) {
                    mReservedTime.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                    mReservedTime.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        // Keeps a draft only for a new, unsent, non-reply message without an exam or stay-notify
        // id; other context ids do not block saving. After a successful post mAddMsgDone stops the
        // emptied draft from being written again.
        boolean isModify = (!mAddMsgDone && mMsgSubject == null && mExamId <= 0 && mStayNotifyId <= 0 && !mIsReply);
        if (isModify) {
            ZyoSharePrefence.setValue(this, SP_KEY_NEW_MSG_LAST_TITLE, mMsgTitleEt.getText().toString());
            ZyoSharePrefence.setValue(this, SP_KEY_NEW_MSG_LAST_CONTENT, mMsgContentEt.getText().toString());
        }
        super.onPause();
    }

    /**
     * Static, so it is shared by all instances; it is also saved in the instance state and
     * restored in onCreate.
     */
    private static File mTakeFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_MSG_STICKER: // 选择贴图
                // The sticker picker returns the id and a ready bitmap in its extras;
                // RESULT_USER_CANCEL resets the button to the empty state, and any other result
                // changes nothing.
                if (resultCode == RESULT_OK) {
                    int emojiId = data.getIntExtra("EXTRA_NAME_EMOJI_ID", 0);
                    Bitmap bitmap = data.getParcelableExtra("EXTRA_NAME_PICK_BITMAP");
                    mMsgStickerPicIv.setTag(emojiId);
                    mMsgStickerPicIv.setImageBitmap(bitmap);
                    ((ViewGroup)mMsgStickerPicIv.getParent()).getLayoutParams().height = mDp60;
                } else if (resultCode == RESULT_USER_CANCEL) {
                    resetStickBtn();
                }
                break;

            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: { // 选择图片
                if (resultCode == RESULT_OK) {
                    // The gallery picker returns the whole selection, which replaces the current
                    // list; an empty selection clears and hides the preview.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
                        refreshPreviewBtn(true);
                    } else {
                        mUploadPreviewImg.setImageDrawable(null);
                        mUploadPreviewText.setText("");
                        mUploadPreviewBtn.setVisibility(View.GONE);
                    }
                }
            } break;

            case REQUEST_CODE_TAKE_PIC: { // 拍照
                if (resultCode == RESULT_OK) {
                    // mTakeFile must still be set from the capture request or from restored state,
                    // because the photo was written to that path.
                    String fileName = mTakeFile.getAbsolutePath();
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.imgPath = fileName;
                    item.mimeType = "image/jpeg";
                    try {
                        ExifInterface exifInterface = new ExifInterface(fileName);
                        int orientation
                                = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // Maps EXIF rotation to degrees; any other EXIF value, such as a mirrored
                        // one, leaves the item's orientation unchanged.
                        switch (orientation) {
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
                    // Sort position is one-based: the first photo in an empty list gets 1.
                    item.sort = mUploadFile.imageList.size();
                    refreshPreviewBtn(true);
                }
            } break;

            case REQUEST_CODE_PICK_VIDEO: { // 从本地选择的视频，先进行裁剪
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, VideoTrimActivity.class);
                    // Teacher level and above get a trim limit of 300, other users 180; the
                    // recording paths use the same split.
                    int limitDuration = getUser_2().userLevel>=User.LEVEL_TEACHER? 300 : 180;
                    intent.putExtra("TRIM_MAX_DURATION", limitDuration);
                    // An unresolvable path aborts with an error toast instead of opening the
                    // trimmer.
                    String filePath = Tool.getRealPathFromURI(this, data.getData(), true);
                    if (TextUtils.isEmpty(filePath)) {
                        Tool.toastMsg(this, R.string.code_error_upload_file_fail);
                        return;
                    }
                    intent.putExtra("VIDEO_FILE_PATH", filePath);
                    startActivityForResult(intent, REQUEST_CODE_TRIM_VIDEO);
                }
            } break;

            case REQUEST_CODE_TRIM_VIDEO: // 裁剪完成的视频
            case REQUEST_CODE_RECORD_VIDEO: { // 录制的视频
                if (resultCode == RESULT_OK) {
                    // Trimmed and recorded videos both arrive as a Uri; any failure while
                    // attaching is printed and the attachment stays as attachVideo left it.
                    try {
                        attachVideo(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } break;

            case REQUEST_CODE_PICK_AUDIO: // 选择的音频
            case REQUEST_CODE_RECORD_AUDIO: { // 录制的音频
                if (resultCode == RESULT_OK) {
                    try {
                        attachAudio(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } break;

            default:
                break;
        }
    }

    /**
     * Precondition: imageList is non-empty, because the first item is read unconditionally. The
     * count text or play icon changes at once, while the thumbnail of item 0 is built off the main
     * thread. Sources are tried in this order: a MediaStore thumbnail rotated by the item's
     * orientation, a prepared videoFrame (used for video and audio), a local file decoded at up to
     * 300x300, and finally a server name.
     */
    private void refreshPreviewBtn(boolean isImage) {
        new AsyncTask<PickPicListAdapter.Item, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(PickPicListAdapter.Item... params) {
                if (params == null || params.length == 0) return null;
                Bitmap bitmap = null;
                PickPicListAdapter.Item item = params[0];

                if (item.imageId != 0) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                            item.imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    if (bitmap == null) {
                        return null;
                    }
                    Matrix m = new Matrix();
                    m.postRotate(item.orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            m, true);
                } else if (item.videoFrame != null) {
                    bitmap = item.videoFrame;
                } else if (!TextUtils.isEmpty(item.imgPath)) {
                    bitmap = Tool.decodeImage(item.imgPath, 300, 300, item.orientation);
                } else if (!TextUtils.isEmpty(item.serverPic)) {
                    // A server audio name shows the bundled audio icon; every other server name is
                    // fetched as an image from the address built by ApiHelper.getImgUrl.
                    if (item.serverPic.startsWith("audio_")) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);
                    } else {
                        String url;
                        if (item.serverPic.startsWith("video_")) {
                            url = ApiHelper.getImgUrl(item.serverPic);
                        } else {
                            url = ApiHelper.getImgUrl(item.serverPic);
                        }

                        if (!TextUtils.isEmpty(url)) {
                            bitmap = Tool.getBitmapFromURL(url);
                        }
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null bitmap leaves the old preview in place and does not reveal the preview
                // button.
                if (bitmap != null) {
                    mUploadPreviewImg.setImageBitmap(bitmap);
                    mUploadPreviewBtn.setVisibility(View.VISIBLE);
                }
            }
        }.execute(mUploadFile.imageList.get(0));
        // Pictures show their count, for example "3"; video and audio show the play icon with an
        // empty count.
        if (isImage) {
            mUploadPreviewText.setText(String.valueOf(mUploadFile.imageList.size()));
            mPlayIcon.setVisibility(View.GONE);
        } else {
            mUploadPreviewText.setText("");
            mPlayIcon.setVisibility(View.VISIBLE);
        }
    }

    private boolean mProcessing;
    @Override
    public void onBackPressed() {
        // While an upload or post is running, leaving needs confirmation; confirming cancels
        // whichever uploader was started before closing the screen.
        if (mProcessing) {
            showAlertDialog(new AlertDialog.Builder(this)
            .setMessage(getString(R.string.sure_to_quit_posting_activity_add_msg))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mUploadFileTask != null) {
                        mUploadFileTask.cancel(true);
                    }

                    if (mQiniuUploadHelper!= null) {
                        mQiniuUploadHelper.cancel();
                    }

                    AddMsgActivity.super.onBackPressed();
                }
            }).setNegativeButton(R.string.no, null));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The attachment set: fileType applies to the whole list, which holds either pictures or one
     * video or audio item.
     */
    static class UploadFile {
        final static int FILE_TYPE_IMAGE = 0;
        final static int FILE_TYPE_VIDEO = 1;
        final static int FILE_TYPE_AUDIO = 2;
        ArrayList<PickPicListAdapter.Item> imageList;
        int fileType;

        public UploadFile() {
            imageList = new ArrayList<>();
        }
    }
    private Dialog mPreviewDialog;

    private void previewUploadFile() {
        if (mUploadFile.imageList == null || mUploadFile.imageList.size() <= 0) {
            return;
        }
        // Closes an already open preview so that only one dialog exists at a time.
        if (mPreviewDialog != null && mPreviewDialog.isShowing()) {
            mPreviewDialog.dismiss();
            mPreviewDialog = null;
        }

        // Pictures open in PreviewImageDialog, where removing an item refreshes the preview or
        // hides it when the list becomes empty; video and audio are handed to an external viewer.
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            PreviewImageDialog dialog = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                @Override
                public void removeItem(int index) {
                    // Indexes outside the current list are ignored.
                    if (index < mUploadFile.imageList.size()) {
                        mUploadFile.imageList.remove(index);
                        if (mUploadFile.imageList.size() > 0) {
                            refreshPreviewBtn(true);
                        } else {
                            mUploadPreviewImg.setImageDrawable(null);
                            mUploadPreviewText.setText("");
                            mUploadPreviewBtn.setVisibility(View.GONE);
                        }
                    }
                }
            });
            dialog.setItems(mUploadFile.imageList);
            mPreviewDialog = dialog;
            mPreviewDialog.show();
        } else if (mUploadFile.fileType == UploadFile.FILE_TYPE_VIDEO) {
            try {
                PickPicListAdapter.Item item = mUploadFile.imageList.get(0);
                Uri videoUri = null;
                if (!TextUtils.isEmpty(item.imgPath)) {
                    // Local paths drop one leading "file:/" before building a File. From API 24
                    // the file is shared through the app's FileProvider authority; older systems
                    // get the raw path parsed as a Uri. Server names resolve through
                    // ApiHelper.getQiniuUrl.
                    File file = new File(item.imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= 24) {
                        videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    } else {
                        videoUri = Uri.parse(item.imgPath);
                    }
                } else if (!TextUtils.isEmpty(item.serverPic)) {
                    videoUri = Uri.parse(ApiHelper.getQiniuUrl(item.serverPic));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoUri, "video/*");
                // Lets the viewer app read the FileProvider Uri; a failure such as no matching
                // viewer is only printed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mUploadFile.fileType == UploadFile.FILE_TYPE_AUDIO) {
            try {
                PickPicListAdapter.Item item = mUploadFile.imageList.get(0);
                Uri audioUri = null;
                if (!TextUtils.isEmpty(item.imgPath)) {
                    File file = new File(item.imgPath.replaceFirst("file:/", ""));
                    if (Build.VERSION.SDK_INT >= 24) {
                        audioUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                    } else {
                        audioUri = Uri.parse(item.imgPath);
                    }
                } else if (!TextUtils.isEmpty(item.serverPic)) {
                    audioUri = Uri.parse(ApiHelper.getQiniuUrl(item.serverPic));
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(audioUri, "audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Binds every field used by the rest of the screen; the overridden findViewById also
        // searches the sliding menu's views.
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        mMsgTitleEt = (EditText) findViewById(R.id.add_msg_title_et);
        mMsgStickerPicIv = (ImageView) findViewById(R.id.add_msg_sticker_pick_iv);
        mMsgStickerPicBtn = findViewById(R.id.add_msg_sticker_btn);
        mMsgContentEt = (EditText) findViewById(R.id.add_msg_content_et);
        mUploadPreviewBtn = findViewById(R.id.add_msg_upload_preview_btn);
        mUploadImgBtn = (Button) findViewById(R.id.add_msg_upload_img_btn);
        mUploadSoundBtn = (Button) findViewById(R.id.add_msg_upload_sound_btn);
        mUploadVideoBtn = (Button) findViewById(R.id.add_msg_upload_video_btn);
        mMsgOnlyIssuerViewCb = (CheckBox) findViewById(R.id.add_msg_only_issuer_view_cb);
        mReceiveTypeClassRb = (RadioButton) findViewById(R.id.add_msg_receiver_class_rb);
        mReceiveTypeParentRb = (RadioButton) findViewById(R.id.add_msg_receiver_parent_rb);
        mReceiveTypeSchoolRb = (RadioButton) findViewById(R.id.add_msg_receiver_school_rb);
        mMsgOnlyIssuerViewLl = findViewById(R.id.add_msg_only_issuer_view_ll);
        mProgressBarLayout = findViewById(R.id.add_msg_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.add_msg_pb);
        mProgressBarTv = (TextView) findViewById(R.id.add_msg_pb_tv);
        mReceiverNameTv = (TextView) findViewById(R.id.add_msg_receiver_name_tv);
        mReserveMsgToggleBtn = (ToggleButton) findViewById(R.id.add_msg_reserve_tb);
        mAddMsgReserveTv = (TextView) findViewById(R.id.add_msg_reserve_tv);
        mSetReserveTimeBtn = (Button) findViewById(R.id.add_msg_set_reserve_time_btn);
        mDelReservedMsgBtn = (Button) findViewById(R.id.add_msg_del_reserved_btn);
        mReceiveTypeRg = (RadioGroup) findViewById(R.id.add_msg_receiver_rg);
        mReceiveTypeBranchRg = (RadioGroup) findViewById(R.id.add_msg_hq_receiver_rg);
        mReceiveTypeBranchParentRb = (RadioButton) findViewById(R.id.add_msg_receiver_branch_parent_rb);
        mReceiveTypeBranchTeacherRb = (RadioButton) findViewById(R.id.add_msg_receiver_branch_teacher_rb);
        mParentTeacherBtn = (Button) findViewById(R.id.add_msg_receiver_parent_teacher_btn);
        mUploadPreviewImg = (ImageView) findViewById(R.id.add_msg_upload_preview_iv);
        mUploadPreviewText = (TextView) findViewById(R.id.add_msg_upload_preview_tv);
        mPlayIcon = (ImageView) findViewById(R.id.add_msg_upload_play_ic);
        mSelectTargetLl = (LinearLayout) findViewById(R.id.select_target_ll);
    }

    private int mDp40;
    private int mDp60;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwards post-create setup to the helper, which needs the content and behind views
        // registered by then.
        mHelper.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // Looks in the activity's own layout first, then in the sliding menu's views held by the
        // helper.
        View v = super.findViewById(id);
        if (v != null)
            return v;
        return mHelper.findViewById(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output path so the photo result still works if the activity is
        // recreated while the camera is open.
        mHelper.onSaveInstanceState(outState);
        if (mTakeFile != null) {
            outState.putString("STATE_TAKE_FILE_PATH", mTakeFile.getAbsolutePath());
        }
    }

    @Override
    public void setContentView(int id) {
        // Every setContentView overload ends in the three-argument form, which also registers the
        // view with the helper; views are inflated without a parent and then given full-size
        // layout params.
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        mHelper.registerAboveContentView(v, params);
    }

    /*
     * Slide Menu
     */
    public void setBehindContentView(int id) {
        // The behind-view overloads follow the same chain and hand the view to the helper, which
        // places it in the sliding menu.
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        mHelper.setBehindContentView(v, params);
    }

    /**
     * These SlidingActivityBase methods only forward to the helper.
     */
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    public void toggle() {
        mHelper.toggle();
    }

    public void showContent() {
        mHelper.showContent();
    }

    public void showMenu() {
        mHelper.showMenu();
    }

    public void showSecondaryMenu() {
        mHelper.showSecondaryMenu();
    }

    public void setSlidingActionBarEnabled(boolean b) {
        mHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper gets the key first; if it consumes the event, normal handling is skipped.
        boolean b = mHelper.onKeyUp(keyCode, event);
        if (b) return b;

        return super.onKeyUp(keyCode, event);
    }

    private CheckBox mMsgOnlyIssuerViewCb;
    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private View mUploadPreviewBtn;
    private Button mUploadImgBtn;
    private Button mUploadSoundBtn;
    private Button mUploadVideoBtn;
    private EditText mMsgContentEt;
    private EditText mMsgTitleEt;
    private RadioButton mReceiveTypeClassRb;
    private RadioButton mReceiveTypeParentRb;
    private RadioButton mReceiveTypeSchoolRb;
    private View mMsgStickerPicBtn;
    private View mMsgOnlyIssuerViewLl;
    private ToggleButton mReserveMsgToggleBtn;
    /**
     * Working schedule time edited by the date and time pickers.
     */
    private Calendar mReservedTime;
    private TextView mAddMsgReserveTv;
    /**
     * Set only once a time has been confirmed or loaded from a scheduled message; submit needs it
     * when the toggle is on.
     */
    private Calendar mFinalReservedTime;
    private Button mSetReserveTimeBtn;

    private ImageView mMsgStickerPicIv;
    private Button mHeaderRightBtn;
    /**
     * Pictures stashed while a video or audio attachment replaces them, restored by
     * loadTempPicList.
     */
    private ArrayList<PickPicListAdapter.Item> mTempPicList;
    private UploadFile mUploadFile;
    private UploadFileTask mUploadFileTask;
    private QiniuUploadHelper mQiniuUploadHelper;

    /**
     * Set after a successful post or delete, so onPause stops saving a draft.
     */
    private boolean mAddMsgDone;
    private DatePickerDialog mDatePickerDialog;
    private RadioGroup mReceiveTypeRg;
    private int mSubjectType;

    private ArrayList<Long> mClassReceiveList;
    private ArrayList<Long> mParentReceiveList;
    private ArrayList<Long> mParentTeacherReceiveList;
    private ArrayList<Long> mSchoolReceiveList;
    private ArrayList<Long> mBranchParentReceiveList;
    private ArrayList<Long> mBranchTeacherReceiveList;
    /**
     * Points at one of the per-type lists above, or at a list of its own in reply, single-teacher
     * and edit modes; submit sends exactly this list.
     */
    private ArrayList<Long> mReceiveList;
    /**
     * 0 means no type chosen yet, and submit rejects it.
     */
    private int mReceiverType;
    private boolean mIsReply;
    private ImageView mUploadPreviewImg;
    private ImageView mPlayIcon;
    private RadioGroup mReceiveTypeBranchRg;
    private RadioButton mReceiveTypeBranchParentRb;
    private RadioButton mReceiveTypeBranchTeacherRb;
    private MsgReplyItem mMsgReplyItem;
    private TextView mUploadPreviewText;
    private MsgSubject mMsgSubject;
    private Button mParentTeacherBtn;
    /**
     * Type-specific toast shown when submit finds no receivers; each receiver radio sets it.
     */
    private String mReceiverCheckMsg;
    private LinearLayout mSelectTargetLl;
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // The keyboard is hidden before any click is handled, so the menu or dialogs open without
        // it.
        Tool.hideKeyboard(this);

        switch (vId) {
            case R.id.add_msg_del_reserved_btn:
                // Asks for confirmation before deleting the scheduled message on the server.
                showAlertDialog(new AlertDialog.Builder(AddMsgActivity.this)
                .setMessage(getString(R.string.sure_to_del_reserved_msg_done_activity_add_msg))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delReservedMsg();
                    }
                }).setNegativeButton(R.string.no, null));
                break;

            case R.id.add_msg_receiver_branch_parent_rb:
                // Switching to a different type clears the shown names, while reopening the same
                // type keeps them. The main group is cleared because the branch buttons sit in a
                // separate RadioGroup.
                if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_BRANCH_PARENT) {
                    mReceiverNameTv.setText("");
                }
                mReceiveTypeRg.clearCheck();
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_BRANCH_PARENT;
                mReceiveList = mBranchParentReceiveList;
                mReceiverCheckMsg = getString(R.string.please_input_msg_receiver_list_activity_add_msg, getString(R.string.school_activity_add_msg));
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList);
                showMenu();
                break;

            case R.id.add_msg_receiver_branch_teacher_rb:
                if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_BRANCH_TEACHER) {
                    mReceiverNameTv.setText("");
                }
                mReceiveTypeRg.clearCheck();
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_BRANCH_TEACHER;
                mReceiveList = mBranchTeacherReceiveList;
                mReceiverCheckMsg = getString(R.string.please_input_msg_receiver_list_activity_add_msg, getString(R.string.school_activity_add_msg));
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList);
                showMenu();
                break;

            case R.id.add_msg_receiver_class_rb:
                // Class, parent and school radios clear the branch group in the same way and hand
                // the fragment their remembered selection.
                if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_CLASS) {
                    mReceiverNameTv.setText("");
                }
                mReceiveTypeBranchRg.clearCheck();
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_CLASS;
                mReceiveList = mClassReceiveList;
                mReceiverCheckMsg = getString(R.string.please_input_msg_receiver_list_activity_add_msg, getString(R.string.class_activity_add_msg));
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList);
                showMenu();
                break;

            case R.id.add_msg_receiver_parent_rb:
                if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_PARENT) {
                    mReceiverNameTv.setText("");
                }
                mReceiveTypeBranchRg.clearCheck();
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_PARENT;
                mReceiveList = mParentReceiveList;
                mReceiverCheckMsg = getString(R.string.please_input_msg_receiver_list_activity_add_msg, getString(R.string.parent_activity_add_msg));
                // Parents are chosen first; onDone then switches to the parent-teacher type and
                // reopens the menu so teachers can be added.
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList, true);
                showMenu();
                break;

            case R.id.add_msg_receiver_parent_teacher_btn:
                // Does not touch the type-specific lists; the current receivers go to the
                // fragment, and onDone appends the teachers to them.
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER;
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList, mReceiveList);
                showMenu();
                break;

            case R.id.add_msg_receiver_school_rb:
                if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_SCHOOL) {
                    mReceiverNameTv.setText("");
                }
                mReceiveTypeBranchRg.clearCheck();
                mReceiverType = MsgTarget.MSG_TARGET_TYPE_SCHOOL;
                mReceiveList = mSchoolReceiveList;
                mReceiverCheckMsg = getString(R.string.please_input_msg_receiver_list_activity_add_msg, getString(R.string.teacher_activity_add_msg));
                mMainmenuList.changeTargetType(mReceiverType, mReceiveList);
                showMenu();
                break;

            case R.id.add_msg_set_reserve_time_btn:
                // The dialog is created only in the enableReserveSchoolMsg branch of onNewIntent.
                mDatePickerDialog.show();
                break;

            case R.id.header_right_btn:
                int emojiId = 0;
                // The tag holds the emoji id when a sticker is set and 0 after resetStickBtn; no
                // tag means no sticker.
                if (mMsgStickerPicIv.getTag() != null) {
                    emojiId = (int) mMsgStickerPicIv.getTag();
                }
                final String title = mMsgTitleEt.getText().toString();
                final String content = mMsgContentEt.getText().toString();
                final int finalEmojiId = emojiId;

                // Checks run in this order, each stopping at the first failure with a toast:
                // title, receiver type, receiver list, then schedule time.
                if (TextUtils.isEmpty(title)) {
                    Tool.toastMsg(this, R.string.please_input_msg_title_activity_add_msg);
                    return;
                }

                if (mReceiverType == 0) {
                    Tool.toastMsg(this, R.string.please_input_msg_receiver_type_activity_add_msg);
                    return;
                }

                if (mReceiveList == null || mReceiveList.size() == 0) {
                    Tool.toastMsg(this, mReceiverCheckMsg);
                    return;
                }

                // A checked toggle without a confirmed time blocks a new message or an already
                // scheduled one, but not an edited message that was never scheduled.
                if (mReserveMsgToggleBtn.isChecked() && mFinalReservedTime == null && (mMsgSubject == null || mMsgSubject.isReserved==1)) {
                    Tool.toastMsg(this, R.string.pls_set_reserve_activity_add_msg);
                    return;
                }

                new AlertDialog.Builder(this)
                .setMessage(getString(R.string.sure_to_submit_activity_add_msg))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After confirmation the submit button is hidden until finishProgress.
                        // Uploading happens only when some attachment still lacks a serverPic, and
                        // its completion leads to submitMsg.
                        hiddenHeaderRightBtn();
                        if (hasUploadImage()) {
                            mProgressBarLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setIndeterminate(true);
                            mProgressBarTv.setText(R.string.preparing_upload);

                            mQiniuUploadHelper = new QiniuUploadHelper(AddMsgActivity.this, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token, mUploadFile.imageList, new QiniuUploadHelper.Callback() {
                                @Override
                                public void progress(int progress) {
                                    // Progress only moves forward: after 25, a report of 40 sets
                                    // the bar to 40 out of 100, and a later 30 is ignored. The
                                    // first accepted value switches the bar from indeterminate to
                                    // determinate.
                                    if (progress > mProgressBar.getProgress()) {
                                        mProgressBar.setIndeterminate(false);
                                        mProgressBar.setMax(100);
                                        mProgressBar.setProgress(progress);
                                        mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                                    }
                                }

                                @Override
                                public void complete() {
                                    submitMsg(title, content, finalEmojiId, null);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            mQiniuUploadHelper.start();
                        } else {
                            submitMsg(title, content, finalEmojiId, null);
                        }

                        // Set after either path starts, so back presses from now on ask for
                        // confirmation.
                        mProcessing = true;
                    }
                }).setNegativeButton(R.string.no, null).show();
                break;

            case R.id.add_msg_sticker_btn:
                startActivityForResult(new Intent(this, MsgStickerListActivity.class), REQUEST_CODE_PICK_MSG_STICKER);
                break;

            case R.id.add_msg_upload_img_btn:
                // With a camera the user chooses between the gallery and a new photo; without one
                // the gallery opens directly.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    new AlertDialog.Builder(this)
                    .setTitle(R.string.select_get_file_way)
                    .setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                            new String[] {getString(R.string.pick_pic), getString(R.string.take_pic)}), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    pickImageFromLocal();
                                    break;

                                case 1:
                                    // Switching back to pictures restores the stash before
                                    // counting, so the limit applies to the restored pictures.
                                    loadTempPicList();
                                    if (mUploadFile.imageList.size() < MAX_UPLOAD_COUNT) {
                                        // Photo target is a timestamped "tmp_" file in the cache
                                        // directory, shared through the FileProvider so the camera
                                        // app can write to it.
                                        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(AddMsgActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddMsgActivity.this, getPackageName()+".fileprovider", mTakeFile));
                                        startActivityForResult(intent, REQUEST_CODE_TAKE_PIC);
                                    } else {
                                        Tool.toastMsg(AddMsgActivity.this, getString(R.string.over_select_limit, MAX_UPLOAD_COUNT));
                                    }
                                    break;
                            }
                        }
                    }).show();
                } else {
                    pickImageFromLocal();
                }
                break;

            case R.id.add_msg_upload_preview_btn: {
                previewUploadFile();
            } break;

            case R.id.add_msg_upload_video_btn: {
                // Stashes the current pictures before a video replaces them; without a camera this
                // button does nothing.
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    String[] items = new String[]{getString(R.string.pick_video), getString(R.string.record_video)};
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_get_file_way)
                            .setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_item, items),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    pickVideoFromLocal();
                                                    break;

                                                case 1: {
                                                    Intent intent = new Intent(AddMsgActivity.this, VideoRecordingActivity.class);
                                                    int limitDuration = getUser_2().userLevel>=User.LEVEL_TEACHER? 300 : 180;
                                                    // The recorder's limit is passed through
                                                    // VIDEO_MAX_DURATION rather than an extra: 300 for
                                                    // teacher level and above, otherwise 180.
                                                    VIDEO_MAX_DURATION = limitDuration;
                                                    startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
                                                } break;
                                            }
                                        }
                                }).show();
                }
            } break;

            case R.id.add_msg_upload_sound_btn: {
                // Audio can only be recorded here, using the same split for AUDIO_MAX_DURATION;
                // without a microphone nothing happens.
                cacheTempPicList();
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    Intent intent = new Intent(this, AudioRecordingActivity.class);
                    int limitDuration = getUser_2().userLevel>=User.LEVEL_TEACHER? 300: 180;
                    AUDIO_MAX_DURATION = limitDuration;
                    startActivityForResult(intent, REQUEST_CODE_RECORD_AUDIO);
                }

            } break;

            case R.id.add_msg_only_issuer_view_ll:
                // Tapping anywhere on the row flips the reply-restriction checkbox.
                mMsgOnlyIssuerViewCb.setChecked(!mMsgOnlyIssuerViewCb.isChecked());
                break;
        }
    }

    /**
     * Back to pictures: does nothing if pictures are already the type; otherwise the video or
     * audio item is dropped and the stashed list, or a new empty one, takes its place.
     */
    private void loadTempPicList() {
        if (mUploadFile == null) return;
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {

            return;
        }

        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE; // 切换回图片，恢复暂存的图片列表
        if (mTempPicList == null) {
            mTempPicList = new ArrayList<>();
        }
        mUploadFile.imageList = mTempPicList;
    }

    /**
     * Copies the picture list only while pictures are the type. A copy is needed because
     * attachVideo and attachAudio clear imageList in place, which would otherwise empty the stash
     * as well.
     */
    private void cacheTempPicList() {
        if (mUploadFile == null) return;
        if (mUploadFile.fileType != UploadFile.FILE_TYPE_IMAGE) {
            return;
        }

        mTempPicList = new ArrayList<>();
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            mTempPicList.add(item);
        }
    }

    private void delReservedMsg() {
        if (mMsgSubject != null) {
            // Only edit mode has a message id to delete. A positive result code closes the screen
            // with RESULT_OK; any other code keeps it open. A toast reports either outcome.
            ApiHelper.getApiService().delReservedMsg(getUser_2().userId, getUser_2().schoolId, mMsgSubject.msgId, getUser_2().apiToken.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                @Override
                public void onNext(RequestResult<String> result) {
                    int msgResId;
                    if (result.code > 0) {
                        msgResId = R.string.del_reserved_msg_done_activity_add_msg;
                        mAddMsgDone = true;
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        msgResId = R.string.del_reserved_msg_fail_activity_add_msg;
                    }
                    Tool.toastMsg(AddMsgActivity.this, msgResId);

                }
            });
        }
    }

    private void pickImageFromLocal() {
        // The current pictures are passed to the picker as its starting selection, and its result
        // later replaces the list as a whole.
        loadTempPicList();
        Intent intent = new Intent(this, PickPicActivity.class);
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", MAX_UPLOAD_COUNT);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
    }

    private void pickVideoFromLocal() {
        // Asks a system picker for a video; the result is trimmed in VideoTrimActivity before
        // being attached.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);
    }

    private void pickAudioFromLocal() {
        // Asks any content provider for an audio file; its result is handled with recorded audio.
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CODE_PICK_AUDIO);
    }

    /**
     * Builds the request from the screen state and sends it: a put when editing an existing
     * message, otherwise a post. The receiver type becomes the reply type whenever a reply item
     * exists.
     */
    private void submitMsg(String title, String content, int finalEmojiId, String extraJson) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBarTv.setText(R.string.transfer_msg);

        BodyParam.MsgDetail detail = new BodyParam.MsgDetail();
        detail.userId = getUser_2().userId;
        detail.schoolId = getUser_2().schoolId;
        detail.parentId = 0;
        detail.msgTitle = title;
        detail.msgContent = content;
        detail.msgEmojiId = finalEmojiId;
        detail.restrictReply = mMsgOnlyIssuerViewCb.isChecked() ? 1 : 0;
        detail.receiverType = mMsgReplyItem !=  null? MsgTarget.MSG_TARGET_TYPE_REPLY : mReceiverType;
        detail.receiverIdList = mReceiveList;
        detail.zipFilename = extraJson;
        // Reply id comes from the replied item, else from the edited message, else 0; the edit
        // branch below sets it again from the edited message.
        detail.replyMsgId = mMsgReplyItem != null? mMsgReplyItem.msgId: (mMsgSubject != null? mMsgSubject.replyMsg_id : 0);
        // Only items with a filled serverPic are listed, so any item still lacking one is left out
        // of the message.
        if (mUploadFile.imageList != null && mUploadFile.imageList.size() > 0) {
            ArrayList<String> pics = new ArrayList<>();
            for (PickPicListAdapter.Item item : mUploadFile.imageList) {
                if (!TextUtils.isEmpty(item.serverPic)) {
                    pics.add(item.serverPic);
                }
            }

            detail.msgPicList = pics;
        }

        detail.apiToken = getUser_2().apiToken.token;

        detail.examId = mExamId;
        detail.stayNotifyId = mStayNotifyId;
        detail.examType = mExamType;
        detail.schoolRecordId = mSchoolRecordId;
        detail.reportCardDetailIdDirector = mReportCardDetailIdDirector;
        detail.reportCardDetailIdParent = mReportCardDetailIdParent;
        detail.examReviewIdDirector = mExamReviewIdDirector;

        detail.subjectType = mSubjectType;

        // A schedule time is sent only when the toggle is on and a time was confirmed.
        if (mReserveMsgToggleBtn.isChecked() && mFinalReservedTime != null) {
            detail.reserveTime = mFinalReservedTime.getTime();
        }

        // onCompleted restores the screen through finishProgress. onNext always shows the result
        // code's toast. On success a new message empties the saved draft, then the screen closes
        // at once if Tool.checkUserMsgEnableTime allows it, or after the user confirms
        // msgOverTimeAlert. If that alert is empty, the screen stays open.
        BaseSubscriber<RequestResult<String>> subscriber = new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
            @Override
            public void onCompleted() {
                super.onCompleted();
                finishProgress();
            }

            @Override
            public void onNext(RequestResult<String> result) {
                int msgResId = ResultCodeTable.getMsgResId(result.code);
                Tool.toastMsg(AddMsgActivity.this, msgResId);

                if (result.code > 0) {
                    mAddMsgDone = true;
                    if (mMsgSubject == null) {
                        ZyoSharePrefence.setValue(AddMsgActivity.this, SP_KEY_NEW_MSG_LAST_TITLE, "");
                        ZyoSharePrefence.setValue(AddMsgActivity.this, SP_KEY_NEW_MSG_LAST_CONTENT, "");
                    }

                    boolean enableTime = Tool.checkUserMsgEnableTime(getUser_2());
                    if (enableTime) {
                        finishActivityWithResultOK();
                    } else if (!TextUtils.isEmpty(getUser_2().msgOverTimeAlert)) {
                        Tool.cancelToastMsg();
                        new AlertDialog.Builder(AddMsgActivity.this)
                        .setMessage(getUser_2().msgOverTimeAlert)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishActivityWithResultOK();
                            }
                        }).show();
                    }
                }
            }
        };

        if (mMsgSubject != null) {
            detail.msgId = mMsgSubject.msgId;
            detail.replyMsgId = mMsgSubject.replyMsg_id;
            ApiHelper.getApiService().putReservedMsg(detail)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            ApiHelper.getApiService().postMsgDetail(detail)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Reports success to the caller and closes.
     */
    private void finishActivityWithResultOK() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * True when any attachment still needs uploading: a list with one server item and one local
     * item gives true, and a list of only server items gives false.
     */
    private boolean hasUploadImage() {
        if (mUploadFile.imageList.size() == 0) {
            return false;
        }

        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (TextUtils.isEmpty(item.serverPic)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ends the busy state, so the submit button returns and back no longer asks for confirmation.
     */
    private void finishProgress() {
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
        showHeaderRightBtn();
        mProcessing = false;
    }

    @Override
    public void onHeaderMenuClick() {
        // Header menu button opens or closes the receiver menu.
        mHelper.toggle();
    }

    @Override
    public void onCancel() {
        // The fragment's cancel closes the menu without changing the selection.
        mHelper.showContent();
    }

    /**
     * Stores the targets chosen in the menu. Parents, for example, take two steps: picking A and B
     * gives [A, B] and "A,B", then the menu reopens for teachers; picking T gives [A, B, T] and
     * "A,B,T", the type returns to parent and the menu closes.
     */
    @Override
    public void onDone(ArrayList<MsgTarget> targetList) {
        TextView tv;
        // In reply mode the list is reset to the issuer each time, and the names are written into
        // the note view instead of the receiver name view.
        if (mMsgReplyItem != null) {
            mReceiveList.clear();
            mReceiveList.add(mMsgReplyItem.issueUserId);
            tv = (TextView) findViewById(R.id.add_msg_receiver_note_tv);
            tv.setText(mMsgReplyItem.issuerName);
        } else {
            tv = mReceiverNameTv;
        }

        // Except for the teacher step, the parent selection and the shown names are reset, because
        // new targets replace them; the teacher step keeps both so its targets are appended.
        if (mReceiverType != MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER) {
            mParentReceiveList.clear();
            tv.setText("");
        } else {
            mParentTeacherReceiveList.clear();
            for (MsgTarget target : targetList) {
                mParentTeacherReceiveList.add(target.targetId);
            }
        }
        // These lists may be the same object as mReceiveList, so clearing them also empties the
        // current selection before the new targets are added.
        mClassReceiveList.clear();
        mSchoolReceiveList.clear();
        mBranchParentReceiveList.clear();
        mBranchTeacherReceiveList.clear();
        if (targetList != null) {
            for (MsgTarget target : targetList) {
                mReceiveList.add(target.targetId);
                if (tv.length() > 0) {
                    tv.append(",");
                }
                tv.append(target.targetName);
            }
        }

        // After parents, the teacher step follows: it is fetched automatically for ldClass users,
        // otherwise the menu reopens with the earlier teachers preselected.
        if (mReceiverType == MsgTarget.MSG_TARGET_TYPE_PARENT) {
            mReceiverType = MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER;
            if (mIsLdClassMsg) {
                ldClassGetMsgTarget(mReceiverType);
            } else {
                mMainmenuList.changeTargetType(mReceiverType, mParentTeacherReceiveList, mReceiveList);
                showMenu();
            }

            return;
        } else if (mReceiverType == MsgTarget.MSG_TARGET_TYPE_PARENT_TEACHER) {
            mReceiverType = MsgTarget.MSG_TARGET_TYPE_PARENT;
        }

        // Closes the menu once the selection is final.
        mHelper.showContent();

        // The reply-restriction row is hidden below teacher level and for a single receiver that
        // is not a class; one parent hides it, one class shows it.
        if (getUser_2().userLevel < User.LEVEL_TEACHER || (mReceiveList.size()==1 && mReceiverType != MsgTarget.MSG_TARGET_TYPE_CLASS)) {
            mMsgOnlyIssuerViewLl.setVisibility(View.GONE);
        } else {
            mMsgOnlyIssuerViewLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the current ids with underscores, for example [5, 9] into "5_9", or "" when none are
     * chosen. It fetches the matching targets and feeds them to onDone as if picked in the menu; a
     * null response is ignored.
     */
    private void ldClassGetMsgTarget(int receiverType) {
        StringBuilder sb = new StringBuilder();
        for (Long ins : mReceiveList) {
            sb.append("_").append(ins);
        }
        String targetIds = sb.length()>0? sb.substring(1): "";
        showProgressDialog(R.string.loading);
        ApiHelper.getApiService().getMsgTarget(mUser.userId, mUser.schoolId, receiverType, targetIds, mUser.apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgTarget>>(AddMsgActivity.this, true) {
                    @Override
                    public void onNext(List<MsgTarget> items) {
                        if (items == null) return;
                        ArrayList<MsgTarget> targetList = new ArrayList<>(items);
                        onDone(targetList);
                    }
                });
    }

    /**
     * Tag 0 means no sticker, so submit sends emoji id 0; the container shrinks back to 40 dp.
     */
    private void resetStickBtn() {
        mMsgStickerPicIv.setTag(0);
        mMsgStickerPicIv.setImageResource(R.drawable.btn_stick);
        ((ViewGroup)mMsgStickerPicIv.getParent()).getLayoutParams().height = mDp40;
    }

    /**
     * Returns the path of the most recently modified entry matching the filter, descending into it
     * when it is a directory. Only the newest entry is followed, so a newest directory with no
     * matches gives null even if older matches exist.
     */
    private String findLastFile(File path, FilenameFilter filter) {
        File[] files = path.listFiles(filter);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return new Long(rhs.lastModified()).compareTo(new Long(lhs.lastModified()));
            }
        });
        File file = files[0];
        if (file != null) {
            if (file.isDirectory()) {
                return findLastFile(file, filter);
            } else {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Replaces any attachments with this one audio item; the audio icon stored as videoFrame
     * becomes its preview thumbnail.
     */
    private void attachAudio(Uri uri) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
        mUploadFile.imageList.clear();
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = uri.toString();
        item.mimeType = "audio/mpeg";
        item.videoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);

        mUploadFile.imageList.add(item);
        refreshPreviewBtn(false);
    }

    /**
     * Replaces any attachments with one video item whose preview is the frame at 100 microseconds.
     * The type and the emptied list are set before the retriever runs, so a failure there leaves
     * an empty video list for the caller's catch.
     */
    private void attachVideo(Uri uri) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
        mUploadFile.imageList.clear();
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(this, uri);
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = uri.toString();
        item.mimeType = "video/mpeg";
        item.videoFrame = retr.getFrameAtTime(100);
        mUploadFile.imageList.add(item);
        refreshPreviewBtn(false);
    }
}
