/*
 * Binds an incoming shared-contact message into a chat list row: a card with the contact name and
 * an add button, plus an optional quote, group sender name and time. onBind runs the base bind,
 * then applyMessage resets visibility and colours for the recycled row, then the time and sender
 * name are filled. An unsent message swaps the card for the removed-message text and stops; other
 * messages get the quote and the name read from the JSON message body. The add button looks the
 * bound message up again in Realm by its id and posts its body on the EventBus as a
 * ContactAddEvent.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.ActivityEvents;
import com.soldanix.zapbuddy.AppUtilities.DataModels;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ChatSettings;
import com.soldanix.zapbuddy.sync.AppSettings;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.vanniktech.emoji.EmojiTextView;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomIncomingContactMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    private static final String LOG_TAG = CustomIncomingContactMessageViewHolder.class.getSimpleName();

    private QuoteView quoteView;
    private TextView senderNameView;
    private TextView timeView;
    private EmojiTextView removedTextView;
    private ImageView removedIcon;
    private LinearLayout removedLayout;
    private LinearLayout replyLayout;
    private LinearLayout bubbleLayout;
    private ImageView contactImage;
    private Button addContactButton;
    private EmojiTextView contactNameView;
    private LinearLayout contactLayout;
    private String messageId;
    /**
     * Id of the bound message itself, which the add button uses to reload the message.
     */
    private String chatId;

    public CustomIncomingContactMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        this.quoteView = (QuoteView)itemView.findViewById(R.id.layoutQuoteView);
        this.senderNameView = (TextView)itemView.findViewById(R.id.senderName);
        this.timeView = (TextView)itemView.findViewById(R.id.textViewMessageTime);
        this.contactImage = (ImageView)itemView.findViewById(R.id.imageViewContact);
        this.addContactButton = (Button)itemView.findViewById(R.id.buttonAddContact);
        this.contactNameView = (EmojiTextView)itemView.findViewById(R.id.emojiTextViewContactName);
        this.replyLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutReplyMessage);
        this.bubbleLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutBubble);
        this.removedTextView = (EmojiTextView)itemView.findViewById(R.id.messageRemovedText);
        this.removedIcon = (ImageView)itemView.findViewById(R.id.imageViewMessageRemoved);
        this.removedLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutMessageRemoved);
        this.contactLayout = (LinearLayout)itemView.findViewById(R.id.linearLayoutContact);

        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // messageId is set from getReplyMessageId() in applyMessage, so this posts the
                // quoted id of the message bound most recently.
                org.greenrobot.eventbus.EventBus.getDefault().post(new DataModels.TextBuilder().setTitle(messageId));
            }
        });


        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup uses chatId, which applyMessage sets to the message's own id; the
                // body is read inside the try, while the Realm instance is still open, because
                // objects read from it are not usable after close.
                try(Realm realm = Realm.getDefaultInstance()){
                    Message message = Message.findByMessageId(chatId, realm);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityEvents.ContactAddEvent(message.getMsgBody()));
                }
            }
        });
    }

    /**
     * Fades the row from the light receiver colour to transparent over 1000 ms.
     */
    public void animateHighlight(){
        ObjectAnimator anim = ObjectAnimator.ofObject(itemView, "backgroundColor",
                new ArgbEvaluator(),
                (Integer) itemView.getContext().getResources().getColor(R.color.chatBubbleReceiverLight),
                (Integer) 0x00000000);

        anim.setDuration(1000);
        anim.start();
    }

    private void applyMessage(Message message){

        // Reset on every bind, since a recycled row may last have shown a removed message.
        removedLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.VISIBLE);

        messageId = message.getReplyMessageId();
        chatId = message.getMessageId();

        // Both branches set the background, so a reused row does not keep an earlier selection
        // highlight.
        if(isSelected()) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        } else {
            itemView.setBackgroundColor(0x00000000);
        }

        if(message.isGroupMessage()){
            senderNameView.setVisibility(View.VISIBLE);
        } else {
            senderNameView.setVisibility(View.GONE);
        }

        timeView.setTextSize(10.0f);
        timeView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTime));
        removedTextView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMessageBody));

        removedIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.chatBubbleReceiverMessageBody), android.graphics.PorterDuff.Mode.SRC_IN);

        // Only layouts with a bubble view get the wrapped drawable tinted with the receiver
        // colour.
        if(bubbleLayout != null){
            android.graphics.drawable.Drawable wrappedDrawable =
                    androidx.core.graphics.drawable.DrawableCompat.wrap(itemView.getResources().getDrawable(R.drawable.bg_custom_in_new));

            androidx.core.graphics.drawable.DrawableCompat.setTintList(
                    wrappedDrawable,
                    android.content.res.ColorStateList.valueOf(itemView.getResources().getColor(R.color.chatBubbleReceiver)));

            androidx.core.view.ViewCompat.setBackground(bubbleLayout, wrappedDrawable);
        }

        // The removed-message text follows the user's font size option, while the time is fixed at
        // 10.
        removedTextView.setTextSize(getFontSize());
        removedTextView.setTypeface(null, Typeface.ITALIC);
    }

    private void showRemovedMessage(Message message){

        quoteView.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);

        removedLayout.setVisibility(View.VISIBLE);
        removedTextView.setText(message.getText());
    }

    private void showTime(Message message){
        try {
            // The pattern gives 12-hour time, e.g. 14:05 shows as 02:05 PM; failures are only
            // logged.
            String time = DateFormatter.formatDate(message.getTimestampDate(), "hh:mm a");
            timeView.setText(time);
        } catch (Exception e) {
            Log.w(LOG_TAG, "ignore exception");
        }
    }

    private void showQuote(Message message){
        if(message.isReply()){
            quoteView.bindMessage(message, null, false);
            quoteView.setVisibility(View.VISIBLE);
        } else {
            quoteView.setVisibility(View.GONE);
        }
    }

    private void showContactName(Message message){

        try {
            // The decoded body is expected to be a JSON array of objects, each keyed by an encoded
            // contact name, which is the shape the share screen returns; only the first object's
            // first key is read.
            JSONArray json = new JSONArray(DialogUtils.decode(message.getMsgBody()));
            JSONObject contact = (JSONObject)json.get(0);

            // Extra entries are summed up by count: an array of three shows the first name
            // followed by " and 2 more".
            if(json.length() > 1){
                contactNameView.setText(DialogUtils.decode(contact.keys().next()) + " and " + (json.length()-1) + " more");
            } else {
                contactNameView.setText(DialogUtils.decode(contact.keys().next()));
            }
        } catch (JSONException e){
            Log.w(LOG_TAG, "invalid JSON");
        }
    }

    public void onBind(Message message){
        super.onBind(message);
        applyMessage(message);
        showTime(message);

        if(message.isGroupMessage()){
            // Saved contacts show their name, others their number.
            String senderName = message.getSender().isSavedContact() ? message.getSender().getContactName() : message.getSender().getUserNumber();
            senderNameView.setText(senderName);
        }

        // Returning here keeps the quote and contact name from being filled for a removed message.
        if(message.isUnsent()){ //message was removed
            showRemovedMessage(message);
            return;
        }

        showQuote(message);
        showContactName(message);
    }


    /**
     * Small maps to 12, large maps to 17, and every other option maps to 14.5.
     */
    private float getFontSize(){
        ChatSettings.FontSize currentFontSize = AppSettings.getInstance().getChatFontOption();
        float fontSize;

        switch (currentFontSize){
            case MTSFontSmall:
                fontSize = 12;
                break;
            case MTSFontLarge:
                fontSize = 17;
                break;
            default:
                fontSize = 14.5f;
        }

        return fontSize;
    }
}
