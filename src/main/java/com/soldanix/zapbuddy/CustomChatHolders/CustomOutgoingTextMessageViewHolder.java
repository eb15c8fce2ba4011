/*
 * Styles an outgoing text message: a selection highlight, a removed marker in place of the status
 * icon for unsent messages, delivery ticks, the own-message bubble and the sent time.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;

import android.graphics.Color;
import android.graphics.Typeface;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.R;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.Date;

public class CustomOutgoingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    private ImageView statusIcon;
    private ImageView removedIcon;

    public CustomOutgoingTextMessageViewHolder(View itemView) {
        super(itemView);

        statusIcon = (ImageView)itemView.findViewById(R.id.imageViewRead);
        removedIcon = (ImageView)itemView.findViewById(R.id.imageViewMessageRemoved);
    }


    @Override
    public void onBind(Message message) {
            super.onBind(message);

            if(isSelected())
            {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.chatBubbleSelected));
            }
            else
            {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Unsent messages show the removed icon and italic text. The other branch restores the
            // status icon and normal text, because a recycled holder may have shown a removed
            // message before.
            if( message.isUnsent()){
                statusIcon.setVisibility(View.GONE);
                removedIcon.setVisibility(View.VISIBLE);
                text.setTypeface(null, Typeface.ITALIC);
            }else{
                statusIcon.setVisibility(View.VISIBLE);
                removedIcon.setVisibility(View.GONE);
                text.setTypeface(null, Typeface.NORMAL);
                // Precedence runs seen, then delivered, then sent; anything not yet sent shows the
                // clock.
                if (message.isSent()) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.ic_singletick);

                    if (message.isDelivered()) {
                        statusIcon.setImageResource(R.drawable.ic_doubletick);

                        if (message.isSeen()) {
                            statusIcon.setImageResource(R.drawable.ic_doubletick_seen_message_bubble);
                        }
                    }
                } else
                {
                    statusIcon.setImageResource(R.drawable.ic_clock);
                }
            }

            time.setTextSize(10);
            time.setTextColor(itemView.getResources().getColor(R.color.light_grey));

        // The bubble may be absent from the layout, hence the null check; padding is in pixels.
        if (bubble != null) {
            ViewCompat.setBackground(bubble,itemView.getResources().getDrawable(R.drawable.ownchatbubble));
            bubble.setPadding(20, 10, 20, 10);
        }

            // If formatting throws, the time keeps whatever text the base bind gave it.
            try {

                Date postDate = message.getDateCreated();
                String newDate = DateFormatter.formatDate(postDate, "hh:mm a");
                time.setText(newDate);

            } catch (Exception e) {
                e.printStackTrace();
            }


    }
}
