/*
 * Lists all chat threads, most recently active first, lets the user tap rows to mark them, and
 * passes the marked threads to BackupActivity when Done is pressed. Marks live in a static list
 * that onCreate resets; a tap toggles a thread in that list and rebinds its row so the tick shows
 * or hides. The Drive client arrives through start and is forwarded unchanged. The Realm opened in
 * loadChats stays open until onDestroy because the rows are bound from its objects.
 */
package com.soldanix.zapbuddy.Settings.BackupAndRestore;

import app.model.ChatThread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveResourceClient;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class BackupSelectionListActivity extends AppCompatActivity implements View.OnClickListener {
    protected RecyclerView chatsRecyclerView;
    protected RealmResults<ChatThread> chatResults;
    Button doneButton;
    private ArrayList<ChatThread> chatItems;
    private ParticipantAdapter adapter;
    /**
     * Marked threads in tap order; BackupActivity receives this order and takes its date labels
     * from the first and last entries.
     */
    private static ArrayList<ChatThread> selectedChats;
    /**
     * Set by start after the launch is queued, and read when Done is pressed.
     */
    private static DriveResourceClient driveClient;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_selection_list);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_backup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Backup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        doneButton = (Button) findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(this);
        chatsRecyclerView = (RecyclerView) findViewById(R.id.mantainedChatsRV);
        // Reset on every creation so picks from an earlier visit do not carry over.
        selectedChats = new ArrayList<ChatThread>();
        loadChats();
    }

    private void loadChats() {
        // chatItems is a snapshot of chatResults in the same order. The adapter binds, counts and
        // toggles by chatItems, so rows keep the same order and size while the screen is open.
        realm = Realm.getDefaultInstance();
        // The instance stays in a field until onDestroy closes it, because the threads in
        // chatItems belong to it.
        chatResults = realm.where(ChatThread.class).sort("lastActivity", Sort.DESCENDING).findAll();
        chatItems = new ArrayList<>(chatResults);

        adapter = new ParticipantAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggleSelection(position);
            }
        });

        LinearLayoutManager _llm = new LinearLayoutManager(this.getBaseContext());
        chatsRecyclerView.setLayoutManager(_llm);
        chatsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        chatsRecyclerView.setAdapter(adapter);
    }

    public static void start(Context context, DriveResourceClient client) {
        Intent intent = new Intent(context, BackupSelectionListActivity.class);
        context.startActivity(intent);
        driveClient = client;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in loadChats once the screen is gone.
        if (realm != null)
            realm.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    //==========================================Methods=================================================================
    //onClick_____________________________________________
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doneBtn:
                // With nothing marked, Done does nothing, since BackupActivity's onCreate reads
                // the first and last thread.
                if (selectedChats.isEmpty())
                    break;
                BackupActivity.start(this, driveClient, selectedChats);
                break;
        }
    }

    /**
     * position indexes chatItems, whose order matches the rows; tapping a marked row again removes
     * it.
     */
    public void toggleSelection(int position) {
        ChatThread chatItem = chatItems.get(position);
        if (selectedChats.contains(chatItem))
            selectedChats.remove(chatItem);
        else
            selectedChats.add(chatItem);

        // Rebinding just this row lets onBindViewHolder show or hide its tick.
        adapter.notifyItemChanged(position);
    }

    //Adapter_____________________________________________
    public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

        private ItemClickListener clickListener;


        public ParticipantAdapter(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participant_row_layout, parent, false);
            final ParticipantViewHolder holder = new ParticipantViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time rather than captured
                    // here, because holders are reused for other rows.
                    clickListener.onItemClick(v, holder.getPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ParticipantViewHolder holder, int position) {

            ChatThread chatItem = chatItems.get(position);
            // Rows with a user are bound as direct chats; every other row is bound as a group.
            if (chatItem.getUser() != null)
                bindUserRow(holder, chatItem);
            else
                bindGroupRow(holder, chatItem);

            // The tick follows membership in selectedChats, so a rebind after toggleSelection
            // updates it.
            if (selectedChats.contains(chatItem))
                holder.tickImage.setVisibility(View.VISIBLE);
            else
                holder.tickImage.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return chatItems.size();
        }

        private void bindUserRow(ParticipantAdapter.ParticipantViewHolder holder, ChatThread chatItem) {
            // The avatar URL is the user's getNicknameOrEmpty value, with the person icon shown
            // while loading and on error.
            holder.nameText.setText(chatItem.getUser().getDisplayNameOrStatus());
            //Set image
            String profilePicUrl = chatItem.getUser().getNicknameOrEmpty();
            // Clearing first keeps a reused row from briefly showing the previous row's avatar
            // while the new image loads.
            holder.avatarImage.setImageDrawable(null);

            com.soldanix.zapbuddy.AppUtilities.GlideHelper.glideWith(holder.itemView)
                    .load(profilePicUrl)
                    .placeholder(R.drawable.ic_person)
                    .error(R.drawable.ic_person).into(holder.avatarImage);
        }

        private void bindGroupRow(ParticipantAdapter.ParticipantViewHolder holder, ChatThread chatItem) {
            // Group rows show the group name and its icon, falling back to the group placeholder.
            holder.nameText.setText(chatItem.getGroup().getGroupName());
            holder.avatarImage.setImageDrawable(null);
            //Set image
            String profilePicUrl = chatItem.getGroup().getGroupIcon();
            com.soldanix.zapbuddy.AppUtilities.GlideHelper.glideWith(holder.itemView)
                    .load(profilePicUrl)
                    .placeholder(R.drawable.ic_groupicon)
                    .error(R.drawable.ic_groupicon)
                    .into(holder.avatarImage);

        }

        public class ParticipantViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public ImageView avatarImage, tickImage;

            public ParticipantViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.fname);
                avatarImage = (ImageView) v.findViewById(R.id.imageViewfList);
                tickImage = (ImageView) v.findViewById(R.id.imgTick);
            }
        }
    }


}
