/*
 * Draws a dashed guide grid over the image the view shows: three vertical and three horizontal
 * lines at the quarter, half and three-quarter marks, each drawn in white and again in black 2 px
 * further right or down. setHighlights stores which centre line to mark, and invalidate makes the
 * next onDraw draw that black centre line red. onDraw then clears the flags, so the mark lasts
 * only for that pass. All lines share one Paint, which the constructor builds through initPaint.
 */
package com.ZenneZo.postermaker.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import utils.AppInfo;

public class GuidelineImageView extends AppCompatImageView {
    private Paint paint;
    /**
     * Set by setHighlights and cleared by onDraw right after it draws the vertical centre line in
     * red.
     */
    boolean highlightVertical = false;
    boolean highlightHorizontal = false;
    private Context context;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions come from integer division of the canvas size. For example, a 1080 px wide
        // canvas puts the vertical lines at 270, 540 and 810, and their black copies at 272, 542
        // and 812.
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(Color.WHITE);
        drawLine(canvas, width / 4, 0, width / 4, height, paint);
        drawLine(canvas, width / 2, 0, width / 2, height, paint);
        drawLine(canvas, width * 3 / 4, 0, width * 3 / 4, height, paint);
        drawLine(canvas, 0, height / 4, width, height / 4, paint);
        drawLine(canvas, 0, height / 2, width, height / 2, paint);
        drawLine(canvas, 0, height * 3 / 4, width, height * 3 / 4, paint);

        // Dark lines offset by 2px; the centre lines turn red once when highlighted
        paint.setColor(Color.BLACK);
        drawLine(canvas, (width / 4) + 2, 0, (width / 4) + 2, height, paint);
        if(highlightVertical){
            paint.setColor(Color.RED);
            highlightVertical = false;
        }
        drawLine(canvas, (width / 2) + 2, 0, (width / 2) + 2, height, paint);
        paint.setColor(Color.BLACK);
        drawLine(canvas, (width * 3 / 4) + 2, 0, (width * 3 / 4) + 2, height, paint);
        drawLine(canvas, 0, (height / 4) + 2, width, (height / 4) + 2, paint);

        if (highlightHorizontal) {
            paint.setColor(Color.RED);
            highlightHorizontal = false;
        }
        drawLine(canvas, 0, (height / 2) + 2, width, (height / 2) + 2, paint);

        paint.setColor(Color.BLACK);
        drawLine(canvas, 0, (height * 3 / 4) + 2, width, (height * 3 / 4) + 2, paint);
    }

    /**
     * Builds a new two-point Path for each line and strokes it, so the paint's dash pattern and
     * stroke width shape every guide.
     */
    private void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, Paint paint){
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    private void initPaint(Context context){
        this.context = context;
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(AppInfo.dpToPx(context, 2));
        // Dashes run 5 px on and 5 px off, and the pattern starts 1 px in.
        final float[] intervals = new float[] { 5.0f, 5.0f };
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 1.0f);
        paint.setPathEffect(dashPathEffect);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setHighlights(boolean vertical, boolean horizontal){
        this.highlightVertical = vertical;
        this.highlightHorizontal = horizontal;
        invalidate();
    }

    public GuidelineImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }
}
