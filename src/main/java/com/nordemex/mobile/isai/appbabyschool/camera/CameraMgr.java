/*
 * Wraps one hardware camera from the android.hardware.Camera API, kept in a static field that
 * every CameraMgr instance shares. getCameraInstance opens it lazily and picks a focus mode, and
 * the callback setters store their callback and apply it at once. rotateCamera restarts preview
 * turned 90 degrees using the stored callbacks, so those should be set first. releaseCamera frees
 * the camera and clears the field, so the next getCameraInstance opens it again.
 */
package com.nordemex.mobile.isai.appbabyschool.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.List;

public class CameraMgr {
    public SurfaceHolder surfaceHolder;

    public Camera.PreviewCallback previewCallback;
    public Camera.AutoFocusCallback autoFocusCallback;

    /**
     * The field is static, so a second CameraMgr or a static caller gets the already opened camera
     * instead of opening it again.
     */
    public static Camera mCamera;

    public CameraMgr() {
        mCamera = getCameraInstance();
    }

    public static Camera getCameraInstance(){
        try {
            // If opening fails, the exception is caught and logged, mCamera stays null and null is
            // returned, so callers need a null check.
            if (mCamera == null){
                mCamera = Camera.open(); // attempt to get a Camera instance
                Camera.Parameters p = mCamera.getParameters();
                List<String> focusModes = p.getSupportedFocusModes();
                if (focusModes != null){
                    // Continuous video focus is preferred, with auto focus as the fallback; if
                    // neither is listed, the device's current focus mode is left unchanged.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    {
                        // set the focus mode
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                    {
                        // set the focus mode
                        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); //增加自动对焦模式
                    }
                }
                mCamera.setParameters(p);
            }
        }
        catch (Exception e){
            // getMessage() can be null, so it is concatenated without calling toString().
            Log.d("CameraMgr", "cannot open camera, because:" + e.getMessage());
        }

        return mCamera;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback){
        this.previewCallback = previewCallback;
        // These calls are skipped when the camera could not be opened and mCamera is null.
        if (mCamera != null) mCamera.setPreviewCallback(this.previewCallback);
    }

    public void doPreview(){
        if (mCamera != null) mCamera.startPreview();

    }

    /**
     * Storing the callback also starts one focus pass right away; doAutoFocus repeats the pass
     * with the same stored callback.
     */
    public void setAutofocasCallback(Camera.AutoFocusCallback autoFocusCallback){
        this.autoFocusCallback = autoFocusCallback;
        if (mCamera != null) mCamera.autoFocus(this.autoFocusCallback);
    }

    public void doAutoFocus(){
        Log.d("CameraMgr", "in doAutoFocus; autoFocusCallback == null : " + (autoFocusCallback == null));
        if (mCamera != null) mCamera.autoFocus(this.autoFocusCallback);
    }

    public Camera getCamera(){
        return mCamera;
    }

    /**
     * A failure to stop preview is logged and ignored so the restart below still runs; any failure
     * during the restart is logged and leaves preview stopped.
     */
    public void rotateCamera(){
        //如果预览可用，首先停止预览
        try {
            mCamera.stopPreview();
        } catch (Exception e){
            Log.d("CameraMgr", "stop camera error");
        }
        try {
            //调整拍照类
            mCamera.setDisplayOrientation(90);

            //设置预览数据回调函数
            mCamera.setPreviewCallback(this.previewCallback);

            //启动预览
            mCamera.startPreview();

            //自动对焦
            mCamera.autoFocus(this.autoFocusCallback);
        } catch (Exception e) {
            Log.d("CameraMgr", "Error starting camera preview: " + e.getMessage());
        }
    }

    public void releaseCamera() {
        // The preview callback is cleared before release so no more frames reach it. mCamera is
        // set to null even when it was already null, so the next getCameraInstance opens a fresh
        // camera.
        synchronized (this){
            if (mCamera != null){
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();        // release the camera for other applications
            }

            mCamera = null;
        }
    }

    public void stopPreview(){
        if (mCamera != null) mCamera.stopPreview();
    }
}
