package com.valratro.library.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone as 16-bit mono PCM at 16000 Hz into a timestamped .pcm file under the
 * given folder, and on stop turns it into a .wav file of the same name. If the .wav file is written,
 * the .pcm file is deleted and the listener receives the .wav path; otherwise the .pcm file is kept
 * and the listener is not called.
 */
public class AudioRecordUtils {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    private String mFolderPath;
    private AudioRecord mAudioRecord;
    private int mBufferSize;
    /**
     * Volatile because the writer thread polls this flag while stopRecord clears it on another
     * thread; without it the loop might never see the stop.
     */
    private volatile boolean isRecording;
    private Thread mRecordThread;
    private String mPcmPath;
    private String mWavPath;
    private OnAudioRecordListener mOnAudioRecordListener;

    public interface OnAudioRecordListener {
        void onStop(String outAudioPath);
    }

    /**
     * dirPath is a folder below FileUtil.getLocalPath; an empty one means the base folder.
     */
    public AudioRecordUtils(Context context, String dirPath) {
        mFolderPath = FileUtil.getLocalPath(context, dirPath);
        mBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        mOnAudioRecordListener = listener;
    }

    /**
     * Deletes the given earlier recording, then starts a new one under a new name.
     */
    public void startRecord(String oldFilePath) {
        FileUtil.DeleteLocalFile(oldFilePath);
        startRecord();
    }

    /**
     * Does nothing while a recording is already running.
     */
    public void startRecord() {
        // A second start while recording would replace mAudioRecord and mRecordThread and leave
        // the running pair without an owner.
        if (isRecording) {
            return;
        }
        // Milliseconds in the name, so two takes within the same second do not share a file.
        String name = CommonUtil.getCurrentStrDateTime("yyyyMMddHHmmssSSS");
        mPcmPath = mFolderPath + name + ".pcm";
        mWavPath = mFolderPath + name + ".wav";

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
        // Recording starts before the flag is set and the thread begins, so the first read already
        // has an active source.
        mAudioRecord.startRecording();
        isRecording = true;

        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writePcmFile(mPcmPath);
            }
        });
        mRecordThread.start();
    }

    /**
     * Waits for the writer thread to finish, so the wav file is complete when the listener runs.
     * The listener is called on the calling thread.
     */
    public void stopRecord() {
        // Stop without a running recording does nothing and never calls the listener.
        if (!isRecording) {
            return;
        }
        // The flag must drop before join, or join waits on a loop that never ends.
        isRecording = false;
        try {
            // Join comes before stop and release, so the writer never reads from a released
            // AudioRecord.
            mRecordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;

        // On a failed conversion the partial .wav is removed and the .pcm kept, so the audio is
        // not lost.
        if (!copyWaveFile(mPcmPath, mWavPath)) {
            FileUtil.DeleteLocalFile(mWavPath);
            return;
        }
        FileUtil.DeleteLocalFile(mPcmPath);
        if (mOnAudioRecordListener != null) {
            mOnAudioRecordListener.onStop(mWavPath);
        }
    }

    private void writePcmFile(String pcmPath) {
        byte[] buffer = new byte[mBufferSize];
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pcmPath);
            while (isRecording) {
                // Only positive counts are written; zero or a negative error code writes nothing
                // and the loop reads again.
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes wavOut as a 44-byte RIFF/WAVE header followed by the raw bytes of pcmIn, which are
     * taken to be 16-bit mono PCM at 16000 Hz. Returns false if reading or writing failed.
     */
    public boolean copyWaveFile(String pcmIn, String wavOut) {
        boolean written = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(pcmIn);
            out = new FileOutputStream(wavOut);
            // The length is taken before any copying, because the header that holds it is written
            // first.
            long audioLength = in.getChannel().size();
            out.write(wavHeader(audioLength));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            written = false;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                written = false;
                e.printStackTrace();
            }
        }
        return written;
    }

    private byte[] wavHeader(long audioLength) {
        // For 16000 Hz, one channel and 16 bits this is 16000 * 1 * 16 / 8 = 32000 bytes per
        // second; blockAlign is 2 bytes per frame.
        long byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after this field: 36 header bytes plus the data, so one
        // second of audio (32000 bytes) gives 32036.
        putLittleEndian(header, 4, audioLength + 36, 4);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putLittleEndian(header, 16, 16, 4);             // size of the fmt chunk
        putLittleEndian(header, 20, 1, 2);              // format 1: PCM
        putLittleEndian(header, 22, CHANNELS, 2);
        putLittleEndian(header, 24, SAMPLE_RATE, 4);
        putLittleEndian(header, 28, byteRate, 4);
        putLittleEndian(header, 32, blockAlign, 2);
        putLittleEndian(header, 34, BITS_PER_SAMPLE, 2);
        putAscii(header, 36, "data");
        // Only the low 4 bytes of the length are stored here and in the RIFF size.
        putLittleEndian(header, 40, audioLength, 4);
        return header;
    }

    /**
     * Each char becomes one byte, so the text must be plain ASCII.
     */
    private void putAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Writes the lowest byte first, for example 16000 (0x3E80) as 80 3E in two bytes or 80 3E 00
     * 00 in four.
     */
    private void putLittleEndian(byte[] target, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            target[offset + i] = (byte) ((value >> (8 * i)) & 0xff);
        }
    }
}
