/*
 * Lets the user tick photos of an album passed in the intent and save the ticked ones to the
 * device. Each photo's isChecked flag holds the tick, and the grid, the select-all toggle, the
 * count text and the save loop all read it. Saving starts one Glide bitmap load per ticked photo.
 * Each load, whether it succeeds or fails, raises a finish counter and posts a message to a
 * main-thread Handler. The Handler updates the progress bar and, once finished reaches the total,
 * hides the bar and re-enables saving.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.AlbumPhotohListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.Album;
import com.nordemex.mobile.isai.appbabyschool.vo.AlbumPhoto;

public class AlbumDownloadActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NAME_ALBUM = "EXTRA_NAME_ALBUM";
    private Album mAlbum;
    private AlbumPhotohListAdapter mAdapter;
    private TextView mTitleTv;
    private TextView mCountTv;
    private GridView mGridView;
    private Button mSaveBtn;
    private View mProgressBarLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressBarTv;
    private Handler mDownloadHandler;
    /**
     * Both counters are reset at the start of each save. Total counts ticked photos; finished
     * counts loads that have succeeded or failed.
     */
    private int mDownloadTotalCount;
    private int mDownloadFinishCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_download);
        initView();
        setHeaderTitle(getString(R.string.download_many));
        setHeaderRightBtnTitle(R.string.select_all);

        mAlbum = (Album) getIntent().getSerializableExtra(EXTRA_NAME_ALBUM);

        mAdapter = new AlbumPhotohListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumPhoto item = (AlbumPhoto) parent.getItemAtPosition(position);
                // A tap toggles one photo, then the grid is redrawn and the counts are recomputed
                // from all flags.
                item.isChecked = !item.isChecked;
                mAdapter.notifyDataSetChanged();
                updateCountText();
            }
        });
        mAdapter.setData(mAlbum.photoList);

        if (mAlbum.type == 0) {
            setHeaderTitle(getString(R.string.school_album));
        } else {
            setHeaderTitle(getString(R.string.class_album));
        }

        setHeaderRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If every photo is ticked, all are cleared; otherwise all are ticked. For
                // example, 2 of 3 ticked becomes 3 of 3, and 3 of 3 becomes 0. An empty list
                // counts as all ticked and nothing changes.
                boolean isAllSelected = true;
                for (AlbumPhoto item : mAlbum.photoList) {
                    if (!item.isChecked) {
                        isAllSelected = false;
                        break;
                    }
                }

                for (AlbumPhoto item : mAlbum.photoList) {
                    item.isChecked = !isAllSelected;
                }
                mAdapter.notifyDataSetChanged();
                updateCountText();
            }
        });

        mTitleTv.setText(mAlbum.name);
        updateCountText();

        // 每张图片保存后更新进度
        mDownloadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setMax(mDownloadTotalCount);
                    mProgressBar.setProgress(mDownloadFinishCount);
                    mProgressBarTv.setText(getString(R.string.download_progress_format, mDownloadFinishCount, mDownloadTotalCount));
                    // Completion is detected by count; an image that fails to load is counted as
                    // finished so the bar can still hide.
                    if (mDownloadFinishCount >= mDownloadTotalCount) {
                        // The 500 ms delay keeps the full bar visible briefly before the layout is
                        // hidden and the save button is enabled again.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBarLayout.setVisibility(View.GONE);
                                mSaveBtn.setEnabled(true);
                            }
                        }, 500);
                        Tool.toastMsg(AlbumDownloadActivity.this, R.string.download_done);
                    }
                }
            }
        };
    }

    private void updateCountText() {
        int totalCount = mAlbum.photoList.size();
        int selectCount = 0;
        for (AlbumPhoto item : mAlbum.photoList) {
            if (item.isChecked) {
                selectCount++;
            }
        }

        // Recounts on every call; for example, 10 photos with 3 ticked passes 10 and 3 to the
        // format string.
        mCountTv.setText(getString(R.string.photo_pick_format, totalCount, selectCount));
    }

    @Override
    public void initView() {
        super.initView();
        mTitleTv = (TextView) findViewById(R.id.album_download_title_tv);
        mCountTv = (TextView) findViewById(R.id.album_download_count_tv);
        mGridView = (GridView) findViewById(R.id.album_download_list);
        mSaveBtn = (Button) findViewById(R.id.album_download_save_btn);
        mProgressBarLayout = findViewById(R.id.album_download_pg_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.album_download_pb);
        mProgressBarTv = (TextView) findViewById(R.id.album_download_pb_tv);

        mSaveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_download_save_btn) {

            // Resetting here lets the user save again after an earlier batch has finished.
            mDownloadTotalCount = 0;
            mDownloadFinishCount = 0;

            for (final AlbumPhoto photo : mAlbum.photoList) {
                if (!photo.isChecked) {
                    continue;
                }

                // Total is raised before each load starts. Completion is only checked in the
                // Handler, which runs after this loop, so a partial total is never compared.
                mDownloadTotalCount++;
                // Each bitmap is requested at 1024 by 1024 and saved under "album_photo_" plus the
                // photo id, so saving the same photo again uses the same name.
                Glide.with(this).load(ApiHelper.getImgUrl(photo.photoPath)).asBitmap().into(new SimpleTarget<Bitmap>(1024, 1024) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        //保存图片
                        Tool.saveImageFile(AlbumDownloadActivity.this, "album_photo_" + photo.id, resource);
                        mDownloadFinishCount++;
                        mDownloadHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mDownloadFinishCount++;
                        mDownloadHandler.sendEmptyMessage(1);
                    }
                });
            }
            // The bar starts at the current finish count, not 0. Messages posted during the loop
            // are handled after this method returns, so the layout is shown before any completion
            // check hides it.
            if (mDownloadTotalCount > 0) {
                mSaveBtn.setEnabled(false);
                mProgressBar.setMax(mDownloadTotalCount);
                mProgressBar.setProgress(mDownloadFinishCount);
                mProgressBarTv.setText(getString(R.string.download_progress_format, mDownloadFinishCount, mDownloadTotalCount));
                mProgressBarLayout.setVisibility(View.VISIBLE);
            } else {
                // With nothing ticked, no load starts and the save button stays enabled.
                Tool.toastMsg(AlbumDownloadActivity.this, R.string.no_pic_selected);
            }
        }

    }
}
