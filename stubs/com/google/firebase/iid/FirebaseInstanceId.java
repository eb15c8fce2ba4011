// Stand-in for Firebase Instance ID (com.google.firebase.iid): there is no instance-id service; not the real library.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Fails as the real one does when its service cannot be reached. */
    public void deleteInstanceId() throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
