/*
 * Main screen for a signed-in user: a four-page pager, a floating button whose action depends on
 * the page, and a bar that reopens an ongoing call. onCreate runs initViews, which registers with
 * EventBus (undone in onDestroy), builds the pager and tabs, handles the launching intent,
 * connects the socket, syncs the push token and app version with the server when needed, fills the
 * badges and opens the lock screen if required. Later intents arrive through onNewIntent, and
 * EventBus events refresh the call bar and badges. An ongoing call is read as the sticky
 * ActiveCall event.
 */
package com.soldanix.zapbuddy;

import app.model.CallLog;
import app.model.ChatThread;
import app.model.Contact2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.CallHistory.CreateCallActivity;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.Calling.CallLauncher;
import com.soldanix.zapbuddy.ChatWindow.ConversationActivity;
import com.soldanix.zapbuddy.ChatWindow.CreateNewChatActivity;
import com.soldanix.zapbuddy.LockScreen.LockScreenActivity;
import com.soldanix.zapbuddy.LockScreen.LockScreenIntroActivity;
import com.soldanix.zapbuddy.Services.MessageService;
import com.soldanix.zapbuddy.Settings.SettingsActivity;
import com.soldanix.zapbuddy.aroundme.AroundMeFragment;
import com.soldanix.zapbuddy.aroundme.CallsFragment;
import com.soldanix.zapbuddy.aroundme.ChatListFragment;
import com.soldanix.zapbuddy.aroundme.FriendsFragment;
import com.soldanix.zapbuddy.aroundme.TabsPagerAdapter;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.ContactsSync;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.rahimlis.badgedtablayout.BadgedTabLayout;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, HttpRequest.ResponseListener {

    /**
     * handleIntent recognizes these actions; each is the class's canonical name plus a suffix.
     */
    public static final String CALLBACK_ACTION = TabsActivity.class.getCanonicalName() + ".CALLBACK_ACTION";
    public static final String MESSAGE_ACTION = TabsActivity.class.getCanonicalName() + ".MESSAGE_ACTION";
    public static final String SELECTED_INDEX_ACTION = TabsActivity.class.getCanonicalName() + ".SELECTED_INDEX_ACTION";

    private static final String TAG = "TabsActivity";
    private ConstraintLayout activeCallLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private BadgedTabLayout tabLayout;
    private FloatingActionButton callFab;
    /**
     * Index of the shown page. It starts at 1 to match the chats page that setupViewPager selects
     * first, and onPageSelected reads the old value before overwriting it.
     */
    private int currentPage = 1;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Intents without an action, and every intent while the app is locked, are ignored; action
     * names compare case-insensitively. SELECTED_INDEX_ACTION moves the pager to
     * tab_selected_index, which defaults to 0, the friends page. CALLBACK_ACTION calls the contact
     * matching userNumber unless a call is already active, in which case an alert is shown.
     * MESSAGE_ACTION opens the group or one-to-one conversation and does nothing when the needed
     * id is empty.
     */
    private void handleIntent(Intent intent) {
        if (intent.getAction() == null) return;

        if (AppLockManager.getInstance().isAppLocked()) return;

        if (intent.getAction().equalsIgnoreCase(SELECTED_INDEX_ACTION)) {
            int tabIndex = intent.getIntExtra("tab_selected_index", 0);
            viewPager.setCurrentItem(tabIndex);
        } else if (intent.getAction().equalsIgnoreCase(CALLBACK_ACTION)) {
            ActiveCall activeCall = EventBus.getDefault().getStickyEvent(ActiveCall.class);

            if (activeCall == null) {
                boolean isVideoCall = intent.getBooleanExtra("isVideo", false);
                String contactNo = intent.getStringExtra("userNumber");

                Contact2 contactToCall = Contact2.findByNumber(contactNo, null);
                // A null lookup result places no call and shows nothing.
                if (contactToCall != null) {
                    CallLauncher.startCall(this, contactToCall, isVideoCall);
                }
            } else {
                DialogUtils.showAlert(getResources().getString(R.string.cant_place_another_call),
                        this);
            }
        } else if (intent.getAction().equalsIgnoreCase(MESSAGE_ACTION)) {
            String userNumber = intent.getStringExtra("userNumber");
            String groupId = intent.getStringExtra("groupId");
            boolean isGroupMsg = intent.getBooleanExtra("isGroupMsg", false);

            if (isGroupMsg) {
                if (!TextUtils.isEmpty(groupId))
                    ConversationActivity.startForGroup(this, groupId);
            } else {
                if (!TextUtils.isEmpty(userNumber))
                    ConversationActivity.startForUser(this, userNumber);
            }
        }
    }

    /**
     * Sends MessageService a start command with a reconnect action; logoutToMain uses the same
     * service with a disconnect action.
     */
    private void reconnectSocket(){
        Intent intent = new Intent(this, MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.RECONNECT_SOCKET");
        startService(intent);
    }

    private void initViews() {
        // Registering first lets the sticky and later events reach the onEvent handlers; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        toolbar = findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        activeCallLayout = findViewById(R.id.layout_active_call);
        activeCallLayout.setOnClickListener(this);

        callFab = findViewById(R.id.fbTab);
        callFab.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);

        // A limit of 4 covers all three other pages, so all four fragments stay created while
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        // Narrow the fourth tab, which only shows an icon.
        LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
        LinearLayout tab = (LinearLayout) layout.getChildAt(3);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
        layoutParams.weight = 0.5f;
        tab.setLayoutParams(layoutParams);

        // setupViewPager gives the fourth page an empty title, so this icon is the tab's only
        // label.
        tabLayout.setIcon(3, R.drawable.ic_tab_around_me);

        showChatFab();
        updateActiveCallBar();

        // Runs after the pager and tabs exist because SELECTED_INDEX_ACTION moves the pager;
        // intents arriving after creation come through onNewIntent.
        handleIntent(getIntent());

        connectSocket();
        reconnectSocket();
        registerPushToken();
        sendAppVersion();

        updateBadges();

        showTutorial();

        // Done last, so the lock screen opens on top of the fully built tabs.
        lockIfNeeded();
    }

    private void connectSocket() {
        ContactsSync.getInstance().connect();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_without_icons);

        initViews();
    }

    /**
     * Static, so it works without an activity instance. It tells MessageService to disconnect the
     * socket, then starts MainActivity in a new, cleared task, which removes every activity in the
     * current task so MainActivity routes from scratch. NEW_TASK is needed because the start comes
     * from the application context.
     */
    public static void logoutToMain() {
        Intent intent = new Intent(MyApplication.getContext(), MessageService.class);
        intent.setAction("com.soldanix.zapbuddy.DISCONNECT_SOCKET");
        MyApplication.getContext().startService(intent);

        Intent intent1 = new Intent(MyApplication.getContext(), MainActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MyApplication.getContext().startActivity(intent1);
    }

    private void updateActiveCallBar() {
        // The bar is visible while a sticky ActiveCall is held by EventBus; later changes arrive
        // as VisibilityEvent.
        ActiveCall activeCall = EventBus.getDefault().getStickyEvent(ActiveCall.class);

        if (activeCall != null) {
            activeCallLayout.setVisibility(View.VISIBLE);
        } else {
            activeCallLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("RestrictedApi")
    private void hideCallFab() {
        callFab.setVisibility(View.GONE);
    }

    @SuppressLint("RestrictedApi")
    private void showCallFab() {
        callFab.setVisibility(View.VISIBLE);
        // onClick reads this tag to choose a new call; showChatFab sets the other value, for a new
        // chat.
        callFab.setTag(10);
        callFab.setImageResource(R.drawable.tab_call_selector);
    }

    @SuppressLint("RestrictedApi")
    private void showChatFab() {
        callFab.setVisibility(View.VISIBLE);
        callFab.setTag(11);
        callFab.setImageResource(R.drawable.tab_chat_selector);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.VisibilityEvent event) {
        if (event.isVisible())
            activeCallLayout.setVisibility(View.VISIBLE);
        else
            activeCallLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ClearLogEvent event) {
        // Tab 2 is calls; a positive unseen count becomes the badge text, and zero clears it with
        // null.
        int badgeValue = CallLog.getUnseenCount();
        if (badgeValue > 0) {
            String text = String.valueOf(badgeValue);
            tabLayout.setBadgeText(2, text);
        } else {
            tabLayout.setBadgeText(2, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvents.ChatsClearedEvent event) {
        // Tab 1 is chats; the badge counts unread threads, not messages.
        int badgeValue = ChatThread.countUnreadThreads();
        if (badgeValue > 0) {
            String text = String.valueOf(badgeValue);
            tabLayout.setBadgeText(1, text);
        } else {
            tabLayout.setBadgeText(1, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_lock:
                openLockScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openLockScreen() {

        // The intro screen opens when the user's own contact has no image URL; otherwise the lock
        // screen opens directly.
        String photoUrl = Contact2.findOwnContact(null).getImageUrl();

        if (TextUtils.isEmpty(photoUrl)) {
            startActivity(new Intent(this, LockScreenIntroActivity.class));
        } else {
            startActivity(new Intent(this, LockScreenActivity.class));
        }
    }

    /**
     * Pages are added in display order: 0 friends, 1 chats, 2 calls, 3 around me; the local
     * variable names do not follow this order. The badges, the floating button and the toolbar
     * scroll rely on these indices. The pager opens on chats with no animation.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        ChatListFragment chatListFragment = new ChatListFragment();
        FriendsFragment fragmentTwo = new FriendsFragment();
        AroundMeFragment fragmentThree = new AroundMeFragment();
        CallsFragment fragmentFour = new CallsFragment();

        adapter.addFragment(fragmentTwo, "Friends");
        adapter.addFragment(chatListFragment, "Chats");
        adapter.addFragment(fragmentFour, "Calls");
        adapter.addFragment(fragmentThree, "");

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1, false);
    }

    private void lockIfNeeded() {
        if (AppLockManager.getInstance().isAppLocked()) {
            startActivity(new Intent(this, LockScreenActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands every permission result, with this activity, to PermissionHelper.
        PermissionHelper.handlePermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // The active-call bar reopens the ongoing call with the peer, call id and video flag of
        // the sticky ActiveCall; any other click comes from the floating button.
        if (v.getId() == R.id.layout_active_call) {
            ActiveCall activeCall = EventBus.getDefault().getStickyEvent(ActiveCall.class);

            if (activeCall == null) return;
            CallLauncher.openCall(this, activeCall.getPeer(), activeCall.getCallId(), activeCall.video);
        } else {
            // The floating button's tag: 11 on the chats tab, 10 on the calls tab.
            int id = (int) v.getTag();
            if (id == 11) {
                CreateNewChatActivity.start(this);
            } else if (id == 10) {
                ActiveCall activeCall = EventBus.getDefault().getStickyEvent(ActiveCall.class);

                // A new-call screen opens only when no call is active; otherwise an alert says
                // another call can't be placed.
                if (activeCall == null) {
                    startActivity(new Intent(this, CreateCallActivity.class));
                } else {
                    DialogUtils.showAlert(getResources().getString(R.string.cant_place_another_call),
                            this);
                }
            }
        }
    }

    /**
     * currentPage still holds the old index here, so leaving the chats page posts
     * ChatModeResetEvent. The floating button then becomes chat on page 1 and call on page 2, and
     * is hidden on pages 0 and 3. The toolbar is pinned only on page 3. Example: moving from 1 to
     * 3 posts the reset, hides the button and pins the toolbar.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentPage == 1) {
            EventBus.getDefault().post(new AppEvents.ChatModeResetEvent());
        }

        currentPage = position;

        if (currentPage == 1) {
            showChatFab();
        } else if (currentPage == 2) {
            showCallFab();
        } else {
            hideCallFab();
        }

        if (currentPage == 3) {
            disableToolbarScroll();
        } else {
            enableToolbarScroll();
        }

        viewPager.setCurrentItem(currentPage, false);
    }

    /**
     * Scroll flags of 0 keep the toolbar fixed in its AppBarLayout. enableToolbarScroll restores
     * scroll plus enter-always, so the toolbar hides when content scrolls down and comes back on
     * any scroll up.
     */
    public void disableToolbarScroll(){
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
    }

    public void enableToolbarScroll(){
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL|AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        toolbar.setLayoutParams(params);
    }

    private void showTutorial() {

        com.github.oneshot.TutorialManager tutorialManager = new com.github.oneshot.TutorialManager(this);
        tutorialManager.show();

    }

    private void updateBadges() {
        // Applies the same rule as the two badge events to both tabs: a positive count is shown as
        // text, and zero clears the badge.
        int chatThreadCount = ChatThread.countUnreadThreads();
        int unseenCallCount = CallLog.getUnseenCount();

        if (unseenCallCount > 0) {
            String text = String.valueOf(unseenCallCount);
            tabLayout.setBadgeText(2, text);
        } else {
            tabLayout.setBadgeText(2, null);
        }

        if (chatThreadCount > 0) {
            String text = String.valueOf(chatThreadCount);
            tabLayout.setBadgeText(1, text);
        } else {
            tabLayout.setBadgeText(1, null);
        }
    }

    private void sendAppVersion(){
        // A post is sent only when no version is stored, or when the stored one differs from this
        // build's version code. Example: stored 41 and current 42 sends; stored 42 returns.
        boolean canSendData = TextUtils.isEmpty(AppLockManager.getInstance().getStoredAppVersion());

        if (!canSendData) {
            int serverVersion = Integer.parseInt(AppLockManager.getInstance().getStoredAppVersion());
            int currentVersion = Integer.parseInt(DialogUtils.getVersionCode());

            if (currentVersion == serverVersion) {
                canSendData = false;
            } else {
                canSendData = true;
            }
        }

        if (!canSendData) return;

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("userId", Contact2.findOwnContact(null).getPhoto());
            dataJson.put("appVersion", DialogUtils.getVersionCode());

            RequestController controller = new RequestController(this);
            controller.setRequestId(1100);
            // Request id 1100 routes the reply to the branch in onSuccess that stores the version.
            // onError does nothing, so after a failure the version stays unstored and is sent
            // again on the next creation.
            controller.postJson(dataJson.toString(), EmojiConfig.getInstance().decrypt("rdEzGNLs9gSjmg6kgUwWRs9GBIagrPVjfauT6CbDGwA="));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three cases. If the token is not synced and none is stored, the Firebase instance
     * ID is deleted on a new thread, because that call blocks, and the method returns. If the
     * token is already synced, nothing happens. Otherwise the stored token is posted as request
     * 1000, and onSuccess marks it synced.
     */
    private void registerPushToken(){
        boolean isSynced = AppLockManager.getInstance().isPushTokenSynced();
        String token = AppLockManager.getInstance().getPushToken();

        if (!isSynced && TextUtils.isEmpty(token)){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            t.start();
            return;
        }

        if (isSynced) return;

        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("userId", Contact2.findOwnContact(null).getPhoto());
            dataJson.put("PNToken", AppLockManager.getInstance().getPushToken());

            RequestController controller = new RequestController(this);
            controller.setRequestId(1000);
            controller.postJson(dataJson.toString(), EmojiConfig.getInstance().decrypt("/8vDmluoG7dB14Kd5Yy80g=="));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int reqType) {
        if (reqType == 1000) {
            AppLockManager.getInstance().setPushTokenSynced(true);
        } else if (reqType == 1100) {
            AppLockManager.getInstance().setStoredAppVersion(DialogUtils.getVersionCode());
        }
    }

    @Override
    public void onPageScrolled(int reqType, float percent, int totalSize) {

    }

    @Override
    public void onError(Exception ex, int reqType) {

    }

    @Override
    public void onPageScrollStateChanged(int reqType) {

    }
}
