package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.MediaFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen preview of the shared media file tapped in SharedMediaActivity's grid. A photo is
 * shown as an image; a video is played.
 */
public class MediaPreviewActivity extends AppCompatActivity {

    public static void start(Context context, ArrayList<MediaFile> mediaFiles, int position) {
        MediaFile mediaFile = mediaFiles.get(position);
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("filePath", mediaFile.getFile().getAbsolutePath());
        intent.putExtra("isVideo", mediaFile.getType() == MediaFile.MediaType2.MediaTypeVideo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);

        ImageView imageView = findViewById(R.id.imagePreview);
        VideoView videoView = findViewById(R.id.videoPreview);
        File file = new File(getIntent().getStringExtra("filePath"));

        if (getIntent().getBooleanExtra("isVideo", false)) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoPath(file.getAbsolutePath());
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            GlideHelper.glideWith(this).load(file).into(imageView);
        }
    }
}
