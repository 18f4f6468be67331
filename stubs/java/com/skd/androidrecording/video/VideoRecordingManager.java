// Stand-in for the unserved AndroidRecording video module (the fork this app used): written from this app's callers; only the members they use.
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows the default camera's preview on the surface view and records from it with the given
 * profile. The camera opens when the surface is ready and is released when the surface goes or
 * when recording stops.
 */
public class VideoRecordingManager implements SurfaceHolder.Callback {

    private final CamcorderProfile mProfile;
    private final AdaptiveSurfaceView mVideoView;
    private final VideoRecordingHandler mHandler;
    private Camera mCamera;
    private MediaRecorder mRecorder;

    public VideoRecordingManager(CamcorderProfile profile, AdaptiveSurfaceView videoView,
                                 VideoRecordingHandler handler) {
        mProfile = profile;
        mVideoView = videoView;
        mHandler = handler;
        mVideoView.getHolder().addCallback(this);
    }

    /**
     * Records to the given file until stopRecording. The preview surface must be ready.
     */
    public void startRecording(String fileName) throws IOException {
        if (mCamera == null) {
            openCamera(mVideoView.getHolder());
        }
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setProfile(mProfile);
        mRecorder.setOutputFile(fileName);
        mRecorder.setOrientationHint(cameraRotation());
        mRecorder.setPreviewDisplay(mVideoView.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            throw e;
        }
    }

    /**
     * Stops and saves the recording, and releases the camera.
     */
    public void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no frame was recorded; the output file is then unusable.
            }
            releaseRecorder();
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mHandler.onPrepareRecording()) {
            return;
        }
        try {
            if (mCamera == null) {
                openCamera(holder);
            } else {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (IOException | RuntimeException e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
    }

    private void openCamera(SurfaceHolder holder) throws IOException {
        mCamera = Camera.open(CameraHelper.getDefaultCameraID());
        mCamera.setDisplayOrientation(cameraRotation());
        mCamera.setPreviewDisplay(holder);
        mCamera.startPreview();
    }

    /**
     * Degrees to turn the camera image so it stands upright on the display.
     */
    private int cameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraHelper.getDefaultCameraID(), info);
        int degrees = mHandler.getDisplayRotation() * 90;
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseRecorder() {
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        mCamera.lock();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
