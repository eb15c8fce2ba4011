// Stand-in for Firebase Auth (com.google.firebase.auth): there is no sign-in service, so every sign-in fails; not the real library.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Ends in a failed task: no one is signed in. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException("Phone sign-in is not available"));
    }

    /** No one is signed in, so there is nothing to sign out. */
    public void signOut() {
    }
}
