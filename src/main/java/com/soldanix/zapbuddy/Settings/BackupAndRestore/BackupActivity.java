/*
 * Builds a JSON backup of the chat threads picked on the selection screen and uploads it as a
 * starred plain-text file to the root folder of Google Drive. BackupActivity.start receives the
 * threads and the Drive client and keeps them in static fields that onCreate and the upload chain
 * read later. onCreate fills the two date labels from the first and last thread and then calls
 * buildBackupJson, which copies those labels into its meta block, to show a size estimate. The
 * backup button rebuilds the JSON, waits for the root folder and new file contents, and hands both
 * to createBackupFile; the result is reported by toast. Tapping a date label opens a picker whose
 * choice comes back through onDateChanged.
 */
package com.soldanix.zapbuddy.Settings.BackupAndRestore;

import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;
import app.model.GroupMember;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.soldanix.zapbuddy.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DatePicker.OnDateChangedListener {

    /**
     * Threads to back up, in the order they were tapped on the selection screen rather than in
     * date order; onCreate reads the first and last entries, and the selection screen never starts
     * this one with an empty list.
     */
    private static ArrayList<ChatThread> backupItems;
    /**
     * Drive client handed over by start; static so the static createBackupFile can call createFile
     * on it.
     */
    private static DriveResourceClient driveClient;

    //Views______________________________
    private Switch imagesSwitch, videosSwitch, audiosSwitch;
    private Button backupButton;
    private TextView backupSizeText, startDateText, endDateText;
    //____________________________________

    boolean includeImages = true;
    boolean includeVideos = true;
    boolean includeAudios = true;
    /**
     * Id of the date label whose picker is open, set just before the dialog shows so onDateChanged
     * knows which label to write.
     */
    int pickedDateViewId;

    /**
     * One pattern for writing and reading the date labels: onClick parses the label text back with
     * it to open the picker, so the labels must only ever hold text in this form.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_backup);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Backup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Views________________________________________________________
        imagesSwitch = (Switch) findViewById(R.id.switchImages);
        videosSwitch = (Switch) findViewById(R.id.switchVideos);
        audiosSwitch = (Switch) findViewById(R.id.switchAudios);
        backupButton = (Button) findViewById(R.id.backUpBtn);
        backupSizeText = (TextView) findViewById(R.id.backupSizetv);
        startDateText = (TextView) findViewById(R.id.startDate);
        endDateText = (TextView) findViewById(R.id.endDate);
        //_____________________________________________________

        imagesSwitch.setOnCheckedChangeListener(this);
        videosSwitch.setOnCheckedChangeListener(this);
        audiosSwitch.setOnCheckedChangeListener(this);
        backupButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);


        // Start label comes from the first thread's last-message seen date and the end label from
        // the last thread's; both follow tap order, not a sorted date range.
        startDateText.setText(dateFormat.format(backupItems.get(0).getLastMessage().getSeenDate()));
        endDateText.setText(dateFormat.format(backupItems.get(backupItems.size() - 1).getLastMessage().getSeenDate()));
        // Built only after both labels are set, because buildBackupJson copies their text into the
        // meta block.
        JSONObject json = buildBackupJson(backupItems);
        Log.e("Backup JSON", "threads: " + backupItems.size());
        Log.e("Backup JSON", "" + json.toString().getBytes().length);
        // Size is the byte length of the JSON text divided by 1024 with integer division, so 5000
        // bytes shows as 4KB and anything under 1024 bytes as 0KB.
        backupSizeText.setText("" + json.toString().getBytes().length / 1024 + "KB");
    }

    /**
     * startActivity only queues the launch, so the fields set after it are already in place when
     * onCreate runs. The list is copied so later taps on the selection screen do not add or remove
     * threads from this backup.
     */
    public static void start(Context context, DriveResourceClient client, ArrayList<ChatThread> _backupItems) {
        Intent intent = new Intent(context, BackupActivity.class);
        context.startActivity(intent);
        backupItems = new ArrayList<ChatThread>(_backupItems);
        driveClient = client;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled like Back, closing this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    //===========================================Methods================================================================================

    // onClick _________________________________________
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backUpBtn:
                // JSON is rebuilt on each press so it holds the current date labels, and the size
                // label is refreshed to match what is uploaded.
                JSONObject json = buildBackupJson(backupItems);
                Log.e("Backup JSON", "threads: " + backupItems.size());
                Log.e("Backup JSON", "" + json.toString().getBytes().length);
                backupSizeText.setText("" + json.toString().getBytes().length / 1024 + "KB");

                final com.google.android.gms.tasks.Task<DriveFolder> rootFolderTask = driveClient.getRootFolder();
                final com.google.android.gms.tasks.Task<com.google.android.gms.drive.DriveContents> createContentsTask = driveClient.createContents();
                // whenAll waits for both tasks; the continuation runs even when one failed,
                // getResult in createBackupFile then throws, and the chain ends in onFailure. The
                // listeners are bound to this activity, so they are dropped when it stops.
                Tasks.whenAll(rootFolderTask, createContentsTask).continueWithTask(task -> createBackupFile(rootFolderTask, createContentsTask, task, json.toString()))
                        .addOnSuccessListener(this, (com.google.android.gms.tasks.OnSuccessListener<DriveFile>) file -> onFileCreated(file))
                        .addOnFailureListener(this, (OnFailureListener) e -> onFailure(e));
                break;
            case R.id.startDate:
                Date date1 = null;
                try {
                    // The label's current text sets the day the picker opens on.
                    date1 = dateFormat.parse(startDateText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(date1);

                DatePickerDialog datePickerDialog1 = new DatePickerDialog(this, this::onDateChanged, cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));
                // The start date can't be picked later than the first thread's last-message seen
                // date.
                datePickerDialog1.getDatePicker().setMaxDate(backupItems.get(0).getLastMessage().getSeenDate().getTime());
                pickedDateViewId = startDateText.getId();
                datePickerDialog1.show();
                break;
            case R.id.endDate:
                Date date = null;
                try {
                    // The end picker opens on the day already shown in the end label.
                    date = dateFormat.parse(endDateText.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);

                DatePickerDialog datePickerDialog = new DatePickerDialog(this, this::onDateChanged, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                // The end date is bounded below by the same first-thread date that caps the start,
                // and above by the current moment.
                datePickerDialog.getDatePicker().setMinDate(backupItems.get(0).getLastMessage().getSeenDate().getTime());
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                // Recorded before show so the picker's callback updates the end label.
                pickedDateViewId = endDateText.getId();
                datePickerDialog.show();
                break;
        }
    }
    // ______________________________________________________

    private static com.google.android.gms.tasks.Task<DriveFile> createBackupFile(final com.google.android.gms.tasks.Task<DriveFolder> folderTask, final com.google.android.gms.tasks.Task<com.google.android.gms.drive.DriveContents> createContentsTask, final com.google.android.gms.tasks.Task<Void> task, final String backupText) throws Exception {
        // whenAll has finished, so both results are ready; getResult throws if either task failed,
        // which fails the task returned to onClick.
        DriveFolder folder = folderTask.getResult();
        com.google.android.gms.drive.DriveContents contents = createContentsTask.getResult();
        OutputStream outputStream = contents.getOutputStream();
        // The writer uses the platform default charset, and closing it flushes the text into the
        // Drive contents before createFile commits them.
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        writer.write(backupText);
        writer.close();

        // The title embeds the current time in Date.toString form, so each run gets a distinct
        // name.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("ZapBuddy_Backup_" + Calendar.getInstance().getTime() + ".bnr").setMimeType("text/plain").setStarred(true).build();
        // Returning this task makes onClick's success listener wait until the file exists on
        // Drive.
        return driveClient.createFile(folder, changeSet, contents);
    }

    private void onFileCreated(final DriveFile fileId) {
        // Creation is only confirmed by toast; the DriveFile handle is not kept.
        Toast.makeText(this, "FileCreated", Toast.LENGTH_LONG).show();
    }

    private void onFailure(final Exception exception) {
        // The exception's text is appended to the toast as is.
        Toast.makeText(this, "Faliure" + exception.toString(), Toast.LENGTH_LONG).show();
    }


    //onCheckedChanged_________________________________
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches are told apart by view id; any other id is ignored.
        switch (buttonView.getId()) {
            case R.id.switchImages:
                includeImages = isChecked;
                break;
            case R.id.switchVideos:
                includeVideos = isChecked;
                break;
            case R.id.switchAudios:
                includeAudios = isChecked;
                break;
        }
    }

    //onDateChanged_____________________________________________
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int monthDay) {
        Log.e("Date", year + "/" + month + "/" + monthDay);
        // Show the picked date in the format that onClick parses back
        Calendar picked = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it passes through unchanged; the
        // time of day stays at now and the format drops it.
        picked.set(year, month, monthDay);
        String pickedDate = dateFormat.format(picked.getTime());
        // Uses the label id stored in onClick before the dialog opened.
        switch (pickedDateViewId) {
            case R.id.startDate:
                startDateText.setText(pickedDate);
                break;
            case R.id.endDate:
                endDateText.setText(pickedDate);
                break;
        }
    }

    //buildBackupJson____________________________________________________
    private JSONObject buildBackupJson(ArrayList<ChatThread> backupItems) {
        JSONArray usersJArray = new JSONArray();
        try {
            dateFormat.parse(startDateText.getText().toString());
            dateFormat.parse(endDateText.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (ChatThread chatItem : backupItems) {
            JSONObject userJsonObject = new JSONObject();
            try {

                // A thread with no group is treated as a one-to-one chat; every other thread takes
                // the group branch.
                if (chatItem.getGroup() == null) { //User
                    // Each key takes the value of the getter on its line; the key names differ
                    // from the getter names, so this pairing itself defines the backup format.
                    userJsonObject.put("userId", chatItem.getUser().getId());
                    userJsonObject.put("linkedContacts", chatItem.getUser().getUnreadCount());
                    userJsonObject.put("userName", chatItem.getUser().getDecodedStatus());
                    userJsonObject.put("userNumber", chatItem.getUser().getPhoto());
                    userJsonObject.put("userLocation", chatItem.getUser().getLocation());
                    userJsonObject.put("userStatus", chatItem.getUser().getDecodedPhotoThumbnail());
                    // These two values are only written when not null; otherwise their keys are
                    // absent from the thread object.
                    if (chatItem.getUser().getNicknameOrEmpty() != null)
                        userJsonObject.put("userImage", chatItem.getUser().getNicknameOrEmpty());
                    if (chatItem.getUser().getStatusMessage() != null)
                        userJsonObject.put("imageThumbnail", chatItem.getUser().getStatusMessage());

                    // Each thread opens its own Realm instance and closes it in finally, so a
                    // JSONException from put still leaves no instance open.
                    final Realm realm = Realm.getDefaultInstance();
                    try {
                    // Direct messages are those where the user's getPhoto value is the sender's or
                    // receiver's userNumber and no group receiver is set, which keeps group
                    // messages out.
                    final RealmResults<Message> chatMessages = (RealmResults<Message>) realm.where(Message.class)
                            .beginGroup()
                            .equalTo("sender.userNumber", chatItem.getUser().getPhoto()).or()
                            .equalTo("receiver.userNumber", chatItem.getUser().getPhoto())
                            .endGroup().and()
                            .isNull("receiverGroup").and()
                            .findAll();
                    //sort
                    RealmResults<Message> sortedChatMessages = chatMessages.sort("creationDate", Sort.DESCENDING);
                    JSONArray chatJArray = new JSONArray();
                    for (Message chatMessage : sortedChatMessages) {
                        JSONObject chatJObject = chatMessage.toJson(false);
                        chatJArray.put(chatJObject);
                    }
                    userJsonObject.put("messages", chatJArray);
                    } finally {
                        realm.close();
                    }
                } else { //GroupChat
                    userJsonObject.put("groupId", chatItem.getGroup().getGroupId());
                    userJsonObject.put("groupName", chatItem.getGroup().getGroupName());
                    userJsonObject.put("dateCreated", chatItem.getGroup().getCreationDate());
                    userJsonObject.put("groupOwnerId", chatItem.getGroup().getOwnerId());
                    userJsonObject.put("groupImage", chatItem.getGroup().getGroupIcon());
                    userJsonObject.put("imageThumbnail", chatItem.getGroup().getImagePath());

                    JSONArray participantsJArray = new JSONArray();
                    // Joined members are written through toJsonFlags under groupUsers.
                    final ArrayList<GroupMember> groupParticipents = GroupMember.findJoinedMembers(chatItem.getGroup().getGroupId(), null);
                    for (GroupMember participant : groupParticipents) {
                        JSONObject participantJObject = participant.toJsonFlags();
                        participantsJArray.put(participantJObject);
                    }
                    userJsonObject.put("groupUsers", participantsJArray);

                    JSONArray chatJArray = new JSONArray();
                    final Realm realm = Realm.getDefaultInstance();
                    try {
                    // Group messages are matched only by the group's id and written newest first,
                    // like direct messages.
                    final RealmResults<Message> chatMessages = (RealmResults<Message>) realm.where(Message.class).equalTo("receiverGroup.groupId", chatItem.getGroup().getGroupId()).findAll();
                    for (Message chatMessage : chatMessages.sort("creationDate", Sort.DESCENDING)) {
                        JSONObject chatJObject = chatMessage.toJson(false);
                        chatJArray.put(chatJObject);
                    }
                    } finally {
                        realm.close();
                    }
                    userJsonObject.put("messages", chatJArray);
                }

            } catch (JSONException e) {
                // A JSON error stops filling this thread's object, but the partial object is still
                // appended below.
                e.printStackTrace();
            }
            usersJArray.put(userJsonObject);
        }
        // Result shape is {meta: {startDate, endDate, backupType, userNumber, users: [...]}}, with
        // the thread array nested inside meta.
        JSONObject backupJson = new JSONObject();
        JSONObject metaJson = new JSONObject();
        try {
            // Dates are stored as the label text in yyyy-MM-dd form, not as timestamps.
            metaJson.put("startDate", startDateText.getText().toString());
            metaJson.put("endDate", endDateText.getText().toString());
            metaJson.put("backupType", "android");

            // The own contact's getPhoto value is stored as userNumber, the same getter used to
            // match direct messages above.
            metaJson.put("userNumber", Contact2.findOwnContact(null).getPhoto());

            metaJson.put("users", usersJArray);
            backupJson.put("meta", metaJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return backupJson;
    }
}
