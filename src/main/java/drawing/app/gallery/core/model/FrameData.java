package drawing.app.gallery.core.model;

import android.graphics.Bitmap;

/**
 * One row of the layer list: the layer's number, its thumbnail and whether it is hidden.
 */
public class FrameData {

    private int id;
    private Bitmap bitmap;
    private boolean hidden;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Called after the hidden flag is toggled. The flag is the row's whole state and the list
     * reads it on its next bind, so nothing else needs bringing up to date.
     */
    public void updateState() {
    }
}
