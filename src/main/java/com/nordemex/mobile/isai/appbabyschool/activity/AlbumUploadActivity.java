/*
 * Lets the user create a school or class album, or add photos to an existing album, then uploads
 * the picked images into it. onCreate binds the views and then calls onNewIntent, which reads the
 * extras. A positive album id selects add-to-existing mode and hides the album form. Otherwise the
 * form is shown, and its category, class and parent spinners are filled from the API. The header
 * upload button validates the form, asks for confirmation, then runs a chain of requests: an
 * optional new category, then the album, then the photo upload through AlbumQiniuUploadHelper and
 * a final request that registers the photos. mProcessing is raised while the chain runs so that
 * back-press asks before leaving, and finishProgress clears it.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.network.UploadFileTask;
import com.nordemex.mobile.isai.appbabyschool.utils.AlbumQiniuUploadHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableSpinner;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumCategory;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumPhoto;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles clicks for the header upload button, the pick and clear buttons and all six settings
 * radio buttons. The radio buttons write straight into mAlbum, which gathers the form state until
 * submit.
 */
public class AlbumUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key of the serializable ArrayList of picked items that may come with the launching intent.
     */
    public static final String EXTRA_NAME_PICK_LIST =
            "EXTRA_NAME_PICK_LIST";
    public static final String EXTRA_NAME_ALBUM =
            "EXTRA_NAME_ALBUM";

    /**
     * Key of the target album id; a missing or non-positive value means a new album is being
     * created.
     */
    public static final String EXTRA_NAME_ALBUM_ID =
            "EXTRA_NAME_ALBUM_ID";

    /**
     * Key of the album type used in creation mode; 0 gives the school-album title, any other value
     * the class-album title.
     */
    public static final String EXTRA_NAME_ALBUM_TYPE =
            "EXTRA_NAME_ALBUM_TYPE";

    /**
     * Picked images, kept in the same order as the child rows of mPhotoList. complete() pairs
     * uploaded file i with row i, so every removal must change both together. It is never null
     * once onNewIntent has returned.
     */
    private ArrayList<PickPicListAdapter.Item> mUploadImageList;

    private Album mAlbum;
    /**
     * Starts from the intent. In creation mode it is replaced by the server's newId after
     * postAlbum, and it is the album id handed to the upload helper.
     */
    private long mAlbumId;

    /**
     * -1 means the server's remaining count has not arrived yet, so reloadPhotoList leaves the
     * count label alone until then.
     */
    private int mLeftPhotoCount = -1;

    /**
     * True from the confirmed submit until finishProgress. While it is true, back-press shows a
     * confirmation first.
     */
    private boolean mProcessing;

    private LinearLayout mAlbumContent;
    private TextView mLeftTv;
    private EditText mDefaultNoteEt;
    private LinearLayout mPhotoList;
    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;

    private SearchableSpinner mCategorySp, mClassSp, mParentSp;

    /*新增分類名稱*/
    private EditText mCategoryEt;
    /*自訂義相簿名稱*/
    private EditText mAlbumNameEt;

    /**
     * Category chosen at submit time; it is null in add-to-existing mode. An id of 0 marks the
     * "add category" placeholder, and that id decides which request starts the submit chain.
     */
    private AlbumCategory mCategory;
    /*權限設定*/
    private View mPublicSettingLayout, mDownloadSettingLayout, mLimitLayout;

    private UploadFileTask mUploadFileTask;

    /**
     * Set by the first category spinner selection. A new album cannot be submitted while it is
     * still false.
     */
    private boolean mIsSelected;

    /**
     * Kept in a field so back-press can cancel it and complete() can read the uploaded file names
     * from it.
     */
    private AlbumQiniuUploadHelper mAlbumQiniuUploadHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_upload);
        // initView must run before onNewIntent, because onNewIntent reads and changes the views it
        // binds.
        initView();
        // Calling onNewIntent here makes a first launch and a relaunch go through the same setup.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Defaults to 0 when absent, which selects creation mode below.
        mAlbumId = intent.getLongExtra(EXTRA_NAME_ALBUM_ID, 0);
        // This can be null when the extra is absent; the check at the end of this method handles
        // that case.
        mUploadImageList = (ArrayList<PickPicListAdapter.Item>) intent.getSerializableExtra(EXTRA_NAME_PICK_LIST);

        // A fresh Album replaces the old one on every intent, so mAlbum holds no choices from
        // before this intent.
        mAlbum = new Album();

        if (mAlbumId > 0) {
            // In add-to-existing mode only the id is set. mAlbum.id is therefore non-zero, which
            // makes onClick skip form validation and start with postAlbumPhoto.
            mAlbum.id = mAlbumId;
            setHeaderTitle(getString(R.string.add_photo));
            mAlbumContent.setVisibility(View.GONE);
        } else {
            mAlbumContent.setVisibility(View.VISIBLE);
            // The type picks the title and is also sent with the category request and the later
            // album and photo requests.
            mAlbum.type = intent.getIntExtra(EXTRA_NAME_ALBUM_TYPE, 0);
            String titleStr = (mAlbum.type == 0)
                    ? getString(R.string.add_school_album)
                    : getString(R.string.add_class_album);
            setHeaderTitle(titleStr);

            // Fills the class spinner. A "no limit" MsgTarget is put at index 0, so a private
            // album can still be left unrestricted.
            ApiHelper.getApiService()
                    .getMsgTarget(getUser_2().userId, getUser_2().schoolId, 1, null, getUser_2()
                            .apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<MsgTarget>>(AlbumUploadActivity.this, false) {
                        @Override
                        public void onNext(List<MsgTarget> msgTargetList) {

                            // A null list leaves the class spinner without an adapter.
                            if (msgTargetList != null) {
                                MsgTarget noLimit = new MsgTarget();
                                noLimit.targetName = getString(R.string.no_limit);
                                msgTargetList.add(0, noLimit);

                                ArrayAdapter classSpAdapter = new ArrayAdapter(AlbumUploadActivity.this, android.R.layout.simple_spinner_item, msgTargetList);
                                classSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                mClassSp.setAdapter(classSpAdapter);
                            }
                        }
                    });

            // Choosing a class with a positive targetId loads that class's entries into the parent
            // spinner. Any other choice, such as the "no limit" entry, resets the parent spinner
            // to just "no limit".
            mClassSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    MsgTarget mt = (MsgTarget) parent.getItemAtPosition(position);
                    if (mt.targetId > 0) {
                        ApiHelper.getApiService()
                                .getMsgTarget(getUser_2().userId, getUser_2().schoolId, 2, null, String.valueOf(mt.targetId), getUser_2().apiToken.token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<List<MsgTarget>>(AlbumUploadActivity.this, false) {
                                    @Override
                                    public void onNext(List<MsgTarget> msgTargetList) {
                                        if (msgTargetList != null) {
                                            MsgTarget noLimit = new MsgTarget();
                                            noLimit.targetName = getString(R.string.no_limit);
                                            msgTargetList.add(0, noLimit);

                                            ArrayAdapter parentSpAdapter = new ArrayAdapter(AlbumUploadActivity.this, android.R.layout.simple_spinner_item, msgTargetList);
                                            parentSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            mParentSp.setAdapter(parentSpAdapter);
                                        }
                                    }
                                });
                    } else {
                        // A local list holding only the placeholder, so the parent spinner never
                        // keeps entries from an earlier class.
                        List<MsgTarget> items = new ArrayList<MsgTarget>();
                        MsgTarget noLimit = new MsgTarget();
                        noLimit.targetName = getString(R.string.no_limit);
                        items.add(0, noLimit);
                        ArrayAdapter parentSpAdapter = new ArrayAdapter(AlbumUploadActivity.this, android.R.layout.simple_spinner_item, items);
                        parentSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mParentSp.setAdapter(parentSpAdapter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mCategorySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //新增分類
                    mIsSelected = true;
                    AlbumCategory category = (AlbumCategory) parent.getItemAtPosition(position);
                    // Id 0 is the "add category" entry inserted when the categories load, and
                    // choosing it shows the field for the new category's name.
                    if (category.id == 0) {
                        mCategoryEt.setVisibility(View.VISIBLE);
                    } else {
                        mCategoryEt.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Loads categories for this album type and puts a placeholder with id 0 at position 0.
            // The "add category" choice is therefore always the first spinner entry.
            ApiHelper.getApiService()
                    .getSchoolAlbumCategory(getUser_2().userId, getUser_2().schoolId, mAlbum.type, getUser_2().apiToken.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<List<AlbumCategory>>(AlbumUploadActivity.this, false) {
                        @Override
                        public void onNext(List<AlbumCategory> albumCategories) {
                            AlbumCategory newCategory = new AlbumCategory();
                            newCategory.id = 0;
                            newCategory.name = getString(R.string.add_category);
                            albumCategories.add(0, newCategory);
                            ArrayAdapter categorySpAdapter = new ArrayAdapter(AlbumUploadActivity.this, android.R.layout.simple_spinner_item, albumCategories);
                            categorySpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mCategorySp.setAdapter(categorySpAdapter);
                        }
                    });
        }


        // Runs in both modes. Because results are observed on the main thread, onNext runs only
        // after this method has returned, and by then the null check below has made
        // mUploadImageList non-null for size().
        ApiHelper.getApiService()
                .getSchoolPhotoLeftCount(getUser_2().userId, getUser_2().schoolId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Integer>(AlbumUploadActivity.this, false) {
                    @Override
                    public void onNext(Integer leftCount) {
                        mLeftPhotoCount = leftCount;
                        mLeftTv.setText(getString(R.string.album_upload_left_format, mLeftPhotoCount, mUploadImageList.size()));
                    }
                });

        // Keeps the list non-null for hasUploadImage, the clear button and the picker intent.
        if (mUploadImageList == null) {
            mUploadImageList = new ArrayList<PickPicListAdapter.Item>();
        } else {
            reloadPhotoList();
        }
    }

    @Override
    public void initView() {
        super.initView();

        mAlbumContent = (LinearLayout) findViewById(R.id.album_upload_content);
        mLeftTv = (TextView) findViewById(R.id.album_upload_left_tv);
        mDefaultNoteEt = (EditText) findViewById(R.id.album_upload_default_note_tv);
        mPhotoList = (LinearLayout) findViewById(R.id.album_upload_photo_list);

        mProgressBarLayout = findViewById(R.id.album_upload_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.album_upload_pb);
        mProgressBarTv = (TextView) findViewById(R.id.album_upload_pb_tv);

        mCategorySp = (SearchableSpinner) findViewById(R.id.album_upload_category_sp);
        mCategoryEt = (EditText) findViewById(R.id.album_upload_new_category_et);
        mAlbumNameEt = (EditText) findViewById(R.id.album_upload_album_name_et);
        mClassSp = (SearchableSpinner) findViewById(R.id.album_upload_limit_class_sp);
        mParentSp = (SearchableSpinner) findViewById(R.id.album_upload_limit_parent_sp);

        mPublicSettingLayout = findViewById(R.id.album_upload_album_public_setting_layout);
        mDownloadSettingLayout = findViewById(R.id.album_upload_album_download_setting_layout);
        mLimitLayout = findViewById(R.id.album_upload_album_limit_layout);


        findViewById(R.id.album_upload_pick_btn).setOnClickListener(this);
        findViewById(R.id.album_upload_clear_btn).setOnClickListener(this);
        findViewById(R.id.album_upload_album_public_rb).setOnClickListener(this);
        findViewById(R.id.album_upload_album_private_rb).setOnClickListener(this);
        findViewById(R.id.album_upload_album_download_enable_rb).setOnClickListener(this);
        findViewById(R.id.album_upload_album_download_disable_rb).setOnClickListener(this);
        findViewById(R.id.album_upload_album_show_main_rb).setOnClickListener(this);
        findViewById(R.id.album_upload_album_no_show_main_rb).setOnClickListener(this);


        // Each SearchableSpinner gets a dialog title, and its positive button is labelled as
        // cancel.
        mCategorySp.setTitle(getString(R.string.please_select_category));
        mCategorySp.setPositiveButton(getString(R.string.cancel));
        mClassSp.setTitle(getString(R.string.limit_class));
        mClassSp.setPositiveButton(getString(R.string.cancel));
        mParentSp.setTitle(getString(R.string.limit_parent));
        mParentSp.setPositiveButton(getString(R.string.cancel));


        setHeaderRightBtnTitle(R.string.upload);
        setHeaderRightBtnOnClickListener(this);
    }


    /**
     * Rebuilds every row from mUploadImageList in list order, one row per item, so row index
     * equals list index.
     */
    private void reloadPhotoList() {
        if (mUploadImageList == null) return;

        // The label is refreshed only once the server count is known; until then the onNext for
        // that count sets it.
        if (mLeftPhotoCount >= 0) {
            mLeftTv.setText(getString(R.string.album_upload_left_format, mLeftPhotoCount, mUploadImageList.size()));
        }

        mPhotoList.removeAllViews();
        LayoutInflater li = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        for (PickPicListAdapter.Item item : mUploadImageList) {
            View view = li.inflate(R.layout.list_item_album_upload, mPhotoList, false);
            view.setTag(item);
            ImageView imageView = (ImageView) view.findViewById(R.id.album_upload_item_img_iv);
            ImageView deleteView = (ImageView) view.findViewById(R.id.album_upload_item_del_iv);

            // Each row's image is loaded at a 300 by 300 size with a centre crop.
            Glide.with(AlbumUploadActivity.this)
                    .load(item.imgPath)
                    .override(300, 300)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);

            deleteView.setTag(item);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is found by its tag rather than a captured index, because earlier
                    // deletions shift positions.
                    PickPicListAdapter.Item item = (PickPicListAdapter.Item) v.getTag();
                    // pos is -1 if the item is already gone, for example after clear. In that case
                    // neither the row nor the list entry is touched. Otherwise both are removed at
                    // the same index, which keeps them aligned.
                    int pos = mUploadImageList.indexOf(item);
                    if (pos >= 0) {
                        mPhotoList.removeViewAt(pos);
                        mUploadImageList.remove(pos);
                    }
                }
            });
            mPhotoList.addView(view);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gallery pick request is handled here; other request codes are still passed on
        // to super first.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // The picker's selection replaces the whole list rather than adding to it, and
                    // the rows are then rebuilt to match.
                    mUploadImageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra("EXTRA_NAME_SELECTED_PICS");
                    reloadPhotoList();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // While an upload runs, leaving requires confirmation, and then cancels mUploadFileTask and
        // the upload helper started in postAlbumPhoto.
        if (mProcessing) {
            // Only the positive button cancels anything; choosing no keeps the upload running.
            AlertDialog.Builder adb = new AlertDialog.Builder(AlbumUploadActivity.this)
                    .setMessage(getString(R.string.sure_to_quit_upload_photos))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mUploadFileTask != null)
                                mUploadFileTask.cancel(true);
                            if (mAlbumQiniuUploadHelper != null)
                                mAlbumQiniuUploadHelper.cancel();
                            // The qualified super call reaches Activity's own back handling from
                            // the inner class without going through this override's check again.
                            AlbumUploadActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.no, null);

            showAlertDialog(adb);
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the switch.
        Tool.hideKeyboard(AlbumUploadActivity.this);
        switch (v.getId()) {
            case R.id.header_right_btn:
                // mAlbum.id is non-zero only in add-to-existing mode, so this branch validates the
                // album form for creation mode.
                if (mAlbum.id == 0) {
                    if (!mIsSelected) {
                        Tool.toastMsg(AlbumUploadActivity.this, R.string.please_select_category);
                        return;
                    }
                    mCategory = (AlbumCategory) mCategorySp.getSelectedItem();
                    // For the placeholder entry, the typed name is written into that shared
                    // adapter object. The empty-name check below puts the placeholder label back
                    // so the spinner still reads "add category".
                    if (mCategory.id == 0) mCategory.name = mCategoryEt.getText().toString();
                    mAlbum.categoryId = mCategory.id;
                    mAlbum.name = mAlbumNameEt.getText().toString();

                    // A public album clears both limits. A private one takes the targetIds of the
                    // chosen class and parent entries, and "no limit" supplies the placeholder's
                    // targetId.
                    if (mAlbum.isOpen) {
                        mAlbum.schoolCourseId = 0;
                        mAlbum.studentParentId = 0;
                    } else {
                        mAlbum.schoolCourseId = ((MsgTarget) mClassSp.getSelectedItem()).targetId;
                        mAlbum.studentParentId = ((MsgTarget) mParentSp.getSelectedItem()).targetId;
                    }

                    if (mCategory.id == 0 && TextUtils.isEmpty(mCategory.name)) {
                        Tool.toastMsg(AlbumUploadActivity.this, R.string.please_input_category_name);
                        mCategory.name = getString(R.string.add_category);
                        return;
                    }
                    if (TextUtils.isEmpty(mAlbum.name)) {
                        Tool.toastMsg(AlbumUploadActivity.this, R.string.please_input_album_name);
                        return;
                    }
                } else {
                    mCategory = null;
                }
                // On confirmation the header button is hidden so the form cannot be sent twice. A
                // placeholder category (id 0) runs postAlbumCategory, postAlbum and postAlbumPhoto
                // in turn. A real category starts at postAlbum, and no category, which is
                // add-to-existing mode, goes straight to postAlbumPhoto.
                AlertDialog.Builder adb = new AlertDialog.Builder(AlbumUploadActivity.this)
                        .setMessage(getString(R.string.sure_to_submit_photos))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hiddenHeaderRightBtn();

                                if (mCategory != null && mCategory.id == 0) {
                                    postAlbumCategory();
                                } else if (mCategory != null && mCategory.id != 0) {
                                    postAlbum();
                                } else
                                    postAlbumPhoto();
                                // The requests are asynchronous, so this flag is set before any of
                                // their callbacks can run.
                                mProcessing = true;
                            }
                        })
                        .setNegativeButton(R.string.no, null);
                adb.show();
                break;
            case R.id.album_upload_pick_btn:
                Intent intent = new Intent(AlbumUploadActivity.this, PickPicActivity.class);
                // The current list is sent to the picker, and the selection is capped at 100
                // images.
                intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadImageList);
                intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 100);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
                break;
            // Rows and list are cleared together, which keeps their indexes aligned.
            case R.id.album_upload_clear_btn:
                mPhotoList.removeAllViews();
                mUploadImageList.clear();
                break;
            // Public hides the class and parent limit layout; private shows it again.
            case R.id.album_upload_album_public_rb:
                mAlbum.isOpen = true;
                mLimitLayout.setVisibility(View.GONE);
                break;
            case R.id.album_upload_album_private_rb:
                mAlbum.isOpen = false;
                mLimitLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.album_upload_album_download_enable_rb:
                mAlbum.isDownload = true;
                break;
            case R.id.album_upload_album_download_disable_rb:
                mAlbum.isDownload = false;
                break;
            case R.id.album_upload_album_show_main_rb:
                mAlbum.isShowMain = true;
                break;
            case R.id.album_upload_album_no_show_main_rb:
                mAlbum.isShowMain = false;
                break;
        }
    }

    /**
     * Creates the new category with sort 0. On success onNext stores the returned newId as the
     * category id used by postAlbum. A failed request ends in onError instead of onCompleted, so
     * postAlbum is not reached in that case.
     */
    private void postAlbumCategory() {
        BodyParam.SchoolAlbumCategory p = new BodyParam.SchoolAlbumCategory();
        p.school_id = getUser_2().schoolId;
        p.albumType = mAlbum.type;
        p.name = mCategory.name;
        p.sort = 0;
        p.userId = getUser_2().userId;
        p.apiToken = getUser_2().apiToken.token;
        ApiHelper.getApiService().postSchoolAlbumCategory(p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        postAlbum();
                    }

                    @Override
                    public void onNext(RequestResult<String> requestResult) {

                        if (requestResult.code > 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.upload_done);
                            // newId is narrowed to int for the category id.
                            mCategory.id = (int) requestResult.newId;
                            mAlbum.categoryId = mCategory.id;
                        } else
                            Tool.toastMsg(getApplicationContext(), requestResult.message);
                    }
                });
    }

    /**
     * Builds the album request from mAlbum and the form. Booleans become 1 or 0, the default note
     * becomes the description, and the album date is today in yyyy/MM/dd form under the default
     * locale.
     */
    private void postAlbum() {
        BodyParam.AddSchoolAlbum p = new BodyParam.AddSchoolAlbum();
        p.schoolId = getUser_2().schoolId;
        p.albumType = mAlbum.type;
        p.albumName = mAlbum.name;
        p.description = mDefaultNoteEt.getText().toString();
        p.albumCategoryId = mCategory.id;
        p.schoolCourseId = mAlbum.schoolCourseId;
        p.studentParentId = mAlbum.studentParentId;
        p.albumDate = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
        p.sort = 0;
        p.active = 1;
        p.showMain = mAlbum.isShowMain ? 1 : 0;
        p.isDownload = mAlbum.isDownload ? 1 : 0;
        p.isOpen = mAlbum.isOpen ? 1 : 0;
        p.showNewDays = 1;
        p.updateUserId = getUser_2().userId;
        p.apiToken = getUser_2().apiToken.token;

        ApiHelper.getApiService().postAlbum(p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                    // Without images the screen finishes right after the album request. With
                    // images, an mAlbumId that is still non-positive means no new id came back, so
                    // finishProgress restores the button and stops there. Otherwise the bar is
                    // shown as indeterminate and the photo upload starts.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        if (hasUploadImage()) {
                            if (mAlbumId <= 0) {
                                finishProgress();
                                return;
                            }
                            mProgressBarLayout.setVisibility(View.VISIBLE);
                            mProgressBar.setIndeterminate(true);
                            mProgressBarTv.setText(R.string.preparing_upload);
                            postAlbumPhoto();
                        } else
                            finish();
                    }

                    @Override
                    public void onNext(RequestResult<String> requestResult) {
                        if (requestResult.code > 0) {
                            Tool.toastMsg(getApplicationContext(), R.string.upload_done);
                            // This id becomes the album id that postAlbumPhoto hands to the upload
                            // helper.
                            mAlbumId = requestResult.newId;
                        } else
                            Tool.toastMsg(getApplicationContext(), requestResult.message);
                    }
                });
    }

    /**
     * Starts the upload of all listed images to the album in mAlbumId. The helper reports progress
     * and then complete, and complete registers the uploaded files with the server.
     */
    private void postAlbumPhoto() {

        mAlbumQiniuUploadHelper = new AlbumQiniuUploadHelper(this, getUser_2().userId, getUser_2().schoolId, mAlbumId, getUser_2().apiToken.token,
                mUploadImageList, new AlbumQiniuUploadHelper.Callback() {
            @Override
            public void progress(int progress) {
                // The bar only moves forward: after 40, a report of 35 is ignored. The first
                // report of 0 is also ignored, because the bar already reads 0. The first report
                // above 0 switches the bar from indeterminate to a 0 to 100 range.
                if (progress > mProgressBar.getProgress()) {
                    mProgressBarLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setMax(100);
                    mProgressBar.setProgress(progress);
                    mProgressBarTv.setText(getString(R.string.uploading_file, progress));
                }
            }

            @Override
            public void complete() {
                // File names are read from the helper in the order it returns them, and they are
                // paired with rows by position.
                List<String> fileNameList = mAlbumQiniuUploadHelper.getFileNameList();

                List<AlbumPhoto> albumPhotoList = new ArrayList<>();
                String defaultNote = mDefaultNoteEt.getText().toString();
                int i = 0;
                for (String fileName : fileNameList) {

                    // Row i of mPhotoList supplies the note for file i, which relies on the list
                    // and the rows staying aligned.
                    EditText et = (EditText) mPhotoList.getChildAt(i).findViewById(R.id.album_upload_item_note_et);

                    AlbumPhoto ap = new AlbumPhoto();
                    ap.albumTypeId = mAlbum.type;
                    ap.albumCategoryId = mAlbum.categoryId;
                    ap.albumId = mAlbumId;
                    ap.photoPath = fileName;
                    // The thumbnail path is the file name with a fixed query suffix appended.
                    ap.thumbnail = new StringBuilder(fileName).append("?imageView2/2/h/300").toString();
                    // A non-empty default note overrides every per-photo note. If the default is
                    // empty and row 2's note is "x", photo 2 gets "x"; if the default is "Trip",
                    // every photo gets "Trip".
                    ap.description = TextUtils.isEmpty(defaultNote) ? et.getText().toString() : defaultNote;
                    albumPhotoList.add(ap);

                    i++;
                }

                BodyParam.AddSchoolAlbumPhoto p = new BodyParam.AddSchoolAlbumPhoto();
                p.schoolId = getUser_2().schoolId;
                p.photoList = albumPhotoList;
                p.updateUserId = getUser_2().userId;
                p.apiToken = getUser_2().apiToken.token;
                ApiHelper.getApiService().postAlbumPhoto(p)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), false) {
                            // The progress UI is reset and the screen closes after the
                            // registration request completes, whatever its result code was.
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                finishProgress();
                                finish();
                            }

                            @Override
                            public void onNext(RequestResult<String> requestResult) {
                                if (requestResult.code > 0)
                                    Tool.toastMsg(getApplicationContext(), R.string.upload_done);
                                else
                                    Tool.toastMsg(getApplicationContext(), requestResult.message);
                            }
                        });
            }

            @Override
            public void cancel() {

            }
        });

        // The upload runs asynchronously, and its progress and complete callbacks arrive later.
        mAlbumQiniuUploadHelper.start();
    }

    /**
     * Depends on mUploadImageList being non-null, which onNewIntent ensures.
     */
    private boolean hasUploadImage() {
        return mUploadImageList.size() > 0;
    }

    /**
     * Hides the progress UI, brings back the upload button and clears mProcessing, so back-press
     * no longer asks and a retry is possible.
     */
    private void finishProgress() {
        mProgressBarTv.setText(R.string.transfer_complete);
        mProgressBarLayout.setVisibility(View.GONE);
        showHeaderRightBtn();
        mProcessing = false;
    }
}
