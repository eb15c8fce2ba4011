package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.model.MediaFile;

import java.util.ArrayList;

/**
 * Full-screen preview of a chat's shared media, opened on one item. The items are handed over
 * directly (they cannot travel in an intent). For now the title names the file shown (paging
 * through the items is a later issue).
 */
public class MediaPreviewActivity extends AppCompatActivity {

    private static final String EXTRA_POSITION = "position";
    private static ArrayList<MediaFile> pendingItems = new ArrayList<>();
    private ArrayList<MediaFile> items;

    public static void start(Context context, ArrayList<MediaFile> items, int position) {
        pendingItems = items != null ? items : new ArrayList<MediaFile>();
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = pendingItems;
        pendingItems = new ArrayList<>();
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (position >= 0 && position < items.size() && items.get(position).getFile() != null) {
            setTitle(items.get(position).getFile().getName());
        }
    }
}
