package com.soldanix.zapbuddy.AppUtilities;

import java.util.ArrayList;

import app.model.Contact;

/**
 * The events posted on the EventBus between services, models and screens.
 */
public class AppEvents {

    /** Screens told to close themselves (posted as the constant naming the screen). */
    public enum ActivityEvent {
        MTSCreateNewChatActivity,
        MTSChatActivity
    }

    /** Lock screens told to close themselves (posted as the constant naming the screen). */
    public enum Event {
        LockScreenIntroActivity,
        LockScreenPasswordActivity
    }

    /** Sticky while MessageService runs (readers check it before starting the service). */
    public static class BusEvent {
    }

    /** The app came to the foreground (true) or went to the background (false). */
    public static class AppVisibilityEvent {
        private final boolean visible;

        public AppVisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /** The ongoing-call bar is to be shown (true) or hidden (false). */
    public static class VisibilityEvent {
        private final boolean visible;

        public VisibilityEvent(boolean visible) {
            this.visible = visible;
        }

        public boolean isVisible() {
            return visible;
        }
    }

    /** The device went on line (true) or off line (false). */
    public static class ConnectivityEvent {
        private final boolean connected;

        public ConnectivityEvent(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    /** The socket to the server opened (true) or closed (false). */
    public static class ConnectionStateEvent {
        private final boolean connected;

        public ConnectionStateEvent(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    /** Chats or contacts changed: lists reload (and refresh) when the flag is set. */
    public static class ChatListRefreshEvent {
        private final boolean reload;

        public ChatListRefreshEvent(boolean reload) {
            this.reload = reload;
        }

        public boolean shouldReload() {
            return reload;
        }

        public boolean shouldRefresh() {
            return shouldReload();
        }
    }

    /** Unread chats changed: the chats badge is counted again. */
    public static class ChatsClearedEvent {
    }

    /** Unseen calls changed: the calls badge is counted again. */
    public static class ClearLogEvent {
    }

    /** The user asked, from a chat, to call its contact back (video or voice). */
    public static class CallRequestEvent {
        private final boolean video;

        public CallRequestEvent(boolean video) {
            this.video = video;
        }

        public boolean isVideo() {
            return video;
        }
    }

    /** The call history changed. */
    public static class CallHistoryChangedEvent {
    }

    /** The chat list leaves its selection mode. */
    public static class ChatModeResetEvent {
    }

    /** A chat was cleared; the flag tells whether its media was deleted too. */
    public static class ClearChatEvent {
        private final boolean clearMedia;

        public ClearChatEvent(boolean clearMedia) {
            this.clearMedia = clearMedia;
        }

        public boolean isClearMedia() {
            return clearMedia;
        }
    }

    /** Screens listening are asked to close. */
    public static class CloseEvent {
        private final boolean closeRequested;

        public CloseEvent(boolean closeRequested) {
            this.closeRequested = closeRequested;
        }

        public boolean isCloseRequested() {
            return closeRequested;
        }
    }

    /** The server answered for this chat (a group id): its progress dialog can go. */
    public static class ProgressDismissEvent {
        private final String jid;

        public ProgressDismissEvent(String jid) {
            this.jid = jid;
        }

        public String getJid() {
            return jid;
        }
    }

    /** The phone-book contacts read by a contacts sync (empty without permission). */
    public static class FriendsEvent {
        private final ArrayList<Contact> contacts;

        public FriendsEvent(ArrayList<Contact> contacts) {
            this.contacts = contacts;
        }

        public ArrayList<Contact> getContacts() {
            return contacts;
        }
    }

    /** A contacts sync ended. */
    public static class SyncFailedEvent {
    }

    /** A group reached its member limit. */
    public static class UsersLimitReachedEvent {
    }

    /** A location was picked: its privacy type, "lat,lng" and the user it is shared with. */
    public static class LocationEvent {
        private final String locationType;
        private final String latLng;
        private final String userNumber;

        public LocationEvent(String locationType, String latLng, String userNumber) {
            this.locationType = locationType;
            this.latLng = latLng;
            this.userNumber = userNumber;
        }

        public String getLocationType() {
            return locationType;
        }

        public String getLatLng() {
            return latLng;
        }

        public String getLocation() {
            return getLatLng();
        }

        public String getUserNumber() {
            return userNumber;
        }
    }
}
