/*
 * Runs the drawing screen: a DrawingView canvas with a stack of layers shown in a RecyclerView,
 * plus brush and color choosers, undo and redo, two rulers, selection tools, and save, export and
 * exit dialogs. onCreate reads the project number and brush values from the intent and
 * SharedPreferences, seeds one layer, moves the canvas into canvasParent and attaches a listener
 * to each control. Row i of the static layers list is kept paired with frame i of drawingView:
 * inserts, deletes, merges, undo and redo change both at the same index and then move
 * layerAdapter.selectedPosition. When the selected layer is hidden, touchOverlay is brought in
 * front of the canvas with a guard listener, and that listener is removed when the layer is
 * visible. Leaving or saving first shows an interstitial ad when one is loaded, and the navigation
 * or ProjectSaver then runs from the ad's callbacks.
 */
package apps.one.learn.draw.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

import apps.one.learn.draw.R;
import apps.one.learn.draw.app.FrameLoader;
import apps.one.learn.draw.app.ImageExportTask;
import apps.one.learn.draw.app.ProjectSaver;
import app.gallery.LayersAdapter;
import drawing.app.gallery.core.model.FrameData;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements ColorPicker.OnColorChangedListener so that the color popup can hand this activity to
 * its picker, and every picked color reaches the brush through onColorChanged.
 */
public class DrawActivity extends Activity implements ColorPicker.OnColorChangedListener {

    /**
     * Static, so every instance shares one reference, and each onCreate replaces it.
     */
    public static RecyclerView layerList;
    /**
     * Static list of layer rows, replaced in each onCreate and shared with layerAdapter. Index i
     * must match frame i of drawingView, because every layer action uses the same index on both.
     */
    public static ArrayList<FrameData> layers;
    /**
     * Immersive sticky full screen: IMMERSIVE_STICKY, LAYOUT_FULLSCREEN, LAYOUT_HIDE_NAVIGATION,
     * LAYOUT_STABLE, FULLSCREEN and HIDE_NAVIGATION.
     */
    static int immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * Many calls check for null first. onCreate assigns it before it returns, so listeners that
     * fire later find it set.
     */
    public DrawingView drawingView = null;
    public RelativeLayout canvasParent;
    /**
     * rulerSize is the screen side that the straight ruler spans. imagePosition and startPosition
     * both start from the intent's "position" extra, but for a saved project imagePosition can be
     * replaced from preferences while startPosition keeps the intent value. canvasWidth and
     * canvasHeight are set to 100 in onCreate and size the thumbnails of copied layers.
     */
    public int rulerSize, imagePosition, startPosition, projectNumber, canvasWidth, canvasHeight, projectId;
    /**
     * Set from the intent's "boolean" extra. When true, onCreate takes projectId from the intent
     * and starts a FrameLoader.
     */
    public boolean openedFromSaved = false;
    /**
     * Passed to ProjectSaver. The save dialog's second button sets it to true after starting a
     * save, so the first such save passes false.
     */
    public boolean exportedFlag = false;
    /**
     * Set to true just before each save started from the exit dialog or from the save ad's
     * callbacks, and passed to ProjectSaver.
     */
    public boolean pendingSave = false;
    /**
     * Layout that sits over the canvas. While the selected layer is hidden it is brought to front
     * with a listener from attachLayerTouch. Otherwise its listener is null and touches pass
     * through it.
     */
    RelativeLayout touchOverlay;
    LayersAdapter layerAdapter;
    /**
     * Given to each new FrameData as its first bitmap. refreshThumbnail, refreshLayer or onDraw
     * later replace it with a thumbnail from the canvas.
     */
    Bitmap baseBitmap;
    ImageButton ruleButton, roundRulerButton;
    ImageView rulerImage, roundRuler;
    private ImageButton plusButton, redoButton, undoButton;
    private SeekBar sizeSeek, opacitySeek;
    private View layersPanel, selectionPanel, rulerPanel, toolsPanel;
    /**
     * Decremented each time a layer is deleted from the layer popup.
     */
    public int layerCount = 0;
    /**
     * Gesture state shared by both ruler listeners: 0 is idle, 1 is a one-finger drag and 2 is a
     * two-finger gesture. ACTION_DOWN sets 1, a second finger more than 10 pixels from the first
     * sets 2, and lifting an extra finger resets it to 0.
     */
    private int touchMode = 0;
    /**
     * Opacity of the selected layer in percent, 0 to 100, as shown by the popup's seek bar.
     */
    int opacityValue = 100;
    /**
     * layerIdCounter gives each inserted FrameData the next id, so inserted rows start at 1
     * because the first row uses 0. previousFrame holds the selection from before a row tap.
     * screenWidth and screenHeight are the full display size in pixels and are measured again on
     * configuration change.
     */
    int layerIdCounter = 0, previousFrame, screenWidth, screenHeight;
    /**
     * Last progress reported by the brush size seek bar, whether it came from the user or from
     * applyBrush.
     */
    public int seekProgress;
    /**
     * Row index where insertLayer last placed a layer added above the selection.
     */
    public int insertPosition = 0;
    ImageView selectionToggle;
    /**
     * Brush size as seek bar progress, 0 to 100. The brush gets brushSize / 100f, so 10 becomes a
     * size of 0.1.
     */
    public int brushSize = 10;
    /**
     * Brush index used by the dialog and saved in preferences, 0 to 14. It differs from the index
     * given to applyBrush in four values: 0 and 1 swap, and 3 and 4 swap. showBrushDialog, its
     * radio listener and applyBrushType must all agree on this mapping.
     */
    public int brushType = 0;
    public int brushColor = Color.parseColor("#707070");
    /**
     * Interstitials for the save and exit paths. Each one is null until it loads, and it is set
     * back to null once it is shown or fails, so a loaded ad is shown at most once.
     */
    private InterstitialAd saveAd;
    private InterstitialAd backAd;
    private AlertDialog brushDialog, exitDialog, saveDialog;
    /**
     * Straight ruler position in drawing terms and round ruler center. The touch listeners compute
     * these again before each hand-off to drawingView.f0.
     */
    private float rulerX, rulerY, rulerCenterX, rulerCenterY;
    /**
     * roundRulerSize is replaced by size / 7 when the round ruler opens. pinchStartDistance and
     * rotationStart are captured when a second finger lands. rotationAngle is the current rotation
     * of the straight ruler's view.
     */
    private float roundRulerSize = 200, pinchStartDistance = 1f, rotationStart = 0f, rotationCurrent = 0f, rotationAngle = 0f;
    // for region selection
    Bitmap clipboardBitmap = null;
    /**
     * True when the last size change came from the user's finger.
     */
    boolean seekTracking;

    /**
     * Builds a new brush dialog on each call. It loads the preview images, checks the radio that
     * matches brushType, and links the size seek bar and the BrushView to drawingView. Choosing a
     * radio calls applyBrush and records the new brushType, and moving the seek bar changes the
     * tip size at once.
     */
    private void showBrushDialog() {
        View brushDialogView = LayoutInflater.from(this).inflate(R.layout.layout_draw_attribs, null);
        brushDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).create();
        brushDialog.setView(brushDialogView);
        RadioGroup brushGroup = (RadioGroup) brushDialogView.findViewById(R.id.brushes);
        final ImageView erase = (ImageView) brushDialogView.findViewById(R.id.eraser_1);
        final ImageView pencil22 = (ImageView) brushDialogView.findViewById(R.id.pencil_7_2);
        final ImageView pencil = (ImageView) brushDialogView.findViewById(R.id.pencil__3);
        final ImageView pencil33 = (ImageView) brushDialogView.findViewById(R.id.pencil_11_4);
        final ImageView caligraph = (ImageView) brushDialogView.findViewById(R.id.calligraphy_5);
        final ImageView marker3 = (ImageView) brushDialogView.findViewById(R.id.pencil_6_6);
        final ImageView marker2 = (ImageView) brushDialogView.findViewById(R.id.pencil_2_7);
        final ImageView marker1 = (ImageView) brushDialogView.findViewById(R.id.pencil_3_8);
        final ImageView airbrush = (ImageView) brushDialogView.findViewById(R.id.pencil_10_9);
        final ImageView pen = (ImageView) brushDialogView.findViewById(R.id.pen_10);
        final ImageView brush2 = (ImageView) brushDialogView.findViewById(R.id.air_brush_11);
        final ImageView brush1 = (ImageView) brushDialogView.findViewById(R.id.pencil_4_12);
        final ImageView brush3 = (ImageView) brushDialogView.findViewById(R.id.pencil_5_13);
        final ImageView charcoal2 = (ImageView) brushDialogView.findViewById(R.id.pencil_8_14);
        final ImageView charcoal = (ImageView) brushDialogView.findViewById(R.id.pencil_9_15);

        // One options object serves every preview: fit inside the ImageView, a 30 second timeout,
        // disk caching of the decoded resource, and ic_brush as the image when a load fails.
        RequestOptions append = new RequestOptions().centerInside().timeout(30000).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.ic_brush);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.erase).apply(append).into(erase);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.pencil_22).apply(append).into(pencil22);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.pencil).apply(append).into(pencil);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.pencil_33).apply(append).into(pencil33);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.caligraph).apply(append).into(caligraph);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.marker_3).apply(append).into(marker3);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.marker_2).apply(append).into(marker2);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.marker_1).apply(append).into(marker1);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.airbrush).apply(append).into(airbrush);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.pen).apply(append).into(pen);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.brush2).apply(append).into(brush2);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.brush1).apply(append).into(brush1);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.brush3).apply(append).into(brush3);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.charcoal_2).apply(append).into(charcoal2);
        Glide.with(getApplicationContext()).asBitmap().load(R.drawable.charcoal).apply(append).into(charcoal);
        // Checks the radio for the saved brushType. This runs before the change listener is
        // attached, so it does not call applyBrush again.
        switch (brushType) {
            case 0:
                brushGroup.check(R.id.pencil);
                break;
            case 1:
                brushGroup.check(R.id.pen);
                break;
            case 2:
                brushGroup.check(R.id.calligraphy);
                break;
            case 3:
                brushGroup.check(R.id.eraser);
                break;
            case 4:
                brushGroup.check(R.id.air_brush);
                break;
            case 5:
                brushGroup.check(R.id.pencil_2);
                break;
            case 6:
                brushGroup.check(R.id.pencil_3);
                break;
            case 7:
                brushGroup.check(R.id.pencil_4);
                break;
            case 8:
                brushGroup.check(R.id.pencil_5);
                break;
            case 9:
                brushGroup.check(R.id.pencil_6);
                break;
            case 10:
                brushGroup.check(R.id.pencil_7);
                break;
            case 11:
                brushGroup.check(R.id.pencil_8);
                break;
            case 12:
                brushGroup.check(R.id.pencil_9);
                break;
            case 13:
                brushGroup.check(R.id.pencil_10);
                break;
            case 14:
                brushGroup.check(R.id.pencil_11);
                break;
        }
        // Maps each radio id to the drawing view's brush index and to brushType, using the same
        // pairs as applyBrushType. For example, air_brush gives applyBrush(3) and brushType 4.
        brushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.air_brush:
                        applyBrush(3);
                        brushType = 4;
                        break;
                    case R.id.calligraphy:
                        applyBrush(2);
                        brushType = 2;
                        break;
                    case R.id.eraser:
                        applyBrush(4);
                        brushType = 3;
                        break;
                    case R.id.pen:
                        applyBrush(0);
                        brushType = 1;
                        break;
                    case R.id.pencil:
                        applyBrush(1);
                        brushType = 0;
                        break;
                    case R.id.pencil_10:
                        applyBrush(13);
                        brushType = 13;
                        break;
                    case R.id.pencil_11:
                        applyBrush(14);
                        brushType = 14;
                        break;
                    case R.id.pencil_2:
                        applyBrush(5);
                        brushType = 5;
                        break;
                    case R.id.pencil_3:
                        applyBrush(6);
                        brushType = 6;
                        break;
                    case R.id.pencil_4:
                        applyBrush(7);
                        brushType = 7;
                        break;
                    case R.id.pencil_5:
                        applyBrush(8);
                        brushType = 8;
                        break;
                    case R.id.pencil_6:
                        applyBrush(9);
                        brushType = 9;
                        break;
                    case R.id.pencil_7:
                        applyBrush(10);
                        brushType = 10;
                        break;
                    case R.id.pencil_8:
                        applyBrush(11);
                        brushType = 11;
                        break;
                    case R.id.pencil_9:
                        applyBrush(12);
                        brushType = 12;
                        break;
                }
            }
        });
        // Range 0 to 100, starting at brushSize. The field is replaced on each dialog open, so
        // applyBrush moves the most recent seek bar.
        sizeSeek = (SeekBar) brushDialogView.findViewById(R.id.size_seek);
        sizeSeek.setMax(100);
        sizeSeek.setProgress(brushSize);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int seekchange, boolean byuser) {
                if (drawingView != null) {
                    BrushSettings bSettings = drawingView.getBrushSettings();
                    bSettings.setSelectedBrushSize(seekchange / 100f);
                }
                seekProgress = seekchange;
                seekTracking = byuser;
                // Only a finger move updates brushSize, so the value that is saved and reapplied
                // after a brush change is the user's last choice.
                if (byuser) {
                    brushSize = seekchange;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Linked only when both views exist, so that the preview follows this canvas's brush
        // settings.
        BrushView brushView = (BrushView) brushDialogView.findViewById(R.id.brush_v);
        if (drawingView != null && brushView != null) {
            brushView.setDrawingView(drawingView);
        }
        // The window is made non-focusable before it is shown and takes immersiveFlags on its
        // decor view, so opening the dialog does not bring the system bars back.
        brushDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        brushDialog.getWindow().getDecorView().setSystemUiVisibility(
                immersiveFlags
        );
        brushDialog.show();

        // Focus is allowed again after showing, so the dialog's radios and seek bar can take
        // input.
        brushDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Reapplies the saved brushType to the drawing view with the same mapping as the radio
     * listener in showBrushDialog. A value outside 0 to 14 leaves the brush unchanged.
     */
    private void applyBrushType() {
        switch (brushType) {
            case 0:
                applyBrush(1);
                break;
            case 1:
                applyBrush(0);
                break;
            case 2:
                applyBrush(2);
                break;
            case 3:
                applyBrush(4);
                break;
            case 4:
                applyBrush(3);
                break;
            case 5:
                applyBrush(5);
                break;
            case 6:
                applyBrush(6);
                break;
            case 7:
                applyBrush(7);
                break;
            case 8:
                applyBrush(8);
                break;
            case 9:
                applyBrush(9);
                break;
            case 10:
                applyBrush(10);
                break;
            case 11:
                applyBrush(11);
                break;
            case 12:
                applyBrush(12);
                break;
            case 13:
                applyBrush(13);
                break;
            case 14:
                applyBrush(14);
                break;
        }
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, computed with atan2, so it lies
     * between -180 and 180. Example: pointer 0 at (100, 0) and pointer 1 at (0, 100) give deltas
     * 100 and -100, which gives -45. The event must have at least two pointers.
     */
    private float getRawRotationAngle(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        float angle = (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
        return angle;
    }

    /**
     * Adds one FrameData row and the matching canvas frame at the same index. With type above 0
     * the row goes just above the selection and the selection follows it. With type 0 it goes at
     * imageToLoad, which becomes the selection, and restoredLayer picks the frame type passed to
     * addFrame.
     */
    void insertLayer(int imageToLoad, int type, boolean restoredLayer, boolean stateChanged, boolean isHidden) {
        // Inserting is allowed while there are at most 50 rows. With 50 rows, 49 < 50 passes and a
        // 51st row is added. With 51 rows, 50 < 50 fails.
        if (layers.size() - 1 < 50) {

            layerIdCounter = layerIdCounter + 1;
            FrameData newLayer = new FrameData();
            newLayer.setId(layerIdCounter);
            newLayer.setBitmap(baseBitmap);
            newLayer.setHidden(isHidden);

            if (type > 0) {
                // Example: a selection of 2 gives insertPosition 3.
                insertPosition = layerAdapter.selectedPosition + 1;
                // List.add accepts an index up to the list size, so a larger index appends
                // instead. For example, with 3 rows an index of 5 adds the row at index 3.
                if (layers.size() >= insertPosition) {
                    layers.add(insertPosition, newLayer);
                } else {
                    layers.add(newLayer);
                }
                // The selection moves up one so that it points at the new row at insertPosition.
                layerAdapter.selectedPosition++;
                layerAdapter.notifyDataSetChanged();
                layerList.scrollToPosition(insertPosition);
                if (drawingView != null) {
                    drawingView.addFrame(insertPosition, type, isHidden);
                }
            } else {
                // Same bound check as above, applied to the caller's index.
                if (layers.size() >= imageToLoad) {
                    layers.add(imageToLoad, newLayer);
                } else {
                    layers.add(newLayer);
                }
                layerAdapter.selectedPosition = imageToLoad;
                layerAdapter.notifyDataSetChanged();
                layerList.scrollToPosition(imageToLoad);
                if (drawingView != null) {
                    // restoredLayer true passes frame type 0 to addFrame and false passes 1. Undo
                    // of a delete or a merge uses true, and redo of a plus-button layer or a copy
                    // uses false.
                    if (restoredLayer) {
                        drawingView.addFrame(imageToLoad, 0, isHidden);
                    } else {
                        drawingView.addFrame(imageToLoad, 1, isHidden);
                    }
                }
            }
            // Buttons change only for a restored layer with a history change. Undo is enabled
            // outright, and redo follows drawingView.isRedoStackEmpty().
            if (restoredLayer && stateChanged) {
                undoButton.setEnabled(true);
                undoButton.setImageResource(R.drawable.ic_action_content_undo);
                redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                if (drawingView.isRedoStackEmpty()) {
                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                }
            }
            // The selection now points at the new row, so any guard listener left for a hidden
            // layer is removed from the overlay.
            touchOverlay.setOnTouchListener(null);
        } else {
            // At the limit, the plus button is disabled and its elevation drops to 0. Removing a
            // layer through delete, merge, undo or redo enables it again and sets elevation 4.
            plusButton.setEnabled(false);
            ViewCompat.setElevation(plusButton, 0);
            Toast.makeText(DrawActivity.this, "You have reached the maximum number of layers", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Raises the layer panel, the plus button and the ruler, selection and tool panels above the
     * canvas and the overlay. onCreate calls it last, after drawingView and touchOverlay have been
     * brought to front.
     */
    public void bringControlsToFront() {
        layersPanel.bringToFront();
        plusButton.bringToFront();

        rulerPanel.bringToFront();
        selectionPanel.bringToFront();
        toolsPanel.bringToFront();
    }

    /**
     * Keeps the display on and hides the status and navigation bars. Below API 19 it uses
     * FLAG_FULLSCREEN, and from 19 on it uses immersive sticky flags. It is called again after the
     * save dialog closes to restore full screen.
     */
    public void keepScreenAwake() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The sticky flags used from API 19 on are a subset of immersiveFlags, without
        // LAYOUT_FULLSCREEN and LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Straight-line distance between the first two pointers. For example, offsets of 30 and 40
     * give 50.
     */
    private float getPinchDistance(MotionEvent motionEvent) {
        // method to calculate the distance between the two fingers
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Replaces a row's bitmap with drawingView's thumbnail of that frame and redraws the row. An
     * index outside the list is skipped, and nothing happens without a drawing view.
     */
    void refreshThumbnail(int frame) {
        if (drawingView != null) {
            Bitmap thumb = drawingView.getFrameThumbnail(frame);
            if (layers.size() > frame && frame >= 0) {
                layers.get(frame).setBitmap(thumb);
                layerAdapter.notifyItemChanged(frame);
            }
        }
    }

    /**
     * Like refreshThumbnail, but it checks the index before asking for a thumbnail and redraws the
     * row even when there is no drawing view.
     */
    void refreshLayer(int layerToRefresh) {
        if (layers.size() > layerToRefresh && layerToRefresh >= 0) {
            FrameData refreshedLayer = layers.get(layerToRefresh);
            if (drawingView != null) {
                Bitmap thumb = drawingView.getFrameThumbnail(layerToRefresh);
                refreshedLayer.setBitmap(thumb);
            }
            layerAdapter.notifyItemChanged(layerToRefresh);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    void attachLayerTouch(View touchView, final int imageToCheck) {
        touchView.setOnTouchListener(new DrawHiddenLayerTouchListener(this, imageToCheck));
    }

    // A touch down only counts on a non-transparent pixel of the view's drawing cache
    public boolean isOpaqueAt(View view, MotionEvent event) {
        // Only the down event is tested. Later events of the same gesture pass, so a drag that
        // started on an opaque pixel keeps working over transparent parts.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        // Reads from a copy of the cache that setDrawingCache built for this view.
        Bitmap mBitmap = Bitmap.createBitmap(view.getDrawingCache());

        // Touch coordinates are relative to the view. A point past the cache's width or height
        // counts as a miss and returns false.
        if (event.getX() < mBitmap.getWidth() && event.getY() < mBitmap.getHeight()) {
            int pixel = mBitmap.getPixel((int) event.getX(), (int) event.getY());
            mBitmap.recycle();
            return pixel != Color.TRANSPARENT;
        }
        return false;
    }

    /**
     * Asks only on API 23 and later, with request code 1. onRequestPermissionsResult handles the
     * reply without checking that code.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Applies the color chosen in the color picker to the brush.
     *
     * @param color Selected color from the palette
     */
    @Override
    public void onColorChanged(int color) {
        // Without a drawing view, the picked color is ignored and brushColor keeps its old value.
        if (drawingView != null) {
            BrushSettings brushSettings = drawingView.getBrushSettings();
            brushSettings.setColor(color);
            brushColor = color;
        }
    }

    /**
     * Selects brush index brush on the drawing view and moves the size seek bar, if one exists, to
     * that brush's own stored size. It then sets the tip to brushSize / 100f and the color to
     * brushColor. The seek bar's listener fires on that setProgress and resizes the tip first, so
     * the final size call has to stay last.
     */
    private void applyBrush(int brush) {
        if (drawingView != null) {
            BrushSettings brushSettings = drawingView.getBrushSettings();
            brushSettings.setSelectedBrush(brush);
            // Example: a stored size of 0.2 gives progress 20.
            int progress = (int) (brushSettings.getSelectedBrushSize() * 100);// * 100 to convert the float progress to int
            if (sizeSeek != null) {
                sizeSeek.setProgress(progress);
            }
            //prepare the size of the stroke's tip
            brushSettings.setSelectedBrushSize(brushSize / 100f);
            brushSettings.setColor(brushColor);
        }
    }

    /**
     * Exports the drawing once the storage permission is granted.
     *
     * @param requestCode  the request code.
     * @param permissions  the requested permissions.
     * @param grantResults int array of the results of each permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // permission was granted
            new ImageExportTask(this, drawingView).execute();
            // Both paths close the dialog and reapply full screen. Only a granted first result
            // starts the export.
            saveDialog.dismiss();
            keepScreenAwake();
        } else {
            // permission denied
            saveDialog.dismiss();
            Toast.makeText(this, "Could not save", Toast.LENGTH_LONG).show();
            keepScreenAwake();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics on API 17 and later give the full display size, including the system bar
        // areas. API 14 to 16 call getRawWidth and getRawHeight through reflection, and fall back
        // to getWidth and getHeight if that throws.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        // Slides the panel up by its own height over 400 ms. The panel is made invisible right
        // after the animation starts.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -rulerPanel.getHeight());
        anim.setDuration(400);
        rulerPanel.startAnimation(anim);
        rulerPanel.setVisibility(View.INVISIBLE);
        roundRuler.setVisibility(View.INVISIBLE);
        // Both ruler buttons return to the light gray tint that marks them as off.
        ImageViewCompat.setImageTintList(ruleButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Light_gray)));
        ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Light_gray)));
        // roundRuler was hidden a few lines above, so only rulerImage can still be visible at this
        // point.
        if (rulerImage.getVisibility() == View.VISIBLE) {
            rulerImage.setVisibility(View.INVISIBLE);
        } else if (roundRuler.getVisibility() == View.VISIBLE) {
            roundRuler.setVisibility(View.INVISIBLE);
        }
        if (drawingView != null) {
            // Same fixed arguments as when the ruler panel is closed from its button in onCreate.
            drawingView.f0(0, 0, false, 0, true, 400, 600, 600, 0);
        }
    }

    /**
     * Shows the three-button exit dialog instead of calling super, so Back alone never closes this
     * screen. The first button leaves for MainActivity, the second saves and the third closes the
     * dialog. Touching outside does not cancel it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // Get the layout inflater
        LayoutInflater exitInflater = LayoutInflater.from(this);
        View exitView = exitInflater.inflate(R.layout.alert_dialog, null);
        exitBuilder.setView(exitView);
        TextView exitTv = (TextView) exitView.findViewById(R.id.title);
        Button yesBtn = (Button) exitView.findViewById(R.id.message1);
        Button saveExit = (Button) exitView.findViewById(R.id.message2);
        Button no = (Button) exitView.findViewById(R.id.message3);
        // Build and show the dialog
        exitDialog = exitBuilder.create();
        exitDialog.setCanceledOnTouchOutside(false);
        // Uses the same non-focusable show as showBrushDialog, so immersive mode survives the
        // dialog.
        exitDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        exitDialog.getWindow().getDecorView().setSystemUiVisibility(
                immersiveFlags
        );
        exitDialog.show();

        exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When an exit ad is loaded, navigation waits for the ad's dismissal or failure
                // callback set in onCreate. Otherwise it happens now. CLEAR_TOP finishes the
                // activities above an existing MainActivity.
                if (backAd != null) {
                    backAd.show(DrawActivity.this);
                } else {
                    Intent upMain = new Intent(DrawActivity.this, MainActivity.class);
                    upMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upMain);
                }
            }
        });
        saveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a save ad is loaded, the save runs from that ad's callbacks. Otherwise
                // pendingSave is set and ProjectSaver starts at once with the current project,
                // brush and selection values.
                if (saveAd != null) {
                    saveAd.show(DrawActivity.this);
                } else {
                    pendingSave = true;
                    new ProjectSaver(DrawActivity.this, drawingView, canvasParent, openedFromSaved, startPosition, projectId, brushType, brushColor, brushSize, imagePosition, layerAdapter.selectedPosition, exportedFlag, pendingSave).execute();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.only_drawing_activity);

        keepScreenAwake();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // One request object serves both interstitial loads.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loads the exit interstitial. Its callbacks store it in backAd, and after it is dismissed
        // or fails to show they open MainActivity with CLEAR_TOP.
        InterstitialAd.load(DrawActivity.this, "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        backAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        backAd = interstitialAd;
                        backAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                backAd = null;
                                Intent upMain = new Intent(DrawActivity.this, MainActivity.class);
                                upMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(upMain);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                backAd = null;
                                Intent upMain = new Intent(DrawActivity.this, MainActivity.class);
                                upMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(upMain);
                            }

                            // The field is cleared as soon as the ad shows, so a shown ad is never
                            // shown a second time.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                backAd = null;
                            }
                        });
                    }
                });
        // Loads the save interstitial the same way. After it is dismissed or fails to show, its
        // callbacks set pendingSave and start ProjectSaver with the values that are current at
        // that moment.
        InterstitialAd.load(DrawActivity.this, "YOUR_SAVE_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        saveAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        saveAd = interstitialAd;
                        saveAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                saveAd = null;
                                pendingSave = true;
                                new ProjectSaver(DrawActivity.this, drawingView, canvasParent, openedFromSaved, startPosition, projectId, brushType, brushColor, brushSize, imagePosition, layerAdapter.selectedPosition, exportedFlag, pendingSave).execute();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                saveAd = null;
                                pendingSave = true;
                                new ProjectSaver(DrawActivity.this, drawingView, canvasParent, openedFromSaved, startPosition, projectId, brushType, brushColor, brushSize, imagePosition, layerAdapter.selectedPosition, exportedFlag, pendingSave).execute();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                saveAd = null;
                            }
                        });
                    }
                });
        // Both rulers start hidden. roundRuler also gets a drawing cache now, so that isOpaqueAt
        // can read its pixels later.
        rulerImage = (ImageView) findViewById(R.id.im_move_zoom_rotate);
        rulerImage.setVisibility(View.INVISIBLE);
        roundRuler = (ImageView) findViewById(R.id.round_ruler);
        setDrawingCache(roundRuler);
        roundRuler.setVisibility(View.INVISIBLE);
        Intent startIntent = getIntent();
        // All of the setup below runs only when an intent is present.
        if (startIntent != null) {
            // Extras: "position" sets imagePosition and startPosition, "project_Number" gives the
            // saved project's number, and "boolean" says whether the screen was opened from a
            // save.
            imagePosition = startIntent.getIntExtra("position", 0);
            projectNumber = startIntent.getIntExtra("project_Number", 0);
            openedFromSaved = startIntent.getBooleanExtra("boolean", false);
            startPosition = imagePosition;
            plusButton = (ImageButton) findViewById(R.id.plus);
            ViewCompat.setElevation(plusButton, 4);
            // Project and brush values are read only when the preferences contain the key
            // "number".
            SharedPreferences settings = getSharedPreferences("myfirst", Context.MODE_PRIVATE);
            if (settings.contains("number")) {
                // The stored number becomes projectId for a new drawing. A saved project uses its
                // own number from the intent instead, and its image position key carries that id
                // as a suffix, for example "image_position3" for project 3.
                projectId = settings.getInt("number", projectId);
                if (openedFromSaved) {
                    projectId = projectNumber;
                    imagePosition = settings.getInt("image_position" + projectId, imagePosition);
                }
            }
            // Size in pixels of the thumbnails made for copied layers.
            canvasWidth = canvasHeight = 100;
            canvasParent = (RelativeLayout) findViewById(R.id.parent);
            touchOverlay = (RelativeLayout) findViewById(R.id.relativeLayout1);
            layerList = (RecyclerView) findViewById(R.id.recycler_vie);
            layersPanel = findViewById(R.id.relative_layers);
            toolsPanel = findViewById(R.id.relative_tools);
            ViewCompat.setElevation(layersPanel, 4);
            ViewCompat.setElevation(toolsPanel, 4);
            // A new list on each create. The adapter receives this same object, so changes to it
            // show up in the rows.
            layers = new ArrayList<>();
            layerAdapter = new LayersAdapter(getApplicationContext(), layers);
            // One column, vertical and reverseLayout true. Row 0, the bottom
            // layer, sits at the bottom of the list, with higher layers above it.
            GridLayoutManager GridLayoutManager = new GridLayoutManager(getApplicationContext(),
                    1, RecyclerView.VERTICAL, true);
            layerList.setLayoutManager(GridLayoutManager);
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            layerList.setItemAnimator(itemAnimator);
            layerList.setAdapter(layerAdapter);

            // Listener for the layer rows. Hide toggles a layer's visibility, a tap selects a
            // layer, and a second tap on the row that is already selected opens the layer popup.
            layerAdapter.setLayerListener(new LayersAdapter.OnLayerClickListener() {
                @Override
                public void onLayerHide(View view, int layerToHide) {

                    // Flips the row's hidden flag and the frame's visibility together. When it is
                    // the selected layer, a hidden layer gets the overlay in front with a guard
                    // listener, and a visible one has the guard removed.
                    if (layers.size() > layerToHide) {
                        FrameData hMp = layers.get(layerToHide);
                        hMp.setHidden(!hMp.isHidden());
                        if (hMp.isHidden()) {
                            drawingView.hideFrame(layerToHide);
                            if (layerAdapter.selectedPosition == layerToHide) {
                                touchOverlay.bringToFront();
                                attachLayerTouch(touchOverlay, layerToHide);
                            }
                        } else {
                            drawingView.showFrame(layerToHide);
                            if (layerAdapter.selectedPosition == layerToHide) {
                                touchOverlay.setOnTouchListener(null);
                            }
                        }
                    }
                    // Redraws all rows, even when the index was out of range.
                    layerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLayerClick(View view, int imageToLoad, ImageView draw) {
                    // Kept so that a tap on the row that is already selected can be told apart
                    // from a change of selection.
                    previousFrame = layerAdapter.selectedPosition;
                    layerAdapter.selectedPosition = imageToLoad;
                    layerAdapter.notifyDataSetChanged();
                    if (drawingView != null) {
                        drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                    }
                    // A hidden selected layer gets the overlay guard. A visible one has its guard
                    // removed, so touches pass through the overlay.
                    if (layers.size() > layerAdapter.selectedPosition) {
                        if (layers.get(layerAdapter.selectedPosition).isHidden()) {
                            if (layerAdapter.selectedPosition == imageToLoad) {
                                touchOverlay.bringToFront();
                                attachLayerTouch(touchOverlay, imageToLoad);
                            }
                        } else {
                            touchOverlay.setOnTouchListener(null);
                        }
                    }

                    // Only a repeated tap on the selected row opens the layer popup.
                    if (previousFrame == imageToLoad) {

                        LayoutInflater inflater = (LayoutInflater)
                                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.popup_window, null);

                        // Not focusable, and touches outside it dismiss it. It opens at the row's
                        // left edge, just below the row on screen.
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, false);

                        Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.curve, null);
                        popupWindow.setBackgroundDrawable(myDrawable);
                        if (Build.VERSION.SDK_INT >= 21) {
                            popupWindow.setElevation(10);
                        }
                        popupWindow.setOutsideTouchable(true);

                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());

                        LinearLayout copy = (LinearLayout) popupView.findViewById(R.id.line1);
                        copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // When the popup opens, selectedPosition equals imageToLoad, so the
                                // copy is inserted at imageToLoad + 1 with type 4. Its row gets a
                                // thumbnail scaled to canvasWidth by canvasHeight (100 by 100)
                                // without filtering.
                                if (drawingView != null) {
                                    int alpha = drawingView.getFrameAlpha(imageToLoad);
                                    Bitmap destination = drawingView.copyFrameBitmap(layerAdapter.selectedPosition, alpha);
                                    insertLayer(layerAdapter.selectedPosition, 4, true, true, false);
                                    drawingView.setBackgroundImage(destination);
                                    drawingView.setFrameAlpha(layerAdapter.selectedPosition, alpha);
                                    Bitmap bi = null;
                                    if (destination != null) {
                                        bi = Bitmap.createScaledBitmap(destination, canvasWidth, canvasHeight, false);
                                    }
                                    // The copy's row is at imageToLoad + 1, where insertLayer
                                    // placed it above the selection, and its placeholder bitmap is
                                    // replaced by the scaled copy.
                                    if (layers.size() > imageToLoad + 1) {
                                        FrameData newMp = layers.get(imageToLoad + 1);
                                        newMp.setBitmap(bi);
                                    }
                                    layerAdapter.notifyDataSetChanged();
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        LinearLayout merge = (LinearLayout) popupView.findViewById(R.id.line2);
                        merge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the row at imageToLoad and then updates the layer below
                                // it, so imageToLoad - 1 must exist. The 5 passed to drawingView.removeFrame
                                // is the merge code the undo and redo handlers test; delete below
                                // passes 3.
                                if (drawingView != null) {
                                    int alpha = drawingView.getFrameAlpha(imageToLoad);
                                    Bitmap upperPixels = drawingView.copyFrameBitmap(layerAdapter.selectedPosition, alpha);
                                    drawingView.removeFrame(imageToLoad, 5);
                                    // The canvas frame is removed before the matching row.
                                    if (layers.size() > imageToLoad && imageToLoad >= 0) {
                                        layers.remove(imageToLoad);
                                    }
                                    // The removed row was the selected one, so the selection drops
                                    // to the layer below, and touches are guarded as that layer's
                                    // visibility asks.
                                    layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                                    if (layers.get(layerAdapter.selectedPosition).isHidden()) {
                                        attachLayerTouch(touchOverlay, layerAdapter.selectedPosition);
                                    } else {
                                        touchOverlay.setOnTouchListener(null);
                                    }
                                    // Notifies the removal and the rows from imageToLoad on, so
                                    // their positions are bound again.
                                    layerAdapter.notifyItemRemoved(imageToLoad);
                                    layerAdapter.notifyItemRangeChanged(imageToLoad, layers.size());
                                    // A removal frees a slot below the layer limit, so the plus
                                    // button comes back.
                                    plusButton.setEnabled(true);
                                    ViewCompat.setElevation(plusButton, 4);
                                    drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                                    // The lower layer is now current. It is copied and set back
                                    // with code 5, and then the upper pixels are passed to
                                    // drawOnFrame at the removed layer's alpha. Finally its
                                    // thumbnail is rebuilt.
                                    float destinationAlpha = drawingView.getAlpha();
                                    Bitmap lowerPixels = drawingView.copyFrameBitmap(imageToLoad - 1, destinationAlpha);
                                    drawingView.setFrameBitmap(lowerPixels, 5, imageToLoad - 1);
                                    drawingView.drawOnFrame(upperPixels, alpha);
                                    refreshThumbnail(imageToLoad - 1);
                                    popupWindow.dismiss();

                                }
                            }
                        });
                        LinearLayout clear = (LinearLayout) popupView.findViewById(R.id.line3);
                        clear.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the current frame. Afterwards undo is enabled and redo is
                                // disabled, the same button state that onDraw sets after a stroke.
                                if (drawingView != null) {
                                    drawingView.clearFrame();
                                    undoButton.setEnabled(true);
                                    redoButton.setEnabled(false);
                                    undoButton.setImageResource(R.drawable.ic_action_content_undo);
                                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                                    refreshThumbnail(imageToLoad);
                                    popupWindow.dismiss();
                                }
                            }
                        });

                        LinearLayout delete = (LinearLayout) popupView.findViewById(R.id.line4);
                        ImageView deleteImg = (ImageView) popupView.findViewById(R.id.imageView4);
                        TextView deleteTxt = (TextView) popupView.findViewById(R.id.textView4);
                        ImageView mergeImg = (ImageView) popupView.findViewById(R.id.imageView2);
                        TextView mergeTxt = (TextView) popupView.findViewById(R.id.textView2);

                        // Row 0 has no layer below it, so delete and merge are disabled and grayed
                        // there.
                        if (layerAdapter.selectedPosition == 0) {
                            delete.setEnabled(false);
                            ImageViewCompat.setImageTintList(deleteImg,
                                    ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                            deleteTxt.setTextColor(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray));
                            merge.setEnabled(false);
                            ImageViewCompat.setImageTintList(mergeImg,
                                    ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                            mergeTxt.setTextColor(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray));

                        }

                        // Removes the frame and the row with code 3, which undo tests before
                        // re-inserting the row. The selection drops to the layer below, and that
                        // layer's visibility decides the overlay guard.
                        delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (drawingView != null) {
                                    drawingView.removeFrame(imageToLoad, 3);

                                    if (layers.size() > imageToLoad && imageToLoad >= 0) {
                                        layers.remove(imageToLoad);
                                    }
                                    layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                                    if (layers.get(layerAdapter.selectedPosition).isHidden()) {
                                        attachLayerTouch(touchOverlay, layerAdapter.selectedPosition);
                                    } else {
                                        touchOverlay.setOnTouchListener(null);
                                    }
                                    // Refreshes the newly selected row before all rows are
                                    // redrawn.
                                    refreshThumbnail(layerAdapter.selectedPosition);
                                    layerCount--;
                                    layerAdapter.notifyDataSetChanged();
                                    plusButton.setEnabled(true);
                                    ViewCompat.setElevation(plusButton, 4);
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        // Frame alpha, 0 to 255, becomes a percentage. For example, 128 gives
                        // 12800 / 255 = 50.2, which rounds to 50. Without a drawing view the value
                        // shown is 0.
                        float alpha = 0;
                        if (drawingView != null) {
                            alpha = drawingView.getFrameAlpha(layerAdapter.selectedPosition);
                        }
                        alpha = (alpha * 100) / 255;
                        opacityValue = Math.round(alpha);

                        // The seek bar starts at the layer's current opacity.
                        opacitySeek = (SeekBar) popupView.findViewById(R.id.SeekBar);
                        opacitySeek.setProgress(opacityValue);
                        final TextView text = (TextView) popupView.findViewById(R.id.textView6);
                        text.setText(String.valueOf(opacityValue));

                        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                opacityValue = progress;
                                text.setText(String.valueOf(progress));
                                // Converts percent back to alpha. For example, 50 gives 0.5 × 255
                                // = 127.5, which rounds to 128. The result is applied at once to
                                // the selected frame.
                                float alpha = opacityValue / 100f;
                                int opacityAlpha = Math.round(alpha * 255);
                                if (drawingView != null) {
                                    drawingView.setFrameAlpha(layerAdapter.selectedPosition, opacityAlpha);
                                }
                            }
                        });
                        // A touch that reaches the popup's root view closes the popup.
                        popupView.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                popupWindow.dismiss();
                                return true;
                            }
                        });
                    }
                }
            });
            // Same screen measurement as onConfigurationChanged, done once at start so the rulers
            // have sizes before any rotation.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else if (Build.VERSION.SDK_INT >= 14) {
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    screenWidth = (Integer) mGetRawW.invoke(display);
                    screenHeight = (Integer) mGetRawH.invoke(display);
                } catch (Exception ex) {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                }
            } else {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
            // The first row has id 0 and is visible. It is added before drawingView is looked up,
            // so the list starts with one entry.
            FrameData firstMp = new FrameData();
            firstMp.setId(0);
            firstMp.setBitmap(baseBitmap);
            firstMp.setHidden(false);
            layers.add(firstMp);
            // The drawing view is taken out of its parent in the layout and added to canvasParent,
            // which places it at the end of canvasParent's children.
            drawingView = (DrawingView) findViewById(R.id.drawing_view);
            drawingView.setUndoAndRedoEnable(true);
            if (drawingView.getParent() != null)
                ((ViewGroup) drawingView.getParent()).removeView(drawingView);
            canvasParent.addView(drawingView);
            if (drawingView != null) {
                // Default tip size of each brush type
                BrushSettings brushSettings = drawingView.getBrushSettings();
                brushSettings.g(1, 0.03f);
                brushSettings.g(0, 0.2f);
                brushSettings.g(14, 0.03f);
                brushSettings.g(10, 0.03f);
                brushSettings.g(3, 0.2f);
                brushSettings.g(13, 0.1f);
                brushSettings.g(5, 0.3f);
                brushSettings.g(6, 0.4f);
                brushSettings.g(9, 0.1f);
                brushSettings.g(7, 0.3f);
                brushSettings.g(8, 0.1f);
                brushSettings.g(4, 0.2f);
                brushSettings.g(11, 0.2f);
                brushSettings.g(12, 0.2f);
            }
            // Saved brush values are read with the project id as a suffix, for example
            // "radio_pens3", "brush_size3" and "color3" for project 3. The field defaults stay
            // when a key is missing.
            if (settings.contains("number")) {
                brushType = settings.getInt("radio_pens" + projectId, brushType);
                brushSize = settings.getInt("brush_size" + projectId, brushSize);
                brushColor = settings.getInt("color" + projectId, brushColor);
                // Only a saved project loads its frames. FrameLoader gets the list, the adapter,
                // the list view and the overlay, so it can fill the rows itself.
                if (openedFromSaved) {
                    new FrameLoader(DrawActivity.this, drawingView, touchOverlay, layers, layerAdapter, projectId, layerList).execute();
                }
            }
            if (drawingView != null) {
                // Runs after the default tip sizes above, then overrides the tip size with
                // brushSize, saved or the field's default.
                applyBrushType();
                BrushSettings brushSettings = drawingView.getBrushSettings();
                brushSettings.setSelectedBrushSize(brushSize / 100f);
            }
            if (drawingView != null) {
                // The canvas is raised first and the overlay second, so the overlay sits above the
                // canvas. bringControlsToFront at the end of onCreate then puts the controls above
                // both.
                drawingView.bringToFront();
            }
            touchOverlay.bringToFront();
            // Adds a layer above the selection with type 1, the code that undo checks for a
            // plus-button layer.
            plusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Headroom is max heap minus (total minus free). Example: a max of
                    // 268,435,456, a total of 100,000,000 and 20,000,000 free leave 188,435,456
                    // bytes. That is above the 30,000,000 threshold, so a layer is added.
                    if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()
                            + Runtime.getRuntime().freeMemory() > 30000000) {
                        insertLayer(layerAdapter.selectedPosition, 1, true, true, false);
                    } else {
                        Toast.makeText(DrawActivity.this, "Not enough memory available!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            undoButton = (ImageButton) findViewById(R.id.undo);
            undoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The branches compare drawingView.getUndoCode() with the codes used in this class: 3
                    // for delete, 5 for merge, 1 for the plus button and 4 for copy. Any other
                    // value restores content in place and refreshes that thumbnail.
                    if (drawingView != null && !drawingView.isUndoStackEmpty()) {
                        // Index of the frame that the top undo entry refers to, read before any
                        // undo step changes the stacks.
                        int restoredFrame = drawingView.getUndoFrame();
                        if (drawingView.getUndoCode() == 3) {
                            // The row is re-inserted at its old index before drawingView.undo()
                            // runs, then its thumbnail is refreshed.
                            insertLayer(restoredFrame, 0, true, true, false);
                            drawingView.undo();
                            refreshLayer(restoredFrame);
                        } else if (drawingView.getUndoCode() == 5) {
                            // undo() runs once, the removed layer is re-inserted above
                            // restoredFrame, and undo() runs again. Then both the re-inserted row
                            // and the one below are refreshed.
                            drawingView.undo();
                            insertLayer(restoredFrame + 1, 0, true, true, false);
                            drawingView.undo();
                            refreshLayer(restoredFrame + 1);
                            refreshLayer(restoredFrame);
                        } else if (drawingView.getUndoCode() == 4 || drawingView.getUndoCode() == 1) {
                            // A layer added by the plus button or by copy is undone by hand. A
                            // redo entry with the same index and code is pushed, the frame and the
                            // row are removed, and the last undo entry is dropped.
                            drawingView.pushRedoFrame(restoredFrame, drawingView.getUndoCode());
                            drawingView.removeFrame(restoredFrame, 0);
                            if (layers.size() > restoredFrame && restoredFrame >= 0) {
                                layers.remove(restoredFrame);
                            }

                            // Both branches leave the selection at restoredFrame − 1. For example,
                            // a restoredFrame of 2 selects row 1.
                            if (layerAdapter.selectedPosition == restoredFrame) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            } else {
                                layerAdapter.selectedPosition = restoredFrame - 1;
                            }
                            // Notifies from the new selection index on, so the rows above the
                            // removal are bound again.
                            layerAdapter.notifyItemRemoved(restoredFrame);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            plusButton.setEnabled(true);
                            ViewCompat.setElevation(plusButton, 4);
                            if (drawingView.getUndoSize() > 0) {
                                drawingView.dropLastUndo();
                            }
                        } else {
                            drawingView.undo();
                            refreshLayer(restoredFrame);
                        }
                        // Undo follows drawingView.isUndoStackEmpty() and redo follows isRedoStackEmpty().
                        undoButton.setEnabled(!drawingView.isUndoStackEmpty());
                        redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                        // The redo icon gets its enabled image after every undo. The undo icon is
                        // grayed only when the undo stack is empty.
                        redoButton.setImageResource(R.drawable.ic_action_content_redo);
                        if (drawingView.isUndoStackEmpty()) {
                            undoButton.setImageResource(R.drawable.ic_action_content_undo_disabled);
                        }
                    }
                }
            });
            redoButton = (ImageButton) findViewById(R.id.redo);
            // Handles the top redo entry by its code. Code 1 adds a plus-button layer again, 5
            // redoes a merge, 4 adds a copy again, 3 deletes a layer again, and any other code
            // redoes content in place.
            redoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (drawingView != null && !drawingView.isRedoStackEmpty()) {
                        int redoFrame = drawingView.getRedoFrame();
                        // A plus-button layer comes back as a new row at its old index, through
                        // insertLayer with restoredLayer false. Its redo entry is then dropped
                        // without calling redo().
                        if (drawingView.getRedoCode() == 1) {
                            insertLayer(redoFrame, 0, false, true, false);
                            refreshLayer(redoFrame);
                            drawingView.dropLastRedo();
                        } else if (drawingView.getRedoCode() == 5) {
                            drawingView.redo();

                            if (layers.size() > redoFrame && redoFrame >= 0) {
                                layers.remove(redoFrame);
                            }
                            // A selection at or above the removed index moves down one. For
                            // example, a selection of 3 becomes 2 when row 2 is removed.
                            if (layerAdapter.selectedPosition >= redoFrame) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            }
                            layerAdapter.notifyItemRemoved(redoFrame);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            plusButton.setEnabled(true);
                            ViewCompat.setElevation(plusButton, 4);
                            drawingView.redo();
                            refreshLayer(redoFrame - 1);
                            drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                        } else if (drawingView.getRedoCode() == 4) {
                            insertLayer(redoFrame, 0, false, true, false);
                            if (drawingView.getUndoSize() > 0) {
                                drawingView.dropLastUndo();
                            }
                            drawingView.redo();
                            refreshLayer(redoFrame);
                        } else if (drawingView.getRedoCode() == 3) {// delete layer
                            drawingView.removeFrame(redoFrame, 3);
                            if (layers.size() > redoFrame && redoFrame >= 0) {
                                layers.remove(redoFrame);
                            }
                            if (layerAdapter.selectedPosition >= redoFrame) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            }
                            layerAdapter.notifyItemRemoved(redoFrame);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            // redoFrame moves to the layer below, so the visibility check that
                            // follows looks at the row under the removed one.
                            redoFrame = (redoFrame - 1);
                            plusButton.setEnabled(true);
                            ViewCompat.setElevation(plusButton, 4);
                            // The entry is dropped rather than redone, because the deletion was
                            // just applied directly.
                            drawingView.dropLastRedo();
                            drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                        } else {
                            drawingView.redo();
                            refreshLayer(redoFrame);
                        }
                        // When drawingView.isFrameVisible(redoFrame) is false, the row is marked hidden in the
                        // list and in drawingView. If it is the selected layer, the overlay takes
                        // over its touches.
                        if (!drawingView.isFrameVisible(redoFrame)) {
                            if (layers.size() > redoFrame) {
                                layers.get(redoFrame).setHidden(true);
                            }
                            drawingView.hideFrame(redoFrame);
                            if (layerAdapter.selectedPosition == redoFrame) {
                                touchOverlay.bringToFront();
                                attachLayerTouch(touchOverlay, redoFrame);
                            }
                        }
                        // Both buttons follow their stacks. The undo icon gets its enabled image
                        // after any redo, and the redo icon is grayed when nothing is left to
                        // redo.
                        undoButton.setEnabled(!drawingView.isUndoStackEmpty());
                        redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                        undoButton.setImageResource(R.drawable.ic_action_content_undo);
                        if (drawingView.isRedoStackEmpty()) {
                            redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                        }
                    }
                }
            });
            // Runs after each stroke. The selected row gets a new thumbnail, undo is enabled and
            // redo is disabled.
            drawingView.setOnDrawListener(new DrawingView.OnDrawListener() {

                @Override
                public void onDraw() {
                    Bitmap thumb;
                    if (drawingView != null) {
                        thumb = drawingView.getFrameThumbnail(layerAdapter.selectedPosition);
                        if (layers.size() > layerAdapter.selectedPosition) {
                            FrameData repMp = layers.get(layerAdapter.selectedPosition);
                            repMp.setBitmap(thumb);
                        }
                    }
                    // The row is notified even without a drawing view, in which case it keeps its
                    // old bitmap.
                    layerAdapter.notifyItemChanged(layerAdapter.selectedPosition);
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                    undoButton.setImageResource(R.drawable.ic_action_content_undo);
                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                }
            });
            // Each tap builds and opens a new brush dialog.
            ImageButton brush = (ImageButton) findViewById(R.id.imageButton3);
            brush.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showBrushDialog();
                }
            });
            // The top bar exit button opens the same three-button dialog as onBackPressed, except
            // that it does not turn off cancelling by an outside touch.
            ImageButton exit = (ImageButton) findViewById(R.id.imageButton4);
            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder exitBuilder = new AlertDialog.Builder(DrawActivity.this, R.style.CustomAlertDialog);
                    // Get the layout inflater
                    LayoutInflater exitInflater = LayoutInflater.from(DrawActivity.this);
                    View exitView = exitInflater.inflate(R.layout.alert_dialog, null);
                    exitBuilder.setView(exitView);
                    final TextView exitTv = (TextView) exitView.findViewById(R.id.title);
                    Button yesBtn = (Button) exitView.findViewById(R.id.message1);
                    Button saveExit = (Button) exitView.findViewById(R.id.message2);
                    Button no = (Button) exitView.findViewById(R.id.message3);
                    // Build and show the dialog
                    exitDialog = exitBuilder.create();
                    exitDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    );

                    exitDialog.getWindow().getDecorView().setSystemUiVisibility(
                            immersiveFlags
                    );
                    exitDialog.show();

                    exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (backAd != null) {
                                backAd.show(DrawActivity.this);
                            } else {
                                Intent upMain = new Intent(DrawActivity.this, MainActivity.class);
                                upMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(upMain);
                            }
                        }
                    });
                    saveExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (saveAd != null) {
                                saveAd.show(DrawActivity.this);
                            } else {
                                pendingSave = true;
                                new ProjectSaver(DrawActivity.this, drawingView, canvasParent, openedFromSaved, startPosition, projectId, brushType, brushColor, brushSize, imagePosition, layerAdapter.selectedPosition, exportedFlag, pendingSave).execute();
                            }
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });
                }
            });
            // Toggles the layer panel. It either slides right by its own width over 500 ms and is
            // marked invisible, or it is made visible and slides back in from the right. The icon
            // changes to match.
            ImageButton layersButton = (ImageButton) findViewById(R.id.imageButton5);
            layersButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (layersPanel.getVisibility() == View.VISIBLE) {
                        layersButton.setImageResource(R.drawable.layers_off);
                        // Moves from 0 to the panel's width on the x axis, pushing the panel off
                        // to the right.
                        TranslateAnimation anim = new TranslateAnimation(0, layersPanel.getWidth(), 0, 0);
                        anim.setDuration(500);
                        layersPanel.startAnimation(anim);
                        layersPanel.setVisibility(View.INVISIBLE);
                    } else if (layersPanel.getVisibility() == View.INVISIBLE) {
                        layersButton.setImageResource(R.drawable.layers);
                        layersPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation anim = new TranslateAnimation(layersPanel.getWidth(), 0, 0, 0);
                        anim.setDuration(500);
                        layersPanel.startAnimation(anim);
                    }
                }
            });
            final ImageButton grid = (ImageButton) findViewById(R.id.imageButton12);
            grid.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (drawingView != null) {
                        // The icon follows the value drawingView.toggleGrid() returns.
                        boolean checked = drawingView.toggleGrid();
                        if (checked == false) {
                            grid.setImageResource(R.drawable.grid_off);
                        } else {
                            grid.setImageResource(R.drawable.grid);
                        }
                    }
                }
            });

            // The selection tools panel starts hidden, at elevation 3 above the canvas.
            selectionPanel = findViewById(R.id.selection_view);
            ViewCompat.setElevation(selectionPanel, 3);
            selectionPanel.setVisibility(View.INVISIBLE);
            final ImageButton selection = (ImageButton) findViewById(R.id.imageButton13);
            selection.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The icon follows drawingView.toggleSelectionMode(). The false case also clears the tint of
                    // selectionToggle.
                    if (drawingView.toggleSelectionMode() == false) {
                        selection.setImageResource(R.drawable.ic_selection_off);

                        ImageViewCompat.setImageTintList(selectionToggle, null);
                    } else {
                        selection.setImageResource(R.drawable.ic_selection);
                    }
                    // The panel slides up and out by its height in 400 ms, or slides in from above
                    // in 500 ms.
                    if (selectionPanel.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -selectionPanel.getHeight());
                        anim.setDuration(400);
                        selectionPanel.startAnimation(anim);
                        selectionPanel.setVisibility(View.INVISIBLE);
                    } else {
                        selectionPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation anim = new TranslateAnimation(0, 0, -selectionPanel.getHeight(), 0);
                        anim.setDuration(500);
                        selectionPanel.startAnimation(anim);
                    }
                }
            });
            // Copy and cut store their result in clipboardBitmap, replacing any earlier one, and
            // paste can reuse it any number of times.
            ImageView copy = (ImageView) findViewById(R.id.imageButton20);
            copy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clipboardBitmap = drawingView.copySelection();
                    Toast.makeText(DrawActivity.this, "Copied", Toast.LENGTH_LONG).show();
                }
            });
            ImageView cut = (ImageView) findViewById(R.id.imageButton21);
            cut.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clipboardBitmap = drawingView.cutSelection();
                    Toast.makeText(DrawActivity.this, "Cut", Toast.LENGTH_LONG).show();
                }
            });
            ImageView paste = (ImageView) findViewById(R.id.imageButton22);
            paste.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pasting with an empty clipboard changes nothing on the canvas, although the
                    // toast still shows.
                    if (clipboardBitmap != null) {
                        drawingView.paste(clipboardBitmap);
                    }
                    Toast.makeText(DrawActivity.this, "Pasted", Toast.LENGTH_LONG).show();
                }
            });
            selectionToggle = (ImageView) findViewById(R.id.imageButton23);
            selectionToggle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The tint shows the value drawingView.togglePenMode() returns: accent color when true,
                    // no tint when false.
                    boolean isPen = drawingView.togglePenMode();
                    if (isPen == false) {

                        ImageViewCompat.setImageTintList(selectionToggle, null);
                    } else {

                        ImageViewCompat.setImageTintList(selectionToggle, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.colorAccent)));
                    }
                }
            });
            // Opens the color popup below the button. The picker starts with brushColor in both
            // the old and new centers and reports later changes to onColorChanged. Its current
            // color is applied to the brush right away.
            ImageButton color = (ImageButton) findViewById(R.id.imageButton14);
            color.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater)
                            v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.popup_color, null);

                    final PopupWindow popupWindow = new PopupWindow(
                            popupView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, false);

                    Drawable myDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.curve_gray, null);
                    popupWindow.setBackgroundDrawable(myDrawable);
                    if (Build.VERSION.SDK_INT >= 21) {
                        popupWindow.setElevation(10);
                    }
                    popupWindow.setOutsideTouchable(true);

                    popupWindow.showAsDropDown(v);
                    final ColorPicker picker = (ColorPicker) popupView.findViewById(R.id.picker);
                    SVBar svBar = (SVBar) popupView.findViewById(R.id.svbar);
                    OpacityBar opacityBar = (OpacityBar) popupView.findViewById(R.id.opacitybar);
                    picker.addSVBar(svBar);
                    picker.addOpacityBar(opacityBar);
                    // The old center keeps the color that was in use before this popup, for
                    // comparison.
                    picker.setOldCenterColor(brushColor);
                    picker.setShowOldCenterColor(true);
                    picker.setNewCenterColor(brushColor);
                    picker.setColor(brushColor);
                    picker.setOnColorChangedListener(DrawActivity.this);
                    if (drawingView != null) {
                        BrushSettings brushSettings = drawingView.getBrushSettings();
                        brushSettings.setColor(picker.getColor());
                    }
                    brushColor = picker.getColor();

                }
            });
            // The ruler panel starts hidden, and its button toggles it.
            rulerPanel = findViewById(R.id.ruler_view);
            ViewCompat.setElevation(rulerPanel, 3);
            rulerPanel.setVisibility(View.INVISIBLE);

            ImageButton ruler = (ImageButton) findViewById(R.id.imageButton9);
            ruler.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing the panel also hides both rulers, grays both ruler buttons and
                    // passes fixed arguments to drawingView.f0.
                    if (rulerPanel.getVisibility() == View.VISIBLE) {
                        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -rulerPanel.getHeight());
                        anim.setDuration(400);
                        rulerPanel.startAnimation(anim);
                        rulerPanel.setVisibility(View.INVISIBLE);
                        if (drawingView != null) {
                            drawingView.f0(0, 0, false, 0, true, 400, 600, 600, 0);
                        }
                        rulerImage.setVisibility(View.INVISIBLE);
                        roundRuler.setVisibility(View.INVISIBLE);
                        ImageViewCompat.setImageTintList(ruleButton, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                        ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                    } else {
                        rulerPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation anim = new TranslateAnimation(0, 0, -rulerPanel.getHeight(), 0);
                        anim.setDuration(500);
                        rulerPanel.startAnimation(anim);
                    }
                }
            });
            // Shows the straight ruler, sized and placed for the current rotation, and passes its
            // starting offset and length to drawingView.f0. It then installs a listener for
            // dragging and two-finger rotation. The round ruler is hidden and its button grayed.
            ruleButton = (ImageButton) findViewById(R.id.imageButton10);
            ruleButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                    ImageViewCompat.setImageTintList(ruleButton, null);
                    // Looked up again on each tap. It is the same view that onCreate found.
                    rulerImage = (ImageView) findViewById(R.id.im_move_zoom_rotate);
                    roundRuler.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams params;
                    // offset of the ruler edge on the canvas
                    float rulerOffset;
                    int rulerAngle;
                    // Portrait and 180 degrees lay the ruler across the width. 90 and 270 degrees
                    // lay it along the height and use the landscape images.
                    switch (getWindowManager().getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_90:
                            // Example at ROTATION_90 with a 2340 × 1080 screen: rulerSize is 1080,
                            // giving a 135 × 1080 ruler placed 540 pixels from the left, with an
                            // offset of 540.
                            rulerSize = screenHeight;
                            rulerOffset = rulerSize / 2;
                            rulerImage.setImageResource(R.drawable.ic_straight_ruler_land_270);
                            params = new RelativeLayout.LayoutParams(rulerSize / 8,
                                    rulerSize);
                            params.leftMargin = rulerSize / 2;
                            params.topMargin = 0;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerImage.setRotation(0);
                            rulerAngle = 90;
                            break;
                        case Surface.ROTATION_180:
                            rulerSize = screenWidth;
                            rulerOffset = rulerSize / 2;
                            rulerImage.setImageResource(R.drawable.ic_straight_ruler);
                            params = new RelativeLayout.LayoutParams(rulerSize,
                                    rulerSize / 8);
                            params.leftMargin = 0;
                            params.topMargin = rulerSize / 2;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerImage.setRotation(0);
                            rulerAngle = 180;
                            break;
                        case Surface.ROTATION_270:
                            rulerSize = screenHeight;
                            // With the same 2340 × 1080 screen this gives 2340 − 540 − 135 = 1665.
                            // The half and the eighth use integer division before the float
                            // conversion.
                            rulerOffset = (float) screenWidth - screenHeight / 2 - (screenHeight / 8);
                            rulerImage.setImageResource(R.drawable.ic_straight_ruler_land);
                            params = new RelativeLayout.LayoutParams(rulerSize / 8,
                                    rulerSize);
                            params.leftMargin = rulerSize / 2;
                            params.topMargin = 0;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerImage.setRotation(0);
                            rulerAngle = 270;
                            break;
                        default:
                            // Example in portrait with a width of 1080: a 1080 × 135 ruler placed
                            // 540 pixels from the top, with an offset of 540.
                            rulerSize = screenWidth;
                            rulerOffset = rulerSize / 2;
                            rulerImage.setImageResource(R.drawable.ic_straight_ruler);
                            params = new RelativeLayout.LayoutParams(rulerSize,
                                    rulerSize / 8);
                            params.leftMargin = 0;
                            params.topMargin = rulerSize / 2;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerImage.setRotation(0);
                            rulerAngle = 0;
                            break;
                    }
                    // The ruler's starting offset and length reach f0 before the view is made
                    // visible.
                    if (drawingView != null) {
                        drawingView.f0(0, rulerOffset, true, 0, false, 0, 0, 0, rulerSize);
                    }
                    rulerImage.setVisibility(View.VISIBLE);
                    rulerImage.bringToFront();
                    rulerImage.setLayoutParams(params);
                    // The rotation case is copied into a final local so the touch listener can
                    // read it.
                    final int rulerAngle2 = rulerAngle;
                    rulerImage.setOnTouchListener(new View.OnTouchListener() {

                        // dX and dY hold the finger's offset from the ruler's margins at touch
                        // down. They persist between events because the listener object lasts as
                        // long as this ruler setup.
                        float dX = 0;
                        float dY = 0;
                        float x = 0;
                        float y = 0;
                        float deltaAngle = 0;
                        RelativeLayout.LayoutParams layoutParams;

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            ImageView rulerImage = (ImageView) view;
                            // Converts the ruler view's position to the drawing's axes for each
                            // rotation. 90 degrees uses (−y, x), 270 uses (y, screenWidth − x −
                            // rulerSize / 8), and the others use (x, y). The position is read
                            // before this event moves the view, so it reflects the last layout.
                            if (rulerAngle2 == 90) {
                                rulerX = -rulerImage.getY();
                                rulerY = rulerImage.getX();
                                rotationAngle = rulerImage.getRotation();
                            } else if (rulerAngle2 == 270) {
                                rulerX = rulerImage.getY();
                                rulerY = screenWidth - rulerImage.getX() - rulerSize / 8;
                                rotationAngle = rulerImage.getRotation();
                            } else {
                                rulerX = rulerImage.getX();
                                rulerY = rulerImage.getY();
                                rotationAngle = rulerImage.getRotation();
                            }
                            // The position and rotation go to drawingView.f0 on every touch event,
                            // before the event itself is handled.
                            if (drawingView != null) {
                                drawingView.f0(rulerX, rulerY, true, rotationAngle, false, 0, 0, 0, rulerSize);
                            }
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    // Example: a touch at raw x 300 on a ruler with a left margin
                                    // of 100 stores dX 200. A later move to raw x 350 then sets
                                    // the margin to 150, so the ruler keeps the point where it was
                                    // gripped.
                                    layoutParams = (RelativeLayout.LayoutParams) rulerImage.getLayoutParams();
                                    if (layoutParams != null) {
                                        int width = layoutParams.width;
                                        int height = layoutParams.height;

                                        dX = event.getRawX()
                                                - layoutParams.leftMargin;
                                        dY = event.getRawY()
                                                - layoutParams.topMargin;
                                        touchMode = 1;
                                    }
                                    break;
                                // A second finger starts the two-finger mode only if it lands more
                                // than 10 pixels from the first. The start angle is recorded
                                // either way.
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    pinchStartDistance = getPinchDistance(event);
                                    if (pinchStartDistance > 10f) {
                                        touchMode = 2;
                                    }
                                    rotationStart = getRawRotationAngle(event);
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (touchMode == 1) {
                                        x = event.getRawX();
                                        y = event.getRawY();
                                        RelativeLayout.LayoutParams layoutParams = this.layoutParams;
                                        if (layoutParams != null) {
                                            layoutParams.leftMargin = (int) (x
                                                    - dX);
                                            layoutParams.topMargin = (int) (y
                                                    - dY);
                                            layoutParams.rightMargin = 0;
                                            layoutParams.bottomMargin = 0;
                                            // The right and bottom margins are set to the left and
                                            // top margins plus 15 times the ruler's width and
                                            // height.
                                            layoutParams.rightMargin = layoutParams.leftMargin + (15 * layoutParams.width);
                                            layoutParams.bottomMargin = layoutParams.topMargin + (15 * layoutParams.height);
                                            rulerImage.setLayoutParams(layoutParams);
                                        }
                                    } else if (touchMode == 2) {
                                        if (event.getPointerCount() == 2) {
                                            rotationCurrent = getRawRotationAngle(event);
                                            deltaAngle = rotationCurrent - rotationStart;
                                            x = event.getRawX();
                                            y = event.getRawY();
                                            // Rotates by the current finger angle minus the angle
                                            // when the second finger landed. For example, a start
                                            // of −45 and a current −30 rotate the view by 15
                                            // degrees.
                                            view.animate().rotationBy(deltaAngle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                                        }
                                    }
                                    break;
                                // Lifting an extra finger ends the gesture, so dragging again
                                // needs a new touch down.
                                case MotionEvent.ACTION_POINTER_UP:
                                    touchMode = 0;
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });
            // Shows the round ruler, sized for the rotation, and passes roundRulerSize and its
            // center to drawingView.f0. It then installs a listener that drags it and scales it
            // with two fingers. The straight ruler is hidden and its button grayed.
            roundRulerButton = (ImageButton) findViewById(R.id.imageButton11);
            roundRulerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageViewCompat.setImageTintList(ruleButton, ColorStateList.valueOf(ContextCompat.getColor(DrawActivity.this, R.color.Light_gray)));
                    ImageViewCompat.setImageTintList(roundRulerButton, null);
                    rulerImage.setVisibility(View.INVISIBLE);
                    roundRuler.setVisibility(View.VISIBLE);
                    roundRuler.bringToFront();
                    RelativeLayout.LayoutParams params;
                    int size;
                    int rulerAngle = 0;
                    switch (getWindowManager().getDefaultDisplay().getRotation()) {
                        case Surface.ROTATION_90:
                            size = screenHeight;
                            // Example in portrait with a width of 1080: roundRulerSize is 1080 / 7
                            // = 154, and the center is 154 + 135 = 289 on both axes. The view is
                            // 360 × 360 with margins of 108, so its middle lies at 108 + 180 =
                            // 288.
                            roundRulerSize = size / 7;
                            rulerCenterX = (roundRulerSize + size / 8);
                            // At 90 degrees the center's y is measured from the bottom, and the
                            // two center values are passed to f0 in swapped order.
                            rulerCenterY = screenHeight - (roundRulerSize + size / 8);
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                            }
                            params = new RelativeLayout.LayoutParams(size / 3,
                                    size / 3);
                            params.leftMargin = size / 10;
                            params.topMargin = size / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerAngle = 90;
                            break;
                        case Surface.ROTATION_180:
                            size = screenWidth;
                            roundRulerSize = size / 7;
                            rulerCenterX = (roundRulerSize + size / 8);
                            rulerCenterY = (roundRulerSize + size / 8);
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterX, rulerCenterY, 0);
                            }
                            params = new RelativeLayout.LayoutParams(size / 3,
                                    size / 3);
                            params.leftMargin = size / 10;
                            params.topMargin = size / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerAngle = 180;
                            break;
                        case Surface.ROTATION_270:
                            size = screenHeight;
                            roundRulerSize = size / 7;
                            // At 270 degrees the x is measured from the right edge, and again the
                            // center values are passed in swapped order.
                            rulerCenterX = screenWidth - (roundRulerSize + size / 8);
                            rulerCenterY = (roundRulerSize + size / 8);
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                            }
                            params = new RelativeLayout.LayoutParams(size / 3,
                                    size / 3);
                            params.leftMargin = size / 10;
                            params.topMargin = size / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            rulerAngle = 270;
                            break;
                        default:
                            size = screenWidth;
                            roundRulerSize = size / 7;
                            rulerCenterX = (roundRulerSize + size / 8);
                            rulerCenterY = (roundRulerSize + size / 8);
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterX, rulerCenterY, 0);
                            }
                            params = new RelativeLayout.LayoutParams(size / 3,
                                    size / 3);
                            params.leftMargin = size / 10;
                            params.topMargin = size / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            break;
                    }
                    // The scale returns to 1 each time the ruler is shown.
                    roundRuler.setLayoutParams(params);
                    roundRuler.setScaleX(1);
                    roundRuler.setScaleY(1);
                    // The screen side and the rotation are copied into final locals for the touch
                    // listener.
                    final int rulerSize2 = size;
                    final int rulerAngle2 = rulerAngle;
                    roundRuler.setOnTouchListener(new View.OnTouchListener() {

                        float x = 0;
                        float y = 0;
                        RelativeLayout.LayoutParams layoutParams;
                        float dX = 0;
                        float dY = 0;
                        float scale;

                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            ImageView rulerImage = (ImageView) view;
                            // A touch that starts on a transparent pixel of the ruler image is not
                            // consumed and reaches the views beneath.
                            if (isOpaqueAt(rulerImage, event)) {

                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        layoutParams = (RelativeLayout.LayoutParams) rulerImage.getLayoutParams();
                                        if (layoutParams != null) {
                                            int width = layoutParams.width;
                                            int height = layoutParams.height;

                                            dX = event.getRawX()
                                                    - layoutParams.leftMargin;
                                            dY = event.getRawY()
                                                    - layoutParams.topMargin;
                                            touchMode = 1;
                                        }
                                        break;
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                        pinchStartDistance = getPinchDistance(event);
                                        if (pinchStartDistance > 10f) {
                                            touchMode = 2;
                                        }
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // A drag moves the view as the straight ruler does. It
                                        // then computes the center as margin plus size / 6, which
                                        // is half of the size / 3 view, and passes it on, mirrored
                                        // for 90 and 270 degrees.
                                        if (touchMode == 1) {

                                            x = event.getRawX();
                                            y = event.getRawY();

                                            RelativeLayout.LayoutParams layoutParams = this.layoutParams;
                                            if (layoutParams != null) {
                                                layoutParams.leftMargin = (int) (x
                                                        - dX);
                                                layoutParams.topMargin = (int) (y
                                                        - dY);
                                                layoutParams.rightMargin = 0;
                                                layoutParams.bottomMargin = 0;
                                                // The right and bottom margins become the left and
                                                // top margins plus ten times the view's width and
                                                // height.
                                                layoutParams.rightMargin = layoutParams.leftMargin + (10 * layoutParams.width);
                                                layoutParams.bottomMargin = layoutParams.topMargin + (10 * layoutParams.height);
                                                rulerImage.setLayoutParams(layoutParams);

                                                if (rulerAngle2 == 90) {
                                                    rulerCenterX = (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = screenHeight - (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                                                    }
                                                } else if (rulerAngle2 == 270) {
                                                    rulerCenterX = screenWidth - (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                                                    }
                                                } else {
                                                    rulerCenterX = (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterX, rulerCenterY, 0);
                                                    }
                                                }
                                            }
                                        } else if (touchMode == 2 && event.getPointerCount() == 2) {

                                            x = event.getRawX();
                                            y = event.getRawY();
                                            float newDistance = getPinchDistance(event);

                                            if (newDistance > 10f) {
                                                // The new scale is the current scale times the ratio
                                                // of the finger distance now to the distance when
                                                // the second finger landed. For example, 120 over
                                                // 100 at scale 1 gives 1.2. A result of 0.1 or less
                                                // is ignored.
                                                float newScale = newDistance / pinchStartDistance * rulerImage.getScaleX();
                                                if (newScale > 0.1) {
                                                    scale = newScale;
                                                    rulerImage.setScaleX(newScale);
                                                    rulerImage.setScaleY(newScale);
                                                }
                                            }

                                            x = event.getRawX();
                                            y = event.getRawY();
                                            RelativeLayout.LayoutParams layoutParams = this.layoutParams;
                                            if (layoutParams != null) {
                                                // The scale value itself, for example 1.2, is added
                                                // in pixels to the margins along with the drag
                                                // offset.
                                                layoutParams.leftMargin = (int) (x
                                                        - dX + scale);
                                                layoutParams.topMargin = (int) (y
                                                        - dY + scale);
                                                layoutParams.rightMargin = 0;
                                                layoutParams.bottomMargin = 0;
                                                layoutParams.rightMargin = layoutParams.leftMargin + (5 * layoutParams.width);
                                                layoutParams.bottomMargin = layoutParams.topMargin + (10 * layoutParams.height);
                                                rulerImage.setLayoutParams(layoutParams);
                                                if (rulerAngle2 == 90) {
                                                    rulerCenterX = (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = screenHeight - (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    // The ruler size given to f0 grows with the scale.
                                                    // At 1.2 with a width of 1080 it is 1.2 × 154 =
                                                    // 184.8.
                                                    roundRulerSize = scale * (rulerSize2 / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                                                    }
                                                } else if (rulerAngle2 == 270) {

                                                    rulerCenterX = screenWidth - (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    roundRulerSize = scale * (rulerSize2 / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterY, rulerCenterX, 0);
                                                    }
                                                } else {

                                                    rulerCenterX = (this.layoutParams.leftMargin + (rulerSize2 / 6));
                                                    rulerCenterY = (this.layoutParams.topMargin + (rulerSize2 / 6));
                                                    roundRulerSize = scale * (rulerSize2 / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, rulerCenterX, rulerCenterY, 0);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    case MotionEvent.ACTION_POINTER_UP:
                                        touchMode = 0;
                                        break;
                                }

                                return true;
                            } else {

                                // Reached only after isOpaqueAt returned false for this event, so
                                // it returns false again and the event is not consumed.
                                return isOpaqueAt(rulerImage, event);
                            }
                        }
                    });
                }
            });
            // Opens the save dialog. The first button exports an image, the second saves the
            // project and the third closes the dialog.
            ImageButton erase = (ImageButton) findViewById(R.id.imageButton8);
            erase.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder exitBuilder = new AlertDialog.Builder(DrawActivity.this, R.style.CustomAlertDialog);
                    // Get the layout inflater
                    LayoutInflater exitInflater = LayoutInflater.from(DrawActivity.this);
                    View exitView = exitInflater.inflate(R.layout.save_dialog, null);
                    exitBuilder.setView(exitView);
                    final TextView saveTv = (TextView) exitView.findViewById(R.id.title);
                    Button yesBtn = (Button) exitView.findViewById(R.id.message1);
                    Button saveExit = (Button) exitView.findViewById(R.id.message2);
                    Button no = (Button) exitView.findViewById(R.id.message3);
                    // Build and show the dialog
                    saveDialog = exitBuilder.create();
                    saveDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    );

                    saveDialog.getWindow().getDecorView().setSystemUiVisibility(
                            immersiveFlags
                    );
                    saveDialog.show();

                    saveDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Without the write permission, the export waits for
                            // onRequestPermissionsResult after the user answers. With the
                            // permission, the export starts at once.
                            if (ContextCompat.checkSelfPermission(DrawActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                new ImageExportTask(DrawActivity.this, drawingView).execute();
                            }
                            // The dialog closes and full screen is reapplied right away, before
                            // any answer to the permission request.
                            saveDialog.dismiss();
                            keepScreenAwake();
                        }
                    });
                    saveExit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // Saves the project with the exportedFlag value from before this tap,
                            // then sets the flag, so later saves pass true.
                            new ProjectSaver(DrawActivity.this, drawingView, canvasParent, openedFromSaved, startPosition, projectId, brushType, brushColor, brushSize, imagePosition, layerAdapter.selectedPosition, exportedFlag, pendingSave).execute();
                            exportedFlag = true;
                            saveDialog.dismiss();
                            keepScreenAwake();
                        }
                    });
                    no.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            saveDialog.dismiss();
                        }
                    });
                }
            });
            bringControlsToFront();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the brush and exit dialogs if they are still showing, then calls
        // drawingView.recycleBitmaps() before super.onDestroy().
        if (brushDialog != null && brushDialog.isShowing()) {
            brushDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (drawingView != null) {
            drawingView.recycleBitmaps();
        }
        super.onDestroy();
    }

    /**
     * isOpaqueAt reads the cache built here for the round ruler.
     */
    public void setDrawingCache(View v) {
        // This is to set up the rulers drawing tool bitmap
        v.setDrawingCacheEnabled(true);
        // Without it the view will have a dimension of 0,0 and the bitmap will be null
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Lays the view out at its measured size with its corner at the origin.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache(true);
    }

    /**
     * Walks a view tree and detaches drawables: each background loses its callback, each image
     * view loses its bitmap, and each group is emptied after its children are processed.
     * AdapterView subclasses keep their children because they don't support removeAllViews. Any
     * exception is printed and ends the walk.
     */
    public void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else {
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) view;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        unbindDrawables(viewGroup.getChildAt(i));
                    }
                    if (!(view instanceof AdapterView)) {
                        viewGroup.removeAllViews();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
