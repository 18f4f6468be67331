/*
 * Lets the signed-in user edit their password, name (hidden for users at or below the parent
 * level), phone and avatar, while showing the account and school details read-only. A new avatar
 * is chosen from the gallery or camera, cropped to a square in onActivityResult, and held in
 * mTmpUserPic until it is saved. Saving validates the inputs in onClick and asks for confirmation.
 * It then either uploads the picture with UploadFileTask and passes the returned zip name to
 * submitUserProfile, or calls submitUserProfile directly. On success the stored user records and
 * password are updated, and mProcessing guards the back button while the work runs.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

    private View mHeader;
    private TextView mHeaderTitleTv;

    private TextView mAccountTv;
    private ImageView mUserHeadNiv;
    private Button mChangeUserHeaderBtn;
    private EditText mChangePwEt;
    private EditText mConfirmPwEt;
    private EditText mChangeNicknameEt;
    private EditText mChangeTelEt;

    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    private View mConfirmPwView;

    private TextView mSchoolNameTv;
    private TextView mSchoolTelTv;
    private TextView mSchoolAddrTv;

    /**
     * Fixed path in the cache dir that the camera writes into; it is the crop source for camera
     * shots and is deleted after each crop result.
     */
    private File mTakePicFile;
    /**
     * Cropped avatar waiting to be uploaded; non-null means the save will include a new picture.
     * It is reset to null when a crop fails and after a successful save.
     */
    private File mTmpUserPic;
    /**
     * Trimmed values loaded in onCreate, compared with the edit boxes to decide whether anything
     * changed.
     */
    private String mOrigNickname;
    private String mNewNickname;
    private String mOrigTel;
    private String mNewTel;
    /**
     * Values captured when a save passes validation, read later by submitUserProfile after the
     * optional upload.
     */
    private String mNewPwd;
    /**
     * Kept so a confirmed back press can cancel an upload that is in progress.
     */
    private UploadFileTask mUploadFileTask;
    /**
     * True from the confirmed save until finishProgress runs; while it is set, pressing back asks
     * before leaving.
     */
    private boolean mProcessing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initView();

        User user = getUser_2();
        // A null name or phone becomes an empty string so the equals checks in onClick never see
        // null; both are trimmed like the box text they are compared against.
        mOrigNickname = user.nickname == null ? "" : user.nickname.trim();
        mOrigTel = user.tel == null ? "" : user.tel.trim();

        // ActionBar
        setHeaderTitle(getString(R.string.title_activity_user_profile));
        setHeaderRightBtnTitle(R.string.save);
        mHeader.setBackgroundColor(getResources().getColor(R.color.sys_setting_header_bg_color));
        mHeaderTitleTv.setTextColor(getResources().getColor(android.R.color.white));

        // 帳號
        mAccountTv.setText(getString(R.string.format_account_tel_activity_user_profile, user.account));

        // 使用者頭像
        mUserHeadNiv.setImageResource(R.drawable.default_user_pic);

        // The default picture is set first so something shows while Glide loads the server image;
        // on a load error Glide falls back to the same default, sized to 500 by 500.
        Glide.with(this)
                .load(ApiHelper.getImgUrl(user.pic))
                .error(R.drawable.default_user_pic)
                .override(500, 500)
                .into(mUserHeadNiv);

        // 使用者姓名
        if (user.userLevel <= User.LEVEL_PARENT)
            findViewById(R.id.user_profile_change_nickname_ll).setVisibility(View.GONE);

        // 使用者姓名
        mChangeNicknameEt.setText(mOrigNickname);

        // 手機號碼
        mChangeTelEt.setText(mOrigTel);

        // 學校名稱
        mSchoolNameTv.setText(user.schoolName);

        // 學校電話
        mSchoolTelTv.setText(user.schoolTel1);

        // 學校地址
        mSchoolAddrTv.setText(user.schoolAddress);

        // 確認輸入密碼
        mConfirmPwView.setVisibility(View.GONE);
        // Shows the confirm-password row only while the new-password box has text; clearing the
        // box hides it again.
        mChangePwEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s))
                    mConfirmPwView.setVisibility(View.GONE);
                else
                    mConfirmPwView.setVisibility(View.VISIBLE);
            }
        });

        setHeaderRightBtnOnClickListener(this);
        mChangeUserHeaderBtn.setOnClickListener(this);

        String cachePath = Tool.getCacheDir(this).getAbsolutePath();
        // The camera output path is built once here and reused for every photo, so each new shot
        // overwrites the previous one.
        mTakePicFile = new File(TextUtils.concat(cachePath, "/", "zyo_isai_user_pic.jpg").toString());
    }

    @Override
    public void initView() {
        super.initView();
        mHeader = findViewById(R.id.user_profile_header);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);
        mAccountTv = (TextView) findViewById(R.id.user_profile_account_tv);
        mUserHeadNiv = (ImageView) findViewById(R.id.user_profile_user_pic_niv);
        mChangeUserHeaderBtn = (Button) findViewById(R.id.user_profile_change_pic_btn);
        mChangePwEt = (EditText) findViewById(R.id.user_profile_change_password_et);
        mConfirmPwEt = (EditText) findViewById(R.id.user_profile_confirm_password_et);
        mChangeNicknameEt = (EditText) findViewById(R.id.user_profile_change_nickname_et);
        mChangeTelEt = (EditText) findViewById(R.id.user_profile_change_tel_et);

        mProgressBarLayout = findViewById(R.id.user_profile_pg_ll);
        mProgressBar = (ProgressBar) findViewById(R.id.user_profile_pb);
        mProgressBarTv = (TextView) findViewById(R.id.user_profile_pb_tv);

        mConfirmPwView = findViewById(R.id.user_profile_pw_again_view);

        mSchoolNameTv = (TextView) findViewById(R.id.user_profile_school_name_tv);
        mSchoolTelTv = (TextView) findViewById(R.id.user_profile_school_tel_tv);
        mSchoolAddrTv = (TextView) findViewById(R.id.user_profile_school_addr_tv);
    }

    /**
     * While a save is running, asks first. On yes it cancels the upload task if one was started
     * and then leaves; on no it stays on the screen.
     */
    @Override
    public void onBackPressed() {
        if (mProcessing) {
            showAlertDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_quit_posting_activity_add_msg))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mUploadFileTask != null)
                                mUploadFileTask.cancel(true);
                            UserProfileActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.no, null));
        } else
            super.onBackPressed();
    }

    /**
     * Pick and take share one path: the pick case sets the gallery Uri and falls through, and the
     * take case uses the camera file only when no Uri was set. Both then start a crop into a fresh
     * file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Uri result = null;
        switch (requestCode) {
            // 從相簿選圖
            case REQUEST_CODE_PICK_USER_PIC:
                // result stays null when the gallery was cancelled, and the take case below then
                // skips as well because the same resultCode is not OK.
                if (resultCode == RESULT_OK) {
                    result = data.getData();
                }
            // 拍照（選圖後也接著剪裁）
            case REQUEST_CODE_TAKE_USER_PIC:
                if (resultCode == RESULT_OK) {
                    if (result == null)
                        result = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mTakePicFile);

                    // Named by the current time in milliseconds, so each crop writes to a new file
                    // instead of reusing the last one.
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(),
                            "/", String.valueOf(System.currentTimeMillis()), ".jpg").toString());

                    // The camera target and the crop output are both shared through the app's
                    // FileProvider, whose authority is the package name plus ".fileprovider".
                    Uri output = FileProvider.getUriForFile(UserProfileActivity.this, getPackageName() + ".fileprovider", mTmpUserPic);

                    // Asks for a 1:1 crop scaled to 500 by 500 and written to the output Uri; the
                    // outline colour is an ARGB value with full alpha.
                    CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(1, 1, 500, 500, output);
                    cropImageIntentBuilder.setOutlineColor(0xFF03A9F4);
                    cropImageIntentBuilder.setSourceImage(result);

                    startActivityForResult(cropImageIntentBuilder.getIntent(this), REQUEST_CODE_CROP_IMAGE);
                }
                break;
            // Shows the cropped picture only if the crop returned OK and actually wrote the file;
            // otherwise mTmpUserPic is cleared so the save sends no new picture.
            case REQUEST_CODE_CROP_IMAGE:
                // 檢查剪裁結果
                if (resultCode == RESULT_OK && mTmpUserPic.exists())
                    Glide.with(this).load(mTmpUserPic.getAbsolutePath())
                            .asBitmap()
                            .into(mUserHeadNiv);
                else
                    mTmpUserPic = null;
                // The camera file is removed after every crop result, whether or not the crop
                // succeeded, because only the cropped copy is used afterwards.
                if (mTakePicFile.exists())
                    mTakePicFile.delete();
                break;
        }
    }

    /**
     * Sends the profile update with the uploaded zip name, or null when there is no new picture.
     * It is entered either straight from the save dialog or from the upload callback, so it sets
     * up the indeterminate progress itself.
     */
    private void submitUserProfile(String zipName) {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBarTv.setText(R.string.update_profile_activity_user_profile);

        String account = getUser_2().account;
        final BodyParam.UserProfile userProfile = new BodyParam.UserProfile();
        userProfile.userId = getUser_2().userId;
        userProfile.schoolId = getUser_2().schoolId;
        // The current password is rebuilt by hashing the stored plain password with the account. A
        // new password is sent only when one was typed, both hashed the same way and as an
        // AES-encrypted hint.
        userProfile.origPwd = Tool.md5UserPassword(getUser_2().account, ZyoSharePrefence.getUserPassword(this));
        if (!TextUtils.isEmpty(mNewPwd)) {
            userProfile.newPwd = Tool.md5UserPassword(account, mNewPwd);
            userProfile.pwdHint = Crpto.encryptAES(mNewPwd, this);
        }
        // Name and phone are sent even when unchanged, since they hold the box contents captured
        // at save time.
        userProfile.nickname = mNewNickname;
        userProfile.tel = mNewTel;
        userProfile.zipFilename = zipName;
        userProfile.apiToken = getUser_2().apiToken.token;

        // 送出個人資料
        ApiHelper.getApiService()
                .putUserProfile(userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<User>(getApplicationContext(), false) {
                    // Hides the progress and brings back the save button once the request
                    // completes.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        finishProgress();
                    }

                    @Override
                    public void onNext(User user) {
                        // A null user or a non-positive id counts as a failed update.
                        if (user == null || user.userId <= 0) {
                            Tool.toastMsg(UserProfileActivity.this, R.string.code_error_update_user_profile);
                        } else {
                            Tool.toastMsg(UserProfileActivity.this, R.string.code_success_update_user_profile);
                            // Every stored user record with the returned id gets the new name,
                            // phone and picture, and the list is written back; the new password is
                            // stored only if one was set.
                            List<User> list = ZyoSharePrefence.getUserInfo(UserProfileActivity.this);
                            for (User oldUser : list) {
                                if (oldUser.userId == user.userId) {
                                    oldUser.nickname = user.nickname;
                                    oldUser.tel = user.tel;
                                    oldUser.pic = user.pic;
                                }
                            }
                            ZyoSharePrefence.saveUserInfo(UserProfileActivity.this, list);

                            if (!TextUtils.isEmpty(mNewPwd))
                                ZyoSharePrefence.saveUserPassword(UserProfileActivity.this, mNewPwd);
                            // Clearing the pending picture means a later save without a new crop
                            // will not upload the same picture again.
                            mTmpUserPic = null;
                            mNewNickname = null;
                            mNewTel = null;
                        }
                    }
                });
    }

    /**
     * Ends a save, whether it succeeded or failed: hides the progress overlay, shows the save
     * button again and clears mProcessing.
     */
    private void finishProgress() {
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
        showHeaderRightBtn();
        mProcessing = false;
    }

    /**
     * Handles two buttons: the header save button and the change-picture button.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context c = v.getContext();
        switch (id) {
            case R.id.header_right_btn:
                String newPw = mChangePwEt.getText().toString().trim();
                String confirmPw = mConfirmPwEt.getText().toString().trim();
                String newNickname = mChangeNicknameEt.getText().toString().trim();
                String newTel = mChangeTelEt.getText().toString().trim();

                // The checks run in order, and the first failure stops the save: mismatch, then
                // length, then no change. An empty new password skips both password checks, so a
                // stray entry in the confirm box is ignored.
                if (!TextUtils.isEmpty(newPw) && !newPw.equals(confirmPw)) {
                    Tool.toastMsg(c, R.string.input_pw_not_match_activity_forget_pw);
                    mConfirmPwEt.requestFocus();
                    break;
                }

                // For example, "abc" typed in both boxes passes the match check but fails here
                // because 3 is under 6.
                if (newPw.length() > 0 && newPw.length() < 6) {
                    Tool.toastMsg(c, R.string.input_new_pw_too_short_activity_forget_pw);
                    mChangePwEt.requestFocus();
                    break;
                }

                // There is nothing to send when there is no cropped picture, no new password, and
                // the name and phone equal the loaded values.
                if (mTmpUserPic == null && TextUtils.isEmpty(newPw) && mOrigNickname.equals(newNickname) && mOrigTel.equals(newTel)) {
                    Tool.toastMsg(c, R.string.no_changes_activity_user_profile);
                    break;
                }

                mNewPwd = newPw;
                mNewNickname = newNickname;
                mNewTel = newTel;

                showAlertDialog(new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_submit_activity_user_profile))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the save button so it cannot be pressed again until
                                // finishProgress shows it.
                                hiddenHeaderRightBtn();
                                // With a pending picture the upload runs first, and the profile is
                                // sent from onFinish with the returned zip name. A failed upload
                                // ends the save without sending the profile.
                                if (mTmpUserPic != null) {
                                    mProgressBarLayout.setVisibility(View.VISIBLE);
                                    mProgressBar.setIndeterminate(true);
                                    mProgressBarTv.setText(R.string.preparing_upload);

                                    mUploadFileTask = new UploadFileTask(UserProfileActivity.this,
                                            getUser_2().userId,
                                            getUser_2().schoolId,
                                            getUser_2().apiToken.token,
                                            false,
                                            new UploadFileTask.Callback() {
                                                @Override
                                                public void onFinish(boolean status, String zipName) {
                                                    if (status) {
                                                        submitUserProfile(zipName);
                                                    } else {
                                                        finishProgress();
                                                    }
                                                }

                                                @Override
                                                public void onProgress(int progress, int max) {
                                                    // The first progress report switches the bar from
                                                    // indeterminate to determinate. The percentage uses
                                                    // integer division, so progress 3 of max 8 gives 300
                                                    // / 8 = 37, and it is capped at 100.
                                                    mProgressBar.setIndeterminate(false);
                                                    mProgressBar.setMax(max);
                                                    mProgressBar.setProgress(progress);
                                                    int percentage = (int) Math.ceil(progress * 100 / max);
                                                    mProgressBarTv.setText(getString(R.string.uploading_file,
                                                            percentage > 100 ? 100 : percentage));
                                                }
                                            });
                                    // The cropped file is uploaded as a single item.
                                    PickPicListAdapter.Item item = new PickPicListAdapter.Item();
                                    item.imgPath = mTmpUserPic.getAbsolutePath();
                                    mUploadFileTask.execute(item);
                                } else {
                                    submitUserProfile(null);
                                }

                                // Marks a save as in progress so that back asks first;
                                // finishProgress clears it.
                                mProcessing = true;
                            }
                        })
                        .setNegativeButton(R.string.no, null));

                break;
            case R.id.user_profile_change_pic_btn:
                // Devices without a camera go straight to the gallery; otherwise a dialog offers
                // the camera (item 0) or the gallery (item 1).
                boolean hasCamera = c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

                if (!hasCamera) {
                    Intent getPicIntent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(getPicIntent, REQUEST_CODE_PICK_USER_PIC);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_pic_change_way_activity_user_profile)
                            .setAdapter(new ArrayAdapter<String>(this,
                                            android.R.layout.select_dialog_item,
                                            new String[]{
                                                    getString(R.string.take_pic_activity_user_profile),
                                                    getString(R.string.choose_pic_activity_user_profile)
                                            }),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent getPicIntent;
                                            switch (which) {
                                                case 0:
                                                    // The camera writes the full image to mTakePicFile
                                                    // through the FileProvider Uri, so onActivityResult
                                                    // reads it from that file rather than from the
                                                    // returned Intent.
                                                    getPicIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                                    Uri output = FileProvider.getUriForFile(UserProfileActivity.this,
                                                            getPackageName() + ".fileprovider", mTakePicFile);
                                                    getPicIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
                                                    startActivityForResult(getPicIntent, REQUEST_CODE_TAKE_USER_PIC);
                                                    break;
                                                case 1:
                                                    getPicIntent = new Intent(
                                                            Intent.ACTION_PICK,
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    startActivityForResult(getPicIntent, REQUEST_CODE_PICK_USER_PIC);
                                                    break;
                                            }
                                        }
                                    }).show();
                }

                break;
        }
    }
}
