package com.nordemex.mobile.isai.appbabyschool.activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.QiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudentDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen for editing a contact-book detail and posting the teacher's reply, optionally with files
 * uploaded first through QiniuUploadHelper.
 */
public class EBabyContactBookDtlEditActivity extends BaseActivity implements View.OnClickListener {
    private EBabyContactBookStudentDetail mContactBookDetail;
    private EditText mTeacherReplyMsgEt;

    private boolean mIsUploadFile;
    private UploadFile mUploadFile;
    private QiniuUploadHelper mQiniuUploadHelper;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    private int mSchoolId;
    private long mUserId;
    private String mApiToken;

    static class UploadFile {
        static final int FILE_TYPE_IMAGE = 1;
        static final int FILE_TYPE_AUDIO = 2;
        static final int FILE_TYPE_VIDEO = 3;

        ArrayList<PickPicListAdapter.Item> imageList = new ArrayList<>();
        int fileType;           // 文件类型：1 = 图片，2 = 语音，3 = 影片。
    }

    private void callQiniuUploadHelper(final boolean uploadSingleFile, final boolean fromHeaderRightBtn) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBarTv.setText(R.string.preparing_upload);

        // The helper takes the ids and token from getUser_2() rather than from the mUserId,
        // mSchoolId and mApiToken fields used for the reply body.
        mQiniuUploadHelper = new QiniuUploadHelper(getApplicationContext(), true, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token,
                mUploadFile.imageList,
                new QiniuUploadHelper.Callback() {
                    @Override
                    public void progress(int progress) {
                        // Only a higher value moves the bar, so a late or repeated lower progress
                        // report never makes it step backwards. The first real value also switches
                        // it from indeterminate to a 0–100 scale.
                        if (progress > mProgressBar.getProgress()) {
                            mProgressBar.setIndeterminate(false);
                            mProgressBar.setMax(100);
                            mProgressBar.setProgress(progress);
                            mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                        }
                    }

                    @Override
                    public void complete() {
                        // A single-file upload posts the detail itself, while the other path sends
                        // the reply with the uploaded file names.
                        if (uploadSingleFile) {
                            postBabyContactDetailToServer(fromHeaderRightBtn, true);
                        } else {
                            replyContactBook(true);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
        mQiniuUploadHelper.start();
    }

    /**
     * The reply body is built from the current editor text and from mUploadFile.imageList, so
     * mContactBookDetail and mUploadFile must be set before this runs.
     */
    private void replyContactBook(final boolean showUploadProgress) {
        if (showUploadProgress) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.code_success);
        }

        showProgressDialog(R.string.loading);
        BodyParam.EBabyContactBookReply body = new BodyParam.EBabyContactBookReply();
        body.contactId = mContactBookDetail.contact_id;
        body.contactDetailId = mContactBookDetail.contactDetail_id;
        // mUserId is a long but the body field takes an int, so any value above Integer.MAX_VALUE
        // wraps around.
        body.userId = (int) mUserId;
        body.schoolId = mSchoolId;
        body.replyMsg = mTeacherReplyMsgEt.getText().toString();
        body.isUploadFile = mIsUploadFile;
        body.qiniuFileNameList = new ArrayList<>();
        // Only items with a non-empty serverPic are sent, so the list can be empty even when
        // isUploadFile is true.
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
                        // A null result leaves the screen open with no message.
                        if (result == null) {
                            return;
                        }

                        // Any positive code counts as success: the progress overlay is hidden and
                        // the activity closes. Zero or a negative code shows the server message
                        // and keeps the screen open for another try.
                        if (result.code > 0) {      // 回覆成功
                            Tool.toastMsg(getApplicationContext(), R.string.save);

                            mProgressBarTv.setText(R.string.transfer_complete);
                            mProgressBarLayout.setVisibility(View.GONE);

                            finish();
                        } else {        // 回覆失敗
                            Tool.toastMsg(getApplicationContext(), result.message);
                        }
                    }
                });
    }

    /**
     * Shows the given view while the edited text is non-empty and hides it when the text is
     * cleared.
     */
    private static class MyTextWatcher implements TextWatcher {

        private final View view;

        private MyTextWatcher(View view) {
            super();
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A text made only of spaces still counts as non-empty here and keeps the view
            // visible.
            view.setVisibility(TextUtils.isEmpty(editable.toString()) ?
                    View.GONE : View.VISIBLE);
        }
    }
}
