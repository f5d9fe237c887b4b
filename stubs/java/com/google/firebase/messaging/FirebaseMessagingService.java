/*
 * Stand-in for Firebase Cloud Messaging's service base class (a push service not rebuilt here).
 * A push arrives as a RemoteMessage handed to onMessageReceived, as the push server would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
