// Stand-in for the layered com.raed.drawingview, written from its callers (DrawActivity,
// SlideshowDialogFragment, FrameLoader, ProjectSaver, ProgressProjectSaver, UnhideClickListener,
// HiddenLayerTouchListener). Only the members they call, plus what BrushView needs.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

import java.util.ArrayList;

/**
 * A drawing surface of stacked layers ("frames"), each a bitmap with an opacity (0 to 255) and a
 * visible flag; strokes go onto the current layer. Layer 0 is at the bottom, and the view starts
 * with one blank layer. Layer bitmaps take the view's size; a layer that needs pixels before
 * layout gets the display's size (or the size of the bitmap put into it) and is cut to the view's
 * size in onSizeChanged. A null layer bitmap is a blank layer.
 * <p>
 * History: an undo and a redo stack of entries (code, layer index, bitmap). Codes are the
 * callers': 0 content (stroke, clear, cut, paste), 1 add, 3 delete, 4 copy, 5 merge. Each entry
 * is also one of three kinds: a content entry holds the layer's other pixels and is swapped in,
 * a removal entry holds a removed layer, and an add entry stands for an added layer.
 * The savers read the layers off the UI thread, so the layer methods are synchronized and redraw
 * through postInvalidate.
 */
public class DrawingView extends View {

    /** Told when a stroke has finished (also after a cut or a paste). */
    public interface OnDrawListener {
        // Called on the UI thread after the stroke is on the current layer.
        void onDraw();
    }

    private static final int CONTENT = 0;
    private static final int REMOVAL = 1;
    private static final int ADD = 2;
    // Stroke width of a tip of size 1, in dp.
    private static final float FULL_TIP_DP = 60f;
    private static final float GRID_STEP_DP = 40f;
    private static final int THUMB_WIDTH = 100;

    private static class Layer {
        Bitmap bitmap;
        int alpha = 255;
        boolean visible = true;
    }

    private static class Entry {
        final int code;
        final int layer;
        final int kind;
        Bitmap bitmap;
        int alpha;

        Entry(int code, int layer, int kind, Bitmap bitmap, int alpha) {
            this.code = code;
            this.layer = layer;
            this.kind = kind;
            this.bitmap = bitmap;
            this.alpha = alpha;
        }
    }

    private final ArrayList<Layer> layers = new ArrayList<>();
    private final ArrayList<Entry> undo = new ArrayList<>();
    private final ArrayList<Entry> redo = new ArrayList<>();
    private final BrushSettings brushSettings;
    private final Paint strokePaint = new Paint();
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint copyPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;
    private int viewWidth, viewHeight;
    private boolean history = false;
    private OnDrawListener onDrawListener;
    // The brush preview redrawn when the brush settings change.
    BrushView brushPreview;

    // The stroke in progress: its layer, the layer's pixels before it, and its path.
    private Layer strokeLayer;
    private Bitmap strokeBefore;
    private Path strokePath;
    private int strokePoints;
    private float startX, startY, lastX, lastY;

    private boolean grid, selecting, penMode;
    private Path selection;
    private float selectionX, selectionY;

    private boolean rulerOn, rulerRound;
    private float rulerX, rulerY, rulerAngle, rulerRadius, rulerCenterX, rulerCenterY;

    // Inflated from XML; starts with one blank visible layer.
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushSettings = new BrushSettings(new Runnable() {
            @Override
            public void run() {
                BrushView preview = brushPreview;
                if (preview != null) {
                    preview.postInvalidate();
                }
            }
        });
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        gridPaint.setColor(Color.argb(80, 128, 128, 128));
        gridPaint.setStrokeWidth(1f);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.DKGRAY);
        selectionPaint.setStrokeWidth(2f);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{10f, 10f}, 0f));
        layers.add(new Layer());
    }

    // Turns the undo and redo history on or off (off also empties it).
    public synchronized void setUndoAndRedoEnable(boolean enable) {
        history = enable;
        if (!enable) {
            undo.clear();
            redo.clear();
        }
    }

    // Returns the brush settings that strokes use.
    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    // Sets the listener told after each finished stroke.
    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    // Makes layer i the one strokes and the current-layer calls work on.
    public synchronized void setCurrentFrame(int i) {
        current = i;
        clampCurrent();
        postInvalidate();
    }

    // Returns the number of layers.
    public synchronized int getFrameSize() {
        return layers.size();
    }

    // Inserts a blank layer at i (hidden if asked) and makes it current; code 1 or 4 pushes an add entry, 0 nothing.
    public synchronized void addFrame(int i, int code, boolean hidden) {
        int at = Math.max(0, Math.min(i, layers.size()));
        Layer layer = new Layer();
        layer.visible = !hidden;
        layers.add(at, layer);
        current = at;
        if (history && (code == 1 || code == 4)) {
            undo.add(new Entry(code, at, ADD, null, 255));
        }
        postInvalidate();
    }

    // Adds layer i back as addFrame does, visible or not (FrameLoader, after removeAllFrames()).
    public synchronized void restoreFrame(int i, int code, boolean visible) {
        addFrame(i, code, !visible);
    }

    // Removes layer i; code 3 or 5 first pushes a removal entry, 0 nothing. The current layer follows the callers: i - 1 for code 0 or when i was current.
    public synchronized void removeFrame(int i, int code) {
        Layer layer = layer(i);
        if (layer == null) {
            return;
        }
        if (history && (code == 3 || code == 5)) {
            undo.add(new Entry(code, i, REMOVAL, layer.bitmap, layer.alpha));
        }
        layers.remove(i);
        if (code == 0 || current == i) {
            current = i - 1;
        }
        clampCurrent();
        postInvalidate();
    }

    // Pushes layer i's pixels as a content entry with this code, then layer i takes a copy of bitmap.
    public synchronized void setFrameBitmap(Bitmap bitmap, int code, int i) {
        Layer layer = layer(i);
        if (layer == null) {
            return;
        }
        if (history) {
            undo.add(new Entry(code, i, CONTENT, layer.bitmap, layer.alpha));
        }
        layer.bitmap = bitmap == null ? null : fit(bitmap, false);
        postInvalidate();
    }

    // Pushes layer i's pixels and opacity onto redo as an add entry (the caller removes the layer next with removeFrame(i, 0)).
    public synchronized void pushRedoFrame(int i, int code) {
        Layer layer = layer(i);
        if (history && layer != null) {
            redo.add(new Entry(code, i, ADD, layer.bitmap, layer.alpha));
        }
    }

    // Undoes the top entry: swaps its pixels with layer i's (a removal entry also restores the opacity) and moves it onto redo.
    public synchronized void undo() {
        if (undo.isEmpty()) {
            return;
        }
        Entry entry = undo.remove(undo.size() - 1);
        Layer layer = layer(entry.layer);
        if (layer != null) {
            swap(entry, layer, entry.kind == REMOVAL);
        }
        redo.add(entry);
        postInvalidate();
    }

    // Redoes the top entry: content swaps pixels, removal removes layer i again, add fills the re-inserted layer i; moves it onto undo.
    public synchronized void redo() {
        if (redo.isEmpty()) {
            return;
        }
        Entry entry = redo.remove(redo.size() - 1);
        Layer layer = layer(entry.layer);
        if (layer != null) {
            if (entry.kind == REMOVAL) {
                entry.bitmap = layer.bitmap;
                entry.alpha = layer.alpha;
                layers.remove(entry.layer);
                if (current == entry.layer) {
                    current--;
                }
                clampCurrent();
            } else {
                swap(entry, layer, entry.kind == ADD);
            }
        }
        undo.add(entry);
        postInvalidate();
    }

    // Drops the top undo entry.
    public synchronized void dropLastUndo() {
        if (!undo.isEmpty()) {
            undo.remove(undo.size() - 1);
        }
    }

    // Drops the top redo entry.
    public synchronized void dropLastRedo() {
        if (!redo.isEmpty()) {
            redo.remove(redo.size() - 1);
        }
    }

    // Tells whether the undo stack is empty.
    public synchronized boolean isUndoStackEmpty() {
        return undo.isEmpty();
    }

    // Tells whether the redo stack is empty.
    public synchronized boolean isRedoStackEmpty() {
        return redo.isEmpty();
    }

    // Layer index of the top undo entry (-1 when empty).
    public synchronized int getUndoFrame() {
        return undo.isEmpty() ? -1 : undo.get(undo.size() - 1).layer;
    }

    // Code of the top undo entry (-1 when empty).
    public synchronized int getUndoCode() {
        return undo.isEmpty() ? -1 : undo.get(undo.size() - 1).code;
    }

    // Layer index of the top redo entry (-1 when empty).
    public synchronized int getRedoFrame() {
        return redo.isEmpty() ? -1 : redo.get(redo.size() - 1).layer;
    }

    // Code of the top redo entry (-1 when empty).
    public synchronized int getRedoCode() {
        return redo.isEmpty() ? -1 : redo.get(redo.size() - 1).code;
    }

    // Number of undo entries.
    public synchronized int getUndoSize() {
        return undo.size();
    }

    // Hides layer i.
    public synchronized void hideFrame(int i) {
        Layer layer = layer(i);
        if (layer != null) {
            layer.visible = false;
            postInvalidate();
        }
    }

    // Shows layer i.
    public synchronized void showFrame(int i) {
        Layer layer = layer(i);
        if (layer != null) {
            layer.visible = true;
            postInvalidate();
        }
    }

    // Tells whether layer i exists and is visible.
    public synchronized boolean isFrameVisible(int i) {
        Layer layer = layer(i);
        return layer != null && layer.visible;
    }

    // Opacity of layer i, 0 to 255 (0 when there is no such layer).
    public synchronized int getFrameAlpha(int i) {
        Layer layer = layer(i);
        return layer == null ? 0 : layer.alpha;
    }

    // Sets the opacity (0 to 255) of layer i.
    public synchronized void setFrameAlpha(int i, int alpha) {
        Layer layer = layer(i);
        if (layer != null) {
            layer.alpha = Math.max(0, Math.min(255, alpha));
            postInvalidate();
        }
    }

    // A new thumbnail of layer i's pixels, 100 pixels wide (null when there is no such layer).
    public synchronized Bitmap getFrameThumbnail(int i) {
        Layer layer = layer(i);
        if (layer == null) {
            return null;
        }
        Bitmap bitmap = pixels(layer);
        int height = Math.max(1, Math.round((float) THUMB_WIDTH * bitmap.getHeight() / bitmap.getWidth()));
        Bitmap thumb = Bitmap.createBitmap(THUMB_WIDTH, height, Bitmap.Config.ARGB_8888);
        new Canvas(thumb).drawBitmap(bitmap, null, new Rect(0, 0, THUMB_WIDTH, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return thumb;
    }

    // A copy of layer i's full-size pixels (null when there is no such layer).
    public synchronized Bitmap getFrameBitmap(int i) {
        Layer layer = layer(i);
        return layer == null ? null : pixels(layer).copy(Bitmap.Config.ARGB_8888, false);
    }

    // A mutable copy of layer i's pixels; alpha is not applied (the merge passes getAlpha(), and drawOnFrame applies the opacity).
    public synchronized Bitmap copyFrameBitmap(int i, float alpha) {
        Layer layer = layer(i);
        return layer == null ? null : pixels(layer).copy(Bitmap.Config.ARGB_8888, true);
    }

    // A w x h picture of the first n layers, the visible ones at their opacities, each stretched to w x h times scale.
    public synchronized Bitmap exportDrawing(float scale, int w, int h, int n) {
        Bitmap picture = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int count = Math.min(n, layers.size());
        for (int k = 0; k < count; k++) {
            Layer layer = layers.get(k);
            if (layer.visible && layer.bitmap != null) {
                paint.setAlpha(layer.alpha);
                canvas.drawBitmap(layer.bitmap, null, new RectF(0, 0, scale * w, scale * h), paint);
            }
        }
        return picture;
    }

    // Replaces the current layer's pixels with bitmap, placed at the top-left (null: nothing); no history.
    public synchronized void setBackgroundImage(Bitmap bitmap) {
        Layer layer = currentLayer();
        if (bitmap != null && layer != null) {
            layer.bitmap = fit(bitmap, false);
            postInvalidate();
        }
    }

    // Draws bitmap onto the current layer at its top-left with opacity alpha (0 to 255); no history.
    public synchronized void drawOnFrame(Bitmap bitmap, int alpha) {
        Layer layer = currentLayer();
        if (bitmap != null && layer != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(Math.max(0, Math.min(255, alpha)));
            new Canvas(pixels(layer)).drawBitmap(bitmap, 0, 0, paint);
            postInvalidate();
        }
    }

    // Clears the current layer, pushing its pixels as a content entry (code 0) and emptying redo.
    public synchronized void clearFrame() {
        Layer layer = currentLayer();
        if (layer != null) {
            pushContent(layer);
            if (layer.bitmap != null) {
                layer.bitmap.eraseColor(Color.TRANSPARENT);
            }
            postInvalidate();
        }
    }

    // Removes every layer and empties the history (FrameLoader then adds the saved layers with restoreFrame).
    public synchronized void removeAllFrames() {
        layers.clear();
        undo.clear();
        redo.clear();
        strokeLayer = null;
        current = 0;
        postInvalidate();
    }

    // Redraws the view.
    public void redraw() {
        postInvalidate();
    }

    // Frees every layer and history bitmap; the view has no layers afterwards.
    public synchronized void recycleBitmaps() {
        for (Layer layer : layers) {
            recycle(layer.bitmap);
        }
        for (Entry entry : undo) {
            recycle(entry.bitmap);
        }
        for (Entry entry : redo) {
            recycle(entry.bitmap);
        }
        recycle(strokeBefore);
        layers.clear();
        undo.clear();
        redo.clear();
        strokeLayer = null;
        strokeBefore = null;
    }

    // Toggles the grid drawn over the layers; returns whether it is now shown.
    public synchronized boolean toggleGrid() {
        grid = !grid;
        postInvalidate();
        return grid;
    }

    // Toggles selection mode (a drag selects instead of drawing); returns the new state. Leaving it drops the selection.
    public synchronized boolean toggleSelectionMode() {
        selecting = !selecting;
        if (!selecting) {
            selection = null;
        }
        postInvalidate();
        return selecting;
    }

    // Toggles the pen in selection mode (a freehand selection instead of a rectangle); returns the new state.
    public synchronized boolean togglePenMode() {
        penMode = !penMode;
        return penMode;
    }

    // Copy: the current layer's pixels inside the selection (or the whole layer), as a view-size bitmap.
    public synchronized Bitmap copySelection() {
        Layer layer = currentLayer();
        return layer == null ? null : selected(pixels(layer));
    }

    // Cut: as copySelection, then clears those pixels, pushing a content entry (code 0) and emptying redo.
    public synchronized Bitmap cutSelection() {
        Layer layer = currentLayer();
        if (layer == null) {
            return null;
        }
        Bitmap bitmap = pixels(layer);
        Bitmap cut = selected(bitmap);
        pushContent(layer);
        if (hasSelection()) {
            Canvas canvas = new Canvas(bitmap);
            canvas.clipPath(selection);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        postInvalidate();
        drawn();
        return cut;
    }

    // Paste: draws bitmap onto the current layer at its top-left, pushing a content entry (code 0) and emptying redo.
    public synchronized void paste(Bitmap bitmap) {
        Layer layer = currentLayer();
        if (bitmap == null || layer == null) {
            return;
        }
        pushContent(layer);
        new Canvas(pixels(layer)).drawBitmap(bitmap, 0, 0, null);
        postInvalidate();
        drawn();
    }

    // Sets the ruler strokes follow: off when on is false, else with round the circle of radius around (centerX, centerY),
    // or the top edge of a length by length / 8 ruler whose unturned top-left is (x, y), turned by angle degrees about its centre.
    public synchronized void f0(float x, float y, boolean on, float angle, boolean round, float radius,
                                float centerX, float centerY, float length) {
        rulerOn = on;
        double turn = Math.toRadians(angle);
        float half = length / 16f;
        rulerX = x + length / 2f + half * (float) Math.sin(turn);
        rulerY = y + half - half * (float) Math.cos(turn);
        rulerAngle = angle;
        rulerRound = round;
        rulerRadius = radius;
        rulerCenterX = centerX;
        rulerCenterY = centerY;
    }

    // Stroke width in pixels of a tip of size 1 (also used by BrushView).
    float fullTip() {
        return FULL_TIP_DP * getResources().getDisplayMetrics().density;
    }

    // Cuts or pads the layer bitmaps to the new view size, keeping their pixels at the top-left.
    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (w > 0 && h > 0) {
            for (Layer layer : layers) {
                if (layer.bitmap != null) {
                    layer.bitmap = fit(layer.bitmap, true);
                }
            }
        }
    }

    // Draws the visible layers at their opacities, then the grid and the selection outline.
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Layer layer : layers) {
            if (layer.visible && layer.bitmap != null && !layer.bitmap.isRecycled()) {
                layerPaint.setAlpha(layer.alpha);
                canvas.drawBitmap(layer.bitmap, 0, 0, layerPaint);
            }
        }
        if (grid) {
            float step = GRID_STEP_DP * getResources().getDisplayMetrics().density;
            for (float x = step; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
            for (float y = step; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
        }
        if (hasSelection()) {
            canvas.drawPath(selection, selectionPaint);
        }
    }

    // A drag draws a stroke on the current layer (pushing a content entry and emptying redo at the end), or selects in selection mode.
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        if (selecting) {
            return selectTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Layer layer = currentLayer();
                if (layer == null) {
                    return false;
                }
                strokeLayer = layer;
                strokeBefore = pixels(layer).copy(Bitmap.Config.ARGB_8888, true);
                strokePath = new Path();
                PointF start = ruled(event.getX(), event.getY());
                strokePath.moveTo(start.x, start.y);
                startX = lastX = start.x;
                startY = lastY = start.y;
                strokePoints = 1;
                paintStroke();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (strokeLayer == null) {
                    return false;
                }
                for (int k = 0; k < event.getHistorySize(); k++) {
                    addPoint(event.getHistoricalX(k), event.getHistoricalY(k));
                }
                addPoint(event.getX(), event.getY());
                paintStroke();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int index = layers.indexOf(strokeLayer);
                    if (history && index >= 0) {
                        undo.add(new Entry(0, index, CONTENT, strokeBefore, strokeLayer.alpha));
                        redo.clear();
                    }
                    strokeLayer = null;
                    strokeBefore = null;
                    drawn();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (strokeLayer != null && strokeLayer.bitmap != null) {
                    new Canvas(strokeLayer.bitmap).drawBitmap(strokeBefore, 0, 0, copyPaint);
                    postInvalidate();
                }
                strokeLayer = null;
                strokeBefore = null;
                return true;
        }
        return strokeLayer != null;
    }

    // A drag in selection mode: a freehand path with the pen, else a rectangle from the press.
    private boolean selectTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selection = new Path();
                selectionX = x;
                selectionY = y;
                if (penMode) {
                    selection.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (selection == null) {
                    return false;
                }
                if (penMode) {
                    selection.lineTo(x, y);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        selection.close();
                    }
                } else {
                    selection.reset();
                    selection.addRect(Math.min(selectionX, x), Math.min(selectionY, y),
                            Math.max(selectionX, x), Math.max(selectionY, y), Path.Direction.CW);
                }
                break;
            default:
                return selection != null;
        }
        postInvalidate();
        return true;
    }

    // Adds a point to the stroke in progress, moved onto the ruler when one is on.
    private void addPoint(float x, float y) {
        PointF point = ruled(x, y);
        if (point.x != lastX || point.y != lastY) {
            strokePath.lineTo(point.x, point.y);
            lastX = point.x;
            lastY = point.y;
            strokePoints++;
        }
    }

    // Redraws the stroke layer as its pixels before the stroke plus the stroke so far.
    private void paintStroke() {
        Bitmap bitmap = pixels(strokeLayer);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(strokeBefore, 0, 0, copyPaint);
        brushSettings.applyTo(strokePaint, fullTip());
        if (strokePoints == 1) {
            canvas.drawPoint(startX, startY, strokePaint);
        } else {
            canvas.drawPath(strokePath, strokePaint);
        }
        postInvalidate();
    }

    // The point itself, or its nearest point on the ruler's line or circle.
    private PointF ruled(float x, float y) {
        if (!rulerOn) {
            return new PointF(x, y);
        }
        if (rulerRound) {
            float dx = x - rulerCenterX;
            float dy = y - rulerCenterY;
            float distance = (float) Math.hypot(dx, dy);
            if (distance == 0f) {
                return new PointF(rulerCenterX + rulerRadius, rulerCenterY);
            }
            return new PointF(rulerCenterX + dx * rulerRadius / distance, rulerCenterY + dy * rulerRadius / distance);
        }
        double angle = Math.toRadians(rulerAngle);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float along = (x - rulerX) * cos + (y - rulerY) * sin;
        return new PointF(rulerX + along * cos, rulerY + along * sin);
    }

    // Tells whether selection mode is on with a selected area.
    private boolean hasSelection() {
        return selecting && selection != null && !selection.isEmpty();
    }

    // A copy of bitmap, keeping only the pixels inside the selection when there is one.
    private Bitmap selected(Bitmap bitmap) {
        if (!hasSelection()) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.clipPath(selection);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return copy;
    }

    // Pushes a copy of the layer's pixels as a content entry (code 0) and empties redo.
    private void pushContent(Layer layer) {
        if (history) {
            Bitmap before = layer.bitmap == null ? null : layer.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            undo.add(new Entry(0, layers.indexOf(layer), CONTENT, before, layer.alpha));
            redo.clear();
        }
    }

    // Swaps the entry's pixels with the layer's, and the opacities too when asked.
    private void swap(Entry entry, Layer layer, boolean alphaToo) {
        Bitmap bitmap = layer.bitmap;
        layer.bitmap = entry.bitmap == null ? null : fit(entry.bitmap, true);
        entry.bitmap = bitmap;
        if (alphaToo) {
            int alpha = layer.alpha;
            layer.alpha = entry.alpha;
            entry.alpha = alpha;
        }
    }

    // Tells the listener that the current layer got a finished edit.
    private void drawn() {
        if (onDrawListener != null) {
            onDrawListener.onDraw();
        }
    }

    // Layer i, or null when there is no such layer.
    private Layer layer(int i) {
        return i >= 0 && i < layers.size() ? layers.get(i) : null;
    }

    // The current layer, or null when there are no layers.
    private Layer currentLayer() {
        return layer(current);
    }

    // Keeps the current index within the layers (0 when there are none).
    private void clampCurrent() {
        current = Math.max(0, Math.min(current, layers.size() - 1));
    }

    // The layer's bitmap, made blank at the view's size (the display's before layout) when it has none.
    private Bitmap pixels(Layer layer) {
        if (layer.bitmap == null) {
            int w = viewWidth;
            int h = viewHeight;
            if (w <= 0 || h <= 0) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                w = Math.max(1, metrics.widthPixels);
                h = Math.max(1, metrics.heightPixels);
            }
            layer.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        return layer.bitmap;
    }

    // A mutable bitmap of the view's size (bitmap's own size before layout) holding bitmap's pixels at the top-left; bitmap itself when keep and it already fits.
    private Bitmap fit(Bitmap bitmap, boolean keep) {
        int w = viewWidth > 0 && viewHeight > 0 ? viewWidth : bitmap.getWidth();
        int h = viewWidth > 0 && viewHeight > 0 ? viewHeight : bitmap.getHeight();
        if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return keep && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap fitted = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(fitted).drawBitmap(bitmap, 0, 0, null);
        return fitted;
    }

    // Frees a bitmap that is not freed yet.
    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
