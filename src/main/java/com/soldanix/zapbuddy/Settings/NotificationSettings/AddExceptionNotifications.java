/*
 * Shows a searchable list of contacts and, when one is tapped, opens CustomNotification through
 * startForUser with that contact user's getPhoto value. Contacts come from
 * Contact.findByExceptionSetting(false, null), loaded once when the screen is built and again on
 * every resume. The contacts field keeps that full load while the adapter may hold a filtered
 * copy, so each search starts from the full list and each tap indexes into what the adapter
 * currently shows. onCreate must build the adapter before onResume calls refreshList, which relies
 * on it.
 */
package com.soldanix.zapbuddy.Settings.NotificationSettings;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Contact;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ProfileScreen.CustomNotification.CustomNotification;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;

import java.util.ArrayList;

public class AddExceptionNotifications extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * Full result of the last load. filterContacts reads from here and never from the adapter, so
     * shortening or clearing the query brings back contacts an earlier query hid.
     */
    private ArrayList<Contact> contacts;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first because initToolbar looks up the toolbar and list inside
        // it.
        setContentView(R.layout.activity_add_exception_notifications);
        initToolbar();
        // Uses the recyclerView that initToolbar found, so these two calls cannot swap order.
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate and again on each return to this screen, so the list reflects
        // changes made while it was in the background.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        // Called each time the menu is rebuilt, so every new SearchView gets this activity as its
        // query listener.
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so the
        // title and Up arrow must be set after it.
        getSupportActionBar().setTitle("Exceptions Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Kept in a field for setupRecycler, which configures and attaches the adapter to it.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerExceptionsNotifications);
    }

    private void setupSearch(Menu menu)
    {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field stretch across the whole toolbar instead of stopping at
        // its default maximum width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    private void refreshList()
    {
        // Rebuilds the options menu, which runs onCreateOptionsMenu again and inflates a new
        // SearchView. The full list loaded next is therefore not paired with a query left over
        // from before.
        invalidateOptionsMenu();
        contacts = Contact.findByExceptionSetting(false, null);
        // Replaces the adapter's list and redraws every row.
        adapter.setItems(contacts);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        filterContacts(newText);
        // Returning false leaves the SearchView's own submit handling in place. The list has
        // already been filtered by then.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterContacts(query);
        return false;
    }

    /**
     * Builds a fresh list of matches from the full contacts list and hands it to the adapter. The
     * contacts field itself is never changed here.
     */
    private void filterContacts(String query)
    {
        ArrayList<Contact> filtered = new ArrayList<Contact>();
        for (Contact contact : contacts)
        {
            String name = contact.getUser().getDisplayNameOrStatus();
            // Case-insensitive substring match. The query "AN" keeps a contact shown as "Joanne",
            // and an empty query keeps every contact because every string contains "".
            if(name.toLowerCase().contains(query.toLowerCase())){
                filtered.add(contact);
            }
        }
        adapter.setItems(filtered);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's Up arrow behaves like Back and closes this screen.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupRecycler()
    {
        // First load, made so the adapter can be built. onResume runs refreshList right after and
        // loads the list again.
        contacts = Contact.findByExceptionSetting(false, null);

        adapter = new ContactAdapter(contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                openNotificationSettings(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        recyclerView.setAdapter(adapter);
    }

    private void openNotificationSettings(int position)
    {
        // Reads from the adapter's current list, not from contacts. After a search, position 0 is
        // the first visible match, not the first contact overall.
        Contact contact = adapter.items.get(position);
        CustomNotification.startForUser(this, contact.getUser().getPhoto());
    }

    /**
     * Binds each contact to a friends_row_layout row and reports taps, by adapter position, to the
     * listener given at construction.
     */
    public class ContactAdapter extends RecyclerView.Adapter{

        /**
         * The list being displayed. It is either the full load or a filtered copy, and setItems
         * replaces it.
         */
        private ArrayList<Contact> items;
        private ItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ContactAdapter(ArrayList<Contact> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public ContactViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent,false);
            final ContactViewHolder holder= new ContactViewHolder(v);
            // The click listener is attached once, when the view is created. The position is
            // looked up at click time, so a recycled view reports the row it is bound to now.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView statusView;
            public ImageView photoView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.fname);
                statusView = (TextView) itemView.findViewById(R.id.fstatus);
                photoView = (ImageView) itemView.findViewById(R.id.imageViewfList);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ContactViewHolder) holder, position);
        }

        public void bindHolder(ContactViewHolder holder, int position)
        {
            Contact contact = this.items.get(position);

            holder.nameView.setText(contact.getUser().getDisplayNameOrStatus());
            // Fills the row from the user's getDisplayNameOrStatus and getDecodedPhotoThumbnail
            // values. The image below loads from getStatusMessage.
            holder.statusView.setText(contact.getUser().getDecodedPhotoThumbnail());

            // Clears the image left from the row this view showed before recycling, so it is not
            // seen while the new load runs.
            holder.photoView.setImageDrawable(null);
            String url = contact.getUser().getStatusMessage();

            // Shows ic_person while the image loads and keeps it if the load fails. The loaded
            // image is center-cropped to fill the view.
            GlideHelper
                    .glideWith(holder.itemView)
                    .load(url)
                    .placeholder(R.drawable.ic_person)
                    .centerCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.photoView);
        }

        @Override
        public int getItemCount() {
            // Counts the list currently shown, so after filtering it is the number of matches.
            return this.items.size();
        }

        public void setItems(ArrayList<Contact> items)
        {
            this.items = items;
            // Rebinds every visible row at once, since the whole list may have changed.
            notifyDataSetChanged();
        }
    }
}
