// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * Told after a write transaction that changed what it watches has ended.
 */
public interface RealmChangeListener<T> {

    void onChange(T t);
}
