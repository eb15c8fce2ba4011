/*
 * Lets the user pick a joined member of one group who is not yet an owner and hands ownership to
 * them by sending a status packet, then closes once a matching status comes back. The group id
 * arrives in the launch intent; onCreate registers the activity with MessageStatusHandler, opens a
 * Realm, builds the candidate list from it and binds that list to a RecyclerView. A row tap opens
 * a confirmation dialog whose positive button shows a progress dialog and sends an owner-changed
 * status, and onGroups waits for an owner-changed status for the same group to dismiss it and
 * finish. onDestroy removes the listener and closes the Realm.
 */
package com.soldanix.zapbuddy.ChatWindow.GroupChat;

import app.model.GroupMember;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.callbacks.GroupListCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;

public class AddNewOwnerActivity extends AppCompatActivity implements View.OnClickListener, GroupListCallback {
    private static final String TAG = "AddNewOwnerActivity";
    /**
     * Candidate members; the adapter reads this same list, so a clicked adapter position indexes
     * it directly.
     */
    private ArrayList<GroupMember> owners;
    private String groupId;
    private RecyclerView contactsList;
    private ProgressDialog progressDialog;
    private AddNewOwnerActivity.OwnerAdapter ownerAdapter;
    /**
     * Opened in initViews and closed in onDestroy, so it stays open for as long as the list can be
     * shown.
     */
    private Realm realm;

    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();

    /**
     * The group id travels as the "groupId" extra and is read back in initViews.
     */
    public static void launch(String groupId, Context context) {
        Intent intent = new Intent(context, AddNewOwnerActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleTracker.onActivityCreate(this);
        super.onCreate(savedInstanceState);
        // From here until onDestroy removes it, this activity receives status packets through
        // onGroups.
        MessageStatusHandler.getInstance().listeners.add(this);
        setContentView(R.layout.activity_add_new_owner);
        // Order matters: initViews sets realm and groupId, which loadOwners needs, and loadOwners
        // builds the list setupRecyclerView passes to the adapter; reordering would leave these
        // null.
        initViews();
        loadOwners();
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageStatusHandler.getInstance().listeners.remove(this);
        // The isClosed check keeps the Realm from being closed a second time.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Choose New Owner");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        realm = Realm.getDefaultInstance();
        this.contactsList = findViewById(R.id.contactsRV);
        this.groupId = getIntent().getStringExtra("groupId");
    }

    public void setupRecyclerView() {
        this.ownerAdapter = new AddNewOwnerActivity.OwnerAdapter(this.owners, new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onOwnerClicked(position);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getBaseContext());
        this.contactsList.setLayoutManager(mLayoutManager);
        this.contactsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        int dividerLeftPadding = 70;
        this.contactsList.addItemDecoration(new ItemSpacingDecoration(this, 1, dividerLeftPadding));
        this.contactsList.setAdapter(ownerAdapter);
    }

    public void loadOwners() {
        owners = new ArrayList<>();
        // Members who are already owners are skipped; for example, a group with three joined
        // members and one owner gives two rows.
        for (GroupMember member : GroupMember.findJoinedMembers(groupId, realm)) {

            if (!member.isGroupOwner()) {
                owners.add(member);
            }
        }
    }

    /**
     * The position comes from the adapter, which reads this same list, so get(position) returns
     * the tapped member.
     */
    public void onOwnerClicked(int position) {
        GroupMember member = owners.get(position);
        showConfirmDialog(member);
    }

    private void showConfirmDialog(final GroupMember member) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button acts; the negative button and cancelling the dialog
                // just close it.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        transferOwnership(member);
                        break;
                    }
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);

        builder.setCancelable(true);
        builder.setMessage(R.string.AddNewOwnerActivity_choose_new_owner_alert_message)
                .setPositiveButton(R.string.AddNewOwnerActivity_choose_button_title, dialogClickListener)
                .setNegativeButton(R.string.AddNewOwnerActivity_cancel_button_title, dialogClickListener).show();
    }

    /**
     * With no connection, a toast is shown and neither the progress dialog nor the packet is
     * created.
     */
    private void transferOwnership(GroupMember member) {
        if (!checkNetwork()) return;

        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // The packet carries a one-element list with the chosen member's user id, a new message id
        // from AppPreferences and this group's id.
        ArrayList<String> newOwners = new ArrayList<>();
        newOwners.add(member.getUser().getUserId());

        StatusModel statusPacket = StatusModel.createRecipientStatus(ProtocolCodes.MessageStatus.MBMessageStatusGroupOwnerChanged,
                "", newOwners, AppPreferences.getInstance().nextMessageId(), this.groupId);
        MessageStatusHandler.sendStatus(statusPacket);
    }

    private boolean checkNetwork() {
        if (!DialogUtils.isInternetAvailable()) {
            Toast.makeText(this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onGroups(ArrayList<StatusModel> arrayList) {
        Iterator<StatusModel> it = arrayList.iterator();
        while (it.hasNext()) {
            StatusModel next = it.next();
            if (next.isGroupMsg()) {
                handleServerPacket(next);
            }
        }
    }

    private void handleServerPacket(StatusModel statusPacket) {

        // Group ids are compared case-insensitively; packets for other groups are ignored.
        if (statusPacket.getGroupId().equalsIgnoreCase(this.groupId)) {
            ProtocolCodes.MessageStatus statusIdType = statusPacket.getStatusIdType();
            // The message id is not compared, so any owner-changed status for this group dismisses
            // the progress dialog and closes the screen.
            if (statusIdType == ProtocolCodes.MessageStatus.MBMessageStatusGroupOwnerChanged) {
                DialogUtils.dismissDialog(progressDialog);
                finish();
            }
        }
    }

    /**
     * Shows one row per candidate owner and passes row taps back to the activity through the
     * ItemClickListener.
     */
    public class OwnerAdapter extends RecyclerView.Adapter {
        private ArrayList<GroupMember> owners;
        ItemClickListener itemListener;

        public OwnerAdapter(ArrayList<GroupMember> owners, ItemClickListener itemListener) {
            // The list is taken from the activity's owners field rather than the parameter, so the
            // adapter and onOwnerClicked always index the same list.
            this.owners = AddNewOwnerActivity.this.owners;
            this.itemListener = itemListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createOwnerViewHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOwner((AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder) holder, position);
        }

        public AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder createOwnerViewHolder(ViewGroup parent, int viewType) {

            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent, false);

            final AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder vh = new AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder(v);
            // The position is read with getAdapterPosition when the tap happens, not when the row
            // is bound, so it reflects the row's current place in the list.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(view, vh.getAdapterPosition());
                }
            });

            return vh;
        }

        /**
         * The default avatar is set before loadAvatar starts, so a reused row does not keep
         * showing the previous member's picture.
         */
        public void bindOwner(AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder holder, int position) {
            GroupMember member = owners.get(position);

            holder.nameView.setText(member.getUser().getName());
            holder.statusView.setText(member.getUser().getStatus());
            holder.avatarView.setImageResource(R.drawable.profile_image_icon);

            loadAvatar(holder, position);
        }

        @Override
        public int getItemCount() {
            return owners.size();
        }

        private void loadAvatar(AddNewOwnerActivity.OwnerAdapter.OwnerViewHolder holder, int position) {
            GroupMember member = owners.get(position);
            String imageUrl = member.getUser().getProfileImageUrl();
            // Glide shows ic_person while loading and when loading fails, and crops the result to
            // a circle.
            GlideHelper.glideWith(holder.itemView).load(imageUrl).placeholder(R.drawable.ic_person).circleCrop()
                    .error(R.drawable.ic_person).into(holder.avatarView);
        }

        public class OwnerViewHolder extends RecyclerView.ViewHolder {

            public EmojiTextView nameView;
            public EmojiTextView statusView;
            public ImageView avatarView;

            /**
             * The view ids come from the friends_row_layout inflated in createOwnerViewHolder.
             */
            public OwnerViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.fname);
                statusView = itemView.findViewById(R.id.fstatus);
                avatarView = itemView.findViewById(R.id.imageViewfList);

            }

        }
    }


}
