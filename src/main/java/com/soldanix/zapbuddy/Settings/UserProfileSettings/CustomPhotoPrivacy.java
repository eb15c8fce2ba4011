/*
 * Lists the stored profiles that have both an image URL and a bio, and lets the user preview or
 * remove each one. onCreate registers the activity as an UpdateProcessor listener and builds the
 * toolbar, add button and list, and onDestroy unregisters it. Profiles are read from Realm as
 * detached copies in setupRecyclerView and again on every onResume and onMessages call. Changes
 * made in CustomPhotoPrivacyFriendsActivity, or by a removal here, therefore show up after
 * returning or after an update. A tapped row is stored in selectedEntry, and a dialog then either
 * opens ProfileImagePreviewActivity with that profile's image URL or dispatches a removal update
 * behind a progress dialog that onMessages dismisses.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;
import app.model.UserProfile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.ProfileScreen.ProfileImagePreviewActivity;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Acts as the click handler for its own add button and, through MessageListCallback, receives the
 * updates that UpdateProcessor hands to its listeners.
 */
public class CustomPhotoPrivacy extends AppCompatActivity implements View.OnClickListener, MessageListCallback {
    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    // Inner Class
    private CustomPhotoPrivacy.PhotoAdapter adapter;
    // State variables
    private UserProfile selectedEntry;
    /**
     * Shared between requestPhoto, which creates and shows it, and onMessages, which dismisses it;
     * it is null until the first removal request.
     */
    private ProgressDialog progressDialog;

    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_privacy);

        // The listener is added before initViews builds the adapter, which is why refreshList
        // checks for a null adapter. The matching removal in onDestroy keeps a finished activity
        // out of the listener list.
        UpdateProcessor.getInstance().listeners.add(this);

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UpdateProcessor.getInstance().listeners.remove(this);
    }

    // UI Initializers
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Custom Photo Privacy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Prepare for recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewCustomFriends);

        // Prepare for buttons
        addButton = (FloatingActionButton) findViewById(R.id.addBtn);
        addButton.setOnClickListener(this);

        // Must run after recyclerView is looked up above, since it sets the layout manager and
        // adapter on that view.
        setupRecyclerView();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume reloads what setupRecyclerView just loaded. Later resumes show photo
        // entries added in the friends screen after the user returns.
        refreshList();
    }

    // Click listeners
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true; // consume the event
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button is the only view using this listener, so other ids do nothing.
        switch (v.getId()) {
            case R.id.addBtn:
                Intent intent = new Intent(CustomPhotoPrivacy.this, CustomPhotoPrivacyFriendsActivity.class);
                CustomPhotoPrivacy.this.startActivity(intent);
                break;
        }
    }

    private ArrayList<UserProfile> loadPhotoEntries() {
        Realm realm = Realm.getDefaultInstance();

        // The query is constrained on both "imageURL" and "bio", where saveProfile keeps the
        // thumbnail URL. The result is copied out of the Realm, so the adapter holds its own list.
        ArrayList<UserProfile> list = new ArrayList<>(realm.copyFromRealm(realm.where(UserProfile.class).and().isNotEmpty("imageURL").and().isNotEmpty("bio").findAll()));
        // Closing here leaves the returned list usable, because its objects were detached by
        // copyFromRealm. Each call opens and closes its own instance.
        realm.close();

        return list;
    }

    // Recycler View implementations

    public void setupRecyclerView() {
        // Create adapter passing in the stored entries
        ArrayList<UserProfile> list = loadPhotoEntries();
        // The click listener looks up the adapter field only when a row is tapped, by which time
        // the assignment on this line has taken effect.
        adapter = new CustomPhotoPrivacy.PhotoAdapter(list, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.d("onItemClick", "clicked position:" + position);
                // The position comes from the holder at click time, so it indexes whichever list
                // setEntries last installed. The stored profile is what the dialog choices act on.
                selectedEntry = adapter.entries.get(position);
                showPhotoOptions();
            }
        });
        // Set layout manager to position the items
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> messages) {
        // Any update reloads the list and dismisses the progress dialog, whether or not a removal
        // was pending.
        refreshList();

        DialogUtils.dismissDialog(progressDialog);
    }

    public void refreshList() {
        if (adapter == null) return;

        ArrayList<UserProfile> list = loadPhotoEntries();
        // Reuses the existing adapter and its click listener, replacing only the data behind it.
        adapter.setEntries(list);
    }

    public void showPhotoOptions() {
        // The dialog passes the index into this array: 0 previews the photo and 1 removes it, so
        // reordering the array requires changing the branches below.
        final CharSequence[] items = {"Show Photo", "Remove"};
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CustomPhotoPrivacy.this);
        dialogBuilder.setTitle("");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The preview uses the profile's own getImageUrl, while removal uses its user.
                    openFullImage(selectedEntry.getImageUrl());
                } else if( item == 1) {
                    requestPhoto(selectedEntry.getUser());
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }

    private void openFullImage(String imageURL) {
        Intent imageIntent = new Intent(CustomPhotoPrivacy.this, ProfileImagePreviewActivity.class);

        Bundle b = new Bundle();
        // Add the parameters to bundle as
        // shown below
        b.putString("imageURL", imageURL);

        // The URL travels as the string extra under the key "imageURL" in the intent that starts
        // the preview screen.
        imageIntent.putExtras(b);

        CustomPhotoPrivacy.this.startActivity(imageIntent);
    }

    private void requestPhoto(Contact2 contact) {
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, CustomPhotoPrivacy.this);
        // Kept in the field so the next onMessages call can dismiss it. A second request before an
        // update replaces the reference.
        progressDialog.show();
        // Sends the "image4" literal with the contact's getPhoto value and an empty last argument.
        // The list is not touched here and changes only when an update reaches onMessages.
        UpdateProcessor.dispatchUpdate(UpdateModel.createRemoveCustomImageUpdate("image4", contact.getPhoto(), ""));
    }

    /**
     * Binds each profile to friends_row_layout and forwards taps to the ItemClickListener with the
     * holder's position.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder> {
        private ArrayList<UserProfile> entries;

        private ItemClickListener clickListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public PhotoAdapter(ArrayList<UserProfile> entries, ItemClickListener listener) {
            this.entries = entries;
            clickListener = listener;
        }

        @Override
        public CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder holder, int position) {
            bindRow(holder, position);
        }

        // Create new views (invoked by the layout manager)
        public CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder createRow(ViewGroup parent, int viewType) {

            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_row_layout, parent, false);

            final CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder holder = new CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder(view);
            // The position is read when the click happens, not when the view is created, so
            // recycled holders report the row they currently show.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, holder.getPosition());
                }
            });

            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        public void bindRow(CustomPhotoPrivacy.PhotoAdapter.PhotoViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            UserProfile entry = entries.get(position);

            // The name line shows the user's display name or status, and the status line shows
            // getDecodedPhotoThumbnail.
            holder.nameView.setText(entry.getUser().getDisplayNameOrStatus());
            holder.statusView.setText(entry.getUser().getDecodedPhotoThumbnail());

            String imageURL = entry.getUser().getNicknameOrEmpty();
            // The avatar is loaded from getNicknameOrEmpty, with ic_person as both placeholder and
            // error image, and circleCrop makes it round.
            GlideHelper.glideWith(holder.itemView)
                    .load(imageURL)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatarView);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return entries.size();
        }

        public void setEntries(ArrayList<UserProfile> entries) {
            this.entries = entries;
            // Every row is rebound, because no per-item difference is computed between the old and
            // new lists.
            notifyDataSetChanged();
        }

        /**
         * Caches the three row views so bindRow does not repeat the lookups when a holder is
         * recycled.
         */
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;

            public PhotoViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.fname);
                statusView = (TextView) view.findViewById(R.id.fstatus);
                avatarView = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }
    }
}
