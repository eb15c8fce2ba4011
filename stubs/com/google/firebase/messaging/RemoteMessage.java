// Stand-in for Firebase Messaging (com.google.firebase.messaging): a push message, which never arrives; not the real library.
package com.google.firebase.messaging;

public final class RemoteMessage {

    RemoteMessage() {
    }
}
