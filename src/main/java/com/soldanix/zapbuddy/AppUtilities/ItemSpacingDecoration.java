package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line between the rows of a vertical list, starting leftInsetDp from the left edge so
 * that it lines up with the row text rather than the avatar (e.g. 70 for rows with an avatar).
 * With any other orientation it draws nothing.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int leftInset;
    private final Paint paint = new Paint();

    public ItemSpacingDecoration(Context context, int orientation, int leftInsetDp) {
        this.orientation = orientation;
        this.leftInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftInsetDp,
                context.getResources().getDisplayMetrics());
        paint.setColor(0x1F000000);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, 1);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation != LinearLayoutManager.VERTICAL) {
            return;
        }
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            canvas.drawRect(parent.getPaddingLeft() + leftInset, top, right, top + 1, paint);
        }
    }
}
