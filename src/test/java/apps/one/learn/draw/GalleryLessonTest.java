package apps.one.learn.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.gallery.GalleryFragment;
import apps.one.learn.draw.activity.ConnectivityChecker;
import apps.one.learn.draw.activity.MainActivity;
import apps.one.learn.draw.activity.SlideshowDialogFragment;
import apps.one.learn.draw.activity.StartActivity;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.raed.drawingview.DrawingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryLessonTest {

    /** An entry of the "all" array; the name is left out when null. */
    private static String entry(String url, String name) {
        return "{\"url\":{\"large\":\"" + url + "\"},\"timestamp\":\"1\""
                + (name == null ? "" : ",\"name\":\"" + name + "\"") + "}";
    }

    /** Four entries, the third without "name". */
    static final String BROKEN = "{\"all\":[" + entry("file:///android_asset/lesson_0.gif", "A") + ","
            + entry("file:///android_asset/lesson_1.gif", "B") + ","
            + entry("file:///android_asset/lesson_2.gif", null) + ","
            + entry("file:///android_asset/lesson_0.gif", "D") + "]}";

    /** The gallery page reading a document of ours through its own parser. */
    public static class BrokenGallery extends GalleryFragment {
        @Override
        public String readDrawMainJson() {
            return BROKEN;
        }
    }

    /** The lesson screen reading a document of ours through its own parser. */
    public static class BrokenLesson extends SlideshowDialogFragment {
        @Override
        public String readJsonAsset() {
            return BROKEN;
        }
    }

    @Before
    public void freshProcess() {
        // Fresh process: ConnectivityChecker's static singleton keeps the application of whichever
        // test asked first; drop it so the network state is read through this test's application.
        ReflectionHelpers.setStaticField(ConnectivityChecker.class, "instance", null);
    }

    /** Job 2: the gallery shows a card per lesson of draw_main.json, Glide images, spinner hidden offline. */
    @Test
    public void galleryShowsLessonCards() throws Exception {
        RecyclerView grid = gallery(AppDriver.startFromLauncher());
        AppDriver.waitFor(() -> image(grid, 2) instanceof GifDrawable);
        String[][] cards = {{"Circle", "3 steps"}, {"Square", "4 steps"}, {"Triangle", "3 steps"}};
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            View card = grid.getChildAt(i);
            assertEquals(cards[i][0], text(card, R.id.card_view_image_title));
            assertEquals(cards[i][1], text(card, R.id.card_view_sub_title));
            assertEquals(View.VISIBLE, card.findViewById(R.id.indeterminateBar).getVisibility());
        }
        // Each card has the picture of its own url (the error drawable is no GifDrawable).
        Bitmap circle = ((GifDrawable) image(grid, 0)).getFirstFrame();
        assertFalse(circle.sameAs(((GifDrawable) image(grid, 1)).getFirstFrame()));
        assertFalse(circle.sameAs(((GifDrawable) image(grid, 2)).getFirstFrame()));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        RecyclerView offline = gallery(AppDriver.startFromLauncher());
        assertEquals(View.INVISIBLE, offline.getChildAt(0).findViewById(R.id.indeterminateBar).getVisibility());
    }

    /** Jobs 3 and 17: a tap on a card, with no ad filled, opens StartActivity and the lesson at that position. */
    @Test
    public void tappingCardOpensItsLesson() throws Exception {
        Activity main = AppDriver.startFromLauncher();
        SlideshowDialogFragment lesson = openLesson(main, 1);
        // dra_1.json: five entries, the last the finished picture, so four steps.
        assertEquals("1/4", text(lesson.getWindow().getDecorView(), R.id.lbl_count));
    }

    /** Job 4 (and 17): the lesson pages its steps, hides them, draws on a layer and leaves with no ad. */
    @Test
    public void lessonPagesStepsAndDraws() throws Exception {
        SlideshowDialogFragment lesson = openLesson(AppDriver.startFromLauncher(), 0);
        ViewPager pager = lesson.findViewById(R.id.viewpager);
        TextView label = lesson.findViewById(R.id.lbl_count);
        View next = lesson.findViewById(R.id.next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", label.getText().toString());
        // The page made beside the first one shows its own step.
        AppDriver.waitFor(() -> page(pager, 0) instanceof GifDrawable && page(pager, 1) instanceof GifDrawable);
        assertFalse(((GifDrawable) page(pager, 0)).getFirstFrame().sameAs(((GifDrawable) page(pager, 1)).getFirstFrame()));
        next.performClick();
        assertEquals("2/3", label.getText().toString());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", label.getText().toString());
        lesson.findViewById(R.id.back).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", label.getText().toString());

        View hide = lesson.findViewById(R.id.background_hide);
        hide.performClick();
        assertEquals(View.INVISIBLE, pager.getVisibility());
        hide.performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());

        DrawingView canvas = lesson.drawingView;
        assertEquals(0, countOpaque(canvas.getFrameBitmap(0)));
        AppDriver.drag(canvas, 40, 40, 120, 120, 200, 60);
        assertTrue(countOpaque(canvas.getFrameBitmap(0)) > 50);
        assertEquals(Color.parseColor("#707070"), canvas.getFrameBitmap(0).getPixel(80, 80));
        Bitmap thumb = SlideshowDialogFragment.layers.get(0).getBitmap();
        assertTrue(countOpaque(thumb) > 0);
        RecyclerView layerList = lesson.findViewById(R.id.recycler_vie);
        Drawable shown = ((ImageView) layerList.getChildAt(0).findViewById(R.id.layer_image)).getDrawable();
        assertTrue(((BitmapDrawable) shown).getBitmap().sameAs(thumb));

        // Job 6 on the lesson screen: a hidden selected layer takes no stroke and offers UNHIDE.
        layerList.getChildAt(0).findViewById(R.id.hide).performClick();
        assertFalse(canvas.isFrameVisible(0));
        int inked = countOpaque(canvas.getFrameBitmap(0));
        AppDriver.drag(lesson.findViewById(R.id.parent), 60, 200, 200, 200);
        assertEquals(inked, countOpaque(canvas.getFrameBitmap(0)));
        ((AlertDialog) AppDriver.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(canvas.isFrameVisible(0));
        AppDriver.drag(lesson.findViewById(R.id.parent), 60, 200, 200, 200);
        assertTrue(countOpaque(canvas.getFrameBitmap(0)) > inked);

        lesson.findViewById(R.id.imageButton4).performClick();
        AppDriver.latestDialog().findViewById(R.id.message1).performClick();
        Intent leave = shadowOf(lesson).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, leave.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Rule (job 2): an entry missing a key ends the gallery's parsing, keeping the cards before it. */
    @Test
    public void galleryKeepsEntriesBeforeBrokenOne() throws Exception {
        FragmentActivity main = (FragmentActivity) AppDriver.startFromLauncher();
        GalleryFragment page = new BrokenGallery();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        AppDriver.idle();
        RecyclerView grid = page.getView().findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("A", text(grid.getChildAt(0), R.id.card_view_image_title));
        assertEquals("B", text(grid.getChildAt(1), R.id.card_view_image_title));
    }

    /** Rule (job 4): an entry missing a key ends the lesson's parsing, keeping the steps before it. */
    @Test
    public void lessonKeepsEntriesBeforeBrokenOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrokenLesson.class).putExtra("position", 0);
        BrokenLesson lesson = Robolectric.buildActivity(BrokenLesson.class, intent).setup().get();
        AppDriver.idle();
        // A and B kept; the last entry is the finished picture, not a step, so one page.
        assertEquals(1, ((ViewPager) lesson.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** Taps card {@code position} of the launcher's gallery and follows StartActivity to the lesson. */
    private static SlideshowDialogFragment openLesson(Activity main, int position) {
        RecyclerView grid = gallery(main);
        View card = grid.getChildAt(position);
        AppDriver.drag(grid, (card.getLeft() + card.getRight()) / 2f, (card.getTop() + card.getBottom()) / 2f);
        StartActivity start = AppDriver.follow(main, StartActivity.class);
        assertEquals(position, start.getIntent().getIntExtra("position", -1));
        assertTrue(start.isFinishing());
        SlideshowDialogFragment lesson = AppDriver.follow(start, SlideshowDialogFragment.class);
        assertEquals(position, lesson.getIntent().getIntExtra("position", -1));
        return lesson;
    }

    private static RecyclerView gallery(Activity main) {
        return main.findViewById(R.id.main_pager).findViewById(R.id.recycler_view);
    }

    private static Drawable image(RecyclerView grid, int card) {
        Drawable d = ((ImageView) grid.getChildAt(card).findViewById(R.id.thumbnail)).getDrawable();
        if (d instanceof TransitionDrawable) {
            TransitionDrawable fade = (TransitionDrawable) d;
            d = fade.getDrawable(fade.getNumberOfLayers() - 1);
        }
        return d;
    }

    private static Drawable page(ViewPager pager, int position) {
        return ((ImageView) pager.findViewWithTag("ew" + position).findViewById(R.id.image_preview)).getDrawable();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int countOpaque(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
