/*
 * Presents contacts as one section of a sectioned RecyclerView for choosing forward recipients,
 * with a tick on each selected row. It follows the same holder, click and bind path as the
 * chat-thread adapter, but adds a blocked rule. A blocked contact shows an italic hint in place of
 * its status, never shows a tick, and is ignored by toggleSelection. bindItem reads the selected
 * list, and only toggleSelection changes it.
 */
package com.soldanix.zapbuddy.ChatWindow.forward;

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

public class ForwardContactAdapter extends SectionAdapterBase
{
    private final String title;
    private final ArrayList<Contact> items;
    /**
     * Ticked contacts, matched with Contact.equals; blocked contacts are never added.
     */
    private final ArrayList<Contact> selected;
    private final ForwardSelectionListener listener;

    public ForwardContactAdapter(String title,
                                 ArrayList<Contact> items,
                                 int itemLayoutRes,
                                 ForwardSelectionListener listener)
    {
        super(SectionParameters.builder().itemResourceId(itemLayoutRes).headerResourceId(R.layout.layout_section_header).build());
        setHasHeader(!TextUtils.isEmpty(title));

        this.title = title;
        // A shallow copy of the caller's list, so replacing or editing that list does not change
        // the rows.
        this.items = new ArrayList<>(items);
        this.selected = new ArrayList<>();
        this.listener = listener;
    }

    public Contact getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Returns the live list rather than a copy, so it always matches the ticks drawn at the last
     * bind.
     */
    public ArrayList<Contact> getSelected()
    {
        return selected;
    }

    public void setItems(ArrayList<Contact> items)
    {
        this.items.clear();
        this.items.addAll(items);
        // Passes false when the new list is empty, so the base class hides the section.
        setVisible(!items.isEmpty());
    }

    @Override
    public int getItemCount()
    {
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
        Contact contact = items.get(position);
        bindItem((ForwardHolders.ForwardItemHolder) holder, contact);
    }

    private RecyclerView.ViewHolder createHolder(View view)
    {
        ForwardHolders.ForwardItemHolder holder = new ForwardHolders.ForwardItemHolder(view);
        holder.itemView.setOnClickListener(v -> onRowClick(holder, v));
        return holder;
    }

    private void onRowClick(ForwardHolders.ForwardItemHolder holder, View view)
    {
        // Sends the holder's adapter position without converting it into an index into items.
        listener.onItemClick(this, holder.getAdapterPosition());
    }

    private void bindItem(ForwardHolders.ForwardItemHolder holder, Contact contact)
    {
        holder.nameView.setText(contact.getUser().getName());
        String avatarUrl = contact.getUser().getAvatarUrl();
        GlideHelper.glideWith(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_person)
                                        .circleCrop().error(R.drawable.ic_person).into(holder.avatarView);

        // Blocked contacts cannot be selected, so the tick is always hidden
        if(contact.getUser().isBlocked())
        {
            // The typeface is set in both branches because a recycled holder would otherwise keep
            // the italic text from a blocked row.
            holder.statusView.setTypeface(null,Typeface.ITALIC);
            holder.statusView.setText(holder.itemView.getResources().getString(R.string.MessageForwardActivity_unblock_to_message));
            holder.tickView.setVisibility(View.GONE);
        }
        else
        {
            // Visibility is set both ways so that a reused holder does not carry over an earlier
            // row's tick.
            if(selected.contains(contact))
                holder.tickView.setVisibility(View.VISIBLE);
            else
                holder.tickView.setVisibility(View.GONE);

            holder.statusView.setTypeface(null, Typeface.NORMAL);
            holder.statusView.setText(contact.getUser().getStatus());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view)
    {
        return new ForwardHolders.ForwardHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder)
    {
        ((ForwardHolders.ForwardHeaderHolder) holder).titleView.setText(title);
    }

    public void toggleSelection(Contact contact)
    {
        // Blocked contacts are rejected here as well as hidden in bindItem. For example, toggling
        // a blocked contact twice still leaves selected without it.
        if(contact.getUser().isBlocked())
            return;

        if(selected.contains(contact))
            selected.remove(contact);
        else
            selected.add(contact);
    }
}
