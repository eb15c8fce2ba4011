/*
 * Lists the groups returned by Group.findGroupsByException(false, null) and filters them by name
 * from a toolbar SearchView. Tapping a row opens CustomNotification.startForGroup for that group.
 * onCreate builds the toolbar and the list, and onResume reloads the list; setupRecyclerView must
 * run first because refreshGroups calls the adapter. The activity keeps the full list in its
 * groups field, while the adapter holds whichever subset is on screen. Filtering therefore always
 * starts from the full list, and a click is looked up in the subset being shown.
 */
package com.soldanix.zapbuddy.Settings.NotificationSettings;

import app.model.Group;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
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
import com.soldanix.zapbuddy.ProfileScreen.CustomNotification.CustomNotification;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;

import java.util.ArrayList;

public class MTSAddExceptionNotificationsGroup extends AppCompatActivity implements SearchView.OnQueryTextListener
{
    private SearchView searchView;
    /**
     * Full, unfiltered result of the last load. filterGroups reads it, while the adapter may be
     * holding a narrower copy.
     */
    private ArrayList<Group> groups ;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_exception_notifications);


        initViews();
        setupRecyclerView();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads each time the screen comes back to the front, so changes made in the screen
        // opened by a row tap show up. The adapter must already exist, which onCreate guarantees.
        refreshGroups();
    }
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);

        // Runs after inflation because it looks up R.id.action_search in the menu that was just
        // filled.
        configureSearch(menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void initViews()
    {
        Toolbar toolbar = findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Exceptions Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView=  findViewById(R.id.recyclerExceptionsNotifications);
    }

    private void configureSearch(Menu menu)
    {
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Without this, the expanded search field keeps the SearchView's default maximum width
        // instead of using the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(this);
    }

    private void refreshGroups()
    {
        // Asks for the options menu to be rebuilt, so onCreateOptionsMenu and configureSearch run
        // again on the fresh menu.
        invalidateOptionsMenu();

        groups = Group.findGroupsByException(false , null);
        // Replaces whatever filtered list the adapter held with the freshly loaded full list.
        adapter.setGroups(groups);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        filterGroups(query);
        // Returning false leaves the SearchView's own submit handling in place, after the list has
        // been filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        filterGroups(newText);
        return false;
    }

    private void filterGroups(String filterName)
    {
        // Builds a new list, so the full groups list is never changed. The match is a
        // case-insensitive substring: the query "Tea" becomes "tea" and keeps "My Team". An empty
        // query keeps every group, because contains("") is true.
        ArrayList<Group> listFriends = new ArrayList<>();

        for (Group friend : groups) {

            String name = friend.getGroupName().toLowerCase();

            if (name.contains(filterName.toLowerCase()))
                listFriends.add(friend);
        }
        // The adapter now holds only the matches, and row positions refer to this list.
        adapter.setGroups( listFriends );
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initViews, arrives with this id.
            case android.R.id.home:
                // app icon in action bar clicked; go back
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupRecyclerView()
    {
        // Initial load; it also fills the field that filterGroups reads before any search happens.
        groups = Group.findGroupsByException(false , null);

        adapter = new GroupAdapter(groups, new ItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                onGroupItemClicked(position );
            }

        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        int spacing = 70;
        // Adds the spacing decoration once, here, so reloads and filters don't stack more
        // decorations.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, spacing ));
        //Add Adapter to recyclerview
        recyclerView.setAdapter(adapter);


    }


    private void onGroupItemClicked( int position )
    {
        // Reads adapter.groups, which is the list on screen and may be filtered, so position
        // matches the tapped row. Reading the activity's groups field instead would pick the wrong
        // group after a search.
        CustomNotification.startForGroup(MTSAddExceptionNotificationsGroup.this , adapter.groups.get(position).getGroupId());

    }

    /**
     * Inner class, so the activity can reach its private groups list directly when a row is
     * clicked.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {

        public class GroupViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView statusView;
            public ImageView avatarView;

            public GroupViewHolder(View view)
            {
                super(view);

                nameView = view.findViewById(R.id.fname);
                statusView = view.findViewById(R.id.fstatus);
                avatarView = view.findViewById(R.id.imageViewfList);

            }
        }

        /**
         * The list currently displayed. setGroups swaps it for another list without copying it.
         */
        private ArrayList<Group> groups ;
        private ItemClickListener listener;

        public GroupAdapter(ArrayList<Group> groups, ItemClickListener listener) {
            this.groups = groups;
            this.listener = listener;
        }

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder( parent , viewType);
        }
        @NonNull
        public GroupViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_row_layout, parent, false);

            final GroupViewHolder holder = new GroupViewHolder( itemView );

            // The listener reads the holder's position at click time, not when the holder was
            // created, so a recycled row reports the position it is bound to now.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v) {
                    listener.onItemClick(v ,holder.getPosition());
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            bindHolder(holder , position);
        }
        public void bindHolder(@NonNull GroupViewHolder holder, int position) {


            // Name and member first names are filled from the group at this position in the
            // displayed list.
            Group group = groups.get(position);

            holder.nameView.setText(group.getGroupName());
            holder.statusView .setText(group.getMemberFirstNames());

            //URL for image
            String url = group.getGroupIcon();


            // R.drawable.ic_groupicon is shown while the icon loads and again if loading the URL
            // fails. centerCrop fills the avatar view.
            GlideHelper.glideWith(holder.itemView)
                    .load(url)
                    .placeholder(R.drawable.ic_groupicon)
                    .centerCrop()
                    .error(R.drawable.ic_groupicon)
                    .into(holder.avatarView);

        }
        @Override
        public int getItemCount() {
            return groups.size();
        }

        public void setGroups(ArrayList<Group> groups) {
            this.groups = groups;
            // The whole list is redrawn, because no per-item change information is available when
            // the list is swapped.
            notifyDataSetChanged();
        }

    }


}
