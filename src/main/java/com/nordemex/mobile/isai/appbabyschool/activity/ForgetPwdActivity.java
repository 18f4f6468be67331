/*
 * Resets a forgotten password in two stages: the phone number is first proven through a Firebase
 * SMS check, and only then are the new-password fields and the header submit button revealed. A
 * tap on the SMS button normalizes the number and starts verification. The callbacks built in
 * onCreate then either verify at once, report failure, or ask for the typed code, and both success
 * paths end in updateUi. The header button validates the fields and sends putUserPassword, handing
 * the account and password back to the caller when the result code is positive.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.utils.ResultCodeTable;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own focus and click listener, so one onClick serves both the SMS button and the
 * header submit button, told apart by view id.
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private Button mSmsIb;
    private EditText mMobileNoEt;
    private EditText mVcodeEt;
    private EditText mNewPwEt;
    private EditText mConfirmPwEt;
    /**
     * Reassigned by each stage ("sending" dialog, then "loading" dialog), so whichever callback
     * runs next dismisses the one shown last.
     */
    private ProgressDialog mPd;
    /**
     * Copies of the values taken at submit time, read later by the response callback to fill the
     * result extras.
     */
    private String mRequestMobileNo;
    private String mRequestPassword;
    /**
     * Null until onCodeSent stores it; it is passed on every later verifyPhoneNumber call, so a
     * second tap asks Firebase to resend the code.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Paired with the code the user types to build the credential in the code dialog.
     */
    private String mVerificationId;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        mSkipLogin = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        initView();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                mVcodeEt.setText(phoneAuthCredential.getSmsCode());
                // Turns the international form back into the local one, e.g. +886912345678 becomes
                // 0912345678 and +8613812345678 becomes 13812345678, so the field passes the
                // digits-only check on submit.
                String mobileNo = mMobileNoEt.getText().toString().trim().replace("+886", "0").replace("+86", "");
                Tool.toastMsg(ForgetPwdActivity.this, R.string.verify_success);
                updateUi(mobileNo);
                // Closes the "sending" dialog shown by onClick; the phone field stays disabled
                // because success paths never re-enable it.
                mPd.dismiss();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Tool.toastMsg(ForgetPwdActivity.this, e.getMessage());
                // Re-enabling lets the user correct the number and request a code again.
                mMobileNoEt.setEnabled(true);
                mSmsIb.setEnabled(true);
                mPd.dismiss();
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                // Keeping the token lets the next SMS tap force a resend instead of starting a
                // fresh request.
                mResendToken = token;
                AlertDialog.Builder inputBox = new AlertDialog.Builder(ForgetPwdActivity.this);
                inputBox.setTitle(R.string.code_success_sent_sms_vcode);
                inputBox.setMessage(R.string.input_vcode_miss_activity_forget_pw);
                final EditText userInput = new EditText(ForgetPwdActivity.this);
                userInput.setGravity(Gravity.CENTER);
                inputBox.setView(userInput);

                inputBox.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Replaces mPd with a new dialog; the "sending" one was already dismissed
                        // after this dialog was shown.
                        mPd = ProgressDialog.show(ForgetPwdActivity.this, "", getString(R.string.loading), true, true);
                        String code = userInput.getText().toString();

                        if (!TextUtils.isEmpty(code)) {
                            // Only emptiness is checked locally; whether the code is right is
                            // decided by signInWithCredential.
                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
                            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(ForgetPwdActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // Dismissed before branching, so both success and failure
                                    // close the "loading" dialog.
                                    mPd.dismiss();
                                    if (task.isSuccessful()) {
                                        Tool.toastMsg(ForgetPwdActivity.this, R.string.verify_success);
                                        String mobileNo = mMobileNoEt.getText().toString().trim().replace("+886", "0").replace("+86", "");
                                        updateUi(mobileNo);
                                    } else {
                                        Tool.toastMsg(ForgetPwdActivity.this, R.string.code_error_invalid_sms_vcode);
                                        mMobileNoEt.setEnabled(true);
                                        mSmsIb.setEnabled(true);
                                    }
                                }
                            });
                        } else {
                            Tool.toastMsg(ForgetPwdActivity.this, R.string.input_vcode_miss_activity_forget_pw);
                            mMobileNoEt.setEnabled(true);
                            mSmsIb.setEnabled(true);
                            mPd.dismiss();
                        }
                    }
                });

                // Cancelling re-enables the phone field and button so another code can be
                // requested.
                inputBox.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mMobileNoEt.setEnabled(true);
                        mSmsIb.setEnabled(true);

                    }
                });
                showAlertDialog(inputBox);
                // Runs right after the code dialog is shown, without waiting for input, closing
                // the "sending" dialog.
                mPd.dismiss();

            }
        };
    }

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.title_activity_forget_pw).toString());
        mSmsIb = (Button) findViewById(R.id.forget_pw_sms_btn);
        mMobileNoEt = (EditText) findViewById(R.id.forget_pw_mobile_no_et);
        mVcodeEt = (EditText) findViewById(R.id.forget_pw_vcode_et);
        mNewPwEt = (EditText) findViewById(R.id.forget_pw_new_pw_et);
        mConfirmPwEt = (EditText) findViewById(R.id.forget_pw_confirm_et);
        // Only these three fields get the focus styling; the mobile field does not.
        mVcodeEt.setOnFocusChangeListener(this);
        mNewPwEt.setOnFocusChangeListener(this);
        mConfirmPwEt.setOnFocusChangeListener(this);
        mSmsIb.setOnClickListener(this);
        setHeaderRightBtnOnClickListener(this);
        // The header button is the submit action and stays hidden until updateUi shows it after
        // verification.
        hiddenHeaderRightBtn();
        // Password fields stay hidden until the phone number is verified.
        mNewPwEt.setVisibility(View.GONE);
        mConfirmPwEt.setVisibility(View.GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            EditText et = (EditText) v;
            Context context = v.getContext();
            if (hasFocus) {
                et.setBackgroundResource(R.drawable.input_box);
                et.setHintTextColor(context.getResources().getColor(R.color.input_hint_text_color_1));
            } else {
                // A field that loses focus keeps the focused style when it holds text; only empty
                // fields revert.
                if (TextUtils.isEmpty(et.getText())) {
                    et.setBackgroundResource(R.drawable.input_box_2);
                    et.setHintTextColor(context.getResources().getColor(R.color.input_hint_text_color_2));
                }
            }
        }
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        Context context = v.getContext();
        // Read once here and used by both branches. In the submit branch it holds the local form
        // that updateUi wrote back.
        String mobileNo = mMobileNoEt.getText().toString().trim();
        switch (id) {

            case R.id.forget_pw_sms_btn:

                // Patterns.PHONE accepts several formats; only a leading 0 is rewritten, e.g.
                // 0912345678 becomes +886912345678, and other numbers are passed to Firebase as
                // typed.
                if (Patterns.PHONE.matcher(mobileNo).matches()) {
                    if (mobileNo.startsWith("0")) {         //Taiwan +886
                        mobileNo = "+886" + mobileNo.substring(1);
                    }
                    // Firebase waits up to 60 seconds for automatic SMS retrieval. The callbacks
                    // are bound to this activity, and mResendToken is null on the first call.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            mobileNo,        // Phone number to verify
                            60,                 // Timeout duration
                            TimeUnit.SECONDS,   // Unit of timeout
                            this,               // Activity (for callback binding)
                            mCallbacks,         // OnVerificationStateChangedCallbacks
                            mResendToken);        // ForceResendingToken from callbacks

                    // Locked while a request is in flight so the number cannot change. The
                    // failure, empty-code and cancel paths unlock it.
                    mMobileNoEt.setEnabled(false);
                    mSmsIb.setEnabled(false);
                    mPd = ProgressDialog.show(this, "", getString(R.string.sms_code_is_sending), true, true);

                } else {
                    Tool.toastMsg(context, R.string.input_mobile_wrong_activity_forget_pw);
                    mMobileNoEt.requestFocus();
                }

                break;

            case R.id.header_right_btn:
                String vcode = mVcodeEt.getText().toString().trim();

                String newPw = mNewPwEt.getText().toString().trim();
                String confirmPw = mConfirmPwEt.getText().toString().trim();

                // Each check below toasts, focuses the offending field and returns, so the request
                // is only sent once every rule passes.
                if (TextUtils.isEmpty(mobileNo)) {
                    Tool.toastMsg(context, R.string.input_mobile_miss_activity_forget_pw);
                    mMobileNoEt.requestFocus();
                    return;
                }

                // The number must be all digits and at least 10 long: 0912345678 passes, 091234567
                // (9 digits) fails, and +886912345678 fails on the plus sign.
                if ((TextUtils.isDigitsOnly(mobileNo) == false) || (mobileNo.length() < 10)) {
                    Tool.toastMsg(context, R.string.input_mobile_wrong_activity_forget_pw);
                    mMobileNoEt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(newPw)) {
                    Tool.toastMsg(context, R.string.input_new_pw_miss_activity_forget_pw);
                    mNewPwEt.requestFocus();
                    return;
                }

                // Length is counted after trimming, so "  abc12 " counts as 5 characters and is
                // rejected.
                if (newPw.length() < 6) {
                    Tool.toastMsg(context, R.string.input_new_pw_too_short_activity_forget_pw);
                    mNewPwEt.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(confirmPw)) {
                    Tool.toastMsg(context, R.string.input_confirm_pw_miss_activity_forget_pw);
                    mConfirmPwEt.requestFocus();
                    return;
                }

                if (confirmPw.equals(newPw) == false) {
                    Tool.toastMsg(context, R.string.input_pw_not_match_activity_forget_pw);
                    mConfirmPwEt.requestFocus();
                    return;
                }

                showProgressDialog(R.string.processing);
                // Stored in fields so the asynchronous onNext can still read what was submitted.
                mRequestMobileNo = mobileNo;
                mRequestPassword = newPw;
                // The request runs on the IO scheduler and its result is delivered on the main
                // thread, so onNext may touch the UI.
                ApiHelper.getApiService().putUserPassword(new BodyParam.UserPassword(mRequestMobileNo, mRequestPassword)).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new BaseSubscriber<RequestResult<String>>(getApplicationContext(), true) {

                            @Override
                            public void onNext(RequestResult<String> response) {

                                // A message is shown for every response code, including failures,
                                // using ResultCodeTable's mapping.
                                int msgResId = ResultCodeTable.getMsgResId(response.code);
                                Log.d(ForgetPwdActivity.class.getSimpleName(), "setUserPasswordListener response.code:" + response.code);
                                Tool.toastMsg(ForgetPwdActivity.this, msgResId);
                                // A positive code counts as success: the account and new password
                                // go back to the caller under the two extras, and the screen
                                // closes. A zero or negative code leaves the form open for another
                                // try.
                                if (response.code > 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("EXTRA_NAME_ACCOUNT",
                                            ForgetPwdActivity.this.mRequestMobileNo);
                                    intent.putExtra("EXTRA_NAME_PASSWORD",
                                            ForgetPwdActivity.this.mRequestPassword);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });

                break;
        }
    }

    /**
     * Shared by instant verification and manual code entry. It writes the local-form number back
     * into the field, reveals the password fields and submit button, and moves focus to the new
     * password.
     */
    public void updateUi(String mobileNo) {
        mSmsIb.setText(R.string.sms_code_pass);
        mMobileNoEt.setText(mobileNo);
        mMobileNoEt.setVisibility(View.VISIBLE);
        mNewPwEt.setVisibility(View.VISIBLE);
        mConfirmPwEt.setVisibility(View.VISIBLE);
        mNewPwEt.requestFocus();
        showHeaderRightBtn();
    }
}
