// Stand-in for the layered com.raed.drawingview, written from its callers (DrawActivity,
// SlideshowDialogFragment): the brush settings behind DrawingView.getBrushSettings().
package com.raed.drawingview.brushes;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Brush settings: fifteen brushes (0 to 14), each with a tip size from 0 to 1, one selected
 * brush and one colour shared by all. Brush 4 is the eraser.
 */
public class BrushSettings {

    private static final int BRUSH_COUNT = 15;
    private static final int ERASER = 4;

    private final float[] sizes = new float[BRUSH_COUNT];
    private final Runnable onChange;
    private int brush = 0;
    private int color = Color.BLACK;

    // Settings with every tip at 0.1; onChange runs after each change (may be null).
    public BrushSettings(Runnable onChange) {
        this.onChange = onChange;
        for (int k = 0; k < BRUSH_COUNT; k++) {
            sizes[k] = 0.1f;
        }
    }

    // Sets the tip size (0 to 1) of one brush; other indices are ignored.
    public void g(int brush, float size) {
        if (brush >= 0 && brush < BRUSH_COUNT) {
            sizes[brush] = clamp(size);
            changed();
        }
    }

    // Selects the brush that strokes use; other indices are ignored.
    public void setSelectedBrush(int brush) {
        if (brush >= 0 && brush < BRUSH_COUNT) {
            this.brush = brush;
            changed();
        }
    }

    // Sets the tip size (0 to 1) of the selected brush.
    public void setSelectedBrushSize(float size) {
        sizes[brush] = clamp(size);
        changed();
    }

    // Returns the tip size (0 to 1) of the selected brush.
    public float getSelectedBrushSize() {
        return sizes[brush];
    }

    // Sets the stroke colour (ARGB, its alpha included).
    public void setColor(int color) {
        this.color = color;
        changed();
    }

    // Sets up paint for the selected brush: a round stroke of size * fullWidth pixels in the colour, or CLEAR for the eraser.
    public void applyTo(Paint paint, float fullWidth) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(1f, sizes[brush] * fullWidth));
        if (brush == ERASER) {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            paint.setXfermode(null);
        }
    }

    // Keeps a size within 0 to 1.
    private static float clamp(float size) {
        return Math.max(0f, Math.min(1f, size));
    }

    // Runs onChange after a change.
    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
