/*
 * Maps Message2 objects onto rows of the MTSNotifications table of a Realm database, which has
 * eight columns and uses messageId as the column it searches by key. Accessors read and write the
 * row held by proxyState at column indices cached in columnInfo, and both are set up by M_. The
 * static copyOrUpdate, copy, update and insert methods move values from a source Message2 into the
 * table. They use a caller-supplied cache so that an object met twice maps to one row. equals and
 * hashCode compare realm path, table name and row index, never field values.
 */
package io.realm;

import io.realm.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.model.Message2;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class MTSNotificationsRealmProxy extends Message2
        implements RealmObjectProxy,
        MTSNotificationsRealmProxyInterface {

    /**
     * Built once when the class loads and returned by defaultNotificationId; it lists the eight
     * columns in the order createExpectedSchemaInfo adds them.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedSchemaInfo();
    /**
     * columnInfo and proxyState stay null until M_ runs, and every accessor dereferences them, so
     * an accessor called earlier throws NullPointerException.
     */
    private MTSNotificationsColumnInfo columnInfo;
    private ProxyState<Message2> proxyState;

    MTSNotificationsRealmProxy() {
        proxyState.f();
    }

    @Override
    public void M_() {
        // Returns early so that a second call keeps the state and column info set by the first.
        if (proxyState != null) {
            return;
        }
        // Reads the values put into the context by realmOC.a(...) in createProxyFromRow and
        // copyOrUpdate; the cast requires the context to hold an MTSNotificationsColumnInfo.
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.f.get();
        columnInfo = (MTSNotificationsColumnInfo) realmObjectContext.c();
        proxyState = new ProxyState<Message2>(this);
        proxyState.a(realmObjectContext.a());
        proxyState.a(realmObjectContext.b());
        proxyState.a(realmObjectContext.d());
        proxyState.a(realmObjectContext.e());
    }

    @Override
    public String getPushBody() {
        // proxyState.a() yields the BaseRealm, and its e() is called before every read and in the
        // second branch of every setter.
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.pushBodyIndex);
    }

    @Override
    public void setPushBody(String value) {
        // Setters take one of two paths. When proxyState.e() is true, the write goes through the
        // row's table with a trailing true, and it is dropped without error if proxyState.c() is
        // false. Otherwise the realm's e() runs and the row is written directly.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            // Null takes its own call in both paths, so setString and the table write only ever
            // receive non-null strings.
            if (value == null) {
                row.getTable().a(columnInfo.pushBodyIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.pushBodyIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.pushBodyIndex);
            } else {
                proxyState.b().setString(columnInfo.pushBodyIndex, value);
            }
        }
    }

    @Override
    public String getSenderId() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.senderIdIndex);
    }

    @Override
    public void setSenderId2(String value) {
        // Same two-path write as setPushBody, applied to the senderId column.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.senderIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.senderIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.senderIdIndex);
            } else {
                proxyState.b().setString(columnInfo.senderIdIndex, value);
            }
        }
    }

    @Override
    public String getGroupId() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.groupIdIndex);
    }

    @Override
    public void setGroupId2(String value) {
        // Same two-path write as setPushBody, applied to the groupId column.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.groupIdIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.groupIdIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.groupIdIndex);
            } else {
                proxyState.b().setString(columnInfo.groupIdIndex, value);
            }
        }
    }

    @Override
    public Date getCreationDate() {
        proxyState.a().e();
        // isNull is checked first, so a null column returns null instead of reaching getDate.
        if (proxyState.b().isNull(columnInfo.creationDateIndex)) {
            return null;
        }
        return proxyState.b().getDate(columnInfo.creationDateIndex);
    }

    @Override
    public void setCreationDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.getTable().a(columnInfo.creationDateIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.creationDateIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().setNull(columnInfo.creationDateIndex);
            } else {
                proxyState.b().setDate(columnInfo.creationDateIndex, value);
            }
        }
    }

    @Override
    public int getThreadId() {
        proxyState.a().e();
        // The column is stored as a long. assignNotificationId, copy, update and insert all write
        // it from an int, so for rows they wrote this cast loses nothing.
        return (int) proxyState.b().getLong(columnInfo.threadIdIndex);
    }

    /**
     * Writes threadId by the same two paths; an int has no null case, so there is no null branch.
     */
    @Override
    public void assignNotificationId(int value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.threadIdIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setLong(columnInfo.threadIdIndex, value);
        }
    }

    @Override
    public boolean isGroupMsg() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.isGroupMsgIndex);
    }

    @Override
    public void setGroupMsg(boolean value) {
        // Same two-path write for isGroupMsg, with no null branch.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.isGroupMsgIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.isGroupMsgIndex, value);
        }
    }

    @Override
    public boolean isMissed() {
        proxyState.a().e();
        return proxyState.b().getBoolean(columnInfo.isMissedIndex);
    }

    @Override
    public void setMissed(boolean value) {
        // Same two-path write for isMissed, with no null branch.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            row.getTable().a(columnInfo.isMissedIndex, row.getIndex(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().setBoolean(columnInfo.isMissedIndex, value);
        }
    }

    /**
     * messageId is the key column searched by copyOrUpdate and insert, and this class declares no
     * setter for it.
     */
    @Override
    public String getMessageId() {
        proxyState.a().e();
        return proxyState.b().getString(columnInfo.messageIdIndex);
    }

    private static OsObjectSchemaInfo createExpectedSchemaInfo() {
        // Names the class MTSNotifications with the count 8, matching the eight fields added
        // below; each later call gives a name, a type and three flags.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSNotifications", 8, 0);
        builder.a("pushBody", RealmFieldType.STRING, false, false, false);
        builder.a("senderId", RealmFieldType.STRING, false, false, false);
        builder.a("groupId", RealmFieldType.STRING, false, false, false);
        builder.a("creationDate", RealmFieldType.DATE, false, false, false);
        // The int and boolean columns set the last flag while the String and Date columns leave it
        // clear, matching which getters can return null.
        builder.a("threadId", RealmFieldType.INTEGER, false, false, true);
        builder.a("isGroupMsg", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isMissed", RealmFieldType.BOOLEAN, false, false, true);
        // messageId is the only field with the first two flags set, and it is the column that
        // copyOrUpdate and insert search by key.
        builder.a("messageId", RealmFieldType.STRING, true, true, false);
        return builder.a();
    }

    /**
     * Returns the same schema instance, built at class load, on every call.
     */
    public static OsObjectSchemaInfo defaultNotificationId() {
        return schemaInfo;
    }

    /**
     * Resolves each column index by field name against the given schema.
     */
    public static MTSNotificationsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new MTSNotificationsColumnInfo(schemaInfo);
    }

    /**
     * Wraps an existing row: it fills the context with the realm, the row and the Message2 column
     * info, constructs the proxy, then calls realmOC.f().
     */
    private static MTSNotificationsRealmProxy createProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext realmOC = BaseRealm.f.get();
        realmOC.a(realm, row, realm.l().c(Message2.class), false,
                Collections.<String>emptyList());
        MTSNotificationsRealmProxy obj = new MTSNotificationsRealmProxy();
        realmOC.f();
        return obj;
    }

    /**
     * Returns a managed Message2 for object. This is object itself if its realm's h() matches, an
     * earlier cached result, or the row with the same messageId updated in place when update is
     * true. Otherwise copy writes a new row.
     */
    public static Message2 copyOrUpdate(Realm realm, MTSNotificationsColumnInfo columnInfo, Message2 object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).L_().a() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).L_().a();
            // Realms whose c fields differ are refused outright; only after that does h() decide
            // whether object can be returned as is.
            if (otherRealm.c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
            // When h() matches, object is returned unchanged and no row is written.
            if (otherRealm.h().equals(realm.h())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext realmOC = BaseRealm.f.get();
        // A source already handled through this cache returns its earlier result, so it maps to
        // one managed object and no second row is made.
        RealmObjectProxy cached = cache.get(object);
        if (cached != null) {
            return (Message2) cached;
        }
        Message2 realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            // Look for an existing row with the same primary key
            Table table = realm.c(Message2.class);
            long pkColumnIndex = columnInfo.messageIdIndex;
            long rowIndex;
            String value = ((MTSNotificationsRealmProxyInterface) object).getMessageId();
            // A null key is searched with l() and a non-null one with b(). For example, if
            // messageId "m1" has no row, the result is NO_MATCH, canUpdate becomes false, and copy
            // makes the row.
            if (value == null) {
                rowIndex = table.l(pkColumnIndex);
            } else {
                rowIndex = table.b(pkColumnIndex, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The proxy is built on the matched row while the context is filled; f() sits
                    // in finally, so it runs even if construction throws.
                    realmOC.a(realm, table.f(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new MTSNotificationsRealmProxy();
                    // Cached before update runs, so later lookups of object in the same cache get
                    // this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmOC.f();
                }
            }
        }
        // canUpdate is true only when update was requested and a row with the key was found.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static Message2 copy(Realm realm, MTSNotificationsColumnInfo columnInfo, Message2 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Returns the earlier result for a source object already handled through this cache.
        RealmObjectProxy realmObjectSource = cache.get(newObject);
        if (realmObjectSource != null) {
            return (Message2) realmObjectSource;
        }

        MTSNotificationsRealmProxyInterface source = (MTSNotificationsRealmProxyInterface) newObject;
        Table table = realm.c(Message2.class);
        // maxColumnIndex sizes the builder, and each value below is placed by its column index.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.a(columnInfo.pushBodyIndex, source.getPushBody());
        builder.a(columnInfo.senderIdIndex, source.getSenderId());
        builder.a(columnInfo.groupIdIndex, source.getGroupId());
        builder.a(columnInfo.creationDateIndex, source.getCreationDate());
        builder.a(columnInfo.threadIdIndex, source.getThreadId());
        builder.a(columnInfo.isGroupMsgIndex, source.isGroupMsg());
        builder.a(columnInfo.isMissedIndex, source.isMissed());
        builder.a(columnInfo.messageIdIndex, source.getMessageId());

        // builder.b() returns the Row that the new proxy wraps; the proxy is then cached under the
        // source object.
        MTSNotificationsRealmProxy realmObjectCopy = createProxyFromRow(realm, builder.b());
        cache.put(newObject, realmObjectCopy);
        return realmObjectCopy;
    }

    /**
     * Writes object through native table calls without building a proxy and returns its row index.
     * When object is a proxy whose realm h() matches, it returns the current index and writes
     * nothing.
     */
    public static long insert(Realm realm, Message2 object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).L_().a() != null
                && ((RealmObjectProxy) object).L_().a().h().equals(realm.h())) {
            return ((RealmObjectProxy) object).L_().b().getIndex();
        }
        Table table = realm.c(Message2.class);
        long tableNativePtr = table.getNativePtr();
        MTSNotificationsColumnInfo columnInfo = (MTSNotificationsColumnInfo) realm.l().c(Message2.class);
        long pkColumnIndex = columnInfo.messageIdIndex;
        String primaryKeyValue = ((MTSNotificationsRealmProxyInterface) object).getMessageId();
        long rowIndex;
        // Finds the row by messageId and creates one with that key on NO_MATCH. A row that already
        // has the key is therefore overwritten field by field, never duplicated.
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // The row index is cached under the source object before its fields are written.
        cache.put(object, rowIndex);
        // Each String or Date column gets nativeSetNull when its getter returns null. Every write
        // here passes false as the last argument, where the setters pass true.
        String realmGet$pushBody = ((MTSNotificationsRealmProxyInterface) object).getPushBody();
        if (realmGet$pushBody != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.pushBodyIndex, rowIndex, realmGet$pushBody, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.pushBodyIndex, rowIndex, false);
        }
        String realmGet$senderId = ((MTSNotificationsRealmProxyInterface) object).getSenderId();
        if (realmGet$senderId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.senderIdIndex, rowIndex, realmGet$senderId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.senderIdIndex, rowIndex, false);
        }
        String realmGet$groupId = ((MTSNotificationsRealmProxyInterface) object).getGroupId();
        if (realmGet$groupId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupIdIndex, rowIndex, realmGet$groupId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupIdIndex, rowIndex, false);
        }
        Date realmGet$creationDate = ((MTSNotificationsRealmProxyInterface) object).getCreationDate();
        if (realmGet$creationDate != null) {
            // Dates are stored as epoch milliseconds through getTime(); a Date 1500 ms after the
            // epoch writes 1500.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.creationDateIndex, rowIndex, realmGet$creationDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.creationDateIndex, rowIndex, false);
        }
        // int and boolean columns have no null case and are written directly. messageId is not
        // written because the row was found or created by that key.
        Table.nativeSetLong(tableNativePtr, columnInfo.threadIdIndex, rowIndex, ((MTSNotificationsRealmProxyInterface) object).getThreadId(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isGroupMsgIndex, rowIndex, ((MTSNotificationsRealmProxyInterface) object).isGroupMsg(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.isMissedIndex, rowIndex, ((MTSNotificationsRealmProxyInterface) object).isMissed(), false);
        return rowIndex;
    }

    /**
     * Overwrites all eight columns of the existing row from newObject, including messageId with
     * the value the row was found by. The builder.a() call applies the values, and the method
     * returns realmObject, the managed proxy, rather than newObject.
     */
    static Message2 update(Realm realm, MTSNotificationsColumnInfo columnInfo, Message2 realmObject, Message2 newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        MTSNotificationsRealmProxyInterface realmObjectTarget = (MTSNotificationsRealmProxyInterface) realmObject;
        MTSNotificationsRealmProxyInterface realmObjectSource = (MTSNotificationsRealmProxyInterface) newObject;
        Table table = realm.c(Message2.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        builder.a(columnInfo.pushBodyIndex, realmObjectSource.getPushBody());
        builder.a(columnInfo.senderIdIndex, realmObjectSource.getSenderId());
        builder.a(columnInfo.groupIdIndex, realmObjectSource.getGroupId());
        builder.a(columnInfo.creationDateIndex, realmObjectSource.getCreationDate());
        builder.a(columnInfo.threadIdIndex, realmObjectSource.getThreadId());
        builder.a(columnInfo.isGroupMsgIndex, realmObjectSource.isGroupMsg());
        builder.a(columnInfo.isMissedIndex, realmObjectSource.isMissed());
        builder.a(columnInfo.messageIdIndex, realmObjectSource.getMessageId());
        builder.a();
        return realmObject;
    }

    @Override
    public String toString() {
        // An object that fails RealmObject.b yields "Invalid object" before any getter touches its
        // row.
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MTSNotifications = proxy[");
        stringBuilder.append("{pushBody:");
        // Null strings and dates print as the text null, so output can begin MTSNotifications =
        // proxy[{pushBody:null},{senderId:...
        stringBuilder.append(getPushBody() != null ? getPushBody() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{senderId:");
        stringBuilder.append(getSenderId() != null ? getSenderId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupId:");
        stringBuilder.append(getGroupId() != null ? getGroupId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{creationDate:");
        stringBuilder.append(getCreationDate() != null ? getCreationDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{threadId:");
        stringBuilder.append(getThreadId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isGroupMsg:");
        stringBuilder.append(isGroupMsg());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isMissed:");
        stringBuilder.append(isMissed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageId:");
        stringBuilder.append(getMessageId() != null ? getMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> L_() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Hashes the object's identity, not its content: the realm path from h(), the table name
        // and the row index.
        String realmName = proxyState.a().h();
        String tableName = proxyState.b().getTable().g();
        long rowIndex = proxyState.b().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its halves. Index 5 contributes 5, while
        // index 4294967297 (2^32+1) gives 4294967296, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a Message2 that is not this proxy class never equals
        // one that is.
        if (o == null || getClass() != o.getClass()) return false;

        MTSNotificationsRealmProxy aMTSNotifications = (MTSNotificationsRealmProxy) o;

        String path = proxyState.a().h();
        String otherPath = aMTSNotifications.proxyState.a().h();
        // The comparison is null-tolerant: two null paths match, but a null and a non-null path do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().getTable().g();
        String otherTableName = aMTSNotifications.proxyState.b().getTable().g();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm path, same table name and equal row index mean the same row, whatever the
        // field values are.
        return proxyState.b().getIndex() == aMTSNotifications.proxyState.b().getIndex();
    }

    /**
     * Holds the column index of each field, resolved by name from the realm's schema, plus
     * maxColumnIndex, which sizes OsObjectBuilder in copy and update.
     */
    static final class MTSNotificationsColumnInfo extends ColumnInfo {
        long pushBodyIndex;
        long senderIdIndex;
        long groupIdIndex;
        long creationDateIndex;
        long threadIdIndex;
        long isGroupMsgIndex;
        long isMissedIndex;
        long messageIdIndex;
        long maxColumnIndex;

        MTSNotificationsColumnInfo(OsSchemaInfo schemaInfo) {
            // 8 matches the eight columns resolved below.
            super(8);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSNotifications");
            pushBodyIndex = a("pushBody", "pushBody", objectSchemaInfo);
            senderIdIndex = a("senderId", "senderId", objectSchemaInfo);
            groupIdIndex = a("groupId", "groupId", objectSchemaInfo);
            creationDateIndex = a("creationDate", "creationDate", objectSchemaInfo);
            threadIdIndex = a("threadId", "threadId", objectSchemaInfo);
            isGroupMsgIndex = a("isGroupMsg", "isGroupMsg", objectSchemaInfo);
            isMissedIndex = a("isMissed", "isMissed", objectSchemaInfo);
            messageIdIndex = a("messageId", "messageId", objectSchemaInfo);
            maxColumnIndex = objectSchemaInfo.b();
        }

        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            final MTSNotificationsColumnInfo srcInfo = (MTSNotificationsColumnInfo) src;
            final MTSNotificationsColumnInfo dstInfo = (MTSNotificationsColumnInfo) dst;
            dstInfo.pushBodyIndex = srcInfo.pushBodyIndex;
            dstInfo.senderIdIndex = srcInfo.senderIdIndex;
            dstInfo.groupIdIndex = srcInfo.groupIdIndex;
            dstInfo.creationDateIndex = srcInfo.creationDateIndex;
            dstInfo.threadIdIndex = srcInfo.threadIdIndex;
            dstInfo.isGroupMsgIndex = srcInfo.isGroupMsgIndex;
            dstInfo.isMissedIndex = srcInfo.isMissedIndex;
            dstInfo.messageIdIndex = srcInfo.messageIdIndex;
            dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
        }
    }
}
