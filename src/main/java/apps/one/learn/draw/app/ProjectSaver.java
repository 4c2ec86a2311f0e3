/*
 * Saves the current drawing as a project off the UI thread, behind a spinner that cannot be
 * cancelled. onPreExecute keeps the Activity and shows the dialog. doInBackground updates the
 * shared gallery list, writes the frame count, per-frame state, brush settings and frame PNGs
 * under projectNumber, then rewrites every gallery entry's thumbnail and text. onPostExecute
 * refreshes the gallery and can return to MainActivity. Folder and key names match FrameLoader,
 * and the flow is the same as ProgressProjectSaver's except that entries are named "My Project".
 */
package apps.one.learn.draw.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import apps.one.learn.draw.R;
import apps.one.learn.draw.activity.MainActivity;

import com.raed.drawingview.DrawingView;

import app.gallery.MyDrawingsFragment;

import app.model.ProjectItem;

import java.lang.ref.WeakReference;

public class ProjectSaver extends AsyncTask<Void, String, Void> {

    private final WeakReference<Context> contextRef;
    Bitmap thumbnail = null;
    private final WeakReference<DrawingView> viewRef;
    Boolean isExisting;
    int position;
    /**
     * Assigned in onPreExecute and read in onPostExecute, so the context given must be an
     * Activity.
     */
    Activity activity;
    /**
     * Project id; a new or appended project increments it before the keys and folder name are
     * built.
     */
    int projectNumber;
    int radioPens;
    int color;
    int brushSize;
    int imagePosition;
    int selectedLayer;
    Boolean appendLast;
    Boolean launchMain;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    // Immersive full-screen flags applied to the dialog
    static int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private ProgressDialog progressDialog;

/**
 * pos is the 1-based gallery position, used only when existing is true; new and appended projects
 * are saved as number + 1.
 */
public ProjectSaver(Context context, DrawingView view, RelativeLayout lay, Boolean existing, int pos, int number, int pens, int colors, int size, int ImagePos, int layer, Boolean last, Boolean launch) {


    contextRef = new WeakReference<>(context);
    viewRef = new WeakReference<>(view);
    WeakReference<RelativeLayout> layRef = new WeakReference<>(lay);
    isExisting = existing;
    position = pos;
    projectNumber = number;
    radioPens = pens;
    color = colors;
    brushSize = size;
    imagePosition = ImagePos;
    selectedLayer = layer;
    appendLast = last;
    launchMain = launch;
}


    @Override
    protected Void doInBackground(Void... strings) {

        prefs = contextRef.get().getSharedPreferences("myfirst", Context.MODE_PRIVATE);

        editor = prefs.edit();

        DrawingView view = viewRef.get();

        if (view != null) {

            thumbnail = view.exportDrawing(1.0f, 300, 350, 1000);

            // Example: number 4 with existing false and last false adds a new entry and saves
            // everything as project 5; with existing true and pos 3 it updates entry 2 and keeps
            // id 4.
            if (isExisting) {
                int pos = position - 1;
                // If the list is missing or too short, no entry is updated, but the frames and
                // settings are still saved.
                if (MyDrawingsFragment.items != null && MyDrawingsFragment.items.size() > pos) {
                    ProjectItem item = MyDrawingsFragment.items.get(pos);
                    item.setImage(thumbnail);
                    item.setNumber(projectNumber + "");
                    item.setName("My Project");
                }

            } else if (appendLast) {

                if (MyDrawingsFragment.items != null) {
                    // Needs at least one entry; on an empty list get(-1) throws.
                    int pos = MyDrawingsFragment.items.size() - 1;

                    ProjectItem item = MyDrawingsFragment.items.get(pos);
                    item.setImage(thumbnail);
                    projectNumber += 1;
                    item.setNumber(projectNumber + "");
                    item.setName("My Project");
                }

            } else {
                projectNumber += 1;
                ProjectItem item = new ProjectItem();

                item.setImage(thumbnail);
                item.setNumber(projectNumber + "");
                item.setName("My Project");

                if (MyDrawingsFragment.items != null) {
                    MyDrawingsFragment.items.add(item);
                }

                // Stored only for a newly added project; the other two cases leave "number" as it
                // was.
                editor.putInt("number", projectNumber);

            }
            // Per-project keys use projectNumber after any increment above. Per-frame keys append
            // the frame index, "_" and the number, so frame 2 of project 7 is "layers_alpha2_7".
            editor.putInt("frames_size" + projectNumber, view.getFrameSize());

            // Writes files myImage{i} under Draw3D{number} and stores the inverse of visibility,
            // so true means hidden, as FrameLoader expects.
            for (int i = 0; i < view.getFrameSize(); i++) {
                editor.putInt("layers_alpha" + i + "_" + projectNumber, view.getFrameAlpha(i));
                editor.putBoolean("layers_state" + i + "_" + projectNumber, !view.isFrameVisible(i));
                editor.putInt("layers_number" + i + "_" + projectNumber, i);

                ImageSaver imageSaver = new ImageSaver(contextRef.get());

                imageSaver.setFileName("myImage" + i);
                imageSaver.setDirectoryName("Draw3D" + projectNumber);

                imageSaver.saveBitmap(view.getFrameBitmap(i));

            }


            editor.putInt("selected_layer" + projectNumber, selectedLayer);
            editor.putInt("radio_pens" + projectNumber, radioPens);
            editor.putInt("color" + projectNumber, color);
            editor.putInt("brush_size" + projectNumber, brushSize);
            editor.putInt("image_position" + projectNumber, imagePosition);


            // Every gallery entry is written again: thumbnail to Draw/my{i}, name to "namee"+i,
            // number to "numberr"+i, and the count to "sizee".
            if (MyDrawingsFragment.items != null) {


                for (int i = 0; i < MyDrawingsFragment.items.size(); i++) {


                    ProjectItem item = MyDrawingsFragment.items.get(i);

                    String projectName = item.getName();
                    String projectSubject = item.getNumber();

                    Bitmap bitmap = item.getImage();

                    ImageSaver imageSaver = new ImageSaver(contextRef.get());

                    imageSaver.setFileName("my" + i);
                    imageSaver.setDirectoryName("Draw");

                    imageSaver.saveBitmap(bitmap);

                    editor.putString("namee" + i, projectName);
                    editor.putString("numberr" + i, projectSubject);
                    editor.putInt("sizee", MyDrawingsFragment.items.size());

                }

            }
        }
        // Commits the staged edits in memory at once and to disk in the background; when the view
        // was released nothing was staged.
        editor.apply();
        return null;


    }

    @Override
    protected void onPostExecute(Void aVoid) {


        // Rebinds all gallery rows because an entry may have been changed or appended.
        if (MyDrawingsFragment.recyclerView != null &&
                MyDrawingsFragment.recyclerView.getAdapter() != null)
            MyDrawingsFragment.recyclerView.getAdapter().notifyDataSetChanged();



        if (contextRef.get() != null && !activity.isDestroyed()) {

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

                progressDialog = null;

            }
        }

        // CLEAR_TOP closes any activities above an existing MainActivity in the task.
        if (launchMain) {
            Intent intent = new Intent(contextRef.get(), MainActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            contextRef.get().startActivity(intent);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity = (Activity) contextRef.get();

        progressDialog = new ProgressDialog(contextRef.get(), R.style.CustomAlertDialog);

        progressDialog.setMessage("Saving ...");  // Setting Message

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner

        progressDialog.setIndeterminate(true);

        progressDialog.setCancelable(false);

        // Kept not focusable while shown and given the immersive flags, then made focusable, so
        // the system bars stay hidden.
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Skipped when the activity is finishing; onPostExecute then finds no showing dialog.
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
