/*
 * Draws a radar-style scan around one centre: a gradient-filled disc, a narrow highlighted wedge,
 * an outer ring and a set of evenly spaced inner rings. The centre comes from the screen size
 * rather than the view's own bounds. The whole drawing is rotated by sweepAngle, so callers
 * animate the sweep by changing the angle through setSweepAngle or setConfig and then
 * invalidating. The setters only store values and never trigger a redraw themselves.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ScreenSize;

public class RadaScanningView extends View {
    public static final int COLOR_RING = 0xFFF0F0F0;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_SCAN_FADE = 0x22FFFFFF;
    public static final int COLOR_SCAN_TRANSPARENT = 0x8C1F4999;
    public static final int COLOR_WHITE_CLEAR = 0xFFFFFF;
    /**
     * Degrees of rotation applied around the centre before anything is drawn.
     */
    private int sweepAngle = 0;
    /**
     * The default of 10 also acts as the marker initCenter checks before replacing the radius.
     */
    private int radius = 10;
    private int ringCount = 3;
    private int centerX = 0;
    private int centerY = 0;

    public RadaScanningView(Context context) {
        super(context);
        initCenter();
    }

    public RadaScanningView(Context context, int sweepAngle, int radius, int numberOfRing) {
        super(context);
        this.sweepAngle = sweepAngle;
        this.radius = radius;
        this.ringCount = numberOfRing;
        initCenter();
    }

    public RadaScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCenter();
    }

    public RadaScanningView(Context context, AttributeSet attrs, int sweepAngle, int radius, int numberOfRing) {
        super(context, attrs);
        this.sweepAngle = sweepAngle;
        this.radius = radius;
        this.ringCount = numberOfRing;
        initCenter();
    }

    /**
     * Centres on half the screen width and height. A radius still at 10 becomes a quarter of the
     * screen width, so on a 1080-pixel-wide screen centerX is 540 and radius is 270. A caller that
     * really wants a radius of 10 has to set it after this runs.
     */
    public void initCenter() {
        centerX = ScreenSize.getWidth() / 2;
        centerY = ScreenSize.getHeight() / 2;
        if (radius == 10) {
            radius = centerX / 2;
        }
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getRingCount() {
        return ringCount;
    }

    public int getRadius() {
        return radius;
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public void setConfig(int sweepAngle, int radius, int ringCount) {
        this.sweepAngle = sweepAngle;
        this.radius = radius;
        this.ringCount = ringCount;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(sweepAngle, centerX, centerY);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        SweepGradient circleGradient = new SweepGradient(centerX, centerY, COLOR_WHITE_CLEAR, COLOR_SCAN_TRANSPARENT);
        paint.setShader(circleGradient);
        canvas.drawCircle(centerX, centerY, radius - 1, paint);
        RectF rect = new RectF(centerX - radius - 1, centerY - radius - 1, centerX + radius - 1, centerY + radius - 1);
        paint.setColor(COLOR_WHITE);
        SweepGradient scanGradient = new SweepGradient(centerX, centerY, 0xDDFFFFFF, 0);
        paint.setShader(scanGradient);
        // The wedge spans from -2 to +1 degrees in the rotated frame, so it follows sweepAngle;
        // its rect is shifted up and left by one pixel relative to the disc.
        canvas.drawArc(rect, -2, 3, true, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_RING);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, COLOR_SCAN_FADE, COLOR_WHITE);
        paint.setShader(sweepGradient);
        // Integer division: with radius 270 the step is 67, which gives inner rings at 67, 134 and
        // 201 for the default count of 3.
        int smallRadius = radius / 4;
        for (int i = 0; i < ringCount; i++) {
            canvas.drawCircle(centerX, centerY, smallRadius * (i + 1), paint);
        }
    }
}
