// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import java.util.Collections;

/**
 * Base class of the models. An object is managed once the store holds it (createObject or
 * insertOrUpdate); it stays a plain Java object, read and changed through its own fields.
 */
public abstract class RealmObject implements RealmModel {

    // The store holding this object, or null while it is unmanaged or after it was deleted.
    transient RealmStore store;

    /**
     * True while a store holds this object: false before it is stored and after it was deleted.
     */
    public final boolean isValid() {
        return store != null;
    }

    /**
     * Removes this object from its Realm, inside a write transaction. Links to it become null.
     */
    public final void deleteFromRealm() {
        RealmStore current = store;
        if (current == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. "
                    + "Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        current.checkWriteOnCurrentThread();
        current.delete(Collections.singletonList(this));
    }
}
