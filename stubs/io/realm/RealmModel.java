// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * Marks a class whose objects the store can hold.
 */
public interface RealmModel {
}
