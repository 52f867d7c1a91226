/*
 * Only a getter and a setter for the icon state are offered here, so a change repaints at once;
 * the library's drawable also has animateIconState and setTransformationOffset to morph between
 * states.
 */
package com.balysv.materialmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material menu library's drawable: draws the menu icon (three bars, an arrow,
 * a cross or a check) for its current state, without the morphing animation.
 */
public class MaterialMenuDrawable extends Drawable {
    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(float density, int color, Stroke stroke) {
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth(stroke.width * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float l = b.left + b.width() / 5f, r = b.right - b.width() / 5f;
        float t = b.top + b.height() / 4f, m = b.exactCenterY(), d = b.bottom - b.height() / 4f;
        switch (iconState) {
            case BURGER:
                canvas.drawLine(l, t, r, t, paint);
                canvas.drawLine(l, m, r, m, paint);
                canvas.drawLine(l, d, r, d, paint);
                break;
            case ARROW:
                canvas.drawLine(l, m, r, m, paint);
                canvas.drawLine(l, m, b.exactCenterX(), t, paint);
                canvas.drawLine(l, m, b.exactCenterX(), d, paint);
                break;
            case X:
                canvas.drawLine(l, t, r, d, paint);
                canvas.drawLine(l, d, r, t, paint);
                break;
            case CHECK:
                canvas.drawLine(l, m, b.exactCenterX(), d, paint);
                canvas.drawLine(b.exactCenterX(), d, r, t, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
