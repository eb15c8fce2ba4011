package com.soldanix.zapbuddy.database;

import android.content.Context;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.migration.MigrationSteps;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Initialises the Realm database for the application.
 *
 * Configures:
 *  - Realm context (from Android context)
 *  - Database name based on app name string resource
 *  - Encryption key (bytes of the emoji list string)
 *  - Schema version and {@link MigrationSteps} to run migrations
 */
public class RealmSetup {

    /**
     * Initialises the Realm instance with the app's configuration.
     *
     * @param context Application context
     */
    public static void setupRealm(Context context) {
        Realm.init(context);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .encryptionKey(EmojiConfig.getInstance().getEmojiList().getBytes())
                .schemaVersion(9L)
                .migration(new MigrationSteps())
                .name(String.format("%s.db", context.getString(R.string.app_name)))
                .build();

        Realm.setDefaultConfiguration(config);
    }
}
