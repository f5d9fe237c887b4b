/*
 * Receives Firebase instance-ID token refreshes and only defers to the base class, adding no
 * behavior of its own.
 */
package com.exam.provids.firebase.msg;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
    }

}
