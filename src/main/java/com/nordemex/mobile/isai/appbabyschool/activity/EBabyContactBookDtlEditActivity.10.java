package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.UploadFileListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBook;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.io.File;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener{

    private static File mTakeFile;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    private Dialog mPreviewDialog;

    private boolean mIsUploadFile;

    private Button mAddSchoolTempBtn;
    private Button mAddEatFoodBtn;
    private Button mAddDefecationBtn;
    private Button mAddDiaperBtn;
    private Button mAddExcretionBtn;
    private Button mAddSleepBtn;
    private Button mAddHurtBtn;
    private Button mAddKissDrinkBtn;
    private ArrayList<PickPicListAdapter.Item> mTempPicList;

    private UploadFileListAdapter mUploadFileListAdapter;

    private String mApiToken;
    private EBabyContactBook mContactBook;
    private ScrollView mLearnView;
    private int mSchoolId;
    private EBabyContactBookStudent mStudent;
    private EditText mTeacherNoteEt;
    private UploadFile mUploadFile;
    private long mUserId;

    static class UploadFile {
        static final int FILE_TYPE_IMAGE = 1;
        static final int FILE_TYPE_AUDIO = 2;
        static final int FILE_TYPE_VIDEO = 3;
        int fileType;
        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
    }

    /**
     * Saves one student's contact-book detail. When isHeaderBtn is true, validView() is skipped
     * after the request completes. isAutoSave only decides whether the inline progress layout is
     * shown.
     */
    private void postBabyContactDetailToServer(final boolean isHeaderBtn, boolean isAutoSave) {
        if (isAutoSave) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.code_success);
        }

        BodyParam.EBabyContactBookDetail param = new BodyParam.EBabyContactBookDetail();
        param.contactDetailId = mStudent.contactDetail_id;
        param.contactId = mContactBook.contact_id;
        // The long user id is narrowed to int, so values above Integer.MAX_VALUE wrap around.
        param.userId = (int)mUserId;
        param.schoolId = mSchoolId;
        param.studentId = mStudent.user_id;
        param.teacherNote = mTeacherNoteEt.getText().toString();
        param.schoolStatusData = mStudent.schoolStatusData;
        param.learnStatusData = mStudent.learnStatusData;
        param.isUploadFile = mIsUploadFile;
        // Only items that already have a server file name are sent. Local files that were never
        // uploaded are silently left out, so an empty list is possible.
        param.qiniuFileNameList = new ArrayList<>();
        for (PickPicListAdapter.Item item : mUploadFile.imageList) {
            if (!TextUtils.isEmpty(item.serverPic)) {
                param.qiniuFileNameList.add(item.serverPic);
            }
        }
        param.apiToken = mApiToken;

        showProgressDialog(R.string.loading);
        ApiHelper.getApiService()
                .saveEBabyContactBookDetail(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(this, true) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // The returned newId is stored back on the student, so the next save sends
                        // the same contactDetailId and updates that record instead of creating
                        // another one.
                        if (result.code > 0) {
                            mStudent.contactDetail_id = (int) result.newId;
                            Tool.toastMsg(getApplicationContext(), R.string.save_finish);
                            mProgressBarTv.setText(R.string.transfer_complete);
                            mProgressBarLayout.setVisibility(View.GONE);
                        } else {
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // This runs after onNext whether the save succeeded or the server returned
                        // a non-positive code.
                        if (!isHeaderBtn) {
                            validView();
                        }
                    }
                });
    }

    private void pickImageFromLocal() {
        // If the upload was last audio or video, this switches it back to images before the picker
        // opens.
        loadTempPicList();
        Intent intent = new Intent(this, PickPicActivity.class);
        // The picker gets the current list as its preselection. Its result (1005) replaces
        // imageList wholesale.
        intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 10);
        intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadFile.imageList);
        startActivityForResult(intent, 1005);
    }

    // Switches the upload to images and restores the cached image list
    private void loadTempPicList() {
        // With no upload state there is nothing to switch.
        if (null == mUploadFile) {
            return;
        }

        // If the type is already image, the current list is kept and the cache is not loaded over
        // it.
        if (mUploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            return;
        }

        mUploadFile.fileType = UploadFile.FILE_TYPE_IMAGE;

        if (null == mTempPicList) {
            mTempPicList = new ArrayList<>();
        }

        // This assigns the cached list object itself, not a copy, so later edits to imageList also
        // change mTempPicList.
        mUploadFile.imageList = mTempPicList;
    }

    /**
     * Snapshots the image list into a new list, but only while the upload type is image. Later
     * clear() calls on imageList then leave the snapshot intact.
     */
    private void cacheTempPicList() {
        if (null == mUploadFile) {
            return;
        }

        if (mUploadFile.fileType != UploadFile.FILE_TYPE_IMAGE) {
            return;
        }

        mTempPicList = new ArrayList<>();
        mTempPicList.addAll(mUploadFile.imageList);
    }

    private void pickVideoFromLocal() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("video/*");
        startActivityForResult(it, 1013);
    }

    /**
     * A video replaces whatever was attached: images or audio are cleared, and the list then holds
     * exactly one item.
     */
    private void attachVideo(Uri videoPath) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_VIDEO;
        mUploadFile.imageList.clear();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoPath);
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = videoPath.toString();
        item.mimeType = "video/mpeg";
        // The time is in microseconds, so 100 picks a frame from the very start of the clip to use
        // as the thumbnail.
        item.videoFrame = retriever.getFrameAtTime(100);
        mUploadFile.imageList.add(item);

        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }

    /**
     * An audio file likewise replaces everything with one item. A fixed icon stands in for a
     * thumbnail.
     */
    private void attachAudio(Uri audioPath) {
        mUploadFile.fileType = UploadFile.FILE_TYPE_AUDIO;
        mUploadFile.imageList.clear();

        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = audioPath.toString();
        item.mimeType = "audio/mpeg";
        item.videoFrame = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file);
        mUploadFile.imageList.add(item);

        mUploadFileListAdapter.setData(mUploadFile.imageList);
    }

    private void previewUploadFile(final UploadFile uploadFile, int selectedIndex, boolean canDel) {
        // An absent or empty list makes this return without showing anything.
        if (null == uploadFile.imageList || uploadFile.imageList.size() <= 0) {
            return;
        }

        // Only one preview dialog is kept open at a time. Any dialog still showing is dismissed
        // first.
        if (null != mPreviewDialog && mPreviewDialog.isShowing()) {
            mPreviewDialog.dismiss();
            mPreviewDialog = null;
        }

        if (uploadFile.fileType == UploadFile.FILE_TYPE_IMAGE) {
            PreviewImageDialog dialog;
            if (canDel) {
                dialog = new PreviewImageDialog(EBabyContactBookDtlEditActivity.this, new PreviewImageDialog.Callback() {
                    @Override
                    public void removeItem(int index) {
                        // The index is range-checked before removal, so a stale index from the
                        // dialog does nothing.
                        if (index < uploadFile.imageList.size()) {
                            uploadFile.imageList.remove(index);
                            mUploadFileListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } else {
                dialog = new PreviewImageDialog(EBabyContactBookDtlEditActivity.this, null);
                // Read-only previews allow download only for userLevel 4.
                dialog.setEnableDownload(getUser_2().userLevel == 4);
            }
            dialog.setSelectedIndex(selectedIndex);
            dialog.setItems(uploadFile.imageList);
            mPreviewDialog = dialog;
            mPreviewDialog.show();
        } else if (uploadFile.fileType == UploadFile.FILE_TYPE_VIDEO) {
            try {
                Uri uri;

                // Video and audio preview use only the first item. An item without a server name
                // is still local and is played from its path.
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

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scroll is posted so it runs after the returned content has been laid out. It is
        // queued for every result, including cancelled ones.
        mLearnView.post(new Runnable() {
            @Override
            public void run() {
                mLearnView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        switch (requestCode) {
            case 1012: // photo taken with the camera
                if (resultCode == RESULT_OK) {
                    // mTakeFile is static, so the camera's target path outlives a recreated
                    // activity as long as the process lives.
                    String picFinalPath = mTakeFile.getAbsolutePath();
                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                    item.imgPath = picFinalPath;
                    item.mimeType = "image/jpeg";
                    try {
                        ExifInterface exif = new ExifInterface(picFinalPath);
                        // EXIF orientation values other than the four handled here, such as
                        // mirrored ones, leave item.orientation at its default. Read errors are
                        // only logged and the photo is still added.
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
                    // sort is the 1-based position after adding. For example, the third photo gets
                    // sort 3.
                    item.sort = mUploadFile.imageList.size();
                    mUploadFileListAdapter.notifyDataSetChanged();
                }
                break;
            case 1005: // images picked from the gallery
                if (resultCode == RESULT_OK) {
                    // The picker's list replaces imageList. If the extra is missing, imageList
                    // becomes null and the adapter keeps showing the old data.
                    mUploadFile.imageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    if (null != mUploadFile.imageList && mUploadFile.imageList.size() > 0) {
                        mUploadFileListAdapter.setData(mUploadFile.imageList);
                    }
                }
                break;
            case 1013: // video picked, send it to trimming
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, VideoTrimActivity.class);
                    String path = Tool.getRealPathFromURI(this, data.getData(), true);
                    // An unresolvable video path ends handling here with an error toast. The
                    // trimmer is not started.
                    if (TextUtils.isEmpty(path)) {
                        Tool.toastMsg(EBabyContactBookDtlEditActivity.this, R.string.code_error_upload_file_fail);
                        return;
                    }
                    intent.putExtra("VIDEO_FILE_PATH", path);
                    startActivityForResult(intent, 1017);
                }
                break;
            case 1014:
            // 1014 and 1017 are handled the same way: the result's data URI is attached as the
            // video.
            case 1017: // trimmed video
                if (resultCode == RESULT_OK) {
                    try {
                        attachVideo(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1016: // audio picked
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
     * Shows or hides all eight "add item" buttons together.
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
}
