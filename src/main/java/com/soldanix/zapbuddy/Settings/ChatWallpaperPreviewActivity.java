/*
 * Previews a wallpaper behind a small mock chat and saves it as the chat wallpaper when the user
 * confirms. The wallpaper is a solid colour from an app colour array, a bundled drawable or a
 * gallery image, chosen by one of three boolean intent extras. onCreate runs setupViews, then
 * setupMessageList, then loadDemoMessages. That order matters: setupViews finds the list view and
 * opens the Realm, and the demo messages need both the adapter and that Realm. On Set, the colour
 * and bundled-drawable choices are written to AppSettings at once. The gallery choice is decoded
 * on a worker thread and saved to a file before its URI is stored.
 */
package com.soldanix.zapbuddy.Settings;

import app.model.Message;
import app.model.Contact2;

import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.ImageDecodeException;
import com.soldanix.zapbuddy.AppUtilities.ImageDecoder;
import com.soldanix.zapbuddy.AppUtilities.ImageOptions;
import com.soldanix.zapbuddy.CustomChatHolders.ChatMessagesAdapter;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingImageMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomIncomingTextMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingImageMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.CustomOutgoingTextMessageViewHolder;
import com.soldanix.zapbuddy.CustomChatHolders.DateViewHolder;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.theme.ActivityLifecycleHelper;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.utils.DateFormatter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ChatWallpaperPreviewActivity extends AppCompatActivity
        implements View.OnClickListener, DateFormatter.Formatter {
    /**
     * Used only for the warning logged when the gallery image cannot be decoded.
     */
    private static String TAG = "ChatWallpaperPreviewActivity";
    /**
     * Intent keys. The three boolean keys pick the preview mode and are tested in the order
     * colour, bundled wallpaper, gallery, so the first true one wins. The other three keys carry
     * the value for that mode.
     */
    public static String EXTRA_PREVIEW_COLOR = "previewColor";
    public static String EXTRA_SOLID_COLOUR = "solidColour";
    public static String EXTRA_PREVIEW_ZAPBUDDY_WALLPAPER = "previewZapbuddyWallpaper";
    public static String EXTRA_PREVIEW_GALLERY_WALLPAPER = "previewGalleryWallpaper";
    public static String EXTRA_ZAPBUDDY_WALLPAPER_ID = "zapbuddyWallpaperId";
    public static String EXTRA_GALLERY_WALLPAPER_URI = "galleryWallpaperUri";

    private Button setButton;
    private Button cancelButton;
    private ImageView wallpaperImage;
    private MessagesList messagesList;
    private LinearLayout backgroundLayout;
    private ChatMessagesAdapter messagesAdapter;
    /**
     * An index into R.array.zapbuddy_app_colors, not a colour value; this index is what gets saved
     * with setSolidColourPosition.
     */
    private int selectedColorIndex;
    /**
     * A drawable resource id, shown in the preview and saved as-is with setWallpaperId.
     */
    private int zapbuddyWallpaperId;
    /**
     * Kept as a string so the background decode in saveGalleryWallpaper can parse it again.
     */
    private String galleryWallpaperUri;
    /**
     * Opened at the end of setupViews and closed in onDestroy; loadDemoMessages uses it for its
     * contact lookups.
     */
    private Realm realm;

    private ActivityLifecycleHelper lifecycleTracker = new ActivityLifecycleHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleTracker.onActivityCreated(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_wallpaper_preview);

        // setupMessageList needs messagesList from setupViews, and loadDemoMessages needs the
        // adapter and the Realm opened there.
        setupViews();
        setupMessageList();
        loadDemoMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleTracker.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm only if it is still open, so a Realm that is already closed is not
        // closed twice.
        if (!realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void setupViews() {
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Wallpaper Preview");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        wallpaperImage = (ImageView) findViewById(R.id.imageViewChatWallpaper);
        backgroundLayout = (LinearLayout) findViewById(R.id.linearLayoutBackground);
        messagesList = (MessagesList) findViewById(R.id.messagesList);

        cancelButton = (Button) findViewById(R.id.btnCancel);
        setButton = (Button) findViewById(R.id.btnSet);
        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);


        // All three flags default to false. If none is set, the layout keeps its default
        // background and Set saves nothing.
        boolean previewColor = getIntent().getBooleanExtra(EXTRA_PREVIEW_COLOR, false);
        boolean previewZapbuddyWallpaper = getIntent().getBooleanExtra(EXTRA_PREVIEW_ZAPBUDDY_WALLPAPER, false);
        boolean previewGalleryImage = getIntent().getBooleanExtra(EXTRA_PREVIEW_GALLERY_WALLPAPER, false);

        if(previewColor) {
            // Defaults to 0, the first colour. For example, index 3 shows colors[3]; an index at
            // or past the array length throws ArrayIndexOutOfBoundsException.
            selectedColorIndex = getIntent().getIntExtra(EXTRA_SOLID_COLOUR, 0);

            int[] colors = getResources().getIntArray(R.array.zapbuddy_app_colors);
            int selectedColor = colors[selectedColorIndex];

            backgroundLayout.setBackgroundColor(selectedColor);
        } else if(previewZapbuddyWallpaper) {
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);

            // Defaults to 0, which is not a valid resource id, so getDrawable would throw; the
            // caller must pass a real drawable id.
            zapbuddyWallpaperId = getIntent().getIntExtra(EXTRA_ZAPBUDDY_WALLPAPER_ID, 0);

            wallpaperImage.setVisibility(View.VISIBLE);
            wallpaperImage.setImageDrawable(getResources().getDrawable(zapbuddyWallpaperId));
        } else if(previewGalleryImage) {
            backgroundLayout.setBackgroundColor(Color.TRANSPARENT);

            // Stored in a field because saveGalleryWallpaper decodes the image from this URI a
            // second time, at full quality for saving.
            galleryWallpaperUri = getIntent().getStringExtra(EXTRA_GALLERY_WALLPAPER_URI);

            wallpaperImage.setVisibility(View.VISIBLE);
            wallpaperImage.setImageURI(Uri.parse(galleryWallpaperUri));
        }

        // Realm instances are bound to the thread that opens them, so this one is used only from
        // the UI thread in this activity.
        realm = Realm.getDefaultInstance();
    }

    private void setupMessageList() {
        // Maps date headers and incoming and outgoing text and image messages to the app's own
        // view holders and layouts, so the preview looks like a real chat.
        MessageHolders holdersConfig = new MessageHolders()
                .setDateHeaderHolder(DateViewHolder.class)
                .setDateHeaderLayout(R.layout.item_custom_date_holder)
                .setIncomingTextConfig(CustomIncomingTextMessageViewHolder.class, R.layout.item_custom_incoming_text_message)
                .setOutcomingTextConfig(CustomOutgoingTextMessageViewHolder.class, R.layout.item_custom_outgoing_text_message)
                .setIncomingImageConfig(CustomIncomingImageMessageViewHolder.class, R.layout.item_custom_incoming_image_message)
                .setOutcomingImageConfig(CustomOutgoingImageMessageViewHolder.class, R.layout.item_custom_outgoing_image_message);

        // Built with the own contact's user number and the holder config. The date header
        // formatter is attached right after.
        messagesAdapter = new ChatMessagesAdapter(Contact2.findOwnContact(null).getUserNumber(), holdersConfig,  null);
        // format() always returns "Today", so every date header in the preview reads "Today".
        messagesAdapter.setDateHeadersFormatter(this);
        messagesList.setAdapter(messagesAdapter);
    }

    private void loadDemoMessages() {
        // Two messages are built: one from a fixed contact to the user and one back. This shows
        // both bubble directions over the wallpaper. The second message also carries the
        // forwarded, starred and pinned flags.
        Message message1 = new Message();
        message1.setMsgBody("Hey There! I am using ZapBuddy.");
        message1.setMsgType(MessageTypes.MessageType.MTSMT1.getValue());
        // The contact number is decrypted at runtime through EmojiConfig, and the lookup goes
        // through the activity's Realm.
        message1.setSender(Contact2.findByNumber(EmojiConfig.getInstance().decrypt("+7EJLtB9Wnw0/BwKmvzS3Q=="), realm));
        message1.setReceiver(Contact2.findOwnContact(realm));
        message1.setGroupMsg(false);
        message1.setCreationTime(new Date().getTime());
        message1.setTimestamp(new Date().getTime());

        Message message2 = new Message();
        message2.setMsgBody("Hey There! I am using ZapBuddy.");
        message2.setMsgType(MessageTypes.MessageType.MTSMT1.getValue());
        message2.setSender(Contact2.findOwnContact(realm));
        message2.setGroupMsg(false);
        message2.setReceiver(Contact2.findByNumber(EmojiConfig.getInstance().decrypt("+7EJLtB9Wnw0/BwKmvzS3Q=="), realm));
        message2.setCreationTime(new Date().getTime());
        message2.setTimestamp(new Date().getTime());
        message2.setForwarded(true);
        message2.setStarred(true);
        message2.setPinned(true);


        ArrayList<Message> messages = new ArrayList<>();
        messages.add(message1);
        messages.add(message2);

        messagesAdapter.addToEnd(messages, true);
    }

    @Override
    public String format(Date date) {
        // This matches the demo messages, which are stamped with the current time.
        return "Today";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnSet:
                applyWallpaper();
                break;
        }
    }

    private void applyWallpaper() {
        // The extras are read again instead of storing a mode. The same order of checks as in
        // setupViews makes the saved choice match the one previewed.
        boolean previewColor = getIntent().getBooleanExtra(EXTRA_PREVIEW_COLOR, false);
        boolean previewZapbuddyWallpaper = getIntent().getBooleanExtra(EXTRA_PREVIEW_ZAPBUDDY_WALLPAPER, false);
        boolean previewGalleryImage = getIntent().getBooleanExtra(EXTRA_PREVIEW_GALLERY_WALLPAPER, false);

        if(previewColor) {
            AppSettings.getInstance().setWallpaperOption(ChatSettings.WallpaperOption.MTSSolidColours);
            AppSettings.getInstance().setSolidColourPosition(selectedColorIndex);

            // Each synchronous branch saves the option and its value, then posts the matching
            // target type on the default EventBus so subscribers can react, then shows a toast and
            // closes.
            EventBus.getDefault().post(DataModels.ActivityTargetType.SolidColoursActivity);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
            finish();
        } else if(previewZapbuddyWallpaper) {
            AppSettings.getInstance().setWallpaperOption(ChatSettings.WallpaperOption.MTSZapBuddyWallpapers);
            AppSettings.getInstance().setWallpaperId(zapbuddyWallpaperId);

            EventBus.getDefault().post(DataModels.ActivityTargetType.ZapbuddyWallpaperActivity);
            Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
            finish();
        } else if(previewGalleryImage) {
            // This branch does not finish here. onImageLoaded finishes the activity once the
            // background save completes.
            saveGalleryWallpaper();
        }
    }

    private void saveGalleryWallpaper() {
        // The decode runs in doInBackground on a worker thread. onPostExecute delivers the bytes
        // on the UI thread, where the toasts and finish() may run.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                return loadImage(params);
            }

            @Override
            protected void onPostExecute(byte[] bitmap) {
                onImageLoaded(bitmap);
            }

            protected byte[] loadImage(Void... arg0) {
                try {
                    ImageOptions importFlag = new ImageOptions();
                    // This is the app's own ImageDecoder, called with default ImageOptions. The
                    // decoded result is turned into a byte array that saveWallpaper writes to a
                    // file.
                    byte[] wallpaperBytes = ImageDecoder.decode(ChatWallpaperPreviewActivity.this,
                            Uri.parse(galleryWallpaperUri), importFlag).getBytes();

                    return wallpaperBytes;
                } catch (ImageDecodeException e) {
                    // A decode failure is logged and becomes null, which onImageLoaded reports
                    // with the error toast.
                    Log.w(TAG, e);
                    return null;
                }
            }

            protected void onImageLoaded(byte[] bytes) {
                if(bytes != null) {
                    // An empty or null URI from saveWallpaper means the file was not written.
                    String wallpaperUri = MediaFiles.saveWallpaper(bytes);
                    if(!TextUtils.isEmpty(wallpaperUri)) {
                        // The gallery option and its URI are stored only after the file save
                        // succeeds, so a failed save leaves the previous wallpaper setting
                        // unchanged.
                        AppSettings.getInstance().setWallpaperOption(ChatSettings.WallpaperOption.MTSGallery);
                        AppSettings.getInstance().setGalleryWallpaperUri(wallpaperUri);
                        Toast.makeText(ChatWallpaperPreviewActivity.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChatWallpaperPreviewActivity.this, R.string.error_wallpaper_set, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChatWallpaperPreviewActivity.this, R.string.error_wallpaper_set, Toast.LENGTH_SHORT).show();
                }

                // Reached on success and on both failure paths, so the preview always closes after
                // an attempt.
                finish();
            }
        }.execute();
    }
}
