/*
 * Binds ChatKit date header rows in the app's system-bubble style. Each row is made non-clickable,
 * hidden for dates before the cutoff, and given white 14sp text. That text comes from the
 * adapter's formatter or, failing that, the library default, in upper case.
 */
package com.soldanix.zapbuddy.CustomChatHolders;

import androidx.core.view.ViewCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldanix.zapbuddy.R;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.util.Date;
import java.util.GregorianCalendar;

public class DateViewHolder extends MessageHolders.DefaultDateHeaderViewHolder {

    private TextView dateText;
    private LinearLayout bubble;

    public DateViewHolder(View itemView) {
        super(itemView);
        dateText = (TextView) itemView.findViewById(R.id.textViewDate);
        bubble = itemView.findViewById(R.id.bubble);
    }

    @Override
    public void onBind(Date date) {
        itemView.setClickable(false);
        itemView.setLongClickable(false);

        // Headers for dates before February 1970 are hidden
        if(date.before(new GregorianCalendar(1970,1,1).getTime())){
            itemView.setVisibility(View.GONE);
        }else{
            itemView.setVisibility(View.VISIBLE);
        }

        if (bubble != null) {
            ViewCompat.setBackground(bubble, itemView.getResources().getDrawable(R.drawable.systemchatbubble));
            bubble.setPadding(20,10,20,10);
        }

        dateText.setTextSize(14);
        dateText.setTextColor(itemView.getResources().getColor(R.color.white));

        String text = null;
        if (dateHeadersFormatter != null) {
            text = dateHeadersFormatter.format(date);
        }
        // Falls back to ChatKit's formatter with dateFormat when no custom formatter is set or it
        // returns null for this date.
        if (text == null)
            text = com.stfalcon.chatkit.utils.DateFormatter.format(date, dateFormat);

        dateText.setText(text.toUpperCase());
    }
}
