/*
 * Sectioned RecyclerView adapter that draws one part of the status list: the user's own row,
 * recent stories or viewed stories. It keeps its own copy of the list rows and, on each bind,
 * queries the Realm for all stories of a row's sender, so that Realm must stay open while the
 * adapter is in use. Each story row gets a ring split into one portion per story, coloured by seen
 * or viewed state. Taps are not handled here but are passed to a StoryListener together with this
 * adapter and the tapped position.
 */
package com.soldanix.zapbuddy.status;

import app.model.Story;
import app.model.Story2;
import app.model.Contact2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.AppUtilities.DateFormatter;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.AppUtilities.MediaFiles;
import com.soldanix.zapbuddy.R;
import com.soldanix.zapbuddy.fonts.FontFamily;
import com.soldanix.zapbuddy.ChatWindow.newchat.ContactSectionHolders;
import com.soldanix.zapbuddy.components.CircularStoryView;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionParameters;
import com.soldanix.zapbuddy.components.RecyclerView.section.SectionAdapterBase;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

public class StorySectionAdapter extends SectionAdapterBase {

    /**
     * The section type picks the holder class, the row count and how the ring is coloured.
     */
    public enum SectionType{
        MY_STORIES,
        RECENT_STORIES,
        VIEWED_STORIES
    }

    private final String title;
    private final ArrayList<Story> items;
    private final SectionType sectionType;
    private final Realm realm;
    private final StoryListener listener;

    public StorySectionAdapter(String title, ArrayList<Story> items, int adapterType, SectionType sectionType, Realm realm, StoryListener listener) {
        super(SectionParameters.builder().itemResourceId(adapterType).headerResourceId(R.layout.layout_section_header).build());
        // A header is shown only for a non-empty title; both null and "" hide it.
        setHasHeader(!TextUtils.isEmpty(title));
        this.title = title;
        // The list is copied, so later changes to the caller's list do not reach this adapter.
        this.items = new ArrayList<>(items);
        this.sectionType = sectionType;
        this.realm = realm;
        this.listener = listener;
    }

    public Story getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the rows in place; nothing here triggers a redraw, so the caller must refresh the
     * view.
     */
    public void setItems(ArrayList<Story> stories){
        items.clear();
        items.addAll(stories);
    }

    @Override
    public int getItemCount() {
        // The own section always has exactly one row, even with no items, so the "tap to add"
        // prompt can appear; with three items the count is still 1 and only the first is shown.
        return sectionType == SectionType.MY_STORIES ? 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return createStoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(sectionType == SectionType.MY_STORIES){
            // These casts rely on createHolderFor giving each section type the matching holder
            // class.
            bindMyStoryHolder((StoryViewHolders.MyStoryViewHolder) viewHolder, position);
        } else if(sectionType == SectionType.RECENT_STORIES || sectionType == SectionType.VIEWED_STORIES){
            bindStoryHolder((StoryViewHolders.RecentStoryViewHolder) viewHolder, position);
        }
    }

    private RecyclerView.ViewHolder createStoryHolder(View view) {
        RecyclerView.ViewHolder sectionHolder = StoryViewHolders.createHolderFor(view, sectionType);

        if(sectionHolder instanceof StoryViewHolders.MyStoryViewHolder){
            StoryViewHolders.MyStoryViewHolder holder = (StoryViewHolders.MyStoryViewHolder) sectionHolder;
            // Listeners are attached once when the holder is created, not on every bind.
            holder.itemView.setOnClickListener(v->onAddClicked(v));
            holder.moreButton.setOnClickListener(v->onMoreClicked(v));
        }

        if(sectionHolder instanceof StoryViewHolders.RecentStoryViewHolder){
            StoryViewHolders.RecentStoryViewHolder holder = (StoryViewHolders.RecentStoryViewHolder) sectionHolder;
            holder.itemView.setOnClickListener(v->onStoryViewClicked(holder, v));
        }

        return sectionHolder;
    }

    private void onAddClicked(View view){

        listener.onAddStatusClicked();
    }

    private void onMoreClicked(View view){
        listener.onMoreClicked();
    }

    private void onStoryViewClicked(StoryViewHolders.RecentStoryViewHolder holder, View view) {
        // The position is read when the tap happens, not when the row was bound, so a reused
        // holder reports the row it shows now.
        listener.onStoryClicked(this, holder.getAdapterPosition());
    }

    private void bindMyStoryHolder(StoryViewHolders.MyStoryViewHolder holder, int position){
        if(items.isEmpty()){

            // With no own stories the row becomes the add prompt. Every story view is hidden, and
            // the avatar tint left by an earlier text story is removed because holders are reused.
            holder.sendingIcon.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.captionEdit.setVisibility(View.GONE);
            holder.storyRing.setVisibility(View.GONE);

            holder.avatarView.clearColorFilter();
            holder.timeView.setText(holder.itemView.getContext().getString(R.string.StatusAdapter_tap_to_add_status));
            String myProfileImage = Contact2.getMyImageUrl();
            GlideHelper.glideWith(holder.itemView.getContext())
                    .load(myProfileImage)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .into(holder.avatarView);

        } else {

            Story item = items.get(position);
            // One ring portion per story from the same sender, read from the Realm on each bind.
            ArrayList<Story2> storiesList = item.getStory().findSenderStories(realm);
            holder.storyRing.setPortionsCount(storiesList.size());

            // The flag turns true at the first story whose isSeen() is true and then stays true;
            // for flags [false, true, false] it is set at i = 1, and the more button is tinted
            // core_red.
            boolean seen = false;
            for(int i=0; i< storiesList.size(); i++){
                Story2 story2 = storiesList.get(i);
                if(!seen){
                    seen = story2.isSeen();
                }
                int color = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.story_seen_border_color);
                int unseenColor = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.story_upload_failed_border_color);
                // A portion uses story_upload_failed_border_color when its story's isSeen() is
                // true, and story_seen_border_color otherwise.
                holder.storyRing.setPortionColor(i, story2.isSeen() ? unseenColor : color);
            }

            if(seen){
                holder.moreButton.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.core_red), PorterDuff.Mode.SRC_IN);
            } else {
                int subTitleUnreadColor = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.settings_sub_title_text_color);
                holder.moreButton.setColorFilter(subTitleUnreadColor, PorterDuff.Mode.SRC_IN);
            }

            // The status line is chosen in this order: isSeen() shows the error icon and "sending
            // failed", otherwise a story not yet uploaded shows the clock and "sending", and an
            // uploaded one shows the time elapsed since it was created.
            if(item.getStory().isSeen()) {
                holder.sendingIcon.setVisibility(View.VISIBLE);
                holder.sendingIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_error_24));
                holder.timeView.setText(holder.itemView.getResources().getString(R.string.StatusAdapter_sending_failed));
            } else if(!item.getStory().isUploaded()){
                holder.sendingIcon.setVisibility(View.VISIBLE);
                holder.sendingIcon.setImageDrawable(holder.itemView.getResources().getDrawable(R.drawable.ic_clock_grey));
                holder.timeView.setText(holder.itemView.getResources().getString(R.string.StatusAdapter_sending));
            } else {
                holder.sendingIcon.setVisibility(View.GONE);
                holder.timeView.setText(DateFormatter.formatElapsedTime(item.getStory().getCreationDate()));
            }

            holder.moreButton.setVisibility(View.VISIBLE);
            holder.storyRing.setVisibility(View.VISIBLE);
            holder.addIcon.setVisibility(View.GONE);

            if(item.getStory().isTextStory()) {
                // A text story shows its body in its stored font over an avatar tinted with its
                // background colour; Color.parseColor throws IllegalArgumentException if that
                // colour string cannot be parsed.
                int font = DialogUtils.resolveFontRes(item.getStory().getTextFont(), FontFamily.class);
                Typeface typeface = ResourcesCompat.getFont(holder.itemView.getContext(), font);
                holder.captionEdit.setTypeface(typeface);
                holder.captionEdit.setText(DialogUtils.formatStoryText(item.getStory().getStoryBody()));
                holder.captionEdit.setVisibility(View.VISIBLE);
                holder.avatarView.setColorFilter(Color.parseColor(item.getStory().getTextBackgroundColor()));
            } else {
                holder.captionEdit.setVisibility(View.GONE);
                holder.avatarView.clearColorFilter();
                // For a media story the body holds the media path, which is loaded straight into
                // the avatar.
                String thumbPath = item.getStory().getStoryBody();
                GlideHelper.glideWith(holder.itemView)
                        .load(thumbPath)
                        .placeholder(R.drawable.ic_person)
                        .circleCrop()
                        .into(holder.avatarView);
            }
        }
    }

    private void bindStoryHolder(StoryViewHolders.RecentStoryViewHolder holder, int position){
       Story item = items.get(position);
       holder.timeView.setText(DateFormatter.formatElapsedTime(item.getStory().getCreationDate()));
       // The row is labelled with the sender's display number and the creation time of this row's
       // story.
       holder.nameView.setText(item.getStory().getSender().getDisplayNumber());

        ArrayList<Story2> storiesList = item.getStory().findSenderStories(realm);
        holder.storyRing.setPortionsCount(storiesList.size());

        // In the viewed section the whole ring gets the seen colour; in the recent section each
        // portion shows whether its own story was viewed.
        if(sectionType == SectionType.VIEWED_STORIES){
            int color = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.story_seen_border_color);
            holder.storyRing.setPortionsColor(color);
        } else {
            for(int i=0; i< storiesList.size(); i++){
                Story2 story2 = storiesList.get(i);
                int color = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.story_seen_border_color);
                int unseenColor = DialogUtils.resolveColorAttr(holder.itemView.getContext(), R.attr.story_unseen_border_color);
                holder.storyRing.setPortionColor(i, story2.isViewed() ? color : unseenColor);
            }
        }

        if(item.getStory().isTextStory()) {
            int font = DialogUtils.resolveFontRes(item.getStory().getTextFont(), FontFamily.class);
            Typeface typeface = ResourcesCompat.getFont(holder.itemView.getContext(), font);
            holder.statusText.setTypeface(typeface);
            holder.statusText.setText(DialogUtils.formatStoryText(item.getStory().getStoryBody()));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.avatarView.setColorFilter(Color.parseColor(item.getStory().getTextBackgroundColor()));
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.avatarView.clearColorFilter();
            String imagePath = item.getStory().getStoryBody();
            // The full media is loaded only when isMediaAvailable passes, and the stored thumbnail
            // is loaded otherwise.
            String thumbPath = isMediaAvailable(item.getStory()) ? imagePath : item.getStory().getThumbnailPath();
            GlideHelper.glideWith(holder.itemView)
                    .load(thumbPath)
                    .placeholder(R.drawable.ic_person)
                    .circleCrop()
                    .into(holder.avatarView);
        }
    }

    /**
     * Stories without media count as available. For media stories, the file at the body path is
     * checked against the value from getTextStyle(), which serves as the expected checksum.
     */
    private boolean isMediaAvailable(Story2 story2){
        if (!story2.hasMedia()) return true;
        else {
            return MediaFiles.verifyMd5(story2.getTextStyle(), new File(story2.getStoryBody()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
        // The header reuses the contact list's section header holder, so the header layout must
        // have that holder's title view.
        return new ContactSectionHolders.HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        ContactSectionHolders.HeaderHolder holder = (ContactSectionHolders.HeaderHolder) viewHolder;
        holder.titleView.setText(title);
    }
}
