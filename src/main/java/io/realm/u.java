/*
 * Maps the Message model onto a Realm table named MTSMessage, so that each instance of u reads and
 * writes one stored row through ProxyState. The static schema builder and the nested a_2 column
 * map describe the 49 persisted columns, and realm$injectObjectContext binds a proxy to its Realm,
 * row and column map from the thread-local BaseRealm.objectContext that createProxy or
 * copyOrUpdate fill just before construction. Getters and setters go through ProxyState to the
 * row, and setters act differently while the proxy is still under construction. The static
 * copyOrUpdate, copy, update and insert methods move unmanaged Message graphs into a Realm,
 * recurse into linked User, Group and CallRecord objects through ac, m and e_2, and share an
 * identity cache so that each source object is stored once and cycles end. equals and hashCode
 * compare Realm path, table name and row index, not field values.
 */
package io.realm;

import app.model.CallRecord;
import app.model.Group;
import app.model.Message;
import app.model.User;
import io.realm.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Each public getter overrides the Message version so that a managed object always reflects the
 * current row. Every accessor dereferences columnInfo and proxyState without a null check, so both
 * must already have been filled by realm$injectObjectContext before any getter or setter runs.
 */
public class u extends Message
        implements RealmObjectProxy, v {

    /**
     * Built once when the class is initialised and shared by every proxy; it states the table
     * shape this class expects the Realm schema to have, and getExpectedObjectSchemaInfo hands out
     * this same instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * The Builder arguments are the class name, the number of persisted properties and the number
     * of computed ones; 49 matches the count of addPersisted calls below and the super(49) call in
     * a_2, so adding or removing a column means changing all three together.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSMessage", 49, 0);
        // The three flags after the type are primary key, indexed and required. Every integer and
        // boolean column passes required as true, so those columns can never hold null and map
        // onto Java primitives such as long, int and boolean.
        builder.addPersistedProperty("creationDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("deliveredDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("seenDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("sentDate", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("delivered", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("downloaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("removed", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("seen", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("sentReceiptsEnabled", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("sent", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("unsent", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("uploaded", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isMissedVideo", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isGroupMsg", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isReply", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isStoryReply", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("isTransformed", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("duration", RealmFieldType.INTEGER, false, false, true);
        // String columns pass required as false, so each of them may store null; that is why every
        // string setter and the insert method branch on null and call setNull instead of passing
        // null to setString.
        builder.addPersistedProperty("locationMessageFilePath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("multimediaURL", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("messageBody", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("mediaText", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("urlPreviewDescription", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("urlPreviewFinalUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("urlPreviewTitle", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("urlPreviewSubTitle", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("urlPreviewImagePath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("replyMessageBody", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("replyStoryBody", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupMessageReceivers", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupMessageDeliverUsers", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupMessageSeenUsers", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fileName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fileSize", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("externalFileName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("arElementId", RealmFieldType.STRING, false, false, false);
        // messageId is the only column marked as primary key and indexed. Because it is not
        // required, a null key is allowed, which is why copyOrUpdate and insert look it up with
        // findFirstNull when the source key is null.
        builder.addPersistedProperty("messageId", RealmFieldType.STRING, true, true, false);
        builder.addPersistedProperty("replyMessageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("replyStoryId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("msgType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("replyMsgType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("replyStoryType", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("totalSize", RealmFieldType.INTEGER, false, false, true);
        // Link columns take the target class name instead of the required flag. Four of them point
        // to MTSUser; an empty link reads back as null through the isNullLink test in the matching
        // getter.
        builder.addPersistedLinkProperty("replyStorySender", RealmFieldType.OBJECT, "MTSUser");
        builder.addPersistedLinkProperty("replyMessageSender", RealmFieldType.OBJECT, "MTSUser");
        builder.addPersistedLinkProperty("sender", RealmFieldType.OBJECT, "MTSUser");
        builder.addPersistedLinkProperty("receiver", RealmFieldType.OBJECT, "MTSUser");
        // receiverGroup links to MTSGroup and callHistory to MTSCallingHistory; these two are read
        // by getStoryMetadata and getStoryStatistics and written by setGroupRef and
        // setMessageListener.
        builder.addPersistedLinkProperty("receiverGroup", RealmFieldType.OBJECT, "MTSGroup");
        builder.addPersistedLinkProperty("callHistory", RealmFieldType.OBJECT, "MTSCallingHistory");
        return builder.build();
    }


    
    /**
     * Returns the shared static field itself, so every caller sees the one instance built at class
     * initialisation.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }


    /**
     * Column keys for this table, taken from the Realm that owns the row; set once in
     * realm$injectObjectContext and read by every accessor to address its column.
     */
    private a_2 columnInfo;
    /**
     * Holds the Realm, the row, the default-value flag and the excluded field names for this
     * proxy. It stays null until realm$injectObjectContext runs, and that null test is what makes
     * the injection happen only once.
     */
    private ProxyState<Message> proxyState;

    /**
     * Package-private; in this class new u() is only called by createProxy and copyOrUpdate, each
     * right after filling the thread-local object context. The body dereferences proxyState, so
     * realm$injectObjectContext must already have run by then; setConstructionFinished ends the
     * phase in which setters write default values, so later setter calls take the managed path.
     */
    u() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to whatever Realm, row and column map the caller placed in
     * BaseRealm.objectContext on the current thread. The early return makes repeated calls
     * harmless and keeps the first binding.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // The context is thread-local, so the Realm and row must be set on the same thread that
        // constructs the proxy; createProxy and copyOrUpdate set it just before new u() and clear
        // it afterwards, so a proxy built outside those paths would see whatever the context holds
        // at that moment.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context holds this table's a_2; createProxy takes it from
        // realm.getSchema().getColumnInfo(Message.class), and copyOrUpdate passes the one it was
        // handed.
        this.columnInfo = (a_2) context.getColumnInfo();

        this.proxyState = new ProxyState<Message>(this);
        proxyState.setRealm$realm(context.getRealm());
        // The row is what every getter and setter reads and writes; the default-value flag and the
        // excluded fields matter only to setters called before construction has finished.
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Returns the stored long as is. Like every getter here, it calls checkIfValid first, which
     * throws if the Realm is closed or used from another thread, before the native row is touched.
     */
    @Override
    public long getCreationDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.creationDateIndex);
    }

    /**
     * Setters follow two paths. While the proxy is under construction a value is written only if
     * the context allowed default values, and it goes through Table.setLong with a final true that
     * marks it as a default; after construction the Realm is checked and the value goes straight
     * to the row.
     */
    @Override
    public void setCreationDate(long value) {
        if (proxyState.isUnderConstruction()) {
            // With default values not accepted, the write is dropped without error, so setter
            // calls made during construction leave the bound row exactly as it was; createProxy
            // and copyOrUpdate both pass false here.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            // Writing through the Table with the row index and a final true records the value as a
            // default, unlike the plain row write used once construction has finished.
            row$realm.getTable().setLong(columnInfo.creationDateIndex, row$realm.getIndex(), value, true);
            return;
        }

        // Past construction, the Realm check runs before the write, so a closed Realm or a call
        // from another thread fails before any change is made.
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.creationDateIndex, value);
    }

    /**
     * Reads the deliveredDate column as a raw long with no conversion; the meaning of the number
     * is left to callers.
     */
    @Override
    public long getDeliveredDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.deliveredDateIndex);
    }

    /**
     * Same two-path write as setCreationDate, aimed at the deliveredDate column; during
     * construction the value is kept only when default values are accepted.
     */
    @Override
    public void setDeliveredDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.deliveredDateIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.deliveredDateIndex, value);
    }

    /**
     * Reads the seenDate column as a raw long, after the same Realm check every getter makes.
     */
    @Override
    public long getSeenDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.seenDateIndex);
    }

    /**
     * Two-path write to the seenDate column: default write through the Table while under
     * construction, direct row write once the proxy is finished.
     */
    @Override
    public void setSeenDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.seenDateIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.seenDateIndex, value);
    }

    /**
     * Reads the sentDate column as a raw long.
     */
    @Override
    public long getSentDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.sentDateIndex);
    }

    /**
     * Two-path write to the sentDate column, following the same rules as setCreationDate.
     */
    @Override
    public void setSentDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.sentDateIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.sentDateIndex, value);
    }

    /**
     * Reads the required delivered column; since the schema marks it required, getBoolean never
     * meets a stored null here.
     */
    @Override
    public boolean isDelivered() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.deliveredIndex);
    }

    /**
     * Writes the delivered column; under construction it uses Table.setBoolean with the default
     * marker, otherwise Row.setBoolean after the Realm check.
     */
    @Override
    public void setDelivered(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.deliveredIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.deliveredIndex, value);
    }

    /**
     * Reads the downloaded boolean column.
     */
    @Override
    public boolean isDownloaded() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.downloadedIndex);
    }

    /**
     * Two-path boolean write to the downloaded column.
     */
    @Override
    public void setDownloaded(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.downloadedIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.downloadedIndex, value);
    }

    /**
     * No setter in this class writes the removed column; it is filled only by copy, update and
     * insert from the source object.
     */
    @Override
    public boolean isRemoved() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.removedIndex);
    }
    /**
     * Reads the seen boolean column, the same column setSeen3 writes.
     */
    @Override
    public boolean isSeen() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.seenIndex);
    }

    /**
     * Writes the seen column; despite the suffix in its name it behaves like every other boolean
     * setter here.
     */
    @Override
    public void setSeen3(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.seenIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.seenIndex, value);
    }

    /**
     * Reads the sentReceiptsEnabled column.
     */
    @Override
    public boolean isSentReceiptsEnabled() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.sentReceiptsEnabledIndex);
    }

    /**
     * Writes the sentReceiptsEnabled column using the usual two-path rule.
     */
    @Override
    public void setSentReceiptsEnabled2(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.sentReceiptsEnabledIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.sentReceiptsEnabledIndex, value);
    }

    /**
     * Reads the sent column.
     */
    @Override
    public boolean isSent() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.sentIndex);
    }

    /**
     * Two-path write to the sent column.
     */
    @Override
    public void setSent(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.sentIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.sentIndex, value);
    }

    /**
     * Reads the unsent column; it is a separate column from sent, so both can be true or both
     * false at once.
     */
    @Override
    public boolean isUnsent() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.unsentIndex);
    }

    /**
     * Writes the unsent column, with the construction-time write kept only when default values are
     * accepted.
     */
    @Override
    public void setUnsent2(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.unsentIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.unsentIndex, value);
    }

    /**
     * Reads the uploaded column.
     */
    @Override
    public boolean isUploaded() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.uploadedIndex);
    }

    /**
     * Two-path write to the uploaded column.
     */
    @Override
    public void setUploaded(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.uploadedIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.uploadedIndex, value);
    }

    /**
     * Reads the isMissedVideo column; the getter drops the is prefix doubling that the setter name
     * keeps.
     */
    @Override
    public boolean isMissedVideo() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isMissedVideoIndex);
    }

    /**
     * Writes the isMissedVideo column.
     */
    @Override
    public void setIsMissedVideo(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.isMissedVideoIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isMissedVideoIndex, value);
    }

    /**
     * Reads the isGroupMsg column.
     */
    @Override
    public boolean isGroupMsg() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isGroupMsgIndex);
    }

    /**
     * Two-path write to the isGroupMsg column.
     */
    @Override
    public void setIsGroupMsg(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.isGroupMsgIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isGroupMsgIndex, value);
    }

    /**
     * Reads the isReply column.
     */
    @Override
    public boolean isReply() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isReplyIndex);
    }

    /**
     * Writes the isReply column; it does not touch replyMessageId or replyMessageSender, which are
     * set separately.
     */
    @Override
    public void setIsReply(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.isReplyIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isReplyIndex, value);
    }

    /**
     * Reads the isStoryReply column.
     */
    @Override
    public boolean isStoryReply() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isStoryReplyIndex);
    }

    /**
     * Writes the isStoryReply column, independent of the replyStory columns.
     */
    @Override
    public void setIsStoryReply(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.isStoryReplyIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isStoryReplyIndex, value);
    }

    /**
     * Reads the isTransformed column.
     */
    @Override
    public boolean isTransformed() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isTransformedIndex);
    }

    /**
     * Two-path write to the isTransformed column.
     */
    @Override
    public void setIsTransformed(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setBoolean(columnInfo.isTransformedIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isTransformedIndex, value);
    }

    /**
     * Reads the duration column as a long.
     */
    @Override
    public long getDuration() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.durationIndex);
    }

    /**
     * Writes the duration column; the value is stored unchanged, so any unit is up to the caller.
     */
    @Override
    public void setDuration2(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.durationIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.durationIndex, value);
    }

    /**
     * Returns null when the column holds null, since the locationMessageFilePath column is
     * optional.
     */
    @Override
    public String getLocationMessageFilePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.locationMessageFilePathIndex);
    }
    /**
     * Stores into the locationMessageFilePath column, the one getLocationMessageFilePath reads. A
     * null value becomes a stored null through setNull, both during construction and afterwards.
     */
    @Override
    public void setMediaMessageUrlValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.locationMessageFilePathIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.locationMessageFilePathIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        // In the managed path null is handled first and returns at once, so setString below is
        // only ever called with a non-null value.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.locationMessageFilePathIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.locationMessageFilePathIndex, value);
    }

    /**
     * Reads the optional multimediaURL column, returning null when nothing is stored.
     */
    @Override
    public String getMultimediaURL() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.multimediaURLIndex);
    }
    /**
     * Writes the multimediaURL column, the one getMultimediaURL reads; null is stored as null
     * rather than as an empty string.
     */
    @Override
    public void setLocationValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.multimediaURLIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.multimediaURLIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.multimediaURLIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.multimediaURLIndex, value);
    }

    /**
     * Reads the optional messageBody column.
     */
    @Override
    public String getMessageBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.messageBodyIndex);
    }
    /**
     * Writes the messageBody column, the one getMessageBody reads, with the same null handling as
     * the other string setters.
     */
    @Override
    public void setMediaTextValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.messageBodyIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.messageBodyIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.messageBodyIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.messageBodyIndex, value);
    }

    /**
     * Reads the optional mediaText column.
     */
    @Override
    public String getMediaText() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.mediaTextIndex);
    }
    /**
     * Writes the mediaText column, the one getMediaText reads; under construction the value is
     * stored as a default only when default values are accepted.
     */
    @Override
    public void setMediaDescriptionValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.mediaTextIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.mediaTextIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mediaTextIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.mediaTextIndex, value);
    }

    /**
     * Reads the optional urlPreviewDescription column.
     */
    @Override
    public String getUrlPreviewDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.urlPreviewDescriptionIndex);
    }
    /**
     * Writes the urlPreviewDescription column, the one getUrlPreviewDescription reads, not the
     * urlPreviewFinalUrl column.
     */
    @Override
    public void setUrlPreviewFinalUrlValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.urlPreviewDescriptionIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.urlPreviewDescriptionIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlPreviewDescriptionIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.urlPreviewDescriptionIndex, value);
    }

    /**
     * Reads the optional urlPreviewFinalUrl column.
     */
    @Override
    public String getUrlPreviewFinalUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.urlPreviewFinalUrlIndex);
    }
    /**
     * Writes the urlPreviewFinalUrl column, the one getUrlPreviewFinalUrl reads, not the
     * urlPreviewTitle column.
     */
    @Override
    public void setUrlPreviewTitleValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.urlPreviewFinalUrlIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.urlPreviewFinalUrlIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlPreviewFinalUrlIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.urlPreviewFinalUrlIndex, value);
    }

    /**
     * Reads the optional urlPreviewTitle column.
     */
    @Override
    public String getUrlPreviewTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.urlPreviewTitleIndex);
    }
    /**
     * Writes the urlPreviewTitle column, the one getUrlPreviewTitle reads.
     */
    @Override
    public void setUrlPreviewSubTitleValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.urlPreviewTitleIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.urlPreviewTitleIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlPreviewTitleIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.urlPreviewTitleIndex, value);
    }

    /**
     * Reads the optional urlPreviewSubTitle column.
     */
    @Override
    public String getUrlPreviewSubTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.urlPreviewSubTitleIndex);
    }
    /**
     * Writes the urlPreviewSubTitle column, the one getUrlPreviewSubTitle reads, not the image
     * path column.
     */
    @Override
    public void setUrlPreviewImagePathValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.urlPreviewSubTitleIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.urlPreviewSubTitleIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlPreviewSubTitleIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.urlPreviewSubTitleIndex, value);
    }

    /**
     * Reads the optional urlPreviewImagePath column.
     */
    @Override
    public String getUrlPreviewImagePath() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.urlPreviewImagePathIndex);
    }
    /**
     * Writes the urlPreviewImagePath column, the one getUrlPreviewImagePath reads.
     */
    @Override
    public void setUrlPreviewUrlValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.urlPreviewImagePathIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.urlPreviewImagePathIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlPreviewImagePathIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.urlPreviewImagePathIndex, value);
    }

    /**
     * Reads the optional replyMessageBody column.
     */
    @Override
    public String getReplyMessageBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.replyMessageBodyIndex);
    }
    /**
     * Writes the replyMessageBody column, the one getReplyMessageBody reads; null clears it.
     */
    @Override
    public void setUrlPreviewRawValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.replyMessageBodyIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.replyMessageBodyIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.replyMessageBodyIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.replyMessageBodyIndex, value);
    }

    /**
     * Reads the optional replyStoryBody column.
     */
    @Override
    public String getReplyStoryBody() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.replyStoryBodyIndex);
    }
    /**
     * Writes the replyStoryBody column, the one getReplyStoryBody reads.
     */
    @Override
    public void setMediaCaption(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.replyStoryBodyIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.replyStoryBodyIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.replyStoryBodyIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.replyStoryBodyIndex, value);
    }

    /**
     * Reads the optional groupMessageReceivers column as a single string; any list structure
     * inside it is not parsed here.
     */
    @Override
    public String getGroupMessageReceivers() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.groupMessageReceiversIndex);
    }
    /**
     * Writes the groupMessageReceivers column, the one getGroupMessageReceivers reads, not
     * replyStoryBody.
     */
    @Override
    public void setReplyStoryBodyValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.groupMessageReceiversIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.groupMessageReceiversIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.groupMessageReceiversIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.groupMessageReceiversIndex, value);
    }

    /**
     * Reads the optional groupMessageDeliverUsers column as one string.
     */
    @Override
    public String getGroupMessageDeliverUsers() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.groupMessageDeliverUsersIndex);
    }
    /**
     * Writes the groupMessageDeliverUsers column, the one getGroupMessageDeliverUsers reads.
     */
    @Override
    public void setReplyStoryMediaNameValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.groupMessageDeliverUsersIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.groupMessageDeliverUsersIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.groupMessageDeliverUsersIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.groupMessageDeliverUsersIndex, value);
    }

    /**
     * Reads the optional groupMessageSeenUsers column as one string.
     */
    @Override
    public String getGroupMessageSeenUsers() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.groupMessageSeenUsersIndex);
    }
    /**
     * Writes the groupMessageSeenUsers column, the one getGroupMessageSeenUsers reads.
     */
    @Override
    public void setForwardedFromValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.groupMessageSeenUsersIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.groupMessageSeenUsersIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.groupMessageSeenUsersIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.groupMessageSeenUsersIndex, value);
    }

    /**
     * Reads the optional fileName column.
     */
    @Override
    public String getFileName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileNameIndex);
    }
    /**
     * Writes the fileName column, the one getFileName reads, not fileSize.
     */
    @Override
    public void setFileSizeValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.fileNameIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.fileNameIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fileNameIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.fileNameIndex, value);
    }

    /**
     * Reads the optional fileSize column; the size is kept as a string, so no numeric parsing or
     * range check happens here.
     */
    @Override
    public String getFileSize() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fileSizeIndex);
    }
    /**
     * Writes the fileSize column, the one getFileSize reads; any string is accepted, including one
     * that is not a number.
     */
    @Override
    public void setFileSizeRawValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.fileSizeIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.fileSizeIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fileSizeIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.fileSizeIndex, value);
    }

    /**
     * Reads the optional externalFileName column.
     */
    @Override
    public String getExternalFileName() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.externalFileNameIndex);
    }
    /**
     * Writes the externalFileName column, the one getExternalFileName reads, not arElementId.
     */
    @Override
    public void setArElementIdValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.externalFileNameIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.externalFileNameIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.externalFileNameIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.externalFileNameIndex, value);
    }

    /**
     * Reads the optional arElementId column.
     */
    @Override
    public String getArElementId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.arElementIdIndex);
    }
    /**
     * Writes the arElementId column, the one getArElementId reads.
     */
    @Override
    public void setArElementIdRawValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.arElementIdIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.arElementIdIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.arElementIdIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.arElementIdIndex, value);
    }

    /**
     * Reads the primary-key column; copyOrUpdate and insert call this on the source object to find
     * an existing row with the same key.
     */
    @Override
    public String getMessageId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.messageIdIndex);
    }

    /**
     * Reads the optional replyMessageId column.
     */
    @Override
    public String getReplyMessageId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.replyMessageIdIndex);
    }
    /**
     * Writes the replyMessageId column, the one getReplyMessageId reads; it does not change the
     * replyMessageSender link.
     */
    @Override
    public void setReplyMessageIdValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.replyMessageIdIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.replyMessageIdIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.replyMessageIdIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.replyMessageIdIndex, value);
    }

    /**
     * Reads the optional replyStoryId column.
     */
    @Override
    public String getReplyStoryId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.replyStoryIdIndex);
    }
    /**
     * Writes the replyStoryId column, the one getReplyStoryId reads.
     */
    @Override
    public void setReplyStoryIdValue(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.getTable().setNull(columnInfo.replyStoryIdIndex, row$realm.getIndex(), true);
            } else {
                row$realm.getTable().setString(columnInfo.replyStoryIdIndex, row$realm.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.replyStoryIdIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.replyStoryIdIndex, value);
    }

    /**
     * The column is stored as a long and narrowed to int here, keeping only the low 32 bits: a
     * stored 4294967303 (2^32 + 7) reads back as 7, and 3000000000 reads back as -1294967296.
     */
    @Override
    public int getMsgType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.msgTypeIndex);
    }

    /**
     * The int is widened to long when written, so any int round-trips unchanged; -5 is stored as
     * -5 and read back as -5.
     */
    @Override
    public void setMsgType2(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.msgTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.msgTypeIndex, value);
    }

    /**
     * Reads replyMsgType, narrowing the stored long to int in the same way getMsgType does.
     */
    @Override
    public int getReplyMsgType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.replyMsgTypeIndex);
    }

    /**
     * Writes replyMsgType, widening the int to long.
     */
    @Override
    public void setReplyMsgType2(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.replyMsgTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.replyMsgTypeIndex, value);
    }

    /**
     * Reads replyStoryType, narrowing the stored long to int.
     */
    @Override
    public int getReplyStoryType() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.replyStoryTypeIndex);
    }

    /**
     * Writes replyStoryType, widening the int to long.
     */
    @Override
    public void setReplyStoryType2(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row$realm = proxyState.getRow$realm();
            row$realm.getTable().setLong(columnInfo.replyStoryTypeIndex, row$realm.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.replyStoryTypeIndex, value);
    }

    /**
     * Reads totalSize, narrowing the stored long to int; this column is filled only by copy,
     * update and insert, as no setter here writes it.
     */
    @Override
    public int getTotalSize() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.totalSizeIndex);
    }
    /**
     * Returns null for an empty link; otherwise getLink yields the target row index in the MTSUser
     * table, and the Realm wraps that row as a User with default values off and no excluded
     * fields.
     */
    @Override
    public User getReplyStorySender() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.replyStorySenderIndex)) {
            return null;
        }
        return (User) proxyState.getRealm$realm().get(User.class, proxyState.getRow$realm().getLink(columnInfo.replyStorySenderIndex), false, Collections.<String>emptyList());
    }

    /**
     * Link setters add two checks to the usual construction path: a field named in the excluded
     * list is left alone, and an unmanaged value is first passed through Realm.a so that a row
     * index can be taken from it.
     */
    @Override
    public void setReplyStorySender2(User value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("replyStorySender")) {
                return;
            }
            // Only values that are not yet managed are converted; a value that is already managed
            // is linked as it is, provided it passes checkValidObject below.
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            // A null value clears the link; this happens after the exclusion check, so an excluded
            // field keeps its current link even when null is passed.
            if (value == null) {
                row$realm.nullifyLink(columnInfo.replyStorySenderIndex);
                return;
            }
            // checkValidObject validates the target before its row index is read; the cast to
            // RealmObjectProxy on the next line works only for managed proxies.
            proxyState.checkValidObject(value);
            // The link stores the target's row index and passes true to mark it as a default
            // write, matching the scalar setters used during construction.
            row$realm.getTable().setLink(columnInfo.replyStorySenderIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        // The managed path does not convert unmanaged values, so callers such as copy pass a User
        // that is already managed, either taken from the cache or returned by ac.copyOrUpdate.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.replyStorySenderIndex);
            return;
        }

        proxyState.checkValidObject(value);

        // Setting the link stores only the target row index; the User row itself is not changed.
        proxyState.getRow$realm().setLink(columnInfo.replyStorySenderIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Returns the User linked by replyMessageSender, or null when the link is empty, wrapped the
     * same way as getReplyStorySender.
     */
    @Override
    public User getReplyMessageSender() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.replyMessageSenderIndex)) {
            return null;
        }
        return (User) proxyState.getRealm$realm().get(User.class, proxyState.getRow$realm().getLink(columnInfo.replyMessageSenderIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes the replyMessageSender link with the same exclusion, conversion and null rules as
     * setReplyStorySender2; the excluded-field name checked is "replyMessageSender".
     */
    @Override
    public void setReplyMessageSender(User value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("replyMessageSender")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.replyMessageSenderIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.replyMessageSenderIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.replyMessageSenderIndex);
            return;
        }

        proxyState.checkValidObject(value);

        proxyState.getRow$realm().setLink(columnInfo.replyMessageSenderIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Returns the linked sender User or null; each call looks the row up again through the Realm
     * instead of holding a Java reference.
     */
    @Override
    public User getSender() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.senderIndex)) {
            return null;
        }
        return (User) proxyState.getRealm$realm().get(User.class, proxyState.getRow$realm().getLink(columnInfo.senderIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes the sender link; during construction it is skipped when "sender" is in the excluded
     * fields, and null clears the link.
     */
    @Override
    public void setSender3(User value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("sender")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.senderIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.senderIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.senderIndex);
            return;
        }

        proxyState.checkValidObject(value);

        proxyState.getRow$realm().setLink(columnInfo.senderIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Returns the linked receiver User or null.
     */
    @Override
    public User getReceiver() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.receiverIndex)) {
            return null;
        }
        return (User) proxyState.getRealm$realm().get(User.class, proxyState.getRow$realm().getLink(columnInfo.receiverIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes the receiver link, following the same two paths as the other User link setters.
     */
    @Override
    public void setReceiver2(User value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("receiver")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.receiverIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.receiverIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.receiverIndex);
            return;
        }

        proxyState.checkValidObject(value);

        proxyState.getRow$realm().setLink(columnInfo.receiverIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Reads the receiverGroup link and wraps the target row as a Group, or returns null when the
     * link is empty.
     */
    @Override
    public Group getStoryMetadata() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.receiverGroupIndex)) {
            return null;
        }
        return (Group) proxyState.getRealm$realm().get(Group.class, proxyState.getRow$realm().getLink(columnInfo.receiverGroupIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes the receiverGroup link; the exclusion check uses the schema name "receiverGroup", not
     * the method name, so the excluded list must use column names.
     */
    @Override
    public void setGroupRef(Group value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("receiverGroup")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.receiverGroupIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.receiverGroupIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.receiverGroupIndex);
            return;
        }

        proxyState.checkValidObject(value);

        proxyState.getRow$realm().setLink(columnInfo.receiverGroupIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }

    /**
     * Reads the callHistory link and wraps the target row as a CallRecord, or returns null when
     * the link is empty.
     */
    @Override
    public CallRecord getStoryStatistics() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.callHistoryIndex)) {
            return null;
        }
        return (CallRecord) proxyState.getRealm$realm().get(CallRecord.class, proxyState.getRow$realm().getLink(columnInfo.callHistoryIndex), false, Collections.<String>emptyList());
    }

    /**
     * Writes the callHistory link; the excluded-field check uses "callHistory", and unmanaged
     * CallRecord values are passed through Realm.a during construction.
     */
    @Override
    public void setMessageListener(CallRecord value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // default value of the field is used
            if (proxyState.getExcludeFields$realm().contains("callHistory")) {
                return;
            }
            if (value != null && !(RealmObject.isManaged(value))) {
                value = ((Realm) proxyState.getRealm$realm()).a(value, new ImportFlag[]{});
            }
            final Row row$realm = proxyState.getRow$realm();
            if (value == null) {
                row$realm.nullifyLink(columnInfo.callHistoryIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row$realm.getTable().setLink(columnInfo.callHistoryIndex, row$realm.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.callHistoryIndex);
            return;
        }

        proxyState.checkValidObject(value);

        proxyState.getRow$realm().setLink(columnInfo.callHistoryIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
    }


    /**
     * Each call builds a new a_2 by looking up the MTSMessage column keys in the given schema;
     * nothing is cached here.
     */
    public static a_2 createColumnInfo(OsSchemaInfo osSchemaInfo) {
        return new a_2(osSchemaInfo);
    }

    /**
     * Fills the thread-local context with the row and this table's column map, with default values
     * not accepted and no excluded fields, so setter calls made while the proxy is built leave the
     * row from the builder unchanged.
     */
    private static u createProxy(BaseRealm realm, Row row){
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(Message.class), false, Collections.<String>emptyList());
        u obj = new u();
        // Clearing right after construction stops a later constructor on this thread from picking
        // up this row by mistake.
        context.clear();

        return obj;
    }

    
    /**
     * Returns a managed Message for the given object. An object already managed by a Realm at the
     * same path comes back unchanged; otherwise the cache is checked, and then the row is either
     * updated by primary key or freshly copied.
     */
    public static Message copyOrUpdate(Realm realm, a_2 columnInfo, Message object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            // Only proxies that are bound to a Realm take part in the checks below; an unmanaged
            // Message skips straight to the cache lookup.
            if (objectProxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm$realm();
                // Proxies are tied to the thread of their Realm, so an object from a Realm on
                // another thread is rejected with IllegalArgumentException instead of being read
                // here.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path means the object already lives in this Realm file, so no copy is made.
                // A managed object from a Realm at a different path falls through and is copied
                // into this one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the managed copy already made during this call
        // tree; a hit means the object was reached earlier, for example through a link cycle, and
        // the same copy is reused.
        RealmModel realmObject = (RealmObjectProxy) cache.get(object);
        if (realmObject != null) {
            return (Message) realmObject;
        }

        u realmObjectCopy = null;
        boolean canUpdate = update;
        // Only when update is true is an existing row looked up by messageId; if none is found,
        // canUpdate turns false and the method falls back to copy.
        if (canUpdate) {
            Table table = realm.getTable(Message.class);
            long pkColumnIndex = columnInfo.messageIdIndex;
            String value = ((v) object).getMessageId();
            long rowIndex = Table.NO_MATCH;
            // A null key is searched with findFirstNull, matching the schema that lets messageId
            // be null; for example a source with a null messageId updates the first row whose key
            // is null.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The context is set just long enough to build a proxy over the found row; the
                    // finally block clears it even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObjectCopy = new u();
                    // The proxy is cached before update runs, so any link that leads back to this
                    // source object resolves to this proxy instead of recursing again.
                    cache.put(object, (RealmObjectProxy) realmObjectCopy);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Update when a row with the same key exists, otherwise copy; copy still receives the
        // update flag so that linked objects follow the same choice.
        return (canUpdate) ? update(realm, columnInfo, realmObjectCopy, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row from an unmanaged source. All scalar columns are collected in an
     * OsObjectBuilder and written in one createNewObject call, then each link is resolved through
     * the cache or a recursive copyOrUpdate.
     */
    public static Message copy(Realm realm, a_2 columnInfo, Message newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The cache is checked again here because copy can be entered directly, not only through
        // copyOrUpdate.
        RealmModel realmObject = (RealmObjectProxy)cache.get(newObject);
        if (realmObject != null) {
            return (Message) realmObject;
        }

        v source = (v) newObject;

        Table table = realm.getTable(Message.class);
        // The builder is sized with maxColumnIndexValue and carries the import flags to the native
        // object creation.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.creationDateIndex, source.getCreationDate());
        // Values are read through the v view of the source, so an unmanaged Message contributes
        // whatever its own getters return.
        builder.addInteger(columnInfo.deliveredDateIndex, source.getDeliveredDate());
        builder.addInteger(columnInfo.seenDateIndex, source.getSeenDate());
        builder.addInteger(columnInfo.sentDateIndex, source.getSentDate());
        builder.addBoolean(columnInfo.deliveredIndex, source.isDelivered());
        builder.addBoolean(columnInfo.downloadedIndex, source.isDownloaded());
        builder.addBoolean(columnInfo.removedIndex, source.isRemoved());
        builder.addBoolean(columnInfo.seenIndex, source.isSeen());
        builder.addBoolean(columnInfo.sentReceiptsEnabledIndex, source.isSentReceiptsEnabled());
        builder.addBoolean(columnInfo.sentIndex, source.isSent());
        builder.addBoolean(columnInfo.unsentIndex, source.isUnsent());
        builder.addBoolean(columnInfo.uploadedIndex, source.isUploaded());
        builder.addBoolean(columnInfo.isMissedVideoIndex, source.isMissedVideo());
        builder.addBoolean(columnInfo.isGroupMsgIndex, source.isGroupMsg());
        builder.addBoolean(columnInfo.isReplyIndex, source.isReply());
        builder.addBoolean(columnInfo.isStoryReplyIndex, source.isStoryReply());
        builder.addBoolean(columnInfo.isTransformedIndex, source.isTransformed());
        builder.addInteger(columnInfo.durationIndex, source.getDuration());
        builder.addString(columnInfo.locationMessageFilePathIndex, source.getLocationMessageFilePath());
        builder.addString(columnInfo.multimediaURLIndex, source.getMultimediaURL());
        builder.addString(columnInfo.messageBodyIndex, source.getMessageBody());
        builder.addString(columnInfo.mediaTextIndex, source.getMediaText());
        builder.addString(columnInfo.urlPreviewDescriptionIndex, source.getUrlPreviewDescription());
        builder.addString(columnInfo.urlPreviewFinalUrlIndex, source.getUrlPreviewFinalUrl());
        builder.addString(columnInfo.urlPreviewTitleIndex, source.getUrlPreviewTitle());
        builder.addString(columnInfo.urlPreviewSubTitleIndex, source.getUrlPreviewSubTitle());
        builder.addString(columnInfo.urlPreviewImagePathIndex, source.getUrlPreviewImagePath());
        builder.addString(columnInfo.replyMessageBodyIndex, source.getReplyMessageBody());
        builder.addString(columnInfo.replyStoryBodyIndex, source.getReplyStoryBody());
        builder.addString(columnInfo.groupMessageReceiversIndex, source.getGroupMessageReceivers());
        builder.addString(columnInfo.groupMessageDeliverUsersIndex, source.getGroupMessageDeliverUsers());
        builder.addString(columnInfo.groupMessageSeenUsersIndex, source.getGroupMessageSeenUsers());
        builder.addString(columnInfo.fileNameIndex, source.getFileName());
        builder.addString(columnInfo.fileSizeIndex, source.getFileSize());
        builder.addString(columnInfo.externalFileNameIndex, source.getExternalFileName());
        builder.addString(columnInfo.arElementIdIndex, source.getArElementId());
        // messageId is written with the other columns; when update is false no lookup has been
        // done, so a key that already exists in the table reaches createNewObject as it is.
        builder.addString(columnInfo.messageIdIndex, source.getMessageId());
        builder.addString(columnInfo.replyMessageIdIndex, source.getReplyMessageId());
        builder.addString(columnInfo.replyStoryIdIndex, source.getReplyStoryId());
        builder.addInteger(columnInfo.msgTypeIndex, source.getMsgType());
        builder.addInteger(columnInfo.replyMsgTypeIndex, source.getReplyMsgType());
        builder.addInteger(columnInfo.replyStoryTypeIndex, source.getReplyStoryType());
        builder.addInteger(columnInfo.totalSizeIndex, source.getTotalSize());

        // Create the underlying object and cache it before setting any object references
        // This will allow us to break any circular dependencies by using the object cache.
        u realmObjectCopy = (u) createProxy(realm, builder.createNewObject());
        // Keyed by the source object, so a later visit to the same source from any linked object
        // returns this copy.
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects
        User replyStorySenderObj = ((v) newObject).getReplyStorySender();
        // Each link is set through the setter on the finished proxy, which takes the managed path;
        // a null link in the source clears it in the copy.
        if (replyStorySenderObj == null) {
            ((v) realmObjectCopy).setReplyStorySender2(null);
        } else {
            // A cached User is already managed in this Realm, so it can be linked without another
            // copy.
            User cachereplyStorySenderUser = (User) cache.get(replyStorySenderObj);
            // Without a cache hit the User is copied or updated recursively with the same update
            // flag, cache and flags, so shared users are stored once per call tree.
            if (cachereplyStorySenderUser != null) {
                ((v) realmObjectCopy).setReplyStorySender2(cachereplyStorySenderUser);
            } else {
                ((v) realmObjectCopy).setReplyStorySender2(ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), replyStorySenderObj, update, cache, flags));
            }
        }

        // replyMessageSender is resolved the same way: null clears it, a cached User is reused,
        // otherwise ac.copyOrUpdate supplies a managed one.
        User replyMessageSenderObj = ((v) newObject).getReplyMessageSender();
        if (replyMessageSenderObj == null) {
            ((v) realmObjectCopy).setReplyMessageSender(null);
        } else {
            User cachereplyMessageSenderUser = (User) cache.get(replyMessageSenderObj);
            if (cachereplyMessageSenderUser != null) {
                ((v) realmObjectCopy).setReplyMessageSender(cachereplyMessageSenderUser);
            } else {
                ((v) realmObjectCopy).setReplyMessageSender(ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), replyMessageSenderObj, update, cache, flags));
            }
        }

        // sender follows the same null, cache and recursive rules as the other User links.
        User senderObj = ((v) newObject).getSender();
        if (senderObj == null) {
            ((v) realmObjectCopy).setSender3(null);
        } else {
            User cachesenderUser = (User) cache.get(senderObj);
            if (cachesenderUser != null) {
                ((v) realmObjectCopy).setSender3(cachesenderUser);
            } else {
                ((v) realmObjectCopy).setSender3(ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), senderObj, update, cache, flags));
            }
        }

        // receiver follows the same rules; a User shared by sender and receiver is copied once and
        // then found in the cache.
        User receiverObj = ((v) newObject).getReceiver();
        if (receiverObj == null) {
            ((v) realmObjectCopy).setReceiver2(null);
        } else {
            User cachereceiverUser = (User) cache.get(receiverObj);
            if (cachereceiverUser != null) {
                ((v) realmObjectCopy).setReceiver2(cachereceiverUser);
            } else {
                ((v) realmObjectCopy).setReceiver2(ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), receiverObj, update, cache, flags));
            }
        }

        // The group link is read through getStoryMetadata and written through setGroupRef, and
        // recursion for a Group goes through m.copyOrUpdate with the Group column map.
        Group receiverGroupObj = ((v) newObject).getStoryMetadata();
        if (receiverGroupObj == null) {
            ((v) realmObjectCopy).setGroupRef(null);
        } else {
            Group cachereceiverGroupGroup = (Group) cache.get(receiverGroupObj);
            if (cachereceiverGroupGroup != null) {
                ((v) realmObjectCopy).setGroupRef(cachereceiverGroupGroup);
            } else {
                ((v) realmObjectCopy).setGroupRef(m.copyOrUpdate(realm, (m.a_2) realm.getSchema().getColumnInfo(Group.class), receiverGroupObj, update, cache, flags));
            }
        }

        // The call-history link is read through getStoryStatistics and written through
        // setMessageListener, recursing through e_2.copyOrUpdate.
        CallRecord callHistoryObj = ((v) newObject).getStoryStatistics();
        if (callHistoryObj == null) {
            ((v) realmObjectCopy).setMessageListener(null);
        } else {
            CallRecord cachecallHistoryCallRecord = (CallRecord) cache.get(callHistoryObj);
            if (cachecallHistoryCallRecord != null) {
                ((v) realmObjectCopy).setMessageListener(cachecallHistoryCallRecord);
            } else {
                ((v) realmObjectCopy).setMessageListener(e_2.copyOrUpdate(realm, (e_2.a_2) realm.getSchema().getColumnInfo(CallRecord.class), callHistoryObj, update, cache, flags));
            }
        }

    // Returns the new proxy, which already views the stored row.
    return realmObjectCopy;
    }

    /**
     * Writes the object straight to the native table and returns its row index, without creating
     * proxies. An existing row with the same messageId is reused and fully overwritten; for
     * example a source keyed "m1" already stored at row 7 has every column rewritten and 7 is
     * returned.
     */
    public static long insert(Realm realm, Message object, Map<RealmModel, Long> cache) {
        // An object already managed by a Realm at the same path is not written again; its row
        // index is returned and nothing else changes.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Message.class);
        // The native pointer is fetched once and used by every static Table call below.
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(Message.class);
        long pkColumnIndex = columnInfo.messageIdIndex;
        String primaryKeyValue = ((v) object).getMessageId();

        long rowIndex = Table.NO_MATCH;
        // A null key is found with nativeFindFirstNull, because the schema allows a null
        // messageId.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // No match means a new row is created holding only the key; every other column is
            // filled by the writes that follow.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // The row index is cached before the links are written, so a linked object that leads back
        // here gets this index instead of inserting the message a second time.
        cache.put(object, rowIndex);
        // Every write passes false as the last argument, so values are stored as ordinary writes
        // rather than defaults.
        Table.nativeSetLong(tableNativePtr, columnInfo.creationDateIndex, rowIndex, ((v) object).getCreationDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.deliveredDateIndex, rowIndex, ((v) object).getDeliveredDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.seenDateIndex, rowIndex, ((v) object).getSeenDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.sentDateIndex, rowIndex, ((v) object).getSentDate(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.deliveredIndex, rowIndex, ((v) object).isDelivered(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.downloadedIndex, rowIndex, ((v) object).isDownloaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.removedIndex, rowIndex, ((v) object).isRemoved(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.seenIndex, rowIndex, ((v) object).isSeen(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sentReceiptsEnabledIndex, rowIndex, ((v) object).isSentReceiptsEnabled(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.sentIndex, rowIndex, ((v) object).isSent(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.unsentIndex, rowIndex, ((v) object).isUnsent(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.uploadedIndex, rowIndex, ((v) object).isUploaded(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isMissedVideoIndex, rowIndex, ((v) object).isMissedVideo(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isGroupMsgIndex, rowIndex, ((v) object).isGroupMsg(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isReplyIndex, rowIndex, ((v) object).isReply(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isStoryReplyIndex, rowIndex, ((v) object).isStoryReply(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isTransformedIndex, rowIndex, ((v) object).isTransformed(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.durationIndex, rowIndex, ((v) object).getDuration(), false);
        // Each optional string is written with nativeSetString when present and nativeSetNull
        // otherwise, so a null in the source clears any old value in a reused row.
        String locationMessageFilePath = ((v) object).getLocationMessageFilePath();
        if (locationMessageFilePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.locationMessageFilePathIndex, rowIndex, locationMessageFilePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.locationMessageFilePathIndex, rowIndex, false);
        }
        String multimediaURL = ((v) object).getMultimediaURL();
        if (multimediaURL != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.multimediaURLIndex, rowIndex, multimediaURL, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.multimediaURLIndex, rowIndex, false);
        }
        String messageBody = ((v) object).getMessageBody();
        if (messageBody != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.messageBodyIndex, rowIndex, messageBody, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.messageBodyIndex, rowIndex, false);
        }
        String mediaText = ((v) object).getMediaText();
        if (mediaText != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.mediaTextIndex, rowIndex, mediaText, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.mediaTextIndex, rowIndex, false);
        }
        String urlPreviewDescription = ((v) object).getUrlPreviewDescription();
        if (urlPreviewDescription != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlPreviewDescriptionIndex, rowIndex, urlPreviewDescription, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlPreviewDescriptionIndex, rowIndex, false);
        }
        String urlPreviewFinalUrl = ((v) object).getUrlPreviewFinalUrl();
        if (urlPreviewFinalUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlPreviewFinalUrlIndex, rowIndex, urlPreviewFinalUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlPreviewFinalUrlIndex, rowIndex, false);
        }
        String urlPreviewTitle = ((v) object).getUrlPreviewTitle();
        if (urlPreviewTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlPreviewTitleIndex, rowIndex, urlPreviewTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlPreviewTitleIndex, rowIndex, false);
        }
        String urlPreviewSubTitle = ((v) object).getUrlPreviewSubTitle();
        if (urlPreviewSubTitle != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlPreviewSubTitleIndex, rowIndex, urlPreviewSubTitle, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlPreviewSubTitleIndex, rowIndex, false);
        }
        String urlPreviewImagePath = ((v) object).getUrlPreviewImagePath();
        if (urlPreviewImagePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.urlPreviewImagePathIndex, rowIndex, urlPreviewImagePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.urlPreviewImagePathIndex, rowIndex, false);
        }
        String replyMessageBody = ((v) object).getReplyMessageBody();
        if (replyMessageBody != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.replyMessageBodyIndex, rowIndex, replyMessageBody, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.replyMessageBodyIndex, rowIndex, false);
        }
        String replyStoryBody = ((v) object).getReplyStoryBody();
        if (replyStoryBody != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.replyStoryBodyIndex, rowIndex, replyStoryBody, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.replyStoryBodyIndex, rowIndex, false);
        }
        String groupMessageReceivers = ((v) object).getGroupMessageReceivers();
        if (groupMessageReceivers != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupMessageReceiversIndex, rowIndex, groupMessageReceivers, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupMessageReceiversIndex, rowIndex, false);
        }
        String groupMessageDeliverUsers = ((v) object).getGroupMessageDeliverUsers();
        if (groupMessageDeliverUsers != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupMessageDeliverUsersIndex, rowIndex, groupMessageDeliverUsers, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupMessageDeliverUsersIndex, rowIndex, false);
        }
        String groupMessageSeenUsers = ((v) object).getGroupMessageSeenUsers();
        if (groupMessageSeenUsers != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupMessageSeenUsersIndex, rowIndex, groupMessageSeenUsers, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupMessageSeenUsersIndex, rowIndex, false);
        }
        String fileName = ((v) object).getFileName();
        if (fileName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fileNameIndex, rowIndex, fileName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fileNameIndex, rowIndex, false);
        }
        String fileSize = ((v) object).getFileSize();
        if (fileSize != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fileSizeIndex, rowIndex, fileSize, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fileSizeIndex, rowIndex, false);
        }
        String externalFileName = ((v) object).getExternalFileName();
        if (externalFileName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.externalFileNameIndex, rowIndex, externalFileName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.externalFileNameIndex, rowIndex, false);
        }
        String arElementId = ((v) object).getArElementId();
        if (arElementId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.arElementIdIndex, rowIndex, arElementId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.arElementIdIndex, rowIndex, false);
        }
        String replyMessageId = ((v) object).getReplyMessageId();
        if (replyMessageId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.replyMessageIdIndex, rowIndex, replyMessageId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.replyMessageIdIndex, rowIndex, false);
        }
        String replyStoryId = ((v) object).getReplyStoryId();
        if (replyStoryId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.replyStoryIdIndex, rowIndex, replyStoryId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.replyStoryIdIndex, rowIndex, false);
        }
        // The int values widen to long here, so getMsgType later reads back exactly what was
        // inserted.
        Table.nativeSetLong(tableNativePtr, columnInfo.msgTypeIndex, rowIndex, ((v) object).getMsgType(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.replyMsgTypeIndex, rowIndex, ((v) object).getReplyMsgType(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.replyStoryTypeIndex, rowIndex, ((v) object).getReplyStoryType(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.totalSizeIndex, rowIndex, ((v) object).getTotalSize(), false);

        // Each link uses the row index cached for its target if one exists; otherwise the target
        // is inserted first and its returned index is used.
        User replyStorySenderObj = ((v) object).getReplyStorySender();
        if (replyStorySenderObj != null) {
            Long cacheItemIndexreplyStorySender = cache.get(replyStorySenderObj);
            if (cacheItemIndexreplyStorySender == null) {
                // ac.insert receives the same cache, so a User linked from several fields is
                // written once and then found by its index.
                cacheItemIndexreplyStorySender = ac.insert(realm, replyStorySenderObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.replyStorySenderIndex, rowIndex, cacheItemIndexreplyStorySender, false);
        } else {
            // An empty link in the source nullifies the stored link, which matters when an
            // existing row was reused.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.replyStorySenderIndex, rowIndex);
        }

        User replyMessageSenderObj = ((v) object).getReplyMessageSender();
        if (replyMessageSenderObj != null) {
            Long cacheItemIndexreplyMessageSender = cache.get(replyMessageSenderObj);
            if (cacheItemIndexreplyMessageSender == null) {
                cacheItemIndexreplyMessageSender = ac.insert(realm, replyMessageSenderObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.replyMessageSenderIndex, rowIndex, cacheItemIndexreplyMessageSender, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.replyMessageSenderIndex, rowIndex);
        }

        User senderObj = ((v) object).getSender();
        if (senderObj != null) {
            Long cacheItemIndexsender = cache.get(senderObj);
            if (cacheItemIndexsender == null) {
                cacheItemIndexsender = ac.insert(realm, senderObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.senderIndex, rowIndex, cacheItemIndexsender, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.senderIndex, rowIndex);
        }

        User receiverObj = ((v) object).getReceiver();
        if (receiverObj != null) {
            Long cacheItemIndexreceiver = cache.get(receiverObj);
            if (cacheItemIndexreceiver == null) {
                cacheItemIndexreceiver = ac.insert(realm, receiverObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.receiverIndex, rowIndex, cacheItemIndexreceiver, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.receiverIndex, rowIndex);
        }

        // The group link is read through getStoryMetadata and inserted through m.insert when it is
        // not yet cached.
        Group receiverGroupObj = ((v) object).getStoryMetadata();
        if (receiverGroupObj != null) {
            Long cacheItemIndexreceiverGroup = cache.get(receiverGroupObj);
            if (cacheItemIndexreceiverGroup == null) {
                cacheItemIndexreceiverGroup = m.insert(realm, receiverGroupObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.receiverGroupIndex, rowIndex, cacheItemIndexreceiverGroup, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.receiverGroupIndex, rowIndex);
        }

        // The call-history link is read through getStoryStatistics and inserted through e_2.insert
        // when it is not yet cached.
        CallRecord callHistoryObj = ((v) object).getStoryStatistics();
        if (callHistoryObj != null) {
            Long cacheItemIndexcallHistory = cache.get(callHistoryObj);
            if (cacheItemIndexcallHistory == null) {
                cacheItemIndexcallHistory = e_2.insert(realm, callHistoryObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.callHistoryIndex, rowIndex, cacheItemIndexcallHistory, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.callHistoryIndex, rowIndex);
        }

        // The returned index is the row just written, whether it was found by key or newly
        // created.
        return rowIndex;
    }

    /**
     * Overwrites the row behind realmObject with every column from newObject, links included, and
     * returns realmObject itself. Linked objects are always resolved with update set to true,
     * whatever flag the caller of copyOrUpdate passed.
     */
    static Message update(Realm realm, a_2 columnInfo, Message realmObject, Message newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        v realmObjectSource = (v) newObject;
        Table table = realm.getTable(Message.class);
        // A fresh builder collects all values; unlike copy, links are added to the builder too
        // rather than set afterwards.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        builder.addInteger(columnInfo.creationDateIndex, realmObjectSource.getCreationDate());
        builder.addInteger(columnInfo.deliveredDateIndex, realmObjectSource.getDeliveredDate());
        builder.addInteger(columnInfo.seenDateIndex, realmObjectSource.getSeenDate());
        builder.addInteger(columnInfo.sentDateIndex, realmObjectSource.getSentDate());
        builder.addBoolean(columnInfo.deliveredIndex, realmObjectSource.isDelivered());
        builder.addBoolean(columnInfo.downloadedIndex, realmObjectSource.isDownloaded());
        builder.addBoolean(columnInfo.removedIndex, realmObjectSource.isRemoved());
        builder.addBoolean(columnInfo.seenIndex, realmObjectSource.isSeen());
        builder.addBoolean(columnInfo.sentReceiptsEnabledIndex, realmObjectSource.isSentReceiptsEnabled());
        builder.addBoolean(columnInfo.sentIndex, realmObjectSource.isSent());
        builder.addBoolean(columnInfo.unsentIndex, realmObjectSource.isUnsent());
        builder.addBoolean(columnInfo.uploadedIndex, realmObjectSource.isUploaded());
        builder.addBoolean(columnInfo.isMissedVideoIndex, realmObjectSource.isMissedVideo());
        builder.addBoolean(columnInfo.isGroupMsgIndex, realmObjectSource.isGroupMsg());
        builder.addBoolean(columnInfo.isReplyIndex, realmObjectSource.isReply());
        builder.addBoolean(columnInfo.isStoryReplyIndex, realmObjectSource.isStoryReply());
        builder.addBoolean(columnInfo.isTransformedIndex, realmObjectSource.isTransformed());
        builder.addInteger(columnInfo.durationIndex, realmObjectSource.getDuration());
        builder.addString(columnInfo.locationMessageFilePathIndex, realmObjectSource.getLocationMessageFilePath());
        builder.addString(columnInfo.multimediaURLIndex, realmObjectSource.getMultimediaURL());
        builder.addString(columnInfo.messageBodyIndex, realmObjectSource.getMessageBody());
        builder.addString(columnInfo.mediaTextIndex, realmObjectSource.getMediaText());
        builder.addString(columnInfo.urlPreviewDescriptionIndex, realmObjectSource.getUrlPreviewDescription());
        builder.addString(columnInfo.urlPreviewFinalUrlIndex, realmObjectSource.getUrlPreviewFinalUrl());
        builder.addString(columnInfo.urlPreviewTitleIndex, realmObjectSource.getUrlPreviewTitle());
        builder.addString(columnInfo.urlPreviewSubTitleIndex, realmObjectSource.getUrlPreviewSubTitle());
        builder.addString(columnInfo.urlPreviewImagePathIndex, realmObjectSource.getUrlPreviewImagePath());
        builder.addString(columnInfo.replyMessageBodyIndex, realmObjectSource.getReplyMessageBody());
        builder.addString(columnInfo.replyStoryBodyIndex, realmObjectSource.getReplyStoryBody());
        builder.addString(columnInfo.groupMessageReceiversIndex, realmObjectSource.getGroupMessageReceivers());
        builder.addString(columnInfo.groupMessageDeliverUsersIndex, realmObjectSource.getGroupMessageDeliverUsers());
        builder.addString(columnInfo.groupMessageSeenUsersIndex, realmObjectSource.getGroupMessageSeenUsers());
        builder.addString(columnInfo.fileNameIndex, realmObjectSource.getFileName());
        builder.addString(columnInfo.fileSizeIndex, realmObjectSource.getFileSize());
        builder.addString(columnInfo.externalFileNameIndex, realmObjectSource.getExternalFileName());
        builder.addString(columnInfo.arElementIdIndex, realmObjectSource.getArElementId());
        // The key is written again with the same value that was used to find the row, so the row
        // keeps its identity.
        builder.addString(columnInfo.messageIdIndex, realmObjectSource.getMessageId());
        builder.addString(columnInfo.replyMessageIdIndex, realmObjectSource.getReplyMessageId());
        builder.addString(columnInfo.replyStoryIdIndex, realmObjectSource.getReplyStoryId());
        builder.addInteger(columnInfo.msgTypeIndex, realmObjectSource.getMsgType());
        builder.addInteger(columnInfo.replyMsgTypeIndex, realmObjectSource.getReplyMsgType());
        builder.addInteger(columnInfo.replyStoryTypeIndex, realmObjectSource.getReplyStoryType());
        builder.addInteger(columnInfo.totalSizeIndex, realmObjectSource.getTotalSize());

        {
            // Each link goes through its own block: null becomes addNull, which clears the link; a
            // cached target is reused; otherwise the target is copied or updated recursively.
            User replyStorySenderObj = realmObjectSource.getReplyStorySender();
            if (replyStorySenderObj == null) {
                builder.addNull(columnInfo.replyStorySenderIndex);
            } else {
                User cachereplyStorySenderUser = (User) cache.get(replyStorySenderObj);
                if (cachereplyStorySenderUser != null) {
                    builder.addObject(columnInfo.replyStorySenderIndex, cachereplyStorySenderUser);
                } else {
                    // Recursion passes true, so a linked User with a known key updates its
                    // existing row instead of adding a new one.
                    builder.addObject(columnInfo.replyStorySenderIndex, ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), replyStorySenderObj, true, cache, flags));
                }
            }
        }

        {
            User replyMessageSenderObj = realmObjectSource.getReplyMessageSender();
            if (replyMessageSenderObj == null) {
                builder.addNull(columnInfo.replyMessageSenderIndex);
            } else {
                User cachereplyMessageSenderUser = (User) cache.get(replyMessageSenderObj);
                if (cachereplyMessageSenderUser != null) {
                    builder.addObject(columnInfo.replyMessageSenderIndex, cachereplyMessageSenderUser);
                } else {
                    builder.addObject(columnInfo.replyMessageSenderIndex, ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), replyMessageSenderObj, true, cache, flags));
                }
            }
        }

        {
            User senderObj = realmObjectSource.getSender();
            if (senderObj == null) {
                builder.addNull(columnInfo.senderIndex);
            } else {
                User cachesenderUser = (User) cache.get(senderObj);
                if (cachesenderUser != null) {
                    builder.addObject(columnInfo.senderIndex, cachesenderUser);
                } else {
                    builder.addObject(columnInfo.senderIndex, ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), senderObj, true, cache, flags));
                }
            }
        }

        {
            User receiverObj = realmObjectSource.getReceiver();
            if (receiverObj == null) {
                builder.addNull(columnInfo.receiverIndex);
            } else {
                User cachereceiverUser = (User) cache.get(receiverObj);
                if (cachereceiverUser != null) {
                    builder.addObject(columnInfo.receiverIndex, cachereceiverUser);
                } else {
                    builder.addObject(columnInfo.receiverIndex, ac.copyOrUpdate(realm, (ac.a_2) realm.getSchema().getColumnInfo(User.class), receiverObj, true, cache, flags));
                }
            }
        }

        {
            // The group link is read through getStoryMetadata and resolved through m.copyOrUpdate
            // when it is not cached.
            Group receiverGroupObj = realmObjectSource.getStoryMetadata();
            if (receiverGroupObj == null) {
                builder.addNull(columnInfo.receiverGroupIndex);
            } else {
                Group cachereceiverGroupGroup = (Group) cache.get(receiverGroupObj);
                if (cachereceiverGroupGroup != null) {
                    builder.addObject(columnInfo.receiverGroupIndex, cachereceiverGroupGroup);
                } else {
                    builder.addObject(columnInfo.receiverGroupIndex, m.copyOrUpdate(realm, (m.a_2) realm.getSchema().getColumnInfo(Group.class), receiverGroupObj, true, cache, flags));
                }
            }
        }

        {
            // The call-history link is read through getStoryStatistics and resolved through
            // e_2.copyOrUpdate when it is not cached.
            CallRecord callHistoryObj = realmObjectSource.getStoryStatistics();
            if (callHistoryObj == null) {
                builder.addNull(columnInfo.callHistoryIndex);
            } else {
                CallRecord cachecallHistoryCallRecord = (CallRecord) cache.get(callHistoryObj);
                if (cachecallHistoryCallRecord != null) {
                    builder.addObject(columnInfo.callHistoryIndex, cachecallHistoryCallRecord);
                } else {
                    builder.addObject(columnInfo.callHistoryIndex, e_2.copyOrUpdate(realm, (e_2.a_2) realm.getSchema().getColumnInfo(CallRecord.class), callHistoryObj, true, cache, flags));
                }
            }
        }

        // All collected values are applied to the existing object in one builder call; the proxy
        // passed in already views that row, so it is what gets returned.
        builder.updateExistingObject();
        return realmObject;
    }

    /**
     * Builds a one-line dump of every column in schema order. Links show only the target type name
     * or "null", so printing a message never walks into linked objects and cannot loop through
     * cycles.
     */
    @Override
    public String toString() {
        // An invalid object, for example one whose row was deleted or whose Realm was closed,
        // returns a fixed text instead of reading columns that would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MTSMessage = proxy[");
        stringBuilder.append("{creationDate:");
        stringBuilder.append(getCreationDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deliveredDate:");
        stringBuilder.append(getDeliveredDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seenDate:");
        stringBuilder.append(getSeenDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentDate:");
        stringBuilder.append(getSentDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{delivered:");
        stringBuilder.append(isDelivered());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{downloaded:");
        stringBuilder.append(isDownloaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{removed:");
        stringBuilder.append(isRemoved());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seen:");
        stringBuilder.append(isSeen());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentReceiptsEnabled:");
        stringBuilder.append(isSentReceiptsEnabled());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sent:");
        stringBuilder.append(isSent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unsent:");
        stringBuilder.append(isUnsent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uploaded:");
        stringBuilder.append(isUploaded());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isMissedVideo:");
        stringBuilder.append(isMissedVideo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isGroupMsg:");
        stringBuilder.append(isGroupMsg());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isReply:");
        stringBuilder.append(isReply());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isStoryReply:");
        stringBuilder.append(isStoryReply());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isTransformed:");
        stringBuilder.append(isTransformed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{duration:");
        stringBuilder.append(getDuration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{locationMessageFilePath:");
        // Each optional string prints the word null when absent, since the getter result is
        // checked before it is appended.
        stringBuilder.append(getLocationMessageFilePath() != null ? getLocationMessageFilePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{multimediaURL:");
        stringBuilder.append(getMultimediaURL() != null ? getMultimediaURL() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageBody:");
        stringBuilder.append(getMessageBody() != null ? getMessageBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaText:");
        stringBuilder.append(getMediaText() != null ? getMediaText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{urlPreviewDescription:");
        stringBuilder.append(getUrlPreviewDescription() != null ? getUrlPreviewDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{urlPreviewFinalUrl:");
        stringBuilder.append(getUrlPreviewFinalUrl() != null ? getUrlPreviewFinalUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{urlPreviewTitle:");
        stringBuilder.append(getUrlPreviewTitle() != null ? getUrlPreviewTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{urlPreviewSubTitle:");
        stringBuilder.append(getUrlPreviewSubTitle() != null ? getUrlPreviewSubTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{urlPreviewImagePath:");
        stringBuilder.append(getUrlPreviewImagePath() != null ? getUrlPreviewImagePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyMessageBody:");
        stringBuilder.append(getReplyMessageBody() != null ? getReplyMessageBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyStoryBody:");
        stringBuilder.append(getReplyStoryBody() != null ? getReplyStoryBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupMessageReceivers:");
        stringBuilder.append(getGroupMessageReceivers() != null ? getGroupMessageReceivers() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupMessageDeliverUsers:");
        stringBuilder.append(getGroupMessageDeliverUsers() != null ? getGroupMessageDeliverUsers() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupMessageSeenUsers:");
        stringBuilder.append(getGroupMessageSeenUsers() != null ? getGroupMessageSeenUsers() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileName:");
        stringBuilder.append(getFileName() != null ? getFileName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fileSize:");
        stringBuilder.append(getFileSize() != null ? getFileSize() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{externalFileName:");
        stringBuilder.append(getExternalFileName() != null ? getExternalFileName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{arElementId:");
        stringBuilder.append(getArElementId() != null ? getArElementId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageId:");
        stringBuilder.append(getMessageId() != null ? getMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyMessageId:");
        stringBuilder.append(getReplyMessageId() != null ? getReplyMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyStoryId:");
        stringBuilder.append(getReplyStoryId() != null ? getReplyStoryId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{msgType:");
        stringBuilder.append(getMsgType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyMsgType:");
        stringBuilder.append(getReplyMsgType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyStoryType:");
        stringBuilder.append(getReplyStoryType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalSize:");
        stringBuilder.append(getTotalSize());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyStorySender:");
        // A present link prints the target table name, MTSUser here, not the linked object's
        // fields.
        stringBuilder.append(getReplyStorySender() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replyMessageSender:");
        stringBuilder.append(getReplyMessageSender() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        stringBuilder.append(getSender() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{receiver:");
        stringBuilder.append(getReceiver() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{receiverGroup:");
        stringBuilder.append(getStoryMetadata() != null ? "MTSGroup" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callHistory:");
        stringBuilder.append(getStoryStatistics() != null ? "MTSCallingHistory" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Gives the framework and the static helpers access to this proxy's Realm and row; copy,
     * update and the link setters read the target row index through it.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * The hash depends only on Realm path, table name and row index, matching equals. The 64-bit
     * row index is folded into an int by xoring its halves: index 4294967298 (2^32 + 2) gives
     * 4294967298 ^ 1 = 4294967299, which casts to 3.
     */
    @Override
    public int hashCode() {
        // The path and table name each add 0 when null, so the hash can still be computed for
        // them.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same row of the same
     * table in a Realm at the same path; two proxy objects made separately for one row compare
     * equal, and field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared instead of instanceof, so only another u can be equal, never a
        // plain Message holding the same values.
        if (o == null || getClass() != o.getClass()) return false;

        u aMTSMessage = (u)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aMTSMessage.proxyState.getRealm$realm().getPath();
        // Paths are compared with null allowed on both sides: two null paths match, one null and
        // one non-null do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aMTSMessage.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is checked last, after the path and table name have matched.
        if (proxyState.getRow$realm().getIndex() != aMTSMessage.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    /**
     * Column keys for MTSMessage, looked up once per schema and shared by every proxy bound to
     * that Realm; each field holds the key of the column with the same name.
     */
    static final class a_2 extends ColumnInfo {

        long creationDateIndex;
        long deliveredDateIndex;
        long seenDateIndex;
        long sentDateIndex;
        long deliveredIndex;
        long downloadedIndex;
        long removedIndex;
        long seenIndex;
        long sentReceiptsEnabledIndex;
        long sentIndex;
        long unsentIndex;
        long uploadedIndex;
        long isMissedVideoIndex;
        long isGroupMsgIndex;
        long isReplyIndex;
        long isStoryReplyIndex;
        long isTransformedIndex;
        long durationIndex;
        long locationMessageFilePathIndex;
        long multimediaURLIndex;
        long messageBodyIndex;
        long mediaTextIndex;
        long urlPreviewDescriptionIndex;
        long urlPreviewFinalUrlIndex;
        long urlPreviewTitleIndex;
        long urlPreviewSubTitleIndex;
        long urlPreviewImagePathIndex;
        long replyMessageBodyIndex;
        long replyStoryBodyIndex;
        long groupMessageReceiversIndex;
        long groupMessageDeliverUsersIndex;
        long groupMessageSeenUsersIndex;
        long fileNameIndex;
        long fileSizeIndex;
        long externalFileNameIndex;
        long arElementIdIndex;
        long messageIdIndex;
        long replyMessageIdIndex;
        long replyStoryIdIndex;
        long msgTypeIndex;
        long replyMsgTypeIndex;
        long replyStoryTypeIndex;
        long totalSizeIndex;
        long replyStorySenderIndex;
        long replyMessageSenderIndex;
        long senderIndex;
        long receiverIndex;
        long receiverGroupIndex;
        long callHistoryIndex;
        /**
         * Taken from objectSchemaInfo.b() and passed to every OsObjectBuilder made in copy and
         * update.
         */
        long maxColumnIndexValue;

        /**
         * super(49) sizes the base map for the 49 columns registered below. Each addColumnDetails
         * call looks up one column by name in the MTSMessage schema and records it, with the Java
         * name and stored name identical for every column here.
         */
        a_2(OsSchemaInfo schemaInfo) {
            super(49);
            // The class name must match the one in createExpectedObjectSchemaInfo, or the lookup
            // would not find this table's schema.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MTSMessage");
            this.creationDateIndex = addColumnDetails("creationDate", "creationDate", objectSchemaInfo);
            this.deliveredDateIndex = addColumnDetails("deliveredDate", "deliveredDate", objectSchemaInfo);
            this.seenDateIndex = addColumnDetails("seenDate", "seenDate", objectSchemaInfo);
            this.sentDateIndex = addColumnDetails("sentDate", "sentDate", objectSchemaInfo);
            this.deliveredIndex = addColumnDetails("delivered", "delivered", objectSchemaInfo);
            this.downloadedIndex = addColumnDetails("downloaded", "downloaded", objectSchemaInfo);
            this.removedIndex = addColumnDetails("removed", "removed", objectSchemaInfo);
            this.seenIndex = addColumnDetails("seen", "seen", objectSchemaInfo);
            this.sentReceiptsEnabledIndex = addColumnDetails("sentReceiptsEnabled", "sentReceiptsEnabled", objectSchemaInfo);
            this.sentIndex = addColumnDetails("sent", "sent", objectSchemaInfo);
            this.unsentIndex = addColumnDetails("unsent", "unsent", objectSchemaInfo);
            this.uploadedIndex = addColumnDetails("uploaded", "uploaded", objectSchemaInfo);
            this.isMissedVideoIndex = addColumnDetails("isMissedVideo", "isMissedVideo", objectSchemaInfo);
            this.isGroupMsgIndex = addColumnDetails("isGroupMsg", "isGroupMsg", objectSchemaInfo);
            this.isReplyIndex = addColumnDetails("isReply", "isReply", objectSchemaInfo);
            this.isStoryReplyIndex = addColumnDetails("isStoryReply", "isStoryReply", objectSchemaInfo);
            this.isTransformedIndex = addColumnDetails("isTransformed", "isTransformed", objectSchemaInfo);
            this.durationIndex = addColumnDetails("duration", "duration", objectSchemaInfo);
            this.locationMessageFilePathIndex = addColumnDetails("locationMessageFilePath", "locationMessageFilePath", objectSchemaInfo);
            this.multimediaURLIndex = addColumnDetails("multimediaURL", "multimediaURL", objectSchemaInfo);
            this.messageBodyIndex = addColumnDetails("messageBody", "messageBody", objectSchemaInfo);
            this.mediaTextIndex = addColumnDetails("mediaText", "mediaText", objectSchemaInfo);
            this.urlPreviewDescriptionIndex = addColumnDetails("urlPreviewDescription", "urlPreviewDescription", objectSchemaInfo);
            this.urlPreviewFinalUrlIndex = addColumnDetails("urlPreviewFinalUrl", "urlPreviewFinalUrl", objectSchemaInfo);
            this.urlPreviewTitleIndex = addColumnDetails("urlPreviewTitle", "urlPreviewTitle", objectSchemaInfo);
            this.urlPreviewSubTitleIndex = addColumnDetails("urlPreviewSubTitle", "urlPreviewSubTitle", objectSchemaInfo);
            this.urlPreviewImagePathIndex = addColumnDetails("urlPreviewImagePath", "urlPreviewImagePath", objectSchemaInfo);
            this.replyMessageBodyIndex = addColumnDetails("replyMessageBody", "replyMessageBody", objectSchemaInfo);
            this.replyStoryBodyIndex = addColumnDetails("replyStoryBody", "replyStoryBody", objectSchemaInfo);
            this.groupMessageReceiversIndex = addColumnDetails("groupMessageReceivers", "groupMessageReceivers", objectSchemaInfo);
            this.groupMessageDeliverUsersIndex = addColumnDetails("groupMessageDeliverUsers", "groupMessageDeliverUsers", objectSchemaInfo);
            this.groupMessageSeenUsersIndex = addColumnDetails("groupMessageSeenUsers", "groupMessageSeenUsers", objectSchemaInfo);
            this.fileNameIndex = addColumnDetails("fileName", "fileName", objectSchemaInfo);
            this.fileSizeIndex = addColumnDetails("fileSize", "fileSize", objectSchemaInfo);
            this.externalFileNameIndex = addColumnDetails("externalFileName", "externalFileName", objectSchemaInfo);
            this.arElementIdIndex = addColumnDetails("arElementId", "arElementId", objectSchemaInfo);
            this.messageIdIndex = addColumnDetails("messageId", "messageId", objectSchemaInfo);
            this.replyMessageIdIndex = addColumnDetails("replyMessageId", "replyMessageId", objectSchemaInfo);
            this.replyStoryIdIndex = addColumnDetails("replyStoryId", "replyStoryId", objectSchemaInfo);
            this.msgTypeIndex = addColumnDetails("msgType", "msgType", objectSchemaInfo);
            this.replyMsgTypeIndex = addColumnDetails("replyMsgType", "replyMsgType", objectSchemaInfo);
            this.replyStoryTypeIndex = addColumnDetails("replyStoryType", "replyStoryType", objectSchemaInfo);
            this.totalSizeIndex = addColumnDetails("totalSize", "totalSize", objectSchemaInfo);
            this.replyStorySenderIndex = addColumnDetails("replyStorySender", "replyStorySender", objectSchemaInfo);
            this.replyMessageSenderIndex = addColumnDetails("replyMessageSender", "replyMessageSender", objectSchemaInfo);
            this.senderIndex = addColumnDetails("sender", "sender", objectSchemaInfo);
            this.receiverIndex = addColumnDetails("receiver", "receiver", objectSchemaInfo);
            this.receiverGroupIndex = addColumnDetails("receiverGroup", "receiverGroup", objectSchemaInfo);
            this.callHistoryIndex = addColumnDetails("callHistory", "callHistory", objectSchemaInfo);
            // Read last, after every column has been registered from the same objectSchemaInfo.
            this.maxColumnIndexValue = objectSchemaInfo.b();
        }

        /**
         * Copies every column key, and maxColumnIndexValue, from src into dst, so dst ends up
         * describing the same table layout. Both arguments are cast to a_2, so another ColumnInfo
         * type throws ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final a_2 srcInfo = (a_2) src;
            final a_2 dstInfo = (a_2) dst;
            dstInfo.creationDateIndex = srcInfo.creationDateIndex;
            dstInfo.deliveredDateIndex = srcInfo.deliveredDateIndex;
            dstInfo.seenDateIndex = srcInfo.seenDateIndex;
            dstInfo.sentDateIndex = srcInfo.sentDateIndex;
            dstInfo.deliveredIndex = srcInfo.deliveredIndex;
            dstInfo.downloadedIndex = srcInfo.downloadedIndex;
            dstInfo.removedIndex = srcInfo.removedIndex;
            dstInfo.seenIndex = srcInfo.seenIndex;
            dstInfo.sentReceiptsEnabledIndex = srcInfo.sentReceiptsEnabledIndex;
            dstInfo.sentIndex = srcInfo.sentIndex;
            dstInfo.unsentIndex = srcInfo.unsentIndex;
            dstInfo.uploadedIndex = srcInfo.uploadedIndex;
            dstInfo.isMissedVideoIndex = srcInfo.isMissedVideoIndex;
            dstInfo.isGroupMsgIndex = srcInfo.isGroupMsgIndex;
            dstInfo.isReplyIndex = srcInfo.isReplyIndex;
            dstInfo.isStoryReplyIndex = srcInfo.isStoryReplyIndex;
            dstInfo.isTransformedIndex = srcInfo.isTransformedIndex;
            dstInfo.durationIndex = srcInfo.durationIndex;
            dstInfo.locationMessageFilePathIndex = srcInfo.locationMessageFilePathIndex;
            dstInfo.multimediaURLIndex = srcInfo.multimediaURLIndex;
            dstInfo.messageBodyIndex = srcInfo.messageBodyIndex;
            dstInfo.mediaTextIndex = srcInfo.mediaTextIndex;
            dstInfo.urlPreviewDescriptionIndex = srcInfo.urlPreviewDescriptionIndex;
            dstInfo.urlPreviewFinalUrlIndex = srcInfo.urlPreviewFinalUrlIndex;
            dstInfo.urlPreviewTitleIndex = srcInfo.urlPreviewTitleIndex;
            dstInfo.urlPreviewSubTitleIndex = srcInfo.urlPreviewSubTitleIndex;
            dstInfo.urlPreviewImagePathIndex = srcInfo.urlPreviewImagePathIndex;
            dstInfo.replyMessageBodyIndex = srcInfo.replyMessageBodyIndex;
            dstInfo.replyStoryBodyIndex = srcInfo.replyStoryBodyIndex;
            dstInfo.groupMessageReceiversIndex = srcInfo.groupMessageReceiversIndex;
            dstInfo.groupMessageDeliverUsersIndex = srcInfo.groupMessageDeliverUsersIndex;
            dstInfo.groupMessageSeenUsersIndex = srcInfo.groupMessageSeenUsersIndex;
            dstInfo.fileNameIndex = srcInfo.fileNameIndex;
            dstInfo.fileSizeIndex = srcInfo.fileSizeIndex;
            dstInfo.externalFileNameIndex = srcInfo.externalFileNameIndex;
            dstInfo.arElementIdIndex = srcInfo.arElementIdIndex;
            dstInfo.messageIdIndex = srcInfo.messageIdIndex;
            dstInfo.replyMessageIdIndex = srcInfo.replyMessageIdIndex;
            dstInfo.replyStoryIdIndex = srcInfo.replyStoryIdIndex;
            dstInfo.msgTypeIndex = srcInfo.msgTypeIndex;
            dstInfo.replyMsgTypeIndex = srcInfo.replyMsgTypeIndex;
            dstInfo.replyStoryTypeIndex = srcInfo.replyStoryTypeIndex;
            dstInfo.totalSizeIndex = srcInfo.totalSizeIndex;
            dstInfo.replyStorySenderIndex = srcInfo.replyStorySenderIndex;
            dstInfo.replyMessageSenderIndex = srcInfo.replyMessageSenderIndex;
            dstInfo.senderIndex = srcInfo.senderIndex;
            dstInfo.receiverIndex = srcInfo.receiverIndex;
            dstInfo.receiverGroupIndex = srcInfo.receiverGroupIndex;
            dstInfo.callHistoryIndex = srcInfo.callHistoryIndex;
            // maxColumnIndexValue is copied along with the keys, so builders created from dst are
            // sized the same as those from src.
            dstInfo.maxColumnIndexValue = srcInfo.maxColumnIndexValue;
        }
    }
}
