// Stand-in for Google Drive (com.google.android.gms.drive): a Drive folder, which the stand-in never returns; not the real library.
package com.google.android.gms.drive;

public interface DriveFolder {
}
