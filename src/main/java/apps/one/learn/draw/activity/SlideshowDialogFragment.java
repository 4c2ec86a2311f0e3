/*
 * Lets the user draw in layers over a paged reference image of animated GIFs. The GIFs come from a
 * numbered JSON asset and are shown in a ViewPager. The activity keeps three things aligned by
 * index: the layers list, the LayersAdapter's public selectedPosition, and the frame indices of
 * the DrawingView. Every add, remove, undo and redo updates all three in step. onCreate must run
 * in its written order: pager and JSON list first, then the layer list with its first entry, then
 * the DrawingView, restored preferences, tool listeners and finally the z-order of the control
 * panels. Leaving, saving and exporting go through dialogs. Two interstitial ads can sit in front
 * of the leave and save actions, and their callbacks perform the same actions.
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
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.raed.drawingview.BrushView;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

import app.gallery.LayersAdapter;
import app.model.ProjectItem;
import apps.one.learn.draw.R;
import apps.one.learn.draw.app.FrameLoader;
import apps.one.learn.draw.app.ImageExportTask;
import apps.one.learn.draw.app.ProgressProjectSaver;
import drawing.app.gallery.core.model.FrameData;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the ColorPicker listener in the colour popup, so picker changes
 * arrive in onColorChanged and update both the brush settings and brushColor.
 */
public class SlideshowDialogFragment extends Activity implements ColorPicker.OnColorChangedListener {
    // immersive sticky fullscreen flags applied to the dialogs' decor views
    static int hideUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * Static and public, so it holds the RecyclerView of whichever instance ran onCreate last. It
     * is also handed to FrameLoader when a saved project is restored.
     */
    public static RecyclerView layerRecycler;
    /**
     * Ordered layer entries. Index i matches DrawingView frame i, so each list insert or remove in
     * this class is paired with addFrame or removeFrame at the same index. Index 0 is the bottom
     * layer; the add and undo paths decrement selectedPosition toward it.
     */
    public static ArrayList<FrameData> layers;
    /**
     * Its public selectedPosition field is the current layer index. Stroke thumbnails, opacity,
     * delete, merge, add and the hidden-layer touch routing all read it.
     */
    LayersAdapter layerAdapter;
    private AlertDialog brushDialog, saveDialog, exitDialog;
    private View layersPanel, toolsPanel, rulerPanel, selectionPanel;
    private ImageButton addLayerButton, nextButton, previousButton, undoButton, redoButton;
    ImageButton straightRulerButton, roundRulerButton;
    private TextView countLabel;
    private ViewPager viewPager;
    /**
     * Passed to setCurrentPage and updatePageLabel in onCreate. Nothing in the class assigns it
     * again, so the pager opens on page 0 and the first label shows page 1.
     */
    private int currentPage = 0;
    private ArrayList<ProjectItem> imageList;
    ImagePagerAdapter pagerAdapter;
    RelativeLayout touchLayer;
    public RelativeLayout canvasContainer;
    public DrawingView drawingView;
    /**
     * imageIndex picks the asset file read by readJsonAsset, as "dra_" plus the index. projectId
     * is the suffix of the preference keys restored in onCreate. brushColor starts as a medium
     * grey and is replaced by a restored or picked colour.
     */
    public int layerCount = 0, projectId = 0, insertIndex = 0, projectNumber, rulerLength, imageIndex = 0, brushColor = Color.parseColor("#707070");
    /**
     * brushSize is a 0 to 100 seek-bar value; it is divided by 100 before it reaches
     * BrushSettings, so 10 becomes 0.1. brushType (0 to 14) indexes the radio buttons of the brush
     * dialog, not the DrawingView brush slot. thumbWidth by thumbHeight (100 by 120) is the size
     * of the duplicate-layer thumbnail.
     */
    public int brushSize = 10, thumbWidth = 100, thumbHeight = 120, brushType = 0, sizeProgress;
    /**
     * All three are passed by value to ProgressProjectSaver when a save or export starts. The task
     * receives their values at that moment, not later changes.
     */
    public boolean fromSavedProject = false, saved = false, exportRequested = false;
    boolean seekFromUser;
    public int startPosition;
    Bitmap blankBitmap;
    /**
     * frameCounter gives each new FrameData an id; the first layer uses 0, so added layers get ids
     * from 1. displayWidth and displayHeight place the rulers and are refreshed on configuration
     * changes. screenWidth and screenHeight are measured once in onCreate.
     */
    int frameCounter = 0, displayWidth, displayHeight, screenWidth, screenHeight;
    int opacityValue = 100;
    /**
     * Gesture state shared by both ruler touch listeners: 0 idle, 1 one-finger drag, 2 two-finger
     * rotate or pinch. ACTION_POINTER_UP resets it to 0, so lifting the second finger stops
     * rotation or scaling until a new gesture starts.
     */
    private int touchMode = 0;
    /**
     * Ruler state passed on to the DrawingView. rulerX, rulerY and rulerRotation follow the
     * straight ruler. roundRulerX, roundRulerY and roundRulerSize follow the round one. pinchScale
     * holds the finger distance at the start of a two-finger gesture, and startAngle the angle
     * between the fingers at that moment.
     */
    private float rulerRotation = 0.0f, currentAngle = 0.0f, roundRulerSize = 200.0f, pinchScale = 1.0f, startAngle = 0.0f, roundRulerX, rulerX, rulerY, roundRulerY;
    /**
     * sizeSeek is kept as a field so setBrush can move it to the newly selected slot's stored size
     * while the brush dialog exists. opacitySeek belongs to the most recently opened layer popup.
     */
    private SeekBar opacitySeek, sizeSeek;
    /**
     * viewpager change listener
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int scrollState) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The tag looked up here must match the "ew" + position tag set in
            // ImagePagerAdapter.instantiateItem.
            View view = viewPager.findViewWithTag("ew" + viewPager.getCurrentItem());
            ImageView imageView = null;
            if (view != null) {
                imageView = (ImageView) view.findViewById(R.id.image_preview);
                ProjectItem image = imageList.get(position);
                // Each selection reloads the page's GIF with a 60 second timeout and disk caching
                // of the decoded resource. Revisiting a page restarts its animation instead of
                // leaving it on the last frame.
                RequestOptions options = new RequestOptions().timeout(60000).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(SlideshowDialogFragment.this).asGif().load(image.getUrl())
                        .apply(options).listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                                     Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // A loop count of 1 plays the GIF once and then stops. Returning false
                        // lets Glide go on and set the drawable into the ImageView.
                        resource.setLoopCount(1);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                     boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide's normal path, so the
                        // page simply stays without an image.
                        return false;

                    }
                }).into(imageView);


            }

            // Updates the counter text and rebinds the next button for this position, since the
            // next listener reads the position it was created with.
            updatePageLabel(position);


            // Rebound on every page change. It reads the pager's current item at click time and
            // stops at page 0: from page 0 the candidate -1 fails the check and the pager is set
            // to 0 again.
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = viewPager.getCurrentItem();
                    int previous = current - 1;
                    if (previous >= 0) {
                        current = previous;
                    }
                    viewPager.setCurrentItem(current, false);
                }
            });


        }
    };
    /**
     * Last bitmap returned by copySelection or cutSelection. Paste leaves it in place, so the same
     * content can be pasted more than once until the next copy or cut replaces it.
     */
    Bitmap clipboard = null;
    ImageView straightRulerView, roundRulerView, selectionToggleView;
    /**
     * firstAd is shown in front of leaving the screen, secondAd in front of saving from the exit
     * dialog. Each field is set to null once its ad shows or fails to show, so one loaded ad is
     * used at most once per activity instance.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd firstAd, secondAd;

    /**
     * Builds a new brush dialog on each call. It loads the fifteen preview images, checks the
     * radio button that matches brushType, then wires the radio group and the size bar to
     * setBrush, brushType and brushSize.
     */
    private void showBrushDialog() {

        final View brushView = LayoutInflater.from(this).inflate(R.layout.layout_draw_attribs, null);
        brushDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                .create();
        brushDialog.setView(brushView);
        final RadioGroup radioGroup = brushView.findViewById(R.id.brushes);
        final ImageView eraser, pencil1, pencil2, pencil3, pencil5, pencil6, marker1, marker2, marker3,
                pen, air, brush1, brush2, brush3, chal1;
        eraser = brushView.findViewById(R.id.eraser_1);
        pencil1 = brushView.findViewById(R.id.pencil_7_2);
        pencil2 = brushView.findViewById(R.id.pencil__3);
        pencil3 = brushView.findViewById(R.id.pencil_11_4);
        pencil5 = brushView.findViewById(R.id.calligraphy_5);
        pencil6 = brushView.findViewById(R.id.pencil_6_6);
        marker1 = brushView.findViewById(R.id.pencil_2_7);
        marker2 = brushView.findViewById(R.id.pencil_3_8);
        marker3 = brushView.findViewById(R.id.pencil_10_9);
        pen = brushView.findViewById(R.id.pen_10);
        air = brushView.findViewById(R.id.air_brush_11);
        brush1 = brushView.findViewById(R.id.pencil_4_12);
        brush2 = brushView.findViewById(R.id.pencil_5_13);
        brush3 = brushView.findViewById(R.id.pencil_8_14);
        chal1 = brushView.findViewById(R.id.pencil_9_15);


        // These options are shared by all fifteen previews: centred inside the view, 30 second
        // timeout, cached decoded resource, and the generic brush icon when a drawable fails to
        // load.
        RequestOptions options = new RequestOptions().centerInside()
                .timeout(30000).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.ic_brush);
        // The previews load through the application context, so Glide ties these requests to the
        // application lifecycle rather than to this activity.
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.erase)
                .apply(options)
                .into(eraser);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.pencil_22)
                .apply(options)
                .into(pencil1);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.pencil).apply(options).into(pencil2);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.pencil_33)
                .apply(options)
                .into(pencil3);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.caligraph)
                .apply(options)
                .into(pencil5);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.marker_3)
                .apply(options)
                .into(pencil6);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.marker_2)
                .apply(options)
                .into(marker1);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.marker_1)
                .apply(options)
                .into(marker2);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.airbrush)
                .apply(options)
                .into(marker3);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.pen)
                .apply(options)
                .into(pen);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.brush2)
                .apply(options)
                .into(air);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.brush1)
                .apply(options)
                .into(brush1);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.brush3)
                .apply(options)
                .into(brush2);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.charcoal_2)
                .apply(options)
                .into(brush3);
        Glide.with(getApplicationContext())
                .asBitmap().load(R.drawable.charcoal)
                .apply(options)
                .into(chal1);

        // Restores the radio selection from brushType before the listener is attached. Because
        // check() runs first, it does not fire onCheckedChanged or reapply the brush. For example,
        // brushType 4 checks the air-brush button.
        if (brushType == 0) {
            radioGroup.check(R.id.pencil);
        } else if (brushType == 1) {
            radioGroup.check(R.id.pen);
        } else if (brushType == 2) {
            radioGroup.check(R.id.calligraphy);
        } else if (brushType == 3) {
            radioGroup.check(R.id.eraser);
        } else if (brushType == 4) {
            radioGroup.check(R.id.air_brush);
        } else if (brushType == 5) {
            radioGroup.check(R.id.pencil_2);
        } else if (brushType == 6) {
            radioGroup.check(R.id.pencil_3);
        } else if (brushType == 7) {
            radioGroup.check(R.id.pencil_4);
        } else if (brushType == 8) {
            radioGroup.check(R.id.pencil_5);
        } else if (brushType == 9) {
            radioGroup.check(R.id.pencil_6);
        } else if (brushType == 10) {
            radioGroup.check(R.id.pencil_7);
        } else if (brushType == 11) {
            radioGroup.check(R.id.pencil_8);
        } else if (brushType == 12) {
            radioGroup.check(R.id.pencil_9);
        } else if (brushType == 13) {
            radioGroup.check(R.id.pencil_10);
        } else if (brushType == 14) {
            radioGroup.check(R.id.pencil_11);
        }
        // Each button sets a DrawingView brush slot and the brushType that applyCurrentBrush later
        // turns back into the same slot. The two numbers differ for four buttons: eraser uses slot
        // 4 with type 3, air brush slot 3 with type 4, pencil slot 1 with type 0, and pen slot 0
        // with type 1. From pencil_2 onward slot and type are equal. Any change here must be
        // mirrored in applyCurrentBrush and in the restore checks above.
        radioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.eraser:
                                setBrush(4);
                                brushType = 3;
                                break;
                            case R.id.pencil_2:
                                setBrush(5);
                                brushType = 5;
                                break;
                            case R.id.pencil_3:
                                setBrush(6);
                                brushType = 6;
                                break;
                            case R.id.pencil_4:
                                setBrush(7);
                                brushType = 7;
                                break;
                            case R.id.pencil_5:
                                setBrush(8);
                                brushType = 8;
                                break;
                            case R.id.pencil_6:
                                setBrush(9);
                                brushType = 9;
                                break;
                            case R.id.pencil_7:
                                setBrush(10);
                                brushType = 10;
                                break;
                            case R.id.pencil_8:
                                setBrush(11);
                                brushType = 11;
                                break;
                            case R.id.pencil_9:
                                setBrush(12);
                                brushType = 12;
                                break;
                            case R.id.pencil_10:
                                setBrush(13);
                                brushType = 13;
                                break;
                            case R.id.pencil_11:
                                setBrush(14);
                                brushType = 14;
                                break;
                            case R.id.air_brush:
                                setBrush(3);
                                brushType = 4;
                                break;
                            case R.id.calligraphy:
                                setBrush(2);
                                brushType = 2;
                                break;
                            case R.id.pencil:
                                setBrush(1);
                                brushType = 0;
                                break;
                            case R.id.pen:
                                setBrush(0);
                                brushType = 1;
                                break;
                            default:
                                break;
                        }
                    }
                });
        // The bar runs from 0 to 100 and starts at brushSize. setBrush may move it to the selected
        // slot's stored size when a brush is chosen.
        sizeSeek = brushView.findViewById(R.id.size_seek);
        sizeSeek.setMax(100);
        sizeSeek.setProgress(brushSize);
        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Every change goes straight to the DrawingView as progress / 100, so progress 25
            // gives 0.25. brushSize is updated only for user drags. When setBrush moves the bar in
            // code, the slot's own size is applied briefly and then replaced by brushSize / 100 in
            // setBrush.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (drawingView != null) {
                    drawingView.getBrushSettings().setSelectedBrushSize(progress / 100f);
                }
                sizeProgress = progress;
                seekFromUser = fromUser;
                if (seekFromUser) {
                    brushSize = sizeProgress;
                }

            }
        });
        // The preview view is bound to the live DrawingView, so it can read the current brush
        // settings from it.
        BrushView brushPreview = brushView.findViewById(R.id.brush_v);
        if (drawingView != null && brushPreview != null) {
            brushPreview.setDrawingView(drawingView);
        }
        // The window is made non-focusable while it is shown, so applying the immersive flags does
        // not bring the system bars back. The flag is cleared right after show() so the dialog's
        // controls can take input.
        brushDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        brushDialog.getWindow().getDecorView().setSystemUiVisibility(hideUiFlags);
        brushDialog.show();
        brushDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


    }

    /**
     * Runs instead of a restart when the manifest declares these configuration changes. It
     * measures the display again, closes the ruler panel and both rulers, resets the ruler button
     * tints, sends the DrawingView the same f0 arguments used when the ruler panel is closed, and
     * turns the pager to match the new rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int actualWidth, actualHeight;
        Display display = getWindowManager().getDefaultDisplay();
        // The display size is read in three tiers: getRealMetrics on API 17 and later, reflection
        // on API 14 to 16, and the deprecated getWidth and getHeight otherwise or if reflection
        // throws.
        if (Build.VERSION.SDK_INT >= 17) {
            // real display size including system decorations
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            actualWidth = realMetrics.widthPixels;
            actualHeight = realMetrics.heightPixels;

        } else if (Build.VERSION.SDK_INT >= 14) {

            // raw size through the hidden Display methods
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                actualWidth = (Integer) mGetRawW.invoke(display);
                actualHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                actualWidth = display.getWidth();
                actualHeight = display.getHeight();
            }

        } else {
            actualWidth = display.getWidth();
            actualHeight = display.getHeight();
        }

        // Later ruler placement reads these two fields, so a ruler opened after rotation is sized
        // from the new display and not the one measured in onCreate.
        displayWidth = actualWidth;

        displayHeight = actualHeight;
        // The panel slides up by its own height over 400 ms, but it is made INVISIBLE at once, so
        // it stops taking touches before the animation ends.
        TranslateAnimation hideRulerLayout = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                0 - rulerPanel.getHeight()); // toYDelta
        hideRulerLayout.setDuration(400);
        rulerPanel.startAnimation(hideRulerLayout);
        rulerPanel.setVisibility(View.INVISIBLE);
        roundRulerView.setVisibility(View.INVISIBLE);

        ImageViewCompat.setImageTintList(straightRulerButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Light_gray)));
        ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.Light_gray)));
        if (straightRulerView.getVisibility() == View.VISIBLE) {

            straightRulerView.setVisibility(View.INVISIBLE);
        } else if (roundRulerView.getVisibility() == View.VISIBLE) {
            roundRulerView.setVisibility(View.INVISIBLE);
        }

        if (drawingView != null) {
            drawingView.f0(0, 0, false, 0, true, 400, 600, 600, 0);
        }

        // getRotation returns 0, 1, 2 or 3, which match the ScreenOrientation constants. The pager
        // is turned 270 degrees for value 1 and 90 degrees for value 3, and left at 0 for
        // portrait, upside down and any other value.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case ScreenOrientation.Portrait:
                viewPager.setRotation(0f);
                break;
            case ScreenOrientation.LandscapeRight:
                viewPager.setRotation(270f);
                break;
            case ScreenOrientation.PortraitUpsideDown:
                viewPager.setRotation(0f);
                break;
            case ScreenOrientation.LandscapeLeft:
                viewPager.setRotation(90f);
                break;
            default:
                viewPager.setRotation(0f);
                break;
        }
    }

    /**
     * The steps depend on their order. Views used by updatePageLabel are looked up before the JSON
     * is loaded. The first layer entry exists before any DrawingView callback. Restored brush
     * fields are read before applyCurrentBrush. bringControlsToFront runs last so the panels sit
     * above the drawing and touch layers.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image_slider);
        enterFullscreen();
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // One AdRequest is shared by both loads. The loads complete asynchronously, so when a
        // dialog button is tapped the ad fields may still be null, and the button then performs
        // its action directly.
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID_1",
                request, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAddError) {
                        firstAd = null;
                    }


                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        firstAd = ad;
                        // Once this ad is dismissed, or fails to show, the activity opens
                        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which is the same action the
                        // leave button takes when no ad is shown.
                        firstAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                firstAd = null;
                                Intent i = new Intent(SlideshowDialogFragment.this,
                                        MainActivity.class);

                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }


                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                firstAd = null;
                                Intent i = new Intent(SlideshowDialogFragment.this,
                                        MainActivity.class);

                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field when the ad appears means a second tap cannot
                                // show the same ad object again.
                                firstAd = null;
                            }
                        });
                    }
                });
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID_2",
                request, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAddError) {
                        secondAd = null;
                    }


                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                        secondAd = ad;
                        // After this ad closes, or fails to show, the project is saved with
                        // exportRequested set to true. That is the same call the save button makes
                        // without an ad. The saver arguments are read at callback time, so they
                        // include any edits made while the ad was loading.
                        secondAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                secondAd = null;
                                exportRequested = true;
                                new ProgressProjectSaver(SlideshowDialogFragment.this,
                                        drawingView, canvasContainer, fromSavedProject, startPosition
                                        , projectId, brushType, brushColor, brushSize, imageIndex,
                                        layerAdapter.selectedPosition, saved, exportRequested).execute();
                            }


                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                secondAd = null;
                                exportRequested = true;
                                new ProgressProjectSaver(SlideshowDialogFragment.this,
                                        drawingView, canvasContainer, fromSavedProject, startPosition
                                        , projectId, brushType, brushColor, brushSize, imageIndex,
                                        layerAdapter.selectedPosition, saved, exportRequested).execute();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                secondAd = null;
                            }
                        });
                    }
                });
        // Only a warning. The activity goes on building the screen, and the GIF loads simply fail
        // without a connection.
        if (!ConnectivityChecker.getInstance(this).isConnected()) {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
        straightRulerView = (ImageView) findViewById(R.id.im_move_zoom_rotate);

        straightRulerView.setVisibility(View.INVISIBLE);
        roundRulerView = (ImageView) findViewById(R.id.round_ruler);
        // Builds the round ruler's drawing cache now, because isTouchOpaque reads pixels from that
        // cache to decide whether a touch hits the visible ring.
        setDrawingCache(roundRulerView);
        roundRulerView.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        // The "position" extra selects the JSON asset and is copied to startPosition, which
        // ProgressProjectSaver receives. "project_Number" and "boolean" mark a saved project being
        // reopened.
        if (intent != null) {
            imageIndex = intent.getIntExtra("position", 0);
            projectNumber = intent.getIntExtra("project_Number", 0);
            fromSavedProject = intent.getBooleanExtra("boolean", false);
            startPosition = imageIndex;

            viewPager = findViewById(R.id.viewpager);
            countLabel = findViewById(R.id.lbl_count);
            LinearLayout frame = (LinearLayout) findViewById(R.id.linear_background);
            ViewCompat.setElevation(frame, 6f);
            previousButton = findViewById(R.id.back);
            nextButton = findViewById(R.id.next);
            addLayerButton = findViewById(R.id.plus);
            ViewCompat.setElevation(addLayerButton, 4f);

            ViewCompat.setElevation(nextButton, 4f);
            ViewCompat.setElevation(previousButton, 4f);
            // Preferences are consulted only when the "number" key exists. For a saved project the
            // id comes from the intent, and imageIndex is replaced by the stored "image_position"
            // value for that id; for example, id 3 reads "image_position3". startPosition keeps
            // the intent value, while the asset read below uses the restored one.
            SharedPreferences pref = getSharedPreferences("myfirst", Context.MODE_PRIVATE);
            if (pref.contains("number")) {
                projectId = pref.getInt("number", projectId);
                if (fromSavedProject) {
                    projectId = projectNumber;
                    imageIndex = pref.getInt("image_position" + projectId, imageIndex);
                }
            }
            // The adapter and list must exist before loadImagesFromJson, which fills the list,
            // calls pagerAdapter.notifyDataSetChanged() and updatePageLabel. updatePageLabel also needs countLabel
            // and nextButton, which are looked up above.
            pagerAdapter = new ImagePagerAdapter();
            imageList = new ArrayList<>();
            loadImagesFromJson();
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
            // Runs after the adapter is set, so the pager opens on page 0 without animation. No
            // page-change callback fires here, so the next button's first binding is the one made
            // inside loadImagesFromJson.
            setCurrentPage(currentPage);

            canvasContainer = findViewById(R.id.parent);
            touchLayer = findViewById(R.id.relativeLayout1);
            layerRecycler = findViewById(R.id.recycler_vie);
            layersPanel = findViewById(R.id.relative_layers);
            toolsPanel = findViewById(R.id.relative_tools);
            ViewCompat.setElevation(layersPanel, 4f);
            ViewCompat.setElevation(toolsPanel, 4f);
            ImageButton background = findViewById(R.id.background_hide);
            // Hides or shows the reference pager. INVISIBLE keeps its layout space, so the drawing
            // canvas does not move. The branches check exact visibility values, so a GONE pager
            // would be left unchanged.
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    background.setSelected(!background.isSelected());
                    if (viewPager.getVisibility() == View.VISIBLE) {
                        background.setImageResource(R.drawable.hide_di);
                        viewPager.setVisibility(View.INVISIBLE);

                    } else if (viewPager.getVisibility() == View.INVISIBLE) {
                        background.setImageResource(R.drawable.hide_ac);
                        viewPager.setVisibility(View.VISIBLE);
                    }

                }
            });
            // reverseLayout is true with one column, so index 0 appears at the bottom of the list
            // and higher layers above it, in the same order as the stack.
            layers = new ArrayList<>();
            layerAdapter = new LayersAdapter(getApplicationContext(), layers);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, RecyclerView.VERTICAL, true);
            layerRecycler.setLayoutManager(gridLayoutManager);
            layerRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            layerRecycler.setAdapter(layerAdapter);
            layerAdapter.setLayerListener(new LayersAdapter.OnLayerClickListener() {

                @Override
                public void onLayerHide(final View view, int position) {
                    FrameData mFrame;
                    if (layers.size() > position) {
                        if (position >= 0) {
                            mFrame = layers.get(position);
                            mFrame.setHidden(!mFrame.isHidden());
                            mFrame.updateState();
                            if (mFrame.isHidden()) {
                                if (drawingView != null) {
                                    drawingView.hideFrame(position);
                                }
                                if (layerAdapter.selectedPosition == position) {
                                    touchLayer.bringToFront();
                                    setLayerTouchListener(touchLayer, position);
                                }
                            } else {
                                if (drawingView != null) {
                                    drawingView.showFrame(position);
                                }
                                // Showing the selected layer again removes the routing.
                                if (layerAdapter.selectedPosition == position) {
                                    touchLayer.setOnTouchListener(null);
                                }
                            }
                        }
                    }
                    layerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLayerClick(final View view, final int position, final ImageView hiddenTab) {
                    FrameData mLayer;
                    previousFrame = layerAdapter.selectedPosition;
                    layerAdapter.selectedPosition = position;
                    layerAdapter.notifyDataSetChanged();
                    if (drawingView != null) {
                        drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                    }
                    // After the switch, a hidden selected layer gets the touch routing and a
                    // visible one has it removed, so the routing always matches the newly selected
                    // layer's state.
                    if (layers.size() > layerAdapter.selectedPosition) {
                        mLayer = layers.get(layerAdapter.selectedPosition);
                        if (mLayer.isHidden()) {
                            if (layerAdapter.selectedPosition == position) {
                                touchLayer.bringToFront();
                                setLayerTouchListener(touchLayer, position);
                            }
                        } else {
                            touchLayer.setOnTouchListener(null);
                        }
                    }
                    if (previousFrame == position) {
                        LayoutInflater layoutInflater
                                = (LayoutInflater) view
                                .getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The popup is placed at the row's screen x, just below the row, by adding
                        // the row height to its screen y. It is not focusable and closes on an
                        // outside touch.
                        View popupView = layoutInflater.inflate(R.layout.popup_window, null);
                        final PopupWindow popupWindow = new PopupWindow(
                                popupView,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                false);
                        popupWindow.setBackgroundDrawable(ResourcesCompat
                                .getDrawable(getResources(), R.drawable.curve, null));

                        if (Build.VERSION.SDK_INT >= 21) {
                            popupWindow.setElevation(10.0f);
                        }
                        popupWindow.setOutsideTouchable(true);
                        int[] location = new int[2];

                        view.getLocationOnScreen(location);

                        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());

                        // Duplicates a layer. The selected frame is copied with that layer's
                        // alpha, addLayer with op 4 inserts a new layer above it and selects it,
                        // and the copy is handed to setBackgroundImage and given the same alpha.
                        // Because the popup opens only for the selected row, position + 1 is the
                        // new layer, and its thumbnail is the copy scaled to 100 by 120.
                        LinearLayout line1 = (LinearLayout) popupView.findViewById(R.id.line1);
                        line1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                if (drawingView != null) {
                                    int thisAlpha = drawingView.getFrameAlpha(position);
                                    Bitmap prevLayer = drawingView.copyFrameBitmap(layerAdapter.selectedPosition, thisAlpha);

                                    addLayer(layerAdapter.selectedPosition, 4, true, true, false);
                                    drawingView.setBackgroundImage(prevLayer);

                                    drawingView.setFrameAlpha(layerAdapter.selectedPosition, thisAlpha);
                                    Bitmap thumbBitmap = null;
                                    if (prevLayer != null) {
                                        thumbBitmap = Bitmap.createScaledBitmap(prevLayer, thumbWidth, thumbHeight, false);
                                    }
                                    if (layers.size() > position + 1) {
                                        layers.get(position + 1).setBitmap(thumbBitmap);
                                    }
                                    layerAdapter.notifyDataSetChanged();
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        // Merges the selected layer into the one below. Its image is captured, the
                        // frame is removed with code 5, the selection drops to position - 1, that
                        // frame's bitmap is set again with code 5, and the captured image is drawn
                        // onto it. Undo and redo handle code 5 as a change to two layers.
                        LinearLayout line2 = (LinearLayout) popupView.findViewById(R.id.line2);
                        line2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (drawingView != null) {
                                    int thisAlpha = drawingView.getFrameAlpha(position);
                                    // The selected layer's image is captured before the layer at
                                    // position is changed, then handed to drawOnFrame with its original
                                    // alpha at the end.
                                    Bitmap prevLayer = drawingView.copyFrameBitmap(layerAdapter.selectedPosition, thisAlpha);
                                    drawingView.removeFrame(position, 5);
                                    if (layers.size() > position) {
                                        if (position >= 0) {
                                            layers.remove(position);

                                        }
                                    }
                                    layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                                    // The selection has already moved to the layer below, so its
                                    // hidden flag decides whether touches go to touchLayer's
                                    // hidden-layer listener or fall through to the drawing.
                                    if (layers.get(layerAdapter.selectedPosition).isHidden()) {
                                        setLayerTouchListener(touchLayer, layerAdapter.selectedPosition);
                                    } else {
                                        touchLayer.setOnTouchListener(null);
                                    }
                                    layerAdapter.notifyItemRemoved(position);
                                    layerAdapter.notifyItemRangeChanged(position, layers.size());
                                    addLayerButton.setEnabled(true);
                                    ViewCompat.setElevation(addLayerButton, 4f);
                                    drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                                    float alpha = drawingView.getAlpha();
                                    Bitmap selectLay = drawingView.copyFrameBitmap(position - 1, alpha);
                                    drawingView.setFrameBitmap(selectLay, 5, position - 1);

                                    drawingView.drawOnFrame(prevLayer, thisAlpha);
                                    refreshLayerBitmap(position - 1);
                                    popupWindow.dismiss();
                                }

                            }
                        });
                        // Clearing counts as a new edit. Undo is enabled, redo is disabled with
                        // its greyed icon, and the row thumbnail is refreshed from the cleared
                        // frame.
                        LinearLayout line3 = (LinearLayout) popupView.findViewById(R.id.line3);

                        line3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (drawingView != null) {
                                    drawingView.clearFrame();
                                    undoButton.setEnabled(true);
                                    redoButton.setEnabled(false);
                                    undoButton.setImageResource(R.drawable.ic_action_content_undo);
                                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                                    refreshLayerBitmap(position);
                                    popupWindow.dismiss();
                                }

                            }
                        });
                        final LinearLayout line4 = (LinearLayout) popupView.findViewById(R.id.line4);
                        final ImageView imageLine4 = (ImageView) popupView.findViewById(R.id.imageView4);
                        final TextView textLine4 = (TextView) popupView.findViewById(R.id.textView4);
                        final ImageView imageLine2 = (ImageView) popupView.findViewById(R.id.imageView2);
                        final TextView textLine2 = (TextView) popupView.findViewById(R.id.textView2);
                        // On the bottom layer both delete and merge are disabled and greyed out,
                        // because each one moves the selection down one index, and from 0 that
                        // would be -1.
                        if (layerAdapter.selectedPosition == 0) {
                            line4.setEnabled(false);
                            ImageViewCompat.setImageTintList(imageLine4, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                            textLine4.setTextColor(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray));
                            line2.setEnabled(false);
                            ImageViewCompat.setImageTintList(imageLine2, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                            textLine2.setTextColor(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray));
                        }
                        // Deletes the layer with removeFrame code 3. That is the code the undo
                        // button uses to put the layer back. The selection moves down one, the new
                        // selection's thumbnail is refreshed, and the add button is enabled again
                        // because the list has room for another layer.
                        line4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (drawingView != null) {
                                    drawingView.removeFrame(position, 3);
                                    if (layers.size() > position) {
                                        if (position >= 0) {
                                            layers.remove(position);
                                        }
                                    }
                                    layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                                    if (layers.get(layerAdapter.selectedPosition).isHidden()) {
                                        setLayerTouchListener(touchLayer, layerAdapter.selectedPosition);
                                    } else {
                                        touchLayer.setOnTouchListener(null);
                                    }
                                    refreshLayerBitmap(layerAdapter.selectedPosition);
                                    // layerCount is only lowered here.
                                    layerCount--;
                                    layerAdapter.notifyDataSetChanged();
                                    addLayerButton.setEnabled(true);
                                    ViewCompat.setElevation(addLayerButton, 4f);
                                    popupWindow.dismiss();
                                }
                            }
                        });
                        // Shows the selected layer's 0 to 255 alpha as a rounded percentage. For
                        // example, alpha 128 gives 128 * 100 / 255 = 50.2, shown as 50.
                        float alp1pha = 0.0f;
                        if (drawingView != null) {
                            alp1pha = drawingView.getFrameAlpha(layerAdapter.selectedPosition);

                        }
                        float alpha100 = alp1pha * 100 / 255;
                        opacityValue = Math.round(alpha100);
                        opacitySeek = popupView.findViewById(R.id.SeekBar);
                        opacitySeek.setProgress(opacityValue);
                        final TextView textOpacity = (TextView) popupView.findViewById(R.id.textView6);

                        textOpacity.setText(String.valueOf(opacityValue));

                        opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Turns the percentage back into 0 to 255 with rounding, so 50
                                // gives 127.5, which rounds to 128. Reopening the popup then shows
                                // 50 again. Each change goes to the layer selected when it
                                // happens.
                                opacityValue = progress;
                                textOpacity.setText(String.valueOf(progress));
                                float alpha = opacityValue / 100f;
                                float aAlpha = alpha * 255;
                                int alphaInt = Math.round(aAlpha);
                                if (drawingView != null) {
                                    drawingView.setFrameAlpha(layerAdapter.selectedPosition, alphaInt);
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        });
                        // A touch that reaches the popup's root view, rather than being consumed
                        // by a row or the seek bar, closes the popup.
                        popupView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                popupWindow.dismiss();
                                return true;
                            }
                        });
                    }

                }
            }
            );
            // The list starts with one visible entry at index 0, the bottom layer. frameCounter
            // starts at 0, so layers added later get ids from 1 upward.
            FrameData playLayer = new FrameData();
            playLayer.setId(0);
            playLayer.setBitmap(blankBitmap);
            playLayer.setHidden(false);
            layers.add(playLayer);
            // The DrawingView is detached from its layout parent and added to canvasContainer,
            // which is the container ProgressProjectSaver receives together with the view.
            drawingView = (DrawingView) findViewById(R.id.drawing_view);
            if (drawingView.getParent() != null) {
                ((ViewGroup) drawingView.getParent())
                        .removeView(drawingView);
            }
            drawingView.setUndoAndRedoEnable(true);
            canvasContainer.addView(drawingView);


            // Measured in the same three tiers as onConfigurationChanged. The size is also copied
            // to displayWidth and displayHeight for the rulers.
            Display display = getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                // real display size including system decorations
                DisplayMetrics realMetrics = new DisplayMetrics();
                display.getRealMetrics(realMetrics);
                screenWidth = realMetrics.widthPixels;
                screenHeight = realMetrics.heightPixels;

            } else if (Build.VERSION.SDK_INT >= 14) {

                // raw size through the hidden Display methods
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    screenWidth = (Integer) mGetRawW.invoke(display);
                    screenHeight = (Integer) mGetRawH.invoke(display);
                } catch (Exception e) {
                    screenWidth = display.getWidth();
                    screenHeight = display.getHeight();
                }

            } else {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }
            displayWidth = screenWidth;
            displayHeight = screenHeight;
            RelativeLayout.LayoutParams params;
            // The pager is a centred square whose side is screenHeight in landscape and
            // screenWidth otherwise. For example, a 1080 by 1920 portrait screen gives 1080 by
            // 1080.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params = new RelativeLayout.LayoutParams(screenHeight, screenHeight);
            } else {
                params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            viewPager.setLayoutParams(params);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();

            switch (rotation) {
                case ScreenOrientation.Portrait:
                    viewPager.setRotation(0f);
                    break;
                case ScreenOrientation.LandscapeRight:
                    viewPager.setRotation(270f);
                    break;
                case ScreenOrientation.PortraitUpsideDown:
                    viewPager.setRotation(0f);
                    break;
                case ScreenOrientation.LandscapeLeft:
                    viewPager.setRotation(90f);
                    break;
                default:
                    viewPager.setRotation(0f);
                    break;
            }
            if (drawingView != null) {
                BrushSettings settings = drawingView.getBrushSettings();
                settings.g(1, 0.03f);
                settings.g(0, 0.2f);
                settings.g(14, 0.03f);
                settings.g(10, 0.03f);
                settings.g(3, 0.2f);
                settings.g(13, 0.1f);
                settings.g(5, 0.3f);
                settings.g(6, 0.4f);
                settings.g(9, 0.1f);
                settings.g(7, 0.3f);
                settings.g(8, 0.1f);
                settings.g(4, 0.2f);
                settings.g(11, 0.2f);
                settings.g(12, 0.2f);
            }

            // Brush type, size and colour are restored with the project id as key suffix; for
            // example, "brush_size3" for project 3. The field defaults are used when a key is
            // missing. FrameLoader runs only when reopening a saved project, and it receives the
            // layer list and adapter to fill.
            if (pref.contains("number")) {

                brushType = pref.getInt("radio_pens" + projectId, brushType);
                brushSize = pref.getInt("brush_size" + projectId, brushSize);
                brushColor = pref.getInt("color" + projectId, brushColor);

                if (fromSavedProject) {
                    new FrameLoader(SlideshowDialogFragment.this,
                            drawingView, touchLayer, layers, layerAdapter, projectId, layerRecycler).execute();
                }

            }
            if (drawingView != null) {
                // Uses the mapping in applyCurrentBrush, with the stored brush or the field
                // defaults. The size is applied again after it in case the slot change replaced it.
                applyCurrentBrush();
                drawingView.getBrushSettings().setSelectedBrushSize(brushSize / 100f);
            }
            // Sets the z-order: the drawing view first, then the transparent touch layer above it.
            // The control panels are raised over both at the end of onCreate.
            if (drawingView != null) {
                drawingView.bringToFront();
            }
            touchLayer.bringToFront();
            addLayerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a new layer needs about 30 MB of available heap
                    long free = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
                    long needed = 30000000;
                    if (free > needed) {
                        // Op 1 places the new layer directly above the selection. Undo recognises
                        // an undo code of 1 as an added layer and removes it again.
                        addLayer(layerAdapter.selectedPosition, 1, true, true, false);
                    } else {
                        Toast.makeText(SlideshowDialogFragment.this, "Not enough memory available!", Toast.LENGTH_LONG).show();
                    }


                }
            });
            undoButton = findViewById(R.id.undo);
            // Undo reads the undo code and frame index that the DrawingView records. The codes
            // match those this class passes: 1 for the add button, 4 for duplicate, 3 for delete
            // and 5 for merge. Any other code is an ordinary edit. Each branch restores the layer
            // list so it stays aligned with the DrawingView frames.
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layerPos = 0;
                    // Undo is ignored while isUndoStackEmpty reports nothing to undo.
                    if (drawingView != null && !drawingView.isUndoStackEmpty()) {
                        layerPos = drawingView.getUndoFrame();
                        if (drawingView.getUndoCode() == 3) {
                            // Undoing op 3 re-creates a layer at layerPos. Its thumbnail is taken
                            // only after undo, so it shows the restored content.
                            addLayer(layerPos, 0, true, true, false);
                            // The thumbnail is taken after undo so it reflects the restored layer.
                            drawingView.undo();
                            saveLayerBitmap(layerPos);
                        } else if (drawingView.getUndoCode() == 5) {
                            // Op 5 touched two layers, so undo runs twice. One layer is re-inserted
                            // above layerPos, and thumbnails are refreshed for both indices.
                            drawingView.undo();
                            addLayer(layerPos + 1, 0, true, true, false);
                            drawingView.undo();
                            saveLayerBitmap(layerPos + 1);
                            saveLayerBitmap(layerPos);


                        } else if (drawingView.getUndoCode() == 4 || drawingView.getUndoCode() == 1) {
                            // Undoing an add (code 1 or 4) records the redo entry first, then
                            // removes the frame and its list entry. If the removed layer was
                            // selected the selection moves down one, otherwise it becomes layerPos
                            // - 1; for example, removing layer 3 of 0 to 3 while 3 is selected
                            // leaves 2 selected.
                            drawingView.pushRedoFrame(layerPos, drawingView.getUndoCode());
                            drawingView.removeFrame(layerPos, 0);
                            if (layers.size() > layerPos) {
                                if (layerPos >= 0) {
                                    layers.remove(layerPos);
                                }
                            }
                            if (layerAdapter.selectedPosition == layerPos) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            } else
                                layerAdapter.selectedPosition = layerPos - 1;

                            layerAdapter.notifyItemRemoved(layerPos);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            addLayerButton.setEnabled(true);
                            ViewCompat.setElevation(addLayerButton, 4f);
                            // dropLastUndo runs only while getUndoSize reports a positive count.
                            if (drawingView.getUndoSize() > 0) {
                                drawingView.dropLastUndo();
                            }

                        } else {
                            drawingView.undo();
                            saveLayerBitmap(layerPos);
                        }
                        // The undo and redo buttons follow the DrawingView stacks. Only undo's
                        // disabled icon is set here, while the redo icon is set to its active
                        // image after any undo.
                        undoButton.setEnabled(!drawingView.isUndoStackEmpty());
                        redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                        redoButton.setImageResource(R.drawable.ic_action_content_redo);
                        if (drawingView.isUndoStackEmpty()) {
                            undoButton.setImageResource(R.drawable.ic_action_content_undo_disabled);
                        }


                    }
                }
            });
            redoButton = findViewById(R.id.redo);


            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layerPos;
                    // Redo mirrors undo by code. Codes 1 and 4 re-add the layer at the recorded
                    // index. Code 3 deletes it again. Code 5 repeats the merge in two redo steps
                    // around removing the upper layer from the list. Any other code redoes an
                    // ordinary edit and refreshes that layer's thumbnail.
                    if (drawingView != null && !drawingView.isRedoStackEmpty()) {
                        layerPos = drawingView.getRedoFrame();
                        if (drawingView.getRedoCode() == 1) {
                            // Redo of an add re-inserts at layerPos without saving a frame. The
                            // thumbnail is then refreshed before dropLastRedo runs.
                            addLayer(layerPos, 0, false, true, false);
                            saveLayerBitmap(layerPos);
                            drawingView.dropLastRedo();
                        } else if (drawingView.getRedoCode() == 5) {

                            // redo is called once before and once after the list update. The
                            // thumbnail refreshed is the one below the removed layer.
                            drawingView.redo();
                            if (layers.size() > layerPos) {
                                if (layerPos >= 0) {
                                    layers.remove(layerPos);
                                }
                            }
                            if (layerAdapter.selectedPosition >= layerPos) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            }
                            layerAdapter.notifyItemRemoved(layerPos);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            addLayerButton.setEnabled(true);
                            ViewCompat.setElevation(addLayerButton, 4f);
                            drawingView.redo();
                            saveLayerBitmap(layerPos - 1);
                            drawingView.setCurrentFrame(layerAdapter.selectedPosition);

                        } else if (drawingView.getRedoCode() == 4) {
                            // Same as op 1: the layer is re-added without saving a frame, and dropLastUndo
                            // runs only when getUndoSize is above zero.
                            addLayer(layerPos, 0, false, true, false);
                            // The same getUndoSize guard as in undo: dropLastUndo is only called when the count is
                            // above zero.
                            if (drawingView.getUndoSize() > 0) {
                                drawingView.dropLastUndo();
                            }
                            drawingView.redo();
                            saveLayerBitmap(layerPos);
                        } else if (drawingView.getRedoCode() == 3) {
                            // After a repeated delete, layerPos is lowered by one, so the
                            // visibility check below looks at the layer that is now below the
                            // removed one.
                            drawingView.removeFrame(layerPos, 3);
                            if (layers.size() > layerPos) {
                                if (layerPos >= 0) {
                                    layers.remove(layerPos);
                                }
                            }
                            if (layerAdapter.selectedPosition >= layerPos) {
                                layerAdapter.selectedPosition = layerAdapter.selectedPosition - 1;
                            }
                            layerAdapter.notifyItemRemoved(layerPos);
                            layerAdapter.notifyItemRangeChanged(layerAdapter.selectedPosition, layers.size());
                            layerPos--;
                            addLayerButton.setEnabled(true);
                            ViewCompat.setElevation(addLayerButton, 4f);
                            // dropLastRedo runs after the list and adapter are updated for the removal.
                            drawingView.dropLastRedo();
                            drawingView.setCurrentFrame(layerAdapter.selectedPosition);
                        } else {
                            drawingView.redo();
                            saveLayerBitmap(layerPos);

                        }
                        // After any redo, a frame the DrawingView reports as invisible is marked
                        // hidden in the list and hidden again. If it is selected, touch routing is
                        // restored, so the list matches what the drawing shows.
                        if (!drawingView.isFrameVisible(layerPos)) {
                            if (layers.size() > layerPos) {
                                layers.get(layerPos).setHidden(true);
                            }
                            drawingView.hideFrame(layerPos);
                            if (layerAdapter.selectedPosition == layerPos) {
                                touchLayer.bringToFront();
                                setLayerTouchListener(touchLayer, layerPos);
                            }
                        }
                        undoButton.setEnabled(!drawingView.isUndoStackEmpty());
                        redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                        undoButton.setImageResource(R.drawable.ic_action_content_undo);
                        if (drawingView.isRedoStackEmpty()) {
                            redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                        }
                    }

                }
            });
            // After each stroke the selected layer's row gets a new thumbnail, undo is enabled and
            // redo is disabled, so a new edit ends any pending redo in the UI.
            drawingView.setOnDrawListener(new DrawingView.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (drawingView != null) {
                        Bitmap strip = drawingView.getFrameThumbnail(layerAdapter.selectedPosition);
                        if (layers.size() > layerAdapter.selectedPosition) {
                            layers.get(layerAdapter.selectedPosition).setBitmap(strip);
                        }
                    }
                    layerAdapter.notifyItemChanged(layerAdapter.selectedPosition);
                    undoButton.setEnabled(true);
                    redoButton.setEnabled(false);
                    undoButton.setImageResource(R.drawable.ic_action_content_undo);
                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);


                }
            });

            ImageButton brushDraw = findViewById(R.id.imageButton3);
            brushDraw.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showBrushDialog();
                }
            });

            ImageButton closeImage = findViewById(R.id.imageButton4);

            closeImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Three choices: message1 leaves to MainActivity, message2 saves the project
                    // and marks it for export, message3 closes the dialog. An ad is shown first
                    // only for a reopened saved project whose ad has loaded, and that ad's
                    // callbacks then perform the same action.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SlideshowDialogFragment.this, R.style.CustomAlertDialog);

                    View mView = LayoutInflater.from(SlideshowDialogFragment.this).inflate(R.layout.alert_dialog, null);

                    builder.setView(mView);

                    TextView title = (TextView) mView.findViewById(R.id.title);
                    final Button message1 = (Button) mView.findViewById(R.id.message1);
                    final Button message2 = (Button) mView.findViewById(R.id.message2);
                    final Button message3 = (Button) mView.findViewById(R.id.message3);
                    exitDialog = builder.create();

                    exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    exitDialog.getWindow().getDecorView().setSystemUiVisibility(hideUiFlags);
                    exitDialog.show();
                    exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    message1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (firstAd != null && fromSavedProject) {
                                firstAd.show(SlideshowDialogFragment.this);
                            } else {
                                Intent i = new Intent(SlideshowDialogFragment.this,
                                        MainActivity.class);

                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        }
                    });
                    message2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (secondAd != null && fromSavedProject) {
                                secondAd.show(SlideshowDialogFragment.this);
                            } else {
                                exportRequested = true;
                                new ProgressProjectSaver(SlideshowDialogFragment.this,
                                        drawingView, canvasContainer, fromSavedProject, startPosition
                                        , projectId, brushType, brushColor, brushSize, imageIndex,
                                        layerAdapter.selectedPosition, saved, exportRequested).execute();

                            }
                        }
                    });
                    message3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                        }
                    });


                }
            });
            final ImageButton toggleLayers = findViewById(R.id.imageButton5);
            toggleLayers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The layers panel slides out to the right by its own width over 500 ms. To
                    // show it again, it is made visible first and then animated in from that
                    // offset.
                    if (layersPanel.getVisibility() == View.VISIBLE) {
                        toggleLayers.setImageResource(R.drawable.layers_off);
                        TranslateAnimation hideLayoutLeft = new TranslateAnimation(
                                0,                 // fromXDelta
                                0 + layersPanel.getWidth(),                 // toXDelta
                                0,                 // fromYDelta
                                0); // toYDelta
                        hideLayoutLeft.setDuration(500);
                        layersPanel.startAnimation(hideLayoutLeft);
                        layersPanel.setVisibility(View.INVISIBLE);
                    } else if (layersPanel.getVisibility() == View.INVISIBLE) {
                        toggleLayers.setImageResource(R.drawable.layers);
                        layersPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation showLayoutLeft = new TranslateAnimation(
                                0 + layersPanel.getWidth(),                 // fromXDelta
                                0,                 // toXDelta
                                0,                 // fromYDelta
                                0); // toYDelta
                        showLayoutLeft.setDuration(500);
                        layersPanel.startAnimation(showLayoutLeft);
                    }

                }
            });
            final ImageButton gridButton = findViewById(R.id.imageButton12);
            gridButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (drawingView != null) {
                        // The icon is updated from the state toggleGrid returns.
                        boolean on = drawingView.toggleGrid();
                        if (!on) {
                            gridButton.setImageResource(R.drawable.grid_off);
                        } else {
                            gridButton.setImageResource(R.drawable.grid);
                        }

                    }
                }
            });

            selectionPanel = findViewById(R.id.selection_view);
            ViewCompat.setElevation(selectionPanel, 3f);
            selectionPanel.setVisibility(View.INVISIBLE);
            final ImageButton selectionButton = findViewById(R.id.imageButton13);
            selectionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Turning selection mode off also removes the accent tint from the pen-mode
                    // toggle. The selection panel is shown or hidden by its own visibility, not by
                    // the returned state.
                    boolean on = drawingView.toggleSelectionMode();
                    if (!on) {
                        selectionButton.setImageResource(R.drawable.ic_selection_off);
                        ImageViewCompat.setImageTintList(selectionToggleView, null);
                    } else {
                        selectionButton.setImageResource(R.drawable.ic_selection);
                    }
                    if (selectionPanel.getVisibility() == View.VISIBLE) {

                        TranslateAnimation hideRectLayout = new TranslateAnimation(
                                0,                 // fromXDelta
                                0,                 // toXDelta
                                0,                 // fromYDelta
                                0 - selectionPanel.getHeight()); // toYDelta
                        hideRectLayout.setDuration(400);
                        selectionPanel.startAnimation(hideRectLayout);
                        selectionPanel.setVisibility(View.INVISIBLE);
                    } else {

                        selectionPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation showRectLayout = new TranslateAnimation(
                                0,                 // fromXDelta
                                0,                 // toXDelta
                                0 - selectionPanel.getHeight(),                 // fromYDelta
                                0); // toYDelta
                        showRectLayout.setDuration(500);
                        selectionPanel.startAnimation(showRectLayout);
                    }
                }
            });
            final ImageView selectionCopy = findViewById(R.id.imageButton20);
            selectionCopy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The copied selection replaces any earlier clipboard content. Cut stores its
                    // result the same way, so a later paste inserts whatever the last copy or cut
                    // returned.
                    clipboard = drawingView.copySelection();
                    Toast.makeText(SlideshowDialogFragment.this, "Copied", Toast.LENGTH_LONG).show();
                }
            });
            final ImageView selectionCut = findViewById(R.id.imageButton21);
            selectionCut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    clipboard = drawingView.cutSelection();
                    Toast.makeText(SlideshowDialogFragment.this, "Cut", Toast.LENGTH_LONG).show();
                }
            });
            final ImageView selectionPaste = findViewById(R.id.imageButton22);
            selectionPaste.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (clipboard != null) {
                        drawingView.paste(clipboard);
                    }
                    Toast.makeText(SlideshowDialogFragment.this, "Pasted", Toast.LENGTH_LONG).show();
                }
            });
            selectionToggleView = findViewById(R.id.imageButton23);
            selectionToggleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The accent tint marks pen mode as on, following the state togglePenMode
                    // returns.
                    boolean track = drawingView.togglePenMode();
                    if (!track) {

                        ImageViewCompat.setImageTintList(selectionToggleView, null);
                    } else {
                        ImageViewCompat.setImageTintList(selectionToggleView, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.colorAccent)));
                    }

                }
            });
            ImageButton colorChooser = findViewById(R.id.imageButton14);
            // Each tap builds a new popup anchored below the button. The picker's old and new
            // centre colours start at brushColor, and reading getColor() back right away leaves
            // brushColor as it was.
            colorChooser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) view
                            .getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = layoutInflater.inflate(R.layout.popup_color, null);
                    final PopupWindow popupColor = new PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            false);
                    popupColor.setBackgroundDrawable(ResourcesCompat
                            .getDrawable(getResources(), R.drawable.curve_gray, null));
                    if (Build.VERSION.SDK_INT >= 21) {
                        popupColor.setElevation(10.0f);
                    }
                    popupColor.setOutsideTouchable(true);
                    popupColor.showAsDropDown(view);
                    ColorPicker picker = popupView.findViewById(R.id.picker);
                    SVBar svBar = popupView.findViewById(R.id.svbar);
                    OpacityBar opacityBar = popupView.findViewById(R.id.opacitybar);
                    picker.addSVBar(svBar);
                    picker.addOpacityBar(opacityBar);
                    picker.setOldCenterColor(brushColor);
                    picker.setShowOldCenterColor(true);
                    picker.setNewCenterColor(brushColor);
                    // brushColor is read back right after setColor(brushColor), so it is unchanged
                    // until the picker calls onColorChanged(int) with a new colour.
                    picker.setColor(brushColor);
                    // The activity itself receives colour changes through onColorChanged(int).
                    picker.setOnColorChangedListener(SlideshowDialogFragment.this);
                    if (drawingView != null) {
                        drawingView.getBrushSettings().setColor(picker.getColor());
                    }
                    brushColor = picker.getColor();
                }
            });
            rulerPanel = findViewById(R.id.ruler_view);
            ViewCompat.setElevation(rulerPanel, 3f);
            rulerPanel.setVisibility(View.INVISIBLE);
            ImageButton ruler = findViewById(R.id.imageButton9);
            ruler.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Closing the ruler panel also hides both rulers, greys both ruler buttons and
                    // sends the DrawingView the same f0 arguments used on configuration change.
                    // Opening it only slides the panel in from above.
                    if (rulerPanel.getVisibility() == View.VISIBLE) {
                        TranslateAnimation hideRulerLayout = new TranslateAnimation(
                                0,                 // fromXDelta
                                0,                 // toXDelta
                                0,                 // fromYDelta
                                0 - rulerPanel.getHeight()); // toYDelta
                        hideRulerLayout.setDuration(400);
                        rulerPanel.startAnimation(hideRulerLayout);
                        rulerPanel.setVisibility(View.INVISIBLE);
                        if (drawingView != null) {
                            drawingView.f0(0, 0, false, 0, true, 400, 600, 600, 0);
                        }
                        straightRulerView.setVisibility(View.INVISIBLE);
                        roundRulerView.setVisibility(View.INVISIBLE);

                        ImageViewCompat.setImageTintList(straightRulerButton, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                        ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                    } else {
                        rulerPanel.setVisibility(View.VISIBLE);
                        TranslateAnimation showRulerLayout = new TranslateAnimation(
                                0,                 // fromXDelta
                                0,                 // toXDelta
                                0 - rulerPanel.getHeight(),                 // fromYDelta
                                0); // toYDelta
                        showRulerLayout.setDuration(500);
                        rulerPanel.startAnimation(showRulerLayout);
                    }
                }
            });

            straightRulerButton = findViewById(R.id.imageButton10);
            // Selects the straight ruler, greys the round-ruler button and lays the straight ruler
            // out for the current rotation. The rotation also fixes the coordinate mapping its
            // touch listener uses.
            straightRulerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageViewCompat.setImageTintList(roundRulerButton, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                    ImageViewCompat.setImageTintList(straightRulerButton, null);
                    straightRulerView = findViewById(R.id.im_move_zoom_rotate);
                    roundRulerView.setVisibility(View.INVISIBLE);
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    RelativeLayout.LayoutParams params = null;
                    float rulerCenter = 0;
                    int angle = 0;

                    switch (rotation) {
                        case ScreenOrientation.Portrait:
                            // In portrait the ruler spans the display width and is one eighth as
                            // thick, placed half a length from the top. For example, a width of
                            // 1080 gives a 1080 by 135 ruler with a top margin of 540, and
                            // rulerCenter 540.
                            rulerLength = displayWidth;
                            rulerCenter = rulerLength / 2;
                            straightRulerView.setImageResource(R.drawable.ic_straight_ruler);
                            params = new RelativeLayout.LayoutParams(rulerLength, rulerLength / 8);
                            params.leftMargin = 0;
                            params.topMargin = rulerLength / 2;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            straightRulerView.setRotation(0f);
                            angle = 0;
                            break;
                        case ScreenOrientation.LandscapeRight:
                            rulerLength = displayHeight;
                            rulerCenter = rulerLength / 2;
                            straightRulerView.setImageResource(R.drawable.ic_straight_ruler_land_270);
                            params = new RelativeLayout.LayoutParams(rulerLength / 8, rulerLength);
                            params.leftMargin = rulerLength / 2;
                            params.topMargin = 0;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            straightRulerView.setRotation(0f);
                            angle = 90;
                            break;
                        case ScreenOrientation.PortraitUpsideDown:
                            rulerLength = displayWidth;
                            rulerCenter = rulerLength / 2;
                            straightRulerView.setImageResource(R.drawable.ic_straight_ruler);
                            params = new RelativeLayout.LayoutParams(rulerLength, rulerLength / 8);
                            params.leftMargin = 0;
                            params.topMargin = rulerLength / 2;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            straightRulerView.setRotation(0f);
                            angle = 180;
                            break;
                        case ScreenOrientation.LandscapeLeft:
                            // Here the ruler runs along the display height. Its centre is measured
                            // from the right edge: the display width minus half a length minus the
                            // thickness. For example, width 2340 and height 1080 give 2340 - 540 -
                            // 135 = 1665.
                            rulerLength = displayHeight;
                            rulerCenter = (float) displayWidth - rulerLength / 2 - rulerLength / 8;

                            straightRulerView.setImageResource(R.drawable.ic_straight_ruler_land);
                            params = new RelativeLayout.LayoutParams(rulerLength / 8, rulerLength);
                            params.leftMargin = rulerLength / 2;
                            params.topMargin = 0;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            straightRulerView.setRotation(0f);
                            angle = 270;
                            break;
                        default:
                            rulerLength = displayWidth;
                            rulerCenter = rulerLength / 2;
                            straightRulerView.setImageResource(R.drawable.ic_straight_ruler);
                            params = new RelativeLayout.LayoutParams(rulerLength, rulerLength / 8);
                            params.leftMargin = 0;
                            params.topMargin = rulerLength / 2;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            straightRulerView.setRotation(0f);
                            angle = 0;
                            break;

                    }


                    if (drawingView != null) {
                        drawingView.f0(0, rulerCenter, true, 0, false, 0, 0, 0, rulerLength);
                    }
                    straightRulerView.setVisibility(View.VISIBLE);
                    straightRulerView.bringToFront();
                    straightRulerView.setLayoutParams(params);
                    // The rotation chosen when the button was tapped is frozen into this listener,
                    // so rotating the device later keeps the old mapping until the ruler button is
                    // tapped again.
                    final int rulerAngle = angle;
                    straightRulerView.setOnTouchListener(new View.OnTouchListener() {
                        RelativeLayout.LayoutParams parms;
                        float dy = 0, dx = 0, ax = 0, ay = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ImageView view = (ImageView) v;

                            // ruler position in drawing coordinates for the current screen rotation
                            if (rulerAngle == 90) {
                                rulerX = -view.getY();
                                rulerY = view.getX();
                                rulerRotation = view.getRotation();
                            } else if (rulerAngle == 270) {
                                rulerX = view.getY();
                                rulerY = displayWidth - view.getX() - rulerLength / 8;
                                rulerRotation = view.getRotation();
                            } else {

                                rulerX = view.getX();
                                rulerY = view.getY();
                                rulerRotation = view.getRotation();
                            }
                            if (drawingView != null) {
                                drawingView.f0(rulerX, rulerY, true, rulerRotation, false, 0, 0, 0, rulerLength);
                            }
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                    if (parms != null) {
                                        int leftGap = parms.width;
                                        int h = parms.height;
                                        // dx and dy store the finger's offset from the view's
                                        // margins, so dragging keeps the grab point under the
                                        // finger instead of jumping the ruler's corner to it.
                                        dx = event.getRawX() - parms.leftMargin;
                                        dy = event.getRawY() - parms.topMargin;
                                        touchMode = 1;
                                    }
                                    break;
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    // A second finger starts rotation only if the two fingers are
                                    // more than 10 pixels apart, which keeps nearly coincident
                                    // touches from giving unstable angles.
                                    pinchScale = getTouchDistance(event);
                                    if (pinchScale > 10f) {
                                        touchMode = 2;
                                    }
                                    startAngle = getTouchAngle(event);
                                    break;
                                case MotionEvent.ACTION_POINTER_UP:
                                    touchMode = 0;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    if (touchMode == 1) {
                                        ax = event.getRawX();
                                        ay = event.getRawY();
                                        if (parms != null) {
                                            parms.leftMargin = (int) (ax - dx);
                                            parms.topMargin = (int) (ay - dy);
                                            parms.rightMargin = 0;
                                            parms.bottomMargin = 0;
                                            parms.rightMargin = parms.leftMargin + (15 * parms.width);
                                            parms.bottomMargin = parms.topMargin + (15 * parms.height);
                                            view.setLayoutParams(parms);
                                        }
                                    } else if (touchMode == 2 && event.getPointerCount() == 2) {
                                        currentAngle = getTouchAngle(event);
                                        // The rotation added is the angle between the fingers now
                                        // minus the angle recorded when the second finger went
                                        // down. The view is turned by that amount with no
                                        // animation.
                                        float nextAngle = currentAngle - startAngle;
                                        ax = event.getRawX();
                                        ay = event.getRawY();

                                        view.animate().rotationBy(nextAngle).setDuration(0).setInterpolator(new LinearInterpolator()).start();
                                    }

                                    break;
                            }
                            return true;
                        }

                    });

                }
            });
            roundRulerButton = findViewById(R.id.imageButton11);
            // Shows the round ruler and greys the straight-ruler button. The ring's starting size
            // and centre are computed from the rotation before the drag and pinch listener is
            // installed.
            roundRulerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageViewCompat.setImageTintList(straightRulerButton, ColorStateList.valueOf(ContextCompat.getColor(SlideshowDialogFragment.this, R.color.Light_gray)));
                    ImageViewCompat.setImageTintList(roundRulerButton, null);
                    straightRulerView.setVisibility(View.INVISIBLE);
                    roundRulerView.setVisibility(View.VISIBLE);
                    roundRulerView.bringToFront();

                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    RelativeLayout.LayoutParams params = null;
                    int angle = 0;
                    int baseSize;


                    switch (rotation) {
                        case ScreenOrientation.Portrait:
                            // The ring size is one seventh of the base dimension, and each centre
                            // coordinate is that size plus one eighth of the base. For example, a
                            // width of 1080 gives 154 and 154 + 135 = 289. The view is a third of
                            // the base, 360 square, at a margin of 108.
                            baseSize = displayWidth;
                            roundRulerSize = displayWidth / 7;
                            roundRulerX = (float) (roundRulerSize + (displayWidth / 8));
                            roundRulerY = (float) (roundRulerSize + (displayWidth / 8));
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerX, roundRulerY, 0);
                            }
                            params = new RelativeLayout.LayoutParams(displayWidth / 3, displayWidth / 3);
                            params.leftMargin = displayWidth / 10;
                            params.topMargin = displayWidth / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            angle = 0;
                            break;
                        case ScreenOrientation.LandscapeRight:
                            baseSize = displayHeight;
                            roundRulerSize = displayHeight / 7;
                            roundRulerX = (float) (roundRulerSize + (displayHeight / 8));
                            // In this rotation Y is measured from the bottom edge, and the two
                            // coordinates are passed to f0 in swapped order, as in the other
                            // landscape case.
                            roundRulerY = (float) (displayHeight - (roundRulerSize + (displayHeight / 8)));
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                            }
                            params = new RelativeLayout.LayoutParams(displayHeight / 3, displayHeight / 3);
                            params.leftMargin = displayHeight / 10;
                            params.topMargin = displayHeight / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            angle = 90;
                            break;
                        case ScreenOrientation.PortraitUpsideDown:
                            baseSize = displayWidth;
                            roundRulerSize = displayWidth / 7;
                            roundRulerX = (float) (roundRulerSize + (displayWidth / 8));
                            roundRulerY = (float) (roundRulerSize + (displayWidth / 8));
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerX, roundRulerY, 0);
                            }
                            params = new RelativeLayout.LayoutParams(displayWidth / 3, displayWidth / 3);
                            params.leftMargin = displayWidth / 10;
                            params.topMargin = displayWidth / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            angle = 180;
                            break;
                        case ScreenOrientation.LandscapeLeft:
                            baseSize = displayHeight;
                            roundRulerSize = displayHeight / 7;
                            roundRulerX = (float) (displayWidth - (roundRulerSize + (displayHeight / 8)));
                            roundRulerY = (float) (roundRulerSize + (displayHeight / 8));
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                            }
                            params = new RelativeLayout.LayoutParams(displayHeight / 3, displayHeight / 3);
                            params.leftMargin = displayHeight / 10;
                            params.topMargin = displayHeight / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            angle = 270;
                            break;
                        default:
                            baseSize = displayWidth;
                            roundRulerSize = displayWidth / 7;
                            roundRulerX = (float) (roundRulerSize + (displayWidth / 8));
                            roundRulerY = (float) (roundRulerSize + (displayWidth / 8));
                            if (drawingView != null) {
                                drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerX, roundRulerY, 0);
                            }
                            params = new RelativeLayout.LayoutParams(displayWidth / 3, displayWidth / 3);
                            params.leftMargin = displayWidth / 10;
                            params.topMargin = displayWidth / 10;
                            params.bottomMargin = 0;
                            params.rightMargin = 0;
                            angle = 0;
                            break;

                    }


                    // Scale is reset to 1 so a ring that was pinched before reopens at the size
                    // computed above.
                    roundRulerView.setLayoutParams(params);
                    roundRulerView.setScaleX(1f);
                    roundRulerView.setScaleY(1f);


                    final int rulerAngle = angle;
                    // The base dimension is frozen with the rotation. Both the centre offset, base
                    // / 6 (half the view's size of base / 3), and the pinched ring size are
                    // computed from it.
                    final int rulerBase = baseSize;
                    roundRulerView.setOnTouchListener(new View.OnTouchListener() {

                        RelativeLayout.LayoutParams parms;
                        float scaleFactor;
                        float dy = 0, dx = 0, ax = 0, ay = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ImageView view = (ImageView) v;
                            // only opaque pixels of the ruler image react to touches
                            if (isTouchOpaque(view, event)) {
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        parms = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                        if (parms != null) {
                                            int leftGap = parms.width;
                                            int h = parms.height;

                                            dx = event.getRawX() - parms.leftMargin;
                                            dy = event.getRawY() - parms.topMargin;
                                            touchMode = 1;
                                        }
                                        break;
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                        pinchScale = getTouchDistance(event);
                                        if (pinchScale > 10f) {
                                            touchMode = 2;
                                        }
                                        break;
                                    case MotionEvent.ACTION_POINTER_UP:
                                        touchMode = 0;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        if (touchMode == 1) {
                                            ax = event.getRawX();
                                            ay = event.getRawY();
                                            if (parms != null) {
                                                parms.leftMargin = (int) (ax - dx);
                                                parms.topMargin = (int) (ay - dy);
                                                parms.rightMargin = 0;
                                                parms.bottomMargin = 0;
                                                parms.rightMargin = parms.leftMargin + (10 * parms.width);
                                                parms.bottomMargin = parms.topMargin + (10 * parms.height);
                                                view.setLayoutParams(parms);
                                                if (rulerAngle == 90) {
                                                    // The centre follows the view margin plus half the
                                                    // view size. For example, base 1080 and left margin
                                                    // 200 give X 380. In this rotation Y is counted from
                                                    // the bottom: the display height minus (top margin +
                                                    // base / 6).
                                                    roundRulerX = parms.leftMargin + rulerBase / 6;
                                                    roundRulerY = displayHeight - (parms.topMargin + rulerBase / 6);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                                                    }
                                                } else if (rulerAngle == 270) {
                                                    roundRulerX = displayWidth - (parms.leftMargin + rulerBase / 6);
                                                    roundRulerY = parms.topMargin + rulerBase / 6;
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                                                    }
                                                } else {
                                                    roundRulerX = parms.leftMargin + rulerBase / 6;
                                                    roundRulerY = parms.topMargin + rulerBase / 6;
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerX, roundRulerY, 0);
                                                    }
                                                }
                                            }
                                        } else if (touchMode == 2 && event.getPointerCount() == 2) {
                                            ax = event.getRawX();
                                            ay = event.getRawY();
                                            // The new scale is the current finger distance divided
                                            // by the distance at the start of the gesture, times
                                            // the view's current scale. Results of 0.1 or less are
                                            // ignored, so the ring cannot shrink to nothing.
                                            float newDist = getTouchDistance(event);
                                            if (newDist > 10f) {
                                                float scale = newDist / pinchScale * view.getScaleX();
                                                if (scale > 0.1) {
                                                    scaleFactor = scale;
                                                    view.setScaleX(scale);
                                                    view.setScaleY(scale);
                                                }
                                            }

                                            ax = event.getRawX();
                                            ay = event.getRawY();

                                            if (parms != null) {
                                                parms.leftMargin = (int) (ax - dx + scaleFactor);
                                                parms.topMargin = (int) (ay - dy + scaleFactor);
                                                parms.rightMargin = 0;
                                                parms.bottomMargin = 0;
                                                parms.rightMargin = parms.leftMargin + (5 * parms.width);
                                                parms.bottomMargin = parms.topMargin + (10 * parms.height);

                                                view.setLayoutParams(parms);
                                                if (rulerAngle == 90) {
                                                    roundRulerX = parms.leftMargin + rulerBase / 6;
                                                    roundRulerY = displayHeight - (parms.topMargin + rulerBase / 6);
                                                    // The drawn ring grows with the view: the scale
                                                    // times one seventh of the base. For example, scale
                                                    // 1.5 with base 1080 gives 1.5 * 154 = 231.
                                                    roundRulerSize = scaleFactor * (rulerBase / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                                                    }
                                                } else if (rulerAngle == 270) {
                                                    roundRulerX = displayWidth - (parms.leftMargin + rulerBase / 6);
                                                    roundRulerY = parms.topMargin + rulerBase / 6;
                                                    roundRulerSize = scaleFactor * (rulerBase / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerY, roundRulerX, 0);
                                                    }
                                                } else {
                                                    roundRulerX = parms.leftMargin + rulerBase / 6;
                                                    roundRulerY = parms.topMargin + rulerBase / 6;
                                                    roundRulerSize = scaleFactor * (rulerBase / 7);
                                                    if (drawingView != null) {
                                                        drawingView.f0(0, 0, true, 0, true, roundRulerSize, roundRulerX, roundRulerY, 0);
                                                    }
                                                }


                                            }

                                        }
                                        break;
                                }
                                return true;
                            } else {
                                return isTouchOpaque(view, event);
                            }

                        }

                    });

                }
            });

            ImageButton saveButton = findViewById(R.id.imageButton8);
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Three choices: message1 exports an image, message2 saves the project,
                    // message3 closes the dialog. Both save and export restore fullscreen after
                    // the dialog closes.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SlideshowDialogFragment.this, R.style.CustomAlertDialog);

                    View mView = LayoutInflater.from(SlideshowDialogFragment.this).inflate(R.layout.save_dialog, null);

                    builder.setView(mView);

                    TextView title = (TextView) mView.findViewById(R.id.title);
                    final Button message1 = (Button) mView.findViewById(R.id.message1);
                    final Button message2 = (Button) mView.findViewById(R.id.message2);
                    final Button message3 = (Button) mView.findViewById(R.id.message3);
                    saveDialog = builder.create();

                    saveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    saveDialog.getWindow().getDecorView().setSystemUiVisibility(hideUiFlags);
                    saveDialog.show();
                    saveDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    message1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Without the storage permission the export does not run here; the
                            // permission is requested and onRequestPermissionsResult starts the
                            // export once it is granted. The dialog is dismissed at once in either
                            // case.
                            int permissionCheck = ContextCompat.checkSelfPermission(SlideshowDialogFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                requestStoragePermission();
                            } else {
                                new ImageExportTask(SlideshowDialogFragment.this, drawingView).execute();

                            }
                            saveDialog.dismiss();
                            enterFullscreen();
                        }
                    });
                    message2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new ProgressProjectSaver(SlideshowDialogFragment.this,
                                    drawingView, canvasContainer, fromSavedProject, startPosition
                                    , projectId, brushType, brushColor, brushSize, imageIndex,
                                    layerAdapter.selectedPosition, saved, exportRequested).execute();
                            // The task was given the old value of saved, so the first save passes
                            // false and later saves from this screen pass true.
                            saved = true;

                            saveDialog.dismiss();
                            enterFullscreen();
                        }
                    });
                    message3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveDialog.dismiss();
                        }
                    });


                }
            });
            // Raised in a fixed order, so the tools panel ends on top of the selection, ruler and
            // layer panels.
            bringControlsToFront();

        }


    }

    /**
     * Returns the angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to
     * 180. For example, pointer 0 at (100, 100) and pointer 1 at (0, 0) give atan2(100, 100) = 45.
     * Both pointers must exist.
     */
    private float getTouchAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Pages the GIFs of imageList. Each page view is tagged "ew" plus its position, so
     * onPageSelected can find the current page and restart its GIF.
     */
    public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private ImagePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(SlideshowDialogFragment.this).inflate(R.layout.image_fullscreen_preview, container, false);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            // Each page loads the entry of imageList at its own position.
            ProjectItem image = imageList.get(position);
            // Uses the same 60 second timeout and single-loop playback as onPageSelected, so a
            // page's GIF plays once when it is first built.
            RequestOptions requestOptions = new RequestOptions().timeout(60000).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(SlideshowDialogFragment.this).asGif().load(image.getUrl())
                    .apply(requestOptions).listener(new RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                                 Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                 com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    resource.setLoopCount(1);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                                 boolean isFirstResource) {
                    return false;

                }
            }).into(imageViewPreview);


            container.addView(view);
            view.setTag("ew" + position);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed on destroy and rebuilt through instantiateItem when they come back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count is one less than the list size, so a list of 5 entries gives 4 pages
            // and the last entry is never paged to.
            return imageList.size() - 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

    }

    /**
     * Sets the counter text and rebinds the next button to the page it is called for. It needs
     * countLabel and nextButton to be looked up before it first runs.
     */
    @SuppressLint("SetTextI18n")
    private void updatePageLabel(final int position) {
        // The denominator is imageList.size() - 1, the same count getCount() reports to the pager. For
        // example, five entries show "1/4" on the first page.
        int lbl = imageList.size() - 1;
        countLabel.setText(position + 1 + "/" + lbl);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The next page is position + 1. It falls back to the same page only above
                // imageList.size(), and beyond that ViewPager itself clamps the index to its last
                // page.
                int current = position + 1;
                if (current > imageList.size()) {
                    current = position;

                }
                viewPager.setCurrentItem(current, false);
            }
        });

    }

    /**
     * Translates the stored brushType into the DrawingView brush slot using the same swaps as the
     * brush dialog: type 0 to slot 1, 1 to 0, 3 to 4 and 4 to 3. Types 2 and 5 to 14 map to
     * themselves, and other values leave the brush unchanged.
     */
    private void applyCurrentBrush() {
        switch (brushType) {
            case 0:
                setBrush(1);
                break;
            case 1:
                setBrush(0);
                break;
            case 2:
                setBrush(2);
                break;
            case 3:
                setBrush(4);
                break;
            case 4:
                setBrush(3);
                break;
            case 5:
                setBrush(5);
                break;
            case 6:
                setBrush(6);
                break;
            case 7:
                setBrush(7);
                break;
            case 8:
                setBrush(8);
                break;
            case 9:
                setBrush(9);
                break;
            case 10:
                setBrush(10);
                break;
            case 11:
                setBrush(11);
                break;
            case 12:
                setBrush(12);
                break;
            case 13:
                setBrush(13);
                break;
            case 14:
                setBrush(14);
                break;
            default:
                break;
        }
    }

    /**
     * Parsing json reponse and passing the data to ViewPagerAdapter
     */
    private void loadImagesFromJson() {

        try {
            if (readJsonAsset() != null) {
                JSONObject gradMap = new JSONObject(readJsonAsset());

                JSONArray array = gradMap.getJSONArray("all");
                imageList.clear();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ProjectItem item = new ProjectItem();
                        JSONObject url = object.getJSONObject("url");
                        item.setUrl(url.getString("large"));
                        item.setNumber(object.getString("timestamp"));
                        item.setName(object.getString("name"));

                        imageList.add(item);
                    }
                }
                // The adapter is notified and the label and next button are refreshed right away,
                // so the pager count matches the list before setAdapter attaches it.
                pagerAdapter.notifyDataSetChanged();
                updatePageLabel(currentPage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between the first two pointers; for example, offsets of 3 and 4 give 5.
     * It needs at least two pointers, which holds when ACTION_POINTER_DOWN has fired or the
     * pointer count is 2.
     */
    private float getTouchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * reads the json data
     */
    public String readJsonAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("dra_" + imageIndex + ".json");
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Open dialogs are dismissed before the window goes away, which prevents leaked-window errors
     * for the brush and exit dialogs.
     */
    @Override
    public void onDestroy() {
        if (brushDialog != null && brushDialog.isShowing()) {
            brushDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (drawingView != null) {
            // The drawing view gets its recycleBitmaps() call before the activity's own teardown.
            drawingView.recycleBitmaps();
        }
        super.onDestroy();
    }


    /**
     * Moves the pager to the given page without animation.
     */
    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Request code 1 is ignored in onRequestPermissionsResult. Below API 23 no request is made and
     * no callback follows.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        }

    }

    /**
     * With op > 0 the new layer goes directly above the current selection and insertionPosition is
     * ignored. With op 0 it goes at insertionPosition, and saveFrame chooses between 0 and 1 as
     * the value passed to drawingView.addFrame. In both cases the new layer becomes the selection. Any
     * hidden-layer touch listener is cleared.
     */
    void addLayer(int insertionPosition, int op, final boolean saveFrame, boolean refresh, boolean hidden) {
        // At most 51 layers. The check allows an add while size - 1 is under 50, so a list of 50
        // grows to 51, and at 51 the add is refused and the add button is disabled until a delete,
        // undo or redo enables it again.
        if (layers.size() - 1 < 50) {
            frameCounter++;
            FrameData cLayer = new FrameData();
            cLayer.setId(frameCounter);
            cLayer.setBitmap(blankBitmap);
            // Every call in this class passes hidden false, so new layers start visible.
            cLayer.setHidden(hidden);
            if (op > 0) {
                insertIndex = layerAdapter.selectedPosition + 1;
                // The index is used for add only when it is at most the list size. Otherwise the
                // layer is appended so the list stays valid, though the DrawingView still receives
                // the computed index.
                if (layers.size() >= insertIndex) {
                    layers.add(insertIndex, cLayer);
                } else {
                    layers.add(cLayer);
                }
                layerAdapter.selectedPosition++;
                layerAdapter.notifyDataSetChanged();
                layerRecycler.scrollToPosition(insertIndex);
                if (drawingView != null) {
                    drawingView.addFrame(insertIndex, op, hidden);
                }

            } else {
                if (layers.size() >= insertionPosition) {
                    layers.add(insertionPosition, cLayer);
                } else {
                    layers.add(cLayer);
                }
                layerAdapter.selectedPosition = insertionPosition;
                layerAdapter.notifyDataSetChanged();
                layerRecycler.scrollToPosition(insertionPosition);
                if (drawingView != null) {
                    if (saveFrame) {
                        // saveFrame true passes 0 to addFrame, and false passes 1.
                        drawingView.addFrame(insertionPosition, 0, hidden);
                    } else {
                        drawingView.addFrame(insertionPosition, 1, hidden);
                    }
                }
            }
            // Undo and redo buttons are updated only when both saveFrame and refresh are true. The
            // redo-based re-adds pass saveFrame false and set the buttons afterwards.
            if (saveFrame && refresh) {
                undoButton.setEnabled(true);
                undoButton.setImageResource(R.drawable.ic_action_content_undo);
                redoButton.setEnabled(!drawingView.isRedoStackEmpty());
                if (drawingView.isRedoStackEmpty()) {
                    redoButton.setImageResource(R.drawable.ic_action_content_redo_disabled);
                }
            }
            // The new layer is visible and selected, so any hidden-layer touch routing from the
            // previous selection is removed.
            touchLayer.setOnTouchListener(null);
        } else {
            addLayerButton.setEnabled(false);
            ViewCompat.setElevation(addLayerButton, 0f);
            Toast.makeText(this, "You have reached the maximum number of layers", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the DrawingView thumbnail of one layer into its list entry and refreshes that row.
     * Indices outside the list, including -1 after removing the bottom layer, are skipped.
     */
    void refreshLayerBitmap(int mLayer) {
        if (drawingView != null) {
            Bitmap layerPreview = drawingView.getFrameThumbnail(mLayer);
            if (layers.size() > mLayer) {
                if (mLayer >= 0) {
                    layers.get(mLayer).setBitmap(layerPreview);
                    layerAdapter.notifyItemChanged(mLayer);
                }
            }
        }
    }

    /**
     * Keeps the screen on while drawing. Below API 19, where immersive mode does not exist, only
     * FLAG_FULLSCREEN is used; from 19 on, sticky immersive flags hide both system bars.
     */
    public void enterFullscreen() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT < 19) {
            // lower api
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    /**
     * Installs a new listener for that layer index each time, replacing any earlier one on the
     * same view.
     */
    @SuppressLint("ClickableViewAccessibility")
    void setLayerTouchListener(View view, int layerPos) {
        view.setOnTouchListener(new SlideshowHiddenLayerTouchListener(this, layerPos));
    }

    public void bringControlsToFront() {
        layersPanel.bringToFront();
        addLayerButton.bringToFront();
        rulerPanel.bringToFront();
        selectionPanel.bringToFront();
        toolsPanel.bringToFront();
    }

    /**
     * Only down events are tested: a down on a non-transparent pixel of the view's drawing cache
     * returns true, while a transparent pixel or a point beyond the cache bounds returns false.
     * Every other action returns true, so a gesture that started on the ring keeps its moves.
     */
    public boolean isTouchOpaque(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The drawing cache is copied on each down event, and the pixel is read from the copy
            // at the touch's view-local coordinates.
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            boolean opaque = false;
            if (event.getX() < bitmap.getWidth() && event.getY() < bitmap.getHeight()) {
                int pixel = bitmap.getPixel((int) event.getX(), (int) event.getY());
                bitmap.recycle();
                if (pixel != Color.TRANSPARENT) {
                    opaque = true;
                }
            }
            return opaque;

        } else {
            return true;
        }


    }

    /**
     * Works like refreshLayerBitmap, but notifies the row for any index in range, even when there
     * is no DrawingView to take a new thumbnail from.
     */
    void saveLayerBitmap(int mLayer) {
        FrameData frame;
        if (layers.size() > mLayer) {
            if (mLayer >= 0) {
                frame = layers.get(mLayer);
                if (drawingView != null) {
                    frame.setBitmap(drawingView.getFrameThumbnail(mLayer));
                }
                layerAdapter.notifyItemChanged(mLayer);
            }
        }
    }

    /**
     * Measures the view at its intrinsic size, lays it out at the origin and builds the cache, so
     * isTouchOpaque can read pixels before the view's first normal draw.
     */
    public void setDrawingCache(View view) {
        view.setDrawingCacheEnabled(true);
        int ms = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED);
        view.measure(ms, ms);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);
    }

    /**
     * Back opens the same three-choice dialog as the close button, and super is not called, so
     * back never closes the activity by itself. This copy cannot be closed by an outside touch,
     * and its cancel button also restores fullscreen.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SlideshowDialogFragment.this, R.style.CustomAlertDialog);

        View mView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

        builder.setView(mView);

        TextView title = (TextView) mView.findViewById(R.id.title);
        final Button message1 = (Button) mView.findViewById(R.id.message1);
        final Button message2 = (Button) mView.findViewById(R.id.message2);
        final Button message3 = (Button) mView.findViewById(R.id.message3);
        exitDialog = builder.create();

        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        exitDialog.getWindow().getDecorView().setSystemUiVisibility(hideUiFlags);
        exitDialog.show();
        exitDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        message1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstAd != null && fromSavedProject) {
                    firstAd.show(SlideshowDialogFragment.this);
                } else {
                    Intent i = new Intent(SlideshowDialogFragment.this,
                            MainActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });
        message2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondAd != null && fromSavedProject) {
                    secondAd.show(SlideshowDialogFragment.this);
                } else {
                    exportRequested = true;
                    new ProgressProjectSaver(SlideshowDialogFragment.this,
                            drawingView, canvasContainer, fromSavedProject, startPosition
                            , projectId, brushType, brushColor, brushSize, imageIndex,
                            layerAdapter.selectedPosition, saved, exportRequested).execute();

                }
            }
        });
        message3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                enterFullscreen();
            }
        });

    }

    /**
     * The request code is not checked. Only the first result decides between exporting and a
     * "Could not save" toast, and both branches close the save dialog and restore fullscreen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            new ImageExportTask(SlideshowDialogFragment.this, drawingView).execute();
            saveDialog.dismiss();
            enterFullscreen();

        } else {
            saveDialog.dismiss();
            Toast.makeText(SlideshowDialogFragment.this, "Could not save", Toast.LENGTH_LONG).show();
            enterFullscreen();
        }
    }

    /**
     * Layer selected before the most recent row tap. A tap opens the options popup only when it
     * equals the tapped position.
     */
    int previousFrame;

    /**
     * brushColor is updated only while a DrawingView exists, so the stored colour and the active
     * brush colour change together.
     */
    @Override
    public void onColorChanged(int color) {
        if (drawingView != null) {
            drawingView.getBrushSettings().setColor(color);
            brushColor = color;
        }
    }

    /**
     * Switches to the brush slot, moves the size bar to that slot's stored size, then applies
     * brushSize and brushColor. Because the bar moves in code, its listener does not touch
     * brushSize, and the size and colour carry over from brush to brush.
     */
    private void setBrush(int loc) {
        if (drawingView != null) {
            BrushSettings settings = drawingView.getBrushSettings();
            settings.setSelectedBrush(loc);
            int presentProgress = (int) (settings.getSelectedBrushSize() * 100f);
            if (sizeSeek != null) {
                sizeSeek.setProgress(presentProgress);
            }
            settings.setSelectedBrushSize(brushSize / 100f);
            settings.setColor(brushColor);
        }
    }

    /**
     * Values 0 to 3 match what Display.getRotation returns. Only the names tie them to
     * orientations, and the switches use them for both the pager angle and the ruler mapping.
     */
    private static class ScreenOrientation {
        static final int Portrait = 0, LandscapeRight = 1, PortraitUpsideDown = 2, LandscapeLeft = 3;
    }
}
