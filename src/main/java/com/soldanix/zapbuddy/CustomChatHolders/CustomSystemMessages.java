/*
 * Renders system entries in the chat as non-interactive centred bubbles. Missed-call entries get
 * special handling: underlined text, a video or voice missed-call icon and message built from the
 * seen date, and a tap that starts a call back. placeCall refuses to start that call when the
 * contact is archived or a call is already active, otherwise it posts a call request on the
 * EventBus.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import app.model.Message;
import app.model.Contact2;

import android.graphics.Paint;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.zapbuddy.AppUtilities.AppEvents;
import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.Calling.ActiveCall;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.greenrobot.eventbus.EventBus;

public class CustomSystemMessages extends MessageHolders.IncomingTextMessageViewHolder<Message> {

    private TextView messageText;
    private ImageView callIcon;

    public CustomSystemMessages(View itemView, Object payload) {
        super(itemView, payload);

        messageText = (TextView)itemView.findViewById(R.id.messageText);
        callIcon = (ImageView) itemView.findViewById(R.id.imageViewCallimage);
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);

        // System entries do not respond to row taps or long presses, so they cannot be selected
        // like normal messages.
        itemView.setClickable(false);
        itemView.setLongClickable(false);
        if (bubble != null) {
            ViewCompat.setBackground(bubble,itemView.getResources().getDrawable(R.drawable.systemchatbubble));
            bubble.setPadding(20, 10, 20, 10);
        }
        messageText.setTextSize(14);
        messageText.setTextColor(itemView.getResources().getColor(R.color.white));

        // A missed call entry is underlined and calls the sender back when tapped
        if (message.getMessageType() == ProtocolCodes.MessageType.MBMessageTypeMissedCall.getValue()) {
            // The underline flag is added with OR so other paint flags on the text are kept.
            messageText.setPaintFlags(messageText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            messageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeCall(message.getSender(), message.isEdited());

                }
            });
        }else{
            // The underline and the tap handler are cleared because a recycled holder may have
            // shown a missed call before.
            messageText.setPaintFlags(messageText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            messageText.setOnClickListener(null);
        }


        // The time shown inside the missed-call text comes from the seen date, not the creation
        // date.
        String newDate = DateFormatter.formatDate(message.getSeenDate(), "hh:mm a");


        if(message.getMessageType() != ProtocolCodes.MessageType.MBMessageTypeMissedCall.getValue()){
            callIcon.setVisibility(View.GONE);
        }else{
            callIcon.setVisibility(View.VISIBLE);

                // The edited flag selects the video wording and icon; the same flag is passed to
                // placeCall as the video option.
                if( message.isEdited())
                {
                    messageText.setText(String.format(itemView.getResources().getString(R.string.ChatView_missed_video_call_at),newDate));
                    callIcon.setImageResource(R.drawable.ic_video_call_missed);
                }
                else {
                    messageText.setText(String.format(itemView.getResources().getString(R.string.ChatView_missed_voice_call_at),newDate));
                    callIcon.setImageResource(R.drawable.ic_audio_call_missed_red_24dp);
                }
        }
    }

    /**
     * Checks whether a call may be placed: an archived contact gets a message asking to unblock it
     * first.
     */
    private void placeCall(Contact2 contact2, boolean isvideo){

        if(contact2.isArchived()){
            DialogUtils.showMessage( itemView.getResources().getString(R.string.unblock_this_contact_to_make_call), itemView.getContext());
        }else{
            // A sticky ActiveCall event marks a call in progress; only when there is none is a new
            // call request posted, carrying just the video flag.
            ActiveCall activeCall = EventBus.getDefault().getStickyEvent(ActiveCall.class);
            if(activeCall == null){
                EventBus.getDefault().post(new AppEvents.CallRequestEvent( isvideo));

            }else {
                DialogUtils.showMessage( itemView.getResources().getString(R.string.cant_place_another_call), itemView.getContext());

            }
        }

    }
}
