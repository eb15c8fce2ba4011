/*
 * Shows a contact card passed in through the "contacts" intent extra: the card's key becomes the
 * name, and each of its records becomes a row in a list. Tapping the add button asks for both read
 * and write contacts permission. Once both are granted, it launches a contact intent built from
 * the same card. A pick that is not cancelled is handed back to the calling screen, and this
 * activity closes. Permission results are forwarded to PermissionHelper so its granted callback
 * can fire.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.ContactIntents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.KeyedRecords;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class MTSContactDetailActivity extends AppCompatActivity {

    private static String TAG = "MTSContactDetailActivity";

    /**
     * Gets onCreated before super.onCreate and onResumed after super.onResume.
     */
    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    private RecyclerView contactList;
    private EmojiTextView nameView;
    private Button addButton;
    private KeyedRecords card;
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView; keep this order when adding setup code.
        lifecycleHelper.onCreated(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mtscontact_detail);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Contact Detail");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResumed(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        addButton = findViewById(R.id.buttonAdd);
        nameView = findViewById(R.id.emojiTextViewName);
        contactList = findViewById(R.id.contact_share_edit_list);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactsPermission();
            }
        });

        String json = getIntent().getStringExtra("contacts");
        // The extra is decoded by DialogUtils.decode, then parsed into a KeyedRecords. The
        // resulting card also feeds the picker intent in launchContactPicker.
        card = new KeyedRecords().parse(DialogUtils.decode(json));

        nameView.setText(card.getKey());
        // The adapter keeps the card's own records list rather than a separate list.
        adapter = new ContactAdapter(card.getRecords());

        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setItemAnimator(new DefaultItemAnimator());
        contactList.setHasFixedSize(false);
        contactList.setAdapter(adapter);


    }

    private void requestContactsPermission() {
        // launchContactPicker is reached only through onAllGranted, so it never runs unless both
        // contacts permissions are held.
        PermissionHelper.with(this)
                .request(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})
                .ifNecessary()
                .withRationaleDialog(getString(R.string.TabsActivity_zapbuddy_needs_to_access_contacts),
                        new int[]{R.drawable.ic_contacts})
                .onAllGranted(this::launchContactPicker)
                .execute();
    }

    private void launchContactPicker() {
        Intent intent = ContactIntents.contactIntent(card);
        // Request code 2323 must match the check in onActivityResult.
        startActivityForResult(intent, 2323);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early, so no result is set and this screen stays open.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 2323) {
            // The caller receives 2323 as the result code, not RESULT_OK, along with the picked
            // data. It must test for that value.
            setResult(2323, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, PermissionHelper never learns the outcome and onAllGranted
        // cannot fire.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Declared with a raw adapter type, so onBindViewHolder casts each holder to ContactHolder
     * before binding.
     */
    public class ContactAdapter extends RecyclerView.Adapter {
        private ArrayList<HashMap<String, String>> items;
        public ContactAdapter(ArrayList<HashMap<String, String>> items) {
            super();
            this.items = items;
        }



        @NonNull
        @Override
        public ContactHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_contact_share_holder, viewGroup, false);
            return new ContactHolder(view);
        }

        /**
         * Each record map is keyed by phone type, with the number as the value. Every entry writes
         * its value to numberView and its key to typeView. For example, {"Mobile": "555"} shows
         * 555 beside Mobile. With more than one entry, the row ends up showing whichever entry the
         * HashMap iterates last.
         */
        public void bind(ContactHolder holder, int i) {
            HashMap<String, String> item = items.get(i);
            Set<String> key = item.keySet();
            String type = null;
            // each entry maps a phone type to its number
            for (String s : key) {
                type = item.get(s);
                holder.numberView.setText(type);
                type = s;
                holder.typeView.setText(type);
            }
            // INVISIBLE hides the checkbox but keeps its space in the shared row layout, so this
            // list is display only.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bind((ContactHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the number, type and checkbox views once per inflated row so bind can reuse
         * them.
         */
        public class ContactHolder extends RecyclerView.ViewHolder {

            private TextView numberView;
            private CheckBox checkBox;
            private TextView typeView;

            public ContactHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkboxContact);
                numberView = itemView.findViewById(R.id.textViewNumber);
                typeView = itemView.findViewById(R.id.textViewPhoneType);
            }
        }
    }
}
