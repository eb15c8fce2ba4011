/*
 * Shows a four-column grid of media thumbnails for one contact or one group, opened through
 * startForUser or startForGroup, which put the identifier into an intent extra. onCreate runs
 * loadMedia and then setupRecyclerView. loadMedia resolves the contact or group from the extras,
 * sets up the toolbar and fills mediaItems. setupRecyclerView wraps that same list in
 * MediaAdapter, so the order of the two calls matters. Tapping a cell passes the whole list and
 * the tapped position to MediaPreviewActivity, and the toolbar's up arrow acts as back.
 */
package com.soldanix.zapbuddy.ProfileScreen.SharedMedia;

import app.model.Contact2;
import app.model.Group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.MediaFile;

import java.util.ArrayList;

public class SharedMediaActivity extends AppCompatActivity
{
    /**
     * Contact resolved from the "userNumber" extra; it is null when the activity was started for a
     * group or when no contact matched, and isGroup reads exactly that null.
     */
    private Contact2 chat;
    private Group group;

    private RecyclerView mediaRecycler;
    private MediaAdapter adapter;
    private ArrayList<MediaFile> mediaItems;


    /**
     * Only "userNumber" is set, so the "groupId" lookup in loadMedia receives null.
     */
    public static void startForUser(Context context, String userNumber)
    {
        Intent intent = new Intent(context, SharedMediaActivity.class);
        intent.putExtra("userNumber", userNumber);
        context.startActivity(intent);
    }

    public static void startForGroup(Context context, String groupId)
    {
        Intent intent = new Intent(context, SharedMediaActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_media);

        loadMedia();
        // Must follow loadMedia, which assigns mediaRecycler and mediaItems; both are used here.
        setupRecyclerView();
    }

    /**
     * Group mode is inferred from a missing contact, not from the groupId extra, which is why
     * loadMedia also checks that group is not null.
     */
    private boolean isGroup()
    {
        return (chat == null);
    }

    private void loadMedia()
    {
        // Both lookups run whichever starter was used; the extra that was not set reads as null.
        chat = Contact2.findByNumber(getIntent().getStringExtra("userNumber"), null);
        group = Group.findGroup(getIntent().getStringExtra("groupId"), null);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Shared Media");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mediaRecycler = (RecyclerView) findViewById(R.id.multimediaRV);

        // Three cases: a resolved group lists media through listOwnMedia with its group id; a
        // resolved contact lists through listOtherMedia keyed by chat.getPhoto(); otherwise the
        // list is empty, so the adapter still gets a non-null list.
        if (isGroup() && group != null)
            mediaItems = MediaStorage.listOwnMedia(group.getGroupId());
        else if (chat != null)
            mediaItems = MediaStorage.listOtherMedia(chat.getPhoto());
        else
            mediaItems = new ArrayList<MediaFile>();
    }

    public void setupRecyclerView()
    {
        // The listener reads the field mediaItems, the same list the adapter shows, so the clicked
        // position indexes the right file in the preview.
        adapter = new MediaAdapter(mediaItems, new ItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position) {
                MediaPreviewActivity.start(v.getContext(), mediaItems, position);
            }
        });
        // Four thumbnails per row.
        mediaRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mediaRecycler.setItemAnimator(new DefaultItemAnimator());
        // Item changes never resize the RecyclerView itself, so layout can skip measuring it
        // again.
        mediaRecycler.setHasFixedSize(true);
        mediaRecycler.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds MediaFile entries to grid cells; it keeps the list it was given and reads it by
     * position, so changes to that list only show after the adapter is notified.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>
    {
        ItemClickListener listener;
        private ArrayList<MediaFile> items;

        public MediaAdapter(ArrayList<MediaFile> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_media_item_view, parent, false);
            // The click handler is attached once per holder and asks the holder for its position
            // at click time, so a recycled holder reports the item it currently shows.
            final MediaViewHolder holder = new MediaViewHolder(v, parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position)
        {
            MediaFile mediaFile = items.get(position);

            // Each file is decoded as a bitmap sized to 200 by 200 pixels and center-cropped, and
            // Glide's disk cache is skipped for these thumbnails.
            GlideHelper.glideWith(holder.itemView)
                    .asBitmap()
                    .override(200, 200)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .load(mediaFile.getFile())
                    .into(holder.image);

            // The play overlay is set in both branches because holders are reused; a holder that
            // last showed a video would otherwise keep the icon.
            if (mediaFile.getType() == MediaFile.MediaType2.MediaTypeVideo)
            {
                holder.playIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.playIcon.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView image;
            private ImageView playIcon;

            public MediaViewHolder(View itemView, ViewGroup parent)
            {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.img);
                playIcon = (ImageView) itemView.findViewById(R.id.imgViewPlay);
            }
        }
    }
}
