/*
 * Shows and edits chat preferences for this device. Two switches write the auto-join-group and
 * read-receipt flags straight into the AppSettings singleton. Two rows open the media
 * auto-download screen, one for single chats and one for group chats, and a third row opens a
 * last-seen dialog with three choices. A last-seen choice is not stored locally at once:
 * saveLastSeen sends it to the server with the chosen level as the request id, and onSuccess turns
 * that id back into a PrivacyLevel, stores it and calls refreshViews. refreshViews reads every
 * value it displays from AppSettings, so it can only run after initViews has found the views.
 */
package com.soldanix.zapbuddy.Settings;

import app.model.Contact2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.bluetooth.AppSettings;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.network.HttpRequest;
import com.soldanix.zapbuddy.network.RequestController;
import com.soldanix.zapbuddy.protocol.PrivacySettings;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, switch and HTTP response listener, so each callback dispatches on a view
 * id or a request id.
 */
public class MultimediaChatSettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HttpRequest.ResponseListener {

    private RelativeLayout singleChatLayout, groupChatLayout, lastSeenLayout;
    private TextView lastSeenText;
    private Switch autoJoinGroupSwitch, readReceiptsSwitch;

    /**
     * Kept in a field so onSuccess and onError can dismiss the dialog that saveLastSeen shows;
     * each save replaces it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multimedia_chat_settings);

        //setup custom toolbar
        Toolbar toolbar = findViewById(R.id.appToolBar);
        toolbar.setTitle("Multimedia Settings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initViews();
        // Must follow initViews, because it writes into the views that method looks up.
        refreshViews();
    }
    private void initViews() {
        autoJoinGroupSwitch = findViewById(R.id.switchAutoJoinGroup);
        readReceiptsSwitch = findViewById(R.id.switchReadReceipts);
        lastSeenLayout = findViewById(R.id.rlLastSeen);
        singleChatLayout = findViewById(R.id.rlSingleChat);
        groupChatLayout = findViewById(R.id.rlGroupChat);
        lastSeenText = findViewById(R.id.tvLastSeen);

        //listeners
        autoJoinGroupSwitch.setOnCheckedChangeListener(this);
        readReceiptsSwitch.setOnCheckedChangeListener(this);
        singleChatLayout.setOnClickListener(this);
        groupChatLayout.setOnClickListener(this);
        lastSeenLayout.setOnClickListener(this);
    }

    private void refreshViews() {
        // The switch listeners are already attached here, so setChecked fires onCheckedChanged
        // only when the stored value differs from the switch state. That callback writes the same
        // value back and calls this method again, and the second pass stops because no state
        // changes.
        autoJoinGroupSwitch.setChecked(AppSettings.getInstance().isAutoJoinGroup());
        readReceiptsSwitch.setChecked(AppSettings.getInstance().isReadReceipts());
        lastSeenText.setText(lastSeenLabel(AppSettings.getInstance().getLastSeen()));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back behaviour first and then returns the superclass result for Up navigation.
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlGroupChat:
                openMediaAutoDownload(true);
                break;
            case R.id.rlLastSeen:
                showLastSeenDialog();
                break;

            case R.id.rlSingleChat:
                openMediaAutoDownload(false);
                break;
        }
    }

    private void openMediaAutoDownload(boolean isGroupChat){
        MTSMultiMediaAutoDownloadActivity.start(this, isGroupChat);
    }
    private void showLastSeenDialog() {
        // getValue() is used as the checked index into options, so values 0, 1 and 2 must line up
        // with Everyone, My contacts and Nobody in that order. The same index comes back as which.
        int prePrivacyLevel = AppSettings.getInstance().getLastSeen().getValue();
        CharSequence options[] = {"Everyone", "My contacts", "Nobody"};
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Last seen")
                .setSingleChoiceItems(options, prePrivacyLevel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Tapping an item saves it at once; there is no confirm button, only
                        // Cancel.
                        saveLastSeen(which);
                        dialog.dismiss();
                    }
                }).setNeutralButton("Cancel", (dialog, id) -> {
                    dialog.dismiss();
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                }).setCancelable(true).show();
    }
    /**
     * Sends the chosen level to the server and leaves the local update to onSuccess. For example,
     * choosing My contacts sends showLastSeen 1 with request id 1. Offline, only an error dialog
     * is shown and nothing changes.
     */
    private void saveLastSeen(int level) {
        if (DialogUtils.isInternetAvailable()) {
            JSONObject jsonObject = new JSONObject();
            try {
                progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait), true, this);
                progressDialog.show();
                jsonObject.put("userNumber", Contact2.findOwnContact((Realm) null).getPhoto());
                jsonObject.put("showLastSeen", level);
                JSONArray jsonArray = new JSONArray();
                // The body is a one-element array wrapping the object, e.g. [{"userNumber": ...,
                // "showLastSeen": 2}].
                jsonArray.put(jsonObject);
                RequestController controller = new RequestController(this);
                // The level doubles as the request id; onSuccess has no other way to learn which
                // level was sent.
                controller.setRequestId(level);
                // The target argument is produced at runtime by EmojiConfig.decrypt before the
                // JSON string is sent with putJson.
                controller.putJson(jsonArray.toString(), EmojiConfig.getInstance().decrypt("BersXka3woiuRyivQqk/8OrlhF7A9omdSt4qTsdf9jM="));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DialogUtils.showError(getString(R.string.internet_connection_error), this);
        }
    }
    /**
     * Maps a PrivacyLevel to the same label text that the dialog uses; any value not listed yields
     * an empty string.
     */
    private String lastSeenLabel(PrivacySettings.PrivacyLevel prePrivacyLevel) {
        switch (prePrivacyLevel) {
            case MTSEveryone:
                return "Everyone";
            case MTSContactsOnly:
                return  "My contacts";
            case MTSNobody:
                return "Nobody";
        }
        return "";
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.switchAutoJoinGroup:
                AppSettings.getInstance().setAutoJoinGroup(isChecked);
                break;
            case R.id.switchReadReceipts:
                AppSettings.getInstance().setReadReceipts(isChecked);
                break;
        }
        // Re-reads every setting, so the switches and label show what AppSettings now holds.
        refreshViews();
    }

    @Override
    public void onSuccess(JSONObject response, int requestId) {
        DialogUtils.dismissDialog(progressDialog);
        try {
            // fromInt converts the request id back into the level chosen in saveLastSeen. Any
            // exception here is only logged, and the stored level stays as it was.
            PrivacySettings.PrivacyLevel privacyLevel = PrivacySettings.PrivacyLevel.fromInt(requestId);
            AppSettings.getInstance().setLastSeen(privacyLevel);
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int requestId) {
        // On failure only the dialog closes; AppSettings and the label keep the previous level.
        DialogUtils.dismissDialog(progressDialog);
    }

}
