package apps.one.learn.draw.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import apps.one.learn.draw.R;

/**
 * Catches touches on the lesson screen's overlay while the selected layer is hidden and offers to
 * unhide that layer, as HiddenLayerTouchListener does after a load.
 */
class SlideshowHiddenLayerTouchListener implements View.OnTouchListener {

    final SlideshowDialogFragment activity;
    final int position;

    SlideshowHiddenLayerTouchListener(SlideshowDialogFragment activity, int layer) {
        this.activity = activity;
        position = layer;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the initial press opens the dialog, so one gesture gives one dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);

            alert.setMessage("Current Layer is Hidden");

            alert.setCancelable(true);

            alert.setPositiveButton("UNHIDE LAYER", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows the layer in the view and in the list, and ends the overlay's touch
                    // interception.
                    if (SlideshowDialogFragment.layers.size() > position) {
                        SlideshowDialogFragment.layers.get(position).setHidden(false);
                        SlideshowDialogFragment.layers.get(position).updateState();
                    }
                    if (activity.drawingView != null) {
                        activity.drawingView.k0(position);
                    }
                    activity.touchLayer.setOnTouchListener(null);
                    activity.layerAdapter.notifyItemChanged(position);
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
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(SlideshowDialogFragment.hideUiFlags);
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }

        // Every event is consumed, so no touch reaches the views beneath the overlay.
        return true;
    }
}
