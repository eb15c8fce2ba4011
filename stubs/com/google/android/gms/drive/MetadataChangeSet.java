// Stand-in for Google Drive (com.google.android.gms.drive): the metadata of a new Drive file; not the real library.
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private MetadataChangeSet() {
    }

    public static class Builder {

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet();
        }
    }
}
