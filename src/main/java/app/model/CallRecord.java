package app.model;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.model.PushMessage;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Call-log row keyed by the call UUID, so a push and a finished session with the same UUID update
 * one row.
 */
public class CallRecord extends RealmObject implements Serializable {
    @PrimaryKey
    private String uuid;

    private Contact2 user;
    private Date lastActivity;
    private long duration;

    private boolean isIncoming;
    private boolean isMissed;
    private boolean isAnswered;
    private boolean isVideo;
    private int unreadCallsCount;

    public void setUnreadCallsCount(int unreadCallsCount) {
        this.unreadCallsCount = unreadCallsCount;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public void setIncoming(boolean incoming) {
        this.isIncoming = incoming;
    }

    public void setMissed(boolean missed) {
        this.isMissed = missed;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        this.isAnswered = answered;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        this.isVideo = video;
    }

    public Contact2 getUser() {
        return user;
    }

    public void setUser(Contact2 user) {
        this.user = user;
    }

    public void setLastActivity(Date lastActivity) {
        this.lastActivity = lastActivity;
    }

    public long getCallDuration() {
        return duration;
    }

    public void setCallDuration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    // ------------------------------------------------------------------
    // App-level helpers
    // ------------------------------------------------------------------

    /** The last activity timestamp as adjusted by {@link DateFormatter}. */
    public Date getLastActivityDate() {
        return DateFormatter.adjustForClockSkew(lastActivity);
    }

    /** Formatted last-activity label. */
    public String formatLastActivity() {
        return DateFormatter.formatTimeWithDay(getLastActivityDate());
    }

    /** Formatted call duration (e.g. "01:23" or "01:02:33"). Empty when under one second. */
    public String formatDuration() {
        // Duration is in milliseconds. For example, 3,753,000 ms gives hrs 1, mins 2 and secs 33,
        // which formats as "01:02:33". The % 60 keeps minutes and seconds in 0-59.
        long hrs = (getCallDuration() / 3600000);
        long mins = (getCallDuration() / 60000) % 60;
        long secs = (getCallDuration() / 1000) % 60;
        // Anything under 1000 ms truncates to all zeros and yields an empty label rather than
        // "00:00".
        if (secs == 0 && mins == 0 && hrs == 0)
            return "";

        if (hrs > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hrs, mins, secs);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
        }

    }

    // ------------------------------------------------------------------
    // Realm query / mutation statics
    // ------------------------------------------------------------------

    /** All call records, newest activity first, capped at 100. */
    public static ArrayList<CallRecord> queryRecent(Realm realm) {
        // The list copies the query results, but its elements stay managed by the passed Realm and
        // are readable only while that Realm is open.
        return new ArrayList<>(realm.where(CallRecord.class)
                .sort("lastActivity", Sort.DESCENDING)
                .limit(100)
                .findAll());
    }

    /** Call record with the given UUID, or null. */
    public static CallRecord findByUuid(String uuid, Realm realm) {
        return realm.where(CallRecord.class)
                .equalTo("uuid", uuid)
                .findFirst();
    }

    /** Insert or update a call record from a push message. */
    public static void upsertFromMessage(PushMessage message, Realm realm) {
        // Must run inside a write transaction held by the caller, since createObject and
        // insertOrUpdate need one.
        CallRecord callRecord = realm.where(CallRecord.class)
                .equalTo("uuid", message.getUuid())
                .findFirst();

        if (callRecord == null) {
            callRecord = realm.createObject(CallRecord.class, message.getUuid());
        }

        Contact2 messageUser = Contact2.findByNumber(message.getSenderId(), realm);
        // Lookup by number comes first; getOrCreateUser is reached only on a miss.
        if (messageUser == null) {
            messageUser = Contact2.getOrCreateUser(message.getSenderId(), realm);
        }

        // A push always records an incoming, answered, zero-length call with one unread. If a
        // session with the same UUID is saved later, saveFromCall overwrites every one of these
        // fields.
        callRecord.setIncoming(true);
        callRecord.setMissed(false);
        callRecord.setAnswered(true);
        callRecord.setVideo(message.isVideo());
        callRecord.setUser(messageUser);
        callRecord.setCallDuration(0);
        callRecord.setLastActivity(DateFormatter.now());
        callRecord.setUnreadCallsCount(1);

        realm.insertOrUpdate(callRecord);
    }

    /**
     * Persist the outcome of a finished {@link CallSession} as a CallRecord.
     * Runs the transaction on the current thread; does nothing for a null session.
     */
    public static void saveFromCall(final ActiveCall callSession) {
        if (callSession == null) {
            return;
        }
        // try-with-resources closes the Realm after the synchronous transaction has returned.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm backgroundRealm) {
                    CallRecord callRecord = backgroundRealm.where(CallRecord.class)
                            .equalTo("uuid", callSession.getUuid())
                            .findFirst();

                    if (callRecord == null) {
                        callRecord = backgroundRealm.createObject(CallRecord.class, callSession.getUuid());
                    }

                    Contact2 user = Contact2.findByNumber(callSession.getPhoneNumber(), backgroundRealm);
                    if (user == null) {
                        user = Contact2.getOrCreateUser(callSession.getPhoneNumber(), backgroundRealm);
                    }

                    callRecord.setIncoming(callSession.isIncoming());
                    callRecord.setMissed(callSession.isMissed());
                    callRecord.setAnswered(callSession.isAnswered());
                    callRecord.setVideo(callSession.isVideo());
                    callRecord.setUser(user);
                    callRecord.setCallDuration(callSession.getDuration());
                    callRecord.setLastActivity(DateFormatter.now());
                    // Only incoming calls raise the unread badge; outgoing ones are stored with 0.
                    callRecord.setUnreadCallsCount(callSession.isIncoming() ? 1 : 0);

                    backgroundRealm.insertOrUpdate(callRecord);
                }
            });
        }
    }

    /**
     * Reset unread-call badges on every call record in an async transaction and,
     * on success, notify EventBus subscribers via {@link DataModels.EmptyReplyModel}.
     */
    public static void markAllAsRead() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The write runs off the calling thread. This method returns before the badges are
            // reset, so callers should wait for the EmptyReplyModel event before re-reading
            // counts.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm backgroundRealm) {
                    // Only rows with exactly 1 are touched, matching the 0/1 values this class
                    // ever stores.
                    for (CallRecord callRecord : backgroundRealm.where(CallRecord.class)
                            .equalTo("unreadCallsCount", 1)
                            .findAll()) {
                        callRecord.setUnreadCallsCount(0);
                        backgroundRealm.insertOrUpdate(callRecord);
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // Posted only on success; subscribers get no event if the transaction fails.
                    EventBus.getDefault().post(new DataModels.EmptyReplyModel());
                }
            });
        }
    }

    /** Count of call records with an unread badge of 1. */
    public static int countUnread() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Only the int leaves the try block, so closing the Realm here loses nothing.
            return realm.where(CallRecord.class)
                    .equalTo("unreadCallsCount", 1)
                    .findAll()
                    .size();
        }
    }
}
