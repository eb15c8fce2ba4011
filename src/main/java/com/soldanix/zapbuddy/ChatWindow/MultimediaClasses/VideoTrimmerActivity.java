/*
 * Lets the user trim a video and add a caption, then either hands the result back to a caller or
 * sends it to chosen groups and contacts. One of two static launchers stores the video Uri and the
 * mode in static fields before starting the activity. onCreate builds the views and loads the
 * video into the K4LVideoTrimmer, whose listener callbacks drive everything after that. When
 * trimming finishes, onTrimFinished either passes the trimmed Uri and caption to the stored
 * UriCallback, or reads the file's bytes in the background, stores and queues one message per
 * recipient in Realm, and opens the chat screen. onDestroy closes Realm and clears most of the
 * static state.
 */
package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses;

import app.model.Group;
import app.model.Message;
import app.model.ChatThread;
import app.model.Contact2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.FileUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.TextSanitizer;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.K4LVideoTrimmer;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces.ProgressListener;
import com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.interfaces.TrimListener;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.listeners.UriCallback;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppPreferences;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

public class VideoTrimmerActivity extends AppCompatActivity implements TrimListener, ProgressListener {

    private static final String TAG = "VideoTrimmerActivity";
    private Realm realm;
    private K4LVideoTrimmer trimmer;
    /**
     * Set to true only by launchForGroupsAndUsers. onTrimFinished uses it to choose between
     * sending to the intent's recipients and calling the callback. It is static so a launcher can
     * set it before the activity instance exists.
     */
    private static boolean forwardToGroups;
    /**
     * Read once, by loadVideo in onCreate, so a launcher must set it before startActivity.
     */
    private static Uri videoUri;
    /**
     * Shared by showProgress, both background tasks and the dismiss calls. Each show replaces the
     * reference, so only the latest dialog can be dismissed through it.
     */
    private ProgressDialog progressDialog;
    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();
    /**
     * Set only by launchWithCallback. It receives the trimmed Uri, or null, together with the
     * caption and the deleteSource flag.
     */
    private static UriCallback callback;

    private EmojiEditText captionInput;
    private LinearLayout inputLayout;
    private EmojiPopup emojiPopup;
    private ImageButton emojiButton;
    /**
     * Chooses a caption cap of 1024 characters when true and 6000 when false. onDestroy does not
     * reset it, and launchForGroupsAndUsers does not set it.
     */
    private static boolean shortCaption;

    /**
     * Send mode: the id lists travel as intent extras, which sendToRecipients and
     * openChatAfterSend read back later, while the Uri and mode go into the static fields.
     */
    public static void launchForGroupsAndUsers(ArrayList<String> groupIds, ArrayList<String> userNumbers, Uri uri, Context context) {
        Intent intent = new Intent(context,VideoTrimmerActivity.class);
        intent.putExtra("groupIds",groupIds);
        intent.putExtra("userIds",userNumbers);
        videoUri = uri;
        forwardToGroups = true;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helper is notified before super.onCreate, so it sees the activity before any view
        // exists.
        lifecycleTracker.onCreated(this);
        super.onCreate(savedInstanceState);
        hideSystemUi();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_trimmer_activity);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // initViews must run before loadVideo, because loadVideo configures the trimmer view that
        // initViews looks up.
        initViews();
        loadVideo(videoUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onResumed(this);
    }

    @TargetApi(16)
    private void hideSystemUi() {
        // SYSTEM_UI_FLAG_FULLSCREEN only exists from API 16, so older devices rely on the window
        // flag set in onCreate.
        if(Build.VERSION.SDK_INT >= 16)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initViews() {
        // This Realm instance is used by sendToRecipients and buildAndStoreMessage and is closed
        // in onDestroy.
        realm = Realm.getDefaultInstance();
        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        inputLayout = (LinearLayout) findViewById(R.id.linearLayoutInput);
        captionInput = (EmojiEditText) findViewById(R.id.messageInput);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);

        // Caps typing at 6000 characters, the same as the long caption limit in getCaptionText.
        captionInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6000)});
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_emoji_24dp));
        emojiButton.setBackground(null);

        setupEmojiPopup();
    }

    /**
     * Callback mode: the callback, Uri and caption length choice go into static fields, and
     * forwardToGroups is cleared so onTrimFinished calls the callback.
     */
    public static void launchWithCallback(UriCallback callback, Uri videoUri, boolean shortCaption, Context context) {
        Intent intent = new Intent(context, VideoTrimmerActivity.class);
        VideoTrimmerActivity.callback = callback;
        VideoTrimmerActivity.videoUri = videoUri;
        forwardToGroups = false;
        VideoTrimmerActivity.shortCaption = shortCaption;
        context.startActivity(intent);
    }

    private void loadVideo(Uri uri) {
        try {
            // The duration arrives as a string of milliseconds. A non-numeric value throws here,
            // and the catch closes the activity.
            int duration = Integer.parseInt(MediaUtils.getVideoDurationMs(this, uri));
            if (!MediaValidator.create().isUnderDocumentLimit(VideoTrimmerActivity.this, uri)) {
                // Shorten the allowed duration in proportion to how far the file exceeds the size limit
                int size = Integer.parseInt(String.valueOf(MediaUtils.getUriSize(VideoTrimmerActivity.this, uri) / 1024L * 1024L));
                // Example: duration 60000, size 30000 and limit 20000 give 60000 * (1 -
                // 10000/30000) = 40000, then 40 after dividing by 1000. Under the limit, the
                // value from getVideoDurationMs is rounded up to whole seconds, so the whole
                // video stays selectable.
                duration = (int) (duration * (1.0F - (float) (size - MediaValidator.create().getDefaultMaxFileSize(VideoTrimmerActivity.this)) / (float) size)) / 1000;
            } else {
                duration = (duration + 999) / 1000;
            }
            // The value handed over is in whole seconds, because both branches above divide by
            // 1000.
            trimmer.setMaxDuration(duration);
            // The activity listens for both trim events and progress events.
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoURI(uri);
            trimmer.setVideoInformationVisibility(true);
        } catch (Exception e) {
            Log.w(TAG, e);
            // Any failure while reading the video or setting up the trimmer closes the screen, so
            // the user never sees a trimmer without a video.
            finish();
        }
    }

    private void setupEmojiPopup() {
        // The popup is anchored on the input row. Its shown and dismissed listeners swap the
        // button between the keyboard icon and the emoji icon.
        emojiPopup = EmojiPopup.Builder.fromRootView(inputLayout)
                .setOnEmojiPopupShownListener((com.vanniktech.emoji.listeners.OnEmojiPopupShownListener) () -> VideoTrimmerActivity.this.showKeyboardIcon()).setOnEmojiPopupDismissListener((com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener) () -> VideoTrimmerActivity.this.showEmojiIcon())
                .build(captionInput);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmojiPopup();
            }
        });
    }

    private void showKeyboardIcon() {
        emojiButton.setImageResource(R.drawable.ic_keyboard_black_24dp);
    }

    private void showEmojiIcon() {
        emojiButton.setImageResource(R.drawable.ic_emoji_24dp);
    }

    private void toggleEmojiPopup() {
        emojiPopup.toggle();
    }

    /**
     * Returns "" for a null or blank input. Otherwise the trimmed text is cut to the cap if
     * longer, then sanitized.
     */
    private String getCaptionText() {
        int max;
        if (shortCaption) {
            max = 1024;
        } else {
            max = 6000;
        }

        String caption = "";
        if (captionInput.getText() != null) {
            caption = captionInput.getText().toString().trim();
            if (!TextUtils.isEmpty(caption)) {
                if(caption.length() > max) {
                    caption = trimCaption(caption,max);
                } else {
                    // Rereads the field and trims it again. This gives the same text as caption,
                    // which is then sanitized.
                    caption = TextSanitizer.sanitize(captionInput.getText().toString().trim());
                }
            }
        }

        return caption;
    }

    /**
     * Example: with max 1024, a low surrogate at index 1024 means the pair starts at index 1023.
     * The cut then moves to 1023, and the result holds 1023 characters.
     */
    private String trimCaption(String text, int max) {
        // Avoid cutting a surrogate pair in half
        if (Character.isLowSurrogate(text.charAt(max)) && max > 0) {
            max--;
        }
        text = text.substring(0, max);
        text = TextSanitizer.sanitize(text);
        return text;
    }

    @Override
    public void onTrimCancelled() {
    }

    @Override
    public void showProgress() {
        // Opens the progress dialog for the trimmer. hideProgress or onTrimFinished dismisses it.
        progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait),false,this);
        progressDialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void prepareVideoBytes(Uri uri, long start, long end) {
        // Reads the file at the Uri's path off the UI thread while a dialog shows. The dialog is
        // dismissed once reading ends, whether it succeeded or not.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait),true,VideoTrimmerActivity.this);
                progressDialog.show();
            }

            @Override
            protected byte[] doInBackground(Void... voids) {
                try {
                    String mediaPath = uri.getPath();
                    return MediaFiles.readFileBytes(mediaPath);
                } catch (Exception e) {
                    Log.w(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                this.onBytesLoaded(bytes);
            }

            protected void onBytesLoaded(byte[] content) {
                DialogUtils.dismissDialog(progressDialog);
            }


        }.execute();
    }

    @Override
    public void onTrimFinished(Uri uri, boolean deleteSource, long start, long end) {
        DialogUtils.dismissDialog(progressDialog);
        // The caption is read now, before any asynchronous step, and is passed on in both modes.
        final String caption = getCaptionText();

        // A Uri without a path is passed straight to the callback as null, with the caption.
        if(uri.getPath() == null){
            callback.onUriSelected(null, caption, deleteSource);
            finish();
        } else {
            // The thumbnail serves only as a check that the output file decodes as a video. When
            // it is null, the Uri is replaced by null.
            final Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(new File(uri.getPath()).getAbsolutePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // The choice between the two modes runs inside the posted Runnable, after the
            // thumbnail check.
            DialogUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!forwardToGroups) {
                        callback.onUriSelected((thumbnail != null) ? uri : null, caption, deleteSource);
                        finish();
                    } else {
                        // In send mode, a null Uri makes sendTrimmedVideo show an error and close
                        // the screen.
                        sendTrimmedVideo((thumbnail != null) ? uri : null, deleteSource);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes Realm only if it is still open, so a second close is avoided.
        if (!realm.isClosed()) {
            realm.close();
        }
        if (trimmer != null) {
            trimmer.release();
            trimmer = null;
        }
        // Clearing the statics keeps a later launch from reusing this session's callback, Uri or
        // mode.
        callback = null;
        videoUri = null;
        forwardToGroups = false;
    }

    @Override
    public void hideProgress(String s) {
        DialogUtils.dismissDialog(progressDialog);
    }

    @SuppressLint("StaticFieldLeak")
    private void sendTrimmedVideo(Uri uri, boolean deleteSource) {
        // A null Uri here means the thumbnail check failed in onTrimFinished.
        if (uri == null) {
            Toast.makeText(this, R.string.ChatView_something_went_wrong_cropping_video, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressDialog = DialogUtils.showProgressDialog(getString(R.string.please_wait),true,VideoTrimmerActivity.this);
                    progressDialog.show();
                }

                @Override
                protected byte[] doInBackground(Void... voids) {
                    try {
                        String mediaPath = uri.getPath();
                        return MediaFiles.readFileBytes(mediaPath);
                    } catch (Exception e) {
                        Log.w(TAG, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(byte[] bytes) {
                    this.onBytesLoaded(bytes);
                }

                protected void onBytesLoaded(byte[] content) {
                    // A null array means reading the file failed in doInBackground.
                    if (content != null) {
                        sendToRecipients(content);
                        // The source file is deleted only after the bytes have been handed to
                        // sendToRecipients.
                        if (deleteSource) {
                            MediaFiles.deleteUriFile(uri);
                        }
                    } else {
                        DialogUtils.dismissDialog(progressDialog);
                        Toast.makeText(VideoTrimmerActivity.this, R.string.ChatView_something_went_wrong_cropping_video, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

            }.execute();
        }
    }

    private void sendToRecipients(byte[] content) {
        // These extras exist only when the activity was started by launchForGroupsAndUsers.
        ArrayList<String> groupIds = getIntent().getStringArrayListExtra("groupIds");
        ArrayList<String> userIds = getIntent().getStringArrayListExtra("userIds");
        if (groupIds != null && !groupIds.isEmpty()) {
            for (String groupId : groupIds) {
                Group group = Group.findGroup(groupId, realm);
                // Ids with no matching Realm record are skipped without any message.
                if (group == null) {
                    continue;
                }

                // Each recipient gets its own file name and its own saved copy of the same bytes.
                String fileName = FileUtils.fileNameForMediaType(MessageTypes.MessageType.MTSMT3);
                String localPath = MediaFiles.saveMedia(content, fileName, group.getGroupId2(), MessageTypes.MessageType.MTSMT3);
                // For groups, an external copy is written only when isArchived is true. Otherwise
                // the external path stays "".
                String externalPath = (group.isArchived()) ? MediaFiles.saveMediaToExternal(content, fileName, MessageTypes.MessageType.MTSMT3) : "";
                // A fresh message id is drawn for each recipient.
                String messageId = AppPreferences.getInstance().nextMessageId();
                // Group messages use the group id as both the target and the unread key, with the
                // broadcast flag set to true.
                Message message = buildAndStoreMessage(localPath, Contact2.getMyUserNumber(), group.getGroupId2(),group.getGroupId2(), messageId, true, MessageTypes.MessageType.MTSMT3, externalPath);
                UploadManager.getInstance().queueMessage(message);
            }
        }

        if (userIds != null && !userIds.isEmpty()) {
            for (String userNumber : userIds) {
                Contact2 user = Contact2.findByNumber(userNumber, realm);
                if (user == null) {
                    continue;
                }
                String fileName = FileUtils.fileNameForMediaType(MessageTypes.MessageType.MTSMT3);
                String localPath = MediaFiles.saveMedia(content, fileName, user.getUserNumber(), MessageTypes.MessageType.MTSMT3);
                // For contacts, an external copy depends on the contact's auto-save setting.
                String externalPath = (user.isAutoSaveMedia()) ? MediaFiles.saveMediaToExternal(content, fileName, MessageTypes.MessageType.MTSMT3) : "";
                String messageId = AppPreferences.getInstance().nextMessageId();
                // Direct messages pass "" as the unread key and false for the broadcast flag.
                Message message = buildAndStoreMessage(localPath, Contact2.getMyUserNumber(), userNumber, "", messageId, false, MessageTypes.MessageType.MTSMT3, externalPath);
                UploadManager.getInstance().queueMessage(message);
            }
        }

        // Called once, after both loops, even if every id was skipped.
        openChatAfterSend();
    }

    private Message buildAndStoreMessage(String mediaPath, String myNumber, String to, String unreadKey, String messageId, boolean isBroadcast, MessageTypes.MessageType messageType, String externalMediaPath) {
        // The duration is read from the newly saved local file, not from the original Uri.
        String duration = MediaUtils.getVideoDurationMs(mediaPath);
        realm.beginTransaction();
        // getCaptionText is called again for each message, so every recipient gets the caption as
        // it stands now. The timestamp is the current time in milliseconds.
        Message message = new Message().addMessage(messageId, mediaPath, getCaptionText(), duration, "", "", myNumber, to, "", messageType, false, false, false,
                isBroadcast, false, false, "", "", "", "", "", null, String.valueOf(DateFormatter.now().getTime()),"", "","", "","","","",externalMediaPath, false, null, "", "", realm);
        // The chat thread update happens in the same transaction as the message, so both are
        // committed together.
        ChatThread.persistStatus(myNumber,to,unreadKey,message,realm);
        realm.commitTransaction();
        return message;
    }

    private void openChatAfterSend() {
        DialogUtils.dismissDialog(progressDialog);

        ArrayList<String> groupIds = getIntent().getStringArrayListExtra("groupIds");
        ArrayList<String> userIds = getIntent().getStringArrayListExtra("userIds");
        // Several recipients open the chat list, a single one opens its chat
        boolean openHomeTab = false;
        // Example: two groups and no users open tab index 1. One group and one user fall through
        // to the single-chat branch.
        if ((groupIds != null && groupIds.size() > 1) || (userIds != null && userIds.size() > 1)) {
            openHomeTab = true;
        }

        if (openHomeTab) {
            Intent intent2 = new Intent(this, TabsActivity.class);
            intent2.setAction(TabsActivity.SELECTED_INDEX_ACTION);
            intent2.putExtra("tab_selected_index", 1);
            startActivity(intent2);
        } else {
            String userNumber = "";
            boolean isGroupMsg = false;
            String groupId = "";
            // With exactly one group, the chat opens as a group chat. If there is also exactly one
            // user, that user's number is sent as well.
            if (groupIds != null && groupIds.size() == 1) {
                groupId = groupIds.get(0);
                isGroupMsg = true;
            }
            if (userIds != null && userIds.size() == 1) {
                userNumber = userIds.get(0);
            }
            Intent intent = new Intent(this, TabsActivity.class);
            intent.setAction(TabsActivity.MESSAGE_ACTION);
            intent.putExtra("userNumber", userNumber);
            intent.putExtra("isGroupMsg", isGroupMsg);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        }

        // Closes the trimmer in both branches, so going back does not return to it.
        finish();
    }
}
