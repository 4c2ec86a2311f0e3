package apps.one.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.LayersAdapter;
import apps.one.learn.draw.activity.DrawActivity;
import com.raed.drawingview.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drawing, the layer list, and undo and redo on a new drawing (DrawActivity). */
@RunWith(RobolectricTestRunner.class)
public class DrawLayersTest {

    /** Three recognisable strokes: horizontal lines at these heights (fractions of the canvas). */
    private static final float[] LINE_Y = {0.2f, 0.45f, 0.7f};
    private static final String NAMES = "ABC";

    private DrawActivity draw;
    private DrawingView view;
    private RecyclerView list;

    /** A new drawing from the launcher (onCreate replaces the static DrawActivity.layers). */
    @Before
    public void openNewDrawing() throws Exception {
        Activity main = AppDriver.startFromLauncher();
        main.findViewById(R.id.new_drawing).performClick();
        draw = AppDriver.follow(main, DrawActivity.class);
        view = (DrawingView) draw.findViewById(R.id.drawing_view);
        list = (RecyclerView) draw.findViewById(R.id.recycler_vie);
    }

    /** Job 5: a stroke draws on the current layer, refreshes its row's thumbnail (its own pixels) and enables undo. */
    @Test
    public void strokeDrawsOnLayerAndRefreshesThumbnail() {
        assertLayers(0, "");
        stroke('A');
        assertLayers(0, "A");
        assertTrue(button(R.id.undo).isEnabled());
        assertFalse(button(R.id.redo).isEnabled());

        // The thumbnail of an opaque layer stays opaque while the layer above is at half opacity.
        click(R.id.plus);
        stroke('C');
        tapRow(1);
        ((SeekBar) AppDriver.latestPopup().getContentView().findViewById(R.id.SeekBar)).setProgress(50);
        tapRow(0);
        // The screen shows the layers, as a device draws a frame before the stroke ends.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        stroke('B');
        assertLayers(0, "AB", "C");
        Bitmap thumb = DrawActivity.layers.get(0).getBitmap();
        int[] pixels = new int[thumb.getWidth() * thumb.getHeight()];
        thumb.getPixels(pixels, 0, thumb.getWidth(), 0, 0, thumb.getWidth(), thumb.getHeight());
        assertEquals(255, Arrays.stream(pixels).map(Color::alpha).max().getAsInt());
    }

    /** Job 6: add, select, hide, the hidden-layer dialog with UNHIDE, and the layer popup. */
    @Test
    public void layerListAddsSelectsHidesAndOpensPopup() {
        click(R.id.plus);
        stroke('B');
        assertLayers(1, "", "B");
        tapRow(0);
        stroke('A');
        assertLayers(0, "A", "B");

        row(0).findViewById(R.id.hide).performClick();
        AppDriver.idle();
        assertLayers(0, "A", "B");
        assertTrue(DrawActivity.layers.get(0).isHidden());
        row(1).findViewById(R.id.hide).performClick();       // hiding and showing another layer
        row(1).findViewById(R.id.hide).performClick();       // keeps the selected one guarded
        stroke('C');
        AlertDialog dialog = (AlertDialog) AppDriver.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Current Layer is Hidden",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertLayers(0, "A", "B");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(DrawActivity.layers.get(0).isHidden());
        stroke('C');
        assertLayers(0, "AC", "B");

        tapRow(0);
        View popup = AppDriver.latestPopup().getContentView();
        assertTrue(AppDriver.latestPopup().isShowing());
        assertTrue(popup.findViewById(R.id.line1).isEnabled());
        assertTrue(popup.findViewById(R.id.line3).isEnabled());
        // The bottom layer can be neither merged down nor deleted.
        assertFalse(popup.findViewById(R.id.line2).isEnabled());
        assertFalse(popup.findViewById(R.id.line4).isEnabled());
        ((SeekBar) popup.findViewById(R.id.SeekBar)).setProgress(50);
        assertEquals(128, view.getFrameAlpha(0));
        popup.findViewById(R.id.line3).performClick();
        AppDriver.idle();
        assertFalse(AppDriver.latestPopup().isShowing());
        assertLayers(0, "", "B");

        tapRow(1);
        row(1).findViewById(R.id.hide).performClick();       // deleting a hidden selected layer
        tapRow(1);                                            // frees the visible one below
        popupClick(R.id.line4);
        stroke('A');
        assertLayers(0, "A");
    }

    /** Job 7 and the button rule: undo and redo of a stroke, and undo/redo enabled as history allows. */
    @Test
    public void undoAndRedoOfStroke() {
        stroke('A');
        click(R.id.undo);
        assertLayers(0, "");
        assertFalse(button(R.id.undo).isEnabled());
        assertTrue(button(R.id.redo).isEnabled());
        click(R.id.redo);
        assertLayers(0, "A");
        assertTrue(button(R.id.undo).isEnabled());
        assertFalse(button(R.id.redo).isEnabled());
        // A new stroke after an undo drops what could be redone.
        click(R.id.undo);
        stroke('B');
        assertTrue(button(R.id.undo).isEnabled());
        assertFalse(button(R.id.redo).isEnabled());
        click(R.id.redo);
        assertLayers(0, "B");
    }

    /** Rule: add, copy, merge down and delete each undone and redone keep list and view in step. */
    @Test
    public void layerActionsUndoAndRedoKeepListAndViewInStep() {
        List<String[]> states = new ArrayList<>();
        stroke('A');
        states.add(contents());
        click(R.id.plus);
        states.add(contents());
        stroke('B');
        states.add(contents());

        click(R.id.plus);                                    // add
        assertLayers(2, "A", "B", "");
        states.add(contents());
        undoRedo(1, "A,B", 2, "A,B,");

        tapRow(0);
        tapRow(0);
        popupClick(R.id.line1);                              // copy
        assertLayers(1, "A", "A", "B", "");
        states.add(contents());
        undoRedo(0, "A,B,", 1, "A,A,B,");

        tapRow(2);
        tapRow(2);
        popupClick(R.id.line2);                              // merge down
        assertLayers(1, "A", "AB", "");
        states.add(contents());
        undoRedo(2, "A,A,B,", 1, "A,AB,");

        tapRow(1);
        popupClick(R.id.line4);                              // delete
        assertLayers(0, "A", "");
        states.add(contents());
        undoRedo(1, "A,AB,", 0, "A,");
        click(R.id.undo);                                    // redo with a higher layer selected
        tapRow(2);
        click(R.id.redo);
        assertLayers(1, "A", "");

        // The history holds one entry per action: undoing them all walks back through every state.
        for (int k = states.size() - 2; k >= 0; k--) {
            click(R.id.undo);
            assertContents(states.get(k));
        }
        click(R.id.undo);
        assertContents(new String[]{""});
        assertFalse(button(R.id.undo).isEnabled());
    }

    /** Rule: at most 51 layers; the plus button is then disabled with a toast, and undo frees it. */
    @Test
    public void plusStopsAtFiftyOneLayers() {
        for (int k = 0; k < 50; k++) {
            click(R.id.plus);
        }
        assertEquals(51, DrawActivity.layers.size());
        assertEquals(51, view.getFrameSize());
        assertTrue(button(R.id.plus).isEnabled());
        click(R.id.plus);
        assertEquals(51, DrawActivity.layers.size());
        assertEquals(51, view.getFrameSize());
        assertFalse(button(R.id.plus).isEnabled());
        assertEquals("You have reached the maximum number of layers", ShadowToast.getTextOfLatestToast());
        click(R.id.undo);
        assertEquals(50, view.getFrameSize());
        assertTrue(button(R.id.plus).isEnabled());
    }

    // ---- helpers ----

    private View button(int id) {
        return draw.findViewById(id);
    }

    private void click(int id) {
        button(id).performClick();
        AppDriver.idle();
    }

    /** Drags a horizontal line across the canvas, touching it where users do (the overlay is on top). */
    private void stroke(char line) {
        View canvas = draw.findViewById(R.id.parent);
        float y = LINE_Y[NAMES.indexOf(line)] * view.getHeight();
        float w = view.getWidth();
        AppDriver.drag(canvas, 0.1f * w, y, 0.3f * w, y, 0.6f * w, y);
    }

    /** Undo, then redo, of the last action: layers after each, and redo used up again. */
    private void undoRedo(int undoneSelected, String undone, int redoneSelected, String redone) {
        click(R.id.undo);
        assertLayers(undoneSelected, undone.split(",", -1));
        assertTrue(button(R.id.redo).isEnabled());
        click(R.id.redo);
        assertLayers(redoneSelected, redone.split(",", -1));
        assertFalse(button(R.id.redo).isEnabled());
    }

    private View row(int position) {
        AppDriver.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private void tapRow(int position) {
        row(position).findViewById(R.id.layer_image).performClick();
        AppDriver.idle();
    }

    private void popupClick(int id) {
        PopupWindow popup = AppDriver.latestPopup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        AppDriver.idle();
    }

    /** Which of the lines A, B, C a picture holds (a null thumbnail is blank). */
    private static String lines(Bitmap b) {
        StringBuilder found = new StringBuilder();
        for (int k = 0; b != null && k < LINE_Y.length; k++) {
            int x = Math.round(0.35f * b.getWidth());
            int y = Math.round(LINE_Y[k] * b.getHeight());
            boolean ink = false;
            for (int dy = -2; dy <= 2 && !ink; dy++) {
                ink = Color.alpha(b.getPixel(x, Math.max(0, Math.min(b.getHeight() - 1, y + dy)))) > 0;
            }
            if (ink) {
                found.append(NAMES.charAt(k));
            }
        }
        return found.toString();
    }

    private String[] contents() {
        String[] out = new String[view.getFrameSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = lines(view.getFrameBitmap(i));
        }
        return out;
    }

    private void assertContents(String[] expected) {
        assertEquals(String.join(",", expected), String.join(",", contents()));
        assertEquals(expected.length, DrawActivity.layers.size());
    }

    /**
     * The list rows and the view's layers agree (count, visibility, thumbnail against pixels), the
     * selected row is the view's current layer, and the layers hold the expected lines.
     */
    private void assertLayers(int selected, String... expected) {
        assertContents(expected);
        LayersAdapter adapter = (LayersAdapter) list.getAdapter();
        assertEquals(DrawActivity.layers.size(), adapter.getItemCount());
        assertEquals(selected, adapter.selectedPosition);
        assertTrue("current layer", view.copySelection().sameAs(view.getFrameBitmap(selected)));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("thumbnail " + i, expected[i], lines(DrawActivity.layers.get(i).getBitmap()));
            assertEquals("visible " + i, !DrawActivity.layers.get(i).isHidden(), view.isFrameVisible(i));
        }
    }
}
