package com.soldanix.zapbuddy.Verification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import app.model.Contact;
import app.model.Contact2;

import com.soldanix.zapbuddy.AppUtilities.AppEvents.ChatListRefreshEvent;
import com.soldanix.zapbuddy.AppUtilities.AppEvents.FriendsEvent;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.bluetooth.AppLockManager;
import com.soldanix.zapbuddy.bluetooth.ContactsSync;
import com.soldanix.zapbuddy.bluetooth.MessageStatusHandler;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.permissions.PermissionHelper;

import io.realm.Realm;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after signup. It uploads contacts (request 101), then configures the account (request 102),
 * then opens the tabs. The contactsImported and accountConfigured flags let a later launch skip
 * finished steps.
 */
public class ConfigureAccountActivity extends AppCompatActivity implements HttpRequest.ResponseListener {

    private static final String TAG = ConfigureAccountActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private RequestController requestManager;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_account);
        context = this;
        EventBus.getDefault().register(this);
        initialize();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEvent(FriendsEvent event) {
        // An empty contact list is marked as imported without any upload. The dialog is created on
        // the UI thread.
        if(!event.getContacts().isEmpty()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = DialogUtils.showProgressDialog(getString(R.string.ConfigureAccountActivity_syncing_contacts),false,context);
                    progressDialog.show();
                }
            });

            uploadContacts(event.getContacts());
        }
        else{
            AppLockManager.getInstance().setContactsImported(true);
            configureAccount();
        }
    }

    /**
     * When both flags are already set, neither call runs.
     */
    private void initialize(){
        requestManager = new RequestController(this);
        if(!AppLockManager.getInstance().isContactsImported())
            requestContactsPermission();
        else
            configureAccount();
    }

    private void requestContactsPermission(){
        ConfigureAccountActivity activity = this;
        PermissionHelper.with(this)
                .permissions( new String[]{"android.permission.READ_CONTACTS"})
                .build()
                .rationale(getString(R.string.TabsActivity_zapbuddy_needs_to_access_contacts),
                        new int[]{R.drawable.ic_contacts})
                .onGranted(() -> syncContacts())
                .onDenied(() -> activity.configureAccount())
                .request();

    }

    static private  void syncContacts() {
                ContactsSync.getInstance().syncContacts();
    }

    private void configureAccount() {

        if(AppLockManager.getInstance().isAccountConfigured()){
            openTabs();
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog == null)
                    progressDialog = DialogUtils.showProgressDialog(getString(R.string.ConfigureAccountActivity_configuring_account),false,ConfigureAccountActivity.this);
                else{
                    progressDialog.setMessage(getString(R.string.ConfigureAccountActivity_configuring_account));
                }
            }
        });

        JSONObject object = new JSONObject();
        try {
            object.put("userId", Contact2.findOwnContact(null).getPhoto());
            requestManager.setRequestId(102);
            requestManager.postJson(object.toString(), EmojiConfig.getInstance().decrypt("I7Uu/uYEZIM9I9bpzK7UZMaChIitZ5HdJxZSKaFK+7I="));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void uploadContacts(ArrayList<Contact> contactlist) {

        JSONArray array = new JSONArray();
        String userNumber = Contact2.findOwnContact(null).getPhoto();
        for (Contact contact : contactlist) {
            JSONObject object = new JSONObject();

            try {
                // Each entry pairs "usernumber", taken from getName(), with the own number. An
                // empty list never reaches here.
                object.put("usernumber", contact.getName());
                object.put("number", userNumber);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        requestManager.setRequestId(101);
        requestManager.postJson(array.toString(), EmojiConfig.getInstance().decrypt("LbggXCiTo8OmCxlALr6aI70KQ4KamzvtDY/NsOJxk9o="));
    }

    private void openTabs() {
        DialogUtils.dismissDialog(progressDialog);
        // TabsActivity is not started when the caller sets tabactivity_loaded.
        if(!getIntent().getBooleanExtra("tabactivity_loaded", false))
            startActivity(new Intent(this, TabsActivity.class));
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onSuccess(JSONObject response, int id) {

        if (response != null) {
            try {
                // Dispatch uses the id stored on the shared requestManager rather than the id
                // argument, so the most recently set id decides the branch.
                if (requestManager.getRequestId() == 101) {
                    final Realm realmInstance = Realm.getDefaultInstance();
                    realmInstance.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {

                            // Every local contact is marked uploaded, not only those matched in
                            // the reply.
                            for (Contact contact : Contact.findAll(realm)) {
                                contact.updateUploaded(true);
                                realm.insertOrUpdate(contact);
                            }

                            try {
                                JSONArray userInfoArray = new JSONArray(EmojiConfig.getInstance().decrypt(response.getString("response")));

                                for (int i = 0; i < userInfoArray.length(); i++) {
                                    JSONObject userInfo = userInfoArray.getJSONObject(i);
                                    // An entry whose number has no local contact is skipped.
                                    Contact contact = Contact.findByNumber(userInfo.getString("phoneBookNumber"), realm);
                                    if (contact == null)
                                        continue;
                                    Contact2 user = Contact2.fromJson(userInfo, realm);
                                    user.setDisplayName(contact.getDisplayName());
                                    user.incrementUnreadCount();
                                    contact.updateUser(user);
                                    realm.insertOrUpdate(user);
                                    realm.insertOrUpdate(contact);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            realmInstance.close();
                            // contactsImported is set here, before configureAccount sends request
                            // 102.
                            MessageStatusHandler.sendAccountCreated();
                            AppLockManager.getInstance().setContactsImported(true);
                            EventBus.getDefault().post(new ChatListRefreshEvent(true));
                            configureAccount();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            realmInstance.close();
                            error.printStackTrace();
                            // contactsImported stays false, so the next start uploads the contacts again.
                            configureAccount();
                        }
                    });
                } else if (requestManager.getRequestId() == 102) {
                    final Realm realmInstance = Realm.getDefaultInstance();
                    realmInstance.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            try {
                                String jsonStr = EmojiConfig.getInstance().decrypt(response.getString("response"));
                                JSONArray contactsJson = new JSONArray(jsonStr);
                                ContactsSync.getInstance().importFriends(contactsJson, realm);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(e);
                            }
                        }
                    }, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            realmInstance.close();
                            // Set before openTabs, so a later configureAccount goes straight to
                            // the tabs.
                            AppLockManager.getInstance().setAccountConfigured(true);
                            openTabs();
                        }
                    }, new Realm.Transaction.OnError() {
                        @Override
                        public void onError(Throwable error) {
                            realmInstance.close();
                            error.printStackTrace();
                            // accountConfigured stays false, so the next start configures the account again.
                            openTabs();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onError(Exception error, int id) {

    }


}
