/*
 * Plays a video described by a MusicModel taken from the launching intent and wires buttons to
 * seek, mute, export the audio track, and start or stop voice recording. Playback callbacks from
 * the custom views come back through the listener methods, and the playback time is shown in
 * textDuration. The private helpers read tracks with MediaExtractor and either write raw sample
 * bytes or remux samples with MediaMuxer into files under SDCARD_PATH. Each helper reassigns the
 * shared mediaExtractor and mediaMuxer fields. The muxing helpers derive one time step from two
 * sample timestamps and stamp every written sample with a running sum of that step.
 */
package com.valratro.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valratro.library.R;
import com.valratro.library.category.MediaRecoderCategory;
import com.valratro.library.ui.CustomMusicPlayerView;
import com.valratro.library.ui.CustomVideoView;
import com.valratro.library.ui.PullToRefreshLayout;
import com.valratro.library.utils.AudioRecordUtils;
import com.valratro.library.utils.FileUtil;
import com.valratro.library.xinterface.CustomMdeiaPlayerDurationListener;
import com.valratro.library.xinterface.CustomerMediaPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The activity registers itself with both custom views, which call back through the four listener
 * methods at the bottom of the class.
 */
public class VideoActivity extends Activity implements CustomerMediaPlayerListener,
        CustomMdeiaPlayerDurationListener {

    private CustomVideoView customVideoView;
    private Button mbtnVolume, mBtnEx;
    private TextView textDuration;
    private LinearLayout fullScreenLayout;
    private CustomMusicPlayerView musicPlayerView;
    private LinearLayout smallVideoLayout;
    private PullToRefreshLayout mPullToRefreshLayout;
    private MediaExtractor mediaExtractor;
    /**
     * Computed once when the class loads; it ends with a slash, and every helper writes its output
     * files inside this folder.
     */
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory() + "/media_demo/";
    private Button mBtn, mBtnRecord, mBtnStop;
    private AudioRecordUtils audioRecordUtils;

    /**
     * Each muxing helper assigns a new muxer here, adds tracks, starts it, writes samples, then
     * stops and releases it.
     */
    private MediaMuxer mediaMuxer;


    private MediaRecoderCategory audioRecoderCategory;
    private PopupWindow popupWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // FULL_SENSOR lets the sensor rotate the screen into any of the four orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        customVideoView = (CustomVideoView) findViewById(R.id.custom_videoview);
        smallVideoLayout = (LinearLayout) findViewById(R.id.custom_videoview_layout);
        musicPlayerView = (CustomMusicPlayerView) findViewById(R.id.music_player);
        musicPlayerView.setmPlayerVideoListener(this);
        mbtnVolume = (Button) findViewById(R.id.btn_volume);
        mBtnEx = (Button) findViewById(R.id.btn_exvideo);
        mBtnRecord = (Button) findViewById(R.id.btn_record);
        mBtn = (Button) findViewById(R.id.btn_seek);
        mBtnStop = (Button) findViewById(R.id.btn_stop);
        textDuration = (TextView) findViewById(R.id.textDuration);


        // The intent must carry a MusicModel under the key "model"; its musicUrl feeds both
        // playback and the audio export below, so it is declared final for capture by the
        // listeners.
        final MusicModel model = getIntent().getParcelableExtra("model");
        // The view receives the small-layout container and this activity as its player and
        // duration listener before playback starts.
        customVideoView.setSmallVideoViewLayout(smallVideoLayout);
        customVideoView.setmPlayerVideoListener(this);
        customVideoView.setMdeiaPlayerDurationListener(this);
        customVideoView.playerVideo(model.musicUrl, model.musicName);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes 40 * 1000 = 40000 to the view's seek.
                customVideoView.SeekTo(40 * 1000);
            }
        });

        mbtnVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customVideoView.setVolume(0);
            }
        });

        mBtnEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs off the UI thread, one extraction after another, so the screen stays
                // responsive while the whole audio file is written.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        muxerAudio(model.musicUrl);
                    }
                });
            }
        });

        // The recorder is built once with a relative folder; the start and stop buttons share this
        // instance.
        audioRecordUtils = new AudioRecordUtils(this, "/demo/voice/record/");
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioRecordUtils.startRecord();
            }
        });

        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioRecordUtils.stopRecord();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The view clears its player before the activity finishes tearing down.
        customVideoView.ClearVideo();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Playback pauses whenever the activity stops being visible.
        customVideoView.PauseVideo();
        super.onStop();
    }

    /**
     * 分离音频与视频
     */
    private void exactorMedia(String path) {
        // Replaces the shared field with a fresh extractor; the finally block releases it.
        mediaExtractor = new MediaExtractor();
        FileOutputStream mFOS = null, mVideoFOS = null;
        try {
            FileUtil.CreateLocalFolder(SDCARD_PATH);
            // This file receives the video track's sample payloads written back to back, with no
            // container structure added.
            File mOut = new File(SDCARD_PATH, "output_video.mp4");
            if (!mOut.exists()) {
                mOut.createNewFile();
            }
            File mOutAudio = new File(SDCARD_PATH, "output_audio");

            mVideoFOS = new FileOutputStream(mOut);
            mFOS = new FileOutputStream(mOutAudio);
            //设置源文件
            mediaExtractor.setDataSource(path);

            // -1 marks "not found"; the loop keeps the last track of each type, so a file with two
            // audio tracks yields the second.
            int mVideoTrackIndex = -1, mAudioTrackIndex = -1;
            int mTrackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < mTrackCount; i++) {
                MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                Log.e("fuck", mediaFormat.toString());
                String mMime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mMime.startsWith("video/")) {
                    mVideoTrackIndex = i;
                }
                if (mMime.startsWith("audio/")) {
                    mAudioTrackIndex = i;
                }
            }

            // One 512000-byte buffer is reused for every read, so each sample must fit in it.
            ByteBuffer mByteBuffer = ByteBuffer.allocate(512000);

            mediaExtractor.selectTrack(mVideoTrackIndex);
            while (true) {
                // readSampleData returns a negative size once the selected track has no more
                // samples, which ends the loop.
                int mSize = mediaExtractor.readSampleData(mByteBuffer, 0);
                if (mSize < 0) {
                    break;
                }

                byte[] mBuffer = new byte[mSize];
                mByteBuffer.get(mBuffer);
                mVideoFOS.write(mBuffer);

                // clear() resets position and limit so the next readSampleData fills the buffer
                // from the start.
                mByteBuffer.clear();
                mediaExtractor.advance();
            }


            // A file with no audio track has no audio to copy.
            if (mAudioTrackIndex < 0) {
                return;
            }
            mediaExtractor.selectTrack(mAudioTrackIndex);
            while (true) {
                int mSize = mediaExtractor.readSampleData(mByteBuffer, 0);
                if (mSize < 0) {
                    break;
                }

                byte[] mBuffer = new byte[mSize];
                mByteBuffer.get(mBuffer);
                mFOS.write(mBuffer);

                mByteBuffer.clear();
                mediaExtractor.advance();
            }


            Log.e("fuck", "finish");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early return for a file without audio, so the
            // extractor is released and both streams are closed on every path.
            mediaExtractor.release();
            try {
                if (mVideoFOS != null) {
                    mVideoFOS.close();
                }
                if (mFOS != null) {
                    mFOS.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 合成视频
     */
    private void muxerMedia(String path) {
        mediaExtractor = new MediaExtractor();

        try {
            mediaExtractor.setDataSource(path);

            int mTrackCount = mediaExtractor.getTrackCount();
            int mTrackIndex = -1;
            for (int i = 0; i < mTrackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mTrackIndex = i;
                }
            }
            // The track's own format is handed to the muxer so the output track matches the source
            // codec.
            mediaExtractor.selectTrack(mTrackIndex);
            MediaFormat format = mediaExtractor.getTrackFormat(mTrackIndex);

            FileUtil.CreateLocalFolder(SDCARD_PATH);
            mediaMuxer = new MediaMuxer(SDCARD_PATH + "/output_video.mp4", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int writeVideoTrackIndex = mediaMuxer.addTrack(format);

            ByteBuffer mByteBuffer = ByteBuffer.allocate(512000);
            MediaCodec.BufferInfo mVideoBufferInfo = new MediaCodec.BufferInfo();

            // start() must follow every addTrack call and precede any writeSampleData, as
            // MediaMuxer requires.
            mediaMuxer.start();

            // Finds the spacing between samples: if the first sample is a sync frame it is
            // skipped, then the times of the next two samples are compared. Example: samples at 0,
            // 33333 and 66666 µs, first one sync: mTime = 33333, mTimeDD = 66666, step = 33333.
            mediaExtractor.readSampleData(mByteBuffer, 0);

            if (mediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                mediaExtractor.advance();
            }
            mediaExtractor.readSampleData(mByteBuffer, 0);
            long mTime = mediaExtractor.getSampleTime();
            mediaExtractor.advance();
            mediaExtractor.readSampleData(mByteBuffer, 0);
            long mTimeDD = mediaExtractor.getSampleTime();

            long mVideoSampleTime = Math.abs(mTimeDD - mTime);
            Log.d("fuck", "videoSampleTime is " + mVideoSampleTime);

            // The track is unselected and selected again before the copy loop starts reading
            // samples.
            mediaExtractor.unselectTrack(mTrackIndex);
            mediaExtractor.selectTrack(mTrackIndex);
            while (true) {
                int mSize = mediaExtractor.readSampleData(mByteBuffer, 0);
                if (mSize < 0) {
                    break;
                }
                // The size and flags are read before advance(), since advance() moves the
                // extractor to the next sample.
                mVideoBufferInfo.size = mSize;
                mVideoBufferInfo.offset = 0;
                mVideoBufferInfo.flags = mediaExtractor.getSampleFlags();
                mediaExtractor.advance();
                // BufferInfo fields start at zero, so sample n is stamped n times the step; with
                // step 33333 the first three get 33333, 66666 and 99999 µs, and the source
                // timestamps are not used.
                mVideoBufferInfo.presentationTimeUs += mVideoSampleTime;

                mediaMuxer.writeSampleData(writeVideoTrackIndex, mByteBuffer, mVideoBufferInfo);
            }

            // stop() finishes the MP4 file, and it comes before the muxer is released.
            mediaMuxer.stop();
            mediaExtractor.release();
            mediaMuxer.release();
            Log.e("TAG", "finish");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 合成音频
     */
    private void muxerAudio(String path) {
        mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(path);
            int mAudioTrackIndex = -1;
            int mTrackCount = mediaExtractor.getTrackCount();
            for (int i = 0; i < mTrackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mMime = format.getString(MediaFormat.KEY_MIME);
                if (mMime.startsWith("audio/")) {
                    mAudioTrackIndex = i;
                }
            }
            // A file with no audio track has nothing to extract.
            if (mAudioTrackIndex < 0) {
                mediaExtractor.release();
                return;
            }
            mediaExtractor.selectTrack(mAudioTrackIndex);
            MediaFormat mAudioTrackFormat = mediaExtractor.getTrackFormat(mAudioTrackIndex);
            FileUtil.CreateLocalFolder(SDCARD_PATH);
            // Produces an MP4 container holding only the audio track, unlike exactorMedia which
            // writes raw bytes to the same name.
            mediaMuxer = new MediaMuxer(SDCARD_PATH + "/output_audio", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int writeAudioTrackIndex = mediaMuxer.addTrack(mAudioTrackFormat);

            mediaMuxer.start();
            ByteBuffer byteBuffer = ByteBuffer.allocate(512000);
            //初始化MediaCodec.BufferInfo。
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Same step estimate as muxerMedia, on audio samples; for samples at 0, 23219 and
            // 46439 µs with a sync first sample, the step is 23219.
            mediaExtractor.readSampleData(byteBuffer, 0);
            if (mediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                mediaExtractor.advance();
            }
            mediaExtractor.readSampleData(byteBuffer, 0);
            long firstVideoPTS = mediaExtractor.getSampleTime();
            mediaExtractor.advance();
            mediaExtractor.readSampleData(byteBuffer, 0);
            long SecondVideoPTS = mediaExtractor.getSampleTime();
            long Duration = Math.abs(SecondVideoPTS - firstVideoPTS);

            Log.e("fuck", Duration + "");

            mediaExtractor.unselectTrack(mAudioTrackIndex);
            mediaExtractor.selectTrack(mAudioTrackIndex);
            while (true) {
                int readSampleSize = mediaExtractor.readSampleData(byteBuffer, 0);
                if (readSampleSize < 0) {
                    break;
                }
                info.size = readSampleSize;
                info.flags = mediaExtractor.getSampleFlags();
                //每渠道下一个媒体数据
                mediaExtractor.advance();

                info.offset = 0;
                // Each audio sample gets the running sum of the step, so the muxed timing assumes
                // evenly spaced samples.
                info.presentationTimeUs += Duration;
                mediaMuxer.writeSampleData(writeAudioTrackIndex, byteBuffer, info);
            }
            mediaMuxer.stop();
            mediaMuxer.release();
            mediaExtractor.release();
            Log.e("fuck", "finish");


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 合成视频
     */
    private void combineVideo(String mp3Path, String mp4Path) {
        try {
            MediaExtractor mp3Extractor = new MediaExtractor();
            // Reads from fixed files under SDCARD_PATH rather than from the method's arguments.
            mp3Extractor.setDataSource(SDCARD_PATH + "/output_video");
            int mFormatLength = mp3Extractor.getTrackCount();
            int mAudioIndex = -1;
            MediaFormat mp3Format = null;
            for (int i = 0; i < mFormatLength; i++) {
                mp3Format = mp3Extractor.getTrackFormat(i);
                String mPrefix = mp3Format.getString(MediaFormat.KEY_MIME);
                if (mPrefix.startsWith("video/")) {
                    // Breaking on the first match leaves mp3Format holding that track's format;
                    // with no match it holds the last track's format and the index stays -1.
                    mAudioIndex = i;
                    break;
                }
            }

            MediaExtractor mp4Extractor = new MediaExtractor();
            mp4Extractor.setDataSource(SDCARD_PATH + "/output_audio");
            int mFormatLengthVideo = mp4Extractor.getTrackCount();
            int mVideoIndex = -1;
            MediaFormat mp4Format = null;
            for (int i = 0; i < mFormatLengthVideo; i++) {
                mp4Format = mp4Extractor.getTrackFormat(i);
                String mPrefix = mp4Format.getString(MediaFormat.KEY_MIME);
                if (mPrefix.startsWith("audio/")) {
                    mVideoIndex = i;
                    break;
                }
            }

            mp3Extractor.selectTrack(mAudioIndex);
            mp4Extractor.selectTrack(mVideoIndex);

            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            // Both tracks are added before start(): video first, then audio, which fixes the two
            // muxer track indices.
            mediaMuxer = new MediaMuxer(SDCARD_PATH + "/output", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            //addTrack
            int videoTrackIndex = mediaMuxer.addTrack(mp3Format);
            int audioTrackIndex = mediaMuxer.addTrack(mp4Format);

            mediaMuxer.start();

            ByteBuffer byteBuffer = ByteBuffer.allocate(512000);
            // The video step is estimated as in muxerMedia, but the time is read right after
            // advance() without another read; that step also drives the audio timestamps below.
            mp3Extractor.readSampleData(byteBuffer, 0);
            if (mp3Extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                mp3Extractor.advance();
            }
            mp3Extractor.readSampleData(byteBuffer, 0);
            long firstVideoPTS = mp3Extractor.getSampleTime();
            mp3Extractor.advance();
            long SecondVideoPTS = mp3Extractor.getSampleTime();
            long Duration = Math.abs(SecondVideoPTS - firstVideoPTS);

            mp3Extractor.unselectTrack(mAudioIndex);
            mp3Extractor.selectTrack(mAudioIndex);

            //循环mp3Extractor中所有帧
            while (true) {
                int readVideoSampleSize = mp3Extractor.readSampleData(byteBuffer, 0);
                if (readVideoSampleSize < 0) {
                    break;
                }
                //每渠道下一个媒体数据
                videoBufferInfo.size = readVideoSampleSize;
                videoBufferInfo.presentationTimeUs += Duration;
                videoBufferInfo.offset = 0;
                videoBufferInfo.flags = mp3Extractor.getSampleFlags();
                //视频軌道的index编码和其它设备写入数据
                mediaMuxer.writeSampleData(videoTrackIndex, byteBuffer, videoBufferInfo);
                mp3Extractor.advance();
            }

            //循环mp4Extractor中所有帧
            while (true) {
                int readAudioSampleSize = mp4Extractor.readSampleData(byteBuffer, 0);
                if (readAudioSampleSize < 0) {
                    break;
                }
                //每渠道下一个媒体数据
                audioBufferInfo.size = readAudioSampleSize;
                // Audio sample n is stamped n times the video step, so audio timing follows the
                // video sample spacing, not the audio file's own timestamps.
                audioBufferInfo.presentationTimeUs += Duration;
                audioBufferInfo.offset = 0;
                audioBufferInfo.flags = mp4Extractor.getSampleFlags();
                //音频轨道的index编码和其它设备写入数据
                mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, audioBufferInfo);
                mp4Extractor.advance();
            }

            mediaMuxer.stop();
            mediaMuxer.release();
            mp3Extractor.release();
            mp4Extractor.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlayingProgressChanged(int i) {

    }

    @Override
    public void CurrentPlayerDuration(int mCurrentTime) {
        // The view's reported time is shown as its plain integer value, for example 12000 appears
        // as "12000".
        textDuration.setText(mCurrentTime + "");
    }

    @Override
    public void onPlayingItemListener(int index) {
    }
}
