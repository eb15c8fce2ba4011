// Stand-in for Realm (io.realm): an in-memory store; not the real library.
package io.realm;

import java.io.File;

/**
 * Which store a Realm opens: the file name in the app's files directory. The key, schema version
 * and migration are kept as given; the stand-in writes no file, so it neither encrypts nor
 * migrates.
 */
public class RealmConfiguration {

    private final File directory;
    private final String name;
    private final byte[] encryptionKey;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.encryptionKey = builder.encryptionKey;
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    /**
     * Names the store: one store per path, shared by every Realm opened with it in this process.
     */
    String getPath() {
        return new File(directory, name).getAbsolutePath();
    }

    public static class Builder {

        private final File directory;
        private String name = "default.realm";
        private byte[] encryptionKey;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            this.directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null) {
                throw new IllegalArgumentException("A non-null key must be provided");
            }
            this.encryptionKey = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: "
                        + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
