package apps.one.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.core.widget.ImageViewCompat;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.raed.drawingview.brushes.BrushSettings;

import apps.one.learn.draw.activity.DrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The drawing tools of DrawActivity (jobs 8 to 11), opened from the launcher's new-drawing button. */
@RunWith(RobolectricTestRunner.class)
public class DrawToolsTest {

    /** Job 8: the brush dialog's size bar widens strokes, and its eraser clears pixels. */
    @Test
    public void brushDialogSizeAndEraserChangeStrokes() throws Exception {
        DrawActivity draw = newDrawing(AppDriver.startFromLauncher());
        Dialog dialog = openBrushDialog(draw);
        assertEquals(15, ((RadioGroup) dialog.findViewById(R.id.brushes)).getChildCount());
        AppDriver.drag(draw.drawingView, 20, 100, 300, 100);
        int thin = inked(layer(draw), 160, 40, 161, 160);

        SeekBar size = dialog.findViewById(R.id.size_seek);
        float y = size.getHeight() / 2f;
        AppDriver.drag(size, size.getWidth() * 0.2f, y, size.getWidth() * 0.7f, y);
        AppDriver.drag(draw.drawingView, 20, 250, 300, 250);
        int wide = inked(layer(draw), 160, 190, 161, 310);
        assertTrue("thin " + thin + ", wide " + wide, thin > 0 && wide > 2 * thin);

        dialog.findViewById(R.id.eraser).performClick();
        AppDriver.drag(draw.drawingView, 160, 60, 160, 300);
        Bitmap erased = layer(draw);
        assertEquals(0, Color.alpha(erased.getPixel(160, 100)));
        assertEquals(0, Color.alpha(erased.getPixel(160, 250)));
        assertEquals(255, Color.alpha(erased.getPixel(60, 100)));
    }

    /** Job 9: the colour popup's wheel, SV bar and opacity bar set the colour a stroke then has. */
    @Test
    public void colourPopupSetsStrokeColour() throws Exception {
        DrawActivity draw = newDrawing(AppDriver.startFromLauncher());
        // Before any project is saved, a stroke already has the colour shown.
        AppDriver.drag(draw.drawingView, 20, 100, 300, 100);
        assertEquals(Color.parseColor("#707070"), layer(draw).getPixel(160, 100));
        draw.findViewById(R.id.imageButton14).performClick();
        AppDriver.idle();
        View popup = AppDriver.latestPopup().getContentView();
        ColorPicker picker = popup.findViewById(R.id.picker);
        assertEquals(Color.parseColor("#707070"), picker.getColor());
        // Drags the wheel's pointer from its place at the right (hue 0) a quarter turn down.
        float c = picker.getWidth() / 2f;
        float r = 90 * draw.getResources().getDisplayMetrics().density;
        AppDriver.drag(picker, c + r, c, c + r * 0.7f, c + r * 0.7f, c, c + r);
        View sv = popup.findViewById(R.id.svbar);
        View opacity = popup.findViewById(R.id.opacitybar);
        AppDriver.drag(sv, sv.getWidth() / 4f, sv.getHeight() / 2f, sv.getWidth() / 2f, sv.getHeight() / 2f);
        AppDriver.drag(opacity, opacity.getWidth() / 4f, opacity.getHeight() / 2f, opacity.getWidth() / 2f, opacity.getHeight() / 2f);
        int chosen = picker.getColor();
        assertTrue(Integer.toHexString(chosen), Color.alpha(chosen) > 100 && Color.alpha(chosen) < 160
                && Color.blue(chosen) - Color.green(chosen) > 100);

        AppDriver.drag(draw.drawingView, 20, 200, 300, 200);
        int stroke = layer(draw).getPixel(160, 200);
        assertEquals(Color.alpha(chosen), Color.alpha(stroke), 2);
        assertEquals(Color.red(chosen), Color.red(stroke), 3);
        assertEquals(Color.green(chosen), Color.green(stroke), 3);
        assertEquals(Color.blue(chosen), Color.blue(stroke), 3);
    }

    /** Job 10: the grid toggle and its icon; a selection copied, cut and pasted; the pen's freehand selection. */
    @Test
    public void gridAndSelectionCutPaste() throws Exception {
        DrawActivity draw = newDrawing(AppDriver.startFromLauncher());
        ImageView grid = draw.findViewById(R.id.imageButton12);
        grid.performClick();
        assertEquals(R.drawable.grid, shadowOf(grid.getDrawable()).getCreatedFromResId());
        assertTrue(Color.alpha(render(draw.drawingView).getPixel(40, 300)) > 0);
        grid.performClick();
        assertEquals(R.drawable.grid_off, shadowOf(grid.getDrawable()).getCreatedFromResId());
        assertEquals(0, Color.alpha(render(draw.drawingView).getPixel(40, 300)));

        AppDriver.drag(draw.drawingView, 20, 200, 300, 200);
        ImageView selection = draw.findViewById(R.id.imageButton13);
        selection.performClick();
        assertEquals(R.drawable.ic_selection, shadowOf(selection.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.selection_view).getVisibility());
        AppDriver.drag(draw.drawingView, 50, 150, 150, 250);
        draw.findViewById(R.id.imageButton20).performClick();
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertInk(draw, true, true, true);
        draw.findViewById(R.id.imageButton21).performClick();
        assertEquals("Cut", ShadowToast.getTextOfLatestToast());
        assertInk(draw, true, false, true);
        draw.findViewById(R.id.imageButton22).performClick();
        assertInk(draw, true, true, true);

        // With the pen, the drag is a freehand outline round x 200 to 280 (as a rectangle from
        // its first to its last point it would be empty, and the cut would take the whole layer).
        ImageView pen = draw.findViewById(R.id.imageButton23);
        pen.performClick();
        assertNotNull(ImageViewCompat.getImageTintList(pen));
        AppDriver.drag(draw.drawingView, 200, 180, 280, 180, 280, 220, 200, 220);
        draw.findViewById(R.id.imageButton21).performClick();
        assertInk(draw, true, true, false);
    }

    /** Job 11: the straight ruler guides strokes, turned too, the round ruler takes touches on its ring only, rotating hides both. */
    @Test
    public void rulersGuideStrokesAndRotationPutsThemAway() throws Exception {
        Activity main = AppDriver.startFromLauncher();
        main.findViewById(R.id.new_drawing).performClick();
        // AppDriver.follow's steps, keeping the controller to rotate the screen as Android does.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DrawActivity> controller = Robolectric.buildActivity(DrawActivity.class, next).setup();
        AppDriver.idle();
        DrawActivity draw = controller.get();

        draw.findViewById(R.id.imageButton9).performClick();
        assertEquals(View.VISIBLE, draw.findViewById(R.id.ruler_view).getVisibility());
        draw.findViewById(R.id.imageButton10).performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, draw.findViewById(R.id.im_move_zoom_rotate).getVisibility());
        // The ruler's edge runs across the canvas at half the screen width (160 of 320 pixels).
        AppDriver.drag(draw.drawingView, 40, 100, 280, 100);
        assertEquals(0, Color.alpha(layer(draw).getPixel(160, 100)));
        assertEquals(255, Color.alpha(layer(draw).getPixel(160, 160)));

        // Turned 30 degrees by two fingers about its centre (160, 180), the 320 by 40 ruler's top
        // edge runs through (100, 122) and (220, 191), not through (160, 252) as if turned about
        // its corner. The fingers reach the ruler through the window, in its own turning
        // coordinates, so two moves (15, then 30 degrees) turn it as far as the fingers.
        ImageView ruler = draw.findViewById(R.id.im_move_zoom_rotate);
        View screen = draw.getWindow().getDecorView();
        fingers(screen, MotionEvent.ACTION_DOWN, 220, 180);
        fingers(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220, 180, 100, 180);
        fingers(screen, MotionEvent.ACTION_MOVE, 216, 211, 100, 180);
        fingers(screen, MotionEvent.ACTION_MOVE, 204, 240, 100, 180);
        AppDriver.idle();
        fingers(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 204, 240, 100, 180);
        fingers(screen, MotionEvent.ACTION_UP, 204, 240);
        assertEquals(30, ruler.getRotation(), 0.5);
        AppDriver.drag(draw.drawingView, 40, 100, 280, 100);
        assertEquals(255, Color.alpha(layer(draw).getPixel(100, 122)));
        assertEquals(255, Color.alpha(layer(draw).getPixel(220, 191)));
        assertEquals(0, Color.alpha(layer(draw).getPixel(160, 252)));

        draw.findViewById(R.id.imageButton11).performClick();
        AppDriver.idle();
        ImageView ring = draw.findViewById(R.id.round_ruler);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.im_move_zoom_rotate).getVisibility());
        float mid = ring.getWidth() / 2f;
        assertEquals(false, touch(ring, mid, mid));
        assertEquals(true, touch(ring, mid, ring.getHeight() * 0.03f));
        // The 106-pixel ring at (32, 32): fingers 100 pixels apart across it, spread over two moves
        // to 120 and then 150, make it 1.5 times its size.
        fingers(screen, MotionEvent.ACTION_DOWN, 135, 85);
        fingers(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 135, 85, 35, 85);
        fingers(screen, MotionEvent.ACTION_MOVE, 155, 85, 35, 85);
        fingers(screen, MotionEvent.ACTION_MOVE, 185, 85, 35, 85);
        assertEquals(1.5f, ring.getScaleX(), 0.01f);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppDriver.idle();
        assertSame("rotation must keep the drawing screen", draw, controller.get());
        assertEquals(255, Color.alpha(layer(draw).getPixel(160, 160)));
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.ruler_view).getVisibility());
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.im_move_zoom_rotate).getVisibility());
        AppDriver.drag(draw.drawingView, 40, 40, 280, 40);
        assertEquals(255, Color.alpha(layer(draw).getPixel(160, 40)));
    }

    /** Rule: each radio button's brush and stored brushType, reopened from "radio_pens"+id, give the same brush and checked button. */
    @Test
    public void brushTableAgreesBothWays() throws Exception {
        Activity main = AppDriver.startFromLauncher();
        DrawActivity draw = newDrawing(main);
        RadioGroup group = openBrushDialog(draw).findViewById(R.id.brushes);
        int count = group.getChildCount();
        int[] ids = new int[count];
        int[] brushes = new int[count];
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            group.getChildAt(i).performClick();
            ids[i] = group.getChildAt(i).getId();
            brushes[i] = brushIndex(draw);
            types[i] = draw.brushType;
        }
        assertEquals(15, Arrays.stream(brushes).distinct().count());
        assertEquals(15, Arrays.stream(types).distinct().count());

        // A saved project's brush: the new drawing reads "radio_pens" + the last project number.
        for (int i = 0; i < count; i++) {
            draw.getSharedPreferences("myfirst", 0).edit()
                    .putInt("number", 7).putInt("radio_pens7", types[i]).commit();
            DrawActivity reopened = newDrawing(main);
            String which = "radio " + i + ", brushType " + types[i];
            assertEquals(which, brushes[i], brushIndex(reopened));
            RadioGroup checked = openBrushDialog(reopened).findViewById(R.id.brushes);
            assertEquals(which, ids[i], checked.getCheckedRadioButtonId());
        }
    }

    // Opens a new drawing from the launcher's new-drawing button.
    private static DrawActivity newDrawing(Activity main) {
        main.findViewById(R.id.new_drawing).performClick();
        return AppDriver.follow(main, DrawActivity.class);
    }

    private static Dialog openBrushDialog(DrawActivity draw) {
        draw.findViewById(R.id.imageButton3).performClick();
        AppDriver.idle();
        return AppDriver.latestDialog();
    }

    // The brush the view's brush settings have selected.
    private static int brushIndex(DrawActivity draw) throws Exception {
        Field brush = BrushSettings.class.getDeclaredField("brush");
        brush.setAccessible(true);
        return brush.getInt(draw.drawingView.getBrushSettings());
    }

    // The pixels of the drawing's layer 0.
    private static Bitmap layer(DrawActivity draw) {
        return draw.drawingView.getFrameBitmap(0);
    }

    // Whether the stroke along y 200 has ink left of, inside and right of the region x 50 to 150.
    private static void assertInk(DrawActivity draw, boolean left, boolean inside, boolean right) {
        Bitmap pixels = layer(draw);
        assertEquals(left, Color.alpha(pixels.getPixel(30, 200)) > 0);
        assertEquals(inside, Color.alpha(pixels.getPixel(100, 200)) > 0);
        assertEquals(right, Color.alpha(pixels.getPixel(240, 200)) > 0);
    }

    // Number of inked pixels in the rectangle [x0, x1) x [y0, y1).
    private static int inked(Bitmap pixels, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += Color.alpha(pixels.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }

    // The view drawn into a new bitmap.
    private static Bitmap render(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    // A touch event with one finger per (x, y) pair, in the coordinates of the view it is sent to.
    private static void fingers(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = new MotionEvent.PointerProperties();
            ids[k].id = k;
            at[k] = new MotionEvent.PointerCoords();
            at[k].x = xy[2 * k];
            at[k].y = xy[2 * k + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // A press at (x, y) in the view's coordinates; returns whether the view took it.
    private static boolean touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
        return taken;
    }
}
