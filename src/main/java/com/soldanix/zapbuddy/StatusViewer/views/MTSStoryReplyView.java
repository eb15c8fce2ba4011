/*
 * Provides the reply panel shown under a story, where the user can reply to the story set with
 * setChatHost by sending text, link previews, recorded audio or picked attachments. The host
 * fragment must be passed to attachFragment first: most callbacks return early through isHostGone
 * while no fragment or activity is present. onReplyCancelled builds the reply-context ChatMessage
 * that the send calls pass to ChatAttachmentSender, with the story's sender as recipient, and
 * onReplyClosed clears it. Picker and editor results come back through onActivityResult, and
 * ChatAttachmentSender reports sent messages to onSent, which hands them to upload or sync. A
 * Realm instance is opened at construction and closed in release when the view detaches.
 */
package com.soldanix.zapbuddy.StatusViewer.views;

import app.model.Message;
import app.model.Story2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaUtils;
import com.soldanix.zapbuddy.AppUtilities.MediaValidator;
import com.soldanix.zapbuddy.AppUtilities.ViewAnimator;
import com.soldanix.zapbuddy.ChatWindow.ChatAttachmentSender;
import com.soldanix.zapbuddy.ChatWindow.CustomMsgInputClasses.MessageInputCustom;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.StatusViewer.screen.StoryDisplayFragment;
import com.soldanix.zapbuddy.audio.AudioRecorder;
import com.soldanix.zapbuddy.bluetooth.UploadManager;
import com.soldanix.zapbuddy.components.AsyncResult;
import com.soldanix.zapbuddy.components.AttachmentHelper;
import com.soldanix.zapbuddy.components.AttachmentMenu;
import com.soldanix.zapbuddy.components.SettableAsyncResult;
import com.soldanix.zapbuddy.listeners.UriCallback;
import com.soldanix.zapbuddy.model.ChatMessage;
import com.soldanix.zapbuddy.permissions.PermissionHelper;
import com.soldanix.zapbuddy.protocol.MessageTypes;
import com.soldanix.zapbuddy.bluetooth.MessageSyncManager;
import com.soldanix.zapbuddy.sync.MediaFiles;
import com.soldanix.zapbuddy.transfer.MessageSendCallback;

import io.realm.Realm;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the input's attachment, input, recording and reply callbacks as well as
 * ChatAttachmentSender.SendCallback and UriCallback, so the send helpers take this view itself as
 * their callback.
 */
public class MTSStoryReplyView extends ConstraintLayout implements MessageInputCustom.AttachmentListener,
        MessageInputCustom.InputListener,
        MessageInputCustom.RecordingListener,
        MessageInputCustom.ReplyListener,
        ChatAttachmentSender.SendCallback,UriCallback {

    private static final String TAG = MTSStoryReplyView.class.getSimpleName();
    private LinearLayout replyLayout, replyTopLayout;
    private MessageInputCustom messageInput;
    private AudioRecorder audioRecorder;
    private Fragment fragment;
    private Realm realm;
    /**
     * The story being replied to. Its sender is the recipient of every reply, and its type, id and
     * body feed the reply context. It is null before setChatHost and after release.
     */
    private Story2 chatHost;
    /**
     * The height of the message input, measured on first layout. It is the translation that pushes
     * replyLayout down out of view while the panel is hidden.
     */
    private long inputHeight;
    /**
     * The reply-context message built in onReplyCancelled and passed to each send. It is null
     * until then, and again after onReplyClosed or release.
     */
    private ChatMessage storyMessage;
    /**
     * Created in attachFragment. It keeps the pending camera Uri read back in onActivityResult,
     * and it launches the contact picker.
     */
    private AttachmentHelper attachmentHelper;

    public MTSStoryReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        inflate(context, R.layout.layout_message_reply_story, this);
        replyLayout = (LinearLayout) findViewById(R.id.linearLayoutReply);
        replyTopLayout = (LinearLayout) findViewById(R.id.linearLayoutReplyTop);
        messageInput = (MessageInputCustom) findViewById(R.id.layoutMessageInput);
        messageInput.setInputListener(this);
        messageInput.setRecordingListener(this);
        messageInput.setAttachmentsListener(this);
        messageInput.setReplyMessageListener(this);
        // Text longer than 6000 characters is cut by the length filter rather than rejected.
        messageInput.getInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6000)});
        audioRecorder = new AudioRecorder(getContext());
        // This Realm is opened once per view instance and closed by release, so it cannot be used
        // after onDetachedFromWindow.
        realm = Realm.getDefaultInstance();
        // The input's height is only known after the first layout pass. The listener removes
        // itself so it runs once, then parks replyLayout that far down, hidden until
        // showReplyPanel animates it to 0.
        messageInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                messageInput.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                inputHeight = messageInput.getHeight();
                replyLayout.setTranslationY(inputHeight);
            }
        });
    }

    /**
     * Must be called before panel, recording or attachment callbacks can act, since isHostGone
     * checks this fragment. The AttachmentHelper is built from the fragment's activity at this
     * point.
     */
    public void attachFragment(Fragment fragment) {
        this.fragment = fragment;
        attachmentHelper = new AttachmentHelper(fragment.getActivity());
    }

    public void setChatHost(Story2 chatHost) {
        this.chatHost = chatHost;
    }

    /**
     * The Realm is closed only if it is still open, so a second call does not close it twice.
     * Dropping the fragment afterwards makes isHostGone true, so the host-checked callbacks return
     * early.
     */
    public void release() {

        if (!realm.isClosed()) {
            realm.close();
        }
        this.storyMessage = null;
        this.fragment = null;
        this.chatHost = null;
    }

    public void resetInput() {
        messageInput.stopRecording();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching releases resources, so a reattached view has a closed Realm and no fragment
        // until attachFragment and setChatHost are called again.
        release();
    }

    @Override
    public void onReplyCancelled() {

        // With no story set there is nothing to quote, so only the quote UI is cleared.
        if (chatHost == null) {
            messageInput.clearQuote();
        } else {

            // Otherwise a fresh reply-context message is built from the story on each call,
            // replacing any earlier one.
            storyMessage = new ChatMessage();
            storyMessage.setStoryReply(true);
            storyMessage.setReplyStoryType(chatHost.getStoryType());
            storyMessage.setReplyStoryId(chatHost.getStoryId());
            storyMessage.setReplyStorySenderId(chatHost.getSender().getId());
            // isReplyStoryPlain depends on the story type set just above. Plain stories quote
            // their media text, and other stories quote their body.
            if (storyMessage.isReplyStoryPlain()) {
                storyMessage.setReplyStoryBody(chatHost.getMediaText());
            } else {
                // The length check uses the plain-text form. A 200-character stripped body is cut
                // to 130 by truncateText, while a 50-character one stores the story's unstripped
                // body as it is.
                String strippedBody = DialogUtils.toPlainText(chatHost.getStoryBody());
                if(strippedBody.length() > 130) {
                    strippedBody = ChatAttachmentSender.truncateText(strippedBody, 130);
                } else {
                    strippedBody = chatHost.getStoryBody();
                }
                storyMessage.setReplyStoryBody(strippedBody);
            }
        }

    }

    @Override
    public void onReplyClosed() {
        storyMessage = null;
    }

    @Override
    public boolean onSendText(CharSequence input) {
        // While a recording is active, the send action calls startRecorder and returns false
        // instead of sending text.
        if (messageInput.isRecording()) {
            messageInput.startRecorder();
            return false;
        } else {

            // Sends a text reply with empty preview fields and the reply context, addressed to the
            // story's sender. chatHost is dereferenced without a check, so setChatHost must have
            // been called.
            ChatAttachmentSender.sendTextMessage(input,
                    "" ,
                    "" ,
                    "" ,
                    "" ,
                    null ,
                    storyMessage ,
                    null ,
                    chatHost.getSender() ,
                    this);
            return true;
        }
    }

    @Override
    public boolean onSendWithPreview(CharSequence input,
                                     CharSequence title,
                                     CharSequence description,
                                     CharSequence url,
                                     CharSequence urlTitle,
                                     byte[] previewImg) {
        // The preview image bytes are not forwarded. Only the title, description, url and url
        // title go with the text.
        messageInput.hideUrlPreview();
        ChatAttachmentSender.sendTextMessage(input, title, description, url, urlTitle, null, storyMessage, null, chatHost.getSender(), this);
        return  true;
    }

    @Override
    public void onAttachmentsRequested() {

        if (isHostGone()) {return;}

        // Menu selections come back through OptionSelectedListener to onMenuOptionSelected.
        AttachmentMenu.MenuListener listener = new OptionSelectedListener();
        AttachmentMenu menu = new AttachmentMenu(getContext(),
                null, listener, true);

        menu.show(fragment.getActivity(), messageInput.attachmentButton);
    }

    @Override
    public void onRecordAnimating() {

        if (isHostGone()) {return;}

        // At recording start there is a short 20 ms vibration, and the screen is kept on until
        // onRecordSent or onRecordCancelled clears the flag.
        Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(20);
        }

        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioRecorder.start();

    }

    @Override
    public void onRecordSent() {

        if (isHostGone()) {return;}

        Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(20);
        }

        // Clears the keep-screen-on flag set in onRecordAnimating before the recorder is stopped.
        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // stop delivers the recorded file's Uri and a Long asynchronously. Only the Uri is used
        // here.
        audioRecorder.stop().addListener(new AsyncResult.FutureListener<Pair<Uri, Long>>() {
            @Override
            public void onSuccess(final Pair<Uri, Long> result) {

                // The whole recording is read into memory. A null buffer means it could not be
                // read, and the user gets the record-failure toast.
                byte[] buffer = MediaFiles.readFileBytes(result.first.getPath());

                if(buffer != null) {
                    // Audio over the validator's limit is not sent; the size-limit toast is shown
                    // instead.
                    if (MediaValidator.create().isWithinAudioLimit(getContext(), result.first)) {
                        ChatAttachmentSender.sendBytesMessageWithCallback(buffer,
                                "" ,
                                "" ,
                                "" ,
                                storyMessage ,
                                MessageTypes.MessageType.MTSMT4 ,
                                null ,
                                chatHost.getSender() ,
                                MTSStoryReplyView.this);
                    } else {
                        Toast.makeText(getContext(), R.string.ChatView_attachment_exceeds_size_limits, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.ChatView_unable_to_record_audio, Toast.LENGTH_SHORT).show();
                }
                // The temporary recording is discarded on every success path, once its bytes have
                // been handed off or rejected.
                audioRecorder.discard(result.first);
            }

            @Override
            public void onFailure(ExecutionException e) {
                // A failed stop shows the same toast as an unreadable recording.
                Toast.makeText(getContext(), R.string.ChatView_unable_to_record_audio, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onRecordCancelled() {

        if (isHostGone()) {return;}

        // Cancelling vibrates for 50 ms, longer than the 20 ms used when recording starts or is
        // sent.
        Vibrator vibrator = (Vibrator) fragment.getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(50);
        }

        fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audioRecorder.stop().addListener(new AsyncResult.FutureListener<Pair<Uri, Long>>() {
            @Override
            public void onSuccess(final Pair<Uri, Long> result) {
                // Deleting the discarded recording runs on the thread pool executor, off the main
                // thread, and can run in parallel with other AsyncTasks.
                new AsyncTask<Void, Void, Void>() {
                    @SuppressLint("StaticFieldLeak")
                    @Override
                    protected Void doInBackground(Void... params) {
                        audioRecorder.discard(result.first);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // A failed stop after a cancel is ignored.
            @Override
            public void onFailure(ExecutionException e) {
            }
        });
    }

    /**
     * Locking a recording needs no action here.
     */
    @Override
    public void onRecordLocked() {
    }

    @Override
    public void onRecordStarted() {

        if (isHostGone()) {return;}

        // Asks for the microphone permission only when it has not been granted, with a rationale
        // screen and a denial message.
        PermissionHelper.with(fragment)
                .request(new String[]{Manifest.permission.RECORD_AUDIO})
                .ifNecessary()
                .withRationale(fragment.getString(R.string.ChatView_to_send_audio_messages_allow_zapbuddy_access_to_your_microphone),
                        new int[]{R.drawable.ic_mic})
                .withDenialMessage(fragment.getString(R.string.ChatView_zapbuddy_requires_the_microphone_permission_in_order_to_send_audio_messages))
                .execute();
    }

    @Override
    public void onSent(Message message, boolean onImmediateDispatch) {

        // The message id is posted on the EventBus before the host check, so it is published even
        // when the fragment is gone.
        EventBus.getDefault().post(new DataModels.LinkHolder(message.getMessageId()));

        if (isHostGone()) {return;}

        // The host fragment must be a StoryDisplayFragment; the cast resumes story playback once a
        // reply has been sent.
        Toast.makeText(getContext(), R.string.StoryDisplayFragment_sending_reply, Toast.LENGTH_SHORT).show();
        ((StoryDisplayFragment) fragment).resumeFromReply();

        if(message.isMediaMessage()) {
            // Media is queued for upload unless it is a video while MediaValidator reports the
            // limit as bypassed, in which case nothing is queued here. Non-media messages go
            // straight to the sync service.
            if (!message.isVideoMessage() || !MediaValidator.isLimitBypassed()) {
                MessageSendCallback callback = new MessageSendCallback();
                UploadManager.getInstance().queueMessage(message);
            }
        } else {
            MessageSyncManager.sendMessageToService(message);
        }

    }

    /**
     * Forwards attachment menu choices to onMenuOptionSelected.
     */
    private class OptionSelectedListener implements AttachmentMenu.MenuListener {

        @Override
        public void onOptionSelected(int option) {
            onMenuOptionSelected(option);
        }
    }

    /**
     * Slides replyLayout up from inputHeight to 0 and expands the top bar over 400 ms, then shows
     * the quoted story and opens the keyboard. It needs an attached fragment and a story.
     */
    public void showReplyPanel() {

        if (isHostGone()) {return;}

        replyLayout.clearAnimation();
        replyLayout.animate().setDuration(400L).translationY(0).start();
        ViewAnimator.expand(replyTopLayout, 400);
        messageInput.showQuotedStory(chatHost);
        messageInput.showKeyboard(fragment.getActivity());

    }

    /**
     * Reverses showReplyPanel. It runs without a host check because it only touches this view's
     * children and the input.
     */
    public void hideReplyPanel() {
        replyLayout.clearAnimation();
        replyLayout.animate().setDuration(400L).translationY(inputHeight).start();
        ViewAnimator.collapse(replyTopLayout, 400);
        messageInput.clearQuoteView();
        messageInput.hideKeyboard();
    }


    /**
     * Options map as follows: 1 media, 2 camera, 3 video, 4 location, 5 contact, 6 audio, 7
     * document. Any other value does nothing.
     */
    private void onMenuOptionSelected(int option) {
        Log.i(TAG, "Selected: " + option);

        if(isHostGone()) {return;}

        switch (option) {
            case 1:
                // The media picker gets the recipient's user number.
                AttachmentHelper.startMediaPicker(fragment, chatHost.getSender().getUserNumber(), AttachmentHelper.REQUEST_MEDIA);
                break;
            case 2:
                AttachmentHelper.startCamera(fragment, AttachmentHelper.REQUEST_CAMERA);
                break;
            case 3:
                AttachmentHelper.startVideoCapture(fragment, AttachmentHelper.REQUEST_VIDEO);
                break;
            case 4:
                AttachmentHelper.startLocationPicker(fragment, AttachmentHelper.REQUEST_LOCATION);
                break;
            case 5:
                attachmentHelper.startContactPicker(fragment, AttachmentHelper.REQUEST_CONTACT);
                break;
            case 6:
                AttachmentHelper.startAudioPicker(fragment, AttachmentHelper.REQUEST_AUDIO);
                break;
            case 7:
                AttachmentHelper.startDocumentPicker(fragment, AttachmentHelper.REQUEST_DOCUMENT);
                break;
        }
    }

    /**
     * The host fragment must forward its results here. Several picks go through an editor first,
     * which returns REQUEST_EDITED_MEDIA before anything is sent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (isHostGone()) {return;}

        switch (requestCode) {
            // Edited images and GIFs come back here and are read and sent by sendMediaFromIntent.
            case AttachmentHelper.REQUEST_EDITED_MEDIA:
                sendMediaFromIntent(data);
                break;
            case AttachmentHelper.REQUEST_MEDIA:
                ChatAttachmentSender.sendMediaFromFragment(fragment, data, storyMessage, null, chatHost.getSender(), AttachmentHelper.REQUEST_EDITED_MEDIA, this, this);
                break;
            case AttachmentHelper.REQUEST_DOCUMENT:
                // Documents go through sendFileFromIntent, while audio picks below go through
                // sendDocumentFromIntent.
                ChatAttachmentSender.sendFileFromIntent(fragment.getActivity(), data, storyMessage, null, chatHost.getSender(), this);
                break;
            case AttachmentHelper.REQUEST_AUDIO:
                ChatAttachmentSender.sendDocumentFromIntent(fragment.getActivity(), data, storyMessage, null, chatHost.getSender(), this);
                break;
            case AttachmentHelper.REQUEST_GIF:
                // GIF picks open the GIF editor, which reports back with REQUEST_EDITED_MEDIA.
                ChatAttachmentSender.openGifPicker(fragment, data.getData() , AttachmentHelper.REQUEST_EDITED_MEDIA);
                break;
            case AttachmentHelper.REQUEST_CAMERA:
                // Camera results use the pending Uri held by attachmentHelper rather than the
                // intent data.
                ChatAttachmentSender.openJpegEditor(fragment, attachmentHelper.getPendingUri() , AttachmentHelper.REQUEST_EDITED_MEDIA, true);
                break;
            case AttachmentHelper.REQUEST_VIDEO:
                ChatAttachmentSender.sendMediaFromActivity(fragment.getActivity(), data, storyMessage, null, chatHost.getSender(), AttachmentHelper.REQUEST_EDITED_MEDIA, this, this);
                break;
            case AttachmentHelper.REQUEST_LOCATION:
                ChatAttachmentSender.sendLocationFromIntent(data, storyMessage, null, chatHost.getSender(), this);
                break;
            case AttachmentHelper.REQUEST_CONTACT:
                // Contact picks open the share editor first, and are sent when it returns with
                // REQUEST_CONTACT_SHARE.
                ChatAttachmentSender.openContactShareEditor(fragment.getActivity(), data, AttachmentHelper.REQUEST_CONTACT_SHARE);
                break;
            case AttachmentHelper.REQUEST_CONTACT_SHARE:
                ChatAttachmentSender.sendContactFromIntent(data, storyMessage, null, chatHost.getSender(), this);
                break;
            case AttachmentHelper.REQUEST_CONTACT_ADDED:
                ChatAttachmentSender.cancelPending();
                break;
        }

    }


    /**
     * Reads the edited media's Uri, caption and MIME type from the editor's extras. GIF MIME types
     * are sent as MTSMT21 and everything else as MTSMT2.
     */
    private void sendMediaFromIntent(Intent data) {

        final String imgUri = data.getStringExtra("selectedUri");
        final String body = data.getStringExtra("extra_media_text");
        final MessageTypes.MessageType type = MediaUtils.isGifMime(data.getStringExtra("mimeType")) ? MessageTypes.MessageType.MTSMT21 : MessageTypes.MessageType.MTSMT2;
        loadBytesAsync(imgUri).addListener(new AsyncResult.FutureListener<byte[]>() {
            @Override
            public void onSuccess(byte[] buffer) {
                // chatHost is checked again because release may run while the bytes load.
                // Unreadable media is dropped without a message.
                if(buffer != null && chatHost != null) {
                    ChatAttachmentSender.sendBytesMessageWithCallback(buffer,
                            "" ,
                            "" ,
                            body ,
                            storyMessage ,
                            type ,
                            null ,
                            chatHost.getSender() ,
                            MTSStoryReplyView.this);
                }
            }

            @Override
            public void onFailure(ExecutionException e) {

            }
        });
    }

    /**
     * Reads the Uri's bytes in an AsyncTask background step and completes the returned future in
     * onPostExecute on the main thread. Read errors are logged and complete the future with null
     * instead of failing it.
     */
    @SuppressLint("StaticFieldLeak")
    private AsyncResult<byte[]> loadBytesAsync(final String uri) {
        final SettableAsyncResult<byte[]> future = new SettableAsyncResult<byte[]>();
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    return MediaFiles.readUriBytes(getContext(), Uri.parse(uri));
                } catch (Exception e) {
                    Log.w(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] result) {
                future.set(result);
            }
        }.execute();

        return future;
    }

    /**
     * True when no fragment is attached or the fragment has lost its activity. Callbacks that need
     * the activity return early on it.
     */
    private boolean isHostGone() {

        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Receives a processed Uri with its caption. A null Uri shows an error toast and sends
     * nothing.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onUriSelected(Uri uri, String capText, boolean deleteUri) {

        if (uri == null) {
            Toast.makeText(getContext(), R.string.ChatView_something_went_wrong_cropping_video, Toast.LENGTH_SHORT).show();
            return;
        }

        // The file is read off the main thread. The send call and the optional deletion run in
        // onPostExecute on the main thread.
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                try {
                    return MediaFiles.readFileBytes(uri.getPath());
                } catch (Exception e) {
                    Log.w(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(byte[] result) {
                if(result != null && chatHost != null) {

                    ChatAttachmentSender.sendBytesMessageWithCallback(result,
                            "" ,
                            "" ,
                            capText ,
                            storyMessage ,
                            MessageTypes.MessageType.MTSMT3,
                            null ,
                            chatHost.getSender() ,
                            MTSStoryReplyView.this);

                    // The source file is deleted only after a successful read and send call, and
                    // only when deleteUri asks for it. After a failed read the file is kept.
                    if (deleteUri) {
                        MediaFiles.deleteUriFile(uri);
                    }
                }
            }
        }.execute();
    }
}
