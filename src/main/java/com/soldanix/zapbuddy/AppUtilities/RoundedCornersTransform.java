package com.soldanix.zapbuddy.AppUtilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds one corner of the image with the given radius, inset by margin.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    private final int radius;
    private final int margin;
    private final Corner corner;

    public RoundedCornersTransform(int radius, int margin, Corner corner) {
        this.radius = radius;
        this.margin = margin;
        this.corner = corner;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float r = radius;
        float[] radii = new float[8];
        int index = corner == Corner.TOP_LEFT ? 0 : corner == Corner.TOP_RIGHT ? 2 : corner == Corner.BOTTOM_RIGHT ? 4 : 6;
        radii[index] = r;
        radii[index + 1] = r;

        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform
                && ((RoundedCornersTransform) o).radius == radius
                && ((RoundedCornersTransform) o).margin == margin
                && ((RoundedCornersTransform) o).corner == corner;
    }

    @Override
    public int hashCode() {
        return (getKey()).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(getKey().getBytes(StandardCharsets.UTF_8));
    }

    private String getKey() {
        return "RoundedCornersTransform(" + radius + "," + margin + "," + corner + ")";
    }
}
