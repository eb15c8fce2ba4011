/*
 * Models the two trim handles of a trimming control. Each handle holds its bitmap, the bitmap's
 * cached size, an index, a position and an offset. Because the constructor is private,
 * createHandles is the only way for other classes to get instances. It returns exactly two: index
 * 0 with the left bitmap and index 1 with the right. Callers move the handles through the position
 * and offset setters.
 */
package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldanix.zapbuddy.R;

import java.util.List;
import java.util.Vector;

public class TrimHandle {

    private Bitmap bitmap;

    private float offset;

    private int index;

    private float positionX = 0;

    private float positionY = 0;

    private int width;

    private int height;

    private TrimHandle() {
        // private constructor
    }

    public int getIndex() {
        return index;
    }

    private void setIndex(final int index) {
        this.index = index;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(final float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(final float positionY) {
        this.positionY = positionY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Width and height are cached here from the bitmap, so the bitmap must be non-null, and later
     * size reads never touch it.
     */
    private void setBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }


    public static List<TrimHandle> createHandles(final Resources resources) {
        final List<TrimHandle> handles = new Vector<>();
        for (int i = 0; i < 2; i++) {
            TrimHandle trimHandle = new TrimHandle();
            trimHandle.setIndex(i);
            if (i == 0) {
                trimHandle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.handle_left));
            }else {
                trimHandle.setBitmap(BitmapFactory.decodeResource(resources, R.drawable.handle_right));
            }
            handles.add(trimHandle);
        }
        return handles;
    }

    public static int getHandleWidth(final List<TrimHandle> handles) {
        // Reads handle 0 only, so its size stands for both handles. The list must hold at least
        // one element.
        return handles.get(0).getWidth();
    }

    public static int getHandleHeight(final List<TrimHandle> handles) {
        return handles.get(0).getHeight();
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }
}
