// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * Order of a sort on one field.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
