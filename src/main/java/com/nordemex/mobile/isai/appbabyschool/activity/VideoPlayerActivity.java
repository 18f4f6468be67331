/*
 * Plays one media file, named by the first entry of the images extra, and lets the user save a
 * copy of it. onCreate reads the intent extras and binds the views through initView. It then uses
 * the file name's prefix to build the playback URL and a local save path, and starts playback. If
 * playback fails, the error listener retries once with the extension removed. Saving runs either
 * on DownloadThread, which reports through mProgress and the message codes handled by mHandler, or
 * in an AsyncTask that copies a local path. Tapping the title or index fades both views in or out,
 * and mAnimation keeps two fades from overlapping.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes that DownloadThread posts to mHandler. The worker thread only sends these
     * codes, and every view change happens in handleMessage on the thread that created the
     * activity.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;
    public static final String EXTRA_NAME_TITLES = "EXTRA_NAME_TITLES";
    public static final String EXTRA_NAME_IMAGES = "EXTRA_NAME_IMAGES";
    public static final String EXTRA_NAME_IMAGE_INDEX = "EXTRA_NAME_IMAGE_INDEX";
    public static final String EXTRA_FROM_MSG = "EXTRA_FROM_MSG";

    private LayoutInflater mLayoutInflater;
    private boolean mFromMsg;
    private String[] mImages;
    private String mVideoUrl;
    private String mDownloadFilePath;
    private String[] mTitles;
    private String mFilename;

    private TextView mIndexTv;
    private TextView mTitleTv;
    private View mIndexView;
    private View mBackBtn;
    private Button mSaveBtn;
    private ProgressBar mVideoProgressBar;    //视频加载进度条
    private VideoView mVideoView;

    private Animation mAnimation;
    private float mOrigAlpha;

    private ProgressBar mProgressBar;
    private Dialog mDownloadDialog;

    /**
     * mProgress is written by DownloadThread and read when DOWNLOAD is handled, as a percentage of
     * the content length. mCancelUpdate is set by the dialog's cancel button and checked by the
     * download loop after each chunk.
     */
    private int mProgress;
    private boolean mCancelUpdate = false;
    /**
     * Created on the main thread, so this Handler runs handleMessage there, where the progress
     * bar, save button and toasts may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWNLOAD_FINISH:
                    mSaveBtn.setEnabled(true);
                    Toast.makeText(VideoPlayerActivity.this, getString(R.string.save_done) + ":" + mDownloadFilePath, Toast.LENGTH_LONG).show();
                    break;
                case DOWNLOAD_FAIL:
                    // The save can be tried again after a failed download.
                    mSaveBtn.setEnabled(true);
                    Toast.makeText(VideoPlayerActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_video_player);
        mTitles = getIntent().getStringArrayExtra(EXTRA_NAME_TITLES);
        mImages = getIntent().getStringArrayExtra(EXTRA_NAME_IMAGES);
        mFromMsg = getIntent().getBooleanExtra(EXTRA_FROM_MSG, false);

        // The views are bound first, so that onPause finds them even on an empty screen.
        initView();
        // Without the images extra the activity stops here with nothing playing, so every later
        // step assumes mImages is non-null and holds at least one entry.
        if (mImages == null) {
            return;
        }

        // Only the first entry is played. The index text is cleared below because a single item
        // has no position to show.
        mFilename = mImages[0];

        if (mTitles != null && mTitles.length > 0) {
            mTitleTv.setText(mTitles[0]);
        }

        if(mFilename.startsWith("audio_")){
            findViewById(R.id.image_gallery_audio_iv).setVisibility(View.VISIBLE);
        }

        mIndexTv.setText("");

        mBackBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mIndexView.setOnClickListener(this);
        mTitleTv.setOnClickListener(this);

        // Falls back to the system root directory when the external storage directory does not
        // exist.
        String downloadPath = Environment.getExternalStorageDirectory().exists() ?
                Environment.getExternalStorageDirectory().getAbsolutePath() : Environment.getRootDirectory().getAbsolutePath();

        // Video files are saved under DCIM and every other kind under Downloads, in both cases
        // inside a "zyo" subfolder. For example, an external root of /sdcard with a "video_" name
        // gives /sdcard/DCIM/zyo.
        String downloadType = mFilename.startsWith("video_") ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_DOWNLOADS;
        downloadPath = TextUtils.concat(downloadPath, "/", downloadType, "/zyo").toString();
        File destDir = new File(downloadPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        mVideoUrl = ApiHelper.getQiniuUrl(mFilename);
        // Slashes are stripped because the title becomes part of a file name. A title "A/B" yields
        // "AB".
        String coverTitle = mTitleTv.getText().toString().trim().replaceAll("/", "");

        // Example: name "video_x" with title "Trip" plays the ApiHelper URL plus ".m3u8" and saves
        // to "Trip_" + Crpto.md5("video_x") + ".mp4". Audio gets ".mp3" and its save button is
        // hidden. Any other name keeps the bare URL and a file named only by the hash.
        if (mFilename.startsWith("video_")) {
            mVideoUrl += ".m3u8";
            mDownloadFilePath = new File(downloadPath, coverTitle + "_" + Crpto.md5(mFilename) + ".mp4").getAbsolutePath();
        } else if (mFilename.startsWith("audio_")) {
            mVideoUrl += ".mp3";
            mDownloadFilePath = new File(downloadPath, coverTitle + "_" + Crpto.md5(mFilename) + ".mp3").getAbsolutePath();
            mSaveBtn.setVisibility(View.INVISIBLE);
        } else {
            mDownloadFilePath = new File(downloadPath, Crpto.md5(mFilename)).getAbsolutePath();
        }

        MediaController controller = new MediaController(this);
        mVideoView.setMediaController(controller);

        // On the first failure, the extension is dropped and the same source is restarted without
        // it, and true marks the error as handled. The stripped URL no longer ends in ".m3u8" or
        // ".mp3", so a second failure returns false and VideoView's default error handling takes
        // over.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                boolean needRetry = true;
                if (mVideoUrl.endsWith(".m3u8")) {
                    mVideoUrl = mVideoUrl.replace(".m3u8", "");
                } else if (mVideoUrl.endsWith(".mp3")) {
                    mVideoUrl = mVideoUrl.replace(".mp3", "");
                } else {
                    needRetry = false;
                }
                if (needRetry) {
                    mVideoView.setVideoURI(Uri.parse(mVideoUrl));
                    mVideoView.start();
                    return true;
                }
                return false;
            }
        });

        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //视频已经被加载后将进度条从布局中移除
                mVideoProgressBar.setVisibility(View.GONE);
            }
        });
        setOnInfoListener();
        mVideoView.start();
    }

    /**
     * VideoView.setOnInfoListener exists from API 17, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setOnInfoListener() {
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The spinner reappears while the player buffers and hides when buffering ends.
                // Returning false leaves the event unconsumed.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        mVideoProgressBar.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    public void initView() {
        mVideoView = (VideoView) findViewById(R.id.image_gallery_image_vp);
        mIndexView = findViewById(R.id.image_gallery_index_view);
        mIndexTv = (TextView) findViewById(R.id.image_gallery_index_tv);
        mTitleTv = (TextView) findViewById(R.id.image_gallery_title_tv);
        mBackBtn = findViewById(R.id.image_gallery_back_btn);
        mSaveBtn = (Button) findViewById(R.id.image_gallery_save_btn);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.image_gallery_pb);

        mOrigAlpha = mIndexView.getAlpha();
    }

    /**
     * Fades both views from 0 to mOrigAlpha over 500 ms with one shared Animation, and returns at
     * once while any fade is running. onAnimationEnd clears mAnimation so the next tap can start a
     * new fade.
     */
    private void fadeInText() {
        if (mAnimation != null) {
            return;
        }
        Animation animation = new AlphaAnimation(0, mOrigAlpha);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIndexView.setAlpha(mOrigAlpha);
                mTitleTv.setAlpha(mOrigAlpha);
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnimation = animation;
        mIndexView.startAnimation(animation);
        mTitleTv.startAnimation(animation);
        // The alpha is set right after the animation starts, so mIndexView reads as visible for
        // the whole fade-in.
        mIndexView.setAlpha(mOrigAlpha);
        mTitleTv.setAlpha(mOrigAlpha);
    }

    /**
     * Unlike fade-in, alpha drops to 0 only in onAnimationEnd, so getAlpha stays above zero until
     * the fade-out completes.
     */
    private void fadeOutText() {
        if (mAnimation != null) {
            return;
        }
        Animation animation = new AlphaAnimation(mOrigAlpha, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIndexView.setAlpha(0);
                mTitleTv.setAlpha(0);
                mAnimation = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAnimation = animation;
        mIndexView.startAnimation(animation);
        mTitleTv.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_gallery_back_btn:
                onBackPressed();
                break;
            case R.id.image_gallery_index_view:
            case R.id.image_gallery_title_tv:
                // Visibility is judged by mIndexView alone. A tap during a fade does nothing,
                // because both fade methods return while mAnimation is set.
                if (mIndexView.getAlpha() == 0) {
                    fadeInText();
                } else if (mIndexView.getAlpha() > 0) {
                    fadeOutText();
                }
                break;
            case R.id.image_gallery_save_btn:
                new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_download)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The button stays disabled until the handler reports finish or failure,
                        // the download dialog is cancelled, or the copy task ends.
                        mSaveBtn.setEnabled(false);
                        // Any "http" prefix, including https, is downloaded over the network.
                        // Otherwise mVideoUrl is treated as a local file path and copied.
                        if (mVideoUrl.startsWith("http")) {
                            showDownloadDialog();
                        } else {
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    showProgressDialog(R.string.saving);
                                }

                                @Override
                                protected Boolean doInBackground(Void... voids) {
                                    File destFile = new File(mDownloadFilePath);
                                    try {
                                        Tool.copy(new File(mVideoUrl), destFile);
                                        Tool.scanMediaFile(VideoPlayerActivity.this, destFile);
                                        return true;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }

                                @Override
                                protected void onPostExecute(Boolean b) {
                                    super.onPostExecute(b);
                                    dismissDialog();
                                    mSaveBtn.setEnabled(true);
                                    if (b) {
                                        Toast.makeText(VideoPlayerActivity.this, getString(R.string.save_done) + ":" + mDownloadFilePath, Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(VideoPlayerActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                }).setNegativeButton(R.string.no, null).show();
                break;
        }
    }

    /**
     * mProgressBar is assigned before download() starts, so DOWNLOAD messages always find the bar
     * in this dialog. Cancel only sets mCancelUpdate, and the thread stops after its current
     * chunk.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.downloading);
        View v = LayoutInflater.from(this).inflate(R.layout.alert_progress_dialog, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.alert_pb);
        builder.setView(v);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mCancelUpdate = true;
                mSaveBtn.setEnabled(true);
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        download();
    }

    private void download() {
        // Resetting the flag before each thread keeps an earlier cancel from stopping a new
        // download at once.
        mCancelUpdate = false;
        new DownloadThread().start();
    }

    private class DownloadThread extends Thread {
        @Override
        public void run() {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Removes ".m3u8" so the file is fetched from the base URL. An ".mp3" URL is
                    // used unchanged.
                    URL url = new URL(mVideoUrl.replace(".m3u8", ""));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    File file = new File(mDownloadFilePath);
                    FileOutputStream fos = new FileOutputStream(file);
                    int count = 0;
                    byte buf[] = new byte[1024];
                    // Reads 1024-byte chunks until read returns 0 or less, which ends the stream
                    // with a media scan and DOWNLOAD_FINISH, or until cancel is set.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Example: 512 bytes read of a 2048-byte length gives (512 / 2048) * 100 =
                        // 25.
                        mProgress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        if (numread <= 0) {
                            Tool.scanMediaFile(VideoPlayerActivity.this, file);
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!mCancelUpdate);
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
            }
            // Closes the dialog once the thread ends, whether the download finished, failed or was
            // cancelled.
            mDownloadDialog.dismiss();
        }
    }

}
