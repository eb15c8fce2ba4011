// Stand-in for Google Drive (com.google.android.gms.drive): the contents of a new Drive file, which the stand-in never returns; not the real library.
package com.google.android.gms.drive;

import java.io.OutputStream;

public interface DriveContents {

    OutputStream getOutputStream();
}
