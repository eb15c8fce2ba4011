// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

/**
 * The schema-level view a migration works on.
 */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
