package com.soldanix.zapbuddy.listeners;

import android.view.View;

/**
 * Tells a list screen which row was tapped; position is the adapter position of that row.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
