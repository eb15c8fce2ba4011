/*
 * Binds an incoming text message. It sets the selection background, a marker and italic text for
 * unsent messages, the creation time and the receiver bubble style, and shows the sender name in
 * group chats.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.graphics.Color;
import android.graphics.Typeface;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.R;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView senderName;
    private ImageView removedIcon;
    public CustomIncomingTextMessageViewHolder(View itemView) {
        super(itemView);
        senderName = (TextView)itemView.findViewById(R.id.senderName);

        removedIcon = (ImageView) itemView.findViewById(R.id.imageViewMessageRemoved);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        time.setText(time.getText());
        if(isSelected())
        {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
        }
        else
        {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Both branches set the icon and the typeface, so a recycled holder never carries italics
        // or the icon over from a previous message.
        if(message.isUnsent()) {
            removedIcon.setVisibility(View.VISIBLE);
            text.setTypeface(null, Typeface.ITALIC);
        }
        else {
            removedIcon.setVisibility(View.GONE);
            text.setTypeface(null, Typeface.NORMAL);
        }


        try {
            // Text messages show their creation time, while the incoming image and location
            // holders use the seen date.
            java.util.Date strCreatedDate = message.getCreatedAt();
            String strFormattedDate = DateFormatter.formatDate(strCreatedDate,"hh:mm a");
            time.setText(strFormattedDate);
        } catch (Exception e) {
            e.printStackTrace();
            time.setText(time.getText());
        }

        time.setTextColor(itemView.getResources().getColor(R.color.chatBubbleReceiverMsgTimeColor));
        time.setTextSize(10);
        // Only when a bubble view exists does it get the receiver drawable, with 20 px horizontal
        // and 10 px vertical padding.
        if (bubble != null) {
            ViewCompat.setBackground(bubble, itemView.getResources().getDrawable(R.drawable.receiverchatbubble));
            bubble.setPadding(20, 10, 20, 10);
        }

        if (message.isGroupMessage ())
        {
            String senderUserName="";
            // Group chats prefer the saved contact name and fall back to the user name.
            if(message.getSender().isSavedContact()) {
                senderUserName = message.getSender().getContactName();
            }
            else {
                senderUserName = message.getSender().getUserName();
            }

            senderName.setVisibility(View.VISIBLE);
            senderName.setText(senderUserName);
        }
        else
        {
            // Outside group chats the label is hidden, though it still receives the display name.
            senderName.setVisibility(View.GONE);
            senderName.setText(message.getSender().getDisplayName());
        }
    }
}
