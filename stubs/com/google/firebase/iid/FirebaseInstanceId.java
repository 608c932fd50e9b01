// Stand-in for Firebase's instance ID (firebase-iid): the real one gets its token from the maker's
// Firebase project through the Play services app, neither of which can be had here. This one makes
// one random token per app instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase, whose getToken gives null until a token is fetched.
     */
    public String getToken() {
        return token;
    }
}
