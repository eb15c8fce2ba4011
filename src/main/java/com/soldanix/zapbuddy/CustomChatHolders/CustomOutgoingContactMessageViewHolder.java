/*
 * Renders an outgoing chat message that carries shared contact data as one row of a chatkit
 * message list. onBind first resets the bubble to its normal sent look and sets the time. It then
 * either swaps in the removed-message placeholder for unsent messages, or fills the quote, the
 * contact name and the delivery ticks. The bound message's own id and its reply id are kept in
 * fields, so the click listeners created once in the constructor act on whichever message is bound
 * at click time. Those listeners only post events on the default EventBus.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class CustomOutgoingContactMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message>
{
    private static final String TAG = CustomOutgoingContactMessageViewHolder.class.getSimpleName();
    private QuoteView quoteView;
    private LinearLayout contactLayout;
    private TextView messageTimeView;
    private EmojiTextView contactNameView;
    private ImageView contactImageView;
    private Button addContactButton;
    private ImageView readStatusView;
    private LinearLayout replyMessageLayout;
    private LinearLayout bubbleLayout;
    /**
     * Id of the currently bound message; the add-contact listener uses it to reload the message
     * from Realm when tapped.
     */
    private String messageKey;
    /**
     * Holds the reply target's id, not this message's own id; it is what a tap on the reply area
     * posts.
     */
    private String messageId;
    private EmojiTextView removedMessageTextView;
    private ImageView removedImageView;
    private LinearLayout removedLayout;

    public CustomOutgoingContactMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        quoteView = (QuoteView) itemView.findViewById(R.id.layoutQuoteView);
        contactLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutContact);
        messageTimeView = (TextView) itemView.findViewById(R.id.textViewMessageTime);
        contactNameView = (EmojiTextView) itemView.findViewById(R.id.emojiTextViewContactName);
        contactImageView = (ImageView) itemView.findViewById(R.id.imageViewContact);
        addContactButton = (Button) itemView.findViewById(R.id.buttonAddContact);
        readStatusView = (ImageView) itemView.findViewById(R.id.imageViewRead);
        replyMessageLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutReplyMessage);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutBubble);
        removedMessageTextView = (EmojiTextView) itemView.findViewById(R.id.messageRemovedText);
        removedImageView = (ImageView) itemView.findViewById(R.id.imageViewMessageRemoved);
        removedLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutMessageRemoved);

        // Registered once per holder but reads messageId at click time, so it follows each rebind
        // of a recycled holder.
        replyMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DataModels.TextBuilder().setTitle(messageId));
            }
        });

        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Realm is opened only for this lookup and closed by try-with-resources right
                // after posting; the event carries the body string rather than the Realm object.
                try (Realm realm = Realm.getDefaultInstance()) {
                    Message message = Message.findByMessageId(messageKey, realm);
                    EventBus.getDefault().post(new ActivityEvents.ContactAddEvent(message.getMsgBody()));
                }
            }
        });
    }

    /**
     * Fades the row from the selected colour to fully transparent over 1000 ms, driving
     * setBackgroundColor through the "backgroundColor" property.
     */
    public void animateHighlight(){
        ObjectAnimator colorFade = ObjectAnimator.ofObject(itemView, "backgroundColor", new ArgbEvaluator(), itemView.getContext().getResources().getColor(R.color.chatBubbleSelected), 0x00000000);
        colorFade.setDuration(1000);
        colorFade.start();
    }

    /**
     * Resets every view that bindRemoved may have hidden, because holders are recycled: without
     * this, a row last used for a removed message would keep its contact card and ticks hidden.
     */
    private void bindBubble(Message message)
    {
        removedLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.VISIBLE);
        readStatusView.setVisibility(View.VISIBLE);

        String id = message.getReplyMessageId();
        messageId = id;
        messageKey = message.getMessageId();

        // The selection background is set on every bind, both ways, so a recycled row never keeps
        // another message's highlight.
        boolean isSelected = isSelected();
        if (isSelected) {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else {
            itemView.setBackgroundColor(0x00000000);
        }

        messageTimeView.setTextSize(10);
        messageTimeView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleSenderMessageTime));
        removedMessageTextView.setTextColor(itemView.getResources().getColor(R.color.chatBubbleSenderMessageBody));
        removedImageView.setColorFilter(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.chatBubbleSenderMessageBody), PorterDuff.Mode.SRC_IN);

        if (bubbleLayout != null)
        {
            Drawable drawable = itemView.getResources().getDrawable(R.drawable.bg_custom_out_new);
            // The drawable is wrapped before tinting so DrawableCompat can apply the tint list on
            // older API levels too.
            drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
            androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(itemView.getResources().getColor(R.color.chatBubbleSender)));
            androidx.core.view.ViewCompat.setBackground(bubbleLayout, drawable);
        }

        // The removed-message text follows the user's chat font setting and is always italic; the
        // time text stays fixed at 10.
        float sizeInDP = getFontSize();
        removedMessageTextView.setTextSize(sizeInDP);
        removedMessageTextView.setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Only called after bindBubble, and it undoes part of that reset: quote, ticks and contact
     * card go, and the placeholder shows the message's text.
     */
    private void bindRemoved(Message message){
        quoteView.setVisibility(View.GONE);
        readStatusView.setVisibility(View.GONE);
        contactLayout.setVisibility(View.GONE);
        removedLayout.setVisibility(View.VISIBLE);
        removedMessageTextView.setText(message.getText());
    }

    /**
     * The pattern gives a 12-hour clock, e.g. 14:05 shows as "02:05 PM"; on any exception the view
     * keeps whatever text it already had.
     */
    private void bindTime(Message message)
    {
        try {
            Date dateSent = message.getTimestampDate();
            String timeString = DateFormatter.formatDate(dateSent, "hh:mm a");

            messageTimeView.setText(timeString);
        }
        catch (Exception ex){
            Log.w(TAG, "ignore exception");
        }
    }

    private void bindQuote(Message message){
        if (message.isReply()){
            quoteView.bindMessage(message, null, false);
            quoteView.setVisibility(View.VISIBLE);
        }
        else {
            quoteView.setVisibility(View.GONE);
        }
    }

    /**
     * The body is read as a JSON array of objects whose first object's first key is the display
     * name. With three entries the view reads "<name> and 2 more"; with one entry just "<name>".
     * An empty array or invalid JSON throws JSONException, which is logged, and the view keeps its
     * previous text.
     */
    private void bindContactName(Message message)
    {
        String contactData = message.getMsgBody();

        JSONArray contactArray = null;
        try {
            contactArray = new JSONArray(DialogUtils.normalizeText(contactData));
            JSONObject contact = (JSONObject) contactArray.get(0);

            if (contactArray.length() > 1) {
                contactNameView.setText(DialogUtils.normalizeText(contact.keys().next()) + " and " + (contactArray.length() - 1) + " more");
            } else {
                contactNameView.setText(DialogUtils.normalizeText(contact.keys().next()));
            }
        } catch (JSONException e) {
            Log.w(TAG, "invalid JSON");
        }
    }

    /**
     * Each later check overwrites the earlier image: not sent shows a clock, sent a single tick,
     * delivered a double tick, and seen the seen variant. Visibility is only set in the sent
     * branch; the unsent case relies on bindBubble having made the view visible.
     */
    private void bindReadStatus(Message message){
        if (message.isSent())
        {
            readStatusView.setVisibility(View.VISIBLE);
            readStatusView.setImageResource(R.drawable.ic_singletick);

            if (message.isDelivered()) {

                readStatusView.setImageResource(R.drawable.ic_doubletick);

                if (message.isSeen()) {
                    readStatusView.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);
                }
            }

        }
        else
        {
            readStatusView.setImageResource(R.drawable.ic_clock);
        }
    }

    /**
     * Order matters: bindBubble must run first to undo state from the previous bind and store the
     * ids. Unsent messages return early, so no quote, contact name or ticks are bound for them.
     */
    public void onBind(Message message) {
        super.onBind(message);

        bindBubble(message);
        bindTime(message);


        if (message.isUnsent()){
            bindRemoved(message);
            return;
        }

        bindQuote(message);
        bindContactName(message);
        bindReadStatus(message);
    }

    /**
     * Maps the chat font option to a text size in sp: small gives 12, large 17, and any other
     * option falls to 14.5.
     */
    private float getFontSize() {
        ChatSettings.FontSize size = AppSettings.getInstance().getChatFontOption();
        float sizeInDP = 14.5f;
        switch (size){
            case MTSFontSmall:
                sizeInDP = 12f;
                break;
            case MTSFontLarge:
                sizeInDP =  17f;
                break;
            default:
                break;
        }
        return sizeInDP;
    }


}
