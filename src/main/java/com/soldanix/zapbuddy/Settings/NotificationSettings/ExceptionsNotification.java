/*
 * Lists the contacts returned by Contact.findByExceptionSetting(true, null), lets the user search
 * them by name and, on a tap, asks whether to reset that contact's setting. Confirming runs an
 * asynchronous Realm write through NotificationSetting.getOrCreateSetting. Only after it succeeds
 * are the user's notification channel deleted through AppSettings and the list reloaded. The
 * floating add button opens AddExceptionNotifications, and when that screen closes onResume
 * reloads this list. The exceptions field holds the full load, while the adapter holds the rows
 * shown, which is what tap positions index into.
 */
package com.soldanix.zapbuddy.Settings.NotificationSettings;

import app.model.Contact;
import app.model.Contact2;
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

public class ExceptionsNotification extends AppCompatActivity implements  SearchView.OnQueryTextListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private ExceptionsAdapter adapter;
    /**
     * Full result of the last load. Searches always filter from this list, so removing characters
     * from the query widens the results again.
     */
    private ArrayList<Contact> exceptions;
    private SearchView searchView;
    private FloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initToolbar, which looks up the toolbar, add button and list inside
        // this layout.
        setContentView(R.layout.activity_exceptions_notification);
        initToolbar();
        // Depends on the recyclerView field that initToolbar sets.
        setupRecycler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after onCreate. A contact added
        // from AddExceptionNotifications therefore appears when the user comes back.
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
        // The title is set on the Toolbar itself, before it becomes the action bar. The Up arrow
        // is enabled afterwards through getSupportActionBar, which needs setSupportActionBar to
        // have run.
        toolbar.setTitle("Exceptions Notification");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        addButton = (FloatingActionButton) findViewById(R.id.addBtn);
        // Clicks on the add button arrive in this activity's onClick.
        addButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerExceptionsNotifications);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow closes this screen the same way Back does.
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
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    private void refreshList()
    {
        // Rebuilds the menu, so onCreateOptionsMenu creates a new SearchView. The reloaded full
        // list is not left behind the old search text.
        invalidateOptionsMenu();
        exceptions = Contact.findByExceptionSetting(true, null);
        adapter.setItems(exceptions);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        filterExceptions(newText);
        // False keeps the SearchView's default submit behaviour. Filtering has already been
        // applied.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterExceptions(query);
        return false;
    }

    private void filterExceptions(String query)
    {
        ArrayList<Contact> filtered = new ArrayList<Contact>();
        for (Contact contact : exceptions)
        {
            String name = contact.getUser().getDisplayNameOrStatus();
            // Case-insensitive substring match. "BEN" keeps "Reuben", and an empty query keeps
            // every row.
            if(name.toLowerCase().contains(query.toLowerCase())){
                filtered.add(contact);
            }
        }
        // The adapter gets a new list, and exceptions stays the full load.
        adapter.setItems(filtered);
    }

    public void setupRecycler()
    {
        // Initial load used to build the adapter. onResume loads again straight after.
        exceptions = Contact.findByExceptionSetting(true, null);

        adapter = new ExceptionsAdapter(exceptions, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position is the row in the adapter's current, possibly filtered, list.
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

        // Only addBtn is given this listener. The id check stops any other view from opening the
        // add screen.
        if(v.getId() == R.id.addBtn){
            Intent intent = new Intent(this, AddExceptionNotifications.class);
            startActivity(intent);
        }
    }

    private void confirmReset(int position)
    {
        // Taken from the adapter's list, which matches the row the user sees, and captured before
        // the dialog opens so the callback acts on this contact.
        final Contact contact = adapter.items.get(position);

        final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the positive button acts. "No" uses the same listener but falls through the
                // switch and just closes the dialog.
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        resetException(contact.getUser());
                        break;
                }
            }
        };

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog can also be dismissed with Back or an outside tap, which resets nothing.
        alert.setCancelable(true);
        alert
            .setMessage(R.string.ExceptionsNotifications_reset_setting_user)
            .setPositiveButton(R.string.yes, dialogListener)
            .setNegativeButton(R.string.no, dialogListener)
            .show();
    }

    // Resets the stored setting, then removes the user's notification channel and reloads the list
    private void resetException(final Contact2 contact)
    {
        // Read here, on this thread, so the background transaction works with this plain string
        // rather than with the contact object.
        final String photo = contact.getPhoto();
        // execute runs on a background thread with its own Realm instance. OnSuccess runs back on
        // this thread, and only after the write commits. The error callback only closes the
        // instance, so a failed write leaves the channel and the list untouched.
        final Realm instance = Realm.getDefaultInstance();
        instance.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Uses the realm handed to execute, which belongs to the background thread, rather
                // than the instance opened above.
                NotificationSetting.getOrCreateSetting(realm, photo);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Closes the instance that stayed open so this callback could be delivered.
                instance.close();
                AppSettings.getInstance().deleteUserNotificationChannel(photo);
                refreshList();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                instance.close();
            }
        });
    }

    /**
     * Binds each contact to a friends_row_layout row and passes row taps, with their adapter
     * position, to the listener from the constructor.
     */
    public class ExceptionsAdapter extends RecyclerView.Adapter{

        /**
         * The rows currently displayed. This is either the full load or a filtered copy set
         * through setItems.
         */
        private ArrayList<Contact> items;
        private ItemClickListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ExceptionsAdapter(ArrayList<Contact> items, ItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        public ExceptionViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent,false);
            final ExceptionViewHolder holder= new ExceptionViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so a recycled view reports the
                    // row it currently shows.
                    listener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        public class ExceptionViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView statusView;
            public ImageView photoView;

            public ExceptionViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.fname);
                statusView = (TextView) itemView.findViewById(R.id.fstatus);
                photoView = (ImageView) itemView.findViewById(R.id.imageViewfList);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ExceptionViewHolder) holder, position);
        }

        public void bindHolder(ExceptionViewHolder holder, int position)
        {
            Contact contact = this.items.get(position);

            holder.nameView.setText(contact.getUser().getDisplayNameOrStatus());
            // The row text comes from the user's getDisplayNameOrStatus and
            // getDecodedPhotoThumbnail values. The image loads from getStatusMessage.
            holder.statusView.setText(contact.getUser().getDecodedPhotoThumbnail());

            // Removes the previous row's image before the new load so a recycled view does not
            // briefly show the wrong picture.
            holder.photoView.setImageDrawable(null);
            String url = contact.getUser().getStatusMessage();

            // ic_person appears while loading and stays if the load fails. A loaded image is
            // center-cropped.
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
            // Size of the shown list, which shrinks while a search is active.
            return this.items.size();
        }

        public void setItems(ArrayList<Contact> items)
        {
            this.items = items;
            // Redraws every row because the whole list reference changed.
            notifyDataSetChanged();
        }
    }
}
