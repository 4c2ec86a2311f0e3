/*
 * Shows a dialog offering to unhide the layer at the stored position, on each first press on the
 * overlay. The unhide button clears that layer's hidden flag in the shared list, shows its frame
 * in the view, detaches this listener from the overlay and redraws its row. Close only dismisses
 * the dialog.
 */
package apps.one.learn.draw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import apps.one.learn.draw.R;

import app.gallery.LayersAdapter;

import com.raed.drawingview.DrawingView;

import drawing.app.gallery.core.model.FrameData;

import java.util.List;

/**
 * Catches touches on DrawActivity's overlay while the selected layer is hidden and offers to
 * unhide that layer, as HiddenLayerTouchListener does after a load.
 */
class DrawHiddenLayerTouchListener implements View.OnTouchListener {

    final Context context;
    final DrawingView drawingView;
    final List<FrameData> layers;
    final View overlay;
    final LayersAdapter adapter;
    final int uiFlags;
    final int position;

    /**
     * Takes the view, overlay and adapter from the activity, and the layer list and immersive
     * flags from DrawActivity's static fields; layer is an index into that list.
     */
    DrawHiddenLayerTouchListener(DrawActivity activity, int layer) {
        this(activity, activity.drawingView, DrawActivity.layers, activity.touchOverlay,
                activity.layerAdapter, DrawActivity.immersiveFlags, layer);
    }

    /**
     * The general form, which the lesson screen's subclass calls with its own views, list and
     * flags.
     */
    DrawHiddenLayerTouchListener(Context context, DrawingView drawingView, List<FrameData> layers,
                                 View overlay, LayersAdapter adapter, int uiFlags, int layer) {
        this.context = context;
        this.drawingView = drawingView;
        this.layers = layers;
        this.overlay = overlay;
        this.adapter = adapter;
        this.uiFlags = uiFlags;
        position = layer;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the press opens the dialog, so one drag makes one dialog rather than one per move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

            alert.setMessage("Current Layer is Hidden");

            alert.setCancelable(true);

            alert.setPositiveButton("UNHIDE LAYER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows the layer in the view and in the list, and ends the overlay's touch
                    // interception.
                    if (layers.size() > position) {
                        // A position at or past the end, such as 2 in a two-layer list, skips the
                        // flag change, but the view and row calls below still run with it.
                        layers.get(position).setHidden(false);
                        layers.get(position).updateState();
                    }
                    if (drawingView != null) {
                        drawingView.showFrame(position);
                    }
                    // Detaching lets the next touch reach the drawing instead of reopening this
                    // dialog.
                    overlay.setOnTouchListener(null);
                    adapter.notifyItemChanged(position);
                    dialog.cancel();
                }
            });

            alert.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            Dialog alertDialog = alert.create();
            // Unfocusable while shown so the immersive flags stay, then focus is restored.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }

        // Consuming every action keeps the gesture's moves and lift on the overlay as well.
        return true;
    }
}
