/*
 * A chat composer view that inflates its own layout and ties together a text field, a send button
 * that doubles as a microphone button, attachment and emoji buttons, a quote bar, a link preview
 * strip and a voice-recording overlay. Text edits update the latest text, swap the mic and send
 * icons, restart the typing timer and look for a URL whose preview is loaded through
 * UrlPreviewLoader. Pressing send hands either the plain text or the text plus preview fields to
 * InputListener. Recorder events drive the nested RecordTimer and SlideToCancelAnimator. Views
 * must be found in initViews before initAttributes styles them.
 */
package com.soldanix.zapbuddy.ChatWindow.CustomMsgInputClasses;

import app.model.Message;
import app.model.Story2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.legacy.widget.Space;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.ImageUtils;
import com.soldanix.zapbuddy.AppUtilities.ViewAnimator;
import com.soldanix.zapbuddy.CustomChatHolders.QuoteView;
import com.soldanix.zapbuddy.components.AsyncCallback;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.MicrophoneRecorderView;
import com.soldanix.zapbuddy.urlpreview.UrlPreviewCallback;
import com.soldanix.zapbuddy.urlpreview.UrlPreviewData;
import com.soldanix.zapbuddy.urlpreview.UrlPreviewLoader;
import com.vanniktech.emoji.EmojiEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements every callback interface itself, so text edits, clicks, quote events and recorder
 * events all arrive at this one object and share its fields.
 */
public class MessageInputCustom extends RelativeLayout implements TextWatcher, View.OnClickListener, View.OnLongClickListener, QuoteView.QuoteListener, MicrophoneRecorderView.RecorderListener {
    private static final String LOG_TAG = MessageInputCustom.class.getSimpleName();

    /**
     * Milliseconds of idle time after the last edit before the typing timeout fires.
     */
    private int typingDelay;
    /**
     * True from the first non-empty edit until the timeout runnable runs, so onTypingStarted is
     * reported once per burst of typing.
     */
    private boolean typingStarted;
    @Nullable
    private InputListener inputListener;
    @Nullable
    private TypingListener typingListener;
    @Nullable
    private AttachmentListener attachmentListener;
    protected com.vanniktech.emoji.EmojiPopup emojiPopup;
    protected ImageButton emojiButton;
    protected Space sendButtonSpace;
    @Nullable
    private RecordingListener recordingListener;
    private MicrophoneRecorderView recorderView;
    private SlideToCancelAnimator slideToCancel;
    private RecordTimer recordTimer;
    private View recordingContainer;
    private View recordCancel;
    public ImageButton sendButton;
    public ImageButton attachmentButton;
    public EmojiEditText messageInput;
    /**
     * Latest text seen by onTextChanged; dispatchSend sends this value rather than reading the
     * EditText again.
     */
    private CharSequence lastText;
    private QuoteView quoteView;
    @Nullable
    private ReplyListener replyListener;
    private ImageView urlPreviewThumbnail;
    private TextView urlPreviewTitle;
    private TextView urlPreviewSubtitle;
    private ImageButton urlPreviewCross;
    private UrlPreviewLoader urlPreviewLoader;
    private UrlPreviewCallback urlPreviewCallback;
    private ProgressBar urlPreviewProgress;
    /**
     * Cleared by the preview's cross button so loadUrlPreview does nothing; resetInput sets it
     * back after a successful send.
     */
    private boolean urlPreviewEnabled;
    /**
     * True while a preview is loading or shown; it decides which send method dispatchSend calls,
     * and hideUrlPreview returns early while it is false.
     */
    private boolean urlPreviewPending;
    /**
     * URL of the last requested preview, compared by isCurrentUrl so repeated edits around the
     * same link do not reload it.
     */
    private String pendingUrl;
    private LinearLayout urlPreviewLayout;
    private String urlPreviewLink, urlPreviewDescription;
    /**
     * Thumbnail bytes captured when Glide delivers the bitmap; null until then or after the load
     * is cleared.
     */
    private byte[] urlPreviewThumbnailBytes;
    private RelativeLayout disabledInputLayout;
    private TextView disabledInputText;

    /**
     * Only the XML inflation constructor is provided; it builds and styles the whole composer at
     * once.
     */
    public MessageInputCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Sets a TypingListener to MessageInput
     * which will be called when typing starts and when no text was typed
     * for the typing delay.
     *
     * @param listener to set
     */
    public void setTypingListener(TypingListener listener) {
        this.typingListener = listener;
    }

    /**
     * Sets a listener to send button, which will be called when button was clicked.
     *
     * @param listener to set
     */
    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    }

    /**
     * Stops a preview load that is still running when the view leaves its window.
     */
    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (urlPreviewLoader != null)
            urlPreviewLoader.cancel();
    }

    /**
     * Sets a listener to attachments button, which will be called when button was clicked.
     *
     * @param listener to set
     */
    public void setAttachmentsListener(@Nullable AttachmentListener listener) {
        this.attachmentListener = listener;
    }

    public void setReplyMessageListener(@Nullable ReplyListener listener) {
        this.replyListener = listener;
    }

    /**
     * @return EditText from layout
     */
    public EditText getInputEditText() {
        return messageInput;
    }

    /**
     * @return ImageButton from layout
     */
    public ImageButton getButton() {
        return sendButton;
    }

    /**
     * Routes clicks by view id. For send, the field is cleared only when the listener reports
     * success, but the typing timeout is posted without delay in both cases. For the preview
     * cross, previews stay disabled until the next successful send.
     */
    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.messageSendButton:
                boolean sendTextSuccessful = dispatchSend();
                if (sendTextSuccessful) {
                    resetInput();
                }
                // Passing false posts the timeout runnable immediately, so a started typing state
                // ends right after the send attempt.
                restartTypingTimer(false);
                break;
            case R.id.attachmentButton:
                requestAttachments();
                break;

            case R.id.imageButtonUrlPreviewCross:
                urlPreviewEnabled = false;
                hideUrlPreview();
                break;
        }
    }

    /**
     * Non-empty text starts typing once, pushes the timeout back and disables recording so the
     * button acts as send. Typing "h" and then "hi" reports onTypingStarted once and reschedules
     * the timeout twice. Empty text brings back the mic icon and re-enables recording.
     */
    @Override public void onTextChanged(CharSequence input, int start, int before, int count) {
        lastText = input;
        if (!TextUtils.isEmpty(lastText.toString())) {
            if (!typingStarted) {
                typingStarted = true;
                if (typingListener != null) {
                    typingListener.onTypingStarted();
                }
            }
            restartTypingTimer(true);

            recorderView.recordEnabled = false;
            sendButton.setImageResource(R.drawable.ic_send_btn);
        } else {
            recorderView.recordEnabled = true;
            sendButton.setImageResource(R.drawable.ic_mic);
        }
    }

    /**
     * Each edit rescans the trimmed text for links; this is the only place a preview is started
     * from typing.
     */
    @Override public void afterTextChanged(Editable s) {
        detectUrl(s.toString().trim());
    }

    // timer for continuous typing. will get called if typing is stopped at least for duration of typingDelay
    private void restartTypingTimer(boolean scheduleOnly) {
        // Removing the pending runnable first keeps at most one timeout queued. With scheduleOnly
        // true it waits typingDelay; with false it runs on the next pass of the message queue.
        removeCallbacks(typingTimeoutRunnable);
        if (!scheduleOnly) {
            post(typingTimeoutRunnable);
        } else {
            postDelayed(typingTimeoutRunnable, typingDelay);
        }
    }

    /**
     * Reports a timeout only if typing had started, so extra posts while idle stay silent.
     */
    private Runnable typingTimeoutRunnable = new Runnable() {
        @Override public void run() {
            if (typingStarted) {
                typingStarted = false;
                if (typingListener != null) {
                    typingListener.onTypingTimeout();
                }
            }
        }
    };

    /**
     * Previews only the first entry returned by extractUrls. Text with no link hides any pending
     * preview.
     */
    private void detectUrl(String newText) {
        final ArrayList<String> urlFound = DialogUtils.extractUrls(newText);
        if (!urlFound.isEmpty()) {
            loadUrlPreview(urlFound.get(0));
        } else {
            hideUrlPreview();
        }
    }

    public void hideKeyboard() {

        // The window token of this view is used, so the keyboard is hidden whichever child holds
        // focus. A null service is skipped.
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
    }

    /**
     * Cancels recording and clears the text, which also fires the text watcher and so restores the
     * mic icon and hides any preview. It then drops focus, hides the keyboard, clears the quote
     * and preview, and shows the overlay with the given string resource id.
     */
    public void showDisabledNotice(int noticeTextId) {
        recorderView.cancel();
        messageInput.setText("");
        messageInput.clearFocus();
        hideKeyboard();
        clearQuote();
        hideUrlPreview();
        disabledInputLayout.setVisibility(View.VISIBLE);
        disabledInputText.setText(noticeTextId);
    }

    /**
     * Only hides and empties the overlay; the cleared text, quote and preview are not brought
     * back.
     */
    public void hideDisabledNotice() {
        disabledInputLayout.setVisibility(View.GONE);
        disabledInputText.setText("");
    }

    /**
     * Attempt to send input if valid; pass off to client listener
     *
     * @return success, e.g. if rendered message was a success/fail
     */
    private boolean dispatchSend() {
        // With a preview pending, title and subtitle come from the text views, while the link,
        // description and thumbnail bytes come from the stored fields. The bytes may still be null
        // if the thumbnail has not arrived. Without a listener both branches return false, so the
        // input is kept.
        if (urlPreviewPending) {
            return inputListener != null &&
                    inputListener.onSendWithPreview
                            (
                                    lastText,
                                    urlPreviewTitle.getText(),
                                    urlPreviewSubtitle.getText(),
                                    urlPreviewLink,
                                    urlPreviewDescription,
                                    urlPreviewThumbnailBytes
                            );
        } else {
            return inputListener != null && inputListener.onSendText(lastText);
        }
    }

    /**
     * Without an attachment listener the click has no effect.
     */
    private void requestAttachments() {
        if (attachmentListener != null) {
            attachmentListener.onAttachmentsRequested();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Views must exist before any style value is applied, since every step below writes to
        // them.
        initViews(context);

        final MessageInputStyle style = MessageInputStyle.fromAttributes(context, attrs);

        messageInput.setMaxLines(style.getMaxLines());
        messageInput.setHint(style.getHint());
        messageInput.setText(style.getInputText());
        // The style size is applied as raw pixels, not scaled units.
        messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTextSize());
        ViewCompat.setBackground(messageInput, style.getInputBackground());
        // The input background drawable is also used as the cursor drawable.
        setCursor(style.getInputBackground());

        attachmentButton.setVisibility(style.isAttachmentEnabled() ? VISIBLE : GONE);
        attachmentButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_attachment_rotated));
        attachmentButton.getLayoutParams().width = style.getButtonWidth();
        attachmentButton.getLayoutParams().height = style.getButtonHeight();

        emojiButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_emoji_24dp));
        emojiButton.getLayoutParams().width = style.getButtonWidth();
        emojiButton.getLayoutParams().height = style.getButtonHeight();

        sendButton.setImageResource(R.drawable.ic_mic);
        // Layout params are in pixels, so a 48 px attachment width gives a 64 px send button; the
        // send button is sized from the attachment values, not the button values.
        sendButton.getLayoutParams().width = style.getAttachmentWidth() + 16;
        sendButton.getLayoutParams().height = style.getAttachmentHeight() + 16;
        ViewCompat.setBackground(sendButton, style.getSendIcon());


        // The style's max-length value becomes the typing delay and is later used as milliseconds
        // by postDelayed.
        typingDelay = style.getMaxLength();
    }

    private void initViews(Context context) {
        // Inflates layout_message_input into this RelativeLayout, so every findViewById below
        // searches its children.
        inflate(context, R.layout.layout_message_input, this);

        quoteView = findViewById(R.id.layoutQuoteView);

        recordCancel = findViewById(R.id.record_cancel);
        recordingContainer = findViewById(R.id.recording_container);
        // The timer shows elapsed time in record_time and blinks the microphone view. Its limit is
        // 3600 seconds, and at the limit it cancels the recording through the recorder view.
        recordTimer = new RecordTimer(findViewById(R.id.record_time),
                findViewById(R.id.microphone),
                TimeUnit.HOURS.toSeconds(1),
                () -> {cancelRecording();}
                );
        slideToCancel = new SlideToCancelAnimator(findViewById(R.id.slide_to_cancel));
        recorderView = findViewById(R.id.recorder_view);

        // The cancel control appears only in locked recording mode; see onRecordLock.
        recordCancel.setOnClickListener(v -> onRecordCancelClick(v));

        disabledInputLayout = findViewById(R.id.relativeLayoutDisableInput);
        disabledInputText = findViewById(R.id.textToolBarDisable);
        messageInput = findViewById(R.id.messageInput);
        emojiButton = findViewById(R.id.emojiButton);
        sendButton = findViewById(R.id.messageSendButton);
        attachmentButton = findViewById(R.id.attachmentButton);
        sendButtonSpace = findViewById(R.id.sendButtonSpace);
        urlPreviewLayout = findViewById(R.id.layoutUrlPreview);
        urlPreviewProgress = findViewById(R.id.progressBarUrlPreview);
        urlPreviewTitle = findViewById(R.id.textViewUrlPreviewTitle);
        urlPreviewSubtitle = findViewById(R.id.textViewUrlPreviewSubTitle);
        urlPreviewThumbnail = findViewById(R.id.imageViewUrlPreviewThumbnail);
        urlPreviewCross = findViewById(R.id.imageButtonUrlPreviewCross);
        // The preview strip starts hidden; showUrlPreviewLoading makes it visible.
        urlPreviewLayout.setVisibility(GONE);

        // The recorder view reports its lifecycle back here through the RecorderListener methods
        // below.
        recorderView.setListener(this);

        urlPreviewCross.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        // The text watcher is registered after recorderView is found, because onTextChanged writes
        // to recorderView.
        messageInput.addTextChangedListener(this);
        // This setText fires the watcher, which sets the mic icon. Because urlPreviewPending is
        // still false, hideUrlPreview returns before using the loader, which is only created on
        // the next line.
        resetInput();
        initUrlPreview();

        initEmojiPopup();
    }

    /**
     * Called by RecordTimer when the one-hour limit is reached.
     */
    private void cancelRecording() {
        recorderView.cancel();
    }

    private void onRecordCancelClick(View v) {
        recorderView.cancel();
    }

    /**
     * Re-enables recording and previews, then clears the text. Clearing fires the watcher, which
     * resets the icon and hides any preview. The quote bar is left as it is.
     */
    private void resetInput() {
        recorderView.recordEnabled = true;
        urlPreviewEnabled = true;
        messageInput.setText("");
    }

    private void initUrlPreview() {
        // A single loader is shared by all preview loads; loadUrlPreview cancels the previous
        // request before starting a new one.
        urlPreviewLoader = new UrlPreviewLoader();
        createUrlPreviewCallback();
    }

    private void initEmojiPopup() {
        // The popup is anchored to this view's root and types into messageInput; its shown and
        // dismissed callbacks swap the emoji button between a keyboard icon and an emoji icon.
        emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(this)
                .setOnEmojiPopupShownListener((com.vanniktech.emoji.listeners.OnEmojiPopupShownListener) () -> showKeyboardIcon())
                .setOnEmojiPopupDismissListener((com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener) () -> showEmojiIcon())
                .build(messageInput);
        emojiButton.setOnClickListener(new OnClickListener() {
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

    //region Custom Cursor Set
    /**
     * Method which set input cursor drawable.
     *
     * @param cursorDrawable cursor drawable
     */
    private void setCursor(@Nullable final Drawable cursorDrawable) {
        if (cursorDrawable == null) {
            return;
        }
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // Get the editor
            Object editor;
            Class<?> clazz;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                editor = messageInput;
                clazz = TextView.class;
            } else {
                field = TextView.class.getDeclaredField("mEditor");
                field.setAccessible(true);
                editor = field.get(messageInput);
                clazz = editor.getClass();
            }

            field = clazz.getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // The array holds two entries, and both are set to the same drawable.
            field.set(editor, new Drawable[]{cursorDrawable, cursorDrawable});
        } catch (Exception ignored) {
        }
    }
    //endregion

    private boolean isCurrentUrl(String url) {
        // An empty or null pendingUrl never matches, so the first link found is always loaded.
        if (TextUtils.isEmpty(pendingUrl))
            return false;
        else
            return pendingUrl.equals(url);
    }

    public void showUrlPreview(final UrlPreviewData data, final boolean isCanceled) {
        // A cancelled result or empty URL keeps the loading state, leaving the spinner visible
        // instead of hiding the strip.
        if (isCanceled || data.getUrl().equals("")) {
            showUrlPreviewLoading();
            return;
        }
        // The strip was already made visible by showUrlPreviewLoading, so only its contents and
        // spinner change here.
        urlPreviewPending = true;
        urlPreviewProgress.setVisibility(GONE);
        urlPreviewTitle.setText(DialogUtils.formatText(data.getTitle()));
        urlPreviewSubtitle.setText(DialogUtils.formatText(data.getSubtitle()));
        urlPreviewLink = data.getUrl();
        // A description equal to "Loading..." (ignoring case) is not stored, leaving the empty
        // value set by showUrlPreviewLoading.
        if (!data.getDescription().equalsIgnoreCase("Loading..."))
            urlPreviewDescription = data.getDescription();
        // Only the first thumbnail is used. It is fetched as a 90×90 centre-cropped bitmap without
        // disk caching.
        if (data.getThumbnails().size() >= 1) {
            urlPreviewThumbnail.setVisibility(VISIBLE);
            String imageUrl = (String) data.getThumbnails().get(0);
            GlideHelper.glideWith(this)
                    .asBitmap()
                    .load(imageUrl)
                    .override(90, 90)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, @Nullable final com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // The bitmap is kept as bytes so dispatchSend can pass it to
                            // onSendWithPreview.
                            urlPreviewThumbnailBytes = ImageUtils.toByteArray(resource);
                            urlPreviewThumbnail.setImageBitmap(resource);
                        }

                        // When Glide clears the target, the bytes and image are dropped together,
                        // so a send never carries a thumbnail that is no longer shown.
                        @Override public void onLoadCleared(final @Nullable Drawable placeHolder) {
                            super.onLoadCleared(placeHolder);
                            urlPreviewThumbnailBytes = null;
                            urlPreviewThumbnail.setImageDrawable(null);
                            urlPreviewThumbnail.setVisibility(View.GONE);
                        }
                    });
        } else {
            urlPreviewThumbnail.setVisibility(View.GONE);
        }
    }

    /**
     * Marks a preview as pending and empties every field. A send made during loading therefore
     * uses onSendWithPreview with an empty title, link and description and null bytes.
     */
    private void showUrlPreviewLoading() {
        urlPreviewPending = true;
        urlPreviewTitle.setText("");
        urlPreviewSubtitle.setText("");
        urlPreviewLink = "";
        urlPreviewDescription = "";
        urlPreviewThumbnailBytes = null;
        urlPreviewThumbnail.setImageDrawable(null);
        urlPreviewProgress.setVisibility(VISIBLE);
        urlPreviewLayout.setVisibility(VISIBLE);
    }

    public void hideUrlPreview() {
        // The early return makes this cheap on every edit without a link.
        if (!urlPreviewPending) return;

        urlPreviewLoader.cancel();
        urlPreviewPending = false;
        urlPreviewThumbnailBytes = null;
        urlPreviewLink = "";
        urlPreviewDescription = "";
        // Resetting pendingUrl lets the same link load again after the preview is dismissed. Title
        // and subtitle text are left as they are and are overwritten on the next preview.
        pendingUrl = "";
        urlPreviewLayout.setVisibility(GONE);
        urlPreviewProgress.setVisibility(GONE);
    }

    /**
     * Focus is requested before asking for the keyboard, and the window's soft input state is set
     * to visible. Any exception, including a null input method service, is logged and ignored.
     */
    public void showKeyboard(Activity activity) {
        try {
            messageInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            Log.w(LOG_TAG, "ignore keyboard exception");
        }
    }

    @Override
    public void onRecordStart() {
        // Forwarded as soon as the recorder starts, before the began animation in onRecordBegan.
        if(recordingListener != null)
            recordingListener.onRecordStarted();
    }

    public void showQuotedMessage(Message message) {
        // Binds with this view as the QuoteListener, so the quote's shown and closed events come
        // back to onQuoteShown and onQuoteClosed.
        quoteView.bindMessage(message, this, true);
        quoteView.setVisibility(View.VISIBLE);
    }

    public void clearQuote() {
        quoteView.hide();
    }


    public void showQuotedStory(Story2 story) {
        // Story replies use the same quote bar, with bindReply in place of bindMessage.
        quoteView.bindReply(story, this);
        quoteView.setVisibility(VISIBLE);
    }

    public void clearQuoteView() {
        // Same effect as clearQuote.
        quoteView.hide();
    }

    /**
     * Does nothing if the user dismissed previews or the URL is already pending. Otherwise it
     * cancels the running load, records the URL, shows the loading state and starts a new load.
     * Typing "x.com" and then "x.com/a" loads twice because the strings differ.
     */
    public void loadUrlPreview(String url) {
        if (!urlPreviewEnabled)
            return;

        if (isCurrentUrl(url))
            return;

        urlPreviewLoader.cancel();
        pendingUrl = url;

        showUrlPreviewLoading();

        // Load the preview for the new url
        urlPreviewLoader.load(urlPreviewCallback, url);
    }

    private void createUrlPreviewCallback() {
        // Every loaded result, including cancelled ones, goes to showUrlPreview along with its
        // flag; the separate cancellation callback does nothing.
        urlPreviewCallback = new UrlPreviewCallback() {
            @Override
            public void onPreviewLoaded(UrlPreviewData previewData, final boolean isCancelled) {
                showUrlPreview(previewData, isCancelled);
            }

            @Override
            public void onPreviewCancelled() {
            }
        };
    }

    @Override
    public void onRecordBegan() {

        if (recordingListener != null) recordingListener.onRecordAnimating();
        recordTimer.start();
        slideToCancel.fadeIn();

        ViewAnimator.animateOut(emojiButton, 150, View.INVISIBLE);
        ViewAnimator.animateOut(messageInput, 150, View.INVISIBLE);
        ViewAnimator.animateOut(attachmentButton, 150, View.INVISIBLE);
        sendButton.animate().alpha(0).setDuration(150).start();
    }

    @Override
    public void onRecordEnd() {
        // Records of 1000 ms or less count as too short: releasing at 800 ms shows a hint toast
        // and reports cancel, while 1500 ms reports sent. Without a listener nothing is reported,
        // but finishRecording still restores the UI.
        long elapsedTime = finishRecording();

        if (recordingListener != null) {
            Log.d(LOG_TAG, "Elapsed time: " + elapsedTime);
            if (elapsedTime > 1000L) recordingListener.onRecordSent();
            else {
                Toast.makeText(getContext(),
                        com.soldanix.zapbuddy.R.string.InputPanel_tap_and_hold_to_record_a_voice_message_release_to_send,
                        Toast.LENGTH_SHORT)
                        .show();
                recordingListener.onRecordCancelled();
            }
        }
    }

    @Override
    public void onRecordMove(float offset, float absoluteX) {
        slideToCancel.slideTo(offset);

        int orientation = ViewCompat.getLayoutDirection(this);
        float position = absoluteX / recordingContainer.getWidth();
        if ((orientation == View.LAYOUT_DIRECTION_LTR && position <= 0.5) ||
                (orientation == View.LAYOUT_DIRECTION_RTL && position >= 0.6)) {
            recorderView.cancel();
        }
    }

    @Override
    public void onRecordCancel() {
        finishRecording();
        if (recordingListener != null) recordingListener.onRecordCancelled();

    }

    /**
     * Hides the cancel control, restores the mic icon and recording, then starts the 200 ms
     * slide-out. It stops the timer to get the elapsed milliseconds, which it returns. The hidden
     * controls are animated back only when the slide-out's AsyncResult completes.
     */
    private long finishRecording() {
        recordCancel.setVisibility(GONE);

        recorderView.recordEnabled = true;
        sendButton.setImageResource(R.drawable.ic_mic);
        AsyncResult<Void> finishBlink = slideToCancel.slideOutAndAwait();
        long result = recordTimer.stop();
        finishBlink.addCallback(new AsyncCallback<Void>() {
            @Override public void onResult(Void result) {
                ViewAnimator.animateIn(emojiButton, 150);
                ViewAnimator.animateIn(messageInput, 150);
                ViewAnimator.animateIn(attachmentButton, 150);
                sendButton.animate().alpha(1).setDuration(150).start();
            }
        });
        return result;
    }

    @Override
    public void onRecordLock() {
        slideToCancel.slideOutAndAwait();
        recordCancel.setVisibility(View.VISIBLE);

        recorderView.recordEnabled = false;
        sendButton.setImageResource(R.drawable.ic_send_btn);
        sendButton.animate().alpha(1).setDuration(150).start();
        if (recordingListener != null) recordingListener.onRecordLocked();
    }

    public boolean isRecording() {
        return recorderView.isRecording();
    }

    public void startRecorder() {
        recorderView.start();
    }

    /**
     * Besides cancelling, this ends any typing state at once.
     */
    public void stopRecording() {
        recorderView.cancel();
        restartTypingTimer(false);
    }

    @Override
    public void onQuoteShown() {
        if(replyListener != null)
            replyListener.onReplyCancelled();
    }

    @Override
    public void onQuoteClosed() {
        if(replyListener != null)
            replyListener.onReplyClosed();
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

    }

    @Override
    public boolean onLongClick(final View view) {
        return false;
    }

    /**
     * A self-rescheduling one-second ticker that shows elapsed recording time and blinks a view. A
     * startTime of 0 marks it as stopped, and the next pending tick then returns without
     * rescheduling.
     */
    private static class RecordTimer implements Runnable {
        private final TextView timerText;
        private final View blinkView;
        private final long limitSeconds;
        private final Runnable onLimitReached;

        private long startTime;

        private RecordTimer(TextView timerText, final View blinkView, long limitSeconds,
                            Runnable onLimitReached) {
            this.timerText = timerText;
            this.blinkView = blinkView;
            this.limitSeconds = limitSeconds;
            this.onLimitReached = onLimitReached;
        }

        /**
         * The text starts at "00:00" and the first tick comes one second later.
         */
        public void start() {
            startTime = System.currentTimeMillis();
            timerText.setText(DateUtils.formatElapsedTime(0L));
            ViewAnimator.animateIn(timerText, 150);
            DialogUtils.runDelayed(this, TimeUnit.SECONDS.toMillis(1));

            blinkView.setVisibility(View.VISIBLE);
            blinkView.startAnimation(createBlinkAnimation());
        }

        /**
         * Returns elapsed milliseconds and zeroes startTime, which ends the tick loop.
         */
        public long stop() {
            long result = System.currentTimeMillis() - startTime;
            startTime = 0;

            ViewAnimator.animateOut(timerText, 150, View.INVISIBLE);
            blinkView.clearAnimation();
            ViewAnimator.animateOut(blinkView, 150, View.INVISIBLE);

            return result;
        }

        @Override public void run() {
            // A stale tick after stop exits here, so no further ticks are queued.
            if (startTime <= 0) return;
            final long elapsedTime = System.currentTimeMillis() - startTime;
            final long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
            // At 3600 seconds the limit callback runs and no further tick is queued. Below it, 65
            // seconds shows as "01:05".
            if (elapsedSeconds >= limitSeconds) {
                onLimitReached.run();
                return;
            }

            timerText.setText(DateUtils.formatElapsedTime(elapsedSeconds));

            DialogUtils.runDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }

        /**
         * Fades alpha from 0 to 1 over one second, repeated forever and shaped by triangleWave.
         */
        private static Animation createBlinkAnimation() {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setInterpolator(createBlinkInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(1000);
            return animation;
        }

        private static Interpolator createBlinkInterpolator() {
            return input -> triangleWave(input);
        }

        /**
         * Scales input by 5. Alpha rises from 0 to 1 over the first fifth of the cycle, holds at 1
         * until 0.6, falls to 0 by 0.8 and stays there. For example, 0.1 gives 0.5, 0.4 clamps to
         * 1 and 0.7 gives 0.5.
         */
        private static float triangleWave(float input) {
            float v = input * 5;
            if (v > 1f) v = 4 - v;
            v = Math.max(0, Math.min(1, v));
            return v;
        }
    }

    /**
     * Drives the slide-to-cancel hint: fade in, follow the finger, then slide back and fade out.
     */
    private static class SlideToCancelAnimator {
        private final View view;

        SlideToCancelAnimator(View view) {
            this.view = view;
        }

        public void fadeIn() {
            ViewAnimator.animateIn(view, 150);
        }

        public AsyncResult<Void> slideOutAndAwait() {
            // The result is completed by a 200 ms delayed post that matches the animation's
            // duration, not by an animation listener; callers chain the restore animations on it.
            AsyncResult<Void> result = new AsyncResult<Void>();
            AnimationSet set = new AnimationSet(true);
            // The translation runs from the view's current translationX property back to 0,
            // alongside a fade to transparent.
            set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, view.getTranslationX(), Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
            set.addAnimation(new AlphaAnimation(1, 0));
            set.setDuration(200);
            set.setFillBefore(true);
            set.setFillAfter(false);

            // Complete the result after the animation's duration
            view.postDelayed(() -> complete(result), 200);

            view.setVisibility(View.GONE);
            view.startAnimation(set);
            return result;
        }

        private static void complete(AsyncResult<Void> result) {
            result.setResult(null);
        }

        void slideTo(float offset) {
            // A zero-duration translate with fill-after holds the view at the given offset until
            // the next animation replaces it.
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE, offset, Animation.ABSOLUTE, offset, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(0);
            animation.setFillAfter(true);
            animation.setFillBefore(true);
            view.startAnimation(animation);
        }

    }

    /**
     * Notified when the attachment button is tapped.
     */
    public interface AttachmentListener {
        void onAttachmentsRequested();
    }

    /**
     * This class reports onRecordStarted first, then onRecordAnimating, optionally onRecordLocked,
     * and ends each recording with either onRecordSent or onRecordCancelled.
     */
    public interface RecordingListener {
        void onRecordStarted();
        void onRecordAnimating();
        void onRecordLocked();
        void onRecordCancelled();
        void onRecordSent();
    }

    /**
     * Returning true from either method makes the composer clear its input. onSendWithPreview is
     * used instead of onSendText whenever a preview is pending.
     */
    public interface InputListener {
        boolean onSendText(CharSequence text);
        boolean onSendWithPreview(CharSequence text, CharSequence urlPreviewTitle, CharSequence urlPreviewSubtitle,
                                  CharSequence urlPreviewLink, CharSequence urlPreviewDescription, byte[] urlPreviewImage);

    }

    /**
     * Fed by QuoteView callbacks through onQuoteShown and onQuoteClosed.
     */
    public interface ReplyListener {
        void onReplyCancelled();
        void onReplyClosed();
    }

    /**
     * onTypingStarted fires once per burst. onTypingTimeout fires after typingDelay of idle time,
     * or at once after a send attempt or stopRecording.
     */
    public interface TypingListener {
        void onTypingTimeout();
        void onTypingStarted();
    }
}
