/*
 * Presents chat threads as one section of a sectioned RecyclerView, where the user ticks the
 * threads to forward to. createHolder wires each row's click to the listener, and bindEntry fills
 * the row with group or one-to-one content. The tick on a row reflects the selected list at bind
 * time. toggleSelection edits only that list, so a tick changes only when its row is bound again.
 */
package com.soldanix.zapbuddy.ChatWindow.forward;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ChatThread;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionAdapterBase;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionParameters;

import java.util.ArrayList;

public class ForwardChatAdapter extends SectionAdapterBase
{
    private final String title;
    private final ArrayList<ChatThread> items;
    /**
     * Threads the user has ticked, matched with ChatThread.equals. It starts empty and only
     * toggleSelection changes it.
     */
    private final ArrayList<ChatThread> selected;
    private final ForwardSelectionListener listener;

    public ForwardChatAdapter(String title,
                              ArrayList<ChatThread> items,
                              int itemLayoutRes,
                              ForwardSelectionListener listener)
    {
        super(SectionParameters.builder().itemResourceId(itemLayoutRes).headerResourceId(R.layout.layout_section_header).build());
        // A null or empty title turns the header off, since TextUtils.isEmpty is true for both.
        setHasHeader(!TextUtils.isEmpty(title));

        this.title = title;
        // A shallow copy, so later changes to the caller's list do not alter the rows, though the
        // thread objects themselves are shared.
        this.items = new ArrayList<>(items);
        this.selected = new ArrayList<>();
        this.listener = listener;
    }

    public ChatThread getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Returns the live list rather than a copy, so callers see later toggles.
     */
    public ArrayList<ChatThread> getSelected()
    {
        return selected;
    }

    public void setItems(ArrayList<ChatThread> items)
    {
        this.items.clear();
        this.items.addAll(items);
        // Asks the base class to hide the section when the new list has no entries and to show it
        // otherwise.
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
        ChatThread message = items.get(position);
        bindEntry((ForwardHolders.ForwardItemHolder) holder, message);
    }

    private RecyclerView.ViewHolder createHolder(View view)
    {
        ForwardHolders.ForwardItemHolder holder = new ForwardHolders.ForwardItemHolder(view);
        // The listener is set once per holder and reads the position at click time, so it still
        // reports the right row after the holder is reused for another entry.
        holder.itemView.setOnClickListener(v -> onRowClick(holder, v));
        return holder;
    }

    private void onRowClick(ForwardHolders.ForwardItemHolder holder, View view)
    {
        // Sends the holder's adapter position as is, without converting it into an index into
        // items.
        listener.onItemClick(this, holder.getAdapterPosition());
    }

    private void bindEntry(ForwardHolders.ForwardItemHolder holder, ChatThread entry)
    {
        if(entry.isGroupChat())
            bindGroup(holder, entry);
        else
            bindContact(holder, entry);
    }

    private void bindContact(ForwardHolders.ForwardItemHolder holder, ChatThread contact)
    {
        holder.nameView.setText(contact.getUser().getName());
        String avatarUrl = contact.getUser().getAvatarUrl();
        GlideHelper.glideWith(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_person)
                                        .circleCrop().error(R.drawable.ic_person).into(holder.avatarView);

        // Both branches set visibility because holders are reused; without the GONE case a
        // recycled row would keep a tick from an earlier row.
        if(selected.contains(contact))
            holder.tickView.setVisibility(View.VISIBLE);
        else
            holder.tickView.setVisibility(View.GONE);

        holder.statusView.setText(contact.getUser().getStatus());
    }

    private void bindGroup(ForwardHolders.ForwardItemHolder holder, ChatThread group)
    {
        holder.nameView.setText(group.getGroup().getName());
        String avatarUrl = group.getGroup().getAvatarUrl();
        // Groups use the group icon while loading and on failure, where bindContact uses the
        // person icon.
        GlideHelper.glideWith(holder.itemView).load(avatarUrl).placeholder(R.drawable.ic_groupicon)
                                        .circleCrop().error(R.drawable.ic_groupicon).into(holder.avatarView);

        if(selected.contains(group))
            holder.tickView.setVisibility(View.VISIBLE);
        else
            holder.tickView.setVisibility(View.GONE);

        // Groups show their description in the line where contacts show their status text.
        holder.statusView.setText(group.getGroup().getDescription());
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

    /**
     * There is no blocked check here, so any entry can be selected. Membership is decided by
     * ChatThread.equals.
     */
    public void toggleSelection(ChatThread message)
    {
        if(selected.contains(message))
            selected.remove(message);
        else
            selected.add(message);
    }
}
