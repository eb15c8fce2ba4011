// Stand-in for Google Drive (com.google.android.gms.drive): no Google account is signed in, so every Drive task fails; not the real library.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveResourceClient {

    public Task<DriveFolder> getRootFolder() {
        return noAccount();
    }

    public Task<DriveContents> createContents() {
        return noAccount();
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return noAccount();
    }

    private static <T> Task<T> noAccount() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
