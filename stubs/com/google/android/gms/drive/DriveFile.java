// Stand-in for Google Drive (com.google.android.gms.drive): a Drive file, which the stand-in never creates; not the real library.
package com.google.android.gms.drive;

public interface DriveFile {
}
