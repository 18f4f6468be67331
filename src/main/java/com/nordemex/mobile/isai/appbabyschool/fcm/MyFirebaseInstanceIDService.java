package com.nordemex.mobile.isai.appbabyschool.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

/**
 * Keeps the stored FCM token current under the same preference key that
 * MyFirebaseMessagingService.onNewToken writes.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token can be null if not yet issued, and that value is stored as is.
        ZyoSharePrefence.setValue(this, "SP_KEY_FCM_TOKEN", refreshedToken);
        Log.d("FCM", "Refreshed token: " + refreshedToken);
    }
}
