// Stand-in for ChatKit (com.stfalcon.chatkit): the adapter of a MessagesList; not the real library.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds the messages newest first (position 0 is the newest, shown at the bottom of the list),
 * each followed by a date header after the last message of its day. The holders come from
 * MessageHolders; a message is outgoing when its user's id equals senderId.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {

    /** The adapter's items by position: messages and their date headers (items of type Date). */
    protected List<Wrapper<?>> items = new ArrayList<>();

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private DateFormatter.Formatter dateHeadersFormatter;
    private RecyclerView.LayoutManager layoutManager;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public void setDateHeadersFormatter(DateFormatter.Formatter dateHeadersFormatter) {
        this.dateHeadersFormatter = dateHeadersFormatter;
    }

    /** Adds a new message at the bottom, with a date header if it starts a new day. */
    public void addToStart(MESSAGE message, boolean scroll) {
        Date date = message.getCreatedAt();
        boolean newDay = date != null
                && (items.isEmpty() || !DateFormatter.isSameDay(date, ((IMessage) items.get(0).item).getCreatedAt()));
        if (newDay) {
            items.add(0, new Wrapper<>(date));
        }
        items.add(0, new Wrapper<>(message));
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (scroll && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages at the top. They are taken newest first, or oldest first when reverse
     * is true.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages.isEmpty()) {
            return;
        }
        List<MESSAGE> ordered = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(ordered);
        }
        // The header closing the current oldest day moves up when the new messages continue that day.
        int last = items.size() - 1;
        if (last >= 0 && items.get(last).item instanceof Date
                && DateFormatter.isSameDay((Date) items.get(last).item, ordered.get(0).getCreatedAt())) {
            items.remove(last);
            notifyItemRemoved(last);
        }
        int start = items.size();
        for (int i = 0; i < ordered.size(); i++) {
            Date date = ordered.get(i).getCreatedAt();
            items.add(new Wrapper<>(ordered.get(i)));
            boolean lastOfDay = i + 1 == ordered.size()
                    || !DateFormatter.isSameDay(date, ordered.get(i + 1).getCreatedAt());
            if (date != null && lastOfDay) {
                items.add(new Wrapper<>(date));
            }
        }
        notifyItemRangeInserted(start, items.size() - start);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = holders.getHolder(parent, viewType);
        if (holder instanceof MessageHolders.BaseMessageViewHolder) {
            holder.itemView.setOnClickListener(v -> {
                MESSAGE message = messageAt(holder.getAdapterPosition());
                if (message != null && onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(message);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                MESSAGE message = messageAt(holder.getAdapterPosition());
                if (message == null || onMessageLongClickListener == null) {
                    return false;
                }
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            });
        }
        return holder;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    /** Removes every message and header. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void unselectAllItems() {
        for (Wrapper<?> wrapper : items) {
            wrapper.isSelected = false;
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private MESSAGE messageAt(int position) {
        if (position < 0 || position >= items.size() || !(items.get(position).item instanceof IMessage)) {
            return null;
        }
        return (MESSAGE) items.get(position).item;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Wrapper<?> wrapper = items.get(position);
        holders.bind(holder, wrapper.item, wrapper.isSelected, imageLoader, dateHeadersFormatter);
    }

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    /** One item of the adapter: a message or a header date, and whether it is selected. */
    public static class Wrapper<DATA> {
        public DATA item;
        public boolean isSelected;

        Wrapper(DATA item) {
            this.item = item;
        }
    }
}
