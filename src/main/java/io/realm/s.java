/*
 * Backs Story with a row of the "MTSMaintainedStories" table, whose key column is a string key and
 * whose lastStory column links to "MTSStory". Column indices are read once into a_2, and the
 * accessors read and write through the row held by proxyState. The static copyOrUpdate, copy,
 * update and insert methods put an unmanaged Story into a Realm, and record each source object in
 * a cache map so that shared or circular references reach the same managed result. Linked Story2
 * values go to aa's matching static methods. A proxy is only built after a RealmObjectContext has
 * been filled with threadState.a(...), and threadState.f() is called once construction ends.
 */
package io.realm;

import app.model.Story;
import app.model.Story2;
import io.realm.internal.ColumnInfo;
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

public class s extends Story
        implements RealmObjectProxy, t {

    /**
     * Holds the column indices for one schema; copy, update and insert look up their columns here
     * instead of by name.
     */
    static final class a_2 extends ColumnInfo {
        long keyColumnIndex;
        long lastStoryColumnIndex;
        long maxColumnIndex;

        a_2(OsSchemaInfo schemaInfo) {
            // Each index is taken from the "MTSMaintainedStories" schema, and maxColumnIndex is
            // later passed to each OsObjectBuilder in copy and update.
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSMaintainedStories");
            this.keyColumnIndex = addColumnDetails("key", "key", objectSchemaInfo);
            this.lastStoryColumnIndex = addColumnDetails("lastStory", "lastStory", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.b();
        }

        @Override
        protected final void a(final ColumnInfo src, final ColumnInfo dst) {
            // Both arguments must be a_2 or the casts throw ClassCastException; all three indices
            // are copied from src into dst.
            final a_2 srcInfo = (a_2) src;
            final a_2 dstInfo = (a_2) dst;
            dstInfo.keyColumnIndex = srcInfo.keyColumnIndex;
            dstInfo.lastStoryColumnIndex = srcInfo.lastStoryColumnIndex;
            dstInfo.maxColumnIndex = srcInfo.maxColumnIndex;
        }
    }

    /**
     * Built once when the class loads and shared by every caller of getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchema();

    private a_2 columnInfo;
    private ProxyState<Story> proxyState;

    s() {
        proxyState.f();
    }

    @Override
    public void M_() {
        // A proxy whose state is already set keeps it, so repeated calls change nothing.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext threadState =
                BaseRealm.f.get();
        // Reads the RealmObjectContext that newProxyInstance or copyOrUpdate filled just before
        // calling new s(), so this must run during that construction.
        columnInfo = (a_2) threadState.c();
        proxyState = new ProxyState<>(this);
        proxyState.a(threadState.a());
        proxyState.a(threadState.b());
        proxyState.a(threadState.d());
        proxyState.a(threadState.e());
    }

    @Override
    public String getKey() {
        proxyState.a().e();
        // The string is read from the row at keyColumnIndex and may be null.
        return proxyState.b().getString(columnInfo.keyColumnIndex);
    }

    @Override
    public Story2 getLastStory() {
        proxyState.a().e();
        // An empty link yields null; otherwise a Story2 is built through proxyState.a() for the
        // linked row's index, which getLink returns.
        if (proxyState.b().isNullLink(columnInfo.lastStoryColumnIndex)) {
            return null;
        }
        return proxyState.a().a(Story2.class, proxyState.b().getLink(columnInfo.lastStoryColumnIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void setLastStory(Story2 value) {
        // When proxyState.e() is true, the write happens only if proxyState.c() is true and
        // "lastStory" is not listed in proxyState.d(); otherwise the call returns without changing
        // the row.
        if (proxyState.e()) {
            if (!proxyState.c() || proxyState.d().contains("lastStory")) {
                return;
            }
            // A value for which RealmObject.c returns false is first passed through the Realm's
            // a(value) with no import flags, and the result is what gets linked.
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value, new ImportFlag[]{});
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.nullifyLink(columnInfo.lastStoryColumnIndex);
            } else {
                proxyState.a(value);
                // The link goes in through the row's table, using this row's index and the target
                // proxy's row index.
                row.getTable().b(columnInfo.lastStoryColumnIndex, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().nullifyLink(columnInfo.lastStoryColumnIndex);
            return;
        }
        proxyState.a(value);
        // The target must be a RealmObjectProxy, because its row index is read through L_().
        proxyState.b().setLink(columnInfo.lastStoryColumnIndex, ((RealmObjectProxy) value).L_().b().getIndex());
    }

    private static OsObjectSchemaInfo createExpectedObjectSchema() {
        // Property names and the "MTSStory" link target here must match the names a_2 looks up, or
        // the indices read there will not fit this schema.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSMaintainedStories", 2, 0);
        builder.a("key", RealmFieldType.STRING, true, true, false);
        builder.a("lastStory", RealmFieldType.OBJECT, "MTSStory");
        return builder.a();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static a_2 createColumnInfo(OsSchemaInfo schemaInfo) {
        return new a_2(schemaInfo);
    }

    private static s newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext threadState =
                BaseRealm.f.get();
        // The context carries the realm, the new row and the Story column info, and the
        // constructor and M_ read them back.
        threadState.a(realm, row,
                realm.l().c(Story.class),
                false, Collections.<String>emptyList());
        s obj = new s();
        threadState.f();
        return obj;
    }

    public static Story copyOrUpdate(Realm realm, a_2 columnInfo, Story object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.L_().a() != null) {
                final BaseRealm otherRealm = proxy.L_().a();
                // A proxy tied to a Realm whose c field differs is rejected; one whose Realm has
                // the same h() value is returned unchanged.
                if (otherRealm.c != realm.c) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.h().equals(realm.h())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadState =
                BaseRealm.f.get();
        // A source already handled in this pass returns its earlier result, which keeps shared
        // links to one object.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Story) cachedRealmObject;
        }

        Story realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.c(Story.class);
            long pkColumnIndex = columnInfo.keyColumnIndex;
            String value = ((t) object).getKey();
            // A null key is looked up with table.l and any other key with table.b; for example
            // update=true with key "x" and no such row sets canUpdate to false, so the object is
            // copied instead.
            long rowIndex = (value == null) ? table.l(pkColumnIndex) : table.b(pkColumnIndex, value);
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    threadState.a(realm, table.f(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new s();
                    // The proxy for the existing row is cached before update runs, so links back
                    // to this source resolve to it.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadState.f();
                }
            }
        }

        // copy receives the caller's update flag rather than canUpdate, so nested Story2 links may
        // still be updated by key.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static Story copy(Realm realm, a_2 columnInfo, Story newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Story) cachedRealmObject;
        }

        t realmObjectSource = (t) newObject;

        Table table = realm.c(Story.class);
        // Only the key is written before the row exists; links are set after caching, as the notes
        // below explain.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.keyColumnIndex, realmObjectSource.getKey());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        s realmObjectCopy = newProxyInstance(realm, builder.b());
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        Story2 lastStoryObj = realmObjectSource.getLastStory();
        if (lastStoryObj == null) {
            // A null source link leaves the new row's link empty.
            realmObjectCopy.setLastStory((Story2) null);
        } else {
            Story2 cachelastStory = (Story2) cache.get(lastStoryObj);
            if (cachelastStory != null) {
                realmObjectCopy.setLastStory(cachelastStory);
            } else {
                // An uncached Story2 is handed to aa.copyOrUpdate with the same update flag and
                // cache, so its own links share this pass's map.
                realmObjectCopy.setLastStory(aa.copyOrUpdate(realm, (aa.a_2) realm.l().c(Story2.class), lastStoryObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    public static long insert(Realm realm, Story object, Map<RealmModel, Long> cache) {
        // A proxy already in this Realm, judged by equal h() values, is not written again; its row
        // index is returned.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).L_().a() != null && ((RealmObjectProxy) object).L_().a().h().equals(realm.h())) {
            return ((RealmObjectProxy) object).L_().b().getIndex();
        }
        Table table = realm.c(Story.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.l().c(Story.class);
        long pkColumnIndex = columnInfo.keyColumnIndex;
        long rowIndex;
        String primaryKeyValue = ((t) object).getKey();
        if (primaryKeyValue == null) {
            // A null key is searched for with the null variant, since the string search needs a
            // value.
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            // A row is only created when no row has this key, so an existing row is reused and its
            // link is overwritten below.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // The cache maps source objects to row indices, letting aa.insert and later calls reuse
        // this row.
        cache.put(object, rowIndex);
        Story2 lastStoryObj = ((t) object).getLastStory();
        if (lastStoryObj != null) {
            Long cacheLastStory = cache.get(lastStoryObj);
            if (cacheLastStory == null) {
                // An unseen Story2 is inserted first so its row index exists before the link is
                // set.
                cacheLastStory = Long.valueOf(aa.insert(realm, lastStoryObj, cache));
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.lastStoryColumnIndex, rowIndex, cacheLastStory.longValue(), false);
        } else {
            // A null source link clears any link an existing row already had.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.lastStoryColumnIndex, rowIndex);
        }
        return rowIndex;
    }

    static Story update(Realm realm, a_2 columnInfo, Story realmObject, Story newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        t realmObjectTarget = (t) realmObject;
        t realmObjectSource = (t) newObject;
        Table table = realm.c(Story.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
        // The key is written again with the source's value, which matches the row found by
        // copyOrUpdate.
        builder.a(columnInfo.keyColumnIndex, realmObjectSource.getKey());
        Story2 lastStoryObj = realmObjectSource.getLastStory();
        if (lastStoryObj == null) {
            // The one-argument form is used for a null source link.
            builder.a(columnInfo.lastStoryColumnIndex);
        } else {
            Story2 cachelastStory = (Story2) cache.get(lastStoryObj);
            if (cachelastStory != null) {
                builder.a(columnInfo.lastStoryColumnIndex, cachelastStory);
            } else {
                // Here the nested copy always passes true, so a linked Story2 with a matching key
                // is updated rather than added.
                builder.a(columnInfo.lastStoryColumnIndex, aa.copyOrUpdate(realm, (aa.a_2) realm.l().c(Story2.class), lastStoryObj, true, cache, flags));
            }
        }
        builder.a();
        // The managed object passed in is returned, not the source.
        return realmObject;
    }

    @Override
    public String toString() {
        // For an object for which RealmObject.b returns false, no fields are read.
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MTSMaintainedStories = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("key:");
        stringBuilder.append(getKey() != null ? getKey() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("lastStory:");
        // The link prints only as its class name, so a row with key "abc" and a link gives
        // MTSMaintainedStories = proxy[{key:abc},{lastStory:MTSStory}].
        stringBuilder.append(getLastStory() != null ? "MTSStory" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> L_() {
        // copyOrUpdate, insert and setLastStory read other proxies' state through this method.
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.a().h();
        String tableName = proxyState.b().getTable().g();
        long rowIndex = proxyState.b().getIndex();

        // Mixes the h() value, table name and row index with the 31 multiplier; with both names
        // null and row index 5 the result is 17*31*31+5 = 16342.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded to 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another s can be equal; equality then uses the same three values as hashCode, so
        // equal proxies hash alike.
        if (o == null || getClass() != o.getClass()) return false;

        s aMaintainedStories = (s)o;

        String path = proxyState.a().h();
        String otherPath = aMaintainedStories.proxyState.a().h();
        // Two null h() values count as equal; one null and one not does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().getTable().g();
        String otherTableName = aMaintainedStories.proxyState.b().getTable().g();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b().getIndex() != aMaintainedStories.proxyState.b().getIndex()) return false;

        return true;
    }
}
