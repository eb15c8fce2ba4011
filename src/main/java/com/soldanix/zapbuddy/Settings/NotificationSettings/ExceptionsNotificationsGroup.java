/*
 * Lists the groups returned by Group.findGroupsByException(true, null), filters them by group
 * name, and on a tap asks whether to reset that group's setting. Confirming writes
 * NotificationSetting.getOrCreateDefaultSetting for the group's id in an asynchronous Realm
 * transaction. Only after it commits are the group's notification channel deleted through
 * AppSettings and the list reloaded. The add button opens MTSAddExceptionNotificationsGroup, and
 * onResume reloads when the user returns. The groups field keeps the full load while the adapter
 * holds the rows shown, and tap positions index into those rows.
 */
package com.soldanix.zapbuddy.Settings.NotificationSettings;

import app.model.Group;
import app.model.NotificationSetting;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.AppSettings;

import io.realm.Realm;

import java.util.ArrayList;

public class ExceptionsNotificationsGroup extends AppCompatActivity implements  SearchView.OnQueryTextListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private GroupExceptionsAdapter adapter;
    /**
     * Full result of the last load. Every search filters from it, so clearing the query brings all
     * groups back.
     */
    private ArrayList<Group> groups;
    private SearchView searchView;
    private FloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as the contact exceptions screen, so the view ids looked up in
        // initToolbar come from it.
        setContentView(R.layout.activity_exceptions_notification);
        initToolbar();
        // Needs the recyclerView that initToolbar found, so it must run second.
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return, for example from
        // MTSAddExceptionNotificationsGroup, so the list matches the current data.
        refreshList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        // The title goes on the Toolbar before setSupportActionBar. The Up arrow is enabled
        // afterwards, once getSupportActionBar returns the toolbar.
        toolbar.setTitle("Exceptions Notification");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        addButton = (FloatingActionButton) findViewById(R.id.addBtn);
        // Add-button clicks are routed to onClick below.
        addButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerExceptionsNotifications);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // Up in the toolbar closes the screen like Back.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearch(Menu menu)
    {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Removes the default width cap so the open search field spans the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    private void refreshList()
    {
        // Rebuilds the menu, so a new SearchView is inflated alongside the freshly loaded full
        // list.
        invalidateOptionsMenu();
        groups = Group.findGroupsByException(true, null);
        adapter.setItems(groups);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        filterGroups(newText);
        // False leaves the SearchView's default submit handling active after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterGroups(query);
        return false;
    }

    private void filterGroups(String query)
    {
        ArrayList<Group> filtered = new ArrayList<Group>();
        for (Group group : groups)
        {
            // Groups are matched on getGroupName only, not on the member names shown in the row.
            String name = group.getGroupName();
            // Case-insensitive substring match. "fam" keeps "Family Chat", and an empty query
            // keeps every group.
            if(name.toLowerCase().contains(query.toLowerCase())){
                filtered.add(group);
            }
        }
        // The filtered copy goes to the adapter, and groups keeps the full load for the next
        // query.
        adapter.setItems(filtered);
    }

    public void setupRecycler()
    {
        // Initial load for building the adapter. onResume reloads immediately after.
        groups = Group.findGroupsByException(true, null);

        adapter = new GroupExceptionsAdapter(groups, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position refers to the adapter's current list, which may be filtered.
                confirmReset(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        // Only addBtn is registered here, and the id check keeps other views from starting the add
        // screen.
        if(v.getId() == R.id.addBtn){
            Intent intent = new Intent(this, MTSAddExceptionNotificationsGroup.class);
            startActivity(intent);
        }
    }

    private void confirmReset(int position)
    {
        // Taken from the shown list and captured before the dialog so the callback resets the
        // group that was tapped.
        final Group group = adapter.items.get(position);

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the positive button resets. "No" shares this listener but matches no case,
                // so the dialog just closes.
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        resetGroupException(group);
                        break;
                }
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Back or an outside tap dismisses the dialog without resetting.
        alert.setCancelable(true);
        alert
            .setMessage(R.string.ExceptionsNotifications_reset_setting_group)
            .setPositiveButton(R.string.yes, dialogListener)
            .setNegativeButton(R.string.no, dialogListener)
            .show();
    }

    // Resets the stored setting, then removes the group's notification channel and reloads the list
    private void resetGroupException(final Group group)
    {
        // Read on this thread so the background transaction only captures the id string.
        final String groupId = group.getGroupId();
        // OnSuccess runs on this thread only after the write commits. The error callback only
        // closes the instance, so a failed write leaves the channel and the list as they were.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Runs on the background thread with the realm passed in, not defaultRealm.
                NotificationSetting.getOrCreateDefaultSetting(realm, groupId);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                AppSettings.getInstance().deleteGroupNotificationChannel(groupId);
                refreshList();
                // The instance is closed last, after the channel removal and the reload.
                defaultRealm.close();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // Closes the instance on failure too, so the instance is released whichever
                // callback runs.
                defaultRealm.close();
            }
        });
    }

    /**
     * Binds each group to a friends_row_layout row and passes taps, by adapter position, to the
     * listener given at construction.
     */
    public class GroupExceptionsAdapter extends RecyclerView.Adapter{

        /**
         * Rows currently displayed. This is the full load or a filtered copy, and setItems
         * replaces it.
         */
        private ArrayList<Group> items;
        private ItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public GroupExceptionsAdapter(ArrayList<Group> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public GroupExceptionViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent,false);
            final GroupExceptionViewHolder holder= new GroupExceptionViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time, so recycled views report their
                    // current row.
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        public class GroupExceptionViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView statusView;
            public ImageView photoView;

            public GroupExceptionViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.fname);
                statusView = (TextView) itemView.findViewById(R.id.fstatus);
                photoView = (ImageView) itemView.findViewById(R.id.imageViewfList);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((GroupExceptionViewHolder) holder, position);
        }

        public void bindHolder(GroupExceptionViewHolder holder, int position)
        {
            Group group = this.items.get(position);

            holder.nameView.setText(group.getGroupName());
            // The second line shows getMemberFirstNames, while name filtering only looks at the
            // first line.
            holder.statusView.setText(group.getMemberFirstNames());

            // Clears any image left from a recycled row before the new load starts.
            holder.photoView.setImageDrawable(null);
            String url = group.getGroupIcon();

            // Uses ic_groupicon rather than the person icon while the group icon loads and if it
            // fails. The loaded icon is center-cropped.
            GlideHelper
                    .glideWith(holder.itemView)
                    .load(url)
                    .placeholder(R.drawable.ic_groupicon)
                    .centerCrop()
                    .error(R.drawable.ic_groupicon)
                    .into(holder.photoView);
        }

        @Override
        public int getItemCount() {
            // Number of rows currently shown, which is the match count during a search.
            return this.items.size();
        }

        public void setItems(ArrayList<Group> items)
        {
            this.items = items;
            // Redraws all rows because the list reference has been replaced.
            notifyDataSetChanged();
        }
    }
}
