// Stand-in for the layered com.raed.drawingview, written from its callers (DrawActivity,
// SlideshowDialogFragment): the brush preview of the brush dialog.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a sample stroke drawn with the current brush of a DrawingView, and redraws when that
 * brush changes. The eraser is shown as a light grey stroke.
 */
public class BrushView extends View {

    private final Paint paint = new Paint();
    private final Path sample = new Path();
    private DrawingView drawingView;

    // Inflated from XML.
    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Previews the brush of drawingView from now on.
    public void setDrawingView(DrawingView drawingView) {
        this.drawingView = drawingView;
        drawingView.brushPreview = this;
        invalidate();
    }

    // Draws a wave across the view with the current brush.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingView == null) {
            return;
        }
        drawingView.getBrushSettings().applyTo(paint, drawingView.fullTip());
        if (paint.getXfermode() != null) {
            paint.setXfermode(null);
            paint.setColor(Color.LTGRAY);
        }
        float w = getWidth();
        float h = getHeight();
        float pad = Math.min(w / 2, paint.getStrokeWidth() / 2 + 4);
        sample.reset();
        sample.moveTo(pad, h / 2);
        sample.cubicTo(w / 3, 0, 2 * w / 3, h, w - pad, h / 2);
        canvas.drawPath(sample, paint);
    }
}
