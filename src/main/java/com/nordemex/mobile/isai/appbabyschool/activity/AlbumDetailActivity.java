/*
 * Shows one album as a photo grid, fetched from the server by the id in the launching intent, with
 * its title, a date line and an optional description. Users above parent level get an add-photo
 * button that runs a pick-then-upload flow through two activity results. Other users get a
 * bulk-download button only when the album allows downloads. The loaded photos are also exposed
 * through a static array until this screen is destroyed, and the album is fetched again whenever
 * the screen returns after being stopped.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.AlbumPhotohListAdapter;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumPhoto;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_ALBUM_ID = "EXTRA_NAME_ALBUM_ID";
    public static final String EXTRA_NAME_ALBUM_TYPE = "EXTRA_NAME_ALBUM_TYPE";

    private long mAlbumId;
    private AlbumPhotohListAdapter mAdapter;
    private GridView mPhotoList;
    private int mAlbumType;
    private TextView mTitleTv;
    private TextView mDateTv;
    private TextView mDescriptionTv;
    /**
     * Set on the first onStop and never cleared, so every later onResume reloads the album.
     */
    private boolean mNeedInit;
    /**
     * Static so other screens can read the current album's photos; setAlbum fills it and onDestroy
     * clears it.
     */
    public static AlbumPhoto[] mPhotos;
    private ArrayList<PickPicListAdapter.Item> mUploadImageList;
    private Album mAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        initView();

        // Intent handling, including the first fetch, runs before mAdapter is created. That is
        // fine because the response is observed on the main thread and cannot arrive until
        // onCreate has returned.
        onNewIntent(getIntent());

        mAdapter = new AlbumPhotohListAdapter(this);
        mPhotoList.setAdapter(mAdapter);
        mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), PreviewAlbumPhotoActivity.class);
                // Clicks are only possible after setAlbum has filled the grid, so mAlbum is set
                // here. The name and path lists are passed together with the tapped index.
                intent.putExtra("EXTRA_NAME_TITLES", mAlbum.getPhotoNameList());
                intent.putExtra("EXTRA_NAME_IMAGE_INDEX", position);
                intent.putExtra("EXTRA_NAME_IMAGES", mAlbum.getPhotoPathList());
                intent.putExtra("EXTRA_NAME_ALBUM_ID", mAlbum.id);
                intent.putExtra("EXTRA_NAME_ENABLE_DOWNLOAD", mAlbum.isDownload);
                // Deletion in the preview is offered to the same users who may add photos.
                intent.putExtra("EXTRA_NAME_ENABLE_DELETE", getUser_2().userLevel > User.LEVEL_PARENT);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Missing extras fall back to id 0 and type 0. Type 0 shows the school-album title and any
        // other value shows the class-album title.
        mAlbumId = intent.getLongExtra(EXTRA_NAME_ALBUM_ID, 0);
        mAlbumType = intent.getIntExtra(EXTRA_NAME_ALBUM_TYPE, 0);

        if (mAlbumType == 0) {
            setHeaderTitle(getString(R.string.school_album));
        } else {
            setHeaderTitle(getString(R.string.class_album));
        }

        reloadData();
    }

    private void reloadData() {
        showProgressDialog(R.string.loading);
        // Only the album id varies in this query. The first album of the response is shown, and a
        // null or empty list leaves the screen as it was.
        ApiHelper.getApiService().getSchoolAlbum(getUser_2().userId, getUser_2().schoolId, -1, -1,
                "", -1, -1, mAlbumId, getUser_2().apiToken.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Album>>(getApplicationContext(), true) {
                    @Override
                    public void onNext(List<Album> albums) {
                        if (albums != null && albums.size() > 0) {
                            setAlbum(albums.get(0));
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // False on first launch, so the initial fetch from onNewIntent is not repeated here.
        if (mNeedInit) {
            reloadData();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNeedInit = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPhotos = null;
    }

    private void setAlbum(Album album) {
        mAlbum = album;
        mPhotos = mAlbum.photoList.toArray(new AlbumPhoto[mAlbum.photoList.size()]);
        mAdapter.setData(mAlbum.photoList);
        mTitleTv.setText(mAlbum.name);
        // Date and count form one line; for example, a count of 12 gives the album date followed
        // by "12/pics".
        mDateTv.setText(String.format("%1$s %2$d/pics", mAlbum.date, mAlbum.photoCount));
        if (TextUtils.isEmpty(mAlbum.description)) {
            mDescriptionTv.setVisibility(View.GONE);
        } else {
            mDescriptionTv.setVisibility(View.VISIBLE);
            mDescriptionTv.setText(mAlbum.description);
        }

        // At most one right-button mode is chosen. For users at or below parent level with
        // downloads off, the button stays hidden as initView left it.
        if (getUser_2().userLevel > User.LEVEL_PARENT) {
            getHeaderRightBtn().setVisibility(View.VISIBLE);
            setHeaderRightBtnTitle(R.string.add_photo);
        } else if (mAlbum.isDownload) {
            getHeaderRightBtn().setVisibility(View.VISIBLE);
            setHeaderRightBtnTitle(R.string.download_many);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mTitleTv = (TextView) findViewById(R.id.album_title_tv);
        mDateTv = (TextView) findViewById(R.id.album_date_tv);
        mDescriptionTv = (TextView) findViewById(R.id.album_description_tv);
        mPhotoList = (GridView) findViewById(R.id.album_photo_list);
        getHeaderRightBtn().setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        getHeaderRightBtn().setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));

        setHeaderRightBtnOnClickListener(this);

        hiddenHeaderRightBtn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_IMAGE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // A null or empty selection ends the flow here without starting the upload screen.
                mUploadImageList = (ArrayList<PickPicListAdapter.Item>) data.getSerializableExtra(
                        "EXTRA_NAME_SELECTED_PICS");
                if (mUploadImageList != null && mUploadImageList.size() > 0) {
                    Intent intent = new Intent(AlbumDetailActivity.this, AlbumUploadActivity.class);
                    intent.putExtra("EXTRA_NAME_ALBUM_ID", mAlbumId);
                    intent.putExtra("EXTRA_NAME_ALBUM_TYPE", mAlbumType);
                    intent.putExtra("EXTRA_NAME_PICK_LIST", mUploadImageList);
                    startActivityForResult(intent, REQUEST_ALBUM_UPLOAD);
                }
            }
        } else if (requestCode == REQUEST_ALBUM_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                //刷新相册
                setAlbum((Album) data.getSerializableExtra("EXTRA_NAME_ALBUM"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_right_btn) {
            // Mirrors the check in setAlbum: users at or below parent level only see this button
            // when downloads are enabled, so the else branch opens the download screen.
            if (getUser_2().userLevel > User.LEVEL_PARENT) {
                mUploadImageList = new ArrayList<>();
                Intent intent = new Intent(this, PickPicActivity.class);
                intent.putExtra("EXTRA_NAME_SELECTED_IMAGE_IDS", mUploadImageList);
                // Starts with an empty preselection and allows up to 100 picks.
                intent.putExtra("EXTRA_NAME_MAX_SELECT_COUNT", 100);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
            } else {
                Intent intent = new Intent(this, AlbumDownloadActivity.class);
                intent.putExtra(AlbumDownloadActivity.EXTRA_NAME_ALBUM, mAlbum);
                startActivity(intent);
            }
        }
    }
}
