// Stand-in for ChatKit (com.stfalcon.chatkit): base of a view style read from resources; not the real library.
package com.stfalcon.chatkit.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class Style {

    private final Context context;

    protected Style(Context context, AttributeSet attrs) {
        this.context = context;
    }

    /** A dimension resource in pixels. */
    protected final int getDimension(int dimen) {
        return context.getResources().getDimensionPixelSize(dimen);
    }

    protected final int getColor(int color) {
        return context.getColor(color);
    }

    protected final Drawable getDrawable(int drawable) {
        return context.getDrawable(drawable);
    }

    protected final Drawable getVectorDrawable(int drawable) {
        return context.getDrawable(drawable);
    }
}
