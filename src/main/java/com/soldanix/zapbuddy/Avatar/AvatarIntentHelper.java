/*
 * Builds and launches the intents for picking and cropping a profile image. startImagePicker may
 * create a temporary camera file, then opens a chooser whose main target picks an image, with
 * camera, show and clear entries added as extra targets. It returns the camera file so the caller
 * can find a captured photo later. startCrop then opens a circular crop screen that writes to
 * destUri, and getCroppedUri reads the output Uri from the crop result.
 */
package com.soldanix.zapbuddy.Avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.soldanix.zapbuddy.AppUtilities.FileUris;
import com.soldanix.zapbuddy.AppUtilities.IntentUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class AvatarIntentHelper {
  private static final String TAG = "a";

  private AvatarIntentHelper() {
  }

  /**
   * title is a string resource id. The 1:1 ratio is fixed, so the oval crop shape is always a
   * circle.
   */
  public static void startCrop(Activity activity, Uri imageUri, Uri destUri, int title) {
    CropImage
        .activity(imageUri)
        .setGuidelines(CropImageView.Guidelines.OFF)
        .setAspectRatio(1, 1)
        .setCropShape(CropImageView.CropShape.OVAL)
        .setOutputUri(destUri)
        .setFixAspectRatio(true)
        .setAllowRotation(true)
        .setBackgroundColor(androidx.core.content.ContextCompat.getColor(activity, R.color.avatar_background))
        .setActivityTitle(activity.getString(title))
        .start(activity);
  }

  /**
   * data must be the result intent from the crop activity started by startCrop.
   */
  public static Uri getCroppedUri(Intent data) {
    return CropImage.getActivityResult(data).getUri();
  }

  /**
   * Returns null when no camera file exists, which happens if the camera was not requested,
   * permission is missing or file creation failed. The chooser then has no camera entry. The
   * result arrives in the activity's onActivityResult with request code 204.
   */
  public static File startImagePicker(Activity activity, String title, boolean hasClearTarget, boolean hasShowTarget, boolean shouldIncludeCamera) {
    File cameraFile = shouldIncludeCamera ? createCameraFile(activity) : null;
    activity.startActivityForResult(buildPickerIntent(activity, cameraFile, title, hasClearTarget, hasShowTarget), 204);
    return cameraFile;
  }

  private static File createCameraFile(Context context) {
    // Without CAMERA permission no file is made, so buildPickerIntent leaves out the camera
    // option.
    if (!PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
      return null;
    }

    try {
      return File.createTempFile("capture", "jpg", context.getExternalCacheDir());
    } catch (IOException e) {
      Log.w(TAG, e);
      return null;
    }
  }

  private static Intent buildPickerIntent(Context context, File cameraFile, String title, boolean hasClearTarget, boolean hasShowTarget) {
    List<Intent> extraIntents      = new LinkedList<>();
    Intent       directoryAccessor = new Intent(Intent.ACTION_PICK);
    directoryAccessor.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");

    // If no app handles ACTION_PICK on the internal image store, it falls back to a generic
    // GET_CONTENT request for any image type.
    if (!IntentUtils.isIntentAvailable(context, directoryAccessor)) {
      directoryAccessor = new Intent(Intent.ACTION_GET_CONTENT);
      directoryAccessor.setType("image/*");
    }

    if (cameraFile != null) {
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      // The camera entry is added only when some app can handle image capture. That app writes its
      // photo into cameraFile through EXTRA_OUTPUT.
      if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
        FileUris.getFileUri(context, cameraFile).getPath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUris.getFileUri(context, cameraFile));
        extraIntents.add(cameraIntent);
      }
    }

    if (hasShowTarget) {
      Intent showTarget = new Intent("com.soldanix.zapbuddy.action.SHOW_PROFILE_PHOTO");
      extraIntents.add(showTarget);
    }

    if (hasClearTarget) {
      Intent clearTarget = new Intent("com.soldanix.zapbuddy.action.CLEAR_PROFILE_PHOTO");
      extraIntents.add(clearTarget);
    }

    Intent chooserIntent = Intent.createChooser(directoryAccessor, title);

    // EXTRA_INITIAL_INTENTS lists extra targets next to the chooser's own. The extra is set only
    // when at least one exists.
    if (!extraIntents.isEmpty()) {
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[0]));
    }

    return chooserIntent;
  }
}
