/*
 * Lets the user choose which phone numbers of one contact to share, and returns them to the caller
 * as JSON. The contact is read through ContactReader from the launching intent's data URI. Its key
 * is shown as the name, and each record, a map from phone type to number, becomes a checkable row.
 * The activity and the adapter's checkbox listeners share the selectedContacts list, which starts
 * with every record and is read when the send button is tapped. The result is RESULT_OK with a
 * "contacts" extra, or RESULT_CANCELED with the launching intent when there is no data, no
 * contact, no selection or a JSON error.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.managers.ContactReader;
import com.soldanix.zapbuddy.model.KeyedRecords;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTSContactShareEditActivity extends androidx.appcompat.app.AppCompatActivity{

    private static String LOG_TAG = MTSContactShareEditActivity.class.getSimpleName();

    private ActivityLifecycleHelper screenTracker = new ActivityLifecycleHelper();

    private EmojiTextView nameView;
    private RecyclerView contactList;
    /**
     * Set once in initViews; its key is the display name and its records supply the rows of the
     * list.
     */
    private KeyedRecords contact;
    /**
     * The current selection, changed by the row checkboxes and read by sendSelectedContacts; its
     * order is the order in which numbers are sent.
     */
    private ArrayList<HashMap<String, String>> selectedContacts;
    private ContactAdapter adapter;
    private FloatingActionButton sendButton;


    @Override
    protected void onCreate(Bundle savedInstanceState){

        screenTracker.onActivityCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtscontact_share_edit);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Share Contact");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initViews();

    }


    @Override
    protected void onResume() {
        super.onResume();
        screenTracker.onActivityResume(this);
    }

    @Override
    public void  onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initViews(){
        sendButton = (FloatingActionButton) findViewById(R.id.contact_share_edit_send);
        nameView = (EmojiTextView) findViewById(R.id.emojiTextViewName);
        contactList = (RecyclerView) findViewById(R.id.contact_share_edit_list);

        sendButton.setOnClickListener(view -> onSendClicked(view));

        // Assigned before the early returns below, so the field is not null if the send button,
        // already wired above, is tapped.
        selectedContacts = new ArrayList<>();

        // Without a data URI there is nothing to read, so the screen closes at once with
        // RESULT_CANCELED.
        if(getIntent().getData() == null){
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return;
        }

        contact = ContactReader.getInstance().readContact(getIntent().getData(), this);
        if(contact == null){
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return;
        }

        // The adapter receives a copy of this list at construction, so every number starts out
        // selected.
        selectedContacts = contact.getRecords();

        nameView.setText(contact.getKey());

        // Because the rows come from their own copy, unchecking a box removes the number only from
        // the selection, and the row stays in the list.
        adapter = new ContactAdapter(new ArrayList<>(selectedContacts));
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setItemAnimator(new DefaultItemAnimator());
        contactList.setHasFixedSize(false);
        contactList.setAdapter(adapter);

    }

    private void onSendClicked(View view){
        sendSelectedContacts();
    }

    private void sendSelectedContacts(){

        // An empty selection returns RESULT_CANCELED rather than an empty payload.
        if(selectedContacts.isEmpty()){
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
            return;
        }

        JSONArray contacts = new JSONArray();
        JSONObject json = new JSONObject();
        JSONArray contactPhones = new JSONArray();

        // Each selected map becomes one JSON object, so a selection of {Mobile: 555} and {Work:
        // 777} yields [{"Mobile":"555"},{"Work":"777"}].
        for(HashMap<String, String> item : selectedContacts){
            contactPhones.put(new JSONObject(item));
        }

        try {
            // The payload is an array holding one object, whose single key is the encoded contact
            // name and whose value is the phone array, e.g. [{<encoded name>:
            // [{"Mobile":"555"}]}].
            json.put(DialogUtils.encode(contact.getKey()), contactPhones);
            contacts.put(json);

            Intent intent = new Intent();
            intent.putExtra("contacts", contacts.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (JSONException e){
            Log.w(LOG_TAG, "invalid JSON");
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    }

    /**
     * Shows one checkable row per record of the contact; its list is fixed at construction, while
     * the selection lives in the activity's selectedContacts.
     */
    public class ContactAdapter extends RecyclerView.Adapter{
        private ArrayList<HashMap<String, String>> contacts;

        public ContactAdapter(ArrayList<HashMap<String, String>> item){
            super();
            this.contacts = item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return inflateHolder((ViewGroup)parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            bindHolder((ContactViewHolder)holder, position);
        }

        public ContactViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_contact_share_holder, parent, false);

            return new ContactViewHolder(view);
        }

        public void bindHolder(ContactViewHolder holder, int position) {
            HashMap<String, String> item = contacts.get(position);

            // Every entry is written to the same two views, so only the last entry iterated stays
            // visible; a one-entry map shows its key as the type and its value as the number.
            for(String key : item.keySet()){
                holder.numberView.setText(item.get(key));
                holder.phoneTypeView.setText(key);
            }

            // The previous listener is detached first so setting the box does not touch the selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            // HashMap equality is by content, so a row shows as checked when any equal map is in
            // the selection.
            holder.checkBox.setChecked(selectedContacts.contains(item));

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if(checked){
                        if(!selectedContacts.contains(item)){
                            // The contains check keeps a map from being added twice, and a
                            // re-checked number goes to the end: unchecking and then rechecking B
                            // in A,B,C sends A,C,B.
                            selectedContacts.add(item);
                        }
                    } else {
                        // remove drops the first map that is equal by content.
                        selectedContacts.remove(item);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }


        public class ContactViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;
            private TextView numberView;
            private TextView phoneTypeView;

            public ContactViewHolder(View view) {
                super(view);

                this.checkBox = (CheckBox)view.findViewById(R.id.checkboxContact);
                this.numberView = (TextView)view.findViewById(R.id.textViewNumber);
                this.phoneTypeView = (TextView)view.findViewById(R.id.textViewPhoneType);
            }

        }

    }
}
