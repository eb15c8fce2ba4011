package com.soldanix.zapbuddy.components;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.vanniktech.emoji.EmojiEditText;

/**
 * An emoji edit text whose text size shrinks (down to a third of the size set in the layout) so
 * the whole text fits the view's height.
 */
public class AutoFitEditText extends EmojiEditText {

    private final float maxTextSize;

    public AutoFitEditText(Context context) {
        this(context, null);
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || maxTextSize == 0) {
            return;
        }
        float size = maxTextSize;
        while (size > maxTextSize / 3 && textHeight(size, width) > height) {
            size -= 1;
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private int textHeight(float size, int width) {
        android.text.TextPaint paint = new android.text.TextPaint(getPaint());
        paint.setTextSize(size);
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
