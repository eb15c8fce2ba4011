/*
 * Shows a picked image or GIF full screen with a caption box and an emoji popup, then either hands
 * the media back to the caller or sends it directly. bindViews reads the intent extras, and
 * loadMedia decodes non-GIF images off the main thread into mediaBytes. On send, the
 * "openFromShare" extra decides the path: without it, returnResult puts the URI, caption and MIME
 * type into the result and finishes. With it, processAndSend gets the bytes, sendToRecipients
 * sends one message per resolved group and contact, and openTabs opens the tabs screen. Captions
 * are capped at 1024 characters for stories and 6000 otherwise.
 */
package com.soldanix.zapbuddy.ChatWindow;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.ImageUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.TextSanitizer;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.TabsActivity;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;

import app.model.Group;
import app.model.Contact2;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;

public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ImageEditingActivity.class.getCanonicalName();

    private FloatingActionButton sendButton;
    private ImageView mediaView;
    private ProgressBar progressBar;
    private EmojiEditText messageInput;
    private ImageButton emojiButton;
    private EmojiPopup emojiPopup;
    private LinearLayout inputLayout;

    /**
     * Filled only by loadMedia's background load for non-GIF media, so it stays null for GIFs and
     * after a failed load; sendToRecipients sends nothing when it is null.
     */
    private byte[] mediaBytes;
    private Uri mediaUri;
    /**
     * Created by processAndSend and dismissed by openTabs, or by the GIF path when reading fails.
     */
    private ProgressDialog progressDialog;
    private String mediaText;
    private boolean isStory;
    private boolean isAr;
    /**
     * When set, the file behind mediaUri is deleted once loadMedia's background load has finished.
     */
    private boolean fromSourceType;
    /**
     * Chooses direct sending through processAndSend instead of returning a result to the caller.
     */
    private boolean fromShare;
    private String mimeType;
    private String arElementId;
    private ActivityLifecycleHelper presenter = new ActivityLifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter.applyOnCreate(this);
        super.onCreate(savedInstanceState);
        setFullscreen();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_editing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.applyOnResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setFullscreen() {

        // The system UI fullscreen flag needs API 16, so older devices rely only on the window
        // flag set in onCreate.
        if (Build.VERSION.SDK_INT >= 16) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar Up arrow behave like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mediaView = (ImageView) findViewById(R.id.imageViewMedia);
        sendButton = (FloatingActionButton) findViewById(R.id.floatingButtonSend);

        inputLayout = (LinearLayout) findViewById(R.id.linearLayoutInput);
        messageInput = (EmojiEditText) findViewById(R.id.messageInput);
        emojiButton = (ImageButton) findViewById(R.id.emojiButton);
        // 6000 matches the non-story caption cap in getCaptionText, so story captions can still be
        // typed longer and are cut to 1024 only when sent.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6000)});
        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_emoji_24dp));
        emojiButton.setBackground(null);
        sendButton.setOnClickListener(this);
        isStory = getIntent().getBooleanExtra("extra_is_story", false);
        isAr = getIntent().getBooleanExtra("extra_is_ar", false);
        arElementId = getIntent().getStringExtra("extra_ar_element_id");
        // mediaUri must be read here before loadMedia runs, because both loading paths use it.
        mediaUri = getIntent().getParcelableExtra("selectedUri");
        mediaText = getIntent().getStringExtra("extra_media_text");
        fromSourceType = getIntent().getBooleanExtra("sourceType", false);
        fromShare = getIntent().getBooleanExtra("openFromShare", false);
        mimeType = getIntent().getStringExtra("mimeType");
        loadMedia();
        setupEmojiPopup();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMedia() {
        if (!TextUtils.isEmpty(mediaText)) {
            messageInput.setText(mediaText);
        }

        // GIFs go to Glide straight from the URI and are never read into mediaBytes, which is why
        // processAndSend reads GIF bytes separately.
        if (MediaUtils.isGifMime(mimeType)) {
            GlideHelper.glideWith(this)
                    .load(mediaUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontTransform()
                    .into(mediaView);
        } else {
            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected byte[] doInBackground(Void... params) {
                    try {
                        // Media that passes the sticker check is read raw, so its bytes stay
                        // unchanged; anything else goes through ImageUtils.decode and its
                        // toByteArray.
                        if (MediaValidator.create().isValidSticker(ImageEditingActivity.this, mediaUri)) {
                            return MediaFiles.readUriBytes(ImageEditingActivity.this, mediaUri);
                        } else {
                            return ImageUtils.decode(ImageEditingActivity.this, mediaUri, MediaValidator.create()).toByteArray();
                        }
                    } catch (ImageDecodeException | IOException e) {
                        // A failed load is only logged; null leaves the preview empty and
                        // mediaBytes unset.
                        Log.w(TAG, e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(byte[] imageBytes) {
                    onBytesLoaded(imageBytes);
                }

                protected void onBytesLoaded(byte[] imageBytes) {
                    progressBar.setVisibility(View.GONE);
                    if (imageBytes != null) {
                        mediaBytes = imageBytes;
                        GlideHelper.glideWith(getApplicationContext())
                                .load(mediaBytes)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .dontTransform()
                                .into(mediaView);
                    }
                    // Runs whether or not loading succeeded, so the source file is removed even
                    // when imageBytes is null.
                    if (fromSourceType) {
                        MediaFiles.deleteUriFile(mediaUri);
                    }
                }

            }.execute();
        }
    }

    private void setupEmojiPopup() {

        // The popup is anchored to the input layout, and its show and dismiss listeners swap the
        // button icon between keyboard and emoji.
        emojiPopup = EmojiPopup.Builder.fromRootView(inputLayout)
                .setOnEmojiPopupShownListener((com.vanniktech.emoji.listeners.OnEmojiPopupShownListener) () -> showKeyboardIcon())
                .setOnEmojiPopupDismissListener((com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener) () -> showEmojiIcon())
                .build(messageInput);

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.floatingButtonSend:
                if (!fromShare)
                    sendMedia();
                else
                    processAndSend();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sendMedia() {
        returnResult();
    }

    private void returnResult() {
        Intent resultData = new Intent();
        // The URI goes back as a String rather than the Parcelable it arrived as, so the caller
        // has to parse it.
        resultData.putExtra("selectedUri", mediaUri.toString());
        resultData.putExtra("extra_media_text", getCaptionText());
        resultData.putExtra("mimeType", mimeType);
        setResult(RESULT_OK, resultData);
        finish();
    }

    private String getCaptionText() {

        // Example: a 1500-character story caption is cut to 1024, while the same text in a normal
        // message stays whole because the input filter already holds it to 6000.
        int limit = (isStory) ? 1024 : 6000;
        String messageText = "";
        if (messageInput.getText() != null) {
            messageText = messageInput.getText().toString().trim();

            // If message lenght is above limit
            if (!TextUtils.isEmpty(messageText)) {
                // Both branches sanitize, but only text longer than the limit goes through
                // trimToLength. For example, "  hi  " becomes "hi" and is then sanitized.
                if (messageText.length() > limit) {
                    messageText = trimToLength(messageText, limit);
                } else {
                    messageText = TextSanitizer.sanitize(messageInput.getText().toString().trim());
                }
            }
        }
        return messageText;
    }

    /**
     * The caller only passes text longer than limit, so charAt(limit), the first dropped char,
     * always exists. If it is a low surrogate, its high surrogate sits at limit-1, and the cut
     * moves back one place so the pair is not split. For example, with limit 1024, a high
     * surrogate at 1023 and a low one at 1024, the text is cut to substring(0, 1023).
     */
    private String trimToLength(String text, int limit) {
        // check if next char is half-surrogate. if so, reduce by one.

        if (Character.isLowSurrogate(text.charAt(limit)) && limit > 0) {
            limit--;
        }

        return TextSanitizer.sanitize(text.substring(0, limit));
    }

    @SuppressLint("StaticFieldLeak")
    private void processAndSend() {

        // GIF bytes were never loaded for the preview, so they are read raw here in the background
        // before sending.
        if (MediaUtils.isGifMime(mimeType)) {

            new AsyncTask<Void, Void, byte[]>() {
                @Override
                protected void onPreExecute() {
                    progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), false, ImageEditingActivity.this);
                    progressDialog.show();
                    super.onPreExecute();
                }

                @Override
                protected byte[] doInBackground(Void... unused) {
                    try {
                        return MediaFiles.readUriBytes(ImageEditingActivity.this, mediaUri);
                    } catch (IOException e) {
                        Log.w(TAG, "ignore exception");
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(byte[] bytes) {
                    onBytesLoaded(bytes);
                }


                protected void onBytesLoaded(byte[] imageBytes) {
                    if (imageBytes != null) {
                        sendToRecipients(imageBytes);
                    } else {
                        // When reading fails, only the dialog is dismissed and the activity stays
                        // open.
                        DialogUtils.dismissDialog(progressDialog);
                    }
                }

            }.execute();
        } else {
            // Non-GIF media sends the bytes loadMedia already decoded, synchronously on the main
            // thread.
            progressDialog = DialogUtils.createProgressDialog(getString(R.string.please_wait), true, ImageEditingActivity.this);
            progressDialog.show();
            sendToRecipients(mediaBytes);
        }
    }

    private void sendToRecipients(byte[] mediaBytes) {
        // A null here also skips openTabs, so nothing is sent and the activity does not finish.
        if (mediaBytes == null) {
            return;
        }

        ArrayList<String> groupIds = getIntent().getStringArrayListExtra("groupIds");
        ArrayList<String> userIds = getIntent().getStringArrayListExtra("userIds");
        MessageTypes.MessageType messageType;

        // AR takes priority over GIF, and anything else is sent with the plain image type.
        if (isAr) {
            messageType = MessageTypes.MessageType.MTSMT26;
        } else if (MediaUtils.isGifMime(mimeType)) {
            messageType = MessageTypes.MessageType.MTSMT21;
        } else {
            messageType = MessageTypes.MessageType.MTSMT2;
        }

        // The Realm instance is closed by try-with-resources after both loops. Ids that resolve to
        // no group or contact are skipped silently.
        try (Realm realm = Realm.getDefaultInstance()) {

            if (groupIds != null && !groupIds.isEmpty()) {
                for (String groupId : groupIds) {
                    Group group = Group.findGroup(groupId, realm);
                    if (group != null) {
                        sendMessage(mediaBytes, group, null, messageType);
                    }
                }
            }

            if (userIds != null && !userIds.isEmpty()) {
                for (String userId : userIds) {
                    Contact2 user = Contact2.findByNumber(userId, realm);
                    if (user != null) {
                        sendMessage(mediaBytes, null, user, messageType);
                    }
                }
            }
        }

        openTabs();
    }

    private void sendMessage(byte[] mediaBytes, Group group, Contact2 user, MessageTypes.MessageType messageType) {
        // The caption is recomputed from the input for every recipient, so all recipients get the
        // same trimmed and sanitized text.
        ChatAttachmentSender.sendBytesMessage(mediaBytes, "", "", getCaptionText(), null, messageType, group, user);
    }

    /**
     * Opens a single chat when there is at most one group id and at most one user id; otherwise it
     * opens the tabs screen at index 1. Example: groupIds [g1] and no userIds give isGroupMsg
     * true, groupId g1 and an empty userNumber. With one of each, both ids are sent and isGroupMsg
     * is true. With no ids at all, MESSAGE_ACTION is still sent, with empty strings.
     */
    private void openTabs() {
        boolean singleUser = true;
        boolean singleGroup = true;
        boolean isGroupMessage = false;
        String mUserNumber = "";
        String mGroupId = "";

        ArrayList<String> groupIds = getIntent().getStringArrayListExtra("groupIds");
        ArrayList<String> userIds = getIntent().getStringArrayListExtra("userIds");

        if (groupIds != null && groupIds.size() > 1) {
            singleGroup = false;
        }

        if (userIds != null && userIds.size() > 1) {
            singleUser = false;
        }

        if (singleGroup && singleUser) {

            if (groupIds != null && groupIds.size() == 1) {
                isGroupMessage = true;
                mGroupId = groupIds.get(0);
            }
            if (userIds != null && userIds.size() == 1) {
                mUserNumber = userIds.get(0);
            }

            Intent intent = new Intent(this, TabsActivity.class);
            intent.setAction(TabsActivity.MESSAGE_ACTION);
            intent.putExtra("userNumber", mUserNumber);
            intent.putExtra("isGroupMsg", isGroupMessage);
            intent.putExtra("groupId", mGroupId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TabsActivity.class);
            intent.setAction(TabsActivity.SELECTED_INDEX_ACTION);
            intent.putExtra("tab_selected_index", 1);
            startActivity(intent);
        }
        // The dialog is dismissed before finish(), so it is not left attached to a finishing
        // activity.
        DialogUtils.dismissDialog(progressDialog);
        finish();
    }
}
