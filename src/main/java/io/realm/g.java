/*
 * Maps Contact objects onto rows of the "MTSContacts" realm table: every getter and setter reads
 * or writes the bound row through the proxy state, using column keys that the nested a_2 looks up
 * by name. A proxy gets its realm and row when M_ takes them from the BaseRealm.RealmObjectContext
 * held in BaseRealm.f, so the static a(BaseRealm, Row) fills that context before calling new g()
 * and clears it afterwards. The static copy methods turn unmanaged Contacts into rows, first
 * looking for an existing row with the same "number". They share one cache map across the copy so
 * that each source object yields one row, and they hand the linked User to ac.a along with that
 * same cache.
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
import app.model.Contact;
import app.model.User;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

// Proxy of the "MTSContacts" model backed by a realm row
public class g extends Contact
    implements RealmObjectProxy, h {
  // Column keys of the "MTSContacts" table
  static final class a_2 extends ColumnInfo {
    /**
     * Each key is found by its column name in the "MTSContacts" schema info in the constructor;
     * these field comments give the column name only.
     */
    long b; // idRef
    long c; // uploaded
    long d; // name
    long e; // number, used to find existing rows
    long f; // user
    long a; // read from the schema info, handed to OsObjectBuilder

    a_2(OsSchemaInfo schemaInfo) {
      // Five is the number of columns looked up below.
      super(5);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSContacts");
      this.b = a("idRef", "idRef", objectSchemaInfo);
      this.c = a("uploaded", "uploaded", objectSchemaInfo);
      this.d = a("name", "name", objectSchemaInfo);
      this.e = a("number", "number", objectSchemaInfo);
      this.f = a("user", "user", objectSchemaInfo);
      this.a = objectSchemaInfo.b();
    }

    /**
     * Copies all six keys, including a, so that a refreshed column info replaces the old one
     * completely; a ColumnInfo that is not an a_2 fails the cast with ClassCastException.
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
      dst.a = src.a;
    }
  }

  // Expected schema of the "MTSContacts" table
  private static final OsObjectSchemaInfo a = m();

  // Column keys of the table
  private a_2 b;
  // Realm and row behind this proxy
  private ProxyState<Contact> c;

  g() {
    c.f();
  }

  // Binds this proxy to the realm and row of the current object context
  @Override
  public void M_() {
    // Returns early once bound, so a second call keeps the first realm and row.
    if (c != null) {
      return;
    }
    // The column info and the four values set on the context by a(BaseRealm, Row) or by the copy
    // path are moved into a new ProxyState.
    final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.f.get();
    b = (a_2) realmThreadState.c();
    c = new ProxyState<>(this);
    c.a(realmThreadState.a());
    c.a(realmThreadState.b());
    c.a(realmThreadState.d());
    c.a(realmThreadState.e());
  }

  // Reads "idRef"
  @Override
  public String g() {
    c.a().e();
    return c.b().getString(b.b);
  }

  // Writes "idRef"
  @Override
  public void c(String value) {
    // When c.e() is true, a false c.c() drops the write silently; otherwise the value is written
    // straight through the Table at this row's index, with true as the last argument, and a null
    // value takes the separate null overload.
    if (c.e()) {
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      if (value == null) {
        row.getTable().a(b.b, row.getIndex(), true);
      } else {
        row.getTable().a(b.b, row.getIndex(), value, true);
      }
      return;
    }
    // When c.e() is false, c.a().e() runs before the row write, and a null value becomes setNull
    // rather than setString.
    c.a().e();
    if (value == null) {
      c.b().setNull(b.b);
      return;
    }
    c.b().setString(b.b, value);
  }

  // Reads "uploaded"
  @Override
  public boolean h() {
    c.a().e();
    return c.b().getBoolean(b.c);
  }

  // Writes "uploaded"
  @Override
  public void b(boolean value) {
    // Same two-path pattern as the "idRef" setter, without a null case because the value is a
    // primitive.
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

  // Reads "name"
  @Override
  public String i() {
    c.a().e();
    return c.b().getString(b.d);
  }

  // Writes "name"
  @Override
  public void d(String value) {
    if (c.e()) {
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      if (value == null) {
        row.getTable().a(b.d, row.getIndex(), true);
      } else {
        row.getTable().a(b.d, row.getIndex(), value, true);
      }
      return;
    }
    c.a().e();
    if (value == null) {
      c.b().setNull(b.d);
      return;
    }
    c.b().setString(b.d, value);
  }

  // Reads "number"
  @Override
  public String j() {
    c.a().e();
    return c.b().getString(b.e);
  }

  // Reads the linked "user", or null
  @Override
  public User k() {
    c.a().e();
    // A null link is tested first because getLink is only reached for a set link; the target row
    // index goes to c.a().a with the User class.
    if (c.b().isNullLink(b.f)) {
      return null;
    }
    return c.a().a(User.class, c.b().getLink(b.f), false, Collections.emptyList());
  }

  // Links "user", copying an unmanaged user into the realm first
  @Override
  public void b(User value) {
    if (c.e()) {
      if (!c.c()) {
        return;
      }
      // When c.d() names "user", the link is left as it is.
      if (c.d().contains("user")) {
        return;
      }
      // When RealmObject.c is false for the value, it is replaced by ((Realm) c.a()).a(value) with
      // no import flags, so the link below points at that returned object's row.
      if (value != null && !RealmObject.c(value)) {
        value = ((Realm) c.a()).a(value, new ImportFlag[]{});
      }
      final Row row = c.b();
      if (value == null) {
        row.nullifyLink(b.f);
        return;
      }
      // c.a(value) runs before the target row index is read from the value's proxy state.
      c.a(value);
      row.getTable().b(b.f, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
      return;
    }
    c.a().e();
    if (value == null) {
      c.b().nullifyLink(b.f);
      return;
    }
    c.a(value);
    c.b().setLink(b.f, ((RealmObjectProxy) value).L_().b().getIndex());
  }

  // Builds the expected schema of the "MTSContacts" table
  private static OsObjectSchemaInfo m() {
    // Five properties and zero computed properties; "user" links to the "MTSUser" class.
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSContacts", 5, 0);
    builder.a("idRef", RealmFieldType.STRING, false, false, false);
    builder.a("uploaded", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("name", RealmFieldType.STRING, false, false, false);
    builder.a("number", RealmFieldType.STRING, true, true, false);
    builder.a("user", RealmFieldType.OBJECT, "MTSUser");
    return builder.a();
  }

  /**
   * Returns the schema built once by m() when the class was loaded.
   */
  public static OsObjectSchemaInfo l() {
    return a;
  }

  // Reads the column keys from the schema
  public static a_2 a(OsSchemaInfo schemaInfo) {
    // Each call builds a new a_2, repeating the name lookups.
    return new a_2(schemaInfo);
  }

  // Creates a proxy bound to the given row
  private static g a(BaseRealm realm, Row row) {
    // The context must be filled before new g() so that M_ finds this realm and row, and f() is
    // called afterwards.
    final BaseRealm.RealmObjectContext realmThreadState = BaseRealm.f.get();
    realmThreadState.a(realm, row, realm.l().c(Contact.class), false, Collections.emptyList());
    g obj = new g();
    realmThreadState.f();
    return obj;
  }

  // Returns the managed copy of the object; with update set, an existing row with the same number is updated instead
  public static Contact a(Realm realm, a_2 columnInfo, Contact object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // An object already bound to a realm with the same h() value comes back unchanged; one from a
    // realm whose c field differs is rejected.
    if (object instanceof RealmObjectProxy) {
      final RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
      if (realmObjectProxy.L_().a() != null) {
        final BaseRealm otherRealm = realmObjectProxy.L_().a();
        if (otherRealm.c != realm.c) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
              " threads cannot be copied into this Realm instance.");
        }
        if (otherRealm.h().equals(realm.h())) {
          return object;
        }
      }
    }
    final BaseRealm.RealmObjectContext threadState = BaseRealm.f.get();
    // A source object copied earlier in the same call returns its earlier proxy, so repeated or
    // cyclic references produce one row.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (Contact) cachedRealmObject;
    }

    Contact realmObject = null;
    boolean canUpdate = update;
    // Example: with update true and number "555" found at row 3, a proxy for row 3 is cached and
    // then overwritten with the source values by the six-argument a; when the lookup returns -1, b
    // creates a new row instead.
    if (canUpdate) {
      Table table = realm.c(Contact.class);
      long pkColumnIndex = columnInfo.e;
      String value = ((h) object).j();
      long rowIndex;
      if (value == null) {
        // A null number is looked up with the null search, since a null value can't be passed to
        // the string search.
        rowIndex = table.l(pkColumnIndex);
      } else {
        rowIndex = table.b(pkColumnIndex, value);
      }
      if (rowIndex == -1L) {
        canUpdate = false;
      } else {
        // The finally clears the context even if constructing the proxy throws.
        try {
          threadState.a(realm, table.f(rowIndex), columnInfo, false, Collections.emptyList());
          realmObject = new g();
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          threadState.f();
        }
      }
    }

    return (canUpdate) ? a(realm, columnInfo, realmObject, object, cache, flags) : b(realm, columnInfo, object, update, cache, flags);
  }

  // Creates a new row holding the object's values
  public static Contact b(Realm realm, a_2 columnInfo, Contact newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (Contact) cachedRealmObject;
    }

    h realmObjectSource = (h) newObject;
    Table table = realm.c(Contact.class);
    // Column info a is passed to the builder with the caller's import flags.
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);

    // Add all non-"object reference" fields
    builder.a(columnInfo.b, realmObjectSource.g());
    builder.a(columnInfo.c, realmObjectSource.h());
    builder.a(columnInfo.d, realmObjectSource.i());
    builder.a(columnInfo.e, realmObjectSource.j());

    // Create the underlying object and cache it before setting the object reference
    Row row = builder.b();
    g realmObjectCopy = a(realm, row);
    // The copy is stored in the shared cache before the user copy, so the map that ac.a receives
    // already holds it.
    cache.put(newObject, realmObjectCopy);

    // Finally set the field that references another Realm object
    User userObj = realmObjectSource.k();
    if (userObj == null) {
      // A null user clears the link; a user already in the cache is linked directly; any other
      // user is first copied by ac.a with the same update flag and cache.
      realmObjectCopy.b(null);
    } else {
      User cacheuser = (User) cache.get(userObj);
      if (cacheuser != null) {
        realmObjectCopy.b(cacheuser);
      } else {
        realmObjectCopy.b(ac.a(realm, (ac.a_2) realm.l().c(User.class), userObj, update, cache, flags));
      }
    }

    return realmObjectCopy;
  }

  // Writes the object into the table, reusing the row with the same number, and returns the row index
  public static long a(Realm realm, Contact object, Map<RealmModel, Long> cache) {
    // An object already bound to a realm with this h() value is not written; only its row index is
    // returned.
    if (object instanceof RealmObjectProxy &&
        ((RealmObjectProxy) object).L_().a() != null &&
        ((RealmObjectProxy) object).L_().a().h().equals(realm.h())) {
      return ((RealmObjectProxy) object).L_().b().getIndex();
    }
    Table table = realm.c(Contact.class);
    long tableNativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2) realm.l().c(Contact.class);
    long pkColumnIndex = columnInfo.e;
    long rowIndex;
    Object primaryKeyValue = ((h) object).j();
    // The row is chosen by "number": the first match, or a new row created with that value when
    // the search returns -1.
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, (String)primaryKeyValue);
    }
    if (rowIndex == -1L) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    // The row index is cached before the link is written, so ac.a sees this object already mapped.
    cache.put(object, rowIndex);
    String realmGet$idRef = ((h)object).g();
    // Every write below passes false as its last argument; null strings become nulls rather than
    // empty strings.
    if (realmGet$idRef != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.b, rowIndex, realmGet$idRef, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.b, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.c, rowIndex, ((h)object).h(), false);
    String realmGet$name = ((h)object).i();
    if (realmGet$name != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.d, rowIndex, realmGet$name, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.d, rowIndex, false);
    }

    User userObj = ((h)object).k();
    // The link target is the cached row index of the user or, if absent, the index returned by
    // ac.a; a null user clears the link.
    if (userObj != null) {
      Long cacheuser = cache.get(userObj);
      if (cacheuser == null) {
        cacheuser = ac.a(realm, userObj, cache);
      }
      Table.nativeSetLink(tableNativePtr, columnInfo.f, rowIndex, cacheuser, false);
    } else {
      Table.nativeNullifyLink(tableNativePtr, columnInfo.f, rowIndex);
    }
    return rowIndex;
  }

  // Overwrites the row of realmObject with the values of newObject
  static Contact a(Realm realm, a_2 columnInfo, Contact realmObject, Contact newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    // Applies all five source values to the target's row through one builder and returns the same
    // realmObject that was passed in.
    h realmObjectTarget = (h) realmObject;
    h realmObjectSource = (h) newObject;
    Table table = realm.c(Contact.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);
    builder.a(columnInfo.b, realmObjectSource.g());
    builder.a(columnInfo.c, realmObjectSource.h());
    builder.a(columnInfo.d, realmObjectSource.i());
    builder.a(columnInfo.e, realmObjectSource.j());

    User userObj = realmObjectSource.k();
    // builder.a(columnInfo.f) with no value clears the link; an uncached user is copied with
    // update always true.
    if (userObj == null) {
      builder.a(columnInfo.f);
    } else {
      User cacheuser = (User) cache.get(userObj);
      if (cacheuser != null) {
        builder.a(columnInfo.f, cacheuser);
      } else {
        builder.a(columnInfo.f, ac.a(realm, (ac.a_2) realm.l().c(User.class), userObj, true, cache, flags));
      }
    }

    // builder.a() applies the collected values in one step.
    builder.a();
    return realmObject;
  }

  @Override
  public String toString() {
    // When RealmObject.b(this) is false, the fixed text is returned instead of reading columns.
    // Example output: MTSContacts =
    // proxy[{idRef:null},{uploaded:false},{name:Ann},{number:555},{user:null}]; a set user shows
    // only "MTSUser".
    if (!RealmObject.b(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("MTSContacts = proxy[");
    stringBuilder.append("{idRef:");
    stringBuilder.append(g() != null ? g() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{uploaded:");
    stringBuilder.append(h());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(i() != null ? i() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{number:");
    stringBuilder.append(j() != null ? j() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{user:");
    stringBuilder.append(k() != null ? "MTSUser" : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Exposes the realm and row state that the copy methods read from other proxies.
   */
  @Override
  public ProxyState<?> L_() {
    return c;
  }

  @Override
  public int hashCode() {
    // Combines the realm h() string, table name and row index with the 17/31 scheme; the row index
    // is folded by xoring its high and low halves, so row 5 contributes 5.
    String realmName = c.a().h();
    String tableName = c.b().getTable().g();
    long rowIndex = c.b().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Two proxies are equal only when realm h() string, table name and row index all match; a null
    // name equals only a null name, and proxies of other classes are never equal.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    g aMTSContacts = (g)o;

    String path = c.a().h();
    String otherPath = aMTSContacts.c.a().h();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = c.b().getTable().g();
    String otherTableName = aMTSContacts.c.b().getTable().g();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (c.b().getIndex() != aMTSContacts.c.b().getIndex()) return false;

    return true;
  }
}
