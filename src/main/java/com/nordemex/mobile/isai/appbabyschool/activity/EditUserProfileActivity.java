/*
 * Lets the signed-in user replace their profile picture. A gallery pick or a camera shot is
 * cropped to a square 500 by 500 image in the cache directory, previewed, uploaded, and then the
 * profile is updated on the server. Control runs from onClick to onActivityResult (pick or take,
 * then crop), then the header submit button, UploadFileTask, submitUserProfile, and finally the
 * locally stored user list before the screen closes. mTmpUserPic is the shared state: it is set
 * when cropping starts, cleared when the crop fails or the update succeeds, and submission
 * requires it to be non-null.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.camera.CropImageIntentBuilder;
import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.UploadFileTask;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditUserProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cropped output file; a non-null value is what allows the submit button to start an upload.
     */
    private File mTmpUserPic;
    /**
     * Fixed cache path the camera writes its full photo into, so each new shot overwrites the last
     * one.
     */
    private File mTakePicFile;

    private ImageView mUserProfileIv;
    private Button mPickPhotoBtn;
    private Button mTakePhotoBtn;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    /**
     * A new task is created for every confirmed submission.
     */
    private UploadFileTask mUploadFileTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        initView();

        setHeaderBgColor(R.color.deep_gray_color);
        setHeaderTitle(getString(R.string.title_activity_edit_user_profile));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));
        setHeaderRightBtnOnClickListener(this);
        setHeaderRightBtnTitle(R.string.submit);

        mPickPhotoBtn.setOnClickListener(this);
        mTakePhotoBtn.setOnClickListener(this);

        // Must be built before any click handler or result handler uses it, since both pass it to
        // FileProvider.
        mTakePicFile = new File(TextUtils
                .concat(Tool.getCacheDir(this).getAbsolutePath(), "/", "zyo_isai_user_pic.jpg").toString());

        // Shows the current server picture at the same 500 by 500 size the crop produces, falling
        // back to the default drawable if the load fails.
        Glide.with(this)
                .load(ApiHelper.getImgUrl(getUser_2().pic))
                .error(R.drawable.edit_user_pic_default)
                .override(500, 500)
                .into(mUserProfileIv);
    }

    @Override
    public void initView() {
        super.initView();
        mUserProfileIv = (ImageView) findViewById(R.id.user_profile_iv);
        mPickPhotoBtn = (Button) findViewById(R.id.select_photo_from_gallery_btn);
        mTakePhotoBtn = (Button) findViewById(R.id.take_photo_btn);
        mProgressBarLayout = findViewById(R.id.user_profile_pg_ll);
        mProgressBar = (ProgressBar) findViewById(R.id.user_profile_pb);
        mProgressBarTv = (TextView) findViewById(R.id.user_profile_pb_tv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri photoUri = null;
        switch (requestCode) {
            case REQUEST_CODE_PICK_USER_PIC:
                if (resultCode == RESULT_OK) {
                    // Content URI of the chosen image; because photoUri is now non-null, the
                    // camera file is not used in the next case.
                    photoUri = data.getData();
                }
                // falls through: the picked image is cropped like a taken photo

            case REQUEST_CODE_TAKE_USER_PIC:
                if (resultCode == RESULT_OK) {
                    // Reached for camera results, where the photo is in mTakePicFile and must be
                    // offered to the crop activity as a FileProvider content URI.
                    if (photoUri == null) {
                        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mTakePicFile);
                    }

                    // A millisecond timestamp name, such as 1234567890123.jpg, gives every crop
                    // its own file in the cache directory.
                    mTmpUserPic = new File(TextUtils.concat(
                            Tool.getCacheDir(this).getAbsolutePath(), "/",
                            String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    // Asks for a 1:1 aspect and a 500 by 500 output, written to mTmpUserPic
                    // through a content URI so the crop activity can write to it.
                    CropImageIntentBuilder cropImage = new CropImageIntentBuilder(1, 1, 500, 500,
                            FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mTmpUserPic));
                    cropImage.setOutlineColor(0xFF03A9F4);
                    cropImage.setSourceImage(photoUri);
                    startActivityForResult(cropImage.getIntent(this), REQUEST_CODE_CROP_IMAGE);
                }
                break;

            case REQUEST_CODE_CROP_IMAGE:
                // The exists check covers a crop that reports success but wrote no file.
                if (resultCode == RESULT_OK && mTmpUserPic.exists()) {
                    Glide.with(this)
                            .load(mTmpUserPic.getAbsolutePath()).asBitmap()
                            .into(mUserProfileIv);
                } else {
                    // With this cleared, the submit button only shows the no-photo toast until a
                    // new crop succeeds.
                    mTmpUserPic = null;
                }

                // The camera file is removed after every crop outcome, including crops of gallery
                // images, where it may not exist.
                if (mTakePicFile.exists()) {
                    mTakePicFile.delete();
                }

                break;
        }
    }

    /**
     * Builds the update body from the cached user and the zipFileName returned by the upload task,
     * and sends it on the io thread. The response is handled on the main thread. origPwd is
     * produced by Tool.md5UserPassword from the account and the password kept in preferences.
     */
    private void submitUserProfile(String zipFileName) {
        final BodyParam.UserProfile param = new BodyParam.UserProfile();
        param.userId = getUser_2().userId;
        param.schoolId = getUser_2().schoolId;
        param.origPwd = Tool.md5UserPassword(getUser_2().account, ZyoSharePrefence.getUserPassword(this));
        param.nickname = getUser_2().nickname;
        param.tel = getUser_2().tel;
        param.zipFilename = zipFileName;
        param.apiToken = getUser_2().apiToken.token;

        ApiHelper.getApiService()
                .putUserProfile(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<User>(getApplicationContext(), false) {
                    @Override
                    public void onNext(User user) {
                        // Success means a non-null user with a positive id; anything else only
                        // shows the error toast and keeps the screen open.
                        if (user != null && user.userId > 0) {
                            Tool.toastMsg(EditUserProfileActivity.this, R.string.code_success_update_user_profile);
                            List<User> userInfo = ZyoSharePrefence.getUserInfo(EditUserProfileActivity.this);
                            // Every stored entry with the returned userId gets the new nickname,
                            // tel and pic, so duplicates stay in step before the list is saved
                            // back.
                            for (User savedUser : userInfo) {
                                if (savedUser.userId == user.userId) {
                                    savedUser.nickname = user.nickname;
                                    savedUser.tel = user.tel;
                                    savedUser.pic = user.pic;
                                }
                            }
                            ZyoSharePrefence.saveUserInfo(EditUserProfileActivity.this, userInfo);
                            // Cleared before finishing, so a late click cannot resubmit the same
                            // file.
                            mTmpUserPic = null;
                            finish();
                        } else {
                            Tool.toastMsg(EditUserProfileActivity.this, R.string.code_error_update_user_profile);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.select_photo_from_gallery_btn:
                Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoIntent, REQUEST_CODE_PICK_USER_PIC);
                break;
            case R.id.take_photo_btn:
                // The camera writes into mTakePicFile through its content URI, and its result
                // carries no image data of its own.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mTakePicFile));
                startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_USER_PIC);
                break;
            case R.id.header_right_btn:
                // Nothing is uploaded until a crop has produced mTmpUserPic.
                if (mTmpUserPic == null) {
                    Tool.toastMsg(this, R.string.no_photo_selected);
                    return;
                }
                // The upload starts only from the dialog's yes button; no simply closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_activity_user_profile))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProgressBarLayout.setVisibility(View.VISIBLE);
                                // Stays indeterminate until the first onProgress call gives real
                                // numbers.
                                mProgressBar.setIndeterminate(true);
                                mProgressBarTv.setText(R.string.preparing_upload);
                                mUploadFileTask = new UploadFileTask(EditUserProfileActivity.this, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token, false,
                                        new UploadFileTask.Callback() {
                                            @Override
                                            public void onFinish(boolean success, String zipFileName) {
                                                if (success) {
                                                    mProgressBarTv.setText(R.string.transfer_complete);
                                                    // The layout is hidden only on success; the profile
                                                    // update needs the zip file name produced by the
                                                    // upload.
                                                    mProgressBarLayout.setVisibility(View.GONE);
                                                    submitUserProfile(zipFileName);
                                                } else {
                                                    Tool.toastMsg(getApplicationContext(), R.string.code_error);
                                                }
                                            }

                                            @Override
                                            public void onProgress(int current, int total) {
                                                mProgressBar.setIndeterminate(false);
                                                mProgressBar.setMax(total);
                                                mProgressBar.setProgress(current);
                                                // The division is done in int before Math.ceil, so
                                                // the value is already rounded down. For example, 37
                                                // of 120 gives 3700 / 120 = 30, and the text is
                                                // capped at 100.
                                                int progress = (int) Math.ceil(current * 100 / (total));
                                                mProgressBarTv.setText(
                                                        getString(R.string.uploading_file, progress > 100 ? 100 : progress));
                                            }
                                        });

                                // The upload task takes adapter items, so the cropped file path is
                                // wrapped in one.
                                PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                item.imgPath = mTmpUserPic.getAbsolutePath();

                                mUploadFileTask.execute(item);
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                showAlertDialog(builder);
                break;
        }
    }
}
