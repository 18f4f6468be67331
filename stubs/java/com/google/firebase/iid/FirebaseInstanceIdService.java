// Stand-in for FirebaseInstanceIdService, which the served firebase-iid 20.0.1 no longer has:
// written from this app's callers; only the members they use.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service told when the instance id token changes. Nothing binds to it; subclasses
 * override onTokenRefresh, which the system (or a test) calls when the token is renewed.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
