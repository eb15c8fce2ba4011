/*
 * Maps a group object onto one row of the "MTSGroup" table: each getter reads a column of the
 * bound row, and each setter writes to it. Column indices come from a_2, which is filled by
 * looking up property names in the schema that E() builds. A proxy is bound to its realm and row
 * only through the thread-local BaseRealm.objectContext, so the factory methods set that context
 * before calling new m() and clear it afterwards. The static methods copy or insert a plain group
 * into a realm, matching rows by groupId. When a copy reaches the linked Setting, the static
 * methods of y take over.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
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
 * Managed view of app.model.Group in which every accessor reads or writes the bound row rather
 * than Java fields. Field c holds the realm and row, and field b holds the column indices, so both
 * must be set before any accessor is called.
 */
public class m extends app.model.Group
    implements RealmObjectProxy, n {

    // Column indices of the "MTSGroup" table; the last one is the highest column index.
    static final class a_2 extends ColumnInfo {
        /**
         * Each of these fields holds the column index of one property, found by name in the
         * constructor. The outer class reads them through its field b for every row access.
         */
        long b;
        long c;
        long d;
        long e;
        long f;
        long g;
        long h;
        long i;
        long j;
        long k;
        long l;
        long m;
        long n;
        long o;
        /**
         * Read from the schema info itself rather than looked up by name. Every OsObjectBuilder in
         * this class receives it as the second constructor argument.
         */
        long a;

        /**
         * Resolves all 14 properties of the "MTSGroup" schema by name, which matches the capacity
         * passed to super. A property added to E() needs a matching field and lookup here, and
         * must also be copied in copy().
         */
        a_2(OsSchemaInfo schemaInfo) {
            super(14);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("MTSGroup");
            this.b = addColumnDetails("dateCreated", "dateCreated", objectSchemaInfo);
            this.c = addColumnDetails("groupImageUrl", "groupImageUrl", objectSchemaInfo);
            this.d = addColumnDetails("groupName", "groupName", objectSchemaInfo);
            this.e = addColumnDetails("groupStatus", "groupStatus", objectSchemaInfo);
            this.f = addColumnDetails("groupThumbnailUrl", "groupThumbnailUrl", objectSchemaInfo);
            this.g = addColumnDetails("groupCreated", "groupCreated", objectSchemaInfo);
            this.h = addColumnDetails("localImagePath", "localImagePath", objectSchemaInfo);
            this.i = addColumnDetails("ownerId", "ownerId", objectSchemaInfo);
            this.j = addColumnDetails("saveMediaToGallery", "saveMediaToGallery", objectSchemaInfo);
            this.k = addColumnDetails("settings", "settings", objectSchemaInfo);
            this.l = addColumnDetails("groupId", "groupId", objectSchemaInfo);
            this.m = addColumnDetails("sentUsers", "sentUsers", objectSchemaInfo);
            this.n = addColumnDetails("deliveredUsers", "deliveredUsers", objectSchemaInfo);
            this.o = addColumnDetails("seenUsers", "seenUsers", objectSchemaInfo);
            this.a = objectSchemaInfo.b();
        }

        /**
         * Copies every index, a included, from one instance into another of the same type. Any
         * field left out here would keep its old index after the copy.
         */
        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final a_2 srcInfo = (a_2) src;
            final a_2 dstInfo = (a_2) dst;
            dstInfo.b = srcInfo.b;
            dstInfo.c = srcInfo.c;
            dstInfo.d = srcInfo.d;
            dstInfo.e = srcInfo.e;
            dstInfo.f = srcInfo.f;
            dstInfo.g = srcInfo.g;
            dstInfo.h = srcInfo.h;
            dstInfo.i = srcInfo.i;
            dstInfo.j = srcInfo.j;
            dstInfo.k = srcInfo.k;
            dstInfo.l = srcInfo.l;
            dstInfo.m = srcInfo.m;
            dstInfo.n = srcInfo.n;
            dstInfo.o = srcInfo.o;
            dstInfo.a = srcInfo.a;
        }
    }

    /**
     * Built once when the class loads and returned unchanged by D().
     */
    private static final OsObjectSchemaInfo a = E();
    /**
     * Column indices for this proxy, taken from the thread-local context in
     * realm$injectObjectContext and shared by all accessors.
     */
    private a_2 b;
    /**
     * Holds the realm, row, accept-default flag and excluded fields. It stays null until
     * realm$injectObjectContext runs, and every accessor dereferences it.
     */
    private ProxyState<app.model.Group> c;
    /**
     * Wrappers for the three string-list columns. A(), B() and C() create them on first use, so
     * repeated calls return the same RealmList instance.
     */
    private RealmList<String> d;
    private RealmList<String> e;
    private RealmList<String> f;

    /**
     * Marks construction finished, so later setter calls take the direct row-write branch. It
     * relies on c already being set from the thread-local context; the factories call it only
     * between threadState.set and threadState.clear.
     */
    m() {
        c.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.c != null) {
            return;
        }

        final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.objectContext.get();
        b = (a_2) realmThreadState.getColumnInfo();
        c = new ProxyState<>(this);
        c.setRealm$realm(realmThreadState.getRealm());
        c.setRow$realm(realmThreadState.getRow());
        c.setAcceptDefaultValue$realm(realmThreadState.getAcceptDefaultValue());
        c.setExcludeFields$realm(realmThreadState.getExcludeFields());
    }

    @Override
    @SuppressWarnings("cast")
    public java.util.Date p() {
        c.getRealm$realm().checkIfValid();
        if (c.getRow$realm().isNull(b.b)) {
            return null;
        }
        return (java.util.Date) c.getRow$realm().getDate(b.b);
    }

    @Override
    public void b(java.util.Date value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.b, row.getIndex(), true);
            } else {
                row.getTable().setDate(b.b, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.b);
        } else {
            c.getRow$realm().setDate(b.b, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String q() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.c);
    }

    @Override
    public void f(String value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.c, row.getIndex(), true);
            } else {
                row.getTable().setString(b.c, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.c);
        } else {
            c.getRow$realm().setString(b.c, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String r() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.d);
    }

    @Override
    public void g(String value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.d, row.getIndex(), true);
            } else {
                row.getTable().setString(b.d, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.d);
        } else {
            c.getRow$realm().setString(b.d, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String s() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.e);
    }

    @Override
    @SuppressWarnings("cast")
    public String t() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.f);
    }

    @Override
    public void h(String value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.f, row.getIndex(), true);
            } else {
                row.getTable().setString(b.f, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.f);
        } else {
            c.getRow$realm().setString(b.f, value);
        }
    }

    @Override
    public boolean K_() {
        c.getRealm$realm().checkIfValid();
        return (boolean) c.getRow$realm().getBoolean(b.g);
    }

    @Override
    public void c(boolean value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            row.getTable().setBoolean(b.g, row.getIndex(), value, true);
            return;
        }

        c.getRealm$realm().checkIfValid();
        c.getRow$realm().setBoolean(b.g, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String v() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.h);
    }

    @Override
    public void i(String value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.h, row.getIndex(), true);
            } else {
                row.getTable().setString(b.h, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.h);
        } else {
            c.getRow$realm().setString(b.h, value);
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String w() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.i);
    }

    @Override
    public void j(String value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.getTable().setNull(b.i, row.getIndex(), true);
            } else {
                row.getTable().setString(b.i, row.getIndex(), value, true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().setNull(b.i);
        } else {
            c.getRow$realm().setString(b.i, value);
        }
    }

    @Override
    public boolean x() {
        c.getRealm$realm().checkIfValid();
        return (boolean) c.getRow$realm().getBoolean(b.j);
    }

    @Override
    public void d(boolean value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = c.getRow$realm();
            row.getTable().setBoolean(b.j, row.getIndex(), value, true);
            return;
        }

        c.getRealm$realm().checkIfValid();
        c.getRow$realm().setBoolean(b.j, value);
    }

    @Override
    @SuppressWarnings("cast")
    public app.model.Setting y() {
        c.getRealm$realm().checkIfValid();
        if (c.getRow$realm().isNullLink(b.k)) {
            return null;
        }
        return (app.model.Setting) c.getRealm$realm().get(app.model.Setting.class, c.getRow$realm().getLink(b.k), false, Collections.<String>emptyList());
    }

    @Override
    public void b(app.model.Setting value) {
        if (c.isUnderConstruction()) {
            if (!c.getAcceptDefaultValue$realm()) {
                return;
            }
            if (c.getExcludeFields$realm().contains("settings")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) c.getRealm$realm()).copyToRealm(value);
            }
            final Row row = c.getRow$realm();
            if (value == null) {
                row.nullifyLink(b.k);
            } else {
                c.checkValidObject(value);
                // The link stores the target row's index, taken from the target proxy's state, and
                // uses the default-value flag like the other construction-time writes.
                row.getTable().setLink(b.k, row.getIndex(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
            return;
        }

        c.getRealm$realm().checkIfValid();
        if (value == null) {
            c.getRow$realm().nullifyLink(b.k);
        } else {
            c.checkValidObject(value);
            c.getRow$realm().setLink(b.k, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getIndex());
        }
    }

    @Override
    @SuppressWarnings("cast")
    public String z() {
        c.getRealm$realm().checkIfValid();
        return (java.lang.String) c.getRow$realm().getString(b.l);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<String> A() {
        this.c.getRealm$realm().checkIfValid();
        if (d != null) {
            return d;
        } else {
            final OsList osList = this.c.getRow$realm().getValueList(b.m,
                RealmFieldType.STRING_LIST);
            d = new RealmList<String>(java.lang.String.class, osList, this.c.getRealm$realm());
            return d;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<String> B() {
        this.c.getRealm$realm().checkIfValid();
        if (e != null) {
            return e;
        } else {
            final OsList osList = this.c.getRow$realm().getValueList(b.n,
                RealmFieldType.STRING_LIST);
            e = new RealmList<String>(java.lang.String.class, osList, this.c.getRealm$realm());
            return e;
        }
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<String> C() {
        this.c.getRealm$realm().checkIfValid();
        if (f != null) {
            return f;
        } else {
            final OsList osList = this.c.getRow$realm().getValueList(b.o,
                RealmFieldType.STRING_LIST);
            f = new RealmList<String>(java.lang.String.class, osList, this.c.getRealm$realm());
            return f;
        }
    }

    /**
     * Declares the 14 persisted properties and no computed ones. The three booleans passed to
     * addPersistedProperty are primary key, indexed and required, in that order. So groupId is the
     * indexed primary key, the two booleans are required, and every other scalar is optional.
     */
    private static OsObjectSchemaInfo E() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSGroup", 14, 0);
        builder.addPersistedProperty("dateCreated", RealmFieldType.DATE, false, false, false);
        builder.addPersistedProperty("groupImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupStatus", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupThumbnailUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("groupCreated", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("localImagePath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("ownerId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("saveMediaToGallery", RealmFieldType.BOOLEAN, false, false, true);
        // The settings link points at objects of the "MTSSettings" schema.
        builder.addPersistedLinkProperty("settings", RealmFieldType.OBJECT, "MTSSettings");
        builder.addPersistedProperty("groupId", RealmFieldType.STRING, true, true, false);
        // The three list properties hold strings and are not required, so their elements may be
        // null; the insert code writes such elements with addNull.
        builder.addPersistedValueListProperty("sentUsers", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("deliveredUsers", RealmFieldType.STRING_LIST, false);
        builder.addPersistedValueListProperty("seenUsers", RealmFieldType.STRING_LIST, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo D() {
        return a;
    }

    /**
     * Builds a new column-info object on each call from the given realm schema.
     */
    public static a_2 a(OsSchemaInfo schema) {
        return new a_2(schema);
    }

    /**
     * Binds a new proxy to an existing row. It puts the realm, row and Group column info in the
     * thread-local context with default values refused and no exclusions, constructs the proxy,
     * then clears the context so a later construction does not pick up this row.
     */
    private static m a(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext threadState = BaseRealm.objectContext.get();
        threadState.set(realm, row,
            realm.getSchema().getColumnInfo(app.model.Group.class), false, Collections.<String> emptyList());
        m obj = new m();
        threadState.clear();
        return obj;
    }

    // Updates the row with the same group id when requested and present, otherwise inserts a copy.
    public static app.model.Group a(Realm realm, a_2 columnInfo, app.model.Group object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source object that a realm on another thread manages is rejected. One managed by a
        // realm with the same path is returned unchanged, since it is already stored there.
        if (object instanceof RealmObjectProxy) {
            final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            final BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadState = BaseRealm.objectContext.get();
        // The cache maps source objects to their copies within one copy pass, so an object reached
        // twice is copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (app.model.Group) cachedRealmObject;
        }

        app.model.Group realmObject = null;
        boolean canUpdate = update;
        // Looks up the row by groupId, using findFirstNull for a null key. A result of -1 means no
        // such row. For example, update true with groupId "g1" absent sets canUpdate to false, and
        // a new object is created by b() instead.
        if (canUpdate) {
            Table table = realm.getTable(app.model.Group.class);
            long pkColumnIndex = columnInfo.l;
            Object value = ((n) object).z();
            long rowIndex;
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            }
            else {
                rowIndex = table.findFirstString(pkColumnIndex, (String) value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the found row is built between set and clear, and the finally
                    // clause clears the context even if construction throws. The proxy is cached
                    // before the update so nested copies reuse it.
                    threadState.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new m();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    threadState.clear();
                }
            }
        }

        // Updates the found row when one exists; otherwise creates a new object and passes the
        // original update flag along to nested copies.
        return (canUpdate) ? a(realm, columnInfo, realmObject, object, cache, flags) : b(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row. Scalars, the primary key and the lists go through one builder call to
     * createNewObject. The settings link is set afterwards through the proxy setter, because its
     * target may need copying first.
     */
    public static app.model.Group b(Realm realm, a_2 columnInfo, app.model.Group newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (app.model.Group) cachedRealmObject;
        }

        n realmObjectSource = (n) newObject;

        Table table = realm.getTable(app.model.Group.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);
        builder.addDate(columnInfo.b, realmObjectSource.p());
        builder.addString(columnInfo.c, realmObjectSource.q());
        builder.addString(columnInfo.d, realmObjectSource.r());
        builder.addString(columnInfo.e, realmObjectSource.s());
        builder.addString(columnInfo.f, realmObjectSource.t());
        builder.addBoolean(columnInfo.g, realmObjectSource.K_());
        builder.addString(columnInfo.h, realmObjectSource.v());
        builder.addString(columnInfo.i, realmObjectSource.w());
        builder.addBoolean(columnInfo.j, realmObjectSource.x());
        builder.addString(columnInfo.l, realmObjectSource.z());
        builder.addStringList(columnInfo.m, realmObjectSource.A());
        builder.addStringList(columnInfo.n, realmObjectSource.B());
        builder.addStringList(columnInfo.o, realmObjectSource.C());

        m realmObjectCopy = a(realm, builder.createNewObject());
        // Caching the copy before the Setting is copied means a nested copy that reaches this
        // group again gets this object back instead of a second row.
        cache.put(newObject, realmObjectCopy);
        // A null Setting clears the link, and a Setting already copied in this pass is reused.
        // Otherwise y.a is called with the same realm, update flag, cache and flags, and its
        // result becomes the link target.
        app.model.Setting settingsObj = realmObjectSource.y();
        if (settingsObj == null) {
            realmObjectCopy.b((app.model.Setting) null);
        } else {
            app.model.Setting cachesettings = (app.model.Setting) cache.get(settingsObj);
            if (cachesettings != null) {
                realmObjectCopy.b(cachesettings);
            } else {
                realmObjectCopy.b(y.a(realm, (y.a_2) realm.getSchema().getColumnInfo(app.model.Setting.class), settingsObj, update, cache, flags));
            }
        }

        return realmObjectCopy;
    }

    /**
     * Writes a group through native table calls and returns its row index. An object already
     * managed by a realm at the same path returns its own row index without any writes. Otherwise
     * the row with the same groupId is reused, or created with that key, and every column is
     * overwritten.
     */
    public static long a(Realm realm, app.model.Group object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(app.model.Group.class);
        long tableNativePtr = table.getNativePtr();
        a_2 columnInfo = (a_2) realm.getSchema().getColumnInfo(app.model.Group.class);
        long pkColumnIndex = columnInfo.l;
        long rowIndex;
        Object primaryKeyValue = ((n) object).z();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
        }
        if (rowIndex == -1L) {
            // A missing key creates a row already holding the primary key, so the column writes
            // below always have a row to target.
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        // Recording the row index before the fields are written lets a nested insert that reaches
        // this object again use the index instead of creating another row.
        cache.put(object, rowIndex);
        java.util.Date realmGet$dateCreated = ((n)object).p();
        if (realmGet$dateCreated != null) {
            // Dates are stored as timestamps from Date.getTime(), in milliseconds since the epoch.
            // A null date writes an explicit null, so earlier contents of a reused row do not
            // survive.
            Table.nativeSetTimestamp(tableNativePtr, columnInfo.b, rowIndex, realmGet$dateCreated.getTime(), false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.b, rowIndex, false);
        }
        String realmGet$groupImageUrl = ((n)object).q();
        if (realmGet$groupImageUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.c, rowIndex, realmGet$groupImageUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.c, rowIndex, false);
        }
        String realmGet$groupName = ((n)object).r();
        if (realmGet$groupName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.d, rowIndex, realmGet$groupName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.d, rowIndex, false);
        }
        String realmGet$groupStatus = ((n)object).s();
        if (realmGet$groupStatus != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.e, rowIndex, realmGet$groupStatus, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.e, rowIndex, false);
        }
        String realmGet$groupThumbnailUrl = ((n)object).t();
        if (realmGet$groupThumbnailUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.f, rowIndex, realmGet$groupThumbnailUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.f, rowIndex, false);
        }
        // Booleans are written directly because the column is required and the getter returns a
        // primitive.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.g, rowIndex, ((n)object).K_(), false);
        String realmGet$localImagePath = ((n)object).v();
        if (realmGet$localImagePath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.h, rowIndex, realmGet$localImagePath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.h, rowIndex, false);
        }
        String realmGet$ownerId = ((n)object).w();
        if (realmGet$ownerId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.i, rowIndex, realmGet$ownerId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.i, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.j, rowIndex, ((n)object).x(), false);
        // The link target is the cached row index of the Setting, or the index returned by
        // y.a(realm, settingsObj, cache). A null Setting clears the link.
        app.model.Setting settingsObj = ((n)object).y();
        if (settingsObj != null) {
            Long cachesettings = cache.get(settingsObj);
            if (cachesettings == null) {
                cachesettings = y.a(realm, settingsObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.k, rowIndex, cachesettings, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.k, rowIndex);
        }
        OsList sentUsersOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.m);
        // Clearing first makes the stored list match the source exactly instead of appending to
        // it. For example, stored [a, b] and source [c] give [c]. A null source list leaves the
        // column empty.
        sentUsersOsList.removeAll();
        RealmList<String> sentUsersList = ((n) object).A();
        if (sentUsersList != null) {
            for (String sentUsersItem : sentUsersList) {
                if (sentUsersItem == null) {
                    sentUsersOsList.addNull();
                } else {
                    sentUsersOsList.addString(sentUsersItem);
                }
            }
        }
        OsList deliveredUsersOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.n);
        // Same clear-then-refill step for deliveredUsers; null elements are written with addNull.
        deliveredUsersOsList.removeAll();
        RealmList<String> deliveredUsersList = ((n) object).B();
        if (deliveredUsersList != null) {
            for (String deliveredUsersItem : deliveredUsersList) {
                if (deliveredUsersItem == null) {
                    deliveredUsersOsList.addNull();
                } else {
                    deliveredUsersOsList.addString(deliveredUsersItem);
                }
            }
        }
        OsList seenUsersOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.o);
        // Same clear-then-refill step for seenUsers.
        seenUsersOsList.removeAll();
        RealmList<String> seenUsersList = ((n) object).C();
        if (seenUsersList != null) {
            for (String seenUsersItem : seenUsersList) {
                if (seenUsersItem == null) {
                    seenUsersOsList.addNull();
                } else {
                    seenUsersOsList.addString(seenUsersItem);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Overwrites every column of the existing row behind realmObject with values from newObject in
     * one updateExistingObject call, including the link and lists, and returns realmObject itself.
     */
    static app.model.Group a(Realm realm, a_2 columnInfo, app.model.Group realmObject, app.model.Group newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        n realmObjectTarget = (n) realmObject;
        n realmObjectSource = (n) newObject;
        Table table = realm.getTable(app.model.Group.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);
        builder.addDate(columnInfo.b, realmObjectSource.p());
        builder.addString(columnInfo.c, realmObjectSource.q());
        builder.addString(columnInfo.d, realmObjectSource.r());
        builder.addString(columnInfo.e, realmObjectSource.s());
        builder.addString(columnInfo.f, realmObjectSource.t());
        builder.addBoolean(columnInfo.g, realmObjectSource.K_());
        builder.addString(columnInfo.h, realmObjectSource.v());
        builder.addString(columnInfo.i, realmObjectSource.w());
        builder.addBoolean(columnInfo.j, realmObjectSource.x());
        // A null Setting writes a null link, and a cached copy is reused. Otherwise the nested
        // copy always passes update true, regardless of the caller's flag.
        app.model.Setting settingsObj = realmObjectSource.y();
        if (settingsObj == null) {
            builder.addNull(columnInfo.k);
        } else {
            app.model.Setting cachesettings = (app.model.Setting) cache.get(settingsObj);
            if (cachesettings != null) {
                builder.addObject(columnInfo.k, cachesettings);
            } else {
                builder.addObject(columnInfo.k,
                    y.a(realm, (y.a_2) realm.getSchema().getColumnInfo(app.model.Setting.class), settingsObj, true, cache, flags));
            }
        }
        // Writes groupId back with the same value the row was found by, so the key does not
        // change.
        builder.addString(columnInfo.l, realmObjectSource.z());
        builder.addStringList(columnInfo.m, realmObjectSource.A());
        builder.addStringList(columnInfo.n, realmObjectSource.B());
        builder.addStringList(columnInfo.o, realmObjectSource.C());
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("MTSGroup = proxy[");
        stringBuilder.append("{dateCreated:");
        stringBuilder.append(p() != null ? p() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupImageUrl:");
        stringBuilder.append(q() != null ? q() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupName:");
        stringBuilder.append(r() != null ? r() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupStatus:");
        stringBuilder.append(s() != null ? s() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupThumbnailUrl:");
        stringBuilder.append(t() != null ? t() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupCreated:");
        stringBuilder.append(K_());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localImagePath:");
        stringBuilder.append(v() != null ? v() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ownerId:");
        stringBuilder.append(w() != null ? w() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{saveMediaToGallery:");
        stringBuilder.append(x());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{settings:");
        stringBuilder.append(y() != null ? "MTSSettings" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupId:");
        stringBuilder.append(z() != null ? z() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentUsers:");
        stringBuilder.append("RealmList<String>[").append(A().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deliveredUsers:");
        stringBuilder.append("RealmList<String>[").append(B().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{seenUsers:");
        stringBuilder.append("RealmList<String>[").append(C().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return c;
    }

    @Override
    public int hashCode() {
        String realmName = c.getRealm$realm().getPath();
        String tableName = c.getRow$realm().getTable().getName();
        long rowIndex = c.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        m aGroup = (m)o;

        String path = c.getRealm$realm().getPath();
        String otherPath = aGroup.c.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = c.getRow$realm().getTable().getName();
        String otherTableName = aGroup.c.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (c.getRow$realm().getIndex() != aGroup.c.getRow$realm().getIndex()) return false;

        return true;
    }
}
