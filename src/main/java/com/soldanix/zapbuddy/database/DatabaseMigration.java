/*
 * Realm schema migration: a database at version 1 gains a boolean field unsent on MTSMessage;
 * databases at other old versions are left unchanged.
 */
package com.soldanix.zapbuddy.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class DatabaseMigration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
    {
        RealmSchema schema = realm.getSchema();

        if(oldVersion == 1)
        {
            schema.get("MTSMessage")
                    .addField("unsent", boolean.class);
        }
    }
}
