/*
 * Shows the details of one logged call, found by the uuid extra that start() puts on the intent,
 * and lets the user call the same contact again. onCreate adds this activity to the shared
 * UpdateProcessor listener list. It then loads the CallLog and views in setupViews, fills the
 * header in bindCallInfo and builds a one-row list of the same call in setupRecycler; the last two
 * depend on the call that setupViews loaded. The audio and video buttons start a call through
 * CallLauncher. For an archived contact they dispatch an unblock update instead, and a progress
 * dialog stays up until onMessages sees an update for the current user.
 */
package com.soldanix.zapbuddy.CallHistory;

import app.model.CallLog;
import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener for the two call buttons and MessageListCallback so the shared
 * UpdateProcessor can report processed updates here.
 */
public class CallHistoryDetailActivity extends AppCompatActivity implements View.OnClickListener,MessageListCallback{

    private TextView nameText;
    private TextView dateText;
    private ImageView avatarView;
    private ImageButton audioCallButton;
    private ImageButton videoCallButton;
    private RecyclerView recyclerView;
    /**
     * Holds only the one call being shown; the inner adapter reads this list through the enclosing
     * instance.
     */
    private ArrayList<CallLog> calls;
    /**
     * Loaded in setupViews from the uuid extra and read by every later step, so it must be set
     * before bindCallInfo, setupRecycler or any button click.
     */
    private CallLog call;
    private CallHistoryAdapter adapter;
    /**
     * Created only when callContact sends an unblock update; until then it stays null even though
     * onMessages can already be called.
     */
    private ProgressDialog progressDialog;


    /**
     * Puts the call uuid under the "uuid" key, the same key setupViews reads back, so both places
     * must change together.
     */
    public static void start(Context context,String callUuid){
        Intent intent=new Intent(context,CallHistoryDetailActivity.class);
        intent.putExtra("uuid",callUuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_detail);
        // Registered before any unblock request can be sent, so that onMessages can dismiss the
        // progress dialog; onDestroy removes it again.
        UpdateProcessor.getInstance().listeners.add(this);
        // setupViews must run first: it loads the call and finds the views that bindCallInfo and
        // setupRecycler use.
        setupViews();
        bindCallInfo();
        setupRecycler();
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> messages) {
        // Stops at the first update that concerns the current user; one such update in a batch is
        // enough to close the dialog shown by callContact.
        for (UpdateModel m: messages) {
            if (m.isCurrentUser()){
                DialogUtils.dismissProgress(progressDialog);
                break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the shared UpdateProcessor list would keep a reference to the
        // destroyed activity and keep calling it.
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call_detail,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; only the message action is handled here, and the up
        // arrow goes through onSupportNavigateUp instead.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()){
            case R.id.action_message:
                openConversation();
                return true;
        }

        return false;
    }

    /**
     * Asks the user to unblock an archived contact; one listener serves both buttons and only the
     * positive button acts, so Cancel just closes the dialog.
     */
    private void showUnblockDialog(final Contact2 user){
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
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
        // No call is placed here; the progress dialog stays up while the unblock update is
        // processed, until onMessages dismisses it.
        progressDialog  = DialogUtils.showProgress(getString(R.string.please_wait),true,this);
        progressDialog.show();
        // The unblock update identifies the contact by its photo value and carries its hidden
        // flag; it is sent through the shared UpdateProcessor.
        UpdateModel update=UpdateModel.createUnblockUpdate(user.getPhoto(),user.isHidden());
        UpdateProcessor.dispatchUpdate(update);
    }


    private void openConversation(){
        // Opens the chat with this call's contact and finishes this screen, so Back from the chat
        // does not return here.
        ConversationActivity.startForUser(this,call.getContact().getPhoto());
        finish();
    }

    private void setupRecycler(){
        // The list always holds exactly one entry, the call loaded in setupViews, so the recycler
        // shows a single detail row.
        calls=new ArrayList<>();
        calls.add(call);
        // Row clicks are ignored, since the listener body is empty.
        adapter=new CallHistoryAdapter(calls, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

            }
        });
        recyclerView =(RecyclerView)findViewById(R.id.callDetailsRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);
    }

    private void setupViews(){

        Toolbar toolbar = (Toolbar)findViewById(R.id.call_details_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Call info");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Reads the key written by start(); the null passed along with it is forwarded to
        // CallLog.findByUuid as is.
        String uuid=getIntent().getStringExtra("uuid");
        call= CallLog.findByUuid(uuid,null);


        dateText=(TextView)findViewById(R.id.textViewCallDate);
        nameText=(TextView)findViewById(R.id.tvNameCH);
        audioCallButton=(ImageButton)findViewById(R.id.imageBtnAudioCall);
        videoCallButton=(ImageButton)findViewById(R.id.imageBtnVideoCall);
        avatarView=(ImageView)findViewById(R.id.circleImageViewUser);
        audioCallButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
    }

    private void bindCallInfo(){

        // Today and yesterday get localized words. Any other date uses the day-month-year template
        // of the chatkit DateFormatter, a different class from the AppUtilities one used for the
        // two checks.
        if(com.soldanix.zapbuddy.AppUtilities.DateFormatter.isToday(call.getFormattedDate())) {
            dateText.setText(getString(R.string.today));

        } else if (com.soldanix.zapbuddy.AppUtilities.DateFormatter.isYesterday(call.getFormattedDate())) {
            dateText.setText(getString(R.string.yesterday));
        }
        else {
            dateText.setText(DateFormatter.format(call.getFormattedDate(), DateFormatter.Template.STRING_DAY_MONTH_YEAR));
        }

        nameText.setText(call.getContact().getDisplayNameOrStatus());

        String avatarName=call.getContact().getAvatarUrl();

        // The person icon shows while the avatar loads and stays if the load fails.
        GlideHelper.glideWith(this).load(avatarName)
                .placeholder(R.drawable.ic_person)
                .centerCrop()
                .error(R.drawable.ic_person)
                .into(avatarView);


    }

    @Override
    public void onClick(View v) {
        // An archived contact cannot be called directly; the unblock dialog is offered instead.
        if (!call.getContact().isArchived()) {
            // A sticky ActiveCall event on the default EventBus means a call is already in
            // progress, so a second one is refused with a message.
            ActiveCall active = EventBus.getDefault().getStickyEvent(ActiveCall.class);
            // Any clicked view other than the video button places an audio call.
            boolean isVideo = v.getId() == R.id.imageBtnVideoCall;
            if (active == null) {
                CallLauncher.startCall(this, call.getContact(), isVideo);
            } else {
                DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), this);
            }
        }
        else{
            showUnblockDialog(call.getContact());
        }
    }

    /**
     * Inner, non-static adapter: the constructor keeps only the listener, and rows and count come
     * from the enclosing activity's calls list.
     */
    public class CallHistoryAdapter extends RecyclerView.Adapter{

        private ItemClickListener listener;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
            bindHolder(( CallHistoryViewHolder ) v,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup,i);
        }

        public CallHistoryAdapter(ArrayList<CallLog> calls, ItemClickListener listener){
            this.listener=listener;
        }

        public CallHistoryViewHolder createHolder(ViewGroup parent, int viewType){
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_call_detail,parent,false);

            final CallHistoryViewHolder holder=new CallHistoryViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's position at click time rather than at creation, so the
                    // listener gets the row that is actually shown.
                    listener.onItemClick(v,holder.getPosition());
                }
            });

            return holder;
        }

        public void bindHolder(CallHistoryViewHolder holder, int pos){
            // Indexes the enclosing activity's one-entry list.
            CallLog call=calls.get(pos);
            bindCall(holder,call);
        }

        @Override
        public int getItemCount() {
            return calls.size();
        }

        private void bindCall(CallHistoryViewHolder holder,CallLog call){

            holder.timeText.setText(call.getDisplayTime());
            // A missed call takes precedence over the incoming flag when choosing icon and label.
            if(call.isMissed()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_call_missed));
                holder.statusText.setText("Missed");
            }
            else if(!call.isIncoming()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_call_outgoing));
                holder.statusText.setText("Outgoing");
            }
            else if(call.isIncoming()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_call_incoming));
                holder.statusText.setText("Incoming");
            }
            // Duration is shown for every status, missed calls included.
            holder.durationText.setText(call.getDurationText());
        }

        public class CallHistoryViewHolder extends RecyclerView.ViewHolder{

            public TextView timeText;
            public TextView statusText;
            public ImageView statusIcon;
            public TextView durationText;

            public CallHistoryViewHolder(View itemView) {
                super(itemView);

                timeText= (TextView) itemView.findViewById(R.id.tvCallTime);
                statusText= (TextView) itemView.findViewById(R.id.tvCallStatusName);
                statusIcon= (ImageView) itemView.findViewById(R.id.callstatusImg);
                durationText= (TextView) itemView.findViewById(R.id.tvCallDuration);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands every permission result to PermissionHelper together with this activity.
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Goes back through the normal back path, which finishes this activity, and then still
        // lets the superclass handle the up action.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
