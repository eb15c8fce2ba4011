/*
 * Shows one section of the new-chat screen: a fixed create-group row, a list of friends, a list of
 * contacts, or a fixed invite row, chosen by the type given at construction.
 * ContactSectionHolders.createHolder builds the holder for that type, and createHolder here wires
 * its click targets to the listener. onBindViewHolder fills friend and contact rows from items.
 * Each click carries the section type, so one listener can serve several sections, while friend
 * avatar taps use the overload without a type.
 */
package com.soldanix.zapbuddy.ChatWindow.newchat;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionAdapterBase;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionParameters;

import java.util.ArrayList;

public class ContactSectionAdapter extends SectionAdapterBase
{
    public enum ContactSectionType
    {
        CREATE_GROUP,
        FRIENDS,
        CONTACTS,
        INVITE_FRIENDS
    }

    private final String title;
    private final ArrayList<Contact> items;
    /**
     * Fixed for the adapter's life. It decides the row count, the holder class, which rows get
     * bound and which type a click reports.
     */
    private final ContactSectionType type;
    private final ContactSectionListener listener;

    public ContactSectionAdapter(String title,
                                 ArrayList<Contact> items,
                                 int itemLayoutRes,
                                 ContactSectionType type,
                                 ContactSectionListener listener)
    {
        super(SectionParameters.builder().itemResourceId(itemLayoutRes).headerResourceId(R.layout.layout_section_header).build());
        setHasHeader(!TextUtils.isEmpty(title));

        this.title = title;
        // A copy, so the caller's list can change without altering the rows. For the two
        // single-row types the list is kept but never shown; for example, a CREATE_GROUP section
        // given three contacts still reports one row.
        this.items = new ArrayList<>(items);
        this.type = type;
        this.listener = listener;
    }

    public Contact getItem(int position)
    {
        return items.get(position);
    }

    public void setItems(ArrayList<Contact> items)
    {
        // Replaces the contents in place, keeping the list instance created in the constructor.
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount()
    {
        // Create-group and invite sections show a single fixed row
        if(type == ContactSectionType.CREATE_GROUP || type == ContactSectionType.INVITE_FRIENDS)
            return 1;
        else
            return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view)
    {
        return createHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only FRIENDS and CONTACTS rows get data; create-group and invite rows keep what their
        // layout shows. The casts match because createHolder built the holder from the same type.
        if(type == ContactSectionType.FRIENDS)
        {
            Contact contact = items.get(position);
            bindFriend((ContactSectionHolders.FriendHolder) holder, contact);
        }
        else if(type == ContactSectionType.CONTACTS)
        {
            Contact contact = items.get(position);
            bindContact((ContactSectionHolders.ContactHolder) holder, contact);
        }
    }

    private RecyclerView.ViewHolder createHolder(View view)
    {
        // Returns the holder class for this section's type; the instanceof checks below then
        // attach only the listeners whose views that holder has.
        RecyclerView.ViewHolder holder = ContactSectionHolders.createHolder(view, type);

        if(holder instanceof ContactSectionHolders.FriendHolder)
        {
            ContactSectionHolders.FriendHolder friendHolder = (ContactSectionHolders.FriendHolder) holder;
            friendHolder.itemView.setOnClickListener(v -> onFriendRowClick(friendHolder, v));
            // Avatar taps go to the two-argument overload, so the listener can tell them apart
            // from row taps on the same friend.
            friendHolder.avatarView.setOnClickListener(v -> onFriendAvatarClick(friendHolder, v));
        }

        if(holder instanceof ContactSectionHolders.ContactHolder)
        {
            ContactSectionHolders.ContactHolder contactHolder = (ContactSectionHolders.ContactHolder) holder;
            // The invite button and the whole row both report CONTACTS with the same position, so
            // the listener gets the same arguments for either tap.
            contactHolder.inviteButton.setOnClickListener(v -> onInviteButtonClick(contactHolder, v));
            contactHolder.itemView.setOnClickListener(v -> onContactRowClick(contactHolder, v));
        }

        if(holder instanceof ContactSectionHolders.InviteHolder)
        {
            ContactSectionHolders.InviteHolder inviteHolder = (ContactSectionHolders.InviteHolder) holder;
            inviteHolder.itemView.setOnClickListener(v -> onInviteClick(inviteHolder, v));
        }

        if(holder instanceof ContactSectionHolders.CreateGroupHolder)
        {
            ContactSectionHolders.CreateGroupHolder createGroupHolder = (ContactSectionHolders.CreateGroupHolder) holder;
            createGroupHolder.itemView.setOnClickListener(v -> onCreateGroupClick(createGroupHolder, v));
        }

        return holder;
    }

    private void onFriendRowClick(ContactSectionHolders.FriendHolder holder, View view)
    {
        // Sends the holder's adapter position as is, without converting it into an index into
        // items.
        listener.onItemClick(this, holder.getAdapterPosition(), ContactSectionType.FRIENDS);
    }

    private void onFriendAvatarClick(ContactSectionHolders.FriendHolder holder, View view)
    {
        listener.onItemClick(this, holder.getAdapterPosition());
    }

    private void onInviteButtonClick(ContactSectionHolders.ContactHolder holder, View view)
    {
        listener.onItemClick(this, holder.getAdapterPosition(), ContactSectionType.CONTACTS);
    }

    private void onContactRowClick(ContactSectionHolders.ContactHolder holder, View view)
    {
        listener.onItemClick(this, holder.getAdapterPosition(), ContactSectionType.CONTACTS);
    }

    private void onInviteClick(ContactSectionHolders.InviteHolder holder, View view)
    {
        listener.onItemClick(this, holder.getAdapterPosition(), ContactSectionType.INVITE_FRIENDS);
    }

    private void onCreateGroupClick(ContactSectionHolders.CreateGroupHolder holder, View view)
    {
        listener.onItemClick(this, holder.getAdapterPosition(), ContactSectionType.CREATE_GROUP);
    }

    private void bindContact(ContactSectionHolders.ContactHolder holder, Contact contact)
    {
        // Always the fixed person icon; no image is loaded for contacts, unlike friends.
        holder.avatarView.setImageResource(R.drawable.ic_person);
        holder.nameView.setText(contact.getDisplayName());
        // The push name fills the status line under the display name.
        holder.statusView.setText(contact.getPushName());
    }

    private void bindFriend(ContactSectionHolders.FriendHolder holder, Contact contact)
    {
        holder.nameView.setText(contact.getUser().getName());
        String avatarUrl = contact.getUser().getAvatarUrl();
        // The person icon is shown both while loading and if the load fails.
        GlideHelper.glideWith(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_person)
                                        .circleCrop().error(R.drawable.ic_person).into(holder.avatarView);

        // Blocked friends show an italic hint instead of their status
        if(contact.getUser().isBlocked())
        {
            // The typeface is set in both branches so that a recycled holder does not keep italic
            // text from a blocked friend.
            holder.statusView.setTypeface(null, Typeface.ITALIC);
            holder.statusView.setText(holder.itemView.getContext().getString(R.string.CreateNewChatActivity_unblock_to_message));
        }
        else
        {
            holder.statusView.setTypeface(null, Typeface.NORMAL);
            holder.statusView.setText(contact.getUser().getStatus());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view)
    {
        return new ContactSectionHolders.HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
    {
        ((ContactSectionHolders.HeaderHolder)holder).titleView.setText(title);
    }
}
