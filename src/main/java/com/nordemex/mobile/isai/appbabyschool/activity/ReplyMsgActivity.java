/*
 * Shows one message subject with its reply thread and lets the user send a reply made of text, an
 * optional sticker and optional images. onCreate binds the views, reads the signed-in user's ids
 * and token, then hands the launching intent to onNewIntent. onNewIntent either renders a
 * MsgSubject passed in the intent or fetches it by school and subject id. refreshReplyMsg loads
 * the latest detail, runs init the first time a subject arrives, and then chains
 * refreshReadStatus. Sending uploads any attached images through QiniuUploadHelper before
 * postMsgDetail. Unsent text is kept per subject in shared preferences until a reply succeeds.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.view.helper.MsgViewHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReceiver;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgReplyItem;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UploadFile;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * onClick dispatches on the view id for the send header button, the add-picture button and the
 * delete and read-status buttons in the subject header. Those buttons only get this listener where
 * init or refreshReplyMsg attach it.
 */
public class ReplyMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When this extra holds a serialized MsgSubject, the screen renders at once instead of waiting
     * for the network.
     */
    public static final String EXTRA_NAME_MSG = "EXTRA_NAME_MSG";
    /**
     * Both the emoji id and the bitmap are read back from the sticker picker's result intent under
     * these keys.
     */
    public static final String EXTRA_NAME_EMOJI_ID = "EXTRA_NAME_EMOJI_ID";
    public static final String EXTRA_NAME_PICK_BITMAP = "EXTRA_NAME_PICK_BITMAP";
    /**
     * This is the fallback path when no MsgSubject is passed; it is only used together with a
     * positive "EXTRA_NAME_SCHOOL_ID".
     */
    public static final String EXTRA_NAME_SUBJECT_ID = "EXTRA_NAME_SUBJECT_ID";
    /**
     * The subject's msgId is appended so each subject keeps its own draft, e.g. msgId 42 gives
     * "SP_KEY_REPLY_MSG_LAST_TEXT_42".
     */
    private static final String SP_KEY_REPLY_MSG_LAST_TEXT = "SP_KEY_REPLY_MSG_LAST_TEXT_";
    /**
     * Its tag carries the chosen sticker's emoji id as an Integer, and 0 means no sticker. The
     * send handler casts this tag directly, so it must always hold an Integer.
     */
    private ImageView mReplyStickerPickIv;
    private EditText mReplyMsgEt;
    private ListView mReplyList;
    private View mStickerBtn;
    private View mReplyEditorView;
    private TextView mReplyTipTv;
    private ImageButton mReplyImgBtn;
    /**
     * A new instance is created for every intent. Its imageList is the attachment list that the
     * grid adapter, the preview dialog and postMsgDetail all read.
     */
    private UploadFile mUploadFile;
    /**
     * This list outlives the UploadFile instances. loadTempPicList installs it as imageList the
     * first time an UploadFile switches to image mode.
     */
    private ArrayList<PickPicListAdapter.Item> mTempPicList;

    private GridView mUploadFileGrid;
    private UploadFileListAdapter mUploadFileListAdapter;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    private MsgViewHelper mMsgViewHelper;

    private long mUserId;
    /**
     * The school id starts from the user, but onNewIntent overwrites it when the intent names a
     * school.
     */
    private int mSchoolId;

    private ArrayAdapter<MsgReplyItem> mReplyListAdapter;
    private LayoutInflater mInflater;

    private MsgSubject mMsgSubject;

    private Button mReadStatusBtn;
    private QiniuUploadHelper mQiniuUploadHelper;

    private String mApiToken;

    private Dialog mPreviewDialog;
    private Button mDelMsgBtn;

    /**
     * Stays null until refreshReadStatus succeeds; the read-status click does nothing until then.
     */
    private ArrayList<MsgReceiver> mMsgReceiverList;

    /**
     * Pixel heights of the sticker container: 60dp while a sticker is shown, 40dp after reset.
     */
    private int mDp60;
    private int mDp40;

    /**
     * Set after a successful post so that onPause does not write the typed text back over the
     * draft that was just cleared.
     */
    private boolean addReplyDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_msg);
        // mTakeFile is static, so it is only restored from the bundle when it has been lost. The
        // camera result handler needs this path to find the photo if the activity was recreated
        // while the camera app was open.
        if (mTakeFile == null && savedInstanceState != null && savedInstanceState.getString("STATE_TAKE_FILE") != null) {
            mTakeFile = new File(savedInstanceState.getString("STATE_TAKE_FILE"));
        }

        mDp40 = Tool.transDP2PX(this, 40);
        mDp60 = Tool.transDP2PX(this, 60);

        // initView must run first, because everything below and in onNewIntent touches the bound
        // views.
        initView();
        User user = getUser_2();
        mUserId = user.userId;
        mSchoolId = user.schoolId;
        // The token is passed to every API call and to the upload helper.
        mApiToken = user.apiToken.token;
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMsgViewHelper = new MsgViewHelper(this, true);

        // The grid callbacks work by index into mUploadFile.imageList. A tap opens the preview
        // dialog, and the delete button removes that entry and redraws the grid.
        mUploadFileListAdapter = new UploadFileListAdapter(this, new UploadFileListAdapter.Callback() {
            @Override
            public void onPreviewImgClick(PickPicListAdapter.Item item, int index) {
                previewUploadFile(index);
            }

            @Override
            public void onDeleteBtnClick(PickPicListAdapter.Item item, int index) {
                // The bounds check ignores an index that no longer exists, e.g. after the list was
                // replaced.
                if (index < mUploadFile.imageList.size()) {
                    mUploadFile.imageList.remove(index);
                    mUploadFileListAdapter.notifyDataSetChanged();
                }
            }
        });

        mUploadFileListAdapter.showDeleteBtn(true);
        mUploadFileGrid.setAdapter(mUploadFileListAdapter);

        // The first launch goes through the same path as later intents, so both kinds of entry
        // share one setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null) {
            return;
        }
        // A fresh UploadFile drops any attachments picked for the previous subject.
        mUploadFile = new UploadFile();
        mMsgSubject = (MsgSubject) intent.getSerializableExtra(EXTRA_NAME_MSG);
        if (mMsgSubject == null) {
            int schoolId = intent.getIntExtra("EXTRA_NAME_SCHOOL_ID", 0);
            long subjectId = intent.getLongExtra(EXTRA_NAME_SUBJECT_ID, 0);
            // Both ids must be positive. Otherwise the method returns and the screen has no
            // subject and no list.
            if (schoolId <= 0 || subjectId <= 0) {
                return;
            }
            // The activity switches to the intent's school and uses it for the requests. init runs
            // later from refreshReplyMsg, because mMsgSubject is still null when the result
            // arrives.
            changeUserSchool(schoolId, 0);
            mSchoolId = schoolId;
            showProgressDialog(R.string.loading);
            refreshReplyMsg(subjectId);
        } else {
            // The passed subject is drawn right away and then refreshed, so the newest replies
            // replace the serialized ones.
            init();
            refreshReplyMsg(mMsgSubject.msgId);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved; onCreate rebuilds the File from it.
        if (mTakeFile != null) {
            outState.putString("STATE_TAKE_FILE", mTakeFile.getAbsolutePath());
        }
    }

    @Override
    public void onPause() {
        // Drafts are keyed by subject, so nothing is saved before a subject is known. A successful
        // reply sets addReplyDone, which stops the old text from being saved again.
        if (mMsgSubject != null) {
            String spKey = SP_KEY_REPLY_MSG_LAST_TEXT + mMsgSubject.msgId;
            if (!addReplyDone) {
                ZyoSharePrefence.setValue(this, spKey, mReplyMsgEt.getText().toString());
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the subject header and the reply list from mMsgSubject, so mMsgSubject must be
     * non-null. It is called from onNewIntent when the intent carries the subject, or from the
     * first refreshReplyMsg result.
     */
    private void init() {
        View msgView = mInflater.inflate(R.layout.inc_msg_subject_item, null, false);
        msgView.setBackgroundColor(getResources().getColor(android.R.color.white));
        int userLevel = getUser_2().userLevel;
        // Only user levels above LEVEL_PARENT see the author.
        boolean userCanShowAuthor = userLevel > User.LEVEL_PARENT ? true : false;
        mMsgViewHelper.layoutMsgSubject(this, msgView, mMsgSubject, userCanShowAuthor, true);

        mReadStatusBtn = (Button) msgView.findViewById(R.id.msg_subject_read_status_btn);
        mDelMsgBtn = (Button) msgView.findViewById(R.id.msg_subject_delete_btn);
        // The read-status button shows for a director, or for the subject's issuer when that user
        // is at least LEVEL_TEACHER. A teacher who did not issue the subject, or a parent who did,
        // gets it hidden; refreshReplyMsg may still reveal it for supervisors.
        if (userLevel != User.LEVEL_DIRECTOR && (mMsgSubject.issueUserId != mUserId || userLevel < User.LEVEL_TEACHER)) {
            mReadStatusBtn.setVisibility(View.GONE);
        } else {
            mReadStatusBtn.setVisibility(View.VISIBLE);
            mReadStatusBtn.setOnClickListener(this);
        }

        // Only a director has the delete button made visible and wired to onClick.
        if (userLevel == User.LEVEL_DIRECTOR) {
            mDelMsgBtn.setVisibility(View.VISIBLE);
            mDelMsgBtn.setOnClickListener(this);
        }
        mReplyList.addHeaderView(msgView);
        // The adapter is built over the subject's replyItemList. A later refresh uses clear and
        // addAll on the adapter, which changes the list it holds.
        mReplyListAdapter = new ArrayAdapter<MsgReplyItem>(this, R.layout.inc_msg_reply_item, mMsgSubject.replyItemList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The click listener is attached only when a row is first inflated, and only for
                // directors and teachers. Rows are recycled, so the listener reads the current
                // reply from the layout's tag, which is set for every bind.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.inc_msg_reply_item, parent, false);
                    if (getUser_2().userLevel == User.LEVEL_DIRECTOR || getUser_2().userLevel == User.LEVEL_TEACHER) {
                        View layout = convertView.findViewById(R.id.msg_reply_item_layout);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MsgReplyItem replyItem = (MsgReplyItem) view.getTag();
                                if (replyItem == null) {
                                    return;
                                }
                                // Tapping one's own reply does nothing. Any other reply opens
                                // AddMsgActivity with a "Re:" title, and its RESULT_OK also closes
                                // this screen.
                                if (replyItem.issueUserId == mUserId) {
                                    return;
                                }

                                Intent addMsgIntent = new Intent(ReplyMsgActivity.this, AddMsgActivity.class);
                                addMsgIntent.putExtra("EXTRA_NAME_TITLE", "Re:" + mMsgSubject.title);
                                addMsgIntent.putExtra("EXTRA_NAME_REPLY_MSG_ITEM", replyItem);
                                startActivityForResult(addMsgIntent, REQUEST_CODE_REPLY_MSG);
                            }
                        });
                    }
                }
                MsgReplyItem replyItem = getItem(position);
                View layout = convertView.findViewById(R.id.msg_reply_item_layout);
                layout.setTag(replyItem);
                mMsgViewHelper.layoutMsgReply(ReplyMsgActivity.this, convertView, replyItem, true);
                return convertView;
            }
        };

        mReplyList.setAdapter(mReplyListAdapter);
        // Returning false leaves scrolling and row clicks to the list; the listener only adds the
        // release hook.
        mReplyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    //强制取消触发长按事件
                    MsgViewHelper.interruptLongPress();
                }
                return false;
            }
        });

        mStickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent msgStickerIntent = new Intent(ReplyMsgActivity.this, MsgStickerListActivity.class);
                startActivityForResult(msgStickerIntent, REQUEST_CODE_PICK_MSG_STICKER);
            }
        });

        // The header's right button becomes "send", but it is shown only when the user's
        // enableReply is 1.
        setHeaderRightBtnOnClickListener(this);
        setHeaderRightBtnTitle(R.string.send);
        if (getUser_2().enableReply == 1) {
            mReplyEditorView.setVisibility(View.VISIBLE);
            showHeaderRightBtn();
            mReplyImgBtn.setVisibility(View.VISIBLE);
            mReplyImgBtn.setOnClickListener(this);
        } else {
            mReplyEditorView.setVisibility(View.GONE);
            hiddenHeaderRightBtn();
        }

        // A saved draft is restored with the cursor placed after its last character.
        if (mMsgSubject != null) { //取上次输入的消息内容
            String spKey = SP_KEY_REPLY_MSG_LAST_TEXT + mMsgSubject.msgId;
            String text = ZyoSharePrefence.getStringValue(this, spKey);
            if (!TextUtils.isEmpty(text)) {
                mReplyMsgEt.setText(text);
                mReplyMsgEt.setSelection(text.length());
            }

            // On a reply-restricted subject, the issuer's editor is hidden even when replying is
            // enabled.
            if (mMsgSubject.restrictReply && mUserId == mMsgSubject.issueUserId) {
                hiddenHeaderRightBtn();
                mReplyEditorView.setVisibility(View.GONE);
            }
        }

        // The restriction tip shows for users of at least LEVEL_TEACHER who did not issue the
        // subject.
        mReplyTipTv.setVisibility(mMsgSubject.restrictReply && getUser_2().userLevel >= User.LEVEL_TEACHER && mUserId != mMsgSubject.issueUserId ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initView() {
        super.initView();
        mReplyStickerPickIv = (ImageView) findViewById(R.id.reply_sticker_pick_iv);
        mReplyMsgEt = (EditText) findViewById(R.id.reply_msg_et);
        mReplyList = (ListView) findViewById(R.id.reply_list);
        mStickerBtn = findViewById(R.id.reply_sticker_v);
        mReplyEditorView = findViewById(R.id.reply_editor_layout);
        mReplyTipTv = (TextView) findViewById(R.id.reply_tip_tv);
        mReplyImgBtn = (ImageButton) findViewById(R.id.add_pic_btn);
        mUploadFileGrid = (GridView) findViewById(R.id.upload_file_gv);
        mProgressBarLayout = findViewById(R.id.upload_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.upload_pb);
        mProgressBarTv = (TextView) findViewById(R.id.upload_pb_tv);

        // Tag 0 means no sticker. It must be set here because the send handler casts the tag to
        // int.
        mReplyStickerPickIv.setTag(0);
        setHeaderTitle(getString(R.string.title_activity_reply_msg));
    }

    /**
     * Only image attachments can be previewed. Any open preview dialog is dismissed first, so at
     * most one is shown.
     */
    private void previewUploadFile(int index) {
        if (mUploadFile == null || mUploadFile.imageList.size() == 0) {
            return;
        }
        if (mPreviewDialog != null && mPreviewDialog.isShowing()) {
            mPreviewDialog.dismiss();
            mPreviewDialog = null;
        }

        int fileType = mUploadFile.fileType;
        if (fileType == UploadFile.FILE_TYPE_IMAGE) {
            // Removal in the dialog uses the same bounds check and the same list as the grid, so
            // the grid redraws to match.
            PreviewImageDialog dialog = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                @Override
                public void removeItem(int index) {
                    if (index < mUploadFile.imageList.size()) {
                        mUploadFile.imageList.remove(index);
                        mUploadFileListAdapter.notifyDataSetChanged();
                    }
                }
            });
            // The dialog opens on the tapped item and is given the live imageList, not a copy made
            // here.
            dialog.setSelectedIndex(index);
            dialog.setItems(mUploadFile.imageList);
            mPreviewDialog = dialog;
            mPreviewDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_MSG_STICKER:
                if (resultCode == RESULT_OK) {
                    // The chosen emoji id goes into the tag for sending, and the sticker container
                    // is enlarged to 60dp to show the bitmap.
                    int emojiId = data.getIntExtra(EXTRA_NAME_EMOJI_ID, 0);
                    Bitmap bitmap = data.getParcelableExtra(EXTRA_NAME_PICK_BITMAP);
                    mReplyStickerPickIv.setTag(emojiId);
                    mReplyStickerPickIv.setImageBitmap(bitmap);
                    ViewGroup.LayoutParams lp = ((ViewGroup)mReplyStickerPickIv.getParent()).getLayoutParams();
                    lp.height = mDp60;
                } else if (resultCode == RESULT_USER_CANCEL) {
                    resetStickBtn();
                }
                break;
            case REQUEST_CODE_REPLY_MSG:
                // A reply sent from AddMsgActivity counts as success here too, so this screen
                // passes RESULT_OK on and closes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                break;
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The picker returns the whole selection, replacing the list. A null result
                    // does not update the grid.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (mUploadFile.imageList != null) {
                        mUploadFileListAdapter.setData(mUploadFile.imageList);
                    }
                }
                break;
            case REQUEST_CODE_TAKE_PIC:
                if (resultCode == RESULT_OK) {
                    // The camera wrote its photo to mTakeFile through EXTRA_OUTPUT, so that path
                    // is the image.
                    String fileName = mTakeFile.getAbsolutePath();

                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.imgPath = fileName;
                    item.mimeType = "image/jpeg";
                    // EXIF orientation is turned into degrees. Values other than the four listed
                    // leave orientation unset, and a read failure is only logged while the photo
                    // is still attached.
                    try {
                        ExifInterface exifInterface = new ExifInterface(item.imgPath);
                        int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (rotate) {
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
                    // sort is the item's 1-based position: adding a photo to a list of 2 items
                    // gives size 3, so sort is 3.
                    item.sort = mUploadFile.imageList.size();
                    mUploadFileListAdapter.setData(mUploadFile.imageList);
                }
                break;
            default:
        }

    }

    /**
     * Being static, the photo path outlives the activity instance; onSaveInstanceState also writes
     * it to the bundle.
     */
    private static File mTakeFile;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_right_btn:
                // A reply needs text or a sticker. Empty text with tag 0 only shows a toast.
                final int emojiId = (int) mReplyStickerPickIv.getTag();
                final String msgContent = mReplyMsgEt.getText().toString();
                if (TextUtils.isEmpty(msgContent) && emojiId == 0) {
                    Tool.toastMsg(this, R.string.please_input_msg_activity_reply_msg);
                    return;
                }
                Tool.hideKeyboard(this);
                // The send runs only after confirmation. With attachments the images are uploaded
                // first and the post follows on completion; without them the post is sent at once.
                showAlertDialog(new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_submit_activity_reply_msg)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mUploadFile.imageList.size() > 0) {
                                    mProgressBarLayout.setVisibility(View.VISIBLE);
                                    // The bar stays indeterminate until the first progress value
                                    // arrives, then becomes 0 to 100.
                                    mProgressBar.setIndeterminate(true);
                                    mProgressBarTv.setText(R.string.preparing_upload);

                                    mQiniuUploadHelper = new QiniuUploadHelper(ReplyMsgActivity.this, mUserId, mSchoolId, mApiToken, mUploadFile.imageList, new QiniuUploadHelper.Callback() {
                                        @Override
                                        public void progress(int progress) {
                                            // Progress only moves forward: a 30 that arrives after
                                            // 45 is ignored.
                                            if (progress > mProgressBar.getProgress()) {
                                                mProgressBar.setIndeterminate(false);
                                                mProgressBar.setMax(100);
                                                mProgressBar.setProgress(progress);
                                                mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                                            }
                                        }

                                        @Override
                                        public void complete() {
                                            mProgressBarTv.setText(R.string.code_success);
                                            // postMsgDetail sends only the items whose serverPic
                                            // is non-empty.
                                            postMsgDetail(emojiId, msgContent, true);
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    });
                                    mQiniuUploadHelper.start();
                                } else {
                                    postMsgDetail(emojiId, msgContent, false);
                                }
                            }
                        }
                ).setNegativeButton(R.string.no, null));
                break;
            case R.id.add_pic_btn:
                Tool.hideKeyboard(this);
                // Devices without a camera skip the chooser and go straight to the gallery picker.
                if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    String[] items = new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)};
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.select_get_file_way);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    pickImageFromLocal();
                                    break;
                                case 1:
                                    // loadTempPicList makes sure imageList exists before counting.
                                    // A photo is allowed only below 3 images; otherwise a toast
                                    // shows the current count.
                                    loadTempPicList();
                                    if (mUploadFile.imageList.size() < 3) {
                                        // The cache-directory file name uses the current
                                        // milliseconds, so each capture gets its own file. The
                                        // FileProvider authority is the package name plus
                                        // ".fileprovider".
                                        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(ReplyMsgActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri uri = FileProvider.getUriForFile(ReplyMsgActivity.this, getPackageName() + ".fileprovider", mTakeFile);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, REQUEST_CODE_TAKE_PIC);
                                    } else {
                                        Tool.toastMsg(ReplyMsgActivity.this, getString(R.string.over_select_limit, mUploadFile.imageList.size()));
                                    }
                                    break;
                            }
                        }
                    }).show();
                } else {
                    pickImageFromLocal();
                }
                break;
            case R.id.msg_subject_delete_btn:
                showAlertDialog(new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_delete_msg_activity_reply_msg)).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete request runs on the io scheduler and its result comes
                                // back on the main thread. The header button is hidden and a
                                // progress dialog shown while it runs, and onCompleted shows the
                                // button again.
                                ApiHelper.getApiService().delMsgDetail(mUserId, mSchoolId, mMsgSubject.msgId, mApiToken)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                                showHeaderRightBtn();
                                            }

                                            @Override
                                            public void onNext(RequestResult<String> requestResult) {
                                                // A positive code means the subject was deleted, so
                                                // the screen returns RESULT_OK and closes; other
                                                // codes only show a toast.
                                                if (requestResult.code > 0) {
                                                    Tool.toastMsg(ReplyMsgActivity.this, R.string.delete_msg_done_activity_reply_msg);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else {
                                                    Tool.toastMsg(ReplyMsgActivity.this, R.string.delete_msg_fail_activity_reply_msg);
                                                }
                                            }
                                        });
                                hiddenHeaderRightBtn();
                                showProgressDialog(R.string.processing);
                            }
                        }
                ).setNegativeButton(R.string.no, null));
                break;
            case R.id.msg_subject_read_status_btn:
                // The read-status screen opens only once refreshReadStatus has loaded at least one
                // receiver.
                if (mMsgReceiverList == null || mMsgReceiverList.size() == 0) {
                    return;
                }
                Intent intent = new Intent(this, MsgReadStatusActivity.class);
                intent.putExtra("EXTRA_NAME_READ_STATUS_LIST", mMsgReceiverList);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a reply to the current subject: parentId is the subject's msgId, the title is empty,
     * subjectType is 0, and restrictReply is copied as 1 or 0. hasUploadPic decides whether the
     * upload progress panel is closed on success.
     */
    private void postMsgDetail(final int emojiId, final String msgContent, boolean hasUploadPic) {
        showProgressDialog(R.string.processing);

        BodyParam.MsgDetail msgDetail = new BodyParam.MsgDetail();
        msgDetail.userId = mUserId;
        msgDetail.schoolId = mSchoolId;
        msgDetail.parentId = mMsgSubject.msgId;
        msgDetail.msgTitle = "";
        msgDetail.msgContent = msgContent;
        msgDetail.msgEmojiId = emojiId;
        msgDetail.restrictReply = mMsgSubject.restrictReply ? 1 : 0;
        msgDetail.subjectType = 0;
        msgDetail.apiToken = mApiToken;
        msgDetail.msgReplyPicList = new ArrayList<>();
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (!TextUtils.isEmpty(item.serverPic)) {
                msgDetail.msgReplyPicList.add(item.serverPic);
            }
        }

        ApiHelper.getApiService().postMsgDetail(msgDetail)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        showHeaderRightBtn();
                    }

                    @Override
                    public void onNext(RequestResult<String> result) {
                        int msgResId = ResultCodeTable.getMsgResId(result.code);
                        // Any positive code is success. The progress panel closes if images were
                        // uploaded, the draft is cleared and flagged so onPause keeps it empty,
                        // and RESULT_OK is set.
                        if (result.code > 0) {
                            if (hasUploadPic) {
                                finishProgress();
                            }

                            addReplyDone = true;
                            String spKey = SP_KEY_REPLY_MSG_LAST_TEXT + mMsgSubject.msgId;
                            ZyoSharePrefence.setValue(ReplyMsgActivity.this, spKey, "");
                            setResult(RESULT_OK);

                            if (result.code == 2) {//延时提醒
                                // When checkUserMsgEnableTime passes, the screen toasts and
                                // closes. Otherwise, if the user has msgOverTimeAlert text, a
                                // dialog shows it and closes on yes. If neither holds, the screen
                                // stays open with RESULT_OK already set.
                                if (Tool.checkUserMsgEnableTime(getUser_2())) {
                                    Tool.toastMsg(ReplyMsgActivity.this, R.string.reply_done_activity_reply_msg);
                                    finish();
                                } else if (!TextUtils.isEmpty(getUser_2().msgOverTimeAlert)) {
                                    Tool.cancelToastMsg();
                                    new AlertDialog.Builder(ReplyMsgActivity.this).setMessage(getUser_2().msgOverTimeAlert).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }).show();
                                }
                            } else {
                                // Other positive codes show the message mapped from the code and
                                // close the screen.
                                Tool.toastMsg(ReplyMsgActivity.this, msgResId);
                                finish();
                            }
                        } else {
                            // On failure the screen stays open and keeps the typed text and
                            // attachments, so the user can send again.
                            Tool.toastMsg(ReplyMsgActivity.this, getString(msgResId));
                        }
                    }
                });
        // Hiding the send button while the request runs blocks a second submit; onCompleted shows
        // it again.
        hiddenHeaderRightBtn();
    }

    private void finishProgress() {
        // The panel is hidden right after the text is set, so the success text is not left on
        // screen.
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
    }

    /**
     * The picker gets the limit of 3 and the current list, so earlier choices stay selected. Its
     * result replaces imageList as a whole.
     */
    private void pickImageFromLocal() {
        loadTempPicList();

        Intent picIntent = new Intent(ReplyMsgActivity.this, PickPicActivity.class);
        picIntent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 3);
        picIntent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(picIntent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
    }

    /**
     * Switches the UploadFile to image mode once and installs the shared mTempPicList. Later calls
     * return early, so an existing list is kept, and a null UploadFile does nothing.
     */
    private void loadTempPicList() {
        if (mUploadFile == null) {
            return;
        }
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            return;
        }
        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;
        if (mTempPicList == null) {
            mTempPicList = new ArrayList<>();
        }
        mUploadFile.imageList = mTempPicList;
    }


    /**
     * Fetches the subject with its replies. The first result runs init, and later ones replace the
     * adapter's rows. An empty or null reply list leaves the old rows on screen.
     */
    private void refreshReplyMsg(long msgId) {
        ApiHelper.getApiService().getMsgDetail(mUserId, mSchoolId, msgId, 0, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<MsgSubject>(getApplicationContext(), true) {
                    @Override
                    public void onNext(MsgSubject msgSubject) {
                        if (msgSubject == null) {
                            return;
                        }
                        //刷新完成
                        boolean firstInit = false;
                        // A null mMsgSubject marks the first load, either from the subject-id path
                        // or before init has run.
                        if (mMsgSubject == null) {
                            firstInit = true;
                        }
                        mMsgSubject = msgSubject;
                        if (firstInit) {
                            init();
                        } else {
                            //重新设置回复列表内容
                            if (msgSubject.replyItemList != null && msgSubject.replyItemList.size() > 0) {
                                mReplyListAdapter.clear();
                                mReplyListAdapter.addAll(msgSubject.replyItemList);
                            }
                        }

                        // Supervisors get the read-status button even when init's level rules hid
                        // it.
                        if (msgSubject.isSupervisor == 1) {
                            mReadStatusBtn.setVisibility(View.VISIBLE);
                            mReadStatusBtn.setOnClickListener(ReplyMsgActivity.this);
                        }
                        // Receivers are fetched only here, after mMsgSubject is set, because the
                        // call needs its msgId.
                        refreshReadStatus();
                    }
                });
    }

    private void refreshReadStatus() {
        ApiHelper.getApiService().getMsgReceiver(mUserId, mSchoolId, mMsgSubject.msgId, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<MsgReceiver>>(getApplicationContext(), false) {
                    @Override
                    public void onNext(List<MsgReceiver> msgReceiverList) {
                        // The received list is copied into an ArrayList, which is the form the
                        // read-status intent takes as an extra.
                        mMsgReceiverList = new ArrayList<MsgReceiver>(msgReceiverList);
                        int readCount = 0;
                        for (MsgReceiver msgReceiver : msgReceiverList) {
                            if (msgReceiver.read) {
                                readCount++;
                            }
                        }
                        // The button shows how many receivers have read the message: 5 receivers
                        // with 3 read display 3.
                        mReadStatusBtn.setText(getString(R.string.read_count_format_activity_reply_msg, readCount));
                    }
                });
    }

    /**
     * Clears both parts of a reply, the text and the sticker.
     */
    private void resetMsg() {
        mReplyMsgEt.setText("");
        resetStickBtn();
    }

    /**
     * Puts the picker back to no sticker: tag 0, the default icon, and the container shrunk back
     * to 40dp.
     */
    private void resetStickBtn() {
        mReplyStickerPickIv.setTag(0);
        mReplyStickerPickIv.setImageResource(R.drawable.btn_stick);
        ViewGroup.LayoutParams lp = ((ViewGroup)mReplyStickerPickIv.getParent()).getLayoutParams();
        lp.height = mDp40;
    }

}
