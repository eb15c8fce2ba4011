package com.soldanix.zapbuddy.AppUtilities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;

/**
 * A full-width line under the last row, closing a list whose rows are separated by
 * ItemSpacingDecoration's indented lines.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? heightPx(parent) : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.list_divider));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                int top = child.getBottom();
                canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + heightPx(parent), paint);
            }
        }
    }

    private static int heightPx(RecyclerView parent) {
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }

    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter != null && parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }
}
