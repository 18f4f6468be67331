// Stand-in for the unserved firebase-auth (a remote SMS verification service that is not rebuilt
// here): written from this app's callers; only the members they use.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Phone verification without SMS: verifyPhoneNumber makes up a six-digit code, keeps it, and
 * reports onCodeSent on the main looper. The code that would have been texted is read with
 * lastSentCode(phone); FirebaseAuth.signInWithCredential accepts exactly that code.
 */
public class PhoneAuthProvider {

    private static final PhoneAuthProvider sInstance = new PhoneAuthProvider();
    private static final SecureRandom sRandom = new SecureRandom();
    private static final Map<String, String> sCodeByVerificationId = new HashMap<String, String>();
    private static final Map<String, String> sCodeByPhone = new HashMap<String, String>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return sInstance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        // Timeout, activity and resend token are ignored, and no number is rejected. Unlike the
        // library, this never calls onVerificationFailed or onVerificationCompleted.
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", sRandom.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            sCodeByVerificationId.put(verificationId, code);
            sCodeByPhone.put(phoneNumber, code);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The code last "sent" to this phone number, as passed to verifyPhoneNumber, or null.
     */
    public static synchronized String lastSentCode(String phoneNumber) {
        return sCodeByPhone.get(phoneNumber);
    }

    static synchronized String sentCode(String verificationId) {
        return sCodeByVerificationId.get(verificationId);
    }

    /**
     * Handed to onCodeSent; passing it back to verifyPhoneNumber asks for a new code.
     */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }
}
