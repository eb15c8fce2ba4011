/*
 * Asks the user in a themed dialog whether to remove the profile photo. Cancel finishes with no
 * result set. Remove returns RESULT_OK with a "delete" extra of true, so the caller can clear the
 * photo.
 */
package com.soldanix.zapbuddy.Avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ThemeUtils;

public class ClearProfileAvatarActivity extends Activity {

  public ClearProfileAvatarActivity() {
  }

  // Lifecycle
  @Override
  public void onResume() {
    super.onResume();

    ClearProfileAvatarActivity the = this;

    // Built in onResume, so a new dialog appears each time the activity resumes.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);
    dialog.setTitle(R.string.ClearProfileActivity_remove_profile_photo);
    dialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> the.cancelRemoval(dialog1,which));
    dialog.setPositiveButton(R.string.ClearProfileActivity_remove, (dialog1, which) -> the.deleteProfilePhoto(dialog1,which));
    dialog.show();
  }

  // Listeners
  private void cancelRemoval(DialogInterface dialogInterface, int which){
    // No setResult call, so the caller receives Android's default RESULT_CANCELED.
    finish();
  }

  private void deleteProfilePhoto(DialogInterface dialogInterface, int which){
    // Ready to delete the photo
    Intent intent = new Intent();
    intent.putExtra("delete", true);
    setResult(RESULT_OK, intent);
    finish();
  }
}
