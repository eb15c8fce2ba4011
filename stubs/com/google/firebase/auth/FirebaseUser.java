// Stand-in for Firebase Auth (com.google.firebase.auth): a signed-in user, which the stand-in never makes; not the real library.
package com.google.firebase.auth;

public abstract class FirebaseUser {

    public abstract String getUid();
}
