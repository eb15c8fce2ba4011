// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): a small working replacement; the crop screen, which at once returns the picked image's uri as the result; not the real library.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT, source);
        setResult(source == null ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }
}
