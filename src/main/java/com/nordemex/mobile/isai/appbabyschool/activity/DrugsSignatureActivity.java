/*
 * Lets the user draw a signature and hands it back to the caller as a Base64 PNG string. The clear
 * and confirm buttons start disabled and follow the pad: onSigned enables them and onClear
 * disables them again. Confirm scales the drawing to half size, encodes it, puts it under
 * "HAND_WRITTEN_SIGNATURE" in the launching intent, returns that intent with RESULT_OK and
 * finishes.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.ByteArrayOutputStream;

/**
 * 开始签名Activity
 */
public class DrugsSignatureActivity extends BaseActivity implements View.OnClickListener, SignaturePad.OnSignedListener {

    private SignaturePad mSignaturePad;
    private Button mClearBtn;
    private Button mConfirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_signature);
        // initView must run first, because onNewIntent wires listeners onto the views it finds.
        initView();
        onNewIntent(getIntent());
    }

    @Override
    public void initView() {
        super.initView();
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mClearBtn = (Button) findViewById(R.id.drugs_clear_signature_btn);
        mConfirmBtn = (Button) findViewById(R.id.drugs_confirm_signature_btn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setHeaderTitle(getString(R.string.add_drugs_signature_title));
        hiddenHeaderRightBtn();

        mSignaturePad.setOnSignedListener(this);
        mClearBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // Both buttons stay off until the pad reports a stroke, so an empty pad cannot be
        // confirmed.
        mClearBtn.setEnabled(false);
        mConfirmBtn.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drugs_clear_signature_btn:
                mSignaturePad.clear();
                break;
            case R.id.drugs_confirm_signature_btn:
                // The transparent variant keeps the background clear instead of filling it.
                Bitmap signature = mSignaturePad.getTransparentSignatureBitmap();
                Matrix matrix = new Matrix();
                //图片宽和高缩小一半
                matrix.setScale(0.5f, 0.5f);
                // Width and height are halved, so an 800x400 drawing becomes 400x200. Filtering
                // smooths the scaled strokes.
                Bitmap bitmap = Bitmap.createBitmap(signature, 0, 0, signature.getWidth(), signature.getHeight(), matrix, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 90 has no effect, and the format keeps
                // the transparent background.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
                String signatureBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                // The result travels in the same intent that started this screen, so the caller
                // gets its own extras back together with the signature.
                getIntent().putExtra("HAND_WRITTEN_SIGNATURE", signatureBase64);
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartSigning() {
    }

    @Override
    public void onSigned() {
        mClearBtn.setEnabled(true);
        mConfirmBtn.setEnabled(true);
    }

    @Override
    public void onClear() {
        mClearBtn.setEnabled(false);
        mConfirmBtn.setEnabled(false);
    }
}
