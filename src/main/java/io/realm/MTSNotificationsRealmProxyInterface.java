/*
 * Read accessors for the eight notification fields; copy, update and insert read source objects
 * through them.
 */
package io.realm;

import java.util.Date;

public interface MTSNotificationsRealmProxyInterface {

    String getPushBody();

    String getSenderId();

    String getGroupId();

    Date getCreationDate();

    int getThreadId();

    boolean isGroupMsg();

    boolean isMissed();

    String getMessageId();
}
