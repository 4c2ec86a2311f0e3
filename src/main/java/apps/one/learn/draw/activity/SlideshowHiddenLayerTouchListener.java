package apps.one.learn.draw.activity;

/**
 * The lesson screen's DrawHiddenLayerTouchListener: the same dialog over its own overlay, layer
 * list and drawing view.
 */
class SlideshowHiddenLayerTouchListener extends DrawHiddenLayerTouchListener {

    SlideshowHiddenLayerTouchListener(SlideshowDialogFragment activity, int layer) {
        super(activity, activity.drawingView, SlideshowDialogFragment.layers, activity.touchLayer,
                activity.layerAdapter, SlideshowDialogFragment.hideUiFlags, layer);
    }
}
