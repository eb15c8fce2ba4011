/*
 * Renders a quoted-message preview, either inside a chat bubble or above the message composer, and
 * reports its lifecycle to a QuoteListener. bindMessage first runs applyBubbleStyle, which stores
 * the listener, the composer flag and the referenced ids, and then fills the sender, body, icon
 * and thumbnail through bindMessageContent or bindStory; bindReply does the same for a story being
 * replied to. The inComposer flag chooses the Message fields that are read: the message's own
 * fields in the composer, its reply fields in a bubble. Tapping a bubble quote posts the stored
 * ids on the default EventBus, and hide() closes the view and notifies the listener.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;
import app.model.Story2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.RoundedCornersTransform;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.KeyedRecords;
import com.soldanix.zapbuddy.theme.ThemeUtils;
import com.soldanix.zapbuddy.protocol.MessageTypes.MessageType;
import com.soldanix.zapbuddy.protocol.MessageTypes.StoryType;
import com.vanniktech.emoji.EmojiTextView;

import org.greenrobot.eventbus.EventBus;

public class QuoteView extends FrameLayout {

    private static final String TAG = "QuoteView";
    private ImageView thumbnail;
    private ImageView mediaIcon;
    private EmojiTextView senderText;
    private EmojiTextView bodyText;
    private LinearLayout replyLayout;
    private LinearLayout sideBar;
    private ImageButton closeButton;

    /**
     * Id of the quoted message; set only when the bound message is a reply, otherwise null.
     */
    private String replyMessageId;
    /**
     * Despite its name, holds a story id: the replied story's id from a bubble message, or the
     * story's own id in bindReply.
     */
    private String replySenderId;
    private QuoteView.QuoteListener listener;

    /**
     * Chooses composer mode (own message fields, close button shown, not clickable) over bubble
     * mode (reply fields, clickable).
     */
    private boolean inComposer;

    public QuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child views are looked up only here, so every bind method depends on this having run
        // in the constructor.
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children to this FrameLayout,
        // which is what lets the findViewById calls below resolve.
        inflate(getContext(), R.layout.layout_quote_view, this);

        replyLayout = findViewById(R.id.linearLayoutReplyMessage);
        sideBar = findViewById(R.id.linearLayoutSideBar);
        senderText = findViewById(R.id.textViewReplyMessageSender);
        bodyText = findViewById(R.id.textViewReplyMessageBody);
        mediaIcon = findViewById(R.id.imageViewReplyMessage);
        thumbnail = findViewById(R.id.imageViewThumbnail);
        closeButton = findViewById(R.id.imageButtonCross);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteView.this.hide();
            }
        });

        replyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the two stored ids as subtitle and title; applyBubbleStyle leaves one of
                // them null. Because the layout is made non-clickable in composer mode, this fires
                // only for bubble quotes.
                EventBus.getDefault().post(new DataModels.TextBuilder().setSubtitle(replySenderId).setTitle(replyMessageId));
            }
        });
    }

    public void bindMessage(Message message, QuoteView.QuoteListener listener, boolean isInComposer){
        // Must come first: it sets inComposer and the listener, which the content binding and the
        // notification below read.
        applyBubbleStyle(message,listener,isInComposer);

        // A story reply shown in a bubble displays the story; in the composer the quoted message
        // itself is shown, so its content is always bound.
        if(message.isStoryReply() && !isInComposer){
            bindStory(StoryType.fromInt(message.getReplyStoryType()),message.getReplyStorySender().getName(), message.getReplyStoryBody());
        }else{
            bindMessageContent(message);
        }

        // Notifies only when a listener was passed; binding never sets this view visible again, so
        // after hide() the caller has to show it.
        if (this.listener != null) {
            this.listener.onQuoteShown();
        }

    }

    /**
     * Composer-mode binding for a story; unlike composer mode in bindMessage, the close button
     * stays hidden here.
     */
    public void bindReply(Story2 story, QuoteView.QuoteListener listener){
        this.listener = listener;
        inComposer = true;
        replySenderId = story.getStoryId();
        replyLayout.setClickable(!inComposer);
        replyLayout.setFocusable(!inComposer);
        closeButton.setVisibility(GONE);

        // The composer always uses the theme-tinted styling.
        applyTheme();

        bindStory(StoryType.fromInt(story.getStoryType()), story.getSender().getName(), story.getStoryBody());

        if (this.listener != null) {
            this.listener.onQuoteShown();
        }
    }

    //region BIND MESSAGE STUFF
    private void bindMessageContent(Message message) {

        // In a bubble the quote's details come from the reply fields, and getUrlPreviewUrl is
        // reused per type for a thumbnail source, a duration text, a contact name, a file name or
        // the plain text body.
        MessageType messageType = MessageType.fromInt(inComposer? message.getMsgType() : message.getReplyMsgType());
        String senderName = inComposer? message.getSender().getName() : message.getReplyMsgSender().getName();
        senderText.setText(senderName);

        if(messageType == MessageType.MTSMT2){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_photo_album_white_24);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_image));
            // In the composer the image's message body is passed as the thumbnail source.
            loadThumbnail(inComposer? message.getMsgBody() : message.getUrlPreviewUrl());

        }else if(messageType == MessageType.MTSMT3){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_videocam_black_24dp);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_video));
            loadThumbnail(inComposer? message.getMsgBody() : message.getUrlPreviewUrl());

        }else if(messageType == MessageType.MTSMT4){

            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(VISIBLE);

            mediaIcon.setImageResource(R.drawable.ic_mic);

            // The composer formats the numeric duration itself, while a bubble shows the preview
            // text as already formatted.
            String duration = inComposer? DialogUtils.formatDuration(message.getDuration()) : message.getUrlPreviewUrl();
            bodyText.setText(getResources().getString(R.string.QuoteView_type_voice, duration));

        }else if(messageType == MessageType.MTSMT5){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_location);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_location));
            loadThumbnail(inComposer? message.getLocation() : message.getUrlPreviewUrl());

        }else if(messageType == MessageType.MTSMT21){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_gif_filled_white);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_gif));
            loadThumbnail(inComposer? message.getMsgBody() : message.getUrlPreviewUrl());

        }else if(messageType == MessageType.MTSMT22){
            // Stickers show only the icon and a label, with no thumbnail.
            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_sticker_white_24dp);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_sticker));

        }else if(messageType == MessageType.MTSMT23){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_person_default_white_24dp);

            // Stays empty if the composer body cannot be parsed, leaving the body line blank;
            // otherwise the record's key fills the contact string.
            String contactName = "";
            if (inComposer) {
                try {
                    KeyedRecords contact = new KeyedRecords()
                            .parse(DialogUtils.decodeText(message.getMsgBody()));
                    contactName = getResources()
                            .getString(R.string.QuoteView_type_contact, contact.getKey());
                }catch (Exception ex){
                    Log.d(TAG, "invalid JSON");
                }
            }else {
                contactName = getResources()
                        .getString(R.string.QuoteView_type_contact, DialogUtils.decodeText(message.getUrlPreviewUrl()));
            }
            bodyText.setText(contactName);

            // Contact quotes always show the fixed person drawable, circle-cropped and not cached
            // on disk, rather than anything from the message.
            GlideHelper.glideWith(this)
                    .load(Integer.valueOf(R.drawable.ic_person))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .circleCrop()
                    .into(thumbnail);

        }else if(messageType == MessageType.MTSMT24){
            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_headset_white_24dp);

            String duration = inComposer? DialogUtils.formatDuration(message.getDuration()) : message.getUrlPreviewUrl();
            bodyText.setText(getResources().getString(R.string.QuoteView_type_audio, duration));

        }else if(messageType == MessageType.MTSMT25){
            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_file_white_24dp);

            String fileName = inComposer? message.getFileName() : message.getUrlPreviewUrl();
            // A null or empty file name falls back to the unknown-file string before being
            // decoded.
            fileName = TextUtils.isEmpty(fileName) ?
                    getResources().getString(R.string.DocumentMessage_unknown_file) :
                    fileName;
            bodyText.setText(DialogUtils.decodeText(fileName));
            // The preview URL is loaded in both modes even though the thumbnail is hidden for
            // files.
            loadThumbnail(message.getUrlPreviewUrl());

        }else if(messageType == MessageType.MTSMT26){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_zapbuddyar_white);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_ar_element));
            loadThumbnail(inComposer? message.getMsgBody() : message.getUrlPreviewUrl());

        }else{
            // Covers text and any type not matched above: no icon or thumbnail, just the decoded
            // text.
            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(GONE);

            String body = inComposer? message.getMsgBody() : message.getUrlPreviewUrl();
            bodyText.setText(DialogUtils.decodeText(body));

        }
    }

    /**
     * The sender line wraps the story owner's name in the story title string. Only four story
     * types are handled; any other leaves the body, icon and thumbnail as the previous bind set
     * them.
     */
    private void bindStory(StoryType storyType, String storySender, String storyBody){
        senderText.setText(getResources().getString(R.string.QuoteView_story_title, storySender));

        if(storyType == StoryType.MTSST1){
            thumbnail.setVisibility(GONE);
            mediaIcon.setVisibility(GONE);
            bodyText.setText(DialogUtils.decodeText(storyBody));

        }else if(storyType == StoryType.MTSST2){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_photo_album_white_24);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_image));
            loadThumbnail(storyBody);

        }else if(storyType == StoryType.MTSST3){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_videocam_black_24dp);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_video));
            loadThumbnail(storyBody);

        }else if(storyType == StoryType.MTSST4){
            thumbnail.setVisibility(VISIBLE);
            mediaIcon.setVisibility(VISIBLE);
            mediaIcon.setImageResource(R.drawable.ic_gif_filled_white);

            bodyText.setText(getResources().getString(R.string.QuoteView_type_gif));
            loadThumbnail(storyBody);
        }
    }
    //endregion

    private void applyBubbleStyle(Message message, QuoteListener listener, boolean isInComposer){
        this.listener = listener;
        this.inComposer = isInComposer;

        // Both ids are cleared first so nothing carries over from an earlier bind, then exactly
        // one is set depending on isReply.
        replyMessageId = null;
        replySenderId = null;
        if(message.isReply()){
            replyMessageId = message.getReplyMessageId();
        }else{
            replySenderId = message.getReplyStoryId();
        }

        //user's message
        if(message.getSender().isCurrentUser() && !isInComposer){
            senderText.setTextColor(getResources().getColor(R.color.chatBubbleSenderReplyMessageBody));
            bodyText.setTextColor(getResources().getColor(R.color.chatBubbleSenderReplyMessageBody));
            mediaIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.chatBubbleSenderReplyMessageBody), PorterDuff.Mode.SRC_IN);
            replyLayout.setBackground(getResources().getDrawable(R.drawable.message_reply_rectangle_outgoing));
            sideBar.setBackground(getResources().getDrawable(R.drawable.quote_message_side_line_out_going));

            //other members' messages, or any message in the composer
        }else{
            bodyText.setTextColor(getResources().getColor(R.color.chatBubbleReceiverReplyMessageBody));
            mediaIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.chatBubbleReceiverReplyMessageBody), PorterDuff.Mode.SRC_IN);
            sideBar.setBackground(getResources().getDrawable(R.drawable.quote_message_side_line_in_coming));

            if(isInComposer){
                // applyTheme replaces the sidebar background and colours that were just set above,
                // so its values are the ones that show in the composer.
                applyTheme();
            }else{
                senderText.setTextColor(getResources().getColor(R.color.chatBubbleReceiverReplyMessageBody));
                replyLayout.setBackground(getResources().getDrawable(R.drawable.message_reply_rectangle_incoming));
            }
        }

        // Keeping the quote non-clickable in the composer stops the EventBus post there.
        replyLayout.setClickable(!isInComposer);
        replyLayout.setFocusable(!isInComposer);
        if(inComposer){
            closeButton.setVisibility(VISIBLE);
        }else{
            closeButton.setVisibility(GONE);
        }
    }

    private void applyTheme(){

        // Each colour is chosen by night mode. senderTextColor tints the media icon, while the
        // sender text itself always uses colorPrimary.
        int sidelineBaseDrawable = ThemeUtils.isNightMode() ? R.color.colorPrimary : R.color.core_dark_85;
        int iconBaseDrawable = ThemeUtils.isNightMode() ?  R.color.transparent_black_10 : R.color.chatBubbleReceiverReply;
        int senderTextColor = ThemeUtils.isNightMode() ? R.color.core_grey_45 : R.color.chatBubbleReceiverReplyMessageBody;
        int bodyTextColor = !ThemeUtils.isNightMode() ? R.color.chatBubbleReceiverReplyMessageBody : R.color.core_grey_45;

        //compose bar styling
        Drawable sideLine = DialogUtils.tintDrawable(
                getContext(),
                R.drawable.quote_message_side_line_in_coming,
                sidelineBaseDrawable);
        Drawable compositionBar = DialogUtils.tintDrawable(
                getContext(),
                R.drawable.reply_view_normal_incoming,
                iconBaseDrawable);

        sideBar.setBackground(sideLine);
        replyLayout.setBackground(compositionBar);

        senderText.setTextColor(getResources().getColor(R.color.colorPrimary));
        bodyText.setTextColor(getResources().getColor(bodyTextColor));
        mediaIcon.setColorFilter(ContextCompat.getColor(getContext(), senderTextColor), PorterDuff.Mode.SRC_IN);
    }
    private void loadThumbnail(String url){

        // Loads a bitmap without disk caching, centre-crops it, then rounds only the top-right and
        // bottom-right corners with radius 10 and margin 0.
        GlideHelper.glideWith(this)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(url)
                .apply(new RequestOptions()
                        .transforms(new CenterCrop(),
                        new RoundedCornersTransform(10, 0, RoundedCornersTransform.Corner.TOP_RIGHT),
                        new RoundedCornersTransform(10, 0, RoundedCornersTransform.Corner.BOTTOM_RIGHT)))
                .into(thumbnail);
    }
    public void hide() {
        // The early return together with clearing the listener means onQuoteClosed fires at most
        // once per bind, even if hide() is called repeatedly.
        if (getVisibility() == GONE) return;

        setVisibility(GONE);
        if (listener != null) {
            listener.onQuoteClosed();
            listener = null;
        }
    }

    /**
     * Callback pair: onQuoteShown after each bind that has a listener, onQuoteClosed when hide()
     * first closes the view.
     */
    public interface QuoteListener {
        void onQuoteShown();
        void onQuoteClosed();
    }

}
