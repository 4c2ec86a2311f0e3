/*
 * Loading follows AsyncTask order: onPreExecute takes the Activity and shows the dialog,
 * doInBackground reads the saved state and posts each frame's view update to the UI thread, and
 * onPostExecute selects the saved frame and refreshes the layer list. The static frameList is the
 * list the caller passed in, so UnhideClickListener reaches the same entries later. When the
 * selected frame is invisible, a HiddenLayerTouchListener on the layout takes its touches until
 * the frame is unhidden.
 */
package apps.one.learn.draw.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import apps.one.learn.draw.R;

import app.gallery.LayersAdapter;

import com.raed.drawingview.DrawingView;

import drawing.app.gallery.core.model.FrameData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Restores a saved project into the drawing view, reading preferences and one PNG file per frame
 * off the UI thread and handing each frame to the view on it, and rebuilds the shared frame list.
 * A spinner that cannot be cancelled covers the load.
 */
public class FrameLoader extends AsyncTask<Void, String, Void> {
    /**
     * Shared with UnhideClickListener; each new FrameLoader replaces it with the list given to its
     * constructor.
     */
    public static ArrayList<FrameData> frameList;
    final WeakReference<Context> contextRef;
    private final WeakReference<RecyclerView> recyclerRef;
    private final WeakReference<RelativeLayout> layoutRef;
    /**
     * Keeps its value between loop passes, so a frame with no saved state key inherits the
     * previous frame's flag; the first frame falls back to false.
     */
    Boolean layerHidden = false;
    int selectedLayer;
    int layerNumber;
    int projectId;
    /**
     * Starts at 0, so a project with no saved frame count loads no frames.
     */
    int frameCount;
    LayersAdapter adapter;
    SharedPreferences prefs;
    // Immersive full-screen flags applied to the dialogs
    static int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Set in onPreExecute, which AsyncTask runs before doInBackground, so the background step can
     * use it.
     */
    Activity activity;
    private WeakReference<DrawingView> viewRef;

    private ProgressDialog progressDialog;

    /**
     * Only stores references; the drawing view, layout and recycler view are held weakly so the
     * task does not keep them alive.
     */
    public FrameLoader(Context context, DrawingView drawingView, RelativeLayout layout, ArrayList<FrameData> frameList, LayersAdapter adapter, int id, RecyclerView recyclerView) {
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(drawingView);
        layoutRef = new WeakReference<>(layout);
        recyclerRef = new WeakReference<>(recyclerView);
        projectId = id;
        FrameLoader.frameList = frameList;
        this.adapter = adapter;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected Void doInBackground(Void... strings) {


        final DrawingView view = viewRef.get();

        // Uses the same preference file and key names that the project savers write.
        prefs = activity.getSharedPreferences("myfirst", Context.MODE_PRIVATE);

        frameCount = prefs.getInt("frames_size" + projectId, frameCount);
        selectedLayer = prefs.getInt("selected_layer" + projectId, selectedLayer);
        int layerAlpha;

        if (view != null) {
            // The view and the list are changed on the UI thread, in the order posted here, all
            // before onPostExecute.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.removeAllFrames();
                    frameList.clear();
                }
            });
            for (int i = 0; i < frameCount; i++) {

                // Frame keys append the frame index, "_" and the project id. For example, frame 2
                // of project 7 reads "layers_alpha2_7"; a project saved before the "_" was added is
                // read under its old key. Alpha falls back to 255 when unsaved.
                layerAlpha = prefs.getInt("layers_alpha" + i + "_" + projectId, prefs.getInt("layers_alpha" + i + projectId, 255));
                layerNumber = prefs.getInt("layers_number" + i + "_" + projectId, prefs.getInt("layers_number" + i + projectId, layerNumber));
                layerHidden = prefs.getBoolean("layers_state" + i + "_" + projectId, prefs.getBoolean("layers_state" + i + projectId, layerHidden));


                ImageSaver imageSaver = new ImageSaver(activity);
                imageSaver.setFileName("myImage" + i);
                imageSaver.setDirectoryName("Draw3D" + projectId);


                // Returns null when the file is missing or cannot be decoded; the frame then gets
                // a null background image.
                Bitmap bitmap = imageSaver.loadBitmap();

                Bitmap bitmap2 = null;

                // Makes a mutable ARGB_8888 copy, since a bitmap decoded with default options is
                // immutable.
                if (bitmap != null)
                    bitmap2 = (bitmap.copy(Bitmap.Config.ARGB_8888, true));


                final FrameData frameData = new FrameData();
                frameData.setId(i);
                frameData.setHidden(layerHidden);
                // Final copies of the loop values, because the runnable runs later while the loop
                // keeps changing i and the fields.
                final int index = i, alpha = layerAlpha;
                final boolean hidden = layerHidden;
                final Bitmap frame = bitmap2;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.restoreFrame(index, 0, !hidden);
                        view.setBackgroundImage(frame);
                        view.setFrameAlpha(index, alpha);
                        frameData.setBitmap(view.getFrameThumbnail(index));


                        // The list was cleared above and frames go in by index, so each
                        // position holds its own frame.
                        frameList.add(index, frameData);
                        // Ends on the last loaded index; onPostExecute replaces it with the saved
                        // selection.
                        adapter.selectedPosition = index;
                    }
                });

            }


        }

        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onPostExecute(Void aVoid) {

        DrawingView view = viewRef.get();
        RelativeLayout layout = layoutRef.get();
        RecyclerView recyclerView = recyclerRef.get();

        // If the drawing view has been released, the selection, hidden-frame guard and list
        // refresh below are all skipped.
        if (view != null) {
            view.setCurrentFrame(selectedLayer);

        }
        if (view != null) {
            // Example: a saved selected_layer of 2 makes frame 2 current and highlighted, even
            // though loading left the adapter on the last frame.
            int layer = adapter.selectedPosition = selectedLayer;
            // Brings the layout above the drawing and routes its touches to a listener that offers
            // to unhide the selected frame.
            if(!view.isFrameVisible(layer)){
                layout.bringToFront();
                layout.setOnTouchListener(new HiddenLayerTouchListener(this, layer, view, layout));
            }
        }
        if (view != null)
            view.redraw();

        if (view != null) {
            // Scrolls the layer list to the selected row, then rebinds every row.
            recyclerView.scrollToPosition(adapter.selectedPosition);
            adapter.notifyDataSetChanged();
        }

        // The dialog is only dismissed while the activity still exists.
        if (contextRef.get() != null && !activity.isDestroyed()) {

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

                progressDialog = null;

            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Casts the context, so only an Activity may be passed in; doInBackground and
        // onPostExecute depend on this field.
        activity = (Activity) contextRef.get();

        progressDialog = new ProgressDialog(contextRef.get(), R.style.CustomAlertDialog);

        progressDialog.setMessage("Loading ...");  // Setting Message

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner

        progressDialog.setIndeterminate(true);

        progressDialog.setCancelable(false);

        // The window stays not focusable while it is shown and given the immersive flags, then
        // becomes focusable again, so showing it does not bring back the system bars.
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Not shown when the activity is finishing; onPostExecute then finds no showing dialog and
        // leaves it.
        if (contextRef.get() != null && !activity.isFinishing()) {

            progressDialog.show(); // Display Progress Dialog

            progressDialog.getWindow().getDecorView().setSystemUiVisibility(uiFlags);

            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        }
    }

    /**
     * No progress is published by this task, so this does nothing.
     */
    @Override
    protected void onProgressUpdate(String... values) {

    }
}
