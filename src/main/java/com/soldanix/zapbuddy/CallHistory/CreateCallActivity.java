/*
 * Lets the user pick a contact from a searchable list and place an audio or video call. Contacts
 * come from Contact.findAllWithUser and are reloaded on every onResume. The activity keeps the
 * full list, while ContactsAdapter holds either that list or a filtered copy that filterContacts
 * builds as the search text changes. Each row's buttons call placeCall, which starts a call
 * through CallLauncher when there is no ActiveCall sticky event. For an archived contact it offers
 * the unblock dialog, whose update goes through UpdateProcessor. The screen also finishes when a
 * CloseEvent asking for closure arrives on the EventBus.
 */
package com.soldanix.zapbuddy.CallHistory;

import app.model.Contact;
import app.model.Contact2;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SearchView.OnQueryTextListener for filtering and MessageListCallback to learn when an
 * unblock update has been processed.
 */
public class CreateCallActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,MessageListCallback {

    private SearchView searchView;
    private RecyclerView recyclerView;
    private ContactsAdapter adapter;
    /**
     * The full, unfiltered contact list; filterContacts always searches this list, not the one the
     * adapter is currently showing.
     */
    private ArrayList<Contact> contacts;
    /**
     * Set only by callContact and dismissed by onMessages.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_call);
        // Both registrations are undone in onDestroy: the EventBus one enables onEvent, and the
        // UpdateProcessor one enables onMessages.
        EventBus.getDefault().register(this);
        UpdateProcessor.getInstance().listeners.add(this);
        // setupToolbar also finds the RecyclerView, so it must run before setupList uses it.
        setupToolbar();
        setupList();
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> messages) {
        // The first update in the batch that concerns the current user ends the wait that
        // callContact started.
        for (UpdateModel m: messages) {
            if (m.isCurrentUser()){
                DialogUtils.dismissProgress(progressDialog);
                break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads contacts every time the screen comes to the foreground; the adapter already
        // exists because onCreate runs before onResume.
        refreshContacts();
    }

    /**
     * Delivered on the main thread, so finish() runs on the UI thread; events without a close
     * request are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvents.CloseEvent evt){
        if (evt.isCloseRequested()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only,menu);
        // Must follow inflation, because the search view is taken from the inflated action_search
        // item.
        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                // The toolbar's up arrow acts like Back and leaves this screen through the normal
                // back path.
                super.onBackPressed();
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the positive button sends the unblock update; the shared listener does nothing for
     * Cancel, which just closes the dialog.
     */
    private void showUnblockDialog(final Contact2 user){
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch( which )
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        callContact(user);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.unblock_this_contact_to_make_call)
                .setPositiveButton(R.string.unblock,onClickListener)
                .setNegativeButton(R.string.cancel, onClickListener)
                .show();
    }

    private void callContact(Contact2 user) {
        // No call is placed here; the progress dialog stays up until onMessages sees the processed
        // unblock update.
        progressDialog  = DialogUtils.showProgress(getString(R.string.please_wait),true,this);
        progressDialog.show();
        // The contact is identified by its photo value and hidden flag.
        UpdateModel update=UpdateModel.createUnblockUpdate(user.getPhoto(),user.isHidden());
        UpdateProcessor.dispatchUpdate(update);
    }

    private void setupToolbar(){


        Toolbar toolbar = (Toolbar)findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Call");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The RecyclerView is looked up here rather than in setupList, which relies on it already
        // being set.
        recyclerView =(RecyclerView)findViewById(R.id.recyclerCreateCall);
    }


    public void setupList(){

        // The adapter starts with the same list object as this field; later refreshes and filters
        // replace only the adapter's reference.
        contacts=Contact.findAllWithUser((Realm) null);
        // Row clicks do nothing, so calls start only from the per-row buttons.
        adapter=new ContactsAdapter(this,contacts, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this,1,70));
        recyclerView.setAdapter(adapter);
    }

    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Integer.MAX_VALUE removes the width cap so the expanded search view can span the whole
        // toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(this);

    }

    private void refreshContacts(){
        // Rebuilding the options menu runs onCreateOptionsMenu again, which creates a new search
        // view. The freshly loaded full list then replaces any filtered list the adapter was
        // showing.
        invalidateOptionsMenu();
        contacts=Contact.findAllWithUser((Realm) null);
        adapter.updateContacts(contacts);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Keeps its own contacts field, which may be a filtered copy: inside this class, contacts
     * means that field, while CreateCallActivity.this.contacts is the full list.
     */
    public class ContactsAdapter extends RecyclerView.Adapter{

        private ArrayList<Contact> contacts;
        private ItemClickListener listener;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((ContactViewHolder)viewHolder,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createHolder(parent,i);
        }

        public ContactsAdapter(Context c,ArrayList<Contact> contacts,ItemClickListener listener){
            this.contacts=contacts;
            this.listener=listener;
            context=c;
        }

        public ContactViewHolder createHolder(ViewGroup parent, int viewType){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friends_call_row_layout,parent,false);

            final ContactViewHolder holder=new ContactViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v,holder.getPosition());
                }
            });

            return holder;
        }

        public void bindHolder(ContactViewHolder holder, int pos){
          Contact contact=contacts.get(pos);
          holder.nameText.setText(contact.getUser().getDisplayNameOrStatus());
          // Resets the avatar before the asynchronous load, so a recycled row does not briefly
          // show the previous contact's picture.
          holder.avatarView.setImageResource(R.drawable.ic_person);
          holder.statusText.setText(contact.getUser().getStatusMessage());

          // The image source is the user's getNicknameOrEmpty value, passed to Glide unchanged.
          String avatarName=contact.getUser().getNicknameOrEmpty();
          GlideHelper.glideWith(holder.itemView).load(avatarName)
                      .placeholder(R.drawable.ic_person)
                      .centerCrop()
                      .error(R.drawable.ic_person)
                      .into(holder.avatarView);
            // Both branches set a color because holders are reused; without the else, a row once
            // bound to an archived user would stay gray.
            if (contact.getUser().isArchived()) {
                holder.nameText.setTextColor(getResources().getColor(R.color.gray_dark));
            } else {
                holder.nameText.setTextColor(holder.nameColors);
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Replaces the list reference and redraws every row; the list is not copied, so later
         * changes to it appear on the next bind.
         */
        public void updateContacts(ArrayList<Contact> contacts){
            this.contacts=contacts;
            notifyDataSetChanged();
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public TextView nameText;
            /**
             * The layout's original name colors, captured once so bindHolder can restore them
             * after graying an archived user.
             */
            private ColorStateList nameColors;
            public TextView statusText;
            public ImageView avatarView;
            public ImageButton audioButton;
            public ImageButton videoButton;


            public ContactViewHolder(View itemView) {
                super(itemView);

                nameText= (TextView) itemView.findViewById(R.id.fname);
                nameColors = nameText.getTextColors();
                statusText= (TextView) itemView.findViewById(R.id.fstatus);
                avatarView= (ImageView) itemView.findViewById(R.id.imageViewfList);
                audioButton=(ImageButton)itemView.findViewById(R.id.btnAudioCall);
                videoButton=(ImageButton)itemView.findViewById(R.id.btnVideoCall);

                audioButton.setOnClickListener(this);
                videoButton.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                // Uses the position at click time in the adapter's current, possibly filtered,
                // list, so the call goes to the contact shown in that row.
                if(v.getId()==R.id.btnAudioCall){
                    placeCall(getAdapterPosition(),false);
                }
                else if(v.getId()==R.id.btnVideoCall){
                    placeCall(getAdapterPosition(),true);
                }
            }
        }

        /**
         * For an archived user it shows the unblock dialog and leaves the list as it is. For
         * anyone else it runs the busy check and then resets the list.
         */
        private void placeCall(int position,boolean isVideoCall){
            Contact contact=contacts.get(position);
            if (contact.getUser().isArchived()) {
                showUnblockDialog(contact.getUser());
            }
            else {
                // A sticky ActiveCall on the default EventBus means a call is already running, so
                // a second one is refused with a message.
                ActiveCall active = EventBus.getDefault().getStickyEvent(ActiveCall.class);
                if (active == null) {
                    CallLauncher.startCall(CreateCallActivity.this, contact.getUser(), isVideoCall);
                } else {
                    DialogUtils.showMessage(
                            getResources().getString(R.string.cant_place_another_call),CreateCallActivity.this);
                }
                // Reset the list to all contacts, dropping any active search filter
                updateContacts(CreateCallActivity.this.contacts);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        filterContacts(s);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchString) {
        // Filters on every keystroke; returning false lets SearchView run its own default handling
        // of the change as well.
        filterContacts(searchString);
        return false;
    }

    private void filterContacts(String searchString){
        // A new list is built for each query, so the full list in the contacts field is never
        // changed.
        ArrayList<Contact> filteredContacts=new ArrayList<>();
        for (Contact contact: contacts) {
            // Case-insensitive substring match on the display name, lowercased in the default
            // locale. For example, "an" matches "Dana" because "dana" contains "an". An empty
            // query matches every contact, which restores the full list.
            if (contact.getUser().getDisplayNameOrStatus().toLowerCase().contains(searchString.toLowerCase()))
                filteredContacts.add(contact);
        }

        // Only the adapter's list is swapped; the activity field keeps all contacts for the next
        // query.
        adapter.updateContacts(filteredContacts);
    }

}
