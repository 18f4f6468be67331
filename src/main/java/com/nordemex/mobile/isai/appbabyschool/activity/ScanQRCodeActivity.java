/*
 * Decodes QR codes from the live camera preview with ZBar and posts the first non-empty result,
 * together with the signed-in user's ids and token, to the loyalty-card service. mBarcodeScanning
 * is the gate shared by the preview callback, the auto-focus loop and the result handlers. It is
 * cleared when a frame is taken for decoding, and set again when decoding finds nothing, when the
 * request fails, or when the user dismisses an error dialog. A successful scan sets RESULT_OK and
 * finishes once its dialog is confirmed. onDestroy stops the focus loop and releases the camera.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.camera.CameraMgr;
import com.nordemex.mobile.isai.appbabyschool.camera.CameraPreview;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.UserLoyaltyCardLog;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanQRCodeActivity extends BaseActivity {

    public static final int REQUEST_CODE = 8888;

    private boolean mShowingTheResult = false;
    private FrameLayout mPreviewFrame;
    private CameraPreview mCameraPreview;
    private CameraMgr mCameraMgr;
    private ImageScanner mImageScanner;
    private Handler mAutoFocusHandler;
    /**
     * When false, the preview callback ignores incoming frames, so at most one frame is decoded or
     * submitted at a time.
     */
    private boolean mBarcodeScanning = true;
    private Camera.PreviewCallback mPreviewCallback;
    private Camera.AutoFocusCallback mAutoFocusCallback;
    private TextView mMsgTv;

    /**
     * Auto-focus runs only while scanning is enabled; the callback below schedules the next
     * attempt 1 s after each focus ends, and while scanning is paused the check is retried 1 s later.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (mBarcodeScanning) {
                mCameraMgr.doAutoFocus();
            } else {
                mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
            }
        }
    };

    /**
     * The camera manager and the handler must exist before initControls, which opens the preview
     * with them and starts the focus loop.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        initView();

        hiddenHeaderRightBtn();
        setHeaderTitle(getString(R.string.scan_points));
        mCameraMgr = new CameraMgr();
        mAutoFocusHandler = new Handler();
        initControls();
    }

    public void initView() {
        super.initView();

        mPreviewFrame = findViewById(R.id.scan_qrcode_preview);
        mMsgTv = findViewById(R.id.scan_qrcode_msg);
    }

    /**
     * View 元件處理
     */
    private void initControls() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mImageScanner = new ImageScanner();
        // Sets ZBar to scan every third pixel line in each direction, trading some detection for
        // speed.
        mImageScanner.setConfig(0, Config.X_DENSITY, 3);
        mImageScanner.setConfig(0, Config.Y_DENSITY, 3);
        mPreviewCallback = new Camera.PreviewCallback() {
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                if (mBarcodeScanning) {
                    // The gate is cleared on the callback thread before the task starts, so frames
                    // that arrive during decoding and the network call are skipped.
                    mBarcodeScanning = false;
                    new AsyncTask<byte[], Void, String>() {
                        // Runs off the main thread. The preview size is read from the camera so
                        // the image dimensions match the frame buffer.
                        protected String doInBackground(byte[]... datas) {
                            // 開始判讀圖片
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            // Y800 灰階圖
                            final Image barcode = new Image(size.width, size.height, "Y800");
                            // Y800 treats the buffer as 8-bit grayscale, so ZBar reads only the
                            // width×height luminance bytes at its start.
                            barcode.setData(datas[0]);
                            int result = mImageScanner.scanImage(barcode);
                            // 有解出條碼
                            if (result != 0) {
                                final SymbolSet symSet = mImageScanner.getResults();
                                for (final Symbol symbol : symSet) {
                                    // The text is trimmed, so whitespace-only results are skipped
                                    // and the first symbol with real content wins.
                                    final String code = symbol.getData().trim();
                                    if (code.length() > 0) {
                                        return code;
                                    }
                                }
                            }
                            // Null means no usable code was found, and onPostExecute re-arms
                            // scanning.
                            return null;
                        }

                        protected void onPostExecute(String code) {
                            super.onPostExecute(code);
                            if (code != null) {
                                // 在此處理掃完的代碼
                                BodyParam.LoyaltyCard card = new BodyParam.LoyaltyCard();
                                card.userId = getUser_2().userId;
                                card.schoolId = getUser_2().schoolId;
                                card.apiToken = getUser_2().apiToken.token;
                                card.qrCode = code;
                                // The progress dialog shows while the request runs.
                                showProgressDialog(R.string.scanning);
                                // 回傳code
                                ApiHelper.getApiService()
                                        .postLoyaltyCard(card)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BaseSubscriber<RequestResult<UserLoyaltyCardLog>>(getApplicationContext(), true) {
                                            public void onNext(RequestResult<UserLoyaltyCardLog> requestResult) {
                                                // A positive result code is treated as success; any
                                                // other code shows the server's message as an error.
                                                boolean success = requestResult.code > 0;
                                                // 顯示掃描結果
                                                new AlertDialog.Builder(ScanQRCodeActivity.this)
                                                        .setTitle(success ? R.string.scan_success : R.string.scan_error)
                                                        .setMessage(success ? getString(R.string.scan_success_alert_format, requestResult.value.changePoints) : requestResult.message)
                                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // On success the screen closes. On failure scanning
                                                                // resumes only after the user dismisses the dialog,
                                                                // so the same code is not resubmitted while it is
                                                                // open.
                                                                if (success) {
                                                                    finish();
                                                                } else {
                                                                    mBarcodeScanning = true;
                                                                }
                                                            }
                                                        })
                                                        .show();
                                                if (requestResult.code > 0) {
                                                    mMsgTv.setText(Html.fromHtml(getString(R.string.scan_success_msg_format, requestResult.value.changePoints, requestResult.value.note)));
                                                    // Callers that started this screen for a result
                                                    // learn that points were added.
                                                    setResult(RESULT_OK);
                                                }

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                                // A failed request re-arms scanning so the user can
                                                // try again.
                                                mBarcodeScanning = true;
                                            }
                                        });
                            } else {
                                // Nothing was decoded, so the next preview frame is tried.
                                mBarcodeScanning = true;
                            }
                        }
                    }.execute(data);
                }
            }
        };
        mAutoFocusCallback = new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
                // Each finished focus attempt, successful or not, schedules the next one a second
                // later, which keeps focus running as a loop.
                mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
            }
        };
        mCameraPreview = new CameraPreview(this,
                mCameraMgr.getCamera(),
                mPreviewCallback,
                mAutoFocusCallback);
        mPreviewFrame.addView(mCameraPreview);
        // Restarts preview, scanning and focus only when mShowingTheResult is true; it starts out
        // false.
        if (mShowingTheResult) {
            mShowingTheResult = false;
            mCameraMgr.setPreviewCallback(mPreviewCallback);
            mCameraMgr.doPreview();
            mBarcodeScanning = true;
            mCameraMgr.doAutoFocus();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAutoFocusHandler != null) {
            // Pending focus runs are removed first, so none of them reaches the camera after it
            // has been released.
            mAutoFocusHandler.removeCallbacks(doAutoFocus);
        }
        if (mCameraMgr != null) {
            // The callback is cleared before preview stops and the camera is released, so no frame
            // is delivered to this activity during teardown.
            mCameraMgr.setPreviewCallback(null);
            mCameraMgr.stopPreview();
            mCameraMgr.releaseCamera();
        }
        super.onDestroy();
    }

}
