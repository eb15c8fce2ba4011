/*
 * Shows the conversation list as a RecyclerView fed by Realm results of UnreadStatus rows, and
 * lets the user search, select, mute and delete conversations from the options menu. onCreateView
 * sets things up in order: the views and the Realm, then the list and adapter, then a change
 * listener that copies fresh results into displayedChats and allChats. displayedChats keeps the
 * full list, while allChats is what the adapter counts, binds and indexes on taps; searching swaps
 * allChats for a filtered copy, and resetting points it back at displayedChats. A long-press
 * outside search starts selection mode, whose selectedChats drive the menu actions, and EventBus
 * events and StatusSyncHandler callbacks redraw rows or end modes from outside.
 */
package com.soldanix.zapbuddy.aroundme;

import app.model.Group;
import app.model.GroupMember;
import app.model.UnreadStatus;
import app.model.User;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ChatWindow.GroupChat.CreateGroup;
import com.soldanix.zapbuddy.ProfileScreen.InfoWindowActivity;
import com.soldanix.zapbuddy.callbacks.ClickCallbacks.OnViewClickListener;
import com.soldanix.zapbuddy.listeners.GroupListCallback;
import com.soldanix.zapbuddy.listeners.MessageListCallback;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.model.KeyedRecords;
import com.soldanix.zapbuddy.model.PushMessage;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.soldanix.zapbuddy.sync.StatusSyncHandler;
import com.vanniktech.emoji.EmojiTextView;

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

/**
 * Implements the search-text, group-list and message-list callbacks itself, so the fragment
 * instance is what gets passed to setOnQueryTextListener and added to StatusSyncHandler's listener
 * list.
 */
public class MaintainChatFragment extends Fragment implements View.OnClickListener,
        SearchView.OnQueryTextListener, GroupListCallback, MessageListCallback {

    private static final String TAG = "d";
    /**
     * Opened in initViews and used by every query and write below except toggleMuteSelected, which
     * opens and closes its own instance.
     */
    private Realm realm;

    /**
     * True while the search text is non-empty; resetSearch uses it to decide whether the full list
     * must be handed back to the adapter.
     */
    public boolean searchActive = false;
    /**
     * When true, row taps toggle selection instead of opening a chat, and the menu shows the mute,
     * unmute and delete items.
     */
    public boolean selectionMode = false;

    /**
     * Created only by openGroupChat; the ContentHolder event handler dismisses it once the
     * matching group id comes back.
     */
    private ProgressDialog progressDialog;

    /**
     * RecyclerView instances that powers the list of ChatMessages.
     */
    protected RecyclerView recyclerView;

    /**
     * TextView that is shows when there are no ChatMessages to show.
     */
    protected TextView emptyView;

    /**
     * Realm Chat Results.
     */
    protected RealmResults<UnreadStatus> chatResults;

    /**
     * Chats picked by long-press or selection taps; mute, delete and the options dialog all act on
     * this list, and it is emptied when selection mode ends.
     */
    private ArrayList<UnreadStatus> selectedChats;
    /**
     * Full, unfiltered copy of the results; it is the adapter's items list and the source that
     * filterChats searches.
     */
    private ArrayList<UnreadStatus> displayedChats;
    /**
     * List the adapter counts and binds. It starts as a separate copy, becomes a filtered list
     * during search, and becomes the very same object as displayedChats after
     * replaceItems(displayedChats).
     */
    private ArrayList<UnreadStatus> allChats;
    private MaintainChatAdapter adapter;

    /**
     * Group id awaited after openGroupChat sends the group JSON, compared ignoring case in the
     * ContentHolder handler.
     */
    private String pendingChatJid;

    /**
     * Created in setupSearch from the menu, so it is null until the options menu exists;
     * resetSearch checks for that.
     */
    private SearchView searchView;

    /**
     * Kept so toggleSelection can show or hide the delete item at once, without waiting for the
     * menu to be prepared again.
     */
    private Menu optionsMenu;

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        c(true);
    }

    /**
     * Order matters: initViews creates the lists and the Realm that setupRecyclerView queries, and
     * observeChats needs the chatResults that setupRecyclerView assigns. The EventBus and
     * StatusSyncHandler registrations made here are undone in k().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        EventBus.getDefault().a(this);

        StatusSyncHandler.getInstance().listeners.add(this);

        initViews(view);

        setupRecyclerView();

        observeChats();

        return view;
    }

    @Override
    public void H() {
        super.H();
    }

    @Override
    public void I() {
        super.I();
    }

    /**
     * Reverses the registrations made in onCreateView so no event or sync callback reaches this
     * fragment afterwards, then closes the fragment's Realm unless realm.k() returns true.
     */
    @Override
    public void k() {
        super.k();
        EventBus.getDefault().b(this);
        StatusSyncHandler.getInstance().listeners.remove(this);
        if (!realm.k())
            realm.close();
    }

    /**
     * Keeps the menu for toggleSelection and builds the SearchView from the inflated action_search
     * item, so menu_main_chat_fragment must contain every item id looked up in the two show*Menu
     * methods.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_chat_fragment, menu);
        optionsMenu = menu;
        setupSearch(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * When menuVisible is false, any open search is collapsed and the unfiltered list restored.
     */
    @Override
    public void e(boolean menuVisible) {
        super.e(menuVisible);
        if (!menuVisible) {
            resetSearch();
        }
    }

    /**
     * The item set follows selectionMode at each call; setSelectionMode requests
     * invalidateOptionsMenu after changing the flag.
     */
    @Override
    public void a(Menu menu) {
        if (selectionMode)
            showSelectionMenu(menu);
        else
            showDefaultMenu(menu);

        super.a(menu);
    }

    /**
     * An EmptyContactModel event collapses the search and restores the full list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.EmptyContactModel model) {
        resetSearch();
    }

    /**
     * An EmptyGroupModel event leaves selection mode, which also drops any selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.EmptyGroupModel model) {
        setSelectionMode(false);
    }

    /**
     * Only a true archived flag redraws the rows; false is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.ArchivedFlag arc) {
        if (arc.getArchived()) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DataModels.ContentHolder holder) {
        // The null guard matters because progressDialog is only created when an owner opens a
        // group that is not yet created.
        if (progressDialog == null)
            return;

        // Events whose getValue9 differs from the pending id, ignoring case, leave the dialog
        // showing.
        if (holder.getValue9().equalsIgnoreCase(pendingChatJid))
            DialogUtils.dismissProgress(progressDialog);
    }

    /**
     * Must run before setupRecyclerView and observeChats, which read these lists and the Realm.
     */
    private void initViews(View view) {
        selectedChats = new ArrayList<>();
        displayedChats = new ArrayList<>();
        allChats = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.lvMaintainChat);
        emptyView = (TextView) view.findViewById(R.id.chatDisplay);
        realm = Realm.getDefaultInstance();
    }

    /**
     * Builds the UnreadStatus query whose results setupRecyclerView stores in chatResults and
     * observeChats watches; the sort uses the lastActivity field with Sort.DESCENDING.
     */
    private RealmResults<UnreadStatus> queryChats() {
        return realm.a(UnreadStatus.class)
                .a("lastActivity", Sort.DESCENDING)
                .f();
    }

    /**
     * Sets up the RecyclerView for displaying ChatMessages.
     */
    private void setupRecyclerView() {

        // Each list receives its own copy of the current results, so filtering one does not touch
        // the other at this point.
        chatResults = queryChats();

        displayedChats.addAll(chatResults);
        allChats.addAll(chatResults);

        // The adapter's items list is displayedChats, but its row count and binding read allChats;
        // the click callback forwards the holder position to onChatClicked.
        adapter = new MaintainChatAdapter(displayedChats, new OnViewClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                onChatClicked(view, pos);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(r().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.a(new ItemSpacingDecoration(r(), LinearLayoutManager.VERTICAL, 80));
        recyclerView.a(new ItemSpacingDecoration());
        recyclerView.setAdapter(adapter);

        // Shows the empty text right away if the first query returned nothing.
        updateEmptyView();
    }

    /**
     * Display empty view when there are no ChatMessages
     */
    private void updateEmptyView() {
        // Checks chatResults rather than the displayed lists, so a search with no matches does not
        // show the empty text.
        if (chatResults.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Listener for Realm Results changes.
     */
    private void observeChats() {
        // The listener is attached to chatResults, which is why setupRecyclerView must have
        // assigned it first.
        chatResults.a(new RealmChangeListener<RealmResults<UnreadStatus>>() {
            @Override
            public void onChange(RealmResults<UnreadStatus> unreadStatuses) {
                if (unreadStatuses.size() == 0) {
                    displayedChats.clear();
                    allChats.clear();
                    adapter.refresh();
                } else {
                    // If allChats is currently the same list as displayedChats, the second clear
                    // and addAll act on that one list and still leave a single copy; if allChats
                    // holds a filtered list, it is overwritten with the full results and the
                    // filter no longer applies.
                    displayedChats.clear();
                    displayedChats.addAll(unreadStatuses);

                    allChats.clear();
                    allChats.addAll(unreadStatuses);

                    adapter.refresh();
                }

                // Recomputed from chatResults after every change, so for example the empty text
                // hides once a first chat arrives.
                updateEmptyView();
            }
        });
    }

    /**
     * Selection layout; toggleSelection may later hide delete again when the selection contains a
     * group.
     */
    private void showSelectionMenu(Menu menu) {
        menu.findItem(R.id.un_mute_conversation).setVisible(true);
        menu.findItem(R.id.mute_conversation).setVisible(true);
        menu.findItem(R.id.delete_conversation).setVisible(true);

        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_lock).setVisible(false);

        menu.findItem(R.id.action_new_group).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(ThemeUtils.getSelectionToolbarColor()));
        ((AppCompatActivity) r()).getSupportActionBar().a(colorDrawable);
        ((AppCompatActivity) r()).getSupportActionBar().b(true);
    }

    /**
     * Restores the app name title and the toolbar color that selection mode replaced.
     */
    private void showDefaultMenu(Menu menu) {
        menu.findItem(R.id.un_mute_conversation).setVisible(false);
        menu.findItem(R.id.mute_conversation).setVisible(false);
        menu.findItem(R.id.delete_conversation).setVisible(false);

        menu.findItem(R.id.action_new_group).setVisible(true);
        menu.findItem(R.id.action_settings).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_lock).setVisible(true);

        ((AppCompatActivity) r()).getSupportActionBar().a(R.string.app_name);
        ColorDrawable colorDrawable = new ColorDrawable(r().getResources().getColor(ThemeUtils.getToolbarColor()));
        ((AppCompatActivity) r()).getSupportActionBar().a(colorDrawable);
        ((AppCompatActivity) r()).getSupportActionBar().b(false);
    }

    /**
     * Leaving selection mode restores the title and color, and clears and redraws only when
     * something was selected, so no highlighted row remains; entering it only changes the flag
     * before the menu is invalidated.
     */
    private void setSelectionMode(boolean mode) {
        selectionMode = mode;

        if (!selectionMode) {
            ((AppCompatActivity) r()).getSupportActionBar().a(R.string.app_name);
            ColorDrawable colorDrawable = new ColorDrawable(r().getResources().getColor(ThemeUtils.getToolbarColor()));
            ((AppCompatActivity) r()).getSupportActionBar().a(colorDrawable);
            ((AppCompatActivity) r()).getSupportActionBar().b(false);

            if (!selectedChats.isEmpty()) {
                selectedChats.clear();
                adapter.refresh();
            }
        }

        if (r() != null)
            r().invalidateOptionsMenu();

    }

    /**
     * Example: with chats A and B selected, toggling B leaves one chat and sets the title to 1;
     * toggling A then empties the list and ends selection mode. Afterwards the delete item is
     * shown only when no selected chat is a group.
     */
    private void toggleSelection(UnreadStatus chat, MaintainChatAdapter.ChatViewHolder holder) {

        if (selectedChats.contains(chat)) {
            selectedChats.remove(chat);
            setRowSelected(holder, false);
        } else {
            selectedChats.add(chat);
            setRowSelected(holder, true);
        }

        if (selectedChats.isEmpty()) {
            setSelectionMode(false);
        } else {
            ((AppCompatActivity) r()).getSupportActionBar().a(String.format("%s", selectedChats.size()));
        }

        // optionsMenu must already exist here; with one user chat and one group selected,
        // containsNoGroups is false and delete is hidden.
        optionsMenu.findItem(R.id.delete_conversation).setVisible(containsNoGroups());
    }

    /**
     * Stops at the first group; an empty selection counts as containing no groups and returns
     * true.
     */
    private boolean containsNoGroups() {
        boolean containsNoGroups = true;
        for (UnreadStatus chat : selectedChats) {
            if (chat.isGroupChat()) {
                containsNoGroups = false;
                break;
            }
        }
        return containsNoGroups;
    }

    /**
     * Each handled id runs its action, and every item, handled or not, returns the superclass
     * result.
     */
    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {

            // The home id ends selection mode.
            case android.R.id.home:
                setSelectionMode(false);
                break;
            case R.id.action_new_group:
                openCreateGroup();
                break;

            case R.id.delete_conversation:
                confirmDeleteChats();
                break;

            case R.id.mute_conversation:
                setMuted(true);
                break;

            case R.id.un_mute_conversation:
                setMuted(false);
                break;
        }
        return super.a(item);
    }

    private void openCreateGroup(){
        CreateGroup.start(r());
    }

    /**
     * Sets showOnLock to the given value on the settings of every selected group or user, each
     * looked up again by id in this fragment's Realm between realm.b() and realm.c(); then the
     * rows are redrawn and selection mode ends. An empty selection does nothing.
     */
    private void setMuted(boolean muted) {

        if (selectedChats.isEmpty())
            return;

        realm.b();

        for (UnreadStatus chat : selectedChats) {
            if (chat.isGroupChat()) {
                // The looked-up Group or User is used directly, so every selected chat must still
                // be found by its id.
                Group group = Group.findGroup(chat.getGroup2().getGroupId2(), realm);
                group.getSettings2().setShowOnLock(muted);
            } else {
                User user = User.findByNumber(chat.getUser6().getUserNumber(), realm);
                user.getSettings().setShowOnLock(muted);
            }
        }

        realm.c();

        adapter.refresh();
        setSelectionMode(false);
    }

    /**
     * Deletion takes two confirmations: this dialog, then confirmClearMedia, whose yes or no only
     * decides whether media files are removed too. When hasDeletableChats finds nothing deletable,
     * no dialog opens, and if search is open it is collapsed and the selection dropped.
     */
    private void confirmDeleteChats() {

        if (!hasDeletableChats()) {

            if (!searchView.isIconified()) {
                searchView.onActionViewCollapsed();
                selectedChats.clear();
                adapter.refresh();
            }

            return;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        confirmClearMedia();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(r(),
                ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert :
                        R.style.LightThemeAlert);
        builder.a(true);
        builder.b(R.string.ChatFragment_clear_chat_message)
                .a(R.string.yes, dialogClickListener)
                .b(R.string.no, dialogClickListener).c();
    }

    /**
     * Returns true if at least one selected chat may be deleted: any one-to-one chat, or a group
     * where the user's own membership is neither owner nor joined. Each blocked group shows its
     * own error dialog, so a selection of one user chat and one owned group returns true and still
     * shows one error. clearMedia applies the same rule.
     */
    private boolean hasDeletableChats() {

        boolean hasDeletableChat = false;

        for (UnreadStatus chat : selectedChats) {
            if (!chat.isGroupChat()) {
                hasDeletableChat = true;
                continue;
            }

            // The membership found here is used directly, so it must exist for every selected
            // group.
            GroupMember member = chat.getGroup2().findSelfMembership(realm);

            // Owner is checked before joined, so an owner gets the owner message even if also
            // joined.
            if (member.isGroupOwner()) {

                showErrorDialog(R.string.ChatFragment_unable_to_delete_chat_group_owner);

            } else if (member.hasJoined()) {

                showErrorDialog(R.string.ChatFragment_unable_to_delete_chat_group_joined);

            } else {

                hasDeletableChat = true;

            }
        }

        return hasDeletableChat;
    }

    /**
     * Confirming the error ends the current mode: outside search it leaves selection mode; inside
     * search it collapses the SearchView and drops the selection, since a long-press during search
     * does not enter selection mode.
     */
    private void showErrorDialog(int message) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        if (searchView.isIconified()) {
                            setSelectionMode(false);
                        } else {
                            searchView.onActionViewCollapsed();
                            selectedChats.clear();
                            adapter.refresh();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(r(),
                ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert :
                        R.style.LightThemeAlert);
        builder.a(true);
        builder.a(R.string.error);
        builder.b(message)
                .a(R.string.ok, dialogClickListener)
                .c();

    }

    /**
     * Both buttons delete; yes also removes the media files, no keeps them.
     */
    private void confirmClearMedia() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        clearMedia(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        clearMedia(false);
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(r(),
                ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert :
                        R.style.LightThemeAlert);
        builder.a(true);
        builder.b(R.string.ChatFragment_clear_media_message)
                .a(R.string.yes, dialogClickListener)
                .b(R.string.no, dialogClickListener).c();
    }

    /**
     * Built for the long-press during search, where selectedChats holds the pressed chat; only the
     * first selected chat decides whether the second item reads mute or unmute. Index 0 deletes
     * through confirmDeleteChats and index 1 toggles.
     */
    private void showChatOptions() {
        UnreadStatus chat = selectedChats.get(0);

        boolean isPreview = false;

        if (chat.isGroupChat()) {
            Group group = Group.findGroup(chat.getGroup2().getGroupId2(), realm);
            if (group.getSettings2().isPreview()) {
                isPreview = true;
            }
        } else {
            User user = User.findByNumber(chat.getUser6().getUserNumber(), realm);
            if (user.getSettings().isPreview()) {
                isPreview = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(r());
        builder.setItems(new String[]{r().getString(R.string.delete_chat),
                isPreview ? r().getString(R.string.unmute_notifications) :
                        r().getString(R.string.mute_notifications)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        onDeleteOptionSelected();
                        break;
                    case 1:
                        toggleMuteSelected();
                }
            }
        });

        builder.a(true);
        builder.c();
    }

    /**
     * Flips each selected chat on its own: showOnLock becomes the opposite of its current
     * isPreview, so a chat with isPreview true gets showOnLock false. It uses its own Realm
     * instance, closed by try-with-resources, and clears the selection without calling
     * setSelectionMode.
     */
    private void toggleMuteSelected() {

        try (Realm realm = Realm.getDefaultInstance()) {

            realm.b();

            for (UnreadStatus chat : selectedChats) {

                if (chat.isGroupChat()) {

                    Group group = Group.findGroup(chat.getGroup2().getGroupId2(), realm);

                    group.getSettings2().setShowOnLock(
                            !group.getSettings2().isPreview()
                    );

                } else {

                    User user = User.findByNumber(chat.getUser6().getUserNumber(), realm);

                    user.getSettings().setShowOnLock(
                            !user.getSettings().isPreview()
                    );
                }
            }

            realm.c();

        }

        // Selection is cleared after the redraw, which suits the search case, where selection mode
        // was never entered.
        adapter.refresh();
        selectedChats.clear();
    }

    /**
     * Delete from the options dialog goes through the same checks and confirmations as the menu
     * item.
     */
    private void onDeleteOptionSelected() {
        confirmDeleteChats();
    }

    /**
     * Deletes every selected chat except groups the user owns or has joined. deleteMedia is true
     * only when the user answered yes to the
     * media question, and it also removes the chat's media files.
     */
    private void clearMedia(boolean deleteMedia) {

        // Every removal happens between realm.b() and realm.c(); preferences and media files are
        // cleared inside the loop as each chat goes.
        realm.b();

        for (UnreadStatus chat : selectedChats) {

            if (chat.isGroupChat()) {
                GroupMember member = chat.getGroup2().findSelfMembership(realm);
                // Mirrors hasDeletableChats: owned or joined groups are skipped silently here
                // because their error was already shown.
                if (member.isGroupOwner() || member.hasJoined())
                    continue;
            }

            // Taken out of both in-memory lists before its Realm data is changed.
            removeChat(chat);

            if (chat.isGroupChat()) {

                // The id is read before deleteGroup so it is still at hand for clearing
                // preferences and media.
                String chatJid = chat.getGroup2().getGroupId2();

                chat.getGroup2().deleteGroup(realm, true);
                AppPreferences.getInstance().clearChat(chatJid);

                if (deleteMedia) {
                    MediaFiles.deleteMediaFiles(chatJid);
                }

            } else {

                String chatJid = chat.getUser6().getUserNumber();

                // One-to-one chats call syncFriendship with true instead of deleting the user.
                chat.getUser6().syncFriendship(realm, true);
                AppPreferences.getInstance().clearChat(chatJid);

                if (deleteMedia) {
                    MediaFiles.deleteMediaFiles(chatJid);
                }
            }
        }

        realm.c();

        // Afterwards the search, if open, is collapsed; otherwise selection mode ends. Both
        // branches redraw, and a new EmptyReplyModel is then handed to the default EventBus.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            selectedChats.clear();
            adapter.refresh();
        } else {
            setSelectionMode(false);
            adapter.refresh();
        }

        updateEmptyView();
        EventBus.getDefault().c(new DataModels.EmptyReplyModel());
    }

    /**
     * Links the SearchView from the action_search item to the system search setup and routes its
     * text to this fragment; the Integer.MAX_VALUE width lets it expand across the bar.
     */
    private void setupSearch(Menu menu) {
        android.app.SearchManager searchManager = (android.app.SearchManager) r().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(r().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
    }

    /**
     * Returning false from both callbacks leaves the SearchView's own default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        filterChats(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        filterChats(query);
        return false;
    }

    /**
     * Matches ignoring case against displayedChats, never the current filtered view, so each
     * keystroke filters the full list. Rows with a user match on the display number, others on the
     * decoded group name. Example: the query ann keeps a user shown as Anna and a group named
     * Planning. An empty query matches every row, giving a full copy with searchActive false.
     */
    private void filterChats(String query) {
        searchActive = !TextUtils.isEmpty(query);

        ArrayList<UnreadStatus> searchChats = new ArrayList<>();

        for (UnreadStatus chat : displayedChats) {
            if (chat.getUser6() != null) {
                if (chat.getUser6().getDisplayNumber().toLowerCase().contains
                        (query.toLowerCase())) {
                    searchChats.add(chat);
                }
            } else {
                if (chat.getGroup2().getDecodedGroupName().toLowerCase().contains
                        (query.toLowerCase())) {
                    searchChats.add(chat);
                }
            }
        }
        // replaceItems makes this new list allChats, which the adapter counts and binds.
        adapter.replaceItems(searchChats);
    }

    /**
     * Does nothing before the options menu has been built. The full list is restored only if a
     * filter was active, which also makes allChats and displayedChats the same list; in selection
     * mode the menu is invalidated again.
     */
    private void resetSearch() {
        if (searchView == null) return;

        searchView.onActionViewCollapsed();
        if (displayedChats != null && searchActive) {
            searchActive = false;
            adapter.replaceItems(displayedChats);
        }

        if (selectionMode && r() != null)
            r().invalidateOptionsMenu();
    }


    @Override
    public void d(boolean visible) {
        super.d(visible);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * New messages change last-message and unread text, so all rows are redrawn.
     */
    @Override
    public void onMessagesReady(ArrayList<PushMessage> pushMessages) {
        adapter.refresh();
    }

    /**
     * For each message whose chat has no row yet, the group or user UnreadStatus is looked up and
     * put at the top; lookups that return null are skipped by addChatToTop.
     */
    @Override
    public void onGroupsReady(ArrayList<ChatMessage> chatMessages) {
        for (ChatMessage chat : chatMessages) {
            if (!isChatDisplayed(chat)) {

                if (chat.isGroupMsg()) {
                    addChatToTop(UnreadStatus.findGroupStatus(chat.getGroupId(), realm));
                } else {
                    addChatToTop(UnreadStatus.findUserStatus(chat.getSenderId(), realm));
                }
            }
        }

        adapter.refresh();
    }

    private void addChatToTop(UnreadStatus status) {
        if (status == null) return;
        displayedChats.add(0, status);
        // Reference check: after replaceItems(displayedChats) both fields point to one list, and
        // adding twice would duplicate the row.
        if (allChats != displayedChats)
            allChats.add(0, status);
    }

    /**
     * Removes by equality from both lists; when they are the same list, the second remove finds
     * nothing.
     */
    private void removeChat(UnreadStatus status) {
        if (status == null) return;
        displayedChats.remove(status);
        allChats.remove(status);
    }

    /**
     * Group rows match on the message's group id and user rows on its sender id; an empty id on
     * the message matches no row of that kind.
     */
    private boolean isChatDisplayed(ChatMessage chat) {
        for (UnreadStatus items : displayedChats) {
            if (items.isGroupChat()) {
                if (!TextUtils.isEmpty(chat.getGroupId()) &&
                        items.getGroup2().getGroupId2().equals(chat.getGroupId()))
                    return true;
            } else {
                if (!TextUtils.isEmpty(chat.getSenderId()) &&
                        items.getUser6().getUserNumber().equals(chat.getSenderId()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Handle item click events from the RecyclerView.
     *
     * @param view     the clicked item view.
     * @param position the position of the view in the list.
     */
    private void onChatClicked(View view, int position) {
        // Indexes allChats, the list the adapter binds, so the position matches the visible row
        // even while filtered.
        UnreadStatus chat = allChats.get(position);

        if (!chat.isGroupChat()) {
            ConversationActivity.startWithUser(r(), chat.getUser6().getUserNumber());
        } else {
            openGroupChat(chat);
        }

    }

    /**
     * A group that is not yet created can only be pushed by its owner; for others the tap does
     * nothing. The owner sees a progress dialog while the group metadata and then, if present, the
     * icon are sent as separate JSON arrays; the dialog closes when a ContentHolder event carries
     * the same group id.
     */
    private void openGroupChat(UnreadStatus chat) {
        if (chat.getGroup2().isGroupCreated()) {
            ConversationActivity.startWithGroup(r(), chat.getGroup2().getGroupId2());
        } else {
            GroupMember groupMember = chat.getGroup2().findSelfMembership(realm);
            if (!groupMember.isGroupOwner()) return;

            progressDialog = DialogUtils.showProgress(getString(R.string.please_wait),
                    true, r());
            progressDialog.show();
            pendingChatJid = chat.getGroup2().getGroupId2();

            JSONObject metaObject = chat.getGroup2().toJson();
            JSONObject iconObject = chat.getGroup2().toImageJson();

            JSONArray array = new JSONArray();
            array.put(metaObject);

            StatusSyncHandler.sendJson(array.toString(), false, false);

            if (iconObject != null) {
                JSONArray iconArr = new JSONArray();
                iconArr.put(iconObject);

                StatusSyncHandler.sendJson(iconArr.toString(), false, false);
            }
        }
    }

    /**
     * Reached from the avatar tap; picks the group or the user info screen by chat type.
     */
    private void openInfo(UnreadStatus chat) {
        if (chat.isGroupChat()) {
            InfoWindowActivity.openWithGroupId(r(), chat.getGroup2().getGroupId2());
        } else {
            InfoWindowActivity.openWithUserNumber(r(), chat.getUser6().getUserNumber());
        }
    }

    /**
     * Skipped when r() returns null. Deselecting resolves the theme's selectableItemBackground so
     * the row gets its normal touch feedback back rather than a flat color.
     */
    private void setRowSelected(MaintainChatAdapter.ChatViewHolder holder, boolean selected) {
        if (r() == null)
            return;

        if (selected) {
            holder.selectionBackground.setBackgroundColor(
                    r().getResources().getColor(ThemeUtils.getSelectedRowColor()));
        } else {
            TypedValue value = new TypedValue();
            r().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            holder.selectionBackground.setBackgroundResource(value.resourceId);
        }
    }

    /**
     * Sub class of {@link RecyclerView.Adapter} for displaying a list of ChatMessages.
     */
    public class MaintainChatAdapter extends RecyclerView.Adapter {

        /**
         * Receives taps only outside selection mode.
         */
        private OnViewClickListener listener;
        /**
         * Holds displayedChats from the constructor; read only by the selection-mode tap, while
         * counting and binding go through the fragment's allChats.
         */
        private ArrayList<UnreadStatus> items;

        public MaintainChatAdapter(ArrayList<UnreadStatus> items, OnViewClickListener listener) {
            this.listener = listener;
            this.items = items;
        }

        /**
         * Listeners are attached once per holder and read the position through holder.d() at tap
         * time, so they follow the holder after recycling. A row tap toggles selection in
         * selection mode and opens the chat otherwise, an avatar tap opens info, and a long-press
         * is always consumed.
         */
        public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_maintain_chat, parent, false);
            final ChatViewHolder holder = new ChatViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectionMode) {
                        UnreadStatus chat = items.get(holder.d());
                        toggleSelection(chat, holder);
                    } else {
                        listener.onItemClick(v, holder.d());
                    }
                }
            });

            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnreadStatus chat = allChats.get(holder.d());
                    openInfo(chat);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onChatLongPressed(v, holder);
                    return true;
                }
            });

            return holder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChatViewHolder(parent, viewType);
        }

        /**
         * Rows with a user are bound as one-to-one chats, any other row as a group.
         */
        public void bindChat(ChatViewHolder holder, int pos) {

            UnreadStatus chatModel;

            chatModel = allChats.get(pos);

            if (chatModel.getUser6() != null) {
                bindSingleChat(holder, chatModel);
            } else {
                bindGroupChat(holder, chatModel);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChat((ChatViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Counts allChats, so replaceItems changes the number of rows.
            return allChats.size();
        }

        /**
         * Redraws every row; no finer change notifications are used, so every row is rebound from
         * allChats.
         */
        private void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Replaces the fragment's allChats reference itself, not its contents, before redrawing.
         */
        private void replaceItems(ArrayList<UnreadStatus> chats) {
            allChats = chats;
            notifyDataSetChanged();
        }

        /**
         * Ignored while already selecting. With search open, the pressed chat is selected and the
         * options dialog shown without entering selection mode; otherwise selection mode starts
         * with this chat selected.
         */
        private void onChatLongPressed(View view, ChatViewHolder holder) {
            if (selectionMode)
                return;

            UnreadStatus chat = allChats.get(holder.d());

            if (!searchView.isIconified()) {
                selectedChats.add(chat);
                showChatOptions();
            } else {
                setSelectionMode(true);
                toggleSelection(chat, holder);
            }
        }

        /**
         * shouldTint false is used for the missed-call icons so they keep their own colors.
         */
        private void setMediaIcon(ChatViewHolder holder, int iconResId, boolean shouldTint) {
            if (shouldTint)
                holder.mediaTypeIcon.setColorFilter(ContextCompat.getColor(MaintainChatFragment.this.p(), R.color.gray_dark), PorterDuff.Mode.MULTIPLY);

            holder.mediaTypeIcon.setImageResource(iconResId);
            holder.mediaTypeIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Needed on every bind because holders are recycled: a holder that showed a selected row
         * must be reset for an unselected one, and outside selection mode every row is plain.
         */
        private void applySelectionState(ChatViewHolder holder, UnreadStatus chat) {
            //Check if it is still selected
            if (selectionMode) {
                if (selectedChats.contains(chat)) {
                    setRowSelected(holder, true);
                } else {
                    setRowSelected(holder, false);
                }
            } else {
                setRowSelected(holder, false);
            }
        }

        /**
         * Deleted messages return at once because the callers have already set their text. Each
         * listed type gets a fixed label or derived text plus a tinted icon; any other type hides
         * the icon and shows the formatted body.
         */
        private void bindLastMessage(ChatViewHolder holder, UnreadStatus chat) {

            if (chat.getMessage().isDeleted())
                return;

            holder.lastMessageView.setVisibility(View.VISIBLE);

            MessageTypes.MessageType type = MessageTypes.MessageType.fromInt(chat.getMessage().getMessageType());

            // MTSMT4 shows the formatted duration with the mic icon.
            if (type == MessageTypes.MessageType.MTSMT4) {

                String audio = DialogUtils.formatText(chat.getMessage().getDuration());
                holder.lastMessageView.setText(audio);
                setMediaIcon(holder, R.drawable.ic_mic, true);

            } else if (type == MessageTypes.MessageType.MTSMT3) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_video));
                setMediaIcon(holder, R.drawable.ic_videocam_black_24dp, true);

            } else if (type == MessageTypes.MessageType.MTSMT2) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_image));
                setMediaIcon(holder, R.drawable.ic_photo_album_white_24, true);

            } else if (type == MessageTypes.MessageType.MTSMT5) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_location));
                setMediaIcon(holder, R.drawable.ic_location, true);

            } else if (type == MessageTypes.MessageType.MTSMT21) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_gif));
                setMediaIcon(holder, R.drawable.ic_gif_filled_white, true);

            } else if (type == MessageTypes.MessageType.MTSMT22) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_sticker));
                setMediaIcon(holder, R.drawable.ic_sticker_white_24dp, true);

            } else if (type == MessageTypes.MessageType.MTSMT23) {

                // Stays empty if parsing the formatted body fails; the exception is only logged
                // under TAG.
                String message = "";

                try {
                    KeyedRecords contact = new KeyedRecords().parse
                            (DialogUtils.formatText(chat.getMessage().getBody()));
                    message = getString(R.string.QuoteView_type_contact, new Object[]{contact.getKey()});
                } catch (Exception e) {
                    Log.d(TAG, "invalid JSON");
                }

                holder.lastMessageView.setText(message);
                setMediaIcon(holder, R.drawable.ic_person_default_white_24dp, true);

            } else if (type == MessageTypes.MessageType.MTSMT24) {

                // As with MTSMT4 the duration is formatted, but here it is wrapped in the
                // ChatFragment_type_audio string.
                String duration = DialogUtils.formatText(chat.getMessage().getDuration());
                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_audio, new Object[]{duration}));
                setMediaIcon(holder, R.drawable.ic_headset_white_24dp, true);

            } else if (type == MessageTypes.MessageType.MTSMT25) {

                // An empty or null file name falls back to the unknown-file string.
                String file = chat.getMessage().getFileName();
                String fileName = TextUtils.isEmpty(file) ? getString(R.string.DocumentMessage_unknown_file) :
                        file;
                holder.lastMessageView.setText(fileName);
                setMediaIcon(holder, R.drawable.ic_document_white_24dp, true);

            } else if (type == MessageTypes.MessageType.MTSMT26) {

                holder.lastMessageView.setText(getString(R.string.ChatFragment_type_ar_element));
                setMediaIcon(holder, R.drawable.ic_zapbuddyar_white, true);

            } else if (type == MessageTypes.MessageType.MTSMT18) {

                // Label and icon depend on isVideoCall, and these icons are not tinted.
                if (chat.getMessage().isVideoCall()) {
                    holder.lastMessageView.setText(getString(R.string.ChatFragment_missed_video_call));
                    setMediaIcon(holder, R.drawable.ic_video_call_missed, false);
                } else {
                    holder.lastMessageView.setText(getString(R.string.ChatFragment_missed_voice_call));
                    setMediaIcon(holder, R.drawable.ic_audio_call_missed_red_24dp, false);
                }

            } else {

                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.lastMessageView.setText(DialogUtils.formatText(chat.getMessage().getBody()));

            }
        }

        /**
         * Unread styling needs both a non-zero count and a last message that is not deleted: a
         * count of 3 on a live message shows badge 3 with the time in colorPrimaryDark, while a
         * count of 3 on a deleted one hides the badge. getMessage() must not be null here.
         */
        private void bindUnreadBadge(ChatViewHolder holder, UnreadStatus chat) {

            if (chat.getUnreadCount() != 0 && !chat.getMessage().isDeleted()) {
                holder.timeView.setTextColor(
                        getResources().getColor(R.color.colorPrimaryDark));
                holder.unreadCountView.setText(String.valueOf(chat.getUnreadCount()));
                holder.unreadCountView.setVisibility(View.VISIBLE);

            } else {
                holder.timeView.setTextColor(
                        getResources().getColor(R.color.chatListMsgClr));
                holder.unreadCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Resets the typeface, color and sender visibility first because recycled holders may
         * carry group or deleted-message styling. Typing or recording status replaces the last
         * message; otherwise the last message, its delivery ticks and the unread badge are shown,
         * or blanks when there is no message.
         */
        private void bindSingleChat(ChatViewHolder holder, UnreadStatus chat) {

            holder.senderNameView.setVisibility(View.GONE);

            holder.nameView.setText(chat.getUser6().getDisplayNumber());
            holder.timeView.setText(chat.getFormattedTime());

            holder.lastMessageView.setTypeface(null, Typeface.NORMAL);
            holder.lastMessageView.setTextColor(getResources().getColor(R.color.chatListMsgClr));

            if (chat.getUser6().getSettings().isPreview()) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }

            String imageUrl = chat.getUser6().getUserImageThumbnailUrl();

            GlideHelper.glideWith(holder.itemView)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_person)
                    .fitCenter()
                    .transition(com.bumptech.glide.load.d.c.c_2.c())
                    .error(R.drawable.ic_person)
                    .into(holder.avatarView);

            // Both states are looked up by user number; typing wins when both are set.
            boolean isTyping = AppPreferences.getInstance().isTyping
                    (chat.getUser6().getUserNumber());

            boolean isRecording = AppPreferences.getInstance().isRecording
                    (chat.getUser6().getUserNumber());

            if (isTyping || isRecording) {

                holder.readStatusIcon.setVisibility(View.GONE);

                holder.mediaTypeIcon.setVisibility(View.GONE);

                holder.lastMessageView.setVisibility(View.VISIBLE);
                holder.lastMessageView.setTextColor(getResources().getColor(R.color.colorPrimary));

                holder.lastMessageView.setText(isTyping ? getString(R.string.ChatFragment_user_typing) :
                        getString(R.string.ChatFragment_user_recording));

                bindUnreadBadge(holder, chat);

            } else {

                if (chat.getMessage() != null) {

                    if (chat.getMessage().isDeleted()) {

                        holder.lastMessageView.setVisibility(View.VISIBLE);
                        holder.mediaTypeIcon.setVisibility(View.GONE);
                        holder.readStatusIcon.setVisibility(View.VISIBLE);

                        holder.lastMessageView.setTypeface(null, Typeface.ITALIC);
                        holder.lastMessageView.setText(chat.getMessage().getBody());
                        holder.readStatusIcon.setImageResource(R.drawable.ic_message_remove_gray_24dp);

                    } else {

                        // Ticks appear only for messages the user sent.
                        if (!chat.getMessage().getSender().isSelf()) {

                            holder.readStatusIcon.setVisibility(View.GONE);

                        } else {
                            holder.lastMessageView.setVisibility(View.VISIBLE);
                            holder.readStatusIcon.setVisibility(View.VISIBLE);

                            // Ticks step up: sent gives a single tick, delivered overrides it with
                            // a double tick, and read with the seen tick; unsent shows the clock.
                            // Example: sent and delivered but unread ends on the grey double tick.
                            if (chat.getMessage().isSent()) {

                                holder.readStatusIcon.setImageResource(R.drawable.ic_singletick_grey);

                                if (chat.getMessage().isDelivered()) {

                                    holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_grey);

                                    if (chat.getMessage().isRead()) {

                                        holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_seen);

                                    }
                                }
                            } else {
                                holder.readStatusIcon.setImageResource(R.drawable.ic_clock_grey);
                            }
                        }

                        bindLastMessage(holder, chat);
                        bindUnreadBadge(holder, chat);
                    }
                } else {
                    holder.readStatusIcon.setVisibility(View.GONE);
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                    holder.unreadCountView.setVisibility(View.GONE);
                    holder.lastMessageView.setText("");
                }
            }

            applySelectionState(holder, chat);

        }

        /**
         * Same reset-then-fill pattern as bindSingleChat, but typing and recording come as member
         * names stored for the group id, and the last message carries a sender prefix when it is
         * not outgoing.
         */
        private void bindGroupChat(ChatViewHolder holder, UnreadStatus chat) {

            holder.nameView.setText(chat.getGroup2().getDecodedGroupName());
            holder.timeView.setText(chat.getFormattedTime());

            holder.lastMessageView.setTypeface(null, Typeface.NORMAL);
            holder.lastMessageView.setTextColor(getResources().getColor(R.color.chatListMsgClr));

            if (chat.getGroup2().getSettings2().isPreview()) {
                holder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteIcon.setVisibility(View.GONE);
            }

            // The value of getGroupDescription is what is passed to Glide as the image source; the
            // group icon is set first and also serves as placeholder and error image.
            String imageUrl = chat.getGroup2().getGroupDescription();
            holder.avatarView.setImageResource(R.drawable.ic_groupicon);

            GlideHelper.glideWith(holder.itemView)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_groupicon)
                    .fitCenter()
                    .transition(com.bumptech.glide.load.d.c.c_2.c())
                    .error(R.drawable.ic_groupicon)
                    .into(holder.avatarView);

            // Typing is checked before recording, so a non-empty typing name wins.
            String typing = AppPreferences.getInstance().getTypingUserName(chat.getGroup2().getGroupId2());
            String recording = AppPreferences.getInstance().getRecordingUserName(chat.getGroup2().getGroupId2());

            if (!TextUtils.isEmpty(typing)) {

                holder.senderNameView.setVisibility(View.GONE);
                holder.readStatusIcon.setVisibility(View.GONE);

                holder.mediaTypeIcon.setVisibility(View.GONE);
                holder.lastMessageView.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lastMessageView.setText(getString(R.string.ChatFragment_group_user_typing, new Object[]{typing}));

                bindUnreadBadge(holder, chat);

            } else if (!TextUtils.isEmpty(recording)) {

                holder.senderNameView.setVisibility(View.GONE);
                holder.readStatusIcon.setVisibility(View.GONE);

                holder.mediaTypeIcon.setVisibility(View.GONE);
                // The badge is hidden here and then set again by bindUnreadBadge from the unread
                // count.
                holder.unreadCountView.setVisibility(View.GONE);
                holder.lastMessageView.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.lastMessageView.setText(getString(R.string.ChatFragment_group_user_recording, new Object[]{recording}));

                bindUnreadBadge(holder, chat);

            } else {


                if (chat.getMessage() != null) {

                    // Deleted messages put the removed marker in the media icon slot, unlike
                    // bindSingleChat, which uses the read-status icon.
                    if (chat.getMessage().isDeleted()) {

                        holder.lastMessageView.setTypeface(null, Typeface.ITALIC);

                        holder.readStatusIcon.setVisibility(View.GONE);
                        holder.mediaTypeIcon.setVisibility(View.VISIBLE);

                        holder.lastMessageView.setText(chat.getMessage().getBody());
                        holder.mediaTypeIcon.setImageResource(R.drawable.ic_message_remove_gray_24dp);

                    } else if (chat.getMessage().getSender().isSelf() && !chat.getMessage().isOutgoing()) {

                        holder.lastMessageView.setVisibility(View.VISIBLE);
                        holder.readStatusIcon.setVisibility(View.VISIBLE);

                        // Reached only when the user is the sender and isOutgoing is false;
                        // follows the same sent, delivered, read ladder as bindSingleChat.
                        if (chat.getMessage().isSent()) {

                            holder.readStatusIcon.setImageResource(R.drawable.ic_singletick_grey);

                            if (chat.getMessage().isDelivered()) {

                                holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_grey);

                                if (chat.getMessage().isRead()) {

                                    holder.readStatusIcon.setImageResource(R.drawable.ic_doubletick_seen);

                                }
                            }
                        } else {
                            holder.readStatusIcon.setImageResource(R.drawable.ic_clock_grey);
                        }

                    } else {
                        holder.readStatusIcon.setVisibility(View.GONE);
                    }

                    // Outgoing messages show no sender; others show the sender's display name with
                    // a trailing colon.
                    if (chat.getMessage().isOutgoing()) {

                        holder.senderNameView.setVisibility(View.GONE);

                    } else {

                        holder.senderNameView.setVisibility(View.VISIBLE);

                        String memberName = chat.getMessage().getSender().getDisplayName();
                        holder.senderNameView.setText(memberName + ":");

                    }

                    bindLastMessage(holder, chat);
                    bindUnreadBadge(holder, chat);
                } else {
                    // Without a message, the row shows only the name, time and avatar.
                    holder.unreadCountView.setVisibility(View.GONE);
                    holder.readStatusIcon.setVisibility(View.GONE);
                    holder.mediaTypeIcon.setVisibility(View.GONE);
                    holder.lastMessageView.setText("");
                }
            }

            applySelectionState(holder, chat);

        }


        /**
         * Holding ChatViews for the purpose of recycling.
         */
        public class ChatViewHolder extends RecyclerView.ViewHolder {

            private TextView unreadCountView;
            private EmojiTextView nameView;
            private TextView timeView;
            private EmojiTextView lastMessageView;
            private EmojiTextView senderNameView;
            private ImageView readStatusIcon;
            private ImageView avatarView;
            private ImageView muteIcon;
            private ImageView mediaTypeIcon;
            private RelativeLayout selectionBackground;

            /**
             * Looks up all row views once from holder_maintain_chat so every bind reuses them;
             * selectionBackground is the layout whose background setRowSelected changes.
             */
            public ChatViewHolder(View view) {
                super(view);

                unreadCountView = (TextView) view.findViewById(R.id.tv_countMC);
                nameView = (EmojiTextView) view.findViewById(R.id.tvNameMC);
                timeView = (TextView) view.findViewById(R.id.tvTimeMC);
                lastMessageView = (EmojiTextView) view.findViewById(R.id.tvTextMC);
                readStatusIcon = (ImageView) view.findViewById(R.id.imageViewRead);
                muteIcon = (ImageView) view.findViewById(R.id.imageViewMuteNotifications);
                avatarView = (ImageView) view.findViewById(R.id.ivMaintainChat);
                mediaTypeIcon = (ImageView) view.findViewById(R.id.imageViewMediaType);
                senderNameView = (EmojiTextView) view.findViewById(R.id.textViewGroupSender);
                selectionBackground = (RelativeLayout) view.findViewById(R.id.relativeLayoutSelectionBackground);
            }
        }
    }
}
