// Stand-in for Firebase Auth (com.google.firebase.auth): the result of a sign-in; not the real library.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
