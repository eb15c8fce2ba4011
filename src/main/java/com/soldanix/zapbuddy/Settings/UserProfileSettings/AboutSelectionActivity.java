/*
 * Shows ten preset status texts in a list and marks the one that matches the own contact's
 * getDecodedPhotoThumbnail value, which also fills the header. Tapping a row shows a progress
 * dialog and sends an encoded status update through UpdateProcessor. Tapping the header opens
 * MTSCustomAboutActivity instead. The activity is registered as an UpdateProcessor listener from
 * onCreate until onDestroy. Each onMessages call re-reads the current value, redraws every row and
 * dismisses the dialog.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.vanniktech.emoji.EmojiTextView;

import java.util.ArrayList;

/**
 * Lets the user pick a preset status or open a custom one. A pick is sent as a status update, and
 * the screen refreshes when UpdateProcessor reports records.
 */
public class AboutSelectionActivity extends AppCompatActivity  implements View.OnClickListener, MessageListCallback{

    private RecyclerView statusList;
    private EmojiTextView currentStatusText; //user status
    private LinearLayout currentStatusLayout;

    /**
     * Preset texts in display order; adapter positions index straight into this list for both
     * binding and clicks.
     */
    private ArrayList<String> statuses;
    private StatusAdapter statusAdapter;

    /**
     * Holds only the most recently shown dialog, because each pick overwrites it, and that is the
     * one onMessages dismisses.
     */
    private ProgressDialog progressDialog;

    private ActivityLifecycleHelper tracker = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // applyOnCreate runs before super.onCreate, while applyOnResume in onResume runs after
        // super.onResume.
        tracker.applyOnCreate( this );

        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so onMessages can arrive at any point in between,
        // including while the activity is paused.
        UpdateProcessor.getInstance().listeners.add(this);

        setContentView(R.layout.activity_about_selection);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("About");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // set UI
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        tracker.applyOnResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    // Links the views in xml to the variables in the activity and sets up click listeners.
    private void initViews() {
        statusList = (RecyclerView) findViewById(R.id.rvStatus);
        currentStatusLayout = (LinearLayout) findViewById(R.id.linearLayoutCurrentStatus);
        currentStatusText = ((EmojiTextView) findViewById(R.id.textViewCurrentStatus));

        currentStatusLayout.setOnClickListener(this);

        statuses = new ArrayList<>();
        statuses.add(getString(R.string.StatusSelection_zap_me_up));
        statuses.add(getString(R.string.StatusSelection_now_zapbuddy));
        statuses.add(getString(R.string.StatusSelection_busy));
        statuses.add(getString(R.string.StatusSelection_in_meeting));
        statuses.add(getString(R.string.StatusSelection_zapping_it_up));
        statuses.add(getString(R.string.StatusSelection_at_work));
        statuses.add(getString(R.string.StatusSelection_low_battery));
        statuses.add(getString(R.string.StatusSelection_sleeping));
        statuses.add(getString(R.string.StatusSelection_at_gym));
        statuses.add(getString(R.string.StatusSelection_at_movies));

        // setupStatusList must come first, because refreshCurrentStatus calls notifyDataSetChanged
        // on statusAdapter, which would still be null otherwise.
        setupStatusList();
        refreshCurrentStatus();
    }

    private void refreshCurrentStatus() {
        // Re-reads the own contact on every refresh, and bindStatus compares each row against this
        // same value.
        currentStatusText.setText(Contact2.findOwnContact(null).getDecodedPhotoThumbnail());
        statusAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow behaves exactly like the back button here.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setupStatusList() {
        statusAdapter = new StatusAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position comes from the holder's getAdapterPosition at click time, so it
                // matches the row currently shown.
                String status = statuses.get(position);
                updateStatus(status);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        statusList.setLayoutManager(layoutManager);
        statusList.setItemAnimator(new DefaultItemAnimator());
        statusList.addItemDecoration(new ItemSpacingDecoration(this, DividerItemDecoration.VERTICAL, 16));
        statusList.setHasFixedSize(false);
        statusList.setAdapter(statusAdapter);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.linearLayoutCurrentStatus:
                // No result is read back from the custom screen; the header and ticks change only
                // when refreshCurrentStatus runs again.
                startActivity(new Intent(AboutSelectionActivity.this, MTSCustomAboutActivity.class));
                break;
        }
    }

    /**
     * The dialog stays up until onMessages dismisses it. The status is encoded before it is
     * sent, while the list keeps showing the plain text.
     */
    private void updateStatus(String status){

        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // Only the outgoing copy is encoded, while bindStatus compares the plain preset against
        // the stored value case-insensitively.
        UpdateProcessor.dispatchUpdate(UpdateModel.createStatusUpdate(DialogUtils.encodeText(status)));
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> changedRecords) {
        // Any delivered batch triggers the refresh and dismissal, whatever records it holds.
        refreshCurrentStatus();
        DialogUtils.dismissDialog(this.progressDialog);
    }

    /**
     * An inner, non-static class, so it reads the activity's statuses list directly rather than
     * keeping its own copy.
     */
    public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
        ItemClickListener itemClickListener;

        public StatusAdapter(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(StatusViewHolder statusViewHolder, int position) {
            bindStatus(statusViewHolder,position);
        }

        public StatusViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_status_name, viewGroup, false);
            StatusViewHolder viewHolder = new StatusViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the row is clicked, not when the holder is
                    // created, because RecyclerView reuses one holder for different rows.
                    itemClickListener.onItemClick(v, viewHolder.getAdapterPosition());
                }
            });
            return viewHolder;
        }

        public void bindStatus(StatusViewHolder holder, int i) {
            String status = statuses.get(i);
            holder.statusText.setText(status);
            // If the stored value reads "busy" and a preset reads "Busy", equalsIgnoreCase still
            // matches, so that row gets the tick. More than one row could be ticked only if two
            // presets differed just in case.
            if(Contact2.findOwnContact(null).getDecodedPhotoThumbnail().equalsIgnoreCase(status)){
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                // Setting GONE explicitly is needed because a recycled holder may still show the
                // tick from the row it displayed before.
                holder.tickIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        public class StatusViewHolder extends RecyclerView.ViewHolder {
            public TextView statusText;
            public ImageView tickIcon;

            public StatusViewHolder(View v) {
                super(v);
                // Both views come from the holder_status_name layout that inflateViewHolder
                // inflates for each row.
                statusText = (TextView) v.findViewById(R.id.tvStatus);
                tickIcon = (ImageView) v.findViewById(R.id.imgTick);
            }
        }
    }
}
