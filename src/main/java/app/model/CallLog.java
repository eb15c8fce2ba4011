package app.model;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.StatusModel;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.internal.RealmObjectProxy;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Realm-persisted call history entry, one per call uuid. The update* methods and the static
 * upserts change stored fields, so they must run inside a Realm write transaction.
 */
public class CallLog extends RealmObject implements Serializable {
    private Contact2 contact;

    private Date lastActivity;

    private long duration;
    private int unreadCallsCount;
    private boolean answered, missed, incoming, video;
    @PrimaryKey
    private String uuid;

    public CallLog() {
        // Realm proxy initialisation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void updateUnreadCallsCount(int unreadCallsCount) {
        setUnreadCallsCount(unreadCallsCount);
    }

    public boolean isMissed() {
        return isMissedValue();
    }

    public void updateMissed(boolean isMissedCall) {
        setMissed(isMissedCall);
    }

    public void updateAnswered(boolean isAnsweredCall) {
        setAnswered(isAnsweredCall);
    }

    public boolean isVideo() {
        return isVideoValue();
    }

    public void updateVideo(boolean isVideoCall) {
        setVideo(isVideoCall);
    }

    public boolean isIncoming() {
        return isIncomingValue();
    }

    public void updateIncoming(boolean isIncomingCall) {
        setIncoming(isIncomingCall);
    }

    public String getUuid() {
        return getUuidValue();
    }

    public Contact2 getContact() {
        return getContactValue();
    }

    public void updateContact(Contact2 contact) {
        setContact(contact);
    }

    public Date getFormattedDate() {
        return DateFormatter.adjustForClockSkew(getLastActivity());
    }

    public void updateDate(Date date) {
        setDate(date);
    }

    public long getDuration() {
        return getDurationValue();
    }

    public void updateDuration(long duration) {
        setDuration(duration);
    }

    // get date to show in list
    public String getDisplayTime() {
        // A log with no stored date shows an empty string instead of reaching the date formatters.
        if (getFormattedDate() == null) return "";

        String datePart = DateFormatter.formatDate(getFormattedDate(), "hh:mm a");

        // Calls from today show only the time. Yesterday's calls get the localized "yesterday"
        // prefix, and older calls get the full dd/MM/yyyy date before the time.
        if (DateFormatter.isToday(getFormattedDate())) {
            return datePart;
        }
        if (DateFormatter.isYesterday(getFormattedDate())) {
            datePart = MyApplication.getContext().getString(R.string.yesterday) + ", " + datePart;
        } else {
            datePart = DateFormatter.formatDate(getFormattedDate(), "dd/MM/yyyy") + ", " + datePart;
        }
        return datePart;
    }

    /**
     * Duration is in milliseconds. 3,725,000 ms gives 1 h, 2 min, 5 s and shows as "01:02:05".
     * 65,000 ms shows as "01:05", with no hour field.
     */
    public String getDurationText() {
        long hours = getDuration() / (60 * 60000);
        long minutes = (getDuration() / 60000) % 60;
        long seconds = (getDuration() / 1000) % 60;
        // Anything under one second shows as an empty string. This includes the zero duration
        // stored by the StatusModel upsert.
        if (seconds == 0 && minutes == 0 && hours == 0) return "";
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    public static ArrayList<CallLog> findAll(Realm realm) {
        // A null realm falls back to the default instance.
        if (realm == null) realm = Realm.getDefaultInstance();
        // Newest call first. The rows are copied into a plain list, so the list itself does not
        // grow or shrink with later writes.
        return new ArrayList<>(realm.where(CallLog.class).findAll().sort("lastActivity", Sort.DESCENDING));
    }

    public static CallLog findByUuid(String uuid, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        return realm.where(CallLog.class).equalTo("uuid", uuid).findFirst();
    }

    /**
     * Records a call known only from a status message. It is stored as missed and unanswered, with
     * zero duration and one unread call. No transaction is opened here, so the caller must already
     * be inside one.
     */
    public static void upsertFromCalling(StatusModel statusModel, Realm realm) {
        if (realm == null) realm = Realm.getDefaultInstance();
        // The existing log for this uuid is reused, so repeated status messages for one call do
        // not create a second entry.
        CallLog callLog = realm.where(CallLog.class).equalTo("uuid", statusModel.getUuid()).findFirst();
        if (callLog == null) {
            callLog = realm.createObject(CallLog.class, statusModel.getUuid());
        }
        // A caller number with no stored Contact2 gets one built from the number.
        Contact2 contact = Contact2.findByNumber(statusModel.getSenderId(), realm);
        if (contact == null) {
            contact = Contact2.fromNumber(statusModel.getSenderId(), realm);
        }

        callLog.updateMissed(true);
        callLog.updateAnswered(false);
        callLog.updateVideo(statusModel.isVideo());
        callLog.updateIncoming(true);
        callLog.updateContact(contact);
        callLog.updateDuration(0);
        // The timestamp is the moment of saving, not the start of the call.
        callLog.updateDate(DateFormatter.now());
        callLog.updateUnreadCallsCount(1);
        realm.insertOrUpdate(callLog);

    }

    /**
     * With no realm given, the save runs in a transaction on the default instance. With a realm,
     * saveCall runs directly, and the caller must already be inside a write transaction.
     */
    public static void upsertFromCalling(ActiveCall activeCall, Realm realm) {
        if (realm == null) {
            Realm defaultRealm = Realm.getDefaultInstance();
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    saveCall(activeCall, realm);
                }
            });
            defaultRealm.close();
        } else {
            saveCall(activeCall, realm);

        }
    }

    private static void saveCall(ActiveCall activeCall, Realm realm) {
        CallLog callLog = realm.where(CallLog.class).equalTo("uuid", activeCall.getUuid()).findFirst();
        if (callLog == null) {
            callLog = realm.createObject(CallLog.class, activeCall.getUuid());
        }
        Contact2 contact = Contact2.findByNumber(activeCall.getUserNumber(), realm);
        if (contact == null) {
            contact = Contact2.fromNumber(activeCall.getUserNumber(), realm);
        }

        callLog.updateMissed(activeCall.isMissed());
        callLog.updateAnswered(activeCall.isAnswered());
        callLog.updateVideo(activeCall.isVideo());
        callLog.updateIncoming(activeCall.isIncoming());
        callLog.updateContact(contact);
        callLog.updateDuration(activeCall.getDuration());
        callLog.updateDate(DateFormatter.now());
        // Only missed calls count as unread. countUnread and markAllRead both match on this value.
        callLog.updateUnreadCallsCount(activeCall.isMissed() ? 1 : 0);
        realm.insertOrUpdate(callLog);
    }

    /**
     * Resets every unread log in a background transaction. ClearLogEvent goes to EventBus only
     * from the success callback, so listeners run after the reset is committed.
     */
    public static void markAllRead() {
        Realm.getDefaultInstance().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only a count of exactly 1 is matched. In this class, 1 is the only non-zero
                // value ever written.
                RealmResults<CallLog> callsToUpdate = realm.where(CallLog.class).equalTo("unreadCallsCount", 1).findAll();
                for (CallLog toUpdate : callsToUpdate) {
                    toUpdate.updateUnreadCallsCount(0);
                    realm.insertOrUpdate(toUpdate);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new AppEvents.ClearLogEvent());
            }
        });
    }

    public static int countUnread() {
        // This is the number of logs, not a sum of counts. Each unread log holds exactly 1.
        return Realm.getDefaultInstance().where(CallLog.class).equalTo("unreadCallsCount", 1).findAll().size();
    }

    // realm generated getters and setters

    public void setUnreadCallsCount(int unreadCallsCount) {
        this.unreadCallsCount = unreadCallsCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setContact(Contact2 contact) {
        this.contact = contact;
    }

    public void setDate(Date date) {
        this.lastActivity = date;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isMissedValue() {
        return missed;
    }

    public boolean isAnswered() {
        return answered;
    }

    public boolean isVideoValue() {
        return video;
    }

    public boolean isIncomingValue() {
        return incoming;
    }

    public int getUnreadCallsCount() {
        return unreadCallsCount;
    }

    public Contact2 getContactValue() {
        return contact;
    }

    public Date getLastActivity() {
        return lastActivity;
    }

    public long getDurationValue() {
        return duration;
    }

    public String getUuidValue() {
        return uuid;
    }

    /** The type of ChatMessage's changeListener field. */
    public interface ChangeListener {
    }

    public String getLabel() { return getUuid(); }

    public static int getUnseenCount() { return countUnread(); }
}
