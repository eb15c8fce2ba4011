/*
 * Backs a Setting model object with a row in a Realm table, so each property getter and setter
 * reads or writes one column instead of a Java field. Column indexes come from the nested a_2,
 * which looks each one up by property name in the schema's settings entry. M_() must fill the
 * fields b and c from the per-thread context before any accessor runs, because each accessor
 * dereferences both. Of the static copy methods, a(...) with update either reuses the row holding
 * the same settingId or falls through to b(...), which builds a new row, while the long-returning
 * a(...) writes through native table calls and returns the row index. Linked User and Group
 * objects come from the shared cache map when present and are passed to ac.a and m.a otherwise.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;
import app.model.Group;
import app.model.Setting;
import app.model.User;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Each getter calls c.a().e() before reading. Each setter has two branches: when c.e() is true it
 * writes through the row's table with a trailing true argument, and otherwise it calls c.a().e()
 * and uses the row's own setters. No setter exists for settingId; it is written only when a row is
 * built or created by its key.
 */
public class y extends Setting
    implements RealmObjectProxy, z {

  /**
   * Built once when the class loads and returned unchanged by v(), so every caller shares one
   * schema description.
   */
  private static final OsObjectSchemaInfo a = x();

  /**
   * Column indexes for this object's table, taken by M_() from the context's c() and read by every
   * accessor, so it must be set before any accessor is called.
   */
  private a_2 b;
  /**
   * Per-object state whose a() gives the Realm and b() the Row the accessors use; it stays null
   * until M_() assigns it.
   */
  private ProxyState<Setting> c;

  y() {
    c.f();
  }

  /**
   * A second call sees c already set and returns, so the values from the first context stay. It
   * copies the realm, the row and two more values out of the per-thread BaseRealm.f context, which
   * a(BaseRealm, Row) and the update path in a(...) fill just before constructing a y.
   */
  @Override
  public void M_() {
    if (c != null) {
      return;
    }
    final BaseRealm.RealmObjectContext realmContext = BaseRealm.f.get();
    b = (a_2) realmContext.c();
    c = new ProxyState<Setting>(this);
    c.a(realmContext.a());
    c.a(realmContext.b());
    c.a(realmContext.d());
    c.a(realmContext.e());
  }

  /**
   * settingId getter. Like every getter here it calls c.a().e() first and then reads its column
   * through the row; k, l and m do the same for alertSound, alertCallSound and channelId on
   * columns c, d and e.
   */
  @Override
  public String j() {
    c.a().e();
    return c.b().getString(b.b);
  }

  @Override
  public String k() {
    c.a().e();
    return c.b().getString(b.c);
  }

  /**
   * alertSound setter; e and f repeat these steps for alertCallSound and channelId. A null value
   * clears the column through the null-writing call in either branch instead of storing a string.
   */
  @Override
  public void d(String value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      if (value == null) {
        row.getTable().a(b.c, row.getIndex(), true);
      } else {
        row.getTable().a(b.c, row.getIndex(), value, true);
      }
      return;
    }
    // Outside the construction branch, c.a().e() runs before the row is changed, just as it does
    // before every read.
    c.a().e();
    if (value == null) {
      c.b().setNull(b.c);
    } else {
      c.b().setString(b.c, value);
    }
  }

  @Override
  public String l() {
    c.a().e();
    return c.b().getString(b.d);
  }

  @Override
  public void e(String value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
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
    } else {
      c.b().setString(b.d, value);
    }
  }

  @Override
  public String m() {
    c.a().e();
    return c.b().getString(b.e);
  }

  @Override
  public void f(String value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      if (value == null) {
        row.getTable().a(b.e, row.getIndex(), true);
      } else {
        row.getTable().a(b.e, row.getIndex(), value, true);
      }
      return;
    }
    c.a().e();
    if (value == null) {
      c.b().setNull(b.e);
    } else {
      c.b().setString(b.e, value);
    }
  }

  /**
   * exception getter; o through s read silent, sendPush, shouldVibrate, shouldShowNotification and
   * muteNotifications from columns g to k.
   */
  @Override
  public boolean n() {
    c.a().e();
    return c.b().getBoolean(b.f);
  }

  /**
   * The boolean setters g through l need no null case because the primitive value can't be null;
   * each one writes one of columns f to k.
   */
  @Override
  public void g(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.f, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.f, value);
  }

  @Override
  public boolean o() {
    c.a().e();
    return c.b().getBoolean(b.g);
  }

  @Override
  public void h(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.g, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.g, value);
  }

  @Override
  public boolean p() {
    c.a().e();
    return c.b().getBoolean(b.h);
  }

  @Override
  public void i(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.h, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.h, value);
  }

  @Override
  public boolean q() {
    c.a().e();
    return c.b().getBoolean(b.i);
  }

  @Override
  public void j(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.i, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.i, value);
  }

  @Override
  public boolean r() {
    c.a().e();
    return c.b().getBoolean(b.j);
  }

  @Override
  public void k(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.j, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.j, value);
  }

  @Override
  public boolean s() {
    c.a().e();
    return c.b().getBoolean(b.k);
  }

  @Override
  public void l(boolean value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      final Row row = c.b();
      row.getTable().a(b.k, row.getIndex(), value, true);
      return;
    }
    c.a().e();
    c.b().setBoolean(b.k, value);
  }

  /**
   * Returns null for an empty link without asking the Realm; otherwise c.a().a(...) is given the
   * linked row index and its result is cast to User. u() does the same for Group on column m.
   */
  @Override
  public User t() {
    c.a().e();
    if (c.b().isNullLink(b.l)) {
      return null;
    }
    return (User) c.a().a(User.class, c.b().getLink(b.l), false, Collections.<String>emptyList());
  }

  /**
   * Links this setting to a User, or clears the link for null. The Group setter below follows the
   * same steps on column m with the property name "group".
   */
  @Override
  public void a(User value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      // When the collection from c.d() contains this property's name, the call returns without
      // writing anything, even for null.
      if (c.d().contains("user")) {
        return;
      }
      // A value for which RealmObject.c is false is swapped for what the Realm's a(value) returns,
      // and the row index of that returned object is what gets linked.
      if (value != null && !RealmObject.c(value)) {
        value = ((Realm) c.a()).a(value, new ImportFlag[0]);
      }
      final Row row = c.b();
      if (value == null) {
        row.nullifyLink(b.l);
      } else {
        // c.a(value) runs on the linked object before its row index is read through L_().
        c.a(value);
        row.getTable().b(b.l, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
      }
      return;
    }
    c.a().e();
    if (value == null) {
      c.b().nullifyLink(b.l);
    } else {
      c.a(value);
      c.b().setLink(b.l, ((RealmObjectProxy) value).L_().b().getIndex());
    }
  }

  @Override
  public Group u() {
    c.a().e();
    if (c.b().isNullLink(b.m)) {
      return null;
    }
    return (Group) c.a().a(Group.class, c.b().getLink(b.m), false, Collections.<String>emptyList());
  }

  @Override
  public void a(Group value) {
    if (c.e()) {
      // while under construction, values are only applied when defaults are accepted
      if (!c.c()) {
        return;
      }
      if (c.d().contains("group")) {
        return;
      }
      if (value != null && !RealmObject.c(value)) {
        value = ((Realm) c.a()).a(value, new ImportFlag[0]);
      }
      final Row row = c.b();
      if (value == null) {
        row.nullifyLink(b.m);
      } else {
        c.a(value);
        row.getTable().b(b.m, row.getIndex(), ((RealmObjectProxy) value).L_().b().getIndex(), true);
      }
      return;
    }
    c.a().e();
    if (value == null) {
      c.b().nullifyLink(b.m);
    } else {
      c.a(value);
      c.b().setLink(b.m, ((RealmObjectProxy) value).L_().b().getIndex());
    }
  }

  /**
   * Declares the twelve properties in order; the count 12 passed to the builder matches the number
   * of a(...) calls below.
   */
  private static OsObjectSchemaInfo x() {
    OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("MTSSettings", 12, 0);
    // settingId is the only property given true for both of the first two flags, and it is the
    // column the copy methods search by value.
    builder.a("settingId", RealmFieldType.STRING, true, true, false);
    builder.a("alertSound", RealmFieldType.STRING, false, false, false);
    builder.a("alertCallSound", RealmFieldType.STRING, false, false, false);
    builder.a("channelId", RealmFieldType.STRING, false, false, false);
    // The six boolean properties are the only ones given true as the last flag; the four string
    // properties pass false there.
    builder.a("exception", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("silent", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("sendPush", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("shouldVibrate", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("shouldShowNotification", RealmFieldType.BOOLEAN, false, false, true);
    builder.a("muteNotifications", RealmFieldType.BOOLEAN, false, false, true);
    // The two link properties name their target tables instead of passing flags.
    builder.a("user", RealmFieldType.OBJECT, "MTSUser");
    builder.a("group", RealmFieldType.OBJECT, "MTSGroup");
    return builder.a();
  }

  public static OsObjectSchemaInfo v() {
    return a;
  }

  /**
   * Builds a fresh a_2 from the given schema on every call, so a caller that wants one shared
   * instance has to keep it.
   */
  public static a_2 a(OsSchemaInfo schemaInfo) {
    return new a_2(schemaInfo);
  }

  /**
   * The per-thread context is filled with the realm, the row and the column info for Setting from
   * realm.l().c(...) before new y() runs, and threadState.f() is called after it.
   */
  private static y a(BaseRealm realm, Row row) {
    final BaseRealm.RealmObjectContext threadState = BaseRealm.f.get();
    threadState.a(realm, row, realm.l().c(Setting.class), false, Collections.<String>emptyList());
    y obj = new y();
    threadState.f();
    return obj;
  }

  /**
   * Copies object into realm, or updates the row sharing its settingId when update is true.
   * Example: update is true and settingId "s1" has no row, so rowIndex is -1, canUpdate becomes
   * false and b(...) builds a new row, still receiving update as true for the linked objects.
   */
  public static Setting a(Realm realm, a_2 columnInfo, Setting object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    {
      if (object instanceof RealmObjectProxy) {
        final BaseRealm otherRealm = ((RealmObjectProxy) object).L_().a();
        if (otherRealm != null) {
          // Realms whose c fields differ are refused with IllegalArgumentException before anything
          // is written.
          if (otherRealm.c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
          }
          // When the object's Realm has the same h() as the target, the object is already stored
          // there, so it is returned as is with no write.
          if (otherRealm.h().equals(realm.h())) {
            return object;
          }
        }
      }
    }
    final BaseRealm.RealmObjectContext threadState = (BaseRealm.RealmObjectContext) BaseRealm.f.get();
    // Objects already copied in this run come back from the cache, which is what ends the
    // recursion when linked objects lead back here.
    RealmObjectProxy cachedRealmObject = cache.get(object);
    if (cachedRealmObject != null) {
      return (Setting) cachedRealmObject;
    }

    Setting realmObject = null;
    boolean canUpdate = update;
    if (canUpdate) {
      // look up an existing row by its primary key
      Table table = realm.c(Setting.class);
      long pkColumnIndex = columnInfo.b;
      String value = ((z) object).j();
      long rowIndex;
      // A null settingId is looked up with table.l and any other value with table.b; -1 from
      // either means no row holds that key.
      if (value == null) {
        rowIndex = table.l(pkColumnIndex);
      } else {
        rowIndex = table.b(pkColumnIndex, value);
      }
      if (rowIndex == -1L) {
        canUpdate = false;
      } else {
        // The context is filled before new y(), and f() sits in finally so it runs even if
        // building the proxy throws.
        try {
          threadState.a(realm, table.f(rowIndex), columnInfo, false, Collections.<String>emptyList());
          realmObject = new y();
          // The proxy is cached before the update runs, so a link cycle that reaches this object
          // reuses it.
          cache.put(object, (RealmObjectProxy) realmObject);
        } finally {
          threadState.f();
        }
      }
    }

    // Only an existing row goes to the six-argument a(...), which overwrites its columns; in every
    // other case b(...) creates a new row.
    return (canUpdate) ? a(realm, columnInfo, realmObject, object, cache, flags) : b(realm, columnInfo, object, update, cache, flags);
  }

  /**
   * Creates a new row from newObject's values. Scalars go into one OsObjectBuilder, and
   * builder.b() yields the row the new proxy wraps; links are then set through the proxy's own
   * setters, using a cached copy when one exists and ac.a or m.a otherwise.
   */
  public static Setting b(Realm realm, a_2 columnInfo, Setting newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    RealmObjectProxy cachedRealmObject = cache.get(newObject);
    if (cachedRealmObject != null) {
      return (Setting) cachedRealmObject;
    }

    z realmObjectSource = (z) newObject;

    Table table = realm.c(Setting.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);

    // Add all non-"object reference" fields
    builder.a(columnInfo.b, realmObjectSource.j());
    builder.a(columnInfo.c, realmObjectSource.k());
    builder.a(columnInfo.d, realmObjectSource.l());
    builder.a(columnInfo.e, realmObjectSource.m());
    builder.a(columnInfo.f, realmObjectSource.n());
    builder.a(columnInfo.g, realmObjectSource.o());
    builder.a(columnInfo.h, realmObjectSource.p());
    builder.a(columnInfo.i, realmObjectSource.q());
    builder.a(columnInfo.j, realmObjectSource.r());
    builder.a(columnInfo.k, realmObjectSource.s());

    // Create the underlying object and cache it before setting any object references
    y realmObjectCopy = a(realm, builder.b());
    // Cached before links are handled, so a User or Group pointing back to this setting finds this
    // copy instead of copying it again.
    cache.put(newObject, (RealmObjectProxy) realmObjectCopy);

    User userObj = realmObjectSource.t();
    if (userObj == null) {
      realmObjectCopy.a((User) null);
    } else {
      User cachecontact = (User) cache.get(userObj);
      if (cachecontact != null) {
        realmObjectCopy.a(cachecontact);
      } else {
        realmObjectCopy.a(ac.a(realm, (ac.a_2) realm.l().c(User.class), userObj, update, cache, flags));
      }
    }

    Group groupObj = realmObjectSource.u();
    if (groupObj == null) {
      realmObjectCopy.a((Group) null);
    } else {
      Group cachegroup = (Group) cache.get(groupObj);
      if (cachegroup != null) {
        realmObjectCopy.a(cachegroup);
      } else {
        realmObjectCopy.a(m.a(realm, (m.a_2) realm.l().c(Group.class), groupObj, update, cache, flags));
      }
    }
    return realmObjectCopy;
  }

  /**
   * Writes object into realm's table and returns its row index, using native calls on
   * tableNativePtr instead of a proxy. A row is created only when no row holds the settingId;
   * otherwise the existing row is overwritten column by column.
   */
  public static long a(Realm realm, Setting object, Map<RealmModel, Long> cache) {
    // An object already stored in a Realm with this same h() value is not written again; its
    // current row index is returned.
    if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).L_().a() != null && ((RealmObjectProxy) object).L_().a().h().equals(realm.h())) {
      return ((RealmObjectProxy) object).L_().b().getIndex();
    }
    Table table = realm.c(Setting.class);
    long tableNativePtr = table.getNativePtr();
    a_2 columnInfo = (a_2) realm.l().c(Setting.class);
    long pkColumnIndex = columnInfo.b;
    z source = (z) object;
    long rowIndex;
    String primaryKeyValue = source.j();
    if (primaryKeyValue == null) {
      rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnIndex);
    } else {
      rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
    }
    // -1 means no row has this key, so one is created with the key already set.
    if (rowIndex == -1L) {
      rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
    }
    // The index is cached before links are followed, so a linked object leading back here gets
    // this index and doesn't insert a second row.
    cache.put(object, rowIndex);
    String realmGet$alertSound = source.k();
    // A null string clears the column rather than being skipped, so an old value in a reused row
    // doesn't survive.
    if (realmGet$alertSound != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.c, rowIndex, realmGet$alertSound, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.c, rowIndex, false);
    }
    String realmGet$alertCallSound = source.l();
    if (realmGet$alertCallSound != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.d, rowIndex, realmGet$alertCallSound, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.d, rowIndex, false);
    }
    String realmGet$channelId = source.m();
    if (realmGet$channelId != null) {
      Table.nativeSetString(tableNativePtr, columnInfo.e, rowIndex, realmGet$channelId, false);
    } else {
      Table.nativeSetNull(tableNativePtr, columnInfo.e, rowIndex, false);
    }
    Table.nativeSetBoolean(tableNativePtr, columnInfo.f, rowIndex, source.n(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.g, rowIndex, source.o(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.h, rowIndex, source.p(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.i, rowIndex, source.q(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.j, rowIndex, source.r(), false);
    Table.nativeSetBoolean(tableNativePtr, columnInfo.k, rowIndex, source.s(), false);

    // A linked User gets its row index from the cache or from ac.a, which receives the same cache;
    // a null user clears the link.
    User realmGet$contact = source.t();
    if (realmGet$contact != null) {
      Long cacheuser = cache.get(realmGet$contact);
      if (cacheuser == null) {
        cacheuser = ac.a(realm, realmGet$contact, cache);
      }
      Table.nativeSetLink(tableNativePtr, columnInfo.l, rowIndex, cacheuser, false);
    } else {
      Table.nativeNullifyLink(tableNativePtr, columnInfo.l, rowIndex);
    }

    Group realmGet$group = source.u();
    if (realmGet$group != null) {
      Long cachegroup = cache.get(realmGet$group);
      if (cachegroup == null) {
        cachegroup = m.a(realm, realmGet$group, cache);
      }
      Table.nativeSetLink(tableNativePtr, columnInfo.m, rowIndex, cachegroup, false);
    } else {
      Table.nativeNullifyLink(tableNativePtr, columnInfo.m, rowIndex);
    }
    // This is the found or created row, the same index that was stored in cache for object.
    return rowIndex;
  }

  /**
   * Overwrites the existing row behind realmObject with every column from newObject and returns
   * realmObject itself. Unlike b(...), links go into the same builder, and linked objects missing
   * from the cache are passed on with update fixed to true.
   */
  static Setting a(Realm realm, a_2 columnInfo, Setting realmObject, Setting newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
    z realmObjectTarget = (z) realmObject;
    z realmObjectSource = (z) newObject;
    Table table = realm.c(Setting.class);
    OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.a, flags);
    builder.a(columnInfo.b, realmObjectSource.j());
    builder.a(columnInfo.c, realmObjectSource.k());
    builder.a(columnInfo.d, realmObjectSource.l());
    builder.a(columnInfo.e, realmObjectSource.m());
    builder.a(columnInfo.f, realmObjectSource.n());
    builder.a(columnInfo.g, realmObjectSource.o());
    builder.a(columnInfo.h, realmObjectSource.p());
    builder.a(columnInfo.i, realmObjectSource.q());
    builder.a(columnInfo.j, realmObjectSource.r());
    builder.a(columnInfo.k, realmObjectSource.s());
    User userObj = realmObjectSource.t();
    if (userObj == null) {
      // A null user is given to the builder through its one-argument call on the link column.
      builder.a(columnInfo.l);
    } else {
      User cachecontact = (User) cache.get(userObj);
      if (cachecontact != null) {
        builder.a(columnInfo.l, cachecontact);
      } else {
        builder.a(columnInfo.l, ac.a(realm, (ac.a_2) realm.l().c(User.class), userObj, true, cache, flags));
      }
    }
    Group groupObj = realmObjectSource.u();
    if (groupObj == null) {
      builder.a(columnInfo.m);
    } else {
      Group cachegroup = (Group) cache.get(groupObj);
      if (cachegroup != null) {
        builder.a(columnInfo.m, cachegroup);
      } else {
        builder.a(columnInfo.m, m.a(realm, (m.a_2) realm.l().c(Group.class), groupObj, true, cache, flags));
      }
    }
    // builder.a() runs last, after every column and link has been added to the builder.
    builder.a();
    return realmObject;
  }

  @Override
  public String toString() {
    // When RealmObject.b(this) is false, fixed text is returned and no column is read.
    if (!RealmObject.b(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("MTSSettings = proxy[");
    stringBuilder.append("{settingId:");
    stringBuilder.append(j() != null ? j() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{alertSound:");
    stringBuilder.append(k() != null ? k() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{alertCallSound:");
    stringBuilder.append(l() != null ? l() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{channelId:");
    stringBuilder.append(m() != null ? m() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{exception:");
    stringBuilder.append(n());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{silent:");
    stringBuilder.append(o());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{sendPush:");
    stringBuilder.append(p());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{shouldVibrate:");
    stringBuilder.append(q());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{shouldShowNotification:");
    stringBuilder.append(r());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{muteNotifications:");
    stringBuilder.append(s());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{user:");
    // A link prints only the target table name or "null", so the text never includes a linked
    // object's own fields.
    stringBuilder.append(t() != null ? "MTSUser" : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{group:");
    stringBuilder.append(u() != null ? "MTSGroup" : "null");
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  /**
   * Returns the state set by M_(), or null before M_() runs; the copy and insert methods read
   * other proxies' realm and row through this.
   */
  @Override
  public ProxyState<?> L_() {
    return c;
  }

  /**
   * Mixes the realm's h() string, the table name and the row index, the same three values equals
   * compares, so equal proxies hash alike. Example with both strings null and row 5: 17 becomes
   * 527, then 16337, then 16342.
   */
  @Override
  public int hashCode() {
    String realmName = c.a().h();
    String tableName = c.b().getTable().g();
    long rowIndex = c.b().getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // Folds the 64-bit index into an int: row 4294967297 gives 4294967297 ^ 1 = 4294967296, whose
    // low 32 bits are 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  /**
   * Two proxies are equal only when both are exactly class y and share the realm h() string, the
   * table name and the row index; property values are never compared.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass() is compared rather than instanceof, so a plain Setting or any subclass of y is
    // never equal to a proxy.
    if (o == null || getClass() != o.getClass()) return false;

    y aSetting = (y) o;

    String path = c.a().h();
    String otherPath = aSetting.c.a().h();
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = c.b().getTable().g();
    String otherTableName = aSetting.c.b().getTable().g();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (c.b().getIndex() != aSetting.c.b().getIndex()) return false;

    return true;
  }

  /**
   * Holds one column index per property, each looked up by name, plus the value a taken from the
   * object schema, which the OsObjectBuilder constructors receive.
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
    long k;
    long l;
    long m;
    long a;

    /**
     * Passes 12 to the superclass, one per property looked up below; each lookup uses the property
     * name for both name arguments.
     */
    a_2(OsSchemaInfo schemaInfo) {
      super(12);
      OsObjectSchemaInfo objectSchemaInfo = schemaInfo.a("MTSSettings");
      this.b = a("settingId", "settingId", objectSchemaInfo);
      this.c = a("alertSound", "alertSound", objectSchemaInfo);
      this.d = a("alertCallSound", "alertCallSound", objectSchemaInfo);
      this.e = a("channelId", "channelId", objectSchemaInfo);
      this.f = a("exception", "exception", objectSchemaInfo);
      this.g = a("silent", "silent", objectSchemaInfo);
      this.h = a("sendPush", "sendPush", objectSchemaInfo);
      this.i = a("shouldVibrate", "shouldVibrate", objectSchemaInfo);
      this.j = a("shouldShowNotification", "shouldShowNotification", objectSchemaInfo);
      this.k = a("muteNotifications", "muteNotifications", objectSchemaInfo);
      this.l = a("user", "user", objectSchemaInfo);
      this.m = a("group", "group", objectSchemaInfo);
      this.a = objectSchemaInfo.b();
    }

    /**
     * Copies all thirteen fields; both arguments must be a_2 instances or the casts throw
     * ClassCastException.
     */
    @Override
    protected final void a(ColumnInfo src, ColumnInfo dst) {
      final a_2 src1 = (a_2) src;
      final a_2 dst1 = (a_2) dst;
      dst1.b = src1.b;
      dst1.c = src1.c;
      dst1.d = src1.d;
      dst1.e = src1.e;
      dst1.f = src1.f;
      dst1.g = src1.g;
      dst1.h = src1.h;
      dst1.i = src1.i;
      dst1.j = src1.j;
      dst1.k = src1.k;
      dst1.l = src1.l;
      dst1.m = src1.m;
      dst1.a = src1.a;
    }
  }
}
