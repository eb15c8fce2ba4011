/*
 * Defines the view holders for the new-chat sections and a factory that maps each section type to
 * its holder class. Friend and contact rows look up their child views once in their constructors.
 * The create-group and invite holders keep only the root view, since the adapter binds nothing to
 * them and only sets a click listener on the whole row.
 */
package com.soldanix.zapbuddy.ChatWindow.newchat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.vanniktech.emoji.EmojiTextView;

public class ContactSectionHolders
{
    public static class HeaderHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;

        public HeaderHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.textViewHeader);
        }
    }

    public static class FriendHolder extends RecyclerView.ViewHolder
    {
        public EmojiTextView nameView;
        public EmojiTextView statusView;
        public ImageView avatarView;

        public FriendHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.fname);
            // Friend and contact rows read the status from fstatus, unlike the forward rows.
            statusView = view.findViewById(R.id.fstatus);
            avatarView = view.findViewById(R.id.imageViewfList);
        }
    }

    public static class ContactHolder extends RecyclerView.ViewHolder
    {
        public EmojiTextView nameView;
        public EmojiTextView statusView;
        public ImageView avatarView;
        /**
         * The invite button exists only in contact rows; the adapter reports its taps the same way
         * as row taps.
         */
        public Button inviteButton;

        public ContactHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.fname);
            statusView = view.findViewById(R.id.fstatus);
            avatarView = view.findViewById(R.id.imageViewfList);
            inviteButton = view.findViewById(R.id.btnInvite);
        }
    }

    public static class InviteHolder extends RecyclerView.ViewHolder
    {
        /**
         * It has no child views; the adapter only attaches a click listener to its root.
         */
        public InviteHolder(View view)
        {
            super(view);
        }
    }

    public static class CreateGroupHolder extends RecyclerView.ViewHolder
    {
        public CreateGroupHolder(View view)
        {
            super(view);
        }
    }

    /**
     * Called for each new holder, and each of the four section types maps to one holder class. For
     * example, FRIENDS gives a FriendHolder, whose fname, fstatus and imageViewfList views
     * bindFriend then fills.
     */
    public static RecyclerView.ViewHolder createHolder(View view, ContactSectionAdapter.ContactSectionType type)
    {
        switch (type)
        {
            case CREATE_GROUP:
                return new CreateGroupHolder(view);

            case FRIENDS:
                return new FriendHolder(view);

            case CONTACTS:
                return new ContactHolder(view);

            case INVITE_FRIENDS:
                return new InviteHolder(view);

            default:
                return null;
        }
    }
}
