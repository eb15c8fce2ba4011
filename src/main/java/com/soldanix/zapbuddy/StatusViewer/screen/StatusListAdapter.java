/*
 * Lists the users behind a set of messages, each row showing the user's display number, avatar
 * thumbnail and how long ago the message was sent. An empty list shows as one placeholder row:
 * getItemCount reports one, onCreateViewHolder inflates the empty layout and binding is skipped.
 */
package com.soldanix.zapbuddy.StatusViewer.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.model.UserMessage;

import java.util.ArrayList;

public class StatusListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UserMessage> items;


    public StatusListAdapter(ArrayList<UserMessage> items) {

        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row type depends on whether the whole list is empty, not on viewType, so with items
        // present every holder is a StatusViewHolder, which the cast in bindItem relies on.
        if (items.isEmpty()) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_seen_status_empty_row_layout, parent, false);
            return new EmptyViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_seen_status_row_layout, parent, false);
            return new StatusViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!items.isEmpty()) {
            bindItem(holder, position);
        }
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position) {
        UserMessage item = items.get(position);

        StatusViewHolder viewHolder = (StatusViewHolder) holder;

        viewHolder.timeText.setText(DateFormatter.formatElapsedTime(DateFormatter.parseTimestampToDate(item.getMsgTime())));
        viewHolder.nameText.setText(item.getUser().getDisplayNumber());
        // Clearing the avatar first stops a recycled row from showing the previous user's image
        // until the new load or the placeholder appears.
        viewHolder.avatar.setImageDrawable(null);
        String url = item.getUser().getUserImageThumbnailUrl();
        // Glide loads the thumbnail against the row's view, shows the person icon until it arrives
        // and crops it to a circle.
        GlideHelper.glideWith(holder.itemView)
                .load(url)
                .placeholder(R.drawable.ic_person)
                .circleCrop()
                .into(viewHolder.avatar);
    }

    @Override
    public int getItemCount() {
        // Returning 1 for an empty list makes room for the placeholder row.
        if (items.isEmpty()) {
            return 1;
        }
        return items.size();
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView timeText;
        private ImageView avatar;

        public StatusViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageViewUser);
            nameText = itemView.findViewById(R.id.textViewUserName);
            timeText = itemView.findViewById(R.id.textViewTime);
        }
    }
}
