/*
 * Holds the view holders shared by the two forward adapters: one for the section header and one
 * for each contact or thread row. Each looks up its child views once in its constructor, so
 * binding only has to set their content. It also declares a list-type enum.
 */
package com.soldanix.zapbuddy.ChatWindow.forward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.vanniktech.emoji.EmojiTextView;

public class ForwardHolders
{
    public static class ForwardHeaderHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;

        public ForwardHeaderHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.textViewHeader);
        }
    }

    public static class ForwardItemHolder extends RecyclerView.ViewHolder
    {
        public EmojiTextView nameView;
        public EmojiTextView statusView;
        public ImageView avatarView;
        /**
         * The tick image, which the adapters show for selected rows and hide otherwise.
         */
        public ImageView tickView;

        public ForwardItemHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.fname);
            statusView = view.findViewById(R.id.textViewStatus);
            avatarView = view.findViewById(R.id.imageViewfList);
            tickView = view.findViewById(R.id.imgTick);
        }
    }

    public enum ChatListType
    {
        STORY,
        RECENT_CHATS,
        CONTACTS
    }
}
