/*
 * Lets the user pick a contact to chat with. Contacts load into a RecyclerView, are filtered by
 * display name as search text changes, and a tapped contact that is not blocked opens a
 * ConversationActivity. A separate button starts group creation. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, finishing itself when an
 * MTSCreateNewChatActivity event arrives. The activity keeps the full list while the adapter holds
 * the list on screen, so a click position indexes the filtered list.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.CreateGroup;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;

import app.model.Contact;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CreateNewChatActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * Unfiltered list, reloaded on each resume. filterContacts always searches this list, never
     * the adapter's list.
     */
    private ArrayList<Contact> contacts;
    private SearchView searchView;
    private LinearLayout createGroupButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, CreateNewChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. Events arrive on the main thread because of the
        // subscriber's thread mode.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        setContentView(R.layout.activity_create_new_chat);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_participant);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Contact");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.contactsRV);
        createGroupButton = (LinearLayout) findViewById(R.id.creategrouply);
        createGroupButton.setOnClickListener(this);
        // Must run here, before onResume, because refreshContacts uses the adapter that it
        // creates.
        setupRecyclerView();
    }

    // Refresh contacts
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so contacts are loaded twice on the first start.
        refreshContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        // Runs again after each invalidateOptionsMenu, wiring a fresh SearchView whose query
        // starts empty.
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ActivityEvent event) {
        // Any other activity event is ignored.
        if (event == AppEvents.ActivityEvent.MTSCreateNewChatActivity) {
            finish();
        }
    }

    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Allows stretching Search View to the maximum
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    // Reset adapter with newly fetched contacts
    private void refreshContacts() {
        // Rebuilds the menu so the search field resets, matching the unfiltered list set just
        // below.
        invalidateOptionsMenu();
        contacts = Contact.findAllWithUser((Realm) null);
        adapter.setContacts(contacts);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterContacts(query);
        // Returning false lets the SearchView perform its default submit action after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterContacts(newText);
        // Returning false keeps the SearchView's default suggestion behaviour.
        return false;
    }

    /**
     * Uses a case-insensitive substring match on display name and keeps the original order. For
     * example, "an" matches both "Anna" and "Dan", and an empty query keeps every contact. Because
     * filtering restarts from the full list, deleting characters widens the result again.
     */
    private void filterContacts(String query) {
        ArrayList<Contact> list = new ArrayList<>();
        for (Contact contact : contacts) {
            if (contact.getUser().getDisplayName().toLowerCase().contains(query.toLowerCase())) {
                list.add(contact);
            }
        }
        adapter.setContacts(list);
    }

    public void setupRecyclerView() {
        contacts = Contact.findAllWithUser((Realm) null);
        adapter = new ContactAdapter(contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position refers to the adapter's current, possibly filtered, list.
                openConversation(position);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        recyclerView.setAdapter(adapter);
    }

    public void openConversation(int position) {
        // Reads from the adapter's list rather than the activity's, so the lookup matches the row
        // shown while a filter is active. Tapping a blocked contact does nothing.
        Contact contact = adapter.contacts.get(position);
        if (contact.getUser().isBlocked()) {
            return;
        }
        ConversationActivity.startForUser(this, contact.getUser().getUserId());
        // Finishing removes this picker from the back stack, so leaving the conversation does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the create-group row uses this listener.
        if(v.getId() == R.id.creategrouply){
            CreateGroup.start(this);
        }
    }

    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

        private ArrayList<Contact> contacts;
        private ItemClickListener listener;

        public ContactAdapter(ArrayList<Contact> contacts, ItemClickListener listener) {
            this.contacts = contacts;
            this.listener = listener;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // The click listener is attached once per holder and reads the position at click time,
            // because a recycled holder is bound to different rows over time.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent, false);
            final ContactViewHolder holder = new ContactViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int i) {
            Contact contact = contacts.get(i);
            bindContact(holder, contact);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Stores the given list reference and redraws every row.
         */
        public void setContacts(ArrayList<Contact> contacts) {
            this.contacts = contacts;
            notifyDataSetChanged();
        }

        private void bindContact(ContactViewHolder holder, final Contact contact) {
            holder.name.setText(contact.getUser().getDisplayName());
            String imageUrl = contact.getUser().getNicknameOrEmpty();
            // Loads the image from getNicknameOrEmpty, showing ic_person while loading and when
            // the load fails.
            GlideHelper.glideWith(holder.itemView).load(imageUrl)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatar);

            // Both branches set the typeface, because a recycled holder would otherwise carry the
            // italic style of a blocked row into an unblocked one.
            if (contact.getUser().isBlocked()) {
                holder.status.setTypeface(null, Typeface.ITALIC);
                holder.status.setText(getResources().getString(R.string.CreateNewChatActivity_unblock_to_message));
            } else {
                holder.status.setTypeface(null, Typeface.NORMAL);
                holder.status.setText(contact.getUser().getStatus());
            }
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            public TextView name;
            public TextView status;
            public ImageView avatar;

            public ContactViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.fname);
                status = (TextView) view.findViewById(R.id.fstatus);
                avatar = (ImageView) view.findViewById(R.id.imageViewfList);
            }
        }
    }
}
