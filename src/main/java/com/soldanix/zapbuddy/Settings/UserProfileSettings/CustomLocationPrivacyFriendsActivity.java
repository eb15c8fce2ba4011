package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact;
import app.model.UserProfile;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker that lists unblocked contacts without a location UserProfile entry, with a search box
 * that filters by display name. Choosing a contact opens LocationMapsActivity for that contact.
 */
public class CustomLocationPrivacyFriendsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, MessageListCallback {

    // Constants
    private static final String TAG = "CustomLocationPrivacyFriendsActivity";

    // Inner Classes
    private CustomLocationPrivacyFriendsActivity.FriendAdapter adapter;
    // State variables
    private Contact selectedFriend;
    private ArrayList<Contact> friends;
    private ProgressDialog progressDialog;
    private Realm realm;
    // Search section
    private SearchView searchView;
    // UI Elements
    private RecyclerView recyclerView;

    // Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_privacy_friends);

        UpdateProcessor.getInstance().listeners.add(this);

        // Must run before refreshList, which uses the recyclerView assigned here.
        setupRecyclerView();

        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UpdateProcessor.getInstance().listeners.remove(this);

        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_only, menu);

        // Setup search bar
        setupSearch(menu);

        // setupSearch needs the menu inflated above, since it looks up R.id.action_search in it.
        return super.onCreateOptionsMenu(menu);

    }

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

    private void setupSearch(Menu menu) {

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Lets the search view expand across the whole toolbar instead of stopping at its default
        // maximum width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(this);


    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // filter recycler view when query submitted
        filterFriends(query);
        // Returning false leaves the SearchView's default handling of the event in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // filter recycler view when text is changed
        filterFriends(query);
        return false;
    }

    /**
     * Matching is a case-insensitive substring test on the display name, lowercased with the
     * default locale. An empty query matches every contact, because every string contains "". The
     * source is the friends field, which refreshList and reloadFriends set.
     */
    private void filterFriends(String query) {
        query = query.toLowerCase();

        final ArrayList<Contact> filteredList = new ArrayList<>();
        for (Contact friend : friends) {
            final String name = friend.getUser().getDisplayNameOrStatus().toLowerCase();
            if (name.contains(query)) {
                filteredList.add(friend);
            }
        }

        // Only the adapter's list is replaced. friends is left unchanged, so each query filters
        // the same source list.
        adapter.setFriendItems(filteredList);
    }

    // UI Initializers
    public void setupRecyclerView() {
        // Prepare for toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Custom Friends");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Prepare for recycler view
        recyclerView = (RecyclerView) findViewById(R.id.custom_photo_privacy_friends_list);

    }

    // Recycler View implementations
    private List<Contact> loadAvailableFriends() {
        // load available friends
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }

        ArrayList<Contact> contacts = new ArrayList<>();

        // This list is only tested for emptiness. With no UserProfile at all, no contact can be
        // excluded, so the per-contact queries below are skipped.
        ArrayList<UserProfile> locations = new ArrayList<>(realm.where(UserProfile.class).findAll());
        // This local hides the field of the same name; the field is assigned in refreshList and reloadFriends.
        // Contacts are sorted ascending by name, and entries whose user is blocked are left out.
        ArrayList<Contact> friends = new ArrayList<>(realm.where(Contact.class).isNotNull("user").and().equalTo("user.blocked", false).sort("name", Sort.ASCENDING).findAll());

        if (locations.isEmpty()) {
            return friends;
        }

        // Runs one query per contact, matching user.userNumber against the contact's getPhoto()
        // value. A contact is kept only when no entry is found. Example: with 5 contacts of which
        // 2 match, the other 3 are returned in name order.
        for (Contact friend : friends) {
            // Load current location
            UserProfile location = realm.where(UserProfile.class).equalTo("user.userNumber", friend.getUser().getPhoto()).and().isNotEmpty("location").findFirst();
            if (location == null) {
                // add the contact
                contacts.add(friend);
            }
        }

        return contacts;
    }

    public void refreshList() {
        // Copied into a new ArrayList because loadAvailableFriends is declared to return List,
        // while the adapter and filterFriends work on an ArrayList.
        friends = new ArrayList<>(loadAvailableFriends());

        // Create adapter passing in the available friends
        adapter = new CustomLocationPrivacyFriendsActivity.FriendAdapter(friends, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Log.d("onItemClick", "clicked position:" + position);
                // Reads friendItems at click time, so the position indexes the list currently
                // shown, whether filtered or reloaded, not the friends field.
                selectedFriend = adapter.friendItems.get(position);
                showChooseDialog();
            }
        });
        // Set layout manager to position the items
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, RecyclerView.VERTICAL, 70));
        // Attach the adapter to the recyclerview to populate items
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> messages) {
        reloadFriends();

        DialogUtils.dismissDialog(progressDialog);
    }

    public void reloadFriends() {
        friends = new ArrayList<>(loadAvailableFriends());

        filterFriends(searchView != null ? searchView.getQuery().toString() : "");
    }


    public void showChooseDialog() {
        final CharSequence[] items = {"Choose Location"};
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(CustomLocationPrivacyFriendsActivity.this);
        dialogBuilder.setTitle("");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog has a single item, so any selection opens the map.
                openSelectedLocation();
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

    public void openSelectedLocation() {
        LocationMapsActivity.startWithUserNumber(this, "l4", selectedFriend.getUser().getPhoto(), "");
    }

    public class FriendAdapter extends RecyclerView.Adapter<CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder> {
        private ArrayList<Contact> friendItems;

        private ItemClickListener clickListener;

        // Provide a suitable constructor (depends on the kind of dataset)
        public FriendAdapter(ArrayList<Contact> items, ItemClickListener listener) {
            friendItems = items;
            clickListener = listener;
        }

        @Override
        public CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder holder, int position) {
            bindRow(holder, position);
        }

        // Create new views (invoked by the layout manager)
        public CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder createRow(ViewGroup parent, int viewType) {

            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_row_layout, parent, false);

            final CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder holder = new CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, holder.getPosition());
                }
            });

            return holder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        public void bindRow(CustomLocationPrivacyFriendsActivity.FriendAdapter.FriendViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Contact entry = friendItems.get(position);

            holder.nameView.setText(entry.getUser().getDisplayNameOrStatus());
            holder.statusView.setText(entry.getUser().getDecodedPhotoThumbnail());

            String imageURL = entry.getUser().getNicknameOrEmpty();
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
            return friendItems.size();
        }

        public void setFriendItems(ArrayList<Contact> friendItems) {
            this.friendItems = friendItems;
            notifyDataSetChanged();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;

            public FriendViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.fname);
                statusView = (TextView) view.findViewById(R.id.fstatus);
                avatarView = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }
    }
}
