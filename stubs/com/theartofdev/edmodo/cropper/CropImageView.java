// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper): a small working replacement; the crop options that callers name; not the real library.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF
    }

    public enum CropShape {
        OVAL
    }
}
