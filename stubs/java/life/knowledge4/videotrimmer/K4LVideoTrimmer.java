// Stand-in for the unserved k4l-video-trimmer 1.0: written from this app's callers; only the members they use.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

/**
 * Plays the video with a Cancel and a Save button below it. Save keeps the first maxDuration
 * seconds (the whole video when shorter), written to destinationPath + a time stamp + ".mp4";
 * the listener then gets the new file's uri. Cancel, or a video that cannot be trimmed, calls
 * cancelAction.
 */
public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView mVideoView;
    private final Button mCancelButton;
    private final Button mSaveButton;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnTrimVideoListener mListener;
    private int mMaxDuration;
    private String mDestinationPath;
    private Uri mSrc;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only a video view and two buttons are laid out here; the library also shows a timeline and a
     * range bar for choosing which part to keep.
     */
    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(mVideoView, videoParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mCancelButton = new Button(context);
        mCancelButton.setText(android.R.string.cancel);
        mSaveButton = new Button(context);
        mSaveButton.setText(android.R.string.ok);
        buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mSaveButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.stopPlayback();
                if (mListener != null) {
                    mListener.cancelAction();
                }
            }
        });
        mSaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.stopPlayback();
                mSaveButton.setEnabled(false);
                mCancelButton.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        trim();
                    }
                }).start();
            }
        });
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        mListener = listener;
    }

    /**
     * In seconds.
     */
    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
    }

    /**
     * A path prefix: the trimmed file is named by appending a time stamp and ".mp4".
     */
    public void setDestinationPath(String finalPath) {
        mDestinationPath = finalPath;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        mVideoView.setVideoURI(videoURI);
        mVideoView.start();
    }

    /**
     * Copies the samples of every track up to the maximum duration into a new mp4 file.
     */
    private void trim() {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        final File out = new File(mDestinationPath + stamp + ".mp4");
        out.getParentFile().mkdirs();
        long limitUs = mMaxDuration * 1000000L;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            extractor.setDataSource(getContext(), mSrc, null);
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation());
            int[] trackMap = new int[extractor.getTrackCount()];
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                trackMap[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // The kept part always starts at zero and ends after maxDuration seconds, and a
                // maxDuration of 0 keeps everything; the library lets the user move both ends. For
                // example, maxDuration 10 gives limitUs 10000000: a sample at exactly 10.0 s is
                // still written, and the first one after it ends the copy for all tracks.
                if (size < 0 || (limitUs > 0 && time > limitUs)) {
                    break;
                }
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, time, flags);
                muxer.writeSampleData(trackMap[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            done = true;
        } catch (Exception e) {
            out.delete();
        } finally {
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
        final boolean saved = done;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (saved) {
                    mListener.getResult(Uri.fromFile(out));
                } else {
                    mListener.cancelAction();
                }
            }
        });
    }

    private int rotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), mSrc);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return value == null ? 0 : Integer.parseInt(value);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Released or not, the retriever is no longer used.
            }
        }
    }
}
