package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.MediaFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Full-screen pages of the shared media files of SharedMediaActivity's grid, one MediaView each
 * (a zoomable image or a video), starting at the file that was tapped.
 */
public class MediaPreviewActivity extends AppCompatActivity {

    private static final String TAG = "MediaPreviewActivity";

    private ArrayList<String> filePaths;
    private ArrayList<String> fileTypes;
    private int startPosition;
    private final SparseArray<MediaView> pages = new SparseArray<>();

    public static void start(Context context, ArrayList<MediaFile> mediaFiles, int position) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (MediaFile mediaFile : mediaFiles) {
            paths.add(mediaFile.getFile().getAbsolutePath());
            types.add(mediaFile.getType().name());
        }
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putStringArrayListExtra("filePaths", paths);
        intent.putStringArrayListExtra("fileTypes", types);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_preview);

        filePaths = getIntent().getStringArrayListExtra("filePaths");
        fileTypes = getIntent().getStringArrayListExtra("fileTypes");
        startPosition = getIntent().getIntExtra("position", 0);

        ViewPager pager = findViewById(R.id.mediaPager);
        pager.setAdapter(new MediaPagerAdapter());
        pager.setCurrentItem(startPosition, false);
        // A page that is left stops its video.
        pager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageDeselected(int position) {
                MediaView page = pages.get(position);
                if (page != null) {
                    page.pauseVideo();
                }
            }
        });
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return filePaths == null ? 0 : filePaths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MediaView page = new MediaView(MediaPreviewActivity.this, null);
            container.addView(page);
            pages.put(position, page);
            try {
                // Only the tapped file's video starts by itself.
                page.showMedia(GlideHelper.glideWith(MediaPreviewActivity.this), getWindow(),
                        Uri.fromFile(new File(filePaths.get(position))),
                        MediaFile.MediaType2.valueOf(fileTypes.get(position)), position == startPosition);
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            MediaView page = (MediaView) object;
            page.release();
            pages.remove(position);
            container.removeView(page);
        }
    }
}
