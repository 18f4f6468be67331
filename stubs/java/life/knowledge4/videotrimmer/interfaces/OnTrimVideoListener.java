// Stand-in for the unserved k4l-video-trimmer 1.0: written from this app's callers; only the members they use.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Told, on the main thread, how trimming ended.
 */
public interface OnTrimVideoListener {

    /**
     * The trimmed video was saved at uri (a file uri).
     */
    void getResult(Uri uri);

    /**
     * The user cancelled, or the video could not be trimmed.
     */
    void cancelAction();
}
