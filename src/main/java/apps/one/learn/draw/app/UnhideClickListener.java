/*
 * Positive-button handler of the hidden-frame dialog: it unhides the frame, stops the layout from
 * taking touches, and refreshes that layer row.
 */
package apps.one.learn.draw.app;

import android.content.DialogInterface;

import drawing.app.gallery.core.model.FrameData;

class UnhideClickListener implements DialogInterface.OnClickListener {
private final HiddenLayerTouchListener listener;

UnhideClickListener(HiddenLayerTouchListener listener){

    this.listener = listener;

}

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The list entry is flipped rather than forced to false, and only when the index is
            // inside the list; the view shows the frame either way.
            if (FrameLoader.frameList.size() > listener.position) {
                FrameData frame = FrameLoader.frameList.get(listener.position);
                frame.setHidden(!frame.isHidden());
            }
            listener.layerView.showFrame(listener.position);
            listener.layerLayout.setOnTouchListener(null);
            listener.frameLoader.adapter.notifyItemChanged(listener.position);
            dialog.cancel();
        }
        }
