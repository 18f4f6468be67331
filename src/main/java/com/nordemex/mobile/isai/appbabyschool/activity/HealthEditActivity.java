/*
 * Edits health measurements for a list of student records, one record at a time, and saves each
 * one through the API. The list comes from the static weak reference mHealthRef, and onNewIntent
 * reads it together with the starting index. validView clamps the index, shows or hides the
 * prev/next buttons and loads the record into the fields through init. saveInput decides whether
 * anything needs sending, uploads a picked teeth photo first when there is one, then calls submit;
 * after a successful save, postSaveAction either finishes or moves to the neighbouring record,
 * depending on the button id stored in mClickSaveBtnId. The camera output path is kept in a static
 * field and in the saved state so a capture result can be found after the activity is recreated.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.UploadFileTask;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordHealth;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the starting position in the shared list; onNewIntent falls back to 0
     * when it is absent, and validView later clamps it into range.
     */
    public static final String EXTRA_NAME_SELECTED_INDEX = "EXTRA_NAME_SELECTED_INDEX";
    /**
     * Intent extra key that, when true, selects the baby layout. It also leaves the two extra
     * temperature fields unbound and turns on the birthday check in saveInput.
     */
    public static final String EXTRA_NAME_FOR_BABY = "EXTRA_NAME_FOR_BABY";

    /**
     * Public and static so the list can be set from outside before this activity runs. onNewIntent
     * reads it, and onDestroy clears the referent, so a later reader gets null until it is set
     * again.
     */
    public static WeakReference<List<SchoolRecordHealth>> mHealthRef;
    private List<SchoolRecordHealth> mHealthList;
    private SchoolRecordHealth mHealth;
    /**
     * Position of mHealth in mHealthList. validView keeps it between 0 and size minus 1, and
     * postSaveAction moves it by one.
     */
    private int mCurrentIndex;
    /**
     * True while a photo upload or a submit is running. onBackPressed then asks for confirmation,
     * and finishProgress resets it.
     */
    private boolean mProcessing;
    private TextView mNameTv;
    private EditText mHeightEt;
    private EditText mWeightEt;
    private EditText mTempEt;
    private EditText mTemp2Et;
    private EditText mTemp3Et;
    private EditText mHeadEt;
    private EditText mRightEyeEt;
    private EditText mLeftEyeEt;
    private ImageView mTeethImg;
    /**
     * Photo picked locally but not yet uploaded. While it is non-null, saveInput uploads it before
     * submitting; it is cleared on every activity result and whenever another record is shown.
     */
    private PickPicListAdapter.Item mTeethPic;
    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private UploadFileTask mUploadFileTask;
    private boolean mForBaby;
    private Button mPrevBtn;
    private Button mNextBtn;
    /**
     * Button that started the current save. It is stored because postSaveAction runs later, from
     * an async callback or directly, and must know whether to finish or navigate.
     */
    private int mClickSaveBtnId;

    /**
     * Camera output file for request 1009. It is static and also written to the saved state, so
     * onActivityResult can still resolve it after recreation.
     */
    private static File mTakeFile;

    private Uri mTeethPicUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path only when the static field has been lost, so a pending
        // 1009 result still finds the captured image.
        if (savedInstanceState != null && mTakeFile == null) {
            String takePath = savedInstanceState.getString("take_file_path");
            if (takePath != null) {
                mTakeFile = new File(takePath);
            }
        }
        // Read before setContentView because it picks the layout; initView also depends on it to
        // decide whether the two extra temperature fields exist.
        mForBaby = getIntent() != null && getIntent().getBooleanExtra(EXTRA_NAME_FOR_BABY, false);
        setContentView(mForBaby ? R.layout.activity_health_edit_baby : R.layout.activity_health_edit);

        initView();
        // Sends the launch intent through onNewIntent, so the first start and later intents share
        // one loading path.
        onNewIntent(getIntent());
        mTeethPicUri =
                FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider",
                        new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/", "zyo_isai_teeth_pic.jpg").toString()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no shared reference, no record is loaded. On a fresh instance mHealth stays null
        // and the early return below leaves the submit button and the photo click unwired.
        if (mHealthRef != null) {
            mHealthList = mHealthRef.get();
            mCurrentIndex = intent.getIntExtra(EXTRA_NAME_SELECTED_INDEX, 0);

            validView();
        }

        if (mHealth == null) {
            return;
        }

        // Only the non-baby layout restyles the header button with a blue background and white
        // text.
        if (!mForBaby) {
            mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
            mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        }
        mHeaderRightBtn.setText(R.string.submit);
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(this);
        mTeethImg.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no camera capture has started.
        if (mTakeFile != null) {
            outState.putString("take_file_path", mTakeFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the referent means any other holder of mHealthRef also sees null from now on.
        if (mHealthRef != null) {
            mHealthRef.clear();
        }
        super.onDestroy();
    }

    /**
     * Clamps mCurrentIndex and loads that record. For example, with 3 records and index 5,
     * lastIndex is 2, so the index becomes 2, next is hidden and prev stays visible. A null list
     * only hides both buttons and keeps the current mHealth.
     */
    private void validView() {
        if (mHealthList == null) {
            mPrevBtn.setVisibility(Button.INVISIBLE);
            mNextBtn.setVisibility(Button.INVISIBLE);
            return;
        }

        if (mCurrentIndex <= 0) {
            mCurrentIndex = 0;
            mPrevBtn.setVisibility(Button.INVISIBLE);
        } else {
            mPrevBtn.setVisibility(Button.VISIBLE);
        }

        int lastIndex = mHealthList.size() - 1;
        if (mCurrentIndex >= lastIndex) {
            mCurrentIndex = lastIndex;
            mNextBtn.setVisibility(Button.INVISIBLE);
        } else {
            mNextBtn.setVisibility(Button.VISIBLE);
        }

        mHealth = mHealthList.get(mCurrentIndex);
        init();
    }

    /**
     * Copies the record into the views. The teeth image is loaded through Glide from ApiHelper's
     * URL, scaled to at most 800 by 800; when there is no stored photo, the layout-specific upload
     * placeholder is shown instead.
     */
    private void init() {
        mNameTv.setText(mHealth.studentName);
        SchoolRecordHealth.Health health = mHealth.getData();
        mHeightEt.setText(health.height);
        mWeightEt.setText(health.weight);
        mTempEt.setText(health.temp);
        if (!mForBaby) {
            mTemp2Et.setText(health.temp2);
            mTemp3Et.setText(health.temp3);
        }
        mHeadEt.setText(health.head);
        mRightEyeEt.setText(health.rightEye);
        mLeftEyeEt.setText(health.leftEye);
        if (!TextUtils.isEmpty(health.teethPic)) {
            Glide.with(this)
                    .load(ApiHelper.getImgUrl(health.teethPic))
                    .override(800, 800)
                    .into(mTeethImg);
        } else {
            mTeethImg.setImageResource(mForBaby ? R.drawable.bg_upload_img_baby : R.drawable.bg_upload_img);
        }
    }

    /**
     * Chooses between navigating without saving, showing a message, uploading then submitting,
     * asking for a birthday, or submitting directly. The decision depends on the entered values,
     * the picked photo and which button was pressed.
     */
    private void saveInput(int clickSaveBtnId) {
        mClickSaveBtnId = clickSaveBtnId;
        String height = mHeightEt.getText().toString();
        String weight = mWeightEt.getText().toString();
        String temp = mTempEt.getText().toString();
        String temp2 = mForBaby ? "" : mTemp2Et.getText().toString();
        String temp3 = mForBaby ? "" : mTemp3Et.getText().toString();
        String head = mHeadEt.getText().toString();
        String rightEye = mRightEyeEt.getText().toString();
        String leftEye = mLeftEyeEt.getText().toString();

        // All fields are empty and no photo is picked. Prev/next then just navigate, while the
        // submit button shows a prompt and stays on the page.
        if (mTeethPic == null
                && height.length() == 0
                && weight.length() == 0
                && temp.length() == 0
                && temp2.length() == 0
                && temp3.length() == 0
                && head.length() == 0
                && rightEye.length() == 0
                && leftEye.length() == 0) {
            if (clickSaveBtnId != R.id.header_right_btn) {
                postSaveAction();
            } else {
                Tool.toastMsg(this, R.string.please_input_one_item);
            }
            return;
        }

        // Only prev/next take this shortcut: with no new photo and every field equal to the stored
        // value, they navigate without a request. The submit button always sends, even when
        // nothing has changed.
        if (clickSaveBtnId != R.id.header_right_btn
                && mTeethPic == null
                && mHealth.data.height.equals(height)
                && mHealth.data.weight.equals(weight)
                && mHealth.data.temp.equals(temp)
                && mHealth.data.temp2.equals(temp2)
                && mHealth.data.temp3.equals(temp3)
                && mHealth.data.head.equals(head)
                && mHealth.data.rightEye.equals(rightEye)
                && mHealth.data.leftEye.equals(leftEye)) {
            postSaveAction();
            return;
        }

        // On the baby layout, height, weight or head values need a birthday on the record.
        boolean needBirthday = mForBaby && (height.length() != 0 || weight.length() != 0 || head.length() != 0) && TextUtils.isEmpty(mHealth.birthday);

        // A picked teeth photo is uploaded first, unless a birthday is needed. When the upload
        // succeeds, submit gets the returned string as the new teethPic value. When it fails, the
        // progress layout is hidden and nothing is saved from the callback.
        if (mTeethPic != null && !needBirthday) {
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setIndeterminate(true);
            mProgressBarTv.setText(R.string.preparing_upload);
            // The callback runs submit with the string returned by the upload, so the field values
            // are read at the moment the upload finishes, not when it started.
            mUploadFileTask = new UploadFileTask(this, getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token, true, new UploadFileTask.Callback() {

                @Override
                public void onFinish(boolean result, String resultMsg) {
                    if (result) {
                        submit(resultMsg);
                    } else {
                        finishProgress();
                    }
                }

                @Override
                public void onProgress(int progress, int total) {
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setMax(total);
                    mProgressBar.setProgress(progress);
                    // The percentage uses integer division before ceil. For example, progress 512
                    // of total 2048 gives 51200 / 2048 = 25, and values above 100 are shown as
                    // 100.
                    int temp = (int) Math.ceil(progress * 100 / total);
                    mProgressBarTv.setText(getString(R.string.uploading_file, temp > 100 ? 100 : temp));
                }
            });
            mUploadFileTask.execute(mTeethPic);
            // Set after the task starts, so a back press during the upload offers to cancel it.
            mProcessing = true;
            return;
        }

        // When a birthday is needed, the birthday alert is shown and nothing is submitted from this
        // branch.
        if (needBirthday) {
            // The submit button keeps the typed values; prev/next pass false, so confirming the
            // alert clears them.
            showBirthdayAlert(clickSaveBtnId == R.id.header_right_btn);
        } else {
            // Passing null leaves the stored teethPic unchanged.
            submit(null);
            mProcessing = true;
        }
    }

    /**
     * Confirming with keepData false empties the height, weight, temperature, head and both eye
     * fields. Neither the dialog nor its button submits or navigates.
     */
    private void showBirthdayAlert(final boolean keepData) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.please_input_baby_birthday)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!keepData) {
                            mHeightEt.setText(null);
                            mWeightEt.setText(null);
                            mTempEt.setText(null);
                            mHeadEt.setText(null);
                            mRightEyeEt.setText(null);
                            mLeftEyeEt.setText(null);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, including a cancelled pick, drops a previously picked photo before the
        // request code is checked.
        mTeethPic = null;

        switch (requestCode) {
            // picked from gallery
            case 1007:
                if (resultCode == RESULT_OK) {
                    mTeethPic = new PickPicListAdapter.Item();
                    // A gallery pick whose path cannot be resolved is treated as no photo.
                    String path = Tool.getRealPathFromURI(this, data.getData(), false);

                    if (TextUtils.isEmpty(path)) {
                        Tool.toastMsg(this, R.string.code_error_upload_file_fail);
                        mTeethPic = null;
                    } else {
                        mTeethPic.imgPath = path;
                        mTeethPic.orientation = Tool.getPictureOrientation(mTeethPic.imgPath);
                    }
                }
                break;
            // taken with camera
            case 1009:
                if (resultCode == RESULT_OK) {
                    // Depends on mTakeFile being set in onClick or restored in onCreate.
                    String path = mTakeFile.getAbsolutePath();
                    mTeethPic = new PickPicListAdapter.Item();
                    mTeethPic.imgPath = path;
                    mTeethPic.orientation = Tool.getPictureOrientation(mTeethPic.imgPath);
                }
                break;
        }

        // Shows a 300 by 300 preview decoded with the orientation read from the file, instead of
        // loading the image from the server.
        if (mTeethPic != null) {
            mTeethImg.setImageBitmap(Tool.decodeImage(mTeethPic.imgPath, 300, 300, mTeethPic.orientation));
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Plain lookups for views present in both layouts. The two extra temperature fields are
        // bound below only for the non-baby layout, and they stay null otherwise, which is why
        // later reads are guarded by mForBaby.
        mNameTv = (TextView) findViewById(R.id.health_edit_name_txt);
        mHeightEt = (EditText) findViewById(R.id.health_edit_height_et);
        mWeightEt = (EditText) findViewById(R.id.health_edit_weight_et);
        mTempEt = (EditText) findViewById(R.id.health_edit_temp_et);
        mHeadEt = (EditText) findViewById(R.id.health_edit_head_et);
        mRightEyeEt = (EditText) findViewById(R.id.health_edit_right_eye_et);
        mLeftEyeEt = (EditText) findViewById(R.id.health_edit_left_eye_et);
        mTeethImg = (ImageView) findViewById(R.id.health_edit_teeth_img);
        mProgressBarLayout = findViewById(R.id.health_edit_pg_ll);
        mProgressBar = (ProgressBar) findViewById(R.id.health_edit_pb);
        mProgressBarTv = (TextView) findViewById(R.id.health_edit_pb_tv);
        mPrevBtn = (Button) findViewById(R.id.health_edit_prev_btn);
        mNextBtn = (Button) findViewById(R.id.health_edit_next_btn);

        mPrevBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);

        if (mForBaby) {
            setHeaderTitle(getString(R.string.baby_daily_record));
        } else {
            setHeaderTitle(getString(R.string.title_activity_health_edit));
            mTemp2Et = (EditText) findViewById(R.id.health_edit_temp_02_et);
            mTemp3Et = (EditText) findViewById(R.id.health_edit_temp_03_et);
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload or submit is running, Yes cancels the upload task if there is one and
        // then leaves; No keeps the activity open.
        if (mProcessing) {
            showAlertDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_quit_posting_activity_add_msg))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mUploadFileTask != null) {
                                mUploadFileTask.cancel(true);
                            }

                            // Qualified with the class name because this runs inside an anonymous
                            // listener, where a bare super would not refer to the activity.
                            HealthEditActivity.super.onBackPressed();
                        }
                    }).setNegativeButton(R.string.no, null));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before every click action, including the navigation that reloads the
        // fields.
        Tool.hideKeyboard(this);
        switch (v.getId()) {
            case R.id.health_edit_teeth_img:
                // A photo picked locally opens the preview instead of the picker; removing it
                // there restores the placeholder. A photo already on the server does not count
                // here, so tapping it opens the picker.
                if (mTeethPic != null) {
                    PreviewImageDialog dialog = new PreviewImageDialog(this, new PreviewImageDialog.Callback() {
                        @Override
                        public void removeItem(int index) {
                            mTeethPic = null;
                            mTeethImg.setImageResource(mForBaby ? R.drawable.bg_upload_img_baby : R.drawable.bg_upload_img);
                        }
                    });
                    dialog.setImageFile(mTeethPic);
                    dialog.show();
                    return;
                }

                // Without a camera, the gallery opens directly with no choice dialog.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1007);
                    return;
                }

                new AlertDialog.Builder(this)
                        .setTitle(R.string.select_pic_change_way_activity_user_profile)
                        .setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, new String[] {
                                getString(R.string.take_pic),
                                getString(R.string.pick_pic)
                        }), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Each capture gets a new timestamped file in the cache
                                        // directory. It is exposed through the FileProvider
                                        // authority so the camera app can write to it.
                                        mTakeFile = new File(TextUtils.concat(Tool.getCacheDir(HealthEditActivity.this).getAbsolutePath(), "/tmp_", String.valueOf(System.currentTimeMillis())).toString());
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(HealthEditActivity.this, getPackageName() + ".fileprovider", mTakeFile));
                                        startActivityForResult(intent, 1009);
                                        break;
                                    case 1:
                                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, 1007);
                                        break;
                                }

                            }
                        }).show();
                break;
            // Each save button passes its own id so postSaveAction knows what to do after saving.
            case R.id.header_right_btn:
                saveInput(R.id.header_right_btn);
                break;
            case R.id.health_edit_prev_btn:
                saveInput(R.id.health_edit_prev_btn);
                break;
            case R.id.health_edit_next_btn:
                saveInput(R.id.health_edit_next_btn);
                break;
        }
    }

    /**
     * Hides the progress layout, shows the header button again and clears mProcessing. It runs
     * after a failed upload and when either API call completes.
     */
    private void finishProgress() {
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
        showHeaderRightBtn();
        mProcessing = false;
    }

    /**
     * Writes the field values into the Health object from mHealth.getData() and then sends the
     * whole record. Only a non-empty uploaded URL replaces teethPic.
     */
    private void submit(String teethPicUrl) {
        SchoolRecordHealth.Health health = mHealth.getData();
        health.height = mHeightEt.getText().toString();
        health.weight = mWeightEt.getText().toString();
        health.temp = mTempEt.getText().toString();
        health.temp2 = mForBaby ? "" : mTemp2Et.getText().toString();
        health.temp3 = mForBaby ? "" : mTemp3Et.getText().toString();
        health.head = mHeadEt.getText().toString();
        health.rightEye = mRightEyeEt.getText().toString();
        health.leftEye = mLeftEyeEt.getText().toString();
        if (!TextUtils.isEmpty(teethPicUrl)) {
            health.teethPic = teethPicUrl;
        }
        showProgressDialog(R.string.processing);
        // A positive schoolRecordId goes to putStudentHealth; any other value goes to
        // postStudentHealth, whose returned newId is stored so a later save of the same record
        // takes the put branch.
        if (mHealth.schoolRecordId > 0) {
            BodyParam.StudentHealth studentHealth = new BodyParam.StudentHealth();
            studentHealth.userId = getUser_2().userId;
            studentHealth.apiToken = getUser_2().apiToken.token;
            studentHealth.healthRecord = mHealth;
            ApiHelper.getApiService().putStudentHealth(studentHealth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RequestResult<String>>((getApplicationContext()), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    finishProgress();
                }

                @Override
                public void onNext(RequestResult<String> result) {
                    int msgId = ResultCodeTable.getMsgResId(result.code);
                    Tool.toastMsg(HealthEditActivity.this, msgId);
                    // Only a positive result code counts as success and runs postSaveAction;
                    // otherwise the mapped message is shown and the page stays as it is.
                    if (result.code > 0) {
                        postSaveAction();
                    }
                }
            });
        } else {
            BodyParam.StudentHealth studentHealth = new BodyParam.StudentHealth();
            studentHealth.userId = getUser_2().userId;
            studentHealth.apiToken = getUser_2().apiToken.token;
            studentHealth.healthRecord = mHealth;
            ApiHelper.getApiService().postStudentHealth(studentHealth).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<RequestResult<String>>((getApplicationContext()), true) {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    finishProgress();
                }

                @Override
                public void onNext(RequestResult<String> result) {
                    int msgId = ResultCodeTable.getMsgResId(result.code);
                    Tool.toastMsg(HealthEditActivity.this, msgId);
                    if (result.code > 0) {
                        mHealth.schoolRecordId = result.newId;
                        postSaveAction();
                    }
                }
            });
        }
    }

    /**
     * The submit button finishes the activity. Prev/next move the index by one, drop any picked
     * photo and reload through validView, which clamps the index. For example, index 1 with prev
     * becomes 0, and the prev button is hidden.
     */
    private void postSaveAction() {
        switch (mClickSaveBtnId) {
            case R.id.header_right_btn:
                finish();
                break;
            case R.id.health_edit_next_btn:
                mCurrentIndex ++;
                mTeethPic = null;
                validView();
                break;
            case R.id.health_edit_prev_btn:
                mCurrentIndex --;
                mTeethPic = null;
                validView();
                break;
        }

    }
}
