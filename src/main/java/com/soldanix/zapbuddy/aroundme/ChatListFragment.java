/*
 * Shows the stored chat threads, one-to-one and group, as a searchable list backed by a live Realm
 * query sorted by most recent activity. The query results are copied into allItems and chatList, a
 * Realm change listener refills both and refreshes the adapter, and the adapter binds, counts and
 * resolves clicks from chatList, which search swaps for a filtered list. A long press enters
 * selection mode, which switches the action bar menu to mute, unmute and delete actions. The
 * selection lives in selectedItems and is emptied whenever selection mode is turned off. A group
 * thread whose group is not yet created can be opened only by its owner: that sends the group as
 * status JSON and waits behind a progress dialog for a matching dismiss event.
 */
package com.soldanix.zapbuddy.aroundme;

import app.model.ChatThread;
import app.model.Contact2;
import app.model.Group;
import app.model.GroupMember;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.DividerDecoration;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.CreateGroup;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.listeners.ItemClickListener;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.MediaStorage;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.callbacks.GroupListCallback;
import com.soldanix.zapbuddy.model.StatusModel;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, GroupListCallback
{
    public boolean pendingRefresh = false;
    /**
     * True while the user is picking threads; onPrepareOptionsMenu reads it to choose the menu,
     * and the adapter's click handlers read it to toggle selection instead of opening a chat.
     */
    public boolean selectionMode = false;
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    private static final String TAG = "d";
    /**
     * Every thread from the query, never filtered; search scans this list, so a shorter query can
     * widen the results again.
     */
    private ArrayList<ChatThread> allItems;
    /**
     * Live results owned by listRealm; they can be used only until onDestroyView closes that
     * Realm.
     */
    protected RealmResults<ChatThread> conversations;
    private ArrayList<ChatThread> chatList; // Displayed list, replaced by search results
    private ArrayList<ChatThread> selectedItems; // Holds selected items only
    private ChatListAdapter chatAdapter;
    private SearchView searchView;
    private Menu optionsMenu;
    private ProgressDialog progressDialog;
    /**
     * Compared case-insensitively with the id carried by each ProgressDismissEvent; it stays null
     * until an uncreated group is opened.
     */
    private String pendingJid; // Must be set to match event for identification
    /**
     * Opened by queryConversations and closed in onDestroyView, so it keeps the conversations
     * query and its change listener alive for the whole view lifetime.
     */
    private Realm listRealm;


    public ChatListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu callbacks below (create, prepare and item selection) are not
        // invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        // These two registrations are undone in onDestroyView; they must stay paired so that a
        // destroyed view receives no events or group callbacks.
        EventBus.getDefault().register(this);
        MessageStatusHandler.getInstance().listeners.add(this);
        // Order matters: initViews creates the lists, setupRecyclerView fills them and creates the
        // conversations query, and observeConversations then attaches to that query.
        initViews(view);
        setupRecyclerView();
        observeConversations();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        MessageStatusHandler.getInstance().listeners.remove(this);
        // Listeners are detached before the Realm that owns the results is closed.
        conversations.removeAllChangeListeners();
        listRealm.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_chat_fragment,menu);
        // Kept so that toggleSelection can change the delete item's visibility directly, without a
        // full menu rebuild.
        optionsMenu = menu;
        setupSearch(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this fragment's menu is hidden while selection mode is still on, the activity menu
        // is rebuilt so the selection actions do not linger.
        if (!menuVisible && selectionMode) {
            getActivity().invalidateOptionsMenu(); //Refresh the menu
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (selectionMode) {
            showSelectionMenu(menu);
        } else {
            showDefaultMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvents.ChatModeResetEvent chatModeResetEvent) {
        setSelectionMode(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvents.ChatListRefreshEvent chatListRefreshEvent) {
        if (chatListRefreshEvent.shouldRefresh()) {
            chatAdapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AppEvents.ProgressDismissEvent progressDismissEvent) {
        if (progressDialog == null) return;
        // equalsIgnoreCase returns false for a null pendingJid, so the dialog is dismissed only
        // when the event's id matches the group that was last opened.
        if (progressDismissEvent.getJid().equalsIgnoreCase(pendingJid)) {
            DialogUtils.dismiss(progressDialog);
        }
    }

    private void initViews(View view)
    {
        selectedItems = new ArrayList<>();
        allItems = new ArrayList<>();
        chatList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.lvMaintainChat);
        emptyView = (TextView) view.findViewById(R.id.chatDisplay);
    }


    private RealmResults<ChatThread> queryConversations() {
        // Each call opens a new Realm instance and stores it in listRealm; it is called once per
        // view, from setupRecyclerView.
        listRealm = Realm.getDefaultInstance();
        return listRealm.where(ChatThread.class).sort("lastActivity", Sort.DESCENDING).findAll();
    }

    private void setupRecyclerView()
    {
        conversations = queryConversations();
        // Both lists start with the same threads in lastActivity-descending order; allItems is the
        // search source and chatList is what the adapter shows.
        allItems.addAll(conversations);
        chatList.addAll(conversations);
        chatAdapter = new ChatListAdapter(allItems, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openChatAt(view, position);
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getActivity(), 1, 80));
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setAdapter(chatAdapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Based on the database results rather than on chatList, so a search with no matches does
        // not show the empty view.
        if (conversations.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void observeConversations() {
        conversations.addChangeListener(new RealmChangeListener<RealmResults<ChatThread>>() {
            @Override
            public void onChange(RealmResults<ChatThread> chatThreads) {
                // Both branches rebuild the lists from the new results, and an empty result leaves
                // them empty. Because chatList is refilled with every thread, an active search
                // filter is replaced by the full list on the next database change.
                if (chatThreads.size() == 0) {
                    allItems.clear();
                    chatList.clear();
                    chatAdapter.refresh();
                } else {
                    allItems.clear();
                    allItems.addAll(chatThreads);
                    chatList.clear();
                    chatList.addAll(chatThreads);
                    chatAdapter.refresh();
                }
                updateEmptyView();
            }
        });
    }

    private void showSelectionMenu(Menu menu)
    {
        // In selection mode search, lock, new group and settings are hidden, the action bar gets
        // the light colour and an up arrow, and android.R.id.home then ends selection mode.
        menu.findItem(R.id.un_mute_conversation).setVisible(true);
        menu.findItem(R.id.mute_conversation).setVisible(true);
        menu.findItem(R.id.delete_conversation).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_lock).setVisible(false);
        menu.findItem(R.id.action_new_group).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        final ColorDrawable cd = new ColorDrawable(getActivity().getResources().getColor(R.color.colorThemeLight));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(cd);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Enable action bar back
    }

    private void showDefaultMenu(Menu menu)
    {
        // Default mode is the reverse: selection actions are hidden, the normal actions are shown,
        // and the primary colour returns without an up arrow.
        menu.findItem(R.id.un_mute_conversation).setVisible(false);
        menu.findItem(R.id.mute_conversation).setVisible(false);
        menu.findItem(R.id.delete_conversation).setVisible(false);
        menu.findItem(R.id.action_new_group).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_lock).setVisible(true);
        final ColorDrawable cd = new ColorDrawable(getActivity().getResources().getColor(R.color.colorPrimary));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(cd);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false); // Disable action bar back
    }

    private void setSelectionMode(boolean selectionMode)
    {
        // Turning the mode off restores the app title and the primary colour and drops the
        // selection. Turning it on only rebuilds the menu, and onPrepareOptionsMenu then applies
        // the selection styling.
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
            final ColorDrawable cd = new ColorDrawable(getActivity().getResources().getColor(R.color.colorPrimary));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(cd);
            // Refreshes only when something was selected, so that highlighted rows are rebound
            // without the highlight.
            if (!selectedItems.isEmpty()) {
                selectedItems.clear();
                chatAdapter.refresh();
            }
        }
        getActivity().invalidateOptionsMenu(); // Redraws the menu
    }

    private void toggleSelection(ChatThread chatThread, ChatListAdapter.ChatViewHolder holder)
    {
        // contains and remove rely on ChatThread equality. The holder is tinted directly, so the
        // row is not rebound.
        if (selectedItems.contains(chatThread)) {
            selectedItems.remove(chatThread);
            holder.itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        } else {
            selectedItems.add(chatThread);
            holder.itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.selected));
        }
        // Removing the last selected thread ends selection mode; otherwise the title shows the
        // count, so selecting three threads sets it to 3.
        if (selectedItems.isEmpty()) {
            setSelectionMode(false);
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(String.format("%s", selectedItems.size()));
        }
        // Delete stays visible only while canDeleteSelection finds no thread without a user among
        // the selected ones.
        optionsMenu.findItem(R.id.delete_conversation).setVisible(canDeleteSelection());
    }

    private boolean canDeleteSelection() {
        // Returns false at the first selected thread with no user; an empty selection returns
        // true.
        for (ChatThread chatThread : selectedItems) {
            if (chatThread.hasNoUser()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every case reaches the superclass call, so the return value is whatever the superclass
        // reports.
        switch (item.getItemId())
        {
            case R.id.action_new_group:
                openCreateGroup();
                break;
            // The up arrow appears only in selection mode, where it acts as cancel.
            case android.R.id.home:
                setSelectionMode(false);
                break;
            case R.id.mute_conversation:
                muteSelected(true);
                break;
            case R.id.un_mute_conversation:
                muteSelected(false);
                break;
            case R.id.delete_conversation:
                confirmDeleteChats();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCreateGroup() {
        CreateGroup.start(getActivity());
    }


    private void muteSelected(boolean muted) {
        // An empty selection returns before any Realm is opened. All flags are written in one
        // transaction: threads without a user set the flag on their group's settings, and the
        // others on the contact found by the user's getPhoto() value.
        if (selectedItems.isEmpty()) return;
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ChatThread chatThread : selectedItems) {
            if (chatThread.hasNoUser()) {
                Group group = Group.findGroup(chatThread.getGroup().getGroupId(), realm);
                group.getSettings().setMuted(muted);
            } else {
                Contact2 contact2 = Contact2.findByNumber(chatThread.getUser().getPhoto(), realm);
                contact2.getContactInfo().setMuted(muted);
            }
        }
        realm.commitTransaction();
        realm.close();
        // The refresh updates the mute icons; setSelectionMode then clears the selection.
        chatAdapter.refresh();
        setSelectionMode(false);
    }

    private void confirmDeleteChats()
    {
        // hasDeletableChats may already have shown error dialogs; when it returns false, no
        // confirmation appears.
        if (!hasDeletableChats()) return;
        DialogInterface.OnClickListener deleteChatOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Only Yes moves on to the media question; No or cancelling the dialog leaves the
                // selection unchanged.
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    confirmClearMedia();
                }
            }
        };
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setCancelable(true);
        build.setMessage(R.string.ChatFragment_clear_chat_message).setPositiveButton(R.string.yes, deleteChatOnClickListener).setNegativeButton(R.string.no, deleteChatOnClickListener).show();
    }

    private boolean hasDeletableChats() {
        // True if at least one selected thread can be cleared. One-to-one threads always can;
        // group threads can only when the user neither owns nor has joined the group. Example: a
        // contact thread plus an owned group gives true, but the owner warning is also shown, and
        // clearChats later skips that group.
        boolean result = false;
        for (ChatThread chatThread : selectedItems) {
            if (!chatThread.hasNoUser()) {
                result = true; // Single Chat
            } else {
                GroupMember selfMember = chatThread.getGroup().getSelfMember();
                if (selfMember.isGroupOwner()) {
                    // Warn Group Admin
                    showError(R.string.ChatFragment_unable_to_delete_chat_group_owner);
                } else if (selfMember.isJoined()) {
                    // Warn User
                    showError(R.string.ChatFragment_unable_to_delete_chat_group_joined);
                } else {
                    result = true; // Ok can be deleted
                }
            }
        }
        return result;
    }

    private void showError(int resText)
    {
        DialogInterface.OnClickListener deleteChatOnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE){
                    // Pressing OK ends selection mode, which also empties the selection.
                    setSelectionMode(false);
                }
            }
        };
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setCancelable(true);
        build.setTitle(R.string.error);
        build.setMessage(resText).setPositiveButton(R.string.ok, deleteChatOnClickListener).show();
    }

    private void confirmClearMedia()
    {
        DialogInterface.OnClickListener clearMediaOnClickListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Both answers clear the chats; the choice only decides whether the stored media
                // for each thread is removed too. Cancelling the dialog clears nothing.
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        clearChats(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        clearChats(false);
                        break;
                }
            }
        };
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setCancelable(true);
        build.setMessage(R.string.ChatFragment_clear_media_message).setPositiveButton(R.string.yes, clearMediaOnClickListener).setNegativeButton(R.string.no, clearMediaOnClickListener).show();
    }

    /**
     * All selected threads are handled between realm.b() and realm.c(). Group threads that are
     * neither owned nor joined delete their group; one-to-one threads call updateFriendsStatus
     * with true.
     */
    private void clearChats(boolean clearMedia)
    {
        // If any step throws, the finally block cancels the open transaction so nothing partial is
        // committed, and the Realm is closed in every case.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (ChatThread chatThread : selectedItems) {
                if (chatThread.hasNoUser()) {
                    GroupMember selfMember = chatThread.getGroup().getSelfMember();
                    // Same rule as hasDeletableChats: owned or joined groups are left untouched.
                    if (selfMember.isGroupOwner() || selfMember.isJoined()) {
                        continue;
                    }
                    // The key is captured before deleteGroup runs so that it is still available
                    // for the lock manager and for media removal.
                    String key = chatThread.getGroup().getGroupId();
                    chatThread.getGroup().deleteGroup(realm, true);
                    AppLockManager.getInstance().removeChat(key);
                    if (clearMedia) {
                        MediaStorage.clearMediaFor(key);
                    }
                } else {
                    // One-to-one threads are keyed by the user's getPhoto() value, the same key
                    // used to open their conversation.
                    String key = chatThread.getUser().getPhoto();
                    chatThread.getUser().updateFriendsStatus(realm, Boolean.valueOf(true));
                    AppLockManager.getInstance().removeChat(key);
                    if (clearMedia) {
                        MediaStorage.clearMediaFor(key);
                    }
                }
            }
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        // The UI reset, the refresh and the ChatsClearedEvent happen after the Realm is closed,
        // even when every selected thread was skipped.
        setSelectionMode(false);
        chatAdapter.refresh();
        EventBus.getDefault().post(new AppEvents.ChatsClearedEvent());
    }

    private void setupSearch(Menu menu)
    {
        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Get the SearchView and set the searchable configuration
        searchView = (SearchView)searchMenuItem.getActionView();
        // The search view is tied to the activity's searchable configuration, stretches to full
        // width and reports each query change to this fragment.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        filterChats(query);
        // Returning false lets the SearchView carry out its default submit action after the list
        // is filtered.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        filterChats(newText);
        return false;
    }

    private void filterChats(String text)
    {
        // Case-insensitive substring match over the full list: threads with a user match on
        // display name or status, the others on group name. An empty query matches every thread,
        // so clearing the box restores the whole list.
        ArrayList<ChatThread> filterList = new ArrayList<>();
        for (ChatThread chatThread : allItems) {
            if (chatThread.getUser() != null) {
                if (chatThread.getUser().getDisplayNameOrStatus().toLowerCase().contains(text.toLowerCase())) {
                    filterList.add(chatThread);
                }
            } else {
                if (chatThread.getGroup().getGroupName().toLowerCase().contains(text.toLowerCase())) {
                    filterList.add(chatThread);
                }
            }
        }
        // Replaces chatList, so bindings and click positions follow the filtered list.
        chatAdapter.setItems(filterList);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen always drops any selection and restores the default action bar.
        setSelectionMode(false);
    }

    @Override
    public void onGroups(ArrayList<StatusModel> groupArrayList) {
        // Group updates only rebind the rows; the list contents still come from the Realm
        // listener.
        chatAdapter.refresh();
    }

    private void openChatAt(View view, int position) {
        // position indexes chatList, the same list the adapter binds, so it points at the right
        // thread while a filter is active.
        ChatThread chatThread = chatList.get(position);
        if (!chatThread.hasNoUser()) {
            ConversationActivity.startForUser(getActivity(), chatThread.getUser().getPhoto());
        } else {
            openConversation(chatThread);
        }
    }

    private void openConversation(ChatThread chatThread)
    {
        // Created groups open directly. Otherwise only the owner goes on, and for other members
        // the tap does nothing.
        if (chatThread.getGroup().isGroupCreated()) {
            ConversationActivity.startForGroup(getActivity(), chatThread.getGroup().getGroupId());
        } else {
            if (!chatThread.getGroup().getSelfMember().isGroupOwner()) {
                return;
            }
            // The dialog stays open until a ProgressDismissEvent carries this group's id.
            progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), Boolean.valueOf(true), getActivity());
            progressDialog.show();
            pendingJid = chatThread.getGroup().getGroupId();
            JSONObject groupJson = chatThread.getGroup().toJson();
            JSONObject groupImageJson = chatThread.getGroup().toImageJson();
            JSONArray groupJsonArray = new JSONArray(); //Send Group Object
            groupJsonArray.put(groupJson);
            // The group data is sent first, each payload wrapped in a one-element JSON array; the
            // image follows only when toImageJson returns one.
            MessageStatusHandler.sendStatusJson(groupJsonArray.toString(), false);
            if (groupImageJson != null) {
                JSONArray groupImageJsonArray = new JSONArray(); //Send Group Image
                groupImageJsonArray.put(groupImageJson);
                MessageStatusHandler.sendStatusJson(groupImageJsonArray.toString(), false);
            }
        }
    }

    /**
     * Binds the enclosing fragment's chatList field, so setItems and the Realm listener change
     * what it shows by updating that field.
     */
    public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatViewHolder>
    {
        private ArrayList<ChatThread> items;
        private ItemClickListener itemClickListener;

        public ChatListAdapter(ArrayList<ChatThread> items, ItemClickListener itemClickListener)
        {
            this.itemClickListener = itemClickListener;
            this.items = items;
        }

        @Override
        public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_maintain_chat, parent, false);
            final ChatViewHolder holder = new ChatViewHolder(view);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // While selecting, a tap toggles the row; otherwise it opens the chat through
                    // the item listener.
                    if (selectionMode)
                    {
                        ChatThread chatThread = chatList.get(holder.getPosition());
                        toggleSelection(chatThread, holder);
                    }
                    else
                    {
                        itemClickListener.onItemClick(view, holder.getPosition());
                    }
                }
            });
            // The avatar opens the info screen even in selection mode.
            holder.avatarView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ChatThread chatThread = chatList.get(holder.getPosition());
                    openInfo(chatThread);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    handleLongClick(view,holder);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ChatViewHolder holder, int position)
        {
            ChatThread chatThread = chatList.get(position);
            // Rows are recycled, so the background is set on every bind to match selectedItems.
            holder.itemView.setBackgroundColor(getResources().getColor(selectedItems.contains(chatThread) ? R.color.selected : R.color.transparent));
            // Threads with a user bind as one-to-one chats, all others as groups.
            if (chatThread.getUser() != null) {
                bindChatItem(holder, chatThread);
            } else {
                bindGroupItem(holder, chatThread);
            }
        }

        @Override
        public int getItemCount() {
            return chatList.size();
        }

        private void refresh() {
            notifyDataSetChanged();
        }

        private void setItems(ArrayList<ChatThread> newItems) {
            chatList = newItems;
            notifyDataSetChanged();
        }

        private void handleLongClick(View view, final ChatViewHolder holder) {
            // A long press only starts selection; while selection mode is already on it does
            // nothing and plain taps do the toggling.
            if (selectionMode) return;
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ChatThread chatThread = chatList.get(holder.getPosition());
            // The mode is switched on before toggling so that the first row becomes the first
            // selected item.
            setSelectionMode(true);
            toggleSelection(chatThread,holder);
        }

        private void bindChatItem(final ChatViewHolder holder, ChatThread chatThread)
        {
            holder.nameView.setText(chatThread.getUser().getDisplayNameOrStatus());
            holder.timeView.setText(chatThread.getDisplayTime());
            // Reset to normal because a recycled row may still be italic from a deleted message.
            holder.messageView.setTypeface(null,Typeface.NORMAL);
            boolean typingContact = AppLockManager.getInstance().isTyping(chatThread.getUser().getPhoto());
            boolean recordingContact = AppLockManager.getInstance().isRecording(chatThread.getUser().getPhoto());
            // Typing takes priority over recording, which takes priority over the last message
            // preview; with none of them the text is blanked.
            if (typingContact) {
                holder.messageView.setText("typing...");
            } else if (recordingContact) {
                holder.messageView.setText("recording...");
            } else if (chatThread.getLastMessage() != null){
                holder.messageView.setText(chatThread.getLastMessage().getPreviewText());
            } else {
                holder.messageView.setText("");
            }
            if (chatThread.getUser().getContactInfo().isMuted()) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }

            String statusMessage = chatThread.getUser().getStatusMessage();
            // The avatar is loaded from the user's status message value, with the person icon as
            // placeholder and fallback.
            GlideHelper.glideWith(holder.itemView).load(statusMessage).placeholder(R.drawable.ic_person).circleCrop().error(R.drawable.ic_person).into(holder.avatarView);
            if (chatThread.getLastMessage() != null) {
                //Last Message Status
                if (chatThread.getLastMessage().getSender().isSelf()) {
                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                    if (chatThread.getLastMessage().isDeleted()) {
                        holder.messageView.setTypeface(null,Typeface.ITALIC);
                        holder.readStatusIcon.setImageResource(R.drawable.ic_message_remove_gray_24dp);
                    } else if (chatThread.getLastMessage().isSent()) {
                        holder.readStatusIcon.setImageResource(R.drawable.ic_singletick_grey);
                        if (chatThread.getLastMessage().isDelivered()) {
                            holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_grey);
                            if (chatThread.getLastMessage().isSeen()) {
                                holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_seen);
                            }
                        }
                    } else {
                        holder.readStatusIcon.setImageResource(R.drawable.ic_clock_grey);
                    }
                }
                else if (ProtocolCodes.MessageType.fromInt(chatThread.getLastMessage().getMessageType()) == ProtocolCodes.MessageType.MBMessageTypeMissedCall) {
                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                    if (chatThread.getLastMessage().isVideoCall()) {
                        holder.readStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_call_missed)); // Video Missed
                    } else {
                        holder.readStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_audio_call_missed_red_24dp)); // Audio Missed
                    }
                }
                else if (chatThread.getLastMessage().isDeleted()) {
                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                    holder.messageView.setTypeface(null,Typeface.ITALIC);
                    holder.readStatusIcon.setImageResource(R.drawable.ic_message_remove_gray_24dp);
                } else {
                    holder.readStatusIcon.setVisibility(View.GONE);
                }
                //Unread Chat Message Count
                if (chatThread.getUnreadCount() == 0) {
                    holder.timeView.setTextColor(getResources().getColor(R.color.chatListMsgClr));
                    holder.unreadCountView.setVisibility(View.GONE);
                } else {
                    holder.timeView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    holder.unreadCountView.setVisibility(View.VISIBLE);
                    holder.unreadCountView.setText(String.valueOf(chatThread.getUnreadCount()));
                }
            } else {
                // With no last message both indicators are hidden, so a recycled row keeps
                // neither.
                holder.readStatusIcon.setVisibility(View.GONE);
                holder.unreadCountView.setVisibility(View.GONE);
            }
        }

        private void bindGroupItem(ChatViewHolder holder, ChatThread chatThread)
        {
            holder.nameView.setText(chatThread.getGroup().getGroupName());
            holder.timeView.setText(chatThread.getDisplayTime());
            holder.messageView.setTypeface(null, Typeface.NORMAL);
            String typingName = AppLockManager.getInstance().getTypingMember(chatThread.getGroup().getGroupId());
            String recordingName = AppLockManager.getInstance().getRecordingMember(chatThread.getGroup().getGroupId());
            // Hidden up front and shown again only when the last message is deleted.
            holder.readStatusIcon.setVisibility(View.GONE);
            // Member names from the lock manager take priority: a typing name gives "<name> is
            // typing...", then a recording name, then the last message preview.
            if (!TextUtils.isEmpty(typingName)) {
                String typingText = typingName + " is typing...";
                holder.messageView.setText(typingText);
            } else if (!TextUtils.isEmpty(recordingName)) {
                String recordingText = recordingName + " is recording...";
                holder.messageView.setText(recordingText);
            } else if (chatThread.getLastMessage() != null) {
                if (chatThread.getLastMessage().isDeleted()) {
                    holder.messageView.setTypeface(null, Typeface.ITALIC);
                    holder.readStatusIcon.setVisibility(View.VISIBLE);
                    holder.readStatusIcon.setImageResource(R.drawable.ic_message_remove_gray_24dp);
                } else {
                    holder.readStatusIcon.setVisibility(View.GONE);
                }
                String lastMessage = chatThread.getLastMessage().getPreviewText();
                holder.messageView.setText(lastMessage);
            } else {
                holder.messageView.setText("");
            }

            // Same unread badge rule as one-to-one rows.
            if (chatThread.getUnreadCount() == 0) {
                holder.timeView.setTextColor(getResources().getColor(R.color.chatListMsgClr));
                holder.unreadCountView.setVisibility(View.GONE);
            } else {
                holder.timeView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                holder.unreadCountView.setVisibility(View.VISIBLE);
                holder.unreadCountView.setText(String.valueOf(chatThread.getUnreadCount()));
            }
            if (chatThread.getGroup().getSettings().isMuted()) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }
            String iconUrl = chatThread.getGroup().getGroupIcon();
            // Set first so that a recycled row does not show the previous avatar while Glide
            // loads.
            holder.avatarView.setImageResource(R.drawable.ic_groupicon);
            GlideHelper.glideWith(holder.itemView).load(iconUrl).placeholder(R.drawable.ic_groupicon).circleCrop().error(R.drawable.ic_groupicon).into(holder.avatarView);
        }

        /**
         * Looks up the row's child views once per holder, so binding does no view lookups.
         */
        public class ChatViewHolder extends RecyclerView.ViewHolder
        {
            private TextView unreadCountView;
            private TextView nameView;
            private TextView timeView;
            private TextView messageView;
            private ImageView readStatusIcon;
            private ImageView muteIcon;
            private ImageView avatarView;

            public ChatViewHolder(View view)
            {
                super(view);
                this.unreadCountView = (TextView) view.findViewById(R.id.tv_countMC);
                this.nameView = (TextView) view.findViewById(R.id.tvNameMC);
                this.timeView = (TextView) view.findViewById(R.id.tvTimeMC);
                this.messageView = (TextView) view.findViewById(R.id.tvTextMC);
                this.readStatusIcon = (ImageView) view.findViewById(R.id.imageViewRead);
                this.muteIcon = (ImageView) view.findViewById(R.id.imageViewMuteNotifications);
                this.avatarView = (ImageView) view.findViewById(R.id.ivMaintainChat);
            }
        }
    }

    private void openInfo(ChatThread chatThread) {

        // Threads without a user open the group info screen by group id; the others open the user
        // info screen by the user's getPhoto() value.
        if (chatThread.hasNoUser()) {
            InfoWindowActivity.startForGroup(getActivity(), chatThread.getGroup().getGroupId());
        } else {
            InfoWindowActivity.startForUser(getActivity(), chatThread.getUser().getPhoto());
        }
    }



}
