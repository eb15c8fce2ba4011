/*
 * Maps an app.model.CallRecord object onto one row of the "MTSCallingHistory" table with nine
 * columns, reading and writing each field through column indexes held in a_2. The static schema a
 * is built once by x() when the class loads, and a_2 resolves the column indexes against an
 * OsSchemaInfo. Accessors dereference c and b, which only M_() assigns, from the thread's
 * BaseRealm.f context. Copying a record in starts at a(Realm, a_2, ...): it either overwrites the
 * row whose uuid matches, through the six-argument static a, or inserts a new row through b. The
 * three-argument a writes columns through native table calls instead and returns the row index.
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

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class e_2 extends app.model.CallRecord
        implements RealmObjectProxy, f {

    /**
     * Built once by x() when the class loads, and returned by v().
     */
    private static final OsObjectSchemaInfo a = x();

    /**
     * Holds the realm and row this proxy is bound to. It is null until M_() runs, and M_() returns
     * early once it is set, so repeated calls keep the first binding.
     */
    private ProxyState<app.model.CallRecord> c;
    /**
     * Column indexes for this table, taken from the thread's context in M_(). Every getter and
     * setter reads its column index from here.
     */
    private a_2 b;

    e_2() {
        c.f();
    }

    /**
     * Reads from the thread's BaseRealm.f context, which the static factory a(BaseRealm, Row)
     * fills before new e_2() and clears with f() right after. A call made outside that window
     * reads whatever the context holds at that moment.
     */
    @Override
    public void M_() {
        if (c != null) {
            return;
        }
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.f.get();
        // The cast holds because the factory puts realm.l().c(CallRecord.class) into the context
        // as the column info.
        b = (a_2) realmObjectContext.c();
        c = new ProxyState<app.model.CallRecord>(this);
        c.a(realmObjectContext.a());
        c.a(realmObjectContext.b());
        c.a(realmObjectContext.d());
        c.a(realmObjectContext.e());
    }

    /**
     * Each getter first calls c.a().e() on the owning realm and then reads its column from the
     * bound row. This one reads isMissed, column b.b.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean l() {
        c.a().e();
        return (boolean) c.b().getBoolean(b.b);
    }

    /**
     * Reads isCanceled, column b.c.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean m() {
        c.a().e();
        return (boolean) c.b().getBoolean(b.c);
    }

    /**
     * Reads isIncoming, column b.d.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean n() {
        c.a().e();
        return (boolean) c.b().getBoolean(b.d);
    }

    /**
     * Reads isVideo, column b.e.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean o() {
        c.a().e();
        return (boolean) c.b().getBoolean(b.e);
    }

    /**
     * unreadCallsCount is read as a long and narrowed with an int cast, so a stored value outside
     * int range wraps; for example 2^31 reads back as -2147483648.
     */
    @Override
    @SuppressWarnings("cast")
    public int p() {
        c.a().e();
        return (int) c.b().getLong(b.f);
    }

    /**
     * An empty link yields null. Otherwise c.a().a(...) is asked for the User at the row index
     * stored in the user column.
     */
    @Override
    public app.model.User q() {
        c.a().e();
        if (c.b().isNullLink(b.g)) {
            return null;
        }
        return (app.model.User) c.a().a(app.model.User.class, c.b().getLink(b.g), false, Collections.<String>emptyList());
    }

    /**
     * lastActivity is declared not required in x(), so a null cell is checked first and returned
     * as null instead of being read as a date.
     */
    @Override
    @SuppressWarnings("cast")
    public java.util.Date r() {
        c.a().e();
        if (c.b().isNull(b.h)) {
            return null;
        }
        return (java.util.Date) c.b().getDate(b.h);
    }

    /**
     * Reads callDuration, column b.i, as a full long with no narrowing.
     */
    @Override
    @SuppressWarnings("cast")
    public long s() {
        c.a().e();
        return (long) c.b().getLong(b.i);
    }

    /**
     * Reads uuid, the column the copy methods look rows up by. Those methods search for null
     * explicitly, so this getter can return null.
     */
    @Override
    @SuppressWarnings("cast")
    public String t() {
        c.a().e();
        return (java.lang.String) c.b().getString(b.j);
    }

    /**
     * Setters take two paths. When c.e() holds, the call returns without writing unless c.c()
     * holds, and otherwise writes through the row's table with a trailing true. When c.e() does
     * not hold, c.a().e() runs and the row is written directly. This setter writes isMissed.
     */
    @Override
    @SuppressWarnings("cast")
    public void e(boolean value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.b, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setBoolean(b.b, value);
    }

    /**
     * Same two paths as e(boolean), for isCanceled.
     */
    @Override
    @SuppressWarnings("cast")
    public void f(boolean value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.c, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setBoolean(b.c, value);
    }

    /**
     * Same two paths, for isIncoming.
     */
    @Override
    @SuppressWarnings("cast")
    public void g(boolean value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.d, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setBoolean(b.d, value);
    }

    /**
     * Same two paths, for isVideo.
     */
    @Override
    @SuppressWarnings("cast")
    public void h(boolean value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.e, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setBoolean(b.e, value);
    }

    /**
     * The int is widened to long for storage, so every int value reads back unchanged through p().
     */
    @Override
    @SuppressWarnings("cast")
    public void b(int value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.f, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setLong(b.f, (long) value);
    }

    /**
     * In the c.e() path the call returns without writing when c.d() contains "user". A value for
     * which RealmObject.c is false is first passed through the realm's a(value, ...). In both
     * paths, null clears the link. Any other value goes to c.a(value) before its row index is
     * stored as the link target.
     */
    @Override
    public void b(app.model.User value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            if (c.d().contains("user")) {
                return;
            }
            if (value != null && !(RealmObject.c(value))) {
                value = ((Realm) this.c.a()).a(value, new ImportFlag[0]);
            }
            final Row row = c.b();
            if (value == null) {
                row.nullifyLink(b.g);
                return;
            }
            c.a(value);
            row.getTable().b(b.g, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
            return;
        }

        c.a().e();
        if (value == null) {
            c.b().nullifyLink(b.g);
            return;
        }
        c.a(value);
        c.b().setLink(b.g, ((RealmObjectProxy) value).L_().b().getIndex());
    }

    /**
     * Null is written with its own call in both paths: the table's three-argument a in the first
     * path and setNull in the second.
     */
    @Override
    @SuppressWarnings("cast")
    public void b(java.util.Date value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            if (value == null) {
                row.getTable().a(b.h, row.getIndex(), true);
            } else {
                row.getTable().a(b.h, row.getIndex(), value, true);
            }
            return;
        }

        c.a().e();
        if (value == null) {
            c.b().setNull(b.h);
            return;
        }
        c.b().setDate(b.h, value);
    }

    /**
     * Writes callDuration. It follows the same two paths as the other setters, with no narrowing.
     */
    @Override
    @SuppressWarnings("cast")
    public void b(long value) {
        if (c.e()) {
            if (!c.c()) {
                return;
            }
            final Row row = c.b();
            row.getTable().a(b.i, row.getIndex(), value, true);
            return;
        }

        c.a().e();
        c.b().setLong(b.i, (long) value);
    }

    /**
     * Declares the nine columns in the same order that a_2 reads them, and 9 is passed to the
     * builder. user is declared with a target table name, MTSUser, instead of the flag arguments
     * the other columns use.
     */
    private static OsObjectSchemaInfo x() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSCallingHistory", 9, 0);
        builder.a("isMissed", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isCanceled", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isIncoming", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("isVideo", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("unreadCallsCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("user", RealmFieldType.OBJECT, "MTSUser");
        builder.a("lastActivity", RealmFieldType.DATE, false, false, false);
        builder.a("callDuration", RealmFieldType.INTEGER, false, false, true);
        builder.a("uuid", RealmFieldType.STRING, true, true, false);
        return builder.a();
    }

    public static OsObjectSchemaInfo v() {
        return a;
    }

    /**
     * Builds a new a_2, which resolves the column indexes against the given schema.
     */
    public static a_2 a(OsSchemaInfo schemaInfo) {
        return new a_2(schemaInfo);
    }

    /**
     * Fills the thread's context with the realm, the row and CallRecord's column info, constructs
     * the proxy, and then clears the context with f().
     */
    private static e_2 a(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.f.get();
        realmObjectContext.a(realm, row, realm.l().c(app.model.CallRecord.class), false, Collections.<String>emptyList());
        e_2 obj = new e_2();
        realmObjectContext.f();
        return obj;
    }

    /**
     * Rejects an object managed by a realm on another thread. It returns an object unchanged when
     * its realm has the same h() as this one. A record already in cache returns its earlier copy.
     * With update set, the uuid is looked up: a hit wraps the existing row and overwrites it via
     * the six-argument a. A miss, or update false, falls through to b, which inserts a new row.
     */
    public static app.model.CallRecord a(Realm realm, a_2 columnInfo, app.model.CallRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).L_().a() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).L_().a();
            if (otherRealm.c != realm.c) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.h().equals(realm.h())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.f.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (app.model.CallRecord) cachedRealmObject;
        }

        app.model.CallRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.c(app.model.CallRecord.class);
            long pkColumnIndex = columnInfo.j;
            String value = ((f) object).t();
            long rowIndex;
            // A null key is searched for with its own table call, l, instead of b. Either result
            // of -1 is treated as no match below.
            if (value == null) {
                rowIndex = table.l(pkColumnIndex);
            } else {
                rowIndex = table.b(pkColumnIndex, value);
            }
            // -1 means no row holds this uuid, so the record is inserted instead of updated.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy is built while the context holds the found row. finally clears the
                // context even if construction throws.
                try {
                    realmObjectContext.a(realm, table.f(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new e_2();
                    // Caching here means a later lookup of the same source object during this copy
                    // returns this proxy instead of looking the row up again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmObjectContext.f();
                }
            }
        }

        return (canUpdate) ? a(realm, columnInfo, realmObject, object, cache, flags) : b(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Inserts a new row from a record. The scalar columns and uuid go into one builder call. The
     * user link is set afterwards on the new proxy: a User already in cache is reused, and
     * otherwise ac.a is called with the same update flag, cache and flags.
     */
    public static app.model.CallRecord b(Realm realm, a_2 columnInfo, app.model.CallRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy realmObject = cache.get(newObject);
        if (realmObject != null) {
            return (app.model.CallRecord) realmObject;
        }

        f unmanagedSource = (f) newObject;

        Table table = realm.c(app.model.CallRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);

        // Add all non-"object reference" fields
        builder.a(columnInfo.b, unmanagedSource.l());
        builder.a(columnInfo.c, unmanagedSource.m());
        builder.a(columnInfo.d, unmanagedSource.n());
        builder.a(columnInfo.e, unmanagedSource.o());
        builder.a(columnInfo.f, unmanagedSource.p());
        builder.a(columnInfo.h, unmanagedSource.r());
        builder.a(columnInfo.i, unmanagedSource.s());
        builder.a(columnInfo.j, unmanagedSource.t());

        // Create the underlying object and cache it before setting any object references
        Row row = builder.b();
        e_2 realmObjectCopy = a(realm, row);
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects
        app.model.User userObj = unmanagedSource.q();
        if (userObj == null) {
            realmObjectCopy.b((app.model.User) null);
        } else {
            app.model.User cachedUser = (app.model.User) cache.get(userObj);
            if (cachedUser != null) {
                realmObjectCopy.b(cachedUser);
            } else {
                realmObjectCopy.b(ac.a(realm, (ac.a_2) realm.l().c(app.model.User.class), userObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes a record through native table calls without building a proxy and returns its row
     * index. A record already managed by a realm with the same h() returns its own row index and
     * nothing is written. Otherwise the uuid row is found, or created when the search gives -1,
     * and every column except uuid is then set.
     */
    public static long a(Realm realm, app.model.CallRecord object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).L_().a() != null && ((RealmObjectProxy) object).L_().a().h().equals(realm.h())) {
            return ((RealmObjectProxy) object).L_().b().getIndex();
        }
        Table table = realm.c(app.model.CallRecord.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.l().c(app.model.CallRecord.class);
        long pkColumnIndex = columnInfo.j;
        Object primaryKeyValue = ((f) object).t();
        long rowIndex;
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Cached before user is followed, so any later lookup of this object in cache during the
        // recursion returns this row instead of writing it again.
        cache.put(object, rowIndex);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.b, rowIndex, ((f) object).l(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.c, rowIndex, ((f) object).m(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.d, rowIndex, ((f) object).n(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.e, rowIndex, ((f) object).o(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.f, rowIndex, ((f) object).p(), false);

        app.model.User userObj = ((f) object).q();
        if (userObj != null) {
            Long cacheuser = cache.get(userObj);
            if (cacheuser == null) {
                // A User not yet in cache is written through ac.a with the same cache, and the row
                // index it returns is stored as the link.
                cacheuser = ac.a(realm, userObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.g, rowIndex, cacheuser, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.g, rowIndex);
        }
        java.util.Date lastActivityDate = ((f) object).r();
        if (lastActivityDate != null) {
            // Stored as Date.getTime(), milliseconds since the epoch. A null date clears the cell
            // instead.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.h, rowIndex, lastActivityDate.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.h, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.i, rowIndex, ((f) object).s(), false);
        return rowIndex;
    }

    /**
     * Overwrites the existing row behind realmObject with every field of newObject, including
     * uuid, and returns realmObject itself. A null user is handled by the one-argument builder
     * call for column g. A User not in cache is copied with update forced to true, whatever the
     * caller passed.
     */
    static app.model.CallRecord a(Realm realm, a_2 columnInfo, app.model.CallRecord realmObject, app.model.CallRecord newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        f realmObjectTarget = (f) realmObject;
        f realmObjectSource = (f) newObject;
        Table table = realm.c(app.model.CallRecord.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);
        builder.a(columnInfo.b, realmObjectSource.l());
        builder.a(columnInfo.c, realmObjectSource.m());
        builder.a(columnInfo.d, realmObjectSource.n());
        builder.a(columnInfo.e, realmObjectSource.o());
        builder.a(columnInfo.f, realmObjectSource.p());

        app.model.User userObj = realmObjectSource.q();
        if (userObj == null) {
            builder.a(columnInfo.g);
        } else {
            app.model.User cachedUser = (app.model.User) cache.get(userObj);
            if (cachedUser != null) {
                builder.a(columnInfo.g, cachedUser);
            } else {
                builder.a(columnInfo.g, ac.a(realm, (ac.a_2) realm.l().c(app.model.User.class), userObj, true, cache, flags));
            }
        }

        builder.a(columnInfo.h, realmObjectSource.r());
        builder.a(columnInfo.i, realmObjectSource.s());
        builder.a(columnInfo.j, realmObjectSource.t());

        builder.a();
        return realmObject;
    }

    /**
     * Returns "Invalid object" when RealmObject.b(this) is false, before any getter runs. The user
     * link prints only the word MTSUser, not its fields, and a null date or uuid prints as "null".
     */
    @Override
    public String toString() {
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MTSCallingHistory = proxy[");
        stringBuilder.append("{isMissed:");
        stringBuilder.append(l());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isCanceled:");
        stringBuilder.append(m());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isIncoming:");
        stringBuilder.append(n());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVideo:");
        stringBuilder.append(o());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unreadCallsCount:");
        stringBuilder.append(p());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{user:");
        stringBuilder.append(q() != null ? "MTSUser" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastActivity:");
        stringBuilder.append(r() != null ? r() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callDuration:");
        stringBuilder.append(s());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{uuid:");
        stringBuilder.append(t() != null ? t() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> L_() {
        return c;
    }

    /**
     * Combines the realm's h(), the table name and the row index, the same three values equals
     * compares, so proxies that are equal get equal hashes. The index is folded as index ^ (index
     * >>> 32): index 5 gives 5, and the result is 31*(31*(31*17+realmHash)+tableHash)+5.
     */
    @Override
    public int hashCode() {
        String realmName = c.a().h();
        String tableName = c.b().getTable().g();
        long rowIndex = c.b().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and have the same realm h(), table name
     * and row index. A null name on both sides counts as a match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        e_2 aCallingHistory = (e_2)o;

        String path = c.a().h();
        String otherPath = aCallingHistory.c.a().h();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = c.b().getTable().g();
        String otherTableName = aCallingHistory.c.b().getTable().g();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        if (c.b().getIndex() != aCallingHistory.c.b().getIndex()) return false;

        return true;
    }

    /**
     * Holds one column index per field, b through j in schema order, plus a, which is taken from
     * objectSchemaInfo.b(). The copy override keeps all ten fields in step.
     */
    static final class a_2 extends ColumnInfo {
        long b;
        long c;
        long d;
        long e;
        long f;
        long g;
        long h;
        long i;
        long j;
        long a;

        a_2(OsSchemaInfo schemaInfo) {
            // Passes 9, the number of a(...) lookups that follow.
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSCallingHistory");
            this.b = a("isMissed", "isMissed", objectSchemaInfo);
            this.c = a("isCanceled", "isCanceled", objectSchemaInfo);
            this.d = a("isIncoming", "isIncoming", objectSchemaInfo);
            this.e = a("isVideo", "isVideo", objectSchemaInfo);
            this.f = a("unreadCallsCount", "unreadCallsCount", objectSchemaInfo);
            this.g = a("user", "user", objectSchemaInfo);
            this.h = a("lastActivity", "lastActivity", objectSchemaInfo);
            this.i = a("callDuration", "callDuration", objectSchemaInfo);
            this.j = a("uuid", "uuid", objectSchemaInfo);
            this.a = objectSchemaInfo.b();
        }

        /**
         * Copies every field, including a, from src to dst. A field added to this class has to be
         * copied here too, or dst keeps its old value.
         */
        @Override
        protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final a_2 src = (a_2) rawSrc;
            final a_2 dst = (a_2) rawDst;
            dst.b = src.b;
            dst.c = src.c;
            dst.d = src.d;
            dst.e = src.e;
            dst.f = src.f;
            dst.g = src.g;
            dst.h = src.h;
            dst.i = src.i;
            dst.j = src.j;
            dst.a = src.a;
        }
    }
}
