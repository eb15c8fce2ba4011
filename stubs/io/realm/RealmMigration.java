// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * Upgrades a stored schema. The stand-in keeps nothing between processes, so it never calls one.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
