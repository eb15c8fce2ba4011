package com.soldanix.zapbuddy.listeners;

import android.view.View;

/**
 * A click on a list row: the clicked view and the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
