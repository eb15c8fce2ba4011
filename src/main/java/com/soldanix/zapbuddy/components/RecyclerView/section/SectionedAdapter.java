package com.soldanix.zapbuddy.components.RecyclerView.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A RecyclerView adapter made of sections shown one after the other in the order they were added.
 * Each section gives a header row (if it has one) and its item rows. Positions are list-wide;
 * getPositionInSection turns one into the item index inside its section.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LinkedHashMap<String, SectionAdapterBase> sections = new LinkedHashMap<>();

    public void addSection(String tag, SectionAdapterBase section) {
        sections.put(tag, section);
    }

    public SectionAdapterBase getSection(String tag) {
        return sections.get(tag);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionAdapterBase section : sections.values()) {
            count += section.getRowCount();
        }
        return count;
    }

    /**
     * The index of the item inside its section. A header row gives -1.
     */
    public int getPositionInSection(int position) {
        int start = 0;
        for (SectionAdapterBase section : sections.values()) {
            int rows = section.getRowCount();
            if (position < start + rows) {
                return position - start - (section.hasHeader() ? 1 : 0);
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    private SectionAdapterBase getSectionForPosition(int position) {
        int start = 0;
        for (SectionAdapterBase section : sections.values()) {
            int rows = section.getRowCount();
            if (position < start + rows) return section;
            start += rows;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    /**
     * Two view types per section (header, item), so each section inflates its own layouts.
     */
    @Override
    public int getItemViewType(int position) {
        List<SectionAdapterBase> list = new ArrayList<>(sections.values());
        SectionAdapterBase section = getSectionForPosition(position);
        int kind = getPositionInSection(position) < 0 ? TYPE_HEADER : TYPE_ITEM;
        return list.indexOf(section) * 2 + kind;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SectionAdapterBase section = new ArrayList<>(sections.values()).get(viewType / 2);
        boolean header = viewType % 2 == TYPE_HEADER;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.onCreateHeaderViewHolder(view) : section.onCreateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SectionAdapterBase section = getSectionForPosition(position);
        int index = getPositionInSection(position);
        if (index < 0) section.onBindHeaderViewHolder(holder);
        else section.onBindViewHolder(holder, index);
    }
}
