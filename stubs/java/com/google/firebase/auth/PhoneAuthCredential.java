// Stand-in for the unserved firebase-auth: written from this app's callers; only the members they use.
package com.google.firebase.auth;

/**
 * A verification id together with the SMS code typed for it.
 */
public class PhoneAuthCredential extends AuthCredential {

    private final String mVerificationId;
    private final String mSmsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        mVerificationId = verificationId;
        mSmsCode = smsCode;
    }

    String getVerificationId() {
        return mVerificationId;
    }

    public String getSmsCode() {
        return mSmsCode;
    }
}
