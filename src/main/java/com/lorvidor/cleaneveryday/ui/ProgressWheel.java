/*
 * Custom view that draws a faint full ring, a white clockwise arc whose sweep is progress degrees,
 * and two centred text lines. Every setter invalidates so onDraw repaints with the new value, and
 * all sizes scale from the smaller side of the view.
 */
package com.lorvidor.cleaneveryday.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上画进度弧（角度），中间一行大字 text、下面一行小字 subText
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private String text = "";
    private String subText = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setSubText(String subText) {
        this.subText = subText;
        invalidate();
    }

    /**
     * 进度弧的角度，0 到 360
     */
    public void setProgress(float progress) {
        // The value goes to drawArc as the sweep angle exactly as given, so 180 draws a half ring.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        // For a 200x100 view: size 100 and stroke 6.25, so bounds run from (56.25, 6.25) to
        // (143.75, 93.75), a square centred in the view and inset by one stroke width.
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        bounds.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // A start angle of -90 degrees puts the start of the arc at the top.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        textPaint.setTextSize(size / 5);
        // Text sizes are size/5 and size/12, which give 20 and about 8.3 for size 100; the second
        // line sits size/8, or 12.5, below the main baseline.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText(subText, getWidth() / 2f, getHeight() / 2f + size / 8, textPaint);
    }
}
