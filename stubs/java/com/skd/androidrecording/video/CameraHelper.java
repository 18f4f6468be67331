// Stand-in for the unserved AndroidRecording video module (the fork this app used): written from this app's callers; only the members they use.
package com.skd.androidrecording.video;

import android.hardware.Camera;

public class CameraHelper {

    /**
     * The id of the first back-facing camera, or 0 when there is none.
     */
    public static int getDefaultCameraID() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }
}
