// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model. Stored objects get an empty list in place of null.
 */
public class RealmList<E> extends ArrayList<E> {
}
