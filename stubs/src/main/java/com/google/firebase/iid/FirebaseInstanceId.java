// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), not served by a registry: with no
// Firebase cloud to issue one, the device has no token (null).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
