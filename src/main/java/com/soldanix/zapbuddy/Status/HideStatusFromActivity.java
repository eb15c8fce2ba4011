/*
 * Lets the user pick contacts for a stored list of user numbers that AppSettings keeps as privacy
 * exceptions. The list is shown in a searchable RecyclerView with a checkbox per row. initViews
 * opens Realm and rebuilds the current selection from the saved JSON. setupRecyclerView loads the
 * contacts, and the search box narrows them by display number. Tapping a row toggles it. Tapping a
 * row whose user is a friend instead offers an unblock, which dispatches an update through
 * UpdateProcessor. The activity listens on UpdateProcessor between onCreate and onDestroy, and it
 * dismisses the wait dialog when a matching update of its own arrives. The done button writes the
 * de-duplicated numbers back and finishes with RESULT_OK.
 */
package com.soldanix.zapbuddy.Status;

import app.model.Contact;
import app.model.Contact2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Implements SearchView.OnQueryTextListener for filtering and MessageListCallback so
 * UpdateProcessor can hand it batches of UpdateModel records while it is registered.
 */
public class HideStatusFromActivity extends AppCompatActivity implements SearchView.OnQueryTextListener , MessageListCallback {
    private Realm realm;
    /**
     * Contact2 users currently ticked; contains and remove on this ArrayList match through
     * Contact2's equals, so the same user loaded twice counts as one entry only if equals says so.
     */
    private ArrayList<Contact2> selectedFriends;
    private RecyclerView recyclerView;
    private HideStatusFromActivity.FriendsAdapter adapter;
    /**
     * Assigned only in unblockFriend, so it stays null until the first unblock is requested.
     */
    private ProgressDialog progressDialog;
    /**
     * Unfiltered source list; every filter pass starts from it, so widening a query brings back
     * rows a narrower query removed.
     */
    private ArrayList<Contact> allStatuses;
    private ActivityLifecycleHelper activityTracker = new ActivityLifecycleHelper();
    private FloatingActionButton doneButton;
    private SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityTracker.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_status_from);
        // Registration must be undone in onDestroy, or the shared processor keeps calling back
        // into a finished activity.
        UpdateProcessor.getInstance().listeners.add(this);



        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Hide status from...");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Order matters: setupRecyclerView reads realm and recyclerView, which are only assigned
        // inside initViews.
        initViews();
        setupRecyclerView();

    }
 private  void initViews(){
     doneButton = findViewById(R.id.floatingButtonDone);
     doneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             saveSelection();
         }
     });
     recyclerView = (RecyclerView) findViewById(R.id.recyclerviewFriends);
     realm = Realm.getDefaultInstance();
     selectedFriends = new ArrayList<>();
     // The setting holds a JSON array of user numbers, the same format saveSelection writes.
     String selection = AppSettings.getInstance().getPrivacyExcept();
     if (!TextUtils.isEmpty(selection)){
         // Gson with the raw ArrayList class yields the JSON strings as list elements; numbers
         // with no matching Contact in Realm are skipped, so the next save drops them from the
         // setting.
         ArrayList<String> nums = new Gson().fromJson(selection,ArrayList.class);
         for (String num : nums){
             Contact c =  Contact.findByUserNumber(num,realm);
             if (c != null){
                 selectedFriends.add(c.getUser());
             }
         }
     }
 }
 /**
  * Keeps the first occurrence of each number; e.g. three selected users with numbers A, B, A are
  * stored as ["A","B"], and an empty selection is stored as an empty JSON array.
  */
 private void saveSelection(){
     ArrayList<String> nums = new ArrayList<>();
     for (Contact2 u : selectedFriends){
         if (!nums.contains(u.getUserNumber())){
             nums.add(u.getUserNumber());
         }
     }
     AppSettings.getInstance().setPrivacyExcept(new Gson().toJson(nums,ArrayList.class));
     setResult(Activity.RESULT_OK);
     finish();
 }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateProcessor.getInstance().listeners.remove(this);
        // Guards against closing an instance that is already closed; realm is always set because
        // initViews runs from onCreate.
        if (!realm.isClosed()) {
            realm.close();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        activityTracker.onActivityResume(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hide_status_from, menu);

        useNormalSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up leaves without calling saveSelection, so unsaved ticks are discarded.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }else if (id == R.id.action_select_all){
            toggleSelectAll();
        }

        return super.onOptionsItemSelected(item);
    }
    private void useNormalSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView =  (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Lifts SearchView's default width cap so the expanded field can span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening to search query text change
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // filter recycler view when query submitted
        filterFriends(query);
        // Returning false leaves the SearchView's default submit handling in place after
        // filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterFriends(query);
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    private void filterFriends(String query) {
        ArrayList<Contact> filterList = new ArrayList<>();
        // Case-insensitive substring match on the display number; an empty query matches every row
        // and restores the full list, while "ab" keeps a row shown as "AB12".
        for (Contact r : allStatuses) {
            // filter recycler view item on text change
            if (r.getUser().getDisplayNumber().toLowerCase().contains(query.toLowerCase())) {
                filterList.add(r);
            }
        }
        // From here on, click positions index into this filtered list rather than allStatuses.
        adapter.setItems(filterList);

    }

    public void setupRecyclerView(){
        // The adapter starts out holding this very list object, not a copy.
        allStatuses = Contact.findAllWithoutUser(realm);
        adapter = new FriendsAdapter(allStatuses, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onFriendClicked(position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, LinearLayoutManager.VERTICAL, 70));
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> records) {
        for (UpdateModel u : records){
            // Only a record for the current user with type MTSUT7 ends the wait; the rebind lets
            // the rows show each user's current friend state, and break makes one refresh per
            // batch enough.
            if (u.isCurrentUser() && u.getUpdateType() == MessageTypes.UpdateType.MTSUT7.getValue()){
                DialogUtils.dismissProgressDialog(progressDialog);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    private void showUnblockDialog(final Contact contact){
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button unblocks; the negative button and a cancel just
                        // close the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE){
                            unblockFriend(contact);
                        }
                    }
                };

                int theme = ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert;
                AlertDialog.Builder builder = new AlertDialog.Builder(HideStatusFromActivity.this, theme);
                builder.setCancelable(true);
                builder.setTitle(R.string.HideStatusFromActivity_title)
                        .setMessage(getString(R.string.HideStatusFromActivity_unblock_message,contact.getUser().getDisplayNumber()))
                        .setPositiveButton(R.string.unblock, listener)
                        .setNegativeButton(R.string.cancel, listener)
                        .show();

    }

    private void unblockFriend(final Contact contact){
        Boolean cancelable = true;
        // The dialog is cancelable, so the user can dismiss it before any reply arrives.
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait),cancelable, HideStatusFromActivity.this);
        progressDialog.show();
        // The progress dialog stays up until onMessages receives the matching own update.
        UpdateProcessor.dispatchUpdate(UpdateModel.createUnblockUpdate(contact.getUser().getUserNumber(), contact.getUser().isVisible()));
    }

    /**
     * Friend rows never enter the selection; tapping them only opens the unblock prompt.
     */
    private void onFriendClicked(int position){
        Contact c = adapter.items.get(position);
        if (c.getUser().isFriend()){
            // show unblock prompt
            showUnblockDialog(c);
        }else{
            // The checkbox is flipped directly for instant feedback; if the row is off-screen the
            // holder is null, and the next bind shows the new state through
            // selectedFriends.contains.
            FriendsAdapter.FriendViewHolder holder = (FriendsAdapter.FriendViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null){
                holder.checkBox.toggle();
            }
            toggleFriend(c.getUser());
        }
    }
    /**
     * Acts only on the non-friend rows currently shown. If all of them are selected, the whole
     * selection is cleared, including users hidden by the filter. Otherwise the selection is
     * replaced by just those shown users.
     */
    private void toggleSelectAll(){
        ArrayList<Contact2> allFriends = new ArrayList<>();
        for (Contact c : adapter.items){
            if (!c.getUser().isFriend()){
                allFriends.add(c.getUser());
            }
        }
        // With shown non-friend users A and B and selection {A}, containsAll fails and the
        // selection becomes {A, B}; when no non-friend rows are shown, containsAll of an empty
        // list is true and the selection is cleared.
        if (selectedFriends.containsAll(allFriends)){
            selectedFriends.clear();
        }else{
            selectedFriends.clear();
            selectedFriends.addAll(allFriends);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * remove(Object) drops the first equal entry, so one tap undoes one add.
     */
    private void toggleFriend(Contact2 u){
        if (selectedFriends.contains(u)){
            selectedFriends.remove(u);
        }else{
            selectedFriends.add(u);
        }
    }



    /**
     * An inner class, so binding reads the activity's selectedFriends directly to set each
     * checkbox.
     */
    public class FriendsAdapter  extends RecyclerView.Adapter {
        private ArrayList<Contact> items;
        private ItemClickListener clickListener;




        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFriendViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((FriendViewHolder) holder, position);
        }

        public FriendsAdapter(ArrayList<Contact> items,ItemClickListener listener) {
            this.items = items;
            this.clickListener = listener;

        }

        /**
         * The listener is attached once per holder and reads getAdapterPosition at click time, so
         * it stays correct when the holder is reused for other rows.
         */
        public  FriendViewHolder  createFriendViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_friends_row_layout, parent, false);
            final FriendViewHolder holder = new FriendViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v,holder.getAdapterPosition());
                }
            });
            return holder;

        }

        public void bindViewHolder(final FriendViewHolder holder, int position) {
            Contact c = items.get(position);
            holder.nameView.setText(c.getUser().getDisplayNumber());
            holder.statusView.setText(c.getUser().getStatus());
            // The old image is cleared first so a recycled row does not briefly show the previous
            // user's avatar while Glide loads.
            holder.avatarView.setImageDrawable(null);
            holder.checkBox.setChecked(selectedFriends.contains(c.getUser()));

            // The overlay marks friend rows, whose taps go to the unblock dialog instead of
            // toggling.
            if (c.getUser().isFriend()) {
                holder.disabledOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.disabledOverlay.setVisibility(View.GONE);
            }
            String u = c.getUser().getUserImageThumbnailUrl();

            // A missing or failing thumbnail URL falls back to the person icon through the error
            // drawable.
            GlideHelper.glideWith(holder.itemView).load(u)
                    .placeholder(R.drawable.ic_person)
                    .centerCrop()
                    .error(R.drawable.ic_person)
                    .into(holder.avatarView);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Replaces the reference without copying, then redraws every row.
         */
        public void setItems(ArrayList<Contact> newItems){
            this.items = newItems;
            notifyDataSetChanged();
        }


        // ViewHolder class
        public  class FriendViewHolder extends RecyclerView.ViewHolder {
            public EmojiTextView nameView;
            public EmojiTextView statusView;
            public ImageView avatarView;
            public CheckBox checkBox;
            public FrameLayout disabledOverlay;

            public FriendViewHolder(View itemView) {
                super(itemView);
                this.nameView = (EmojiTextView) itemView.findViewById(R.id.fname);
                this.statusView = (EmojiTextView) itemView.findViewById(R.id.fstatus);
                this.avatarView = (ImageView) itemView.findViewById(R.id.imageViewfList);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                this.disabledOverlay = (FrameLayout) itemView.findViewById(R.id.frameLayoutDisable);

            }
        }
    }

}
