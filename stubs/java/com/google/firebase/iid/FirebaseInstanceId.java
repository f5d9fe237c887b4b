/*
 * Stand-in for Firebase's instance id (a push service not rebuilt here): a random token made
 * once per process, registered nowhere.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here; Firebase's getToken returns null until its token is available.
     */
    public String getToken() {
        return token;
    }

}
