package com.soldanix.zapbuddy.components.RecyclerView.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedAdapter: an optional header row followed by its items. A hidden
 * section takes no rows.
 */
public abstract class SectionAdapterBase {

    final SectionParameters parameters;
    private boolean hasHeader;
    private boolean visible = true;

    public SectionAdapterBase(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Rows this section takes in the list: the header (if any) plus the items, or none when hidden.
     */
    int getRowCount() {
        if (!visible) return 0;
        return (hasHeader ? 1 : 0) + getItemCount();
    }

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View view);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);
}
