// Stand-in for Firebase (com.google.firebase): the error type of its callbacks; not the real library.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
