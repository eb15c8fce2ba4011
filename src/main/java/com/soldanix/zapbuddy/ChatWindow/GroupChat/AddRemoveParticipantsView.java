/*
 * Lets the user pick group participants from all contacts that have a user, and returns the choice
 * as a list of user numbers. CreateGroup calls start, which puts the callback, group id and
 * pre-selected contacts in static fields before the activity instance reads them. A row tap
 * toggles a contact in selectedParticipants and rebinds the list so tick marks follow the
 * selection. The search box narrows the rows shown. The done button checks the size limit, maps
 * the selection to numbers, hands them to the callback and finishes.
 */
package com.soldanix.zapbuddy.ChatWindow.GroupChat;

import app.model.Contact;
import app.model.GroupMember;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.callbacks.StringListCallback;

import io.realm.Realm;

import java.util.ArrayList;

public class AddRemoveParticipantsView extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    private static final String TAG = AddRemoveParticipantsView.class.getSimpleName();

    private FloatingActionButton doneButton;
    private ArrayList<Contact> allParticipants;
    /**
     * Static so that start can hand it over without an Intent extra; it is read only in
     * confirmSelection, which calls it without a null check.
     */
    private static StringListCallback callback;
    private static String groupId;
    /**
     * Shared by the activity and its adapter: toggleSelection edits it and loadAvatar reads it to
     * decide each row's tick.
     */
    private static ArrayList<Contact> selectedParticipants;

    private RecyclerView participantsList;
    private ParticipantsAdapter adapter;

    /**
     * Stores the arguments in static fields instead of Intent extras. The caller's list is copied
     * into a fresh list, so toggles here do not change it until the callback delivers the result.
     * participants must not be null, because isEmpty is called on it.
     */
    public static void start(StringListCallback cb, String gId, Context context, ArrayList<Contact> participants) {
        Intent intent = new Intent(context, AddRemoveParticipantsView.class);
        callback = cb;
        groupId = gId;
        context.startActivity(intent);

        selectedParticipants = new ArrayList<>();
        if (!participants.isEmpty())
            selectedParticipants.addAll(participants);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remove_participants);
        initViews();
        // loadParticipants must run before setupRecyclerView, because the adapter is built over
        // allParticipants.
        loadParticipants();
        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_only, menu);
        setupSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field no longer holds the caller once this screen is gone; a
        // rotation destroys this instance too, and its new one still needs the callback.
        if (isFinishing()) callback = null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setupSearchView(Menu menu){
        SearchManager manager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        // Lets the expanded search field take the full toolbar width instead of the default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false here and below keeps the SearchView's own default handling after the
        // list is filtered.
        filterParticipants(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterParticipants(newText);
        return false;
    }

    /**
     * Matches a case-insensitive substring of the user's name, so the query "AN" keeps "Dana". It
     * always starts from allParticipants, so deleting letters brings rows back.
     */
    private void filterParticipants(String newText) {
        ArrayList<Contact> filteredParticipants = new ArrayList<>();

        for (Contact contact : allParticipants){
            if (contact.getUser().getName().toLowerCase().contains(newText.toLowerCase())){
                filteredParticipants.add(contact);
            }
        }

        // Only the adapter's list is swapped. Selection state stays in selectedParticipants, so
        // ticks persist across filtering.
        adapter.setParticipants(filteredParticipants);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Participants");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        doneButton = (FloatingActionButton) findViewById(R.id.floatingButtonDone);
        participantsList = (RecyclerView) findViewById(R.id.contactsRV);
        doneButton.setOnClickListener(this);
    }

    public void setupRecyclerView() {
        adapter = new ParticipantsAdapter(allParticipants, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                toggleSelection(position);
            }
        });

        // The adapter is created over allParticipants, and filtering later swaps in other lists
        // through setParticipants.
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        participantsList.setLayoutManager(manager);
        participantsList.setItemAnimator(new DefaultItemAnimator());
        participantsList.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        participantsList.addItemDecoration(new DividerDecoration());
        participantsList.setAdapter(adapter);
    }

    public void loadParticipants() {
        // Fills the full list that filtering and the adapter start from.
        allParticipants = Contact.findAllWithUser((Realm) null);

        // Relies on start having set selectedParticipants. A non-empty pre-selection from the
        // caller is kept as is.
        if (selectedParticipants.isEmpty()) {
            selectedParticipants = new ArrayList<>();
        }
    }

    public void toggleSelection(int index) {
        // Reads from the adapter's current list rather than allParticipants, so the position
        // matches the filtered row that was tapped.
        Contact contact = adapter.participants.get(index);

        // Contacts already in the group cannot be toggled; the user gets a message instead.
        if (isAlreadyMember(contact)){
            DialogUtils.showMessage(getString(R.string.AddRemoveParticipants_already_group_member), this);
            return;
        }

        // Uses the list's equality check, so tapping a selected contact removes it and tapping
        // again adds it back.
        if (selectedParticipants.contains(contact)) {
            selectedParticipants.remove(contact);
        } else {
            selectedParticipants.add(contact);
        }

        // Rebinds every row so that loadAvatar recomputes each tick.
        adapter.notifyDataSetChanged();
    }

    private boolean isAlreadyMember(Contact contact){
        // With no group id, as when CreateGroup passes "", no contact counts as a member and every
        // contact can be toggled.
        if (TextUtils.isEmpty(groupId)) return false;

        GroupMember member = GroupMember.findMember(contact.getUser().getNumber(), groupId, null);
        if (member == null) return false;

        if (member.hasLeft()) return false;
        else if (member.isJoined()) return true;
        // A member who has neither left nor joined yet still counts as a member
        else if (!member.hasLeft() && !member.isJoined())
            return true;
        return false;
    }

    private void confirmSelection(){
        // The current user counts toward the group size as well
        if (selectedParticipants.size() + 1 > 100){
            DialogUtils.showMessage(getString(R.string.AddRemoveParticipants_users_limit_reached), this);
            return;
        }

        ArrayList<String> ids = new ArrayList<>();
        for (Contact contact : selectedParticipants){
            ids.add(contact.getUser().getNumber());
        }

        // Delivers only the user numbers in selection order; the receiver maps them back to
        // contacts.
        callback.onStringList(ids);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.floatingButtonDone){
            confirmSelection();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * Shows the current, possibly filtered, contact list with name, status, avatar and a tick for
     * selected contacts.
     */
    public class ParticipantsAdapter extends RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder> {

        private ArrayList<Contact> participants;
        ItemClickListener listener;

        public ParticipantsAdapter(ArrayList<Contact> participants, ItemClickListener listener) {
            this.participants = participants;
            this.listener = listener;
        }

        @Override
        public AddRemoveParticipantsView.ParticipantsAdapter.ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.participant_row_layout, parent, false);

            final AddRemoveParticipantsView.ParticipantsAdapter.ParticipantViewHolder holder = new AddRemoveParticipantsView.ParticipantsAdapter.ParticipantViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position when the tap happens, not when the view was
                    // created, because holders are reused for other rows.
                    listener.onItemClick(v, holder.getPosition());
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(ParticipantViewHolder holder, int position) {
            Contact participant = participants.get(position);
            holder.nameView.setText(participant.getUser().getName());
            holder.statusView.setText(participant.getUser().getStatus());
            // Resets a recycled row to the default image before Glide loads this contact's avatar.
            holder.avatarView.setImageResource(R.drawable.profile_image_icon);

            loadAvatar(holder, position);
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }

        private void loadAvatar(ParticipantViewHolder holder, int position) {
            Contact contact = participants.get(position);
            String url = contact.getUser().getAvatarUrl();
            // Uses the person icon while loading and when the URL fails to load.
            GlideHelper.glideWith(holder.itemView).load(url).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarView);

            if (selectedParticipants.contains(contact)) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the list the rows are drawn from and redraws everything; used by filtering.
         */
        public void setParticipants(ArrayList<Contact> list) {
            this.participants = list;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views so binding does not look them up again.
         */
        public class ParticipantViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;
            public ImageView tickView;

            public ParticipantViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.fname);
                statusView = (TextView) view.findViewById(R.id.textViewStatus);
                avatarView = (ImageView) view.findViewById(R.id.imageViewfList);
                tickView = (ImageView) view.findViewById(R.id.imgTick);
            }
        }
    }
}
