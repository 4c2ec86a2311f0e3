package apps.one.learn.draw.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.raed.drawingview.DrawingView;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Exports the drawing as one PNG of its visible layers at their opacities into public Pictures
 * storage ("Pictures/Drawings"), then tells the user where it went. The callers ask for
 * WRITE_EXTERNAL_STORAGE first.
 */
public class ImageExportTask extends AsyncTask<Void, String, Boolean> {

    private static final String DIRECTORY = "Drawings";

    private final Context context;
    private final WeakReference<DrawingView> viewRef;
    Bitmap picture = null;
    File file;

    public ImageExportTask(Activity activity, DrawingView view) {
        context = activity.getApplicationContext();
        viewRef = new WeakReference<>(view);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The picture is taken on the UI thread, at the view's size, before the drawing can change.
        DrawingView view = viewRef.get();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            picture = view.exportDrawing(1.0f, view.getWidth(), view.getHeight(), 1000);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        if (picture == null) {
            return false;
        }

        // A new name on every export, so earlier exports are kept.
        String fileName = "drawing_" + System.currentTimeMillis() + ".png";

        ImageSaver imageSaver = new ImageSaver(context);
        imageSaver.setExternal(true);
        imageSaver.setDirectoryName(DIRECTORY);
        imageSaver.setFileName(fileName);
        imageSaver.saveBitmap(picture);

        // ImageSaver only prints its failures, so the written file is checked here. This is the
        // path ImageSaver uses for external storage.
        file = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIRECTORY), fileName);
        return file.exists() && file.length() > 0;
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            Toast.makeText(context, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Could not save", Toast.LENGTH_LONG).show();
        }
    }
}
