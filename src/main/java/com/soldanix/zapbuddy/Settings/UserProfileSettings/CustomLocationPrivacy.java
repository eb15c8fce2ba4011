/*
 * Shows the stored profiles that have a non-empty location and lets the user view or remove each
 * one. onCreate registers the activity on the UpdateProcessor listener list and builds the
 * toolbar, add button and list, and onDestroy unregisters it. The list is loaded from Realm as
 * detached copies, first in setupRecyclerView and again on every onResume and onMessages call.
 * That way entries added in CustomLocationPrivacyFriendsActivity, or removed here, appear after
 * returning or after an update arrives. Tapping a row stores it in selectedEntry and opens a
 * dialog that either starts LocationMapsActivity or dispatches a removal update behind a progress
 * dialog, which onMessages dismisses.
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
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * The activity handles clicks on its own add button and, as a MessageListCallback, receives the
 * updates that UpdateProcessor delivers to its listeners.
 */
public class CustomLocationPrivacy extends AppCompatActivity implements View.OnClickListener, MessageListCallback {

    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    // Inner Class
    private CustomLocationPrivacy.LocationAdapter adapter;
    // State variables
    private UserProfile selectedEntry;
    /**
     * Created and shown by requestLocation and dismissed by onMessages; it stays null until the
     * first removal is requested.
     */
    private ProgressDialog progressDialog;

    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_location_privacy);

        // Registration happens before initViews, so a callback can reach refreshList before the
        // adapter exists, and refreshList returns early in that case. It must stay paired with the
        // removal in onDestroy, or the listener list keeps holding the finished activity.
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
        getSupportActionBar().setTitle("Custom Location Privacy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Prepare for recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewCustomFriends);

        // Prepare for buttons
        addButton = (FloatingActionButton) findViewById(R.id.addBtn);
        addButton.setOnClickListener(this);

        // setupRecyclerView needs recyclerView to be assigned above, because it calls
        // setLayoutManager and setAdapter on it.
        setupRecyclerView();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // On first start this reloads the list that setupRecyclerView has just built. Later it
        // picks up profiles given a location in the friends screen once the user comes back.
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
        // Only the add button is registered with this listener, so any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.addBtn:
                Intent intent = new Intent(CustomLocationPrivacy.this, CustomLocationPrivacyFriendsActivity.class);
                CustomLocationPrivacy.this.startActivity(intent);
                break;
        }
    }

    private ArrayList<UserProfile> loadLocationEntries() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm detaches the results, which lets them be read after the finally block
            // closes the instance. Only profiles whose location field is non-empty are kept, so an
            // empty table yields an empty list rather than null.
            ArrayList<UserProfile> list = new ArrayList<>(realm.copyFromRealm(realm.where(UserProfile.class).and().isNotEmpty("location").findAll()));

            return list;
        } finally {
            realm.close();
        }
    }

    // Recycler View implementations

    public void setupRecyclerView() {
        // Create adapter passing in the stored entries
        ArrayList<UserProfile> list = loadLocationEntries();
        // The listener reads the adapter field when a row is clicked, not when it is created, so
        // it sees the adapter assigned here.
        adapter = new CustomLocationPrivacy.LocationAdapter(list, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.d("onItemClick", "clicked position:" + position);
                // The position is the holder's current one at click time, so after setEntries it
                // indexes the current list. The chosen profile is kept for the dialog callbacks
                // that follow.
                selectedEntry = adapter.entries.get(position);
                showEntryOptions();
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
        // Every update, not only a reply to a removal, reloads the list and dismisses the progress
        // dialog.
        refreshList();

        DialogUtils.dismissDialog(progressDialog);
    }

    public void refreshList() {
        if (adapter == null) return;

        ArrayList<UserProfile> list = loadLocationEntries();
        // A fresh list is swapped into the existing adapter, which keeps its click listener while
        // every row is redrawn.
        adapter.setEntries(list);
    }

    public void showEntryOptions() {
        // The dialog passes the index into this array: 0 shows the location and 1 removes it.
        // Reordering the array means changing the branches below.
        final CharSequence[] items = {"Show Location", "Remove"};
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CustomLocationPrivacy.this);
        dialogBuilder.setTitle("");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // The user's getPhoto value is what openLocationMap passes on as the user
                    // number.
                    openLocationMap(selectedEntry.getUser().getPhoto());
                } else if( item == 1) {
                    requestLocation(selectedEntry.getUser());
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

    private void openLocationMap(String userNumber) {
        // Passes the same "l4" literal that requestLocation uses, with an empty last argument.
        LocationMapsActivity.startWithUserNumber(CustomLocationPrivacy.this, "l4", userNumber, "");
    }

    private void requestLocation(Contact2 contact) {
        // The dialog is kept in the field so onMessages can dismiss it. A second request before
        // any update replaces the reference.
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, CustomLocationPrivacy.this);
        progressDialog.show();
        // The list is not changed here. The removed profile disappears only when an update reaches
        // onMessages and the list is reloaded from Realm.
        UpdateProcessor.dispatchUpdate(UpdateModel.createRemoveCustomLocationUpdate("l4", contact.getPhoto(), ""));
    }

    /**
     * Shows each profile in friends_row_layout and reports taps through the ItemClickListener with
     * the holder's position.
     */
    public class LocationAdapter extends RecyclerView.Adapter<CustomLocationPrivacy.LocationAdapter.RowViewHolder> {
        private ArrayList<UserProfile> entries;

        private ItemClickListener clickListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public LocationAdapter(ArrayList<UserProfile> entries, ItemClickListener listener) {
            this.entries = entries;
            clickListener = listener;
        }

        @Override
        public CustomLocationPrivacy.LocationAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CustomLocationPrivacy.LocationAdapter.RowViewHolder holder, int position) {
            bindRow(holder, position);
        }

        // Create new views (invoked by the layout manager)
        public CustomLocationPrivacy.LocationAdapter.RowViewHolder createRow(ViewGroup parent, int viewType) {
            
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_row_layout, parent, false);
            
            final CustomLocationPrivacy.LocationAdapter.RowViewHolder holder = new CustomLocationPrivacy.LocationAdapter.RowViewHolder(view);
            // One listener is set per created view, and getPosition is read on each click, so a
            // recycled holder reports the row it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, holder.getPosition());
                }
            });

            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        public void bindRow(CustomLocationPrivacy.LocationAdapter.RowViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            UserProfile entry = entries.get(position);

            // Each row shows the user's display name or status in the name line and
            // getDecodedPhotoThumbnail in the status line, and loads its avatar from
            // getNicknameOrEmpty.
            holder.nameView.setText(entry.getUser().getDisplayNameOrStatus());
            holder.statusView.setText(entry.getUser().getDecodedPhotoThumbnail());

            String imageURL = entry.getUser().getNicknameOrEmpty();
            // ic_person is shown while the image loads and again if loading fails, and circleCrop
            // makes the avatar round.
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
            // notifyDataSetChanged rebinds every row, since no per-item difference is computed.
            this.entries = entries;
            notifyDataSetChanged();
        }

        /**
         * Looks up the three row views once, so bindRow can reuse them each time the holder is
         * recycled.
         */
        public class RowViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;

            public RowViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.fname);
                statusView = (TextView) view.findViewById(R.id.fstatus);
                avatarView = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }
    }
}
