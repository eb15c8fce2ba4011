// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * Attributes a migration can give a new field.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY
}
