/*
 * Shows the user's current status and a fixed list of ten preset statuses, with a tick on the one
 * that matches. Tapping a preset dispatches an encoded status update through the UpdateProcessor
 * singleton under a progress dialog. This activity is registered as one of that singleton's
 * listeners. onMessages then rereads the own contact, refreshes the header text and the list, and
 * dismisses the dialog. The current status is read from the own contact's decoded photo thumbnail,
 * both for the header and for each row's tick. Tapping the header opens MTSCustomStatusActivity
 * instead.
 */
package com.soldanix.zapbuddy.Settings.UserProfileSettings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;

import java.util.ArrayList;

public class StatusSelectionActivity extends AppCompatActivity implements View.OnClickListener,MessageListCallback {

    private RecyclerView statusRecycler;
    private LinearLayout currentStatusLayout;
    private StatusAdapter adapter;
    /**
     * Preset texts in display order; row positions index straight into this list for both binding
     * and clicks.
     */
    private ArrayList<String> statusList;
    private TextView currentStatusText;
    /**
     * Shown by sendStatusUpdate and dismissed in onMessages.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist and removed in onDestroy, so the singleton's list does
        // not keep this activity after it is destroyed.
        UpdateProcessor.getInstance().listeners.add(this);
        setContentView(R.layout.activity_status_selection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    private void initViews()
    {
        statusRecycler = (RecyclerView) findViewById(R.id.rvStatus);
        currentStatusLayout = (LinearLayout) findViewById(R.id.linearLayoutCurrentStatus);
        currentStatusText = (TextView) findViewById(R.id.textViewCurrentStatus);
        currentStatusLayout.setOnClickListener(this);

        statusList = new ArrayList<>();
        statusList.add("Hey. Now you can Zap me up!");
        statusList.add("Is now a ZapBuddy");
        statusList.add("Busy");
        statusList.add("In meeting");
        statusList.add("Is Zapping it up!");
        statusList.add("At work");
        statusList.add("Low Battery");
        statusList.add("Sleeping");
        statusList.add("At the gym");
        statusList.add("At the movies");

        // setupRecycler must run first, because refreshCurrentStatus calls notifyDataSetChanged on
        // the adapter it creates, which would be null otherwise.
        setupRecycler();

        refreshCurrentStatus();

    }

    private void refreshCurrentStatus()
    {
        // Refreshing the adapter as well makes every row recompute its tick against the new
        // status.
        currentStatusText.setText(Contact2.findOwnContact(null).getDecodedPhotoThumbnail());
        adapter.notifyDataSetChanged();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();return true;
        }
        else return super.onOptionsItemSelected(item);

    }

    public void setupRecycler()
    {
        /*
         * Creating status selection adapter to handle cell click callback
         * and set it to the status recycler
         */
        adapter = new StatusAdapter(new ItemClickListener()
        {
            @Override
            public void onItemClick(View v , int pos)
            {

                // pos comes from the holder's position at click time, so it indexes the same
                // statusList the adapter shows.
                String status = statusList.get(pos);
                sendStatusUpdate(status);

            }
        });

        LinearLayoutManager  layoutManager = new LinearLayoutManager(this);
        statusRecycler.setLayoutManager(layoutManager);
        statusRecycler.setItemAnimator(new DefaultItemAnimator());
        statusRecycler.addItemDecoration(new ItemSpacingDecoration(this,1,16));
        statusRecycler.setHasFixedSize(false);

        statusRecycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linearLayoutCurrentStatus:
                // Tapping the current-status header opens MTSCustomStatusActivity instead of
                // sending an update.
                startActivity(new Intent(this,MTSCustomStatusActivity.class));
                break;
        }
    }

    private void sendStatusUpdate(final String status)
    {
        progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, this);
        progressDialog.show();

        // The text goes out through DialogUtils.encodeText, and the dialog stays up until
        // onMessages.
        UpdateProcessor.dispatchUpdate(UpdateModel.createStatusUpdate(DialogUtils.encodeText(status)));
    }


    @Override
    public void onMessages(ArrayList<UpdateModel> updateModel) {

        // Any reported update batch rereads the status, so the header and ticks follow the own
        // contact rather than the tapped row.
        refreshCurrentStatus();
        DialogUtils.dismissDialog(progressDialog);

    }

    public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder>
    {
        ItemClickListener clickListener;

        public StatusAdapter(ItemClickListener listener)
        {
            clickListener = listener;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewCode)
        {
            return inflateHolder(parent,viewCode);
        }

        @Override
        public void onBindViewHolder(StatusViewHolder holder, int position)
        {
            bindHolder(holder,position);
        }

        @Override
        public int getItemCount() {
            // Row count follows statusList, which initViews fills with ten items.
            return statusList.size();
        }

        public StatusViewHolder inflateHolder(ViewGroup parent, int viewCode)
        {
            View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_status_name, parent, false);
            final StatusViewHolder holder = new StatusViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read when the row is clicked, not captured at inflation,
                    // because recycled holders are rebound to other rows.
                    clickListener.onItemClick(v,holder.getPosition());

                }
            });

            return holder;
        }

        public void bindHolder(StatusViewHolder holder, int position)
        {
            String status = statusList.get(position);
            holder.titleText.setText(status);

            // The own contact is looked up again for each bound row.
            String currStatus = Contact2.findOwnContact(null).getDecodedPhotoThumbnail();

            // Matching ignores case: a stored "busy" ticks the Busy row.
            if(currStatus.equalsIgnoreCase(status))
            {
                holder.tickIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                // Visibility is set in both branches because a recycled holder keeps the
                // visibility from its previous row; GONE also removes the icon's space.
                holder.tickIcon.setVisibility(View.GONE);
            }

        }


        public class StatusViewHolder extends RecyclerView.ViewHolder
        {
            public TextView titleText;
            public ImageView tickIcon;
            public StatusViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.tvStatus);
                tickIcon = (ImageView) itemView.findViewById(R.id.imgTick);
            }
        }

    }

}
