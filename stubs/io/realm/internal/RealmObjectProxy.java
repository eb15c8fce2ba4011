// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm.internal;

/**
 * Implemented by generated proxy classes only. The stand-in generates none, so models' checks for
 * it are always false.
 */
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
