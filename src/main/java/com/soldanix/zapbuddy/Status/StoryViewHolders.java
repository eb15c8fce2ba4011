/*
 * Creates and holds the view references for the two kinds of status row. createHolderFor maps
 * MY_STORIES to MyStoryViewHolder and maps both RECENT_STORIES and VIEWED_STORIES to
 * RecentStoryViewHolder, which StorySectionAdapter relies on when it casts holders in
 * onBindViewHolder. Each holder looks up its views once by id in its constructor, so binding does
 * no lookups.
 */
package com.soldanix.zapbuddy.status;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.components.AutoFitEditText;
import com.soldanix.zapbuddy.components.CircularStoryView;

public class StoryViewHolders {
    public static RecyclerView.ViewHolder createHolderFor(View view, StorySectionAdapter.SectionType sectionType){
        switch (sectionType){
            case MY_STORIES:
                return new MyStoryViewHolder(view);
            case RECENT_STORIES:
            case VIEWED_STORIES:
                return new RecentStoryViewHolder(view);
            default:
            return null;
        }
    }

    /**
     * The own row needs the extra add, more and sending views. findViewById returns null for any
     * id missing from the layout, so the item layout used for this section must contain all seven
     * ids.
     */
    public static class MyStoryViewHolder extends RecyclerView.ViewHolder{
        public CircularStoryView storyRing;
        public ImageView sendingIcon;
        public AutoFitEditText captionEdit;
        public TextView timeView;
        public ImageView addIcon;
        public ImageButton moreButton;
        public ImageView avatarView;

        public MyStoryViewHolder(View itemView) {
            super(itemView);
            storyRing = itemView.findViewById(R.id.circularStoryView);
            sendingIcon = itemView.findViewById(R.id.imageViewSending);
            captionEdit = itemView.findViewById(R.id.autoFitEditText);
            timeView = itemView.findViewById(R.id.textViewTime);
            addIcon = itemView.findViewById(R.id.imageViewAdd);
            moreButton = itemView.findViewById(R.id.imageButtonMore);
            avatarView = itemView.findViewById(R.id.circleImageViewUser);
        }
    }

    /**
     * The row for other senders' stories has a name view and no add, more or sending controls. It
     * serves both the recent and the viewed sections, so one item layout must carry all five ids.
     */
    public static class RecentStoryViewHolder extends RecyclerView.ViewHolder{
        public CircularStoryView storyRing;
        public AutoFitEditText statusText;
        public TextView nameView;
        public TextView timeView;
        public ImageView avatarView;
        public RecentStoryViewHolder(View itemView) {
            super(itemView);
            storyRing = itemView.findViewById(R.id.circularStoryView);
            statusText = itemView.findViewById(R.id.autoFitEditText);
            nameView = itemView.findViewById(R.id.textViewUserName);
            timeView = itemView.findViewById(R.id.textViewTime);
            avatarView = itemView.findViewById(R.id.imageViewStatus);
        }
    }
}
