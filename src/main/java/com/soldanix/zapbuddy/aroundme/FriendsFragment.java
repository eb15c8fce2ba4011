/*
 * Shows two lists from the Contact store in two RecyclerViews that share one empty-state text:
 * contacts that have a linked user ("friends"), and all contacts sorted by name. Two buttons
 * switch between the lists. onCreateView registers the fragment with UpdateProcessor's listeners
 * and with EventBus, and onDestroyView undoes both. While registered, update messages rebind both
 * adapters and a ChatListRefreshEvent re-queries both lists. The action-bar search filters the
 * selected list by display name, and the refresh action asks for contacts permission before
 * syncing or opening account setup. Rows with a user open a conversation; rows without one offer
 * an SMS invite.
 */
package com.soldanix.zapbuddy.aroundme;

import app.model.Contact;
import app.model.Contact2;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.Verification.ConfigureAccountActivity;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.ContactsSync;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendsFragment extends Fragment
        implements SearchView.OnQueryTextListener, View.OnClickListener, MessageListCallback {

    private static final String TAG = "e";
    /**
     * Created and shown by checkAccountAndSync while a contact merge runs; in this class it is
     * dismissed only by a SyncFailedEvent, and it stays null until the first refresh.
     */
    private ProgressDialog progressDialog;
    /**
     * Unfiltered source lists, reassigned by setupRecyclerViews and loadData. filterList reads
     * them and hands a new list to the adapter, so these keep every row while a query is active.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> friends;
    private RecyclerView friendsRecyclerView;
    private RecyclerView contactsRecyclerView;
    private ContactsAdapter contactsAdapter;
    private FriendsAdapter friendsAdapter;
    private Button friendsButton;
    private Button contactsButton;
    private TextView emptyView;
    private SearchView searchView;
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and searchView, which is assigned
        // only in setupSearchView, stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView, so callbacks stop reaching views that no
        // longer exist. EventBus throws if the same subscriber is registered twice, so skipping
        // this would break the next onCreateView.
        UpdateProcessor.getInstance().listeners.remove(this);
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ChatListRefreshEvent event) {
        // Events whose shouldReload() is false are ignored.
        if (event.shouldReload()) {
            loadData();
        }
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.SyncFailedEvent event) {
        // progressDialog may still be null here if no refresh was started; it is passed to
        // DialogUtils as is.
        DialogUtils.dismiss(progressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        // Registration follows the view's lifetime (onCreateView/onDestroyView) rather than the
        // fragment's, matching the views and adapters it touches.
        UpdateProcessor.getInstance().listeners.add(this);
        EventBus.getDefault().register(this);
        bindViews(view);
        setupRecyclerViews();
        // Must run after setupRecyclerViews, because it reads the lists and the button selection
        // set there; the friends tab is shown first.
        updateTabs();
        return view;

    }

    @Override
    public void onMessages(ArrayList<UpdateModel> arrayList) {
        // The update list itself is not read; both adapters simply rebind their current rows.
        friendsAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();

    }


    private void bindViews(View root) {
        emptyView = (TextView) root.findViewById(R.id.tvEmpty);
        friendsButton = (Button) root.findViewById(R.id.btnZapFriends);
        friendsButton.setOnClickListener(this);
        contactsButton = (Button) root.findViewById(R.id.btnContacts);
        contactsButton.setOnClickListener(this);
        friendsRecyclerView = (RecyclerView) root.findViewById(R.id.frinds_recycler_view);
        contactsRecyclerView = (RecyclerView) root.findViewById(R.id.allcontacts_recycler_view);


    }

    private void setupRecyclerViews() {

        // Friends rows are all bound through getUser() in FriendsAdapter, so this list is expected
        // to hold only contacts with a user.
        friends = Contact.findAllWithUser((Realm) null);
        friendsAdapter = new FriendsAdapter(friends, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("Recycler View", "clicked position:" + position);
                // Reads from the adapter's items, which may be a filtered list, so the position
                // matches the row on screen rather than an index in friends.
                Contact2 user = friendsAdapter.items.get(position).getUser();
                if (user != null) {
                    ConversationActivity.startForUser(getActivity(), user.getPhoto());

                    // When a search is open, the adapter goes back to the full list after the
                    // conversation starts.
                    if (!searchView.isIconified()) {
                        friendsAdapter.setItems(friends);
                    }
                }
            }
        });


        contacts = Contact.findAllSortedByName((Realm) null);
        contactsAdapter = new ContactsAdapter(contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d("Recycler View", "clicked position:" + position);
                // Rows without a user do nothing here; their itemView is also made non-clickable
                // in onBindViewHolder.
                Contact2 user = contactsAdapter.items.get(position).getUser();

                if (user != null) {
                    ConversationActivity.startForUser(getActivity(), user.getPhoto());
                    if (!searchView.isIconified()) {
                        contactsAdapter.setItems(contacts);
                    }
                }
            }
        });


        LinearLayoutManager contactsLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        contactsRecyclerView.setLayoutManager(contactsLayoutManager);
        contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        contactsRecyclerView.addItemDecoration(
                new ItemSpacingDecoration(getActivity(), 1, 70));
        contactsRecyclerView.setAdapter(contactsAdapter);

        LinearLayoutManager friendsLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        friendsRecyclerView.setLayoutManager(friendsLayoutManager);
        friendsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        friendsRecyclerView.addItemDecoration(
                new ItemSpacingDecoration(getActivity(), 1, 70));
        friendsRecyclerView.setAdapter(friendsAdapter);

        // This initial selection drives updateTabs and filterList, which both branch on
        // friendsButton.isSelected().
        friendsButton.setSelected(true);
        contactsButton.setSelected(false);
    }

    private void loadData() {
        // The background step returns null. The Realm queries run in onPostExecute on the main
        // thread, then both adapters get the new lists and updateTabs reapplies the empty state.
        // Any active search filter is replaced by the full lists.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadInBackground(params);
            }

            protected Void loadInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void results) {
                applyResults(results);
            }

            protected void applyResults(Void results) {
                super.onPostExecute(results);
                contacts = Contact.findAllSortedByName((Realm) null);
                friends = Contact.findAllWithUser((Realm) null);

                contactsAdapter.setItems(contacts);
                friendsAdapter.setItems(friends);
                updateTabs();
            }
        }.execute();

    }

    private void inviteBySms(Contact contact) {
        // Returns early before building the intent if no package manager is available.
        if (getActivity().getPackageManager() == null) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Opens an SMS composer addressed to the contact's number, with the invite text
            // prefilled through the sms_body extra.
            intent.setData(Uri.parse("smsto:" + contact.getNumber()));
            intent.putExtra("sms_body", getString(R.string.sms_invite));
            startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Log.w(TAG, "ignore exception");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_contacts_fragment, menu);
        this.menu = menu;

        // Creates searchView and attaches this fragment as its query listener; the item click
        // listeners read searchView.isIconified().
        setupSearchView(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Asks for READ_CONTACTS with a rationale dialog; checkAccountAndSync runs only once
            // every requested permission is granted.
            PermissionHelper.with(getActivity())
                    .request(new String[]{Manifest.permission.READ_CONTACTS}).ifNecessary()
                    .withRationaleDialog(getString(R.string.TabsActivity_zapbuddy_needs_to_access_contacts),
                            new int[]{R.drawable.ic_contacts})
                    .onAllGranted(this::checkAccountAndSync)
                    .execute();
        }

        return super.onOptionsItemSelected(item);
    }

    private void checkAccountAndSync() {
        // With a configured account, a progress dialog is shown and ContactsSync.postMerge() is
        // called. Otherwise account setup opens, with tabactivity_loaded set to true.
        if (AppLockManager.getInstance().isAccountConfigured()) {
            progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, getActivity());
            progressDialog.show();
            ContactsSync.getInstance().postMerge();
        } else {
            Intent registerIntent = new Intent(getActivity(), ConfigureAccountActivity.class);
            registerIntent.putExtra("tabactivity_loaded", true);
            startActivity(registerIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Forwards the result so PermissionHelper can run the onAllGranted callback registered in
        // onOptionsItemSelected.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        // onClick is registered only on these two buttons, so at most one branch matches. Either
        // click then falls through to loadData, which re-queries both lists.
        if (view.getId() == R.id.btnZapFriends) {
            friendsButton.setSelected(true);
            contactsButton.setSelected(false);
            updateTabs();

        }
        if (view.getId() == R.id.btnContacts) {
            contactsButton.setSelected(true);
            friendsButton.setSelected(false);
            updateTabs();

        }
        loadData();

    }

    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The menu must declare R.id.action_search with a SearchView action view, or the cast or
        // the getActionView() call fails.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search field take the full width of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    public void updateTabs() {
        // Exactly one button is selected after setupRecyclerViews and any onClick. The selected
        // tab's list is shown, or the empty text for that tab if the list is empty. The other list
        // is always hidden, and the other button's text is greyed out.
        if (contactsButton.isSelected() == true) {
            friendsButton.setTextColor(getResources().getColor(R.color.colorTextDisable));
            contactsButton.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            if (contacts.isEmpty()) {
                contactsRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.empty_contacts));
            } else {
                contactsRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

            }
            friendsRecyclerView.setVisibility(View.GONE);


        } else if (friendsButton.isSelected()) {

            contactsButton.setTextColor(getResources().getColor(R.color.colorTextDisable));
            friendsButton.setTextColor(getResources().getColor(R.color.colorTextPrimary));

            if (friends.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(getString(R.string.empty_friends));
                friendsRecyclerView.setVisibility(View.GONE);
            } else {
                friendsRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

            }
            contactsRecyclerView.setVisibility(View.GONE);


        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterList(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterList(newText);
        return false;
    }

    private void filterList(String text) {
        ArrayList<Contact> filteredList = new ArrayList<>();
        // The match is a case-insensitive substring test on the display name: "ann" matches
        // "Joanne". Contacts with a null display name never match, and empty text matches every
        // non-null name. The result is a new list, so friends and contacts keep all their rows.
        if (friendsButton.isSelected()) {
            for (Contact item : friends) {
                if (item.getDisplayName() != null && item.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            friendsAdapter.setItems(filteredList);
        } else {
            for (Contact item : contacts) {
                if (item.getDisplayName() != null && item.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            contactsAdapter.setItems(filteredList);
        }

    }

    /**
     * Dereferences getUser() without a check. ContactsAdapter tests getUser() before calling,
     * while FriendsAdapter relies on its rows coming from findAllWithUser.
     */
    private void openContactInfo(Contact contact) {
        final String contactPhoto = contact.getUser().getPhoto();
        InfoWindowActivity.startForUser(getActivity(), contactPhoto);
    }


    /**
     * Shows every contact. Rows with a user look like friend rows and open a chat when tapped;
     * rows without one show the invite layout and send an SMS invite.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> {

        /**
         * The list currently displayed: either the fragment's contacts list or a filtered copy
         * from filterList.
         */
        private ArrayList<Contact> items;
        private ItemClickListener listener;

        public ContactsAdapter(ArrayList<Contact> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }


        public class ContactViewHolder extends RecyclerView.ViewHolder {
            public TextView contactName;
            public TextView contactStatus;
            public ImageView avatar;
            public Button inviteButton;
            public LinearLayout inviteLayout;

            public ContactViewHolder(View v) {
                super(v);
                contactName = (TextView) v.findViewById(R.id.fname);
                contactStatus = (TextView) v.findViewById(R.id.fstatus);
                avatar = (ImageView) v.findViewById(R.id.imageViewfList);
                inviteLayout = (LinearLayout) v.findViewById(R.id.linearLayoutInvite);
                inviteButton = (Button) v.findViewById(R.id.btnInvite);
            }
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.contacts_row_layout, group, false);
            final ContactViewHolder holder = new ContactViewHolder(view);
            // Listeners are attached once per holder and read the holder's position at click time,
            // so a recycled holder acts on the row it currently shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());
                }
            });

            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses this adapter's items, so in a filtered view the invite goes to the
                    // contact in the tapped row.
                    Contact contact = items.get(holder.getPosition());
                    inviteBySms(contact);
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact contact = items.get(holder.getPosition());
                    if (contact.getUser() != null) {
                        openContactInfo(contact);
                    }

                }
            });


            return holder;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int i) {
            Contact contact = items.get(i);
            // Both branches set clickability, invite visibility and texts, because holders are
            // recycled. A holder last bound to a non-user row would otherwise keep its invite
            // layout when rebound to a user row.
            if (contact.getUser() != null) {
                holder.itemView.setClickable(true);
                holder.inviteLayout.setVisibility(View.GONE);
                holder.contactName.setText(contact.getUser().getDisplayNameOrStatus());
                holder.contactStatus.setText(contact.getUser().getDecodedPhotoThumbnail());
                // The placeholder is set before the Glide load, so a recycled holder does not
                // briefly show the previous row's image.
                holder.avatar.setImageResource(R.drawable.ic_person);
                String photo = contact.getUser().getNicknameOrEmpty();
                GlideHelper.glideWith(holder.itemView)
                        .load(photo)
                        .placeholder(R.drawable.ic_person)
                        .circleCrop()
                        .error(R.drawable.ic_person)
                        .into(holder.avatar);
            } else {
                // Contacts without an account can only be invited.
                holder.itemView.setClickable(false);
                holder.inviteLayout.setVisibility(View.VISIBLE);
                holder.avatar.setImageResource(R.drawable.ic_person);
                holder.contactName.setText(contact.getDisplayName());
                holder.contactStatus.setText(contact.getNumber());

            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the given list reference and rebinds every row. filterList and item clicks use
         * this to swap between filtered and full lists.
         */
        public void setItems(ArrayList<Contact> items) {
            this.items = items;
            notifyDataSetChanged();
        }


    }


    /**
     * Same click wiring as ContactsAdapter, but with no invite path. Every bind and avatar tap
     * dereferences getUser(), so items must hold only contacts with a user.
     */
    public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

        private ArrayList<Contact> items;
        private ItemClickListener listener;

        public FriendsAdapter(ArrayList<Contact> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }


        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public TextView friendName;
            public TextView friendStatus;
            public ImageView avatar;


            public FriendViewHolder(View v) {
                super(v);
                friendName = (TextView) v.findViewById(R.id.fname);
                friendStatus = (TextView) v.findViewById(R.id.fstatus);
                avatar = (ImageView) v.findViewById(R.id.imageViewfList);
            }
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.friends_row_layout, group, false);
            final FriendViewHolder holder = new FriendViewHolder(view);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.getPosition());
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is resolved against the current items, which may be
                    // filtered.
                    Contact contact = items.get(holder.getPosition());
                    openContactInfo(contact);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int i) {
            Contact contact = items.get(i);
            holder.friendName.setText(contact.getUser().getDisplayNameOrStatus());
            holder.friendStatus.setText(contact.getUser().getDecodedPhotoThumbnail());
            holder.avatar.setImageResource(R.drawable.ic_person);
            String photo = contact.getUser().getNicknameOrEmpty();
            GlideHelper.glideWith(holder.itemView)
                    .load(photo)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatar);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the given list reference and rebinds every row, the same as
         * ContactsAdapter.setItems.
         */
        public void setItems(ArrayList<Contact> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
