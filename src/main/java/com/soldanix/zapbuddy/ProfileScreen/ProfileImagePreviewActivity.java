/*
 * Shows one image full screen from the URL in the launching intent's "imageURL" extra, under a
 * blank-titled toolbar whose up button goes back. onCreate sets the layout, finds the image view
 * inside initToolbar, then loads the image; activityTracker is told of creation before
 * super.onCreate and of resume after super.onResume.
 */
package com.soldanix.zapbuddy.ProfileScreen;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;

public class ProfileImagePreviewActivity extends AppCompatActivity {

    private ActivityLifecycleHelper activityTracker = new ActivityLifecycleHelper();
    private ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activityTracker.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_image);
        // initToolbar also assigns imageView, so it must run after setContentView and before
        // loadImage.
        this.initToolbar();
        this.loadImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityTracker.onActivityResume(this);
    }

    private void initToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        imageView = (ImageView)findViewById(R.id.imgDisplay);
    }

    private void loadImage() {
        // The launching intent must carry extras, or getExtras() returns null here.
        String imagePick = getIntent().getExtras().getString("imageURL");
        // Placeholder and error share ic_person, so the person icon shows both while loading and
        // when loading fails.
        GlideHelper.glideWith(this).load(imagePick).placeholder(R.drawable.ic_person).error(R.drawable.ic_person).into(imageView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going up is handled as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
