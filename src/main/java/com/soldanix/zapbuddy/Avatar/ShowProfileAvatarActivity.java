/*
 * On every resume it returns RESULT_OK with a "show" extra of true and finishes at once, with no
 * UI of its own.
 */
package com.soldanix.zapbuddy.Avatar;

import android.app.Activity;
import android.content.Intent;

public class ShowProfileAvatarActivity extends Activity {
  public ShowProfileAvatarActivity() {
  }

  // Lifecycle
  @Override
  public void onResume() {
    super.onResume();

    Intent intent = new Intent();
    intent.putExtra("show", true);
    setResult(RESULT_OK, intent);
    finish();
  }
}
