/*
 * Handles touches on the layout that covers a hidden frame: it consumes every touch, and each
 * press opens a dialog offering to unhide that frame or close. It keeps the loader, frame index,
 * view and layout so UnhideClickListener can act on them.
 */
package apps.one.learn.draw.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import apps.one.learn.draw.R;

import com.raed.drawingview.DrawingView;

class HiddenLayerTouchListener implements View.OnTouchListener {

    final FrameLoader frameLoader;
    final DrawingView layerView;
    final int position;
    final RelativeLayout layerLayout;


    HiddenLayerTouchListener(FrameLoader frameLoader, int layer, DrawingView drawingView, RelativeLayout layout){
        this.frameLoader = frameLoader;
        position = layer;
        layerView  = drawingView;
        layerLayout  = layout;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // Only ACTION_DOWN opens the dialog, so one gesture gives one dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            AlertDialog.Builder alert = new AlertDialog.Builder(frameLoader.contextRef.get(), R.style.CustomAlertDialog);

            alert.setMessage("Current Layer is Hidden");

            alert.setCancelable(true);

            alert.setPositiveButton("UNHIDE LAYER",   new UnhideClickListener(this));

            alert.setNegativeButton("CLOSE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            Dialog alertDialog = alert.create();
            // The same not-focusable-while-showing sequence as FrameLoader's dialog, keeping
            // immersive mode.
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(FrameLoader.uiFlags);
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


        }

        // Returns true for every event, so no touch passes through while this listener is set.
        return true;
    }
}
