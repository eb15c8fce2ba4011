// Stand-in for Firebase Auth (com.google.firebase.auth): a phone credential holding the typed code; not the real library.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String smsCode;

    PhoneAuthCredential(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
