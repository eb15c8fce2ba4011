package com.soldanix.zapbuddy.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The ring drawn around a story avatar: one arc per story, with a small gap between arcs, each arc
 * in its own colour.
 */
public class CircularStoryView extends View {

    private static final float GAP_DEGREES = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<Integer> colors = new ArrayList<>();

    public CircularStoryView(Context context) {
        this(context, null);
    }

    public CircularStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setPortionsCount(1);
    }

    /** One portion per story; new portions start grey. */
    public void setPortionsCount(int count) {
        while (colors.size() < count) colors.add(Color.GRAY);
        while (colors.size() > count) colors.remove(colors.size() - 1);
        invalidate();
    }

    public void setPortionColor(int index, int color) {
        colors.set(index, color);
        invalidate();
    }

    public void setPortionsColor(int color) {
        for (int i = 0; i < colors.size(); i++) colors.set(i, color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = colors.size();
        if (count == 0) return;
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float gap = count > 1 ? GAP_DEGREES : 0;
        float sweep = 360f / count;
        for (int i = 0; i < count; i++) {
            paint.setColor(colors.get(i));
            canvas.drawArc(bounds, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}
