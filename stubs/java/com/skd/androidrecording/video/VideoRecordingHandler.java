// Stand-in for the unserved AndroidRecording video module (the fork this app used): written from this app's callers; only the members they use.
package com.skd.androidrecording.video;

/**
 * What VideoRecordingManager asks its activity.
 */
public interface VideoRecordingHandler {

    /**
     * Asked when the preview surface is (re)created or resized: true means a recording is under
     * way, so the running camera is left alone instead of restarting the preview.
     */
    boolean onPrepareRecording();

    /**
     * The display rotation, as a Surface.ROTATION_* value.
     */
    int getDisplayRotation();
}
