/*
 * Draws a ring-shaped progress indicator: a light grey full circle, a white arc for progress over
 * max that starts at the top and turns clockwise, and the whole-number percentage in the middle.
 * setMax and setProgress only store the value and request a redraw, so they can be called in any
 * order. All geometry is recomputed from the current size in onDraw.
 */
package com.jaeger.justdo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress bar with the percentage in the middle
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint();
    private RectF oval = new RectF();
    /**
     * A max of 0, which is the initial value, draws 0% instead of dividing by zero.
     */
    private int max;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // For a 240 by 200 view: size 200, stroke about 16.7 and radius about 91.7, so the outer
        // edge of the stroke lands on the shorter side and the ring is not clipped.
        float strokeWidth = size / 12;
        float radius = size / 2 - strokeWidth / 2;

        // 灰色圆环
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // 白色进度弧，从顶部顺时针
        int percent = max == 0 ? 0 : progress * 100 / max;
        paint.setColor(Color.WHITE);
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // -90 degrees is the top, because in Android's angles 0 points right and angles grow
        // clockwise.
        canvas.drawArc(oval, -90, 360f * percent / 100, false, paint);

        // 中间的百分比
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs are centred vertically.
        canvas.drawText(percent + "%", centerX, centerY - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
