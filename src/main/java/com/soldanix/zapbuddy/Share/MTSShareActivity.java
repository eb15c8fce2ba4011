/*
 * Lets the user pick up to five recipients from recent chats and contacts for content shared into
 * the app, then routes the content by its MIME type. onCreate reads the share intent in setupViews
 * and builds a two-section list in loadRecipients; loading can stop early, and onRestart retries
 * it while the adapter is still null. Selection is held by the two section adapters: each item
 * click toggles it, enforces the limit and refreshes the bottom bar. The send button hands images
 * and GIFs to the image editor, videos to the trimmer, and text to a chat or to the plain-text
 * share screen. Search filters both cached lists.
 */
package com.soldanix.zapbuddy.Share;

import app.model.Contact;
import app.model.Group;
import app.model.ChatThread;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.ItemSpacingDecoration;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.ChatWindow.ImageEditingActivity;
import com.soldanix.zapbuddy.ChatWindow.MessageForwardActivity;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VideoTrimmerActivity;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardChatAdapter;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardContactAdapter;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardHolders;
import com.soldanix.zapbuddy.ChatWindow.forward.ForwardSelectionListener;
import com.soldanix.zapbuddy.LockScreen.LockScreenActivity;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionedAdapter;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class MTSShareActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, ForwardSelectionListener {

    private final static String TAG = MessageForwardActivity.class.getSimpleName();

    private ActivityLifecycleHelper lifecycleHelper = new ActivityLifecycleHelper();

    private Realm realm;

    /**
     * Section keys come from the ChatListType enum's string form; getSelectedRecipients and
     * filterRecipients look sections up by these keys and cast them, so the key-to-adapter pairing
     * made in loadRecipients must stay the same.
     */
    private static final String recentChatsKey = String.valueOf(ForwardHolders.ChatListType.RECENT_CHATS);
    private static final String contactsKey = String.valueOf(ForwardHolders.ChatListType.CONTACTS);

    private ArrayList<String> messageIds;
    private RecyclerView recyclerView;
    private SectionedAdapter adapter;
    private SearchView searchView;
    private FrameLayout bottomFrame;
    private EmojiTextView receiversText;
    private FloatingActionButton sendButton;

    /**
     * mimeType picks the send path in onClick, while mediaUri is only read for non-text shares and
     * stays null for plain text, which is why every media send method returns early on a null URI.
     */
    private String mimeType;
    private Uri mediaUri;
    private String messageText;

    /**
     * AR extras are read only for non-text shares and are passed on only to the image editor.
     */
    private boolean isArIntent;
    private String arElementId;

    /**
     * Full, unfiltered recipient lists; filterRecipients always filters from these, so clearing a
     * search restores every item. They are filled at most once, because onRestart retries loading
     * only while adapter is null and adapter is set only after the lists are filled.
     */
    private ArrayList<ChatThread> recentChats;
    private ArrayList<Contact> contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs ahead of super.onCreate and setContentView, so whatever the helper sets up is in
        // place before the activity builds its views.
        lifecycleHelper.onCreate(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mts_share);

        // setupViews must run first: it opens the Realm and creates the lists that loadRecipients
        // queries into and appends to.
        setupViews();
        loadRecipients();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries loading when an earlier attempt stopped early, e.g. after the lock screen.
        if (adapter == null) { loadRecipients(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The Realm opened in setupViews belongs to this activity; the isClosed check keeps a
        // second close from being attempted.
        if(!realm.isClosed()){ realm.close(); }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // MAX_VALUE lets the expanded search field span the whole toolbar instead of its
            // default width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(this);
        }
    }

    /**
     * Opens the activity's Realm, creates the recipient lists, binds the views and reads the share
     * intent.
     */
    public void setupViews(){

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Share with");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        realm = Realm.getDefaultInstance();

        recentChats = new ArrayList<>();
        contacts = new ArrayList<>();

        messageIds = new ArrayList<>();
        messageIds = this.getIntent().getStringArrayListExtra("messageids");

        sendButton = (FloatingActionButton) findViewById(R.id.floatingButtonSend);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewShare);
        bottomFrame = (FrameLayout) findViewById(R.id.frameLayoutBottom);
        receiversText = (EmojiTextView) findViewById(R.id.textViewReceivers);

        sendButton.setOnClickListener(this);

        String type = getIntent().getType();

        // A plain-text share keeps the intent's own type; any other share reads the stream URI and
        // resolves the type from that URI, e.g. an image share with EXTRA_STREAM gets its image
        // type from MediaUtils.getMimeType.
        if (MediaUtils.isPlainTextMime(type)) {
            mimeType = type;
        } else {
            isArIntent = getIntent().getBooleanExtra("extra_is_ar", false);
            arElementId = getIntent().getStringExtra("extra_ar_element_id");
            mediaUri   = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            mimeType   = MediaUtils.getMimeType(this, mediaUri);
        }

        // EXTRA_TEXT is read for every share: it is the message for text shares and becomes the
        // caption passed to the image editor; the video path does not pass it on.
        messageText = getIntent().getStringExtra(Intent.EXTRA_TEXT);

    }

    /**
     * Returns true after starting LockScreenActivity so loadRecipients stops; when the user comes
     * back, onRestart sees the null adapter and loads again.
     */
    private boolean openLockScreenIfNeeded() {
        if (AppPreferences.getInstance().isLockScreenShown()) {

            Intent intent = new Intent(this, LockScreenActivity.class);
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Shows a non-cancelable dialog whose only button finishes the activity, and returns true so
     * loading stops; the switch handles only BUTTON_NEGATIVE because that is the only button set.
     */
    private boolean showForceUpdateDialog() {

        if (AppPreferences.getInstance().isVersionOutdated()) {

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(MTSShareActivity.this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);

            builder.setCancelable(false);
            builder.setTitle(R.string.MTSForceUpdateActivity_force_update_title);
            builder.setMessage(R.string.MTSForceUpdateActivity_force_update_detail);

            builder.setNegativeButton(R.string.ok, dialogClickListener).show();

            return true;
        }

        return false;
    }

    /**
     * Returns chat threads newest activity first. Group threads are kept only if the group is
     * created and the own member has not left; one-to-one threads are kept only if their user is
     * not an own contact, not a friend and not the current user.
     */
    private ArrayList<ChatThread> loadRecentChats() {
        ArrayList<ChatThread> unreadStatuses = new ArrayList<>();

        Iterator<ChatThread> unreadStatusIt = realm.where(ChatThread.class).sort("lastActivity", Sort.DESCENDING).findAll().iterator();

        while (unreadStatusIt.hasNext()){
            ChatThread iUnreadStatus = unreadStatusIt.next();
            if(iUnreadStatus.isGroupChat()) {
                if(iUnreadStatus.getGroup().isGroupCreated() && !iUnreadStatus.getGroup().getSelfMember().hasLeft()) {
                    unreadStatuses.add(iUnreadStatus);
                }
            }else{
                if(!iUnreadStatus.getUser().isOwnContact() && !iUnreadStatus.getUser().isFriend() && !iUnreadStatus.getUser().isMe()) {
                    unreadStatuses.add(iUnreadStatus);
                }
            } // else
        } // while


        return unreadStatuses;
    }

    /**
     * Each guard returns before the adapter is created, leaving adapter null so onRestart retries
     * and filterRecipients does nothing. The force-update check comes first, so an outdated app
     * shows its dialog instead of the lock screen; no network or an unconfigured account leave the
     * list empty without a message.
     */
    public void loadRecipients(){

        if(showForceUpdateDialog()){ return; }

        if(openLockScreenIfNeeded()){ return; }

        if(!DialogUtils.isInternetAvailable()){ return; }

        if(!AppLockManager.getInstance().isAccountConfigured()){ return; }

        recentChats.addAll(loadRecentChats());

        contacts.addAll(Contact.findAllWithoutUser(realm));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 1, 70));

        adapter = new SectionedAdapter();

        ForwardChatAdapter form = new ForwardChatAdapter(getString(R.string.MessageForwardActivity_recent_chats), recentChats, R.layout.layout_message_forward_recipent, this);
        ForwardContactAdapter contactSection = new ForwardContactAdapter(getString(R.string.MessageForwardActivity_other_contacts), contacts, R.layout.layout_message_forward_recipent, this);

        // These keys must match the lookups in getSelectedRecipients and filterRecipients, which
        // cast each section back to its adapter type.
        adapter.addSection(recentChatsKey, form);
        adapter.addSection(contactsKey, contactSection);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds a comma-separated line of the first word of each selected name, in selection order
     * with recent chats before contacts; e.g. groups "Book Club" and "Night Shift" give "Book,
     * Night". Group threads and groups use the decoded group name, while users and contacts use
     * the display number.
     */
    private void updateReceiverNames(){
        ArrayList<RealmObject> recipients = getSelectedRecipients();

        String text = "";

        for(RealmObject iRecipient : recipients){
            String wname = "";
            if(iRecipient instanceof ChatThread){
                ChatThread iUnreadStatus = (ChatThread)iRecipient;
                if(iUnreadStatus.isGroupChat()){
                    wname = iUnreadStatus.getGroup().getDecodedGroupName();
                }else{
                    wname = iUnreadStatus.getUser().getDisplayNumber();
                }
            }else if(iRecipient instanceof Group){
                wname = ((Group)iRecipient).getDecodedGroupName();
            }else if(iRecipient instanceof Contact){
                wname = ((Contact)iRecipient).getUser().getDisplayNumber();
            }

            // Only the first word of each name is shown
            StringTokenizer st = new StringTokenizer(wname, " ");
            // An empty or all-space name yields no tokens and is skipped, so no stray comma is
            // added.
            if (!st.hasMoreElements()) {
                continue;
            }
            if(st.hasMoreTokens()) { wname = st.nextToken(); }

            if(TextUtils.isEmpty(text)){
                text = wname;
            }else{
                text = text + ", " + wname;
            } // if-else
        }

        receiversText.setText(text);

    }

    /**
     * Cancelable notice for the recipient limit; the button's listener does nothing, so it only
     * closes the dialog.
     */
    private void showRecipientLimitDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MTSShareActivity.this, ThemeUtils.isDarkTheme() ? R.style.DarkThemeAlert : R.style.LightThemeAlert);

        builder.setCancelable(true);
        builder.setMessage(R.string.forward_users_limit);

        builder.setNegativeButton(R.string.ok, dialogClickListener).show();

    }

    /**
     * The click position is a position in the whole sectioned list, so it is first converted to a
     * position inside the contacts section. The item is toggled and then the total across both
     * sections is checked; e.g. with five selected, a sixth click makes six, which is over five,
     * so the toggle is undone and the dialog shown. Clicking a selected item deselects it and
     * lowers the count, so no dialog appears.
     */
    @Override
    public void onItemClick(ForwardContactAdapter adapter, int position) {

        int originalPosition = this.adapter.getPositionInSection(position);
        Contact contact = adapter.getItem(originalPosition);

        adapter.toggleSelection(contact);

        if (getSelectedRecipients().size() > 5) {
            adapter.toggleSelection(contact);
            showRecipientLimitDialog();
        }

        updateBottomBar();
        // Refreshes the whole list so selection marks in both sections match the adapters' state.
        this.adapter.notifyDataSetChanged();

    }

    /**
     * Same toggle-then-check flow as the contact click, for a recent-chat item: an undone toggle
     * keeps the combined selection at five or fewer.
     */
    @Override
    public void onItemClick(ForwardChatAdapter adapter, int position) {

        int originalPosition = this.adapter.getPositionInSection(position);
        ChatThread chat = adapter.getItem(originalPosition);

        adapter.toggleSelection(chat);

        if (getSelectedRecipients().size() > 5) {
            adapter.toggleSelection(chat);
            showRecipientLimitDialog();
        }

        updateBottomBar();
        this.adapter.notifyDataSetChanged();

    }

    /**
     * Returns a new list on each call, recent-chat selections before contact selections. Needs the
     * sectioned adapter that loadRecipients creates.
     */
    private ArrayList<RealmObject> getSelectedRecipients() {

        ForwardChatAdapter recentChatsAdapter = (ForwardChatAdapter)this.adapter.getSection(recentChatsKey);
        ForwardContactAdapter contactsAdapter = (ForwardContactAdapter)this.adapter.getSection(contactsKey);

        ArrayList<RealmObject> selection = new ArrayList<>();
        selection.addAll(recentChatsAdapter.getSelected());
        selection.addAll(contactsAdapter.getSelected());

        return selection;
    }

    /**
     * The bottom frame moves by translationY between 0 (shown) and the
     * share_activity_bottom_target dimension (hidden). With an empty selection it slides down
     * unless translation is below 0; with a selection it slides up only when translation lies
     * above 0 and at most the target, so a frame already at 0 is not re-animated.
     */
    private void updateBottomBar() {
        updateReceiverNames();

        int targetVisibility = getResources().getDimensionPixelSize(R.dimen.share_activity_bottom_target);
        float translation = bottomFrame.getTranslationY();

        if (getSelectedRecipients().isEmpty()) {
            if (translation < 0) {
                return;
            }

            bottomFrame.clearAnimation();
            sendButton.clearAnimation();

            // Hide: the frame waits 100 ms and slides down over 175 ms, while the send button
            // shrinks to zero around its center in 100 ms and fillAfter keeps it at zero size.
            bottomFrame.animate()
                    .setDuration(175)
                    .setStartDelay(100)
                    .translationY(targetVisibility)
                    .start();

            AnimationSet animation = new AnimationSet(true);
            animation.addAnimation(new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            animation.setDuration(100);
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());

            sendButton.startAnimation(animation);
        } else {
            if (translation > targetVisibility) {
                return;
            }
            if (translation > 0) {
                bottomFrame.clearAnimation();
                sendButton.clearAnimation();

                bottomFrame.animate()
                        .setDuration(175)
                        .translationY(0)
                        .start();

                // Show: the button grows back only after a 175 ms offset, which matches the
                // frame's slide time, so it appears once the frame is back in place.
                AnimationSet animation = new AnimationSet(true);
                animation.addAnimation(new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
                animation.setDuration(100);
                animation.setStartOffset(175);
                animation.setFillAfter(true);
                animation.setInterpolator(new LinearInterpolator());

                sendButton.startAnimation(animation);
            }
        }
    }


    @Override
    public void onClick(View v) {

        // Only the send button is handled. The GIF test comes before the generic image test, so a
        // GIF reaches sendGif with its size check whenever both tests would match; types matching
        // none of the four tests do nothing.
        switch (v.getId()) {
            case R.id.floatingButtonSend:

                if (!hasSelectedRecipients()) return;

                if (MediaUtils.isGifMime(mimeType)) {
                    sendGif();
                } else if (MediaUtils.isImageMime(mimeType)) {
                    sendImage();
                } else if (MediaUtils.isVideoMime(mimeType)) {
                    sendVideo();
                } else if (MediaUtils.isPlainTextMime(mimeType)) {
                    sendText();
                }
                break;
        }
    }

    /**
     * Shows a toast and returns false when nothing is selected; the selection list is rebuilt for
     * the return value.
     */
    private boolean hasSelectedRecipients() {
        if (getSelectedRecipients().isEmpty()) {
            Toast.makeText(this, R.string.ShareActivity_select_one_or_more_participants, Toast.LENGTH_SHORT).show();
        }

        return !getSelectedRecipients().isEmpty();
    }

    /**
     * The editor is told image/jpeg for every non-GIF image.
     */
    private void sendImage() {

        if (mediaUri == null) return;

        openImageEditor("image/jpeg");
    }

    /**
     * Only a GIF within MediaValidator's image size limit goes to the editor; a larger one gets a
     * toast and nothing is sent.
     */
    private void sendGif() {

        if (mediaUri == null) return;

        if (MediaValidator.create().isUnderImageLimit(this, mediaUri)) {
            openImageEditor("image/gif");
        }else{
            Toast.makeText(this, R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Passes the URI, caption, share flag, AR extras, MIME type and the recipient id lists to the
     * editor. This activity is not finished, so going back from the editor returns to the
     * recipient list.
     */
    private void openImageEditor(final String inputMimeType) {

        Intent intent = new Intent(MTSShareActivity.this, ImageEditingActivity.class);
        intent.putExtra("selectedUri", mediaUri);
        intent.putExtra("extra_media_text", messageText);
        intent.putExtra("openFromShare", true);
        intent.putExtra("extra_is_ar", isArIntent);
        intent.putExtra("extra_ar_element_id", arElementId);
        intent.putExtra("mimeType", inputMimeType);
        intent.putStringArrayListExtra("userIds", getUserIds());
        intent.putStringArrayListExtra("groupIds", getGroupIds());
        startActivity(intent);
    }

    private void sendVideo() {

        if (mediaUri == null) return;

        // The video is handed to the trimmer with the group and user id lists; no caption is
        // passed.
        VideoTrimmerActivity.launchForGroupsAndUsers(getGroupIds(), getUserIds(), mediaUri, this);

    }

    /**
     * With exactly one recipient, the text is stored as a pending message keyed by the group id or
     * the user number, TabsActivity is opened with MESSAGE_ACTION for that chat, and this activity
     * finishes. A single contact whose user is a friend takes neither branch, so nothing is sent
     * and the screen stays open. With more than one recipient the plain-text screen gets the id
     * lists; none is ruled out by hasSelectedRecipients.
     */
    private void sendText() {
        if(getSelectedRecipients().size() == 1){

            RealmObject iRecipient = getSelectedRecipients().get(0);

            if(iRecipient instanceof ChatThread){

                ChatThread iUnreadStatus = (ChatThread) iRecipient;

                if(iUnreadStatus.isGroupChat()){
                    AppPreferences.getInstance().setPendingMessage(messageText, iUnreadStatus.getGroup().getGroupId2());
                }else{
                    AppPreferences.getInstance().setPendingMessage(messageText, iUnreadStatus.getUser().getUserNumber());
                }
                Intent chatIntent = new Intent(MTSShareActivity.this, TabsActivity.class);
                chatIntent.setAction(TabsActivity.MESSAGE_ACTION);
                // Whichever of userNumber and groupId does not apply is sent as an empty string.
                chatIntent.putExtra("userNumber", iUnreadStatus.isGroupChat() ? "" : iUnreadStatus.getUser().getUserNumber());
                chatIntent.putExtra("isGroupMsg", iUnreadStatus.isGroupChat());
                chatIntent.putExtra("groupId", iUnreadStatus.isGroupChat() ? iUnreadStatus.getGroup().getGroupId2() : "");
                startActivity(chatIntent);
                finish();

            }else{

                Contact iContact = (Contact) iRecipient;

                if(!iContact.getUser().isFriend()) {

                    AppPreferences.getInstance().setPendingMessage(messageText, iContact.getUser().getUserNumber());

                    Intent chatIntent = new Intent(MTSShareActivity.this, TabsActivity.class);
                    chatIntent.setAction(TabsActivity.MESSAGE_ACTION);
                    chatIntent.putExtra("userNumber", iContact.getUser().getUserNumber());
                    chatIntent.putExtra("isGroupMsg", false);
                    chatIntent.putExtra("groupId", "");
                    startActivity(chatIntent);
                    finish();
                }

            }

        }else if(getSelectedRecipients().size() > 1){
            MTSSharePlainTextActivity.start(getGroupIds(), getUserIds(), messageText, this);
            finish();
        }
    }

    /**
     * Group ids come only from group threads in the recent-chats section; contact selections never
     * add a group. contains() drops duplicates, and the list is at most five long.
     */
    private ArrayList<String> getGroupIds() {
        ArrayList<String> groupIds = new ArrayList<>();
        ArrayList<RealmObject> recipients = getSelectedRecipients();
        for (int i = 0; i < recipients.size(); i++) {
            RealmObject iRecipient = recipients.get(i);
            if(iRecipient instanceof ChatThread){

                ChatThread iUnreadStatus = (ChatThread) iRecipient;

                if(iUnreadStatus.isGroupChat()){
                    if(!groupIds.contains(iUnreadStatus.getGroup().getGroupId2())) {
                        groupIds.add(iUnreadStatus.getGroup().getGroupId2());
                    }
                }

            }
        }

        return groupIds;
    }

    /**
     * User numbers come from contacts whose user is not a friend and from one-to-one threads.
     * Duplicates are dropped, so a user picked both as a thread and as a contact, e.g. the same
     * number in both sections, is listed once.
     */
    private ArrayList<String> getUserIds() {

        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<RealmObject> recipients = getSelectedRecipients();
        for (int i = 0; i < recipients.size(); i++) {
            RealmObject iRecipient = recipients.get(i);
            if(iRecipient instanceof Contact){
                Contact iContact = (Contact) iRecipient;
                if(iContact.getUser().isFriend()) { continue; }
                if(!userIds.contains(iContact.getUser().getUserNumber()))
                    userIds.add(iContact.getUser().getUserNumber());
            }else if(iRecipient instanceof ChatThread){
                ChatThread iUnreadStatus = (ChatThread)iRecipient;
                if(!iUnreadStatus.isGroupChat()){
                    if(!userIds.contains(iUnreadStatus.getUser().getUserNumber()))
                        userIds.add(iUnreadStatus.getUser().getUserNumber());
                }
            }
        } // for

        return userIds;
    }

    /**
     * Submit and every text change filter the same way; returning false leaves the SearchView's
     * default handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        filterRecipients(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {

        filterRecipients(query);

        return false;
    }

    /**
     * Rebuilds both sections from the full cached lists by case-insensitive substring match: group
     * threads by decoded group name, one-to-one threads and contacts by display number. An empty
     * query matches every item, since every string contains "". Ignored until loadRecipients has
     * created the adapter.
     */
    private void filterRecipients(String query) {

        if (this.adapter == null) { return; }

        ForwardChatAdapter recentChatsAdapter = (ForwardChatAdapter)this.adapter.getSection(recentChatsKey);
        ForwardContactAdapter contactsAdapter = (ForwardContactAdapter)this.adapter.getSection(contactsKey);

        ArrayList<ChatThread> fltUnreadStatuses = new ArrayList<>();
        ArrayList<Contact> fltContacts = new ArrayList<>();

        Iterator<ChatThread> groupIt = recentChats.iterator();
        ChatThread iUnreadStatus;
        while (groupIt.hasNext()){
            iUnreadStatus = groupIt.next();
            if(iUnreadStatus.isGroupChat()){
                if(iUnreadStatus.getGroup().getDecodedGroupName().toLowerCase().contains(query.toLowerCase())){
                    fltUnreadStatuses.add(iUnreadStatus);
                }
            }else {
                if(iUnreadStatus.getUser().getDisplayNumber().toLowerCase().contains(query.toLowerCase())){
                    fltUnreadStatuses.add(iUnreadStatus);
                }
            }
        } // while

        Iterator<Contact> contactIt = contacts.iterator();
        Contact iContact;
        while (contactIt.hasNext()){
            iContact = contactIt.next();
            if(iContact.getUser().getDisplayNumber().toLowerCase().contains(query.toLowerCase())){
                fltContacts.add(iContact);
            }
        } // while

        recentChatsAdapter.setItems(fltUnreadStatuses);
        contactsAdapter.setItems(fltContacts);

        this.adapter.notifyDataSetChanged();

    }

    /**
     * The toolbar up arrow acts as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
