/*
 * Records microphone audio with MediaRecorder into files under a folder on external storage. It
 * can show a centered popup whose image level follows the input loudness, and it can make a wav
 * copy through AudioRecordUtils. The startRecord overloads configure and start the recorder; while
 * the recorder exists, the loudness is polled every SPACE milliseconds. stopRecord finishes the
 * file, reports its path to the listener and returns the elapsed time; cancelRecord discards the
 * file instead.
 */
package com.valratro.library.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valratro.library.R;
import com.valratro.library.utils.AudioRecordUtils;
import com.valratro.library.utils.CommonUtil;
import com.valratro.library.utils.FileUtil;

import java.io.IOException;

public class MediaRecoderCategory {
    private Context mContext;

    /**
     * Appended to the external storage directory; the leading and trailing slashes let file names
     * be appended directly.
     */
    public static final String DEFAULT_PATH = "/isai/voice/record/";

    private String FolderPath;
    private String filePath;
    private String filePath_wav;
    private String requestedFilePath;
    private boolean isOutWav;// 是否输出wav文件

    /**
     * Passed to setAudioEncoder, and it also picks the file extension: values 1 and 2 give .amr,
     * and 3 to 5 or any other value give .aac.
     */
    private int recordType;
    /**
     * Boolean.TRUE.equals treats null the same as false, so the popup is off until set.
     */
    private Boolean isShowMic;
    private TextView mTextTime;
    private ImageView imageProgress;
    private PopupWindow popupWindow;
    private long startTime;
    private long endTime;

    // 录制的最大时间
    private int maxDurationLength = 600 * 1000;

    // 录制状态回调
    public interface OnAudioStatusUpdateListener {
        /**
         * db is 20·log10 of the amplitude; time is the number of milliseconds since recording
         * started.
         */
        void onUpdate(double db, long time);

        /**
         * Receives the wav path when wav output is on, otherwise the recorded file's path.
         */
        void onStop(String filePath);
    }

    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public void setOutWav(boolean isOutWav) {
        this.isOutWav = isOutWav;
    }

    public void setRecordType(int value) {
        this.recordType = value;
    }

    public void setShowMic(Boolean isShowMic) {
        this.isShowMic = isShowMic;
    }

    /**
     * Milliseconds, as setMaxDuration expects; the default is 600000, which is ten minutes.
     */
    public void setMaxDurationLength(int maxDurationLength) {
        this.maxDurationLength = maxDurationLength;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    public MediaRecoderCategory(Context mContext) {
        this(mContext, DEFAULT_PATH);
    }

    public MediaRecoderCategory(Context mContext, String folder) {
        initRecoder(mContext, folder);
    }

    private void initRecoder(Context mContext, String folder) {
        this.mContext = mContext;
        // Plain string concatenation, so folder must begin with a separator to land inside the
        // storage directory.
        String newFolder = Environment.getExternalStorageDirectory() + folder;
        FileUtil.CreateLocalFolder(newFolder);
        FolderPath = newFolder;

        // 默认的编码格式是aac格式
        recordType = 3;
    }

    public void startRecord() {
        startRecord(maxDurationLength);
    }

    public void startRecord(String filePath) {
        startRecord(filePath, maxDurationLength);
    }

    public void startRecord(String outFilePath, int maxDurationLength) {
        // Deletes any existing file at the given path, then records into that path.
        FileUtil.DeleteLocalFile(outFilePath);
        // The field holds the path only for the nested call and is cleared afterwards, so later
        // calls go back to timestamped names.
        requestedFilePath = outFilePath;
        startRecord(maxDurationLength);
        requestedFilePath = null;
    }

    public void startRecord(int maxDurationLength) {
        // A recorder left over from a call that never stopped is reused; stopRecord and
        // cancelRecord release it and set it to null.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        try {
            // MediaRecorder needs the source set before the output format, and the format before
            // the encoder and output file.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // 设置文件录制的格式
            mMediaRecorder.setOutputFormat(6);
            mMediaRecorder.setAudioSamplingRate(16000);
            mMediaRecorder.setAudioEncodingBitRate(16000);
            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioEncoder(recordType);

            String recordExtension = ".aac";
            switch (recordType) {
                case 1:
                    recordExtension = ".amr";
                    break;
                case 2:
                    recordExtension = ".amr";
                    break;
                case 3:
                    recordExtension = ".aac";
                    break;
                case 4:
                    recordExtension = ".aac";
                    break;
                case 5:
                    recordExtension = ".aac";
                    break;
            }

            // 获取录制文件的相对路径
            filePath = requestedFilePath != null ? requestedFilePath
                    : FolderPath + CommonUtil.getCurrentStrDateTime("yyyyMMddHHmmss") + recordExtension;

            // The wav copy always goes in FolderPath with a timestamp name, even when a custom
            // output path was given; two recordings started in the same second get the same name.
            if (isOutWav) {
                filePath_wav = FolderPath + CommonUtil.getCurrentStrDateTime("yyyyMMddHHmmss") + ".wav";
            }

            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.setMaxDuration(maxDurationLength);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            // Recorded after start succeeds, so the elapsed times exclude setup.
            startTime = System.currentTimeMillis();
            if (Boolean.TRUE.equals(isShowMic)) {
                showPopview();
                updateMicStatus();
            }
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
    }

    private MediaRecorder mMediaRecorder;
    /**
     * Dividing by 1 leaves the ratio equal to the raw maximum amplitude.
     */
    private int BASE = 1;
    /**
     * Polling interval in milliseconds for updateMicStatus.
     */
    private int SPACE = 100;// 间隔取样时间
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Returns 0 when no recording is active; otherwise it returns the milliseconds between start
     * and stop, including when stopping fails.
     */
    public long stopRecord() {
        if (mMediaRecorder == null) {
            return 0;
        }

        endTime = System.currentTimeMillis();
        try {
            if (Boolean.TRUE.equals(isShowMic)) {
                popupWindow.dismiss();
            }

            // The recorder is stopped, reset and released before the wav copy, so the source file
            // is complete when it is read.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            // 输出wav文件
            if (isOutWav) {
                // Runs before the listener is called, so onStop receives a wav path that has
                // already been written.
                new AudioRecordUtils(mContext, "").copyWaveFile(filePath, filePath_wav);
            }

            if (audioStatusUpdateListener != null) {
                if (isOutWav) {
                    audioStatusUpdateListener.onStop(filePath_wav);
                } else {
                    audioStatusUpdateListener.onStop(filePath);
                }
            }

            filePath = "";
            filePath_wav = "";
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // recorder is still released and the partial files are deleted, and the listener is
            // not called.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // 删除文件
            FileUtil.DeleteLocalFile(filePath);
            FileUtil.DeleteLocalFile(filePath_wav);
            filePath = "";
            filePath_wav = "";
        }

        return endTime - startTime;
    }

    public void cancelRecord() {
        // The popup is dismissed even when no recorder exists.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (mMediaRecorder == null) {
            return;
        }
        try {
            // Returns above when no recorder exists, as stopRecord does.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        } catch (RuntimeException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // The recorded file is deleted; no wav file exists yet because the copy is made only in
        // stopRecord.
        FileUtil.DeleteLocalFile(filePath);
        filePath = "";
    }

    private void updateMicStatus() {
        if (mMediaRecorder != null) {
            // getMaxAmplitude returns the peak since the previous call, so each poll measures one
            // SPACE interval.
            double ratio = (double) mMediaRecorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                // Only amplitudes above 1 produce a value; for example, an amplitude of 1000 gives
                // 20·log10(1000) = 60 dB.
                db = 20 * Math.log10(ratio);
                if (audioStatusUpdateListener != null) {
                    audioStatusUpdateListener.onUpdate(db, (System.currentTimeMillis() - startTime));
                }

                if (Boolean.TRUE.equals(isShowMic)) {
                    // Maps decibels onto the drawable's level: 60 dB gives 3000 + 60·6000/100 =
                    // 6600.
                    imageProgress.getDrawable().setLevel((int) (3000 + db * 6000 / 100));
                }
            }

            // Schedules itself again; the chain ends at the first poll after stopRecord or
            // cancelRecord sets the recorder to null.
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    private void showPopview() {
        // The popup is built once, with the view inflated then. It is shown over the activity's
        // window, whose token an unattached view does not have.
        if (popupWindow == null) {
            // Inflated with no parent, so the popup supplies the layout size; the view and image
            // are kept and reused by later calls.
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_microphone, null);
            imageProgress = (ImageView) dialogView.findViewById(R.id.imageProgress);
            popupWindow = new PopupWindow(dialogView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(false);
        }

        // Casts mContext to Activity, so the mic popup requires an Activity context.
        popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

}
