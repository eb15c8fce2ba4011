package com.soldanix.zapbuddy.AppUtilities;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves room below the last row, so the floating button over the Chats and Calls lists does not
 * cover it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null && position == adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, (int) (80 * view.getResources().getDisplayMetrics().density));
        }
    }
}
