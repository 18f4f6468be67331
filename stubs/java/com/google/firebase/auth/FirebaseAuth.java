// Stand-in for the unserved firebase-auth (a remote sign-in service that is not rebuilt here):
// written from this app's callers; only the members they use.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

/**
 * Signs in with a phone credential by checking its code against the one PhoneAuthProvider sent
 * for that verification id. No network is involved.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            String sent = PhoneAuthProvider.sentCode(phone.getVerificationId());
            if (sent != null && sent.equals(phone.getSmsCode())) {
                return Tasks.forResult(new AuthResult());
            }
        }
        // Fails with a plain FirebaseException, while the library fails with
        // FirebaseAuthInvalidCredentialsException.
        return Tasks.forException(new FirebaseException("The sms verification code is invalid."));
    }
}
