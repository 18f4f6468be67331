/*
 * Shared base activity for the app's screens. On creation it picks the current User from the list
 * ZyoSharePrefence returns, sends anyone without a user to LoginActivity, asks for storage, camera
 * and audio permissions, and fetches an FCM token when none is saved. It also provides a header
 * bar wired in initView and toast and dialog helpers. All dialog helpers share one static
 * mAlertDialog, so showing a new dialog dismisses the previous one. Back presses either go to the
 * home fragment or ask before leaving. checkAppVersion queries the server once per process; when a
 * newer version exists it either opens the download URL or downloads the APK on a background
 * thread that posts progress to mHandler, which calls installApk when the download finishes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.HomePageFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.AppVersion;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses get the login check, permission prompt and FCM token request just by calling
 * super.onCreate, and get the header, dialog and toast helpers through inheritance.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Request codes for startActivityForResult used by subclasses; they must stay distinct, and
     * 1011 to 1014 are not in declaration order, so check a new code against the whole list, not
     * just the last entry.
     */
    public static final int REQUEST_CODE_PICK_MSG_STICKER = 1002;
    public static final int REQUEST_CODE_REPLY_MSG = 1003;
    public static final int REQUEST_CODE_ADD_SCHOOL_MSG = 1004;
    public static final int REQUEST_CODE_PICK_IMAGE_FROM_GALLERY = 1005;
    public static final int REQUEST_CODE_ADD_EXAM_SCORE = 1006;
    public static final int REQUEST_CODE_PICK_USER_PIC = 1007;
    public static final int REQUEST_CODE_CROP_IMAGE = 1008;
    public static final int REQUEST_CODE_TAKE_USER_PIC = 1009;
    public static final int REQUEST_CODE_TAKE_PIC = 1012;
    public static final int REQUEST_CODE_ENABLE_BT = 1011;
    public static final int REQUEST_CODE_RECORD_VIDEO = 1014;
    public static final int REQUEST_CODE_PICK_VIDEO = 1013;
    public static final int REQUEST_CODE_PICK_AUDIO = 1015;
    public static final int REQUEST_CODE_RECORD_AUDIO = 1016;
    public static final int REQUEST_CODE_TRIM_VIDEO = 1017;
    public static final int REQUEST_ALBUM_UPLOAD = 1018;
    public static final int REQUEST_ALBUM_ADD = 1019;
    public static final int REQUEST_LOYALTY_EVENT_ADD = 1020;
    public static final int REQUEST_LOYALTY_EVENT_EDIT = 1021;
    public static final int REQUEST_LOYALTY_EVENT_POINT_EDIT = 1022;
    public static final int REQUEST_PAY_FEE_DETAIL = 1023;
    public static final int REQUEST_LEARNING_ASSESSMENT_DTL = 1024;

    /**
     * A result code a child screen can return; 2001 does not clash with the platform's RESULT_OK
     * (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_USER_CANCEL = 2001;

    /**
     * 選擇聯絡帳本Id
     */
    public static final String EXTRA_NAME_CONTACT_BOOK_ID = "EXTRA_NAME_CONTACT_BOOK_ID";
    public static final String EXTRA_NAME_SCHOOL_ID = "EXTRA_NAME_SCHOOL_ID";

    public static final String FUN_CALL_ACTION_DONE_NOTIFY = "com.nordemex.mobile.isai.appbabyschool.FUN_CALL_ACTION_DONE_NOTIFY";

    public static final int IMAGE_MAX_SIZE = 300;

    public static final int MAX_SELECT_COUNT = 30;
    /**
     * These two limits are static but not final, so any code can change them, and the new value
     * then applies to every screen for the rest of the process.
     */
    public static int AUDIO_MAX_DURATION = 180;
    public static int VIDEO_MAX_DURATION = 180;
    /**
     * The promotion types are strings, not ints, so compare them with equals() rather than ==.
     */
    public static final String SHOW_PROMOTION_TYPE_NA = "0";
    public static final String SHOW_PROMOTION_TYPE_NORMAL = "1";
    public static final String SHOW_PROMOTION_TYPE_LOGIN = "2";
    public static final String SHOW_PROMOTION_TYPE_BRANCHLIST = "3";
    public static final String SHOW_PROMOTION_TYPE_FOUR = "4";


    /**
     * 30 * 1024 * 1024 = 31,457,600 bytes, which is 30 MiB; the product is computed in int and
     * fits well under Integer.MAX_VALUE before being widened to long.
     */
    public static final long VIDEO_MAX_FILE_SIZE = 30 * 1024 *1024;
    /**
     * These weak references let other code reach the live MainActivity and fragments without
     * keeping them in memory; get() returns null once the object has been collected, so callers
     * must check the result.
     */
    public static WeakReference<MainActivity> mainActivity;
    public static WeakReference<HomePageFragment> homePageFragment;
    public static WeakReference<SchoolMsgFragment> schoolMsgFragment;
    /**
     * Static, and set to true inside checkAppVersion before the request is sent, so the version
     * check runs at most once per process across all activities, even if that request fails.
     */
    public static boolean APP_VERSION_CHECKED = false;
    /**
     * Static and shared by every BaseActivity instance: showing a dialog in one activity, or
     * destroying any activity, dismisses whatever dialog is held here, even one shown by another
     * screen.
     */
    private static AlertDialog mAlertDialog;
    protected RelativeLayout mHeaderBg;
    protected Button mHeaderLeftBtn;
    protected Button mHeaderRightBtn;
    protected TextView mHeaderTitleTv;
    private static WeakReference<Intent> mNextIntent;
    /**
     * Resolved by refreshUserStatus or refreshUserStatus2 and still null when the user list is
     * empty; onCreate uses the null value to decide whether to redirect to login.
     */
    private User mUser;
    /**
     * Holds the most recently shown toast, so the next showToast call can cancel it and the toasts
     * replace each other instead of queueing.
     */
    private Toast mToast;
    /**
     * onCreate reads this flag right after resolving the user. A subclass that must open without a
     * user has to set it in a field initializer or constructor, because both run before onCreate.
     */
    protected boolean mSkipLogin;
    private boolean mCancelUpdate = false;
    /**
     * onRequestPermissionsResult only reacts to this code; if askPermissions is called with
     * another callbackId, a denial shows no dialog here.
     */
    private final int PERMISSION_REQUEST_CODE = 8888;
    private String mDownloadApkUrl;
    /**
     * Message types for mHandler: DOWNLOAD refreshes the progress bar and DOWNLOAD_FINISH starts
     * the install.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private ProgressBar mProgressBar;
    /**
     * Written by the download thread and read on the main thread when mHandler handles a DOWNLOAD
     * message.
     */
    private int mProgress;
    private Dialog mDownloadDialog;
    /**
     * mApkName and mSavePath are filled in by DownloadApkThread, and installApk uses them to
     * rebuild the path of the downloaded file.
     */
    private String mApkName;
    private String mSavePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user must be resolved before the login check, because getUser_2 only returns the
        // field that this call fills in.
        refreshUserStatus2();
        //不是LoginActivity 又沒有登入
        if ((!(this instanceof LoginActivity) && getUser_2() == null) && !mSkipLogin) {
            //開啟LoginActivity
            startLogninActivity();
            // finish() does not return from onCreate, so the FCM token block below still runs for
            // an activity that is closing.
            finish();
        } else {
            //android 6.0 以後才支援一次詢問
            if (Build.VERSION.SDK_INT >= 23) {
                // Runtime permission prompts exist only from API 23; on older versions,
                // permissions in the manifest are granted at install time.
                askPermissions(PERMISSION_REQUEST_CODE);
            }
        }

        //FCM Token
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();

        // The token is requested only when Play services reports SUCCESS and no token is saved
        // yet. Once a token is saved, later activities skip the request. The listener is scoped to
        // this activity, so it is dropped if the activity stops before the task succeeds.
        if (apiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS &&
                TextUtils.isEmpty(ZyoSharePrefence.getStringValue(this, "SP_KEY_FCM_TOKEN"))) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String fcmToken = instanceIdResult.getToken();
                            ZyoSharePrefence.setValue(BaseActivity.this, "SP_KEY_FCM_TOKEN", fcmToken);
                        }
                    });
        }

    }

    /**
     * Returns true when all four permissions are already granted. Otherwise it starts the system
     * prompt and returns false right away; the user's answer arrives later in
     * onRequestPermissionsResult under callbackId.
     */
    protected boolean askPermissions(int callbackId) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };

        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, callbackId);
            return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                boolean denyResult = false;
                // A single non-granted entry is enough to show the dialog. An empty grantResults
                // array, which happens when the request is interrupted, leaves denyResult false,
                // so no dialog is shown.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denyResult = true;
                        break;
                    }
                }
                if (denyResult) {
                    AlertDialog.Builder msg = new AlertDialog.Builder(this)
                            .setMessage(R.string.no_permission_close_msg);

                    // Opens this app's details page in system settings, using a package: URI built
                    // from getPackageName(). The dialog has no negative button, so the only other
                    // way out is dismissing it.
                    msg.setPositiveButton(R.string.go_permission_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });

                    // Going through showAlertDialog replaces any dialog already on screen instead
                    // of stacking a second one.
                    showAlertDialog(msg);
                }
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resolving the user again on resume picks up a change made on another screen, for example
        // through changeUserSchool, when the user comes back to this one.
        refreshUserStatus2();
    }

    @Override
    public void onPause() {
        // The path is the cache directory joined directly to a string resource with no separator
        // added, so that resource has to begin with a path separator to name a subfolder.
        File cacheFilePath = new File(getCacheDir().getAbsolutePath() + getString(R.string.voice_cache_path));
        if (cacheFilePath.isDirectory()) {
            // Only entries directly inside the folder are deleted; File.delete fails on a
            // non-empty subdirectory, so nested folders and their contents are left in place.
            File[] files = cacheFilePath.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissDialog is static and works on the shared field, so this closes whichever dialog
        // is current, whichever activity showed it.
        dismissDialog();
    }

    public User getUser_2() {
        return mUser;
    }

    /**
     * Always stores the school id. With a positive userId it also stores that id and matches on
     * both; otherwise it matches on school alone and leaves the stored user id as it was, which
     * the next refreshUserStatus2 call (from onResume or onCreate) will still require to match.
     */
    public void changeUserSchool(int schoolId, long userId) {
        ZyoSharePrefence.setValue(this, "USER_SELECTED_SCHOOL_ID", schoolId);
        if (userId > 0) {
            ZyoSharePrefence.setValue(this, "SP_KEY_USER_SELECTED_USER_ID", userId);
            refreshUserStatus2();
        } else
            refreshUserStatus();
    }

    /**
     * Picks the first user whose schoolId equals the stored selection and falls back to the first
     * user in the list. Example: users with schools 5 and 7 and a selection of 7 give the second
     * user; a selection of 0 or 9 gives the first. An empty list leaves mUser unchanged.
     */
    private void refreshUserStatus() {
        List<User> users = ZyoSharePrefence.getUserInfo(this);
        if (users == null || users.size() == 0) {
            return;
        }
        mUser = users.get(0);
        int lastSelectId = ZyoSharePrefence.getIntValue(this, "USER_SELECTED_SCHOOL_ID");
        if (lastSelectId == 0) {
            return;
        }
        for (User u : users) {
            if (u.schoolId == lastSelectId) {
                mUser = u;
                break;
            }
        }
    }

    /**
     * Like refreshUserStatus, but a user is chosen only when both schoolId and userId match, and a
     * stored value of 0 in either key falls back to the first user. Example: selection school 7
     * and user 42 picks the entry with both; school 7 with user 43 gives the first user. An empty
     * list leaves the previous mUser in place.
     */
    private void refreshUserStatus2() {
        List<User> users = ZyoSharePrefence.getUserInfo(this);
        if (users == null || users.size() == 0) {
            return;
        }
        mUser = users.get(0);
        int lastSelectId = ZyoSharePrefence.getIntValue(this, "USER_SELECTED_SCHOOL_ID");
        long userid = ZyoSharePrefence.getLongValue(this, "SP_KEY_USER_SELECTED_USER_ID");
        if (lastSelectId == 0 || userid == 0) {
            return;
        }
        for (User u : users) {
            if (u.schoolId == lastSelectId && u.userId==userid) {
                mUser = u;
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard first so it does not stay open over the quit dialog or the next
        // screen.
        Tool.hideKeyboard(this);
        // Custom handling applies only when this activity is the last one in its task; otherwise
        // the normal back behaviour returns to the previous activity.
        if (isTaskRoot()) {
            boolean isCurrentHomePage = false;
            if (this instanceof MainActivity) {
                // MainActivity counts as home only when its current fragment's class name equals
                // HomePageFragment's; LoginActivity always counts as home.
                String className = ((MainActivity) this).getMainCurrentFragmentClass();
                isCurrentHomePage = HomePageFragment.class.getName().equals(className);
            } else if (this instanceof LoginActivity) {
                isCurrentHomePage = true;
            }
            if (isCurrentHomePage) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.sure_to_quit_activity_base))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Launching the home screen puts the app in the background rather
                                // than finishing it, so the task and this activity stay as they
                                // are.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(startMain);
                            }
                        }).setNegativeButton(R.string.no, null);
                showAlertDialog(dialog);
            } else {
                // Any other root screen returns to MainActivity with the home fragment selected
                // through the extra, then closes itself so back does not lead here again.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("EXTRA_NAME_SHOW_CONTENT", HomePageFragment.class.getName());
                startActivity(intent);
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void startLogninActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so back
        // from the login screen cannot return to screens that needed a user.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Returns null both when no reference was ever stored and when the referenced Intent has been
     * collected.
     */
    protected static Intent getNextIntent() {
        if (mNextIntent == null)
            return null;
        else
            return mNextIntent.get();
    }

    /**
     * Subclasses should call this after setContentView. A header view missing from the layout
     * stays null, and every header helper below checks for null, so layouts without a header still
     * work. The left button defaults to onBackPressed until setHeaderLeftBtnOnClickListener
     * replaces that listener.
     */
    public void initView() {
        mHeaderBg = (RelativeLayout) findViewById(R.id.inc_header_relativelayout);
        mHeaderLeftBtn = (Button) findViewById(R.id.header_left_btn);
        mHeaderRightBtn = (Button) findViewById(R.id.header_right_btn);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title_tv);

        if (mHeaderLeftBtn != null) {
            mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void setHeaderTitle(String title) {
        if (mHeaderTitleTv != null)
            mHeaderTitleTv.setText(title);
    }

    public void setHeaderBgColor(int resColor) {
        // resColor must be a color resource id, not a color value, because it is looked up through
        // getResources().getColor.
        if (mHeaderBg != null)
            mHeaderBg.setBackgroundColor(getResources().getColor(resColor));
    }

    public void setHeaderRightBtnTitle(int titleResId) {
        if (mHeaderRightBtn != null) {
            mHeaderRightBtn.setText(getString(titleResId));
        }
    }

    public void setHeaderLeftBtnBgResId(int resId) {
        if (mHeaderLeftBtn != null) {
            mHeaderLeftBtn.setBackgroundResource(resId);
        }
    }

    public void setHeaderLeftBtnOnClickListener(View.OnClickListener listener) {
        if (mHeaderLeftBtn != null) {
            mHeaderLeftBtn.setOnClickListener(listener);
        }
    }

    public void setHeaderRightBtnOnClickListener(View.OnClickListener listener) {
        if (mHeaderRightBtn != null) {
            mHeaderRightBtn.setOnClickListener(listener);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden button keeps its space in the header layout.
     */
    public void hiddenHeaderLeftBtn() {
        if (mHeaderLeftBtn != null)
            mHeaderLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void hiddenHeaderRightBtn() {
        if (mHeaderRightBtn != null)
            mHeaderRightBtn.setVisibility(View.INVISIBLE);
    }

    public void showHeaderLeftBtn() {
        if (mHeaderLeftBtn != null)
            mHeaderLeftBtn.setVisibility(View.VISIBLE);
    }

    public void showHeaderRightBtn() {
        if (mHeaderRightBtn != null)
            mHeaderRightBtn.setVisibility(View.VISIBLE);
    }

    public Button getHeaderRightBtn() {
        return mHeaderRightBtn;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void showToast(int resId){
        showToast(getString(resId));
    }

    protected void showToast(String s) {
        showToast(Toast.makeText(this, s, Toast.LENGTH_SHORT));
    }

    /**
     * Cancelling the previous toast first makes rapid calls replace each other on screen instead
     * of queueing one after another.
     */
    protected void showToast(Toast toast) {
        cancelToast();
        mToast = toast;
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null)
            mToast.cancel();
    }

    /**
     * Closes the current dialog before showing the new one. show() can throw when the activity's
     * window is no longer valid; the error is only printed, and no dialog is stored.
     */
    public void showAlertDialog(AlertDialog.Builder dialogBuilder) {
        dismissDialog();
        try {
            mAlertDialog = dialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A text resource id of 0 keeps the layout's own button text. A null no-listener falls back to
     * dismissDialog, while a null yes-listener leaves the yes button with no click handler.
     * Listeners passed in must call dismissDialog themselves if the dialog should close.
     */
    public void showCustAlertDialog(int contentResId, int noTextResId, View.OnClickListener noClickListener, int yesTextResId, View.OnClickListener yesClickListener) {
        dismissDialog();
        View contentView = View.inflate(this, R.layout.cust_alert_dialog, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        dialog.setView(contentView);

        //content
        TextView contentTv = contentView.findViewById(R.id.cust_alert_content_tv);
        contentTv.setText(contentResId);

        //No button
        Button noBtn = contentView.findViewById(R.id.cust_alert_no_btn);
        if (noTextResId != 0)
            noBtn.setText(noTextResId);
        if (noClickListener != null)
            noBtn.setOnClickListener(noClickListener);
        else
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

        //Yes button
        Button yesBtn = contentView.findViewById(R.id.cust_alert_yes_btn);
        if (yesTextResId != 0)
            yesBtn.setText(yesTextResId);
        if (yesClickListener != null)
            yesBtn.setOnClickListener(yesClickListener);

        try {
            mAlertDialog = dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showCustAlertDialog, a resource id of 0 here hides that view (GONE) instead of
     * keeping the layout's text; for example, titleResId 0 removes the title row. The cancel
     * button closes the dialog by default, while a confirm button with no listener does nothing
     * when tapped.
     */
    public void showCommonAlertDialog(int titleResId, int contentResId, int cancelTextResId, View.OnClickListener cancelClickListener, int confirmTextResId, View.OnClickListener confirmClickListener) {
        dismissDialog();
        View contentView = View.inflate(this, R.layout.common_dialog, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        dialog.setView(contentView);

        //settings
        TextView titleTv = contentView.findViewById(R.id.common_dialog_title_tv);
        TextView contentTv = contentView.findViewById(R.id.common_dialog_content_tv);
        Button cancelBtn = contentView.findViewById(R.id.common_dialog_cancel_btn);
        Button confirmBtn = contentView.findViewById(R.id.common_dialog_confirm_btn);

        if (titleResId != 0)
            titleTv.setText(titleResId);
        titleTv.setVisibility((titleResId != 0) ? View.VISIBLE : View.GONE);

        if (contentResId != 0)
            contentTv.setText(contentResId);
        contentTv.setVisibility((contentResId != 0) ? View.VISIBLE : View.GONE);

        if (cancelTextResId != 0)
            cancelBtn.setText(cancelTextResId);
        cancelBtn.setVisibility((cancelTextResId != 0) ? View.VISIBLE : View.GONE);

        if (cancelClickListener != null) {
            cancelBtn.setOnClickListener(cancelClickListener);
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }

        if (confirmTextResId != 0)
            confirmBtn.setText(confirmTextResId);
        confirmBtn.setVisibility((confirmTextResId != 0) ? View.VISIBLE : View.GONE);

        if (confirmClickListener != null)
            confirmBtn.setOnClickListener(confirmClickListener);

        try {
            mAlertDialog = dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reference is cleared only when the dialog is still showing; a dialog the user already
     * closed keeps its reference until the next call replaces it.
     */
    public static void dismissDialog() {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(int resId) {
        showAlertDialog(getString(resId));
    }

    /**
     * A plain message with a single OK button that simply closes the dialog, shown through the
     * shared dialog slot.
     */
    public void showAlertDialog(String message) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null);
            showAlertDialog(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressDialog(int resId) {
        dismissDialog();

        try {
            // The arguments are an empty title, an indeterminate spinner and cancelable = true, so
            // back can close it. ProgressDialog is an AlertDialog, so storing it here lets
            // dismissDialog close it like any other dialog.
            mAlertDialog = ProgressDialog.show(this, "", getString(resId), true, true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * A stored value of 0 (nothing saved) means the default of 30 items per page; getListMaxCount
     * below uses the same rule with a default of 300.
     */
    public int getListPageCount() {

        int pageCount = ZyoSharePrefence.getIntValue(this, "SP_KEY_LIST_PAGE_COUNT");
        if (pageCount == 0)
            pageCount = 30;
        return pageCount;
    }

    public int getListMaxCount() {

        int maxCount = ZyoSharePrefence.getIntValue(this, "SP_KEY_LIST_MAX_COUNT");
        if (maxCount == 0)
            maxCount = 300;
        return maxCount;
    }

    public interface ErrorListenerCallback {
        void onError();
    }

    /**
     * Walks the view tree depth-first and sets every descendant to the same enabled state, not
     * just the view passed in.
     */
    public void setViewEnable(View v, boolean enable) {
        v.setEnabled(enable);
        if (v instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) v;
            for (int index = 0; index < parent.getChildCount(); index++) {
                View child = parent.getChildAt(index);
                setViewEnable(child, enable);
            }
        }
    }

    /**
     * The server request is signed with Tool.md5ValidCode of "<package>_1", where 1 is the Android
     * system type; for a package named a.b, the string hashed is "a.b_1". Any exception, including
     * a missing package entry, is only printed, and the flag stays set.
     */
    protected void checkAppVersion() {
        if (APP_VERSION_CHECKED)
            return;
        try {
            APP_VERSION_CHECKED = true;
            //check app version
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersionCode = packInfo.versionCode;
            String packageName = getPackageName();
            int systemType = 1;//android
            String code = TextUtils.concat(packageName, "_", String.valueOf(systemType)).toString();
            String md5ValidCode = Tool.md5ValidCode(code);
            // The request runs on the io scheduler and delivers its result on the main thread,
            // where the dialog can be built.
            ApiHelper.getApiService().getAppVersion(packageName, systemType, md5ValidCode).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<AppVersion>(getApplicationContext(), false) {
                        @Override
                        public void onNext(AppVersion appVersion) {
                            if (appVersion == null) return;
                            mDownloadApkUrl = appVersion.downloadUrl;
                            // Only a strictly greater versionCode shows the dialog; an equal or
                            // older server version does nothing apart from storing the download
                            // URL.
                            if (appVersion.versionCode > currentVersionCode) {
                                AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(BaseActivity.this)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // A URL ending in .apk, in any letter case, is
                                                        // downloaded inside the app. Any other URL is handed
                                                        // to a viewer activity, and this activity then
                                                        // finishes.
                                                        if (mDownloadApkUrl.toLowerCase().endsWith(".apk")) {
                                                            showDownloadDialog();
                                                        } else {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setData(Uri.parse(mDownloadApkUrl));
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    }
                                                }

                                        );
                                // A non-zero forceUpdate gives a dialog without a "next time"
                                // button, and cancelling it finishes the activity. This dialog is
                                // not stored in mAlertDialog, so dismissDialog does not close it.
                                if (appVersion.forceUpdate != 0) {
                                    updateDialogBuilder.setTitle(R.string.found_new_verion_force_activity_welcom);
                                    updateDialogBuilder.setMessage(appVersion.description);
                                    updateDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            finish();
                                        }
                                    });
                                } else {
                                    updateDialogBuilder.setTitle(R.string.found_new_verion_activity_welcom);
                                    updateDialogBuilder.setMessage(appVersion.description);
                                    updateDialogBuilder.setNegativeButton(R.string.nex_time_activity_welcom, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }
                                    );
                                }
                                try {
                                    updateDialogBuilder.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no Looper argument while the activity is being constructed, so it is bound to
     * the main thread, and the progress bar is only touched there even though messages come from
     * the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
            }
        }
    };

    /**
     * The dialog is shown before the thread starts so that mProgressBar exists when the first
     * DOWNLOAD message arrives. Cancel sets mCancelUpdate, which the thread checks after writing
     * each chunk.
     */
    private void showDownloadDialog() {
        try {
            AlertDialog.Builder prgDialog = new AlertDialog.Builder(this);
            prgDialog.setTitle(R.string.downloading);
            View prbView = LayoutInflater.from(this).inflate(R.layout.alert_progress_dialog, null);
            mProgressBar = (ProgressBar) prbView.findViewById(R.id.alert_pb);
            prgDialog.setView(prbView);
            prgDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mCancelUpdate = true;
                }
            });
            mDownloadDialog = prgDialog.create();
            mDownloadDialog.show();

            downloadApk();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void downloadApk() {
        new DownloadApkThread().start();
    }

    private class DownloadApkThread extends Thread {

        DownloadApkThread() {
            try {
                // Takes the text after the last '/', so a URL ending in /app.apk gives app.apk. A
                // URL with no slash gives the whole string, and an exception falls back to a name
                // made from the current time plus .apk.
                mApkName = mDownloadApkUrl.substring(mDownloadApkUrl.lastIndexOf("/") + 1);
            } catch (Exception e) {
                mApkName = TextUtils.concat(String.valueOf(System.currentTimeMillis()), ".apk").toString();
            }

        }

        @Override
        public void run() {
            try {
                // The file is saved under the external Download folder, and only when external
                // storage is mounted; otherwise nothing is downloaded and the dialog is simply
                // dismissed.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdPath + Environment.DIRECTORY_DOWNLOADS;
                    URL url = new URL(mDownloadApkUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream ins = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mApkName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int numread = ins.read(buffer);
                        count += numread;

                        // Progress is the bytes read so far as a percentage of the reported
                        // content length; for example, 512,000 of 1,024,000 bytes gives 50.
                        mProgress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // read returns -1 at the end of the stream, which ends the loop and posts
                        // DOWNLOAD_FINISH. Cancelling breaks out without that message, so the
                        // install never starts.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buffer, 0, numread);
                        if (mCancelUpdate) {
                            break;
                        }
                    }

                    fos.close();
                    ins.close();

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }
            // Reached after a finished, cancelled or failed download alike, so the progress dialog
            // closes in every case.
            mDownloadDialog.dismiss();
        }
    }

    private void installApk() {

        // Rebuilds the path from the fields the download thread set; if no file exists there, the
        // method returns without starting an install.
        File apkFile = new File(mSavePath, mApkName);
        if (!apkFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority "<package>.fileprovider" has to match a FileProvider declared in the app
        // manifest, and the read grant lets the package installer open the content URI.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true when either argument is null, and false as soon as any one permission is not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {

            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("aaaaaaa","hasPermissions");
                    return false;
                }
            }
        }
        return true;
    }

}
