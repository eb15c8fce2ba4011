package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldanix.zapbuddy.R;

/**
 * Separator lines between the rows of a vertical list, indented from the left by an inset in dp
 * (70 clears a row's avatar), so each line starts under the row's text. No line follows the last
 * row (see DividerDecoration). A horizontal list gets no lines.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int insetPx;
    private final int heightPx;
    private final Paint paint = new Paint();

    public ItemSpacingDecoration(Context context, int orientation, int insetDp) {
        float density = context.getResources().getDisplayMetrics().density;
        this.orientation = orientation;
        this.insetPx = Math.round(insetDp * density);
        this.heightPx = Math.max(1, Math.round(density));
        paint.setColor(ContextCompat.getColor(context, R.color.list_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == RecyclerView.VERTICAL && !isLast(view, parent)) {
            outRect.set(0, 0, 0, heightPx);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation != RecyclerView.VERTICAL) {
            return;
        }
        int left = parent.getPaddingLeft() + insetPx;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + heightPx, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }
}
