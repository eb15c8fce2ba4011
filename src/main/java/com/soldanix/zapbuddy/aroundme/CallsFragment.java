/*
 * Shows the stored call history in a searchable list and lets the user clear it, redial, or open a
 * contact's info window or a call's detail screen. setupList loads every CallLog into callHistory
 * and hands it to the nested adapter. Later, reloadCalls (on CallHistoryChangedEvent), filterCalls
 * (on search text) and clearCallLogDone swap the adapter's list through setItems. While its view
 * exists, the fragment is registered with EventBus and with the UpdateProcessor listener list, and
 * onMessages closes the shared progress dialog once an update for the current user arrives.
 * Becoming visible marks calls read and clears call notifications.
 */
package com.soldanix.zapbuddy.aroundme;

import app.model.CallLog;
import app.model.ChatMessage2;
import app.model.Contact2;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.CallHistory.CallHistoryDetailActivity;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.Calling.CallNotifications;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.UpdateProcessor;
import com.soldanix.zapbuddy.callbacks.MessageListCallback;
import com.soldanix.zapbuddy.model.UpdateModel;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CallsFragment extends androidx.fragment.app.Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, MessageListCallback {

    private static final String TAG = CallsFragment.class.getSimpleName();

    private RecyclerView callsList;
    private TextView emptyText;

    private CallHistoryAdapter adapter;
    /**
     * Full, unfiltered history from the last load. The adapter may hold a filtered subset, so
     * searches always filter this list rather than the adapter's.
     */
    private ArrayList<CallLog> callHistory;

    private Menu menu;
    private SearchView searchView;

    /**
     * Shared by clearCallLog and unblockContact, each of which overwrites the previous reference.
     * It is dismissed by clearCallLogDone or onMessages.
     */
    private ProgressDialog progressDialog;

    public CallsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the two registrations made in onCreateView, so a recreated view registers afresh
        // rather than twice and no events reach views that no longer exist.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        UpdateProcessor.getInstance().listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.CallHistoryChangedEvent event) {
        reloadCalls();
        updateEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calls, container, false);
        // Registered here rather than in onCreate because onDestroyView unregisters, so the
        // subscription lives exactly as long as the view.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        UpdateProcessor.getInstance().listeners.add(this);
        bindViews(view);
        setupList();
        return view;
    }

    @Override
    public void onMessages(ArrayList<UpdateModel> updates) {
        // Only the first update flagged for the current user matters: the dialog is dismissed once
        // and the loop stops. A batch with no such update leaves the dialog showing.
        for (UpdateModel update : updates) {
            if (update.isCurrentUser()) {
                DialogUtils.dismiss(progressDialog);
                break;
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Called with false whenever the fragment's menu is hidden, and those calls return early,
        // so read-marking runs only when the fragment becomes visible.
        if (!isVisibleToUser) {
            return;
        }

        CallLog.markAllRead();
        ChatMessage2.markAllAsMissed(null);
        CallNotifications.clear();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.soldanix.zapbuddy.R.menu.menu_calls_fragment, menu);

        this.menu = menu;

        setupSearch(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.soldanix.zapbuddy.R.id.action_clear_log) {
            clearCallLog();
        }

        return super.onOptionsItemSelected(item);
    }

    private void clearCallLog() {
        progressDialog = DialogUtils.createProgressDialog(getString(com.soldanix.zapbuddy.R.string.please_wait), true,getActivity());
        progressDialog.show();

        // This instance has to be closed in both the success and the error callbacks, because the
        // async call returns before the delete runs.
        final Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Runs on Realm's background thread with its own Realm and deletes every CallLog
                // row in one transaction.
                realm.delete(CallLog.class);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                defaultRealm.close();
                // Realm delivers onSuccess on the thread that started the transaction, here the
                // main thread, so clearCallLogDone can update views.
                clearCallLogDone();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                defaultRealm.close();
            }
        });
    }

    private void clearCallLogDone() {
        // Clears the cached list too, so updateEmptyView sees it as empty and a later search
        // returns nothing. The adapter gets a fresh empty list, and ClearLogEvent tells other
        // subscribers that the log is gone.
        callHistory.clear();
        adapter.setItems(new ArrayList<CallLog>());
        DialogUtils.dismiss(progressDialog);

        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvents.ClearLogEvent());
        updateEmptyView();
    }

    private void reloadCalls() {
        // Uses the same findAll(null) call as setupList. The new list becomes both the cache and
        // the adapter's items, which drops any filter.
        callHistory = CallLog.findAll(null);
        adapter.setItems(callHistory);
    }

    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lets the expanded search box fill the toolbar instead of stopping at
        // the widget's default width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    private void bindViews(View view) {
        callsList = view.findViewById(R.id.lvCallsHistory);
        emptyText = view.findViewById(R.id.callsDisplay);
    }

    private void updateEmptyView() {
        // Checks the cached full list, not the adapter's, so a search with no matches does not
        // show the empty text.
        if (callHistory.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        callHistory = CallLog.findAll(null);
        // The click listener reads from adapter.items, not callHistory, because while a search is
        // active the positions refer to the filtered list.
        adapter = new CallHistoryAdapter(callHistory, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CallLog callLog = adapter.items.get(position);
                CallHistoryDetailActivity.start(getActivity(), callLog.getLabel());
                // Resets the list to the full history after the detail screen is launched,
                // dropping any search filter.
                adapter.setItems(callHistory);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        callsList.setLayoutManager(layoutManager);
        callsList.setItemAnimator(new DefaultItemAnimator());
        callsList.addItemDecoration(new ItemSpacingDecoration(getActivity(), 1, 70));
        callsList.addItemDecoration(new DividerDecoration());
        callsList.setHasFixedSize(false);
        callsList.setAdapter(adapter);

        updateEmptyView();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterCalls(query);
        // Returning false leaves the SearchView's default handling in place. Submitting and each
        // keystroke both filter the same way.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterCalls(newText);
        return false;
    }

    /**
     * Filters by case-insensitive substring on the contact's display name, e.g. the query "OFF"
     * keeps "Office line". An empty query matches every entry and so restores the full list. The
     * result is a new list, so callHistory is untouched.
     */
    private void filterCalls(String query) {
        ArrayList<CallLog> filteredList = new ArrayList<>();

        for (CallLog callLog : callHistory) {
            String displayName = callLog.getContact().getDisplayNameOrStatus();

            if (displayName.toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(callLog);
            }
        }

        adapter.setItems(filteredList);
    }

    /**
     * Asks for confirmation before unblocking. Only the positive button acts; the negative button
     * or cancelling just closes the dialog.
     */
    private void showUnblockDialog(final Contact2 contact) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        unblockContact(contact);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setMessage(R.string.unblock_this_contact_to_make_call).setPositiveButton(R.string.unblock, dialogClickListener).setNegativeButton(R.string.cancel, dialogClickListener).show();
    }

    private void unblockContact(Contact2 contact) {
        progressDialog = DialogUtils.createProgressDialog(getString(com.soldanix.zapbuddy.R.string.please_wait), true,getActivity());
        progressDialog.show();

        // Shows the progress dialog and dispatches an unblock update built from the contact's
        // getPhoto and isHidden values. The dialog closes when onMessages receives an update for
        // the current user.
        UpdateProcessor.dispatchUpdate(UpdateModel.createUnblockUpdate(contact.getPhoto(), contact.isHidden()));
    }

    private void openInfoWindow(CallLog callLog) {
        Contact2 contact = callLog.getContact();
        InfoWindowActivity.startForUser(getActivity(), contact.getPhoto());
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * An inner, non-static class, so its listeners can call the fragment's openInfoWindow,
     * showUnblockDialog and getActivity. It keeps a reference to whichever list was last passed
     * in.
     */
    public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallHistoryViewHolder> {

        private ArrayList<CallLog> items;
        private ItemClickListener clickListener;

        public CallHistoryAdapter(ArrayList<CallLog> items, ItemClickListener clickListener) {
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public CallHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(com.soldanix.zapbuddy.R.layout.holder_calling_history, parent, false);
            final CallHistoryViewHolder holder = new CallHistoryViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are attached once per holder and look up the position at click
                    // time, so a recycled holder acts on the row it currently shows.
                    clickListener.onItemClick(view, holder.getPosition());
                }
            });

            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallLog callLog = items.get(holder.getPosition());
                    openInfoWindow(callLog);
                }
            });

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallLog callLog = items.get(holder.getPosition());

                    // An archived contact has to be unblocked first, so the dialog offering that
                    // is shown instead of placing a call.
                    if (callLog.getContact().isArchived()) {
                        showUnblockDialog(callLog.getContact());
                    } else {
                        // A sticky ActiveCall event means a call is already in progress, so a
                        // second call is refused with a message.
                        if (org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(ActiveCall.class) == null) {
                            // The third argument is the same isVideo flag that picks the button
                            // icon in bindItem.
                            CallLauncher.startCall(getActivity(), callLog.getContact(), callLog.isVideo());
                        } else {
                            DialogUtils.showMessage(getResources().getString(R.string.cant_place_another_call), getActivity());
                        }
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(CallHistoryViewHolder holder, int position) {
            CallLog callLog = items.get(position);
            bindItem(holder, callLog);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItems(ArrayList<CallLog> items) {
            // Replaces the reference and redraws every row. Callers pass either callHistory or a
            // filtered copy.
            this.items = items;
            notifyDataSetChanged();
        }

        private void bindItem(CallHistoryViewHolder holder, CallLog callLog) {
            holder.nameText.setText(callLog.getContact().getDisplayNameOrStatus());
            holder.timeText.setText(callLog.getDisplayTime());

            // Missed takes priority over direction: a missed incoming call shows the missed icon,
            // because the later branches run only when isMissed is false.
            if (callLog.isMissed()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(com.soldanix.zapbuddy.R.drawable.ic_call_missed));
            } else if (!callLog.isIncoming()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(com.soldanix.zapbuddy.R.drawable.ic_call_outgoing));
            } else if (callLog.isIncoming()) {
                holder.statusIcon.setImageDrawable(holder.itemView.getResources().getDrawable(com.soldanix.zapbuddy.R.drawable.ic_call_incoming));
            }

            if (callLog.isVideo()) {
                holder.callButton.setImageResource(R.drawable.ic_videocam_black_24dp);
            } else {
                holder.callButton.setImageResource(R.drawable.ic_phone_black_24dp);
            }

            // Load avatar
            String avatarUrl = callLog.getContact().getNicknameOrEmpty();
            // Both the placeholder and the error image are the person icon, so a row still shows
            // an avatar while loading or when the load fails. circleCrop rounds the result.
            GlideHelper.glideWith(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarImage);
        }

        /**
         * Caches the row's view lookups, so binding a recycled row does not repeat findViewById.
         */
        public class CallHistoryViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView timeText;
            public TextView messageText;
            public ImageView avatarImage;
            public ImageButton callButton;
            public ImageView statusIcon;

            public CallHistoryViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.tvNameCH);
                timeText = itemView.findViewById(R.id.tvTimeMC);
                messageText = itemView.findViewById(R.id.tvTextMC);
                statusIcon = itemView.findViewById(R.id.callStatus);
                callButton = itemView.findViewById(R.id.btnCall);
                avatarImage = itemView.findViewById(R.id.callingHistoryUserImg);
            }
        }
    }
}
